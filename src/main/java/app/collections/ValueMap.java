package app.collections;

import java.util.HashMap;

/**
 * Values keyed by property name; equal when they hold equal values under the same names.
 */
public final class ValueMap extends HashMap<String, Object> {
}
