/*
 * Wraps a fully qualified class name string as an immutable value object whose equality, hash code
 * and ordering are all those of the underlying string. The factories either accept the string as
 * given or go through isOk, in which case they report rejection as an empty Optional or as a
 * ClassNameInvalidException.
 */
package de.galberex.base;

public final class ClassName implements Comparable<ClassName> {

    public static ClassName newInstance(Class<?> clazz) {
        // Class.getName yields the binary name, so a nested class comes out as
        // "java.util.Map$Entry" and an array type as "[Ljava.lang.String;", and that text is
        // stored as is.
        Arguments.checkNotNull(clazz, "clazz");
        return ClassName.newInstance(clazz.getName());
    }

    public static ClassName newInstance(String fullQualifiedClassName) {
        // This factory skips the isOk test; a null string is still rejected, by the constructor.
        return new ClassName(fullQualifiedClassName);
    }

    public static ClassName fromStringOrFail(String fullQualifiedClassName) throws ClassNameInvalidException {
        Arguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");
        if (isOk(fullQualifiedClassName)) {
            return newInstance(fullQualifiedClassName);
        } else {
            // This is reached only when isOk rejects the string, and the exception keeps that
            // string so callers can read it back through getValue.
            throw ClassNameInvalidException.newInstance(fullQualifiedClassName);
        }
    }

    public static Optional<ClassName> fromString(String fullQualifiedClassName) {
        Arguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");
        if (isOk(fullQualifiedClassName)) {
            return Optional.of(newInstance(fullQualifiedClassName));
        } else {
            return Optional.empty();
        }
    }

    public static Optional<ClassName> fromString(Optional<String> fullQualifiedClassName) {
        Arguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");
        // An empty Optional maps straight to an empty result; a present value goes through the
        // same isOk test as the plain-string overload.
        if (fullQualifiedClassName.isPresent()) {
            return fromString(fullQualifiedClassName.get());
        } else {
            return Optional.empty();
        }
    }

    public static boolean isOk(String fullQualifiedClassName) {
        return true;
    }

    private final String fullQualifiedClassName;

    private ClassName(String fullQualifiedClassName) {
        Arguments.checkNotNull(fullQualifiedClassName, "fullQualifiedClassName");
        this.fullQualifiedClassName = fullQualifiedClassName;
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use only the stored string, which keeps them consistent for use
        // as map keys.
        return this.fullQualifiedClassName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClassName)) {
            return false;
        }
        ClassName other = (ClassName) obj;
        if (!this.fullQualifiedClassName.equals(other.fullQualifiedClassName)) {
            return false;
        }
        return true;
    }

    public boolean equalsIgnoreCase(ClassName name) {
        Arguments.checkNotNull(name, "name");
        return this.fullQualifiedClassName.equalsIgnoreCase(name.fullQualifiedClassName);
    }

    @Override
    public String toString() {
        return this.fullQualifiedClassName;
    }

    @Override
    public int compareTo(ClassName other) {
        // The comparison is case-sensitive and works on UTF-16 char values, so "B" sorts before
        // "a"; compareToIgnoreCase, below, folds case before comparing.
        return this.fullQualifiedClassName.compareTo(other.fullQualifiedClassName);
    }

    public int compareToIgnoreCase(ClassName other) {
        return this.fullQualifiedClassName.compareToIgnoreCase(other.fullQualifiedClassName);
    }

}
