/*
 * Wraps a plugin name string that has passed isOk, which delegates to PbStoreAddress.isOk; every
 * construction path validates first. Callers choose how a rejection is reported: newInstance fails
 * PbArguments.checkTrue, fromString returns an empty optional, and fromStringOrFail carries a
 * UsrUserPluginNameInvalidException. Equality, hashing and ordering follow the wrapped string.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

public final class UsrUserPluginName implements Comparable<UsrUserPluginName> {

    public static UsrUserPluginName newInstance(String name) {
        PbArguments.checkTrue(isOk(name), "isOk(name)");
        return new UsrUserPluginName(name);
    }

    public static PbOptional<UsrUserPluginName> fromString(String name) {
        if (isOk(name)) {
            return PbOptional.of(new UsrUserPluginName(name));
        }
        return PbOptional.empty();
    }

    public static PbOptional<UsrUserPluginName> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (!name.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(name.get());
    }

    public static PbExpected<UsrUserPluginName> fromStringOrFail(String name) {
        if (isOk(name)) {
            return PbExpected.of(new UsrUserPluginName(name));
        }
        return PbExpected.ofException(UsrUserPluginNameInvalidException.newInstance(name));
    }

    /**
     * There are three outcomes: absent input is a success holding an empty optional, a valid
     * string is a success holding the name, and an invalid string becomes an exception.
     */
    public static PbExpected<PbOptional<UsrUserPluginName>> fromStringOrFail(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (!name.isPresent()) {
            return PbExpected.of(PbOptional.empty());
        }
        if (isOk(name.get())) {
            return PbExpected.of(PbOptional.of(new UsrUserPluginName(name.get())));
        }
        return PbExpected.ofException(UsrUserPluginNameInvalidException.newInstance(name.get()));
    }

    /**
     * Null fails checkNotNull rather than counting as invalid, so the String overloads of
     * fromString and fromStringOrFail fail on null as well.
     */
    public static boolean isOk(String name) {
        PbArguments.checkNotNull(name, "name");
        return PbStoreAddress.isOk(name);
    }

    private final String value;

    private UsrUserPluginName(String name) {
        this.value = name;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrUserPluginName)) {
            return false;
        }
        UsrUserPluginName other = (UsrUserPluginName) obj;
        if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    public boolean equalsIgnoreCase(UsrUserPluginName name) {
        PbArguments.checkNotNull(name, "name");
        return value.equalsIgnoreCase(name.value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Uses case-sensitive String order: "Zed" sorts before "alpha" because 'Z' is 90 and 'a' is
     * 97, while compareToIgnoreCase puts "alpha" first.
     */
    @Override
    public int compareTo(UsrUserPluginName other) {
        return value.compareTo(other.value);
    }

    public int compareToIgnoreCase(UsrUserPluginName other) {
        return value.compareToIgnoreCase(other.value);
    }
}
