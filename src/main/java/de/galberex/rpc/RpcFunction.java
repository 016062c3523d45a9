/*
 * Wraps a non-null name string as a comparable value object. Equality, hashing and natural order
 * all use the exact, case-sensitive name, while separate methods compare ignoring case.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class RpcFunction implements Comparable<RpcFunction> {
    public static RpcFunction newInstance(final String name) {
        return new RpcFunction(name);
    }

    /**
     * Returns empty only when the input itself is absent, since isOk accepts every name; a null
     * optional fails the not-null check instead.
     */
    public static PbOptional<RpcFunction> fromString(final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent() && isOk(name.get())) {
            return PbOptional.of(RpcFunction.newInstance(name.get()));
        }
        return PbOptional.empty();
    }

    public static boolean isOk(final String name) {
        return true;
    }

    private final String name;

    private RpcFunction(final String name) {
        PbArguments.checkNotNull(name, "name");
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
     * Looser than equals: the names "Ping" and "ping" match here but not in equals, hashCode or
     * compareTo.
     */
    public boolean equalsIgnoreCase(final RpcFunction nodeName) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        return name.equalsIgnoreCase(nodeName.name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(final RpcFunction other) {
        // Plain String order, so uppercase letters sort first: "Zed" precedes "abc" because 'Z'
        // (90) is below 'a' (97).
        return name.compareTo(other.name);
    }

    public int compareToIgnoreCase(final RpcFunction other) {
        return name.compareToIgnoreCase(other.name);
    }
}
