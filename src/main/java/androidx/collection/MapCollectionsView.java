/*
 * Adapts the index-based accessors of MapCollections (colGetSize, colGetEntry, colIndexOfKey,
 * colRemoveAt, colPut, colClear) into a java.util.Set, with every method branching on mode: 0
 * treats elements as Map.Entry pairs matched on both key and value, and any other value treats
 * elements as the keys held in column 0. No state is kept besides the two fields, so each call
 * reads the backing storage and results follow later changes to the map. In entry mode only addAll
 * and clear modify the map; key mode supports remove, removeAll, retainAll and clear.
 */
package androidx.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collection view over the backing map (mode 0 = entry set, mode 1 = key set).
 */
public final class MapCollectionsView implements Set<Object> {
	public final MapCollections<Object, Object> collections;
	/**
	 * Checked by each method's switch: 0 selects entry behaviour, any other value key behaviour.
	 */
	public final int mode;

	/**
	 * Creates a collection view in the given mode.
	 */
	public MapCollectionsView(final MapCollections<Object, Object> collections, final int mode) {
		super();
		this.mode = mode;
		this.collections = collections;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean add(final Object e) {
		switch (mode) {
		case 0:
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
		switch (mode) {
		case 0:
			final MapCollections<Object, Object> _this = this.collections;

			// keep track of the size
			final int size = _this.colGetSize();

			// update all entries
			for (final Object e : c) {
				// Every element of c must be a Map.Entry; any other type throws
				// ClassCastException, and entries put before it stay in the map.
				final Map.Entry<?, ?> e2 = (Map.Entry<?, ?>) e;
				_this.colPut(e2.getKey(), e2.getValue());
			}

			// check if the size has changed
			final boolean bool = size != _this.colGetSize();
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
		switch (mode) {
		case 0:
			this.collections.colClear();
			break;
		default:
			this.collections.colClear();
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean contains(final Object o) {
		switch (mode) {
		case 0:
			if (o instanceof Map.Entry<?, ?>) {
				final Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				final Object mapKey = e.getKey();
				final MapCollections<Object, Object> map = this.collections;
				// A negative index means the key is absent, so the entry cannot match.
				final int idx = map.colIndexOfKey(mapKey);
				if (idx >= 0) {
					final Object mapValue = map.colGetEntry(idx, 1);
					final Object entryValue = e.getValue();
					// Values match when they are the same reference, which covers both being null,
					// or when equals agrees.
					if (mapValue == entryValue || mapValue != null && mapValue.equals(entryValue)) {
						return true;
					}
				}
			}
			return false;
		default:
			// Key mode needs only the key lookup; values are not consulted.
			return this.collections.colIndexOfKey(o) >= 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean containsAll(final Collection<?> c) {
		switch (mode) {
		case 0:
			// Reuses contains, so each element must match a stored key and its value; an empty c
			// returns true.
			for (final Object o : c) {
				if (!contains(o)) {
					return false;
				}
			}
			return true;
		default:
			// Key mode checks membership through the Map from colGetMap and stops at the first
			// missing key.
			final Map<?, ?> lookup = this.collections.colGetMap();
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
		switch (mode) {
		case 0:
			// Both modes share equalsSetHelper, so equality depends only on the elements this view
			// yields.
			return MapCollections.equalsSetHelper(this, o);
		default:
			return MapCollections.equalsSetHelper(this, o);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		switch (mode) {
		case 0:
			int h = 0;
			// Sums key.hashCode() ^ value.hashCode() per entry, null counting as 0, the per-entry
			// formula Map.Entry defines; e.g. hashes 3 and 5 add 3^5 = 6.
			for (int i = this.collections.colGetSize() - 1; i >= 0; --i) {
				final Object key = this.collections.colGetEntry(i, 0);
				final Object value = this.collections.colGetEntry(i, 1);
				h += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
			}
			return h;
		default:
			int hashCode = 0;
			// Sums the key hashes as Set.hashCode requires; walking from the last index down does
			// not change the sum.
			for (int i = this.collections.colGetSize() - 1; i >= 0; --i) {
				final Object key = this.collections.colGetEntry(i, 0);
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
		switch (mode) {
		case 0:
			final boolean bool = this.collections.colGetSize() == 0;
			return bool;
		default:
			final boolean bool2 = this.collections.colGetSize() == 0;
			return bool2;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Iterator<Object> iterator() {
		switch (mode) {
		case 0:
			// The double cast through Iterator<?> is needed because Iterator<Map.Entry> is not
			// assignable to Iterator<Object>.
			final Iterator<Map.Entry<Object, Object>> it = this.collections.new MapIterator();
			return (Iterator<Object>) (Iterator<?>) it;
		default:
			// ArrayIterator(0) walks column 0 of the storage, which holds the keys.
			final Iterator<Object> it2 = this.collections.new ArrayIterator<Object>(0);
			return (Iterator<Object>) (Iterator<?>) it2;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean remove(final Object o) {
		switch (mode) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final MapCollections<Object, Object> map = this.collections;
			// get the index
			final int idx = map.colIndexOfKey(o);
			if (idx >= 0) {
				// remove the item
				map.colRemoveAt(idx);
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
		switch (mode) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final Map<?, ?> map = this.collections.colGetMap();

			// keep track of the size
			final int size = map.size();

			// remove all keys
			for (final Object obj : c) {
				// Keys not present are ignored by Map.remove, so duplicates or unknown keys in c
				// are harmless.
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
		switch (mode) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final Map<?, ?> map = this.collections.colGetMap();

			// keep track of the size
			final int size = map.size();

			// loop through the set
			final Iterator<?> i2 = map.keySet().iterator();
			while (i2.hasNext()) {
				if (!c.contains(i2.next())) {
					// Removing through the iterator avoids changing the key set outside the
					// iterator while the loop runs; every key not in c is dropped.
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
		switch (mode) {
		case 0:
			return this.collections.colGetSize();
		default:
			return this.collections.colGetSize();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object[] toArray(final Object[] dest) {
		switch (mode) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			// Column 0 selects the keys for the array.
			return this.collections.toArrayHelper(dest, 0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object[] toArray() {
		switch (mode) {
		case 0:
			throw new UnsupportedOperationException();
		default:
			final MapCollections<Object, Object> map = this.collections;
			final int n = map.colGetSize();
			final Object[] arr = new Object[n];
			// Copies keys in storage index order; an empty map gives a zero-length array.
			for (int i = 0; i < n; ++i) {
				arr[i] = map.colGetEntry(i, 0);
			}
			return arr;
		}
	}
}
