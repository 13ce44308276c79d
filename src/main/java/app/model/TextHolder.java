/*
 * A mutable holder for one string, which is null until it is set.
 */
package app.model;

public final class TextHolder {
    public String text;
}
