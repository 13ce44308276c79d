package o;

import kotlin.collections.IntIterator;

/**
 * Iterator over the integer keys of the backing storage in index order.
 */
public final class m_2 extends IntIterator {
    public final l_2 b;

    public int a;

    /**
     * Creates an iterator over the given storage.
     */
    public m_2(final l_2 b) {
        super();
        this.b = b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int nextInt() {
        // This returns the key at the current index and then advances. hasNext rereads the size on
        // every call.
        return this.b.e(this.a++);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasNext() {
        return this.a < this.b.g();
    }
}
