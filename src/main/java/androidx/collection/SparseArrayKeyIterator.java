package androidx.collection;

import kotlin.collections.IntIterator;

/**
 * Iterator over the integer keys of the backing storage in index order.
 */
public final class SparseArrayKeyIterator extends IntIterator {
    public final SparseArrayCompat<?> array;

    public int index;

    /**
     * Creates an iterator over the given storage.
     */
    public SparseArrayKeyIterator(final SparseArrayCompat<?> array) {
        super();
        this.array = array;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int nextInt() {
        // This returns the key at the current index and then advances. hasNext rereads the size on
        // every call.
        return this.array.keyAt(this.index++);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasNext() {
        return this.index < this.array.size();
    }
}
