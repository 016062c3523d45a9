package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Immutable, case-sensitive function name; equals, hashCode and compareTo all use the exact name
 * string.
 */
public final class RpcFunction implements Comparable<RpcFunction> {
    public static RpcFunction newInstance(final String name) {
        return new RpcFunction(name);
    }

    /**
     * An absent name yields an empty result; since isOk accepts every string, any present name is
     * converted.
     */
    public static Optional<RpcFunction> fromString(final Optional<String> name) {
        Arguments.checkNotNull(name, "name");
        if (name.isPresent() && isOk(name.get())) {
            return Optional.of(RpcFunction.newInstance(name.get()));
        }
        return Optional.empty();
    }

    public static boolean isOk(final String name) {
        return true;
    }

    private final String name;

    private RpcFunction(final String name) {
        Arguments.checkNotNull(name, "name");
        this.name = name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcFunction)) {
            return false;
        }

        final RpcFunction other = (RpcFunction) obj;
        if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive variants exist beside the case-sensitive equals and compareTo, so "Foo" and
     * "foo" differ as keys but match here.
     */
    public boolean equalsIgnoreCase(final RpcFunction nodeName) {
        Arguments.checkNotNull(nodeName, "nodeName");
        return name.equalsIgnoreCase(nodeName.name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(final RpcFunction other) {
        return name.compareTo(other.name);
    }

    public int compareToIgnoreCase(final RpcFunction other) {
        return name.compareToIgnoreCase(other.name);
    }
}
