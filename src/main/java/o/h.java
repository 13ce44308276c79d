package o;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collection view over the backing map (mode 0 = entry set, mode 1 = key set).
 */
public final class h implements Set<Object> {
	public final a_2 b;
	/**
	 * Mode 0 behaves as the entry set. Every other value takes the default branch and behaves as
	 * the key set.
	 */
	public final int a;

	/**
	 * Creates a collection view in the given mode.
	 */
	public h(final a_2 map, final int mode) {
		super();
		this.a = mode;
		this.b = map;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean add(final Object e) {
		switch (a) {
		case 0:
			// The cast runs first, so an argument that is not an entry fails with
			// ClassCastException rather than UnsupportedOperationException.
			final Map.Entry<?, ?> e2 = (Map.Entry<?, ?>) e;
			throw new UnsupportedOperationException();
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean addAll(final Collection<?> c) {
		switch (a) {
		case 0:
			final a_2 _this = this.b;

			// keep track of the size
			final int size = _this.d();

			// update all entries
			for (final Object e : c) {
				final Map.Entry<?, ?> e2 = (Map.Entry<?, ?>) e;
				_this.g(e2.getKey(), e2.getValue());
			}

			// check if the size has changed
			final boolean bool = size != _this.d();
			// True only when the entry count changed, so overwriting the value of an existing key
			// reports false.
			return bool;
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void clear() {
		switch (a) {
		case 0:
			this.b.a();
			break;
		default:
			this.b.a();
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean contains(final Object o) {
		switch (a) {
		case 0:
			if (o instanceof Map.Entry<?, ?>) {
				final Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				final Object mapKey = e.getKey();
				final a_2 map = this.b;
				final int idx = map.e(mapKey);
				if (idx >= 0) {
					final Object mapValue = map.b(idx, 1);
					final Object entryValue = e.getValue();
					// Values match when both are null or when equals holds, so a present key with
					// a different value does not count as contained.
					if (mapValue == entryValue || mapValue != null && mapValue.equals(entryValue)) {
						return true;
					}
				}
			}
			return false;
		default:
			return this.b.e(o) >= 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean containsAll(final Collection<?> c) {
		switch (a) {
		case 0:
			for (final Object o : c) {
				if (!contains(o)) {
					return false;
				}
			}
			return true;
		default:
			final Map<?, ?> lookup = this.b.c();
			for (final Object o : c) {
				if (!lookup.containsKey(o)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(final Object o) {
		switch (a) {
		case 0:
			return a_2.j(this, o);
		default:
			return a_2.j(this, o);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		switch (a) {
		case 0:
			int h = 0;
			for (int i = this.b.d() - 1; i >= 0; --i) {
				final Object key = this.b.b(i, 0);
				final Object value = this.b.b(i, 1);
				// This follows the Set contract: the sum of each entry's key hash XOR value hash,
				// with null hashing to 0, so equal sets hash equally.
				h += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
			}
			return h;
		default:
			int hashCode = 0;
			for (int i = this.b.d() - 1; i >= 0; --i) {
				final Object key = this.b.b(i, 0);
				hashCode += key == null ? 0 : key.hashCode();
			}
			return hashCode;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEmpty() {
		switch (a) {
		case 0:
			final boolean bool = this.b.d() == 0;
			return bool;
		default:
			final boolean bool2 = this.b.d() == 0;
			return bool2;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Iterator<Object> iterator() {
		switch (a) {
		case 0:
			final i_2 it = new i_2(this.b);
			return (Iterator<Object>) (Iterator<?>) it;
		default:
			final g_2 it2 = new g_2(this.b, 0);
			return (Iterator<Object>) (Iterator<?>) it2;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean remove(final Object o) {
		switch (a) {
		case 0:
			// In entry mode, removal, array conversion and add all throw; only clear and addAll
			// reach the map.
			throw new UnsupportedOperationException();
		default:
			final a_2 map = this.b;
			// get the index
			final int idx = map.e(o);
			if (idx >= 0) {
				// remove the item
				map.h(idx);
				return true;
			}
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean removeAll(final Collection<?> c) {
		switch (a) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final Map<?, ?> map = this.b.c();

			// keep track of the size
			final int size = map.size();

			// remove all keys
			for (final Object obj : c) {
				map.remove(obj);
			}

			// check if the size has changed
			final boolean bool = size != map.size();
			return bool;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean retainAll(final Collection<?> c) {
		switch (a) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final Map<?, ?> map = this.b.c();

			// keep track of the size
			final int size = map.size();

			// loop through the set
			final Iterator<?> i2 = map.keySet().iterator();
			while (i2.hasNext()) {
				if (!c.contains(i2.next())) {
					i2.remove();
				}
			}

			// check if the size has changed
			final boolean bool = size != map.size();
			return bool;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int size() {
		switch (a) {
		case 0:
			return this.b.d();
		default:
			return this.b.d();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object[] toArray(final Object[] dest) {
		switch (a) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			return this.b.k(dest, 0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object[] toArray() {
		switch (a) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final a_2 map = this.b;
			final int n = map.d();
			final Object[] arr = new Object[n];
			for (int i = 0; i < n; ++i) {
				// Keys are copied in index order, from 0 up to the size read above.
				arr[i] = map.b(i, 0);
			}
			return arr;
		}
	}
}
