/*
 * Wraps a non-null string as an error name with value semantics: equality, hashing and natural
 * ordering all use the exact string. equalsIgnoreCase and compareToIgnoreCase offer
 * case-insensitive alternatives that equals and hashCode do not follow, so "Err" and "err" are
 * distinct keys in maps and sets.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class RpcErrorName implements Comparable<RpcErrorName> {

    private final String name;

    public static RpcErrorName newInstance(String name) {
        return new RpcErrorName(name);
    }

    /**
     * isOk accepts every string, so the result is empty only when the input optional is empty.
     */
    public static PbOptional<RpcErrorName> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent() && isOk(name.get())) {
            return PbOptional.of(newInstance(name.get()));
        } else {
            return PbOptional.empty();
        }
    }

    public static boolean isOk(String name) {
        return true;
    }

    private RpcErrorName(String name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcErrorName)) {
            return false;
        }
        RpcErrorName other = (RpcErrorName) obj;

        if (!name.equals(other.name)) {
            return false;
        }

        return true;
    }

    public boolean equalsIgnoreCase(RpcErrorName nodeName) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        return name.equalsIgnoreCase(nodeName.name);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Case-sensitive and ordered by UTF-16 code unit, so "B" sorts before "a" (66 < 97), while
     * compareToIgnoreCase puts "a" first.
     */
    @Override
    public int compareTo(RpcErrorName other) {
        return this.name.compareTo(other.name);
    }

    public int compareToIgnoreCase(RpcErrorName other) {
        return this.name.compareToIgnoreCase(other.name);
    }

}
