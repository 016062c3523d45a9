package de.galberex.base;

import java.util.Comparator;

/**
 * Helpers for {@link Class} objects.
 */
public final class Classes {

    /**
     * Orders classes by their fully qualified name ({@link Class#getName()}), so that a sorted set
     * of classes has a stable order. Two distinct classes of the same name from different class
     * loaders compare equal.
     */
    public static final Comparator<Class<?>> NAME_COMPARATOR = new Comparator<Class<?>>() {
        @Override
        public int compare(Class<?> o1, Class<?> o2) {
            // Names are compared with String.compareTo, so the order is lexicographic by UTF-16
            // code unit; a null class throws NullPointerException.
            return o1.getName().compareTo(o2.getName());
        }
    };

    private Classes() {
    }
}
