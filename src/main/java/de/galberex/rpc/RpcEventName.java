/*
 * Wraps a non-null string as an event name with value semantics: equals, hashCode and compareTo
 * all use the exact string, while equalsIgnoreCase and compareToIgnoreCase give case-insensitive
 * checks that hash-based collections do not use.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class RpcEventName implements Comparable<RpcEventName> {

    private final String name;

    public static RpcEventName newInstance(String name) {
        return new RpcEventName(name);
    }

    /**
     * isOk accepts any string, so only an empty input optional leads to an empty result;
     * RpcEvent.restore relies on this to detect a missing name.
     */
    public static PbOptional<RpcEventName> fromString(PbOptional<String> name) {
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

    private RpcEventName(String name) {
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
        if (!(obj instanceof RpcEventName)) {
            return false;
        }
        RpcEventName other = (RpcEventName) obj;

        if (!name.equals(other.name)) {
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive match, e.g. "Start" and "START" are equal here although equals and hashCode
     * treat them as distinct.
     */
    public boolean equalsIgnoreCase(RpcEventName nodeName) {
        PbArguments.checkNotNull(nodeName, "nodeName");
        return name.equalsIgnoreCase(nodeName.name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(RpcEventName other) {
        return this.name.compareTo(other.name);
    }

    public int compareToIgnoreCase(RpcEventName other) {
        return this.name.compareToIgnoreCase(other.name);
    }

}
