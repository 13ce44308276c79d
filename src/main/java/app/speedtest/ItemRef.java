/*
 * Wraps a TestItem so background tasks can reach it.
 */
package app.speedtest;

public final class ItemRef {
    public final TestItem item;

    public ItemRef(TestItem item) {
        this.item = item;
    }
}
