/*
 * Wraps an application-name string in a comparable value that is checked when it is made. Every
 * instance passes isOk, which the constructor enforces, while fromString offers a path that does
 * not throw and returns empty for invalid or absent input. Equality, hashing, ordering and text
 * all use the wrapped string alone.
 */
package de.galberex.xzwo.usrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNames;
import de.galberex.pb.PbOptional;

public final class UsrtUserRecordApplicationName implements Comparable<UsrtUserRecordApplicationName> {

    //
    // static
    //

    public static UsrtUserRecordApplicationName newInstance(String name) {
        // Throws IllegalArgumentException when the name fails isOk; use fromString to get an empty
        // optional instead.
        return new UsrtUserRecordApplicationName(name);
    }

    public static PbOptional<UsrtUserRecordApplicationName> fromString(String name) {
        // A null string is rejected by the argument check rather than treated as an invalid name.
        PbArguments.checkNotNull(name, "name");
        if (isOk(name)) {
            return PbOptional.of(newInstance(name));
        }
        return PbOptional.empty();
    }

    public static PbOptional<UsrtUserRecordApplicationName> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        // An empty optional gives an empty result; a present value goes through the same isOk
        // check as the String overload.
        if (name.isPresent()) {
            return fromString(name.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(String name) {
        return PbNames.isCamelCaseNameOk(name, true);
    }

    //
    // private
    //

    private final String name;

    private UsrtUserRecordApplicationName(String name) {
        if (isOk(name) == false) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        this.name = name;
    }

    //
    // public
    //

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UsrtUserRecordApplicationName == false) {
            return false;
        }
        final UsrtUserRecordApplicationName other = (UsrtUserRecordApplicationName) obj;
        if (name.equals(other.name) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(UsrtUserRecordApplicationName other) {
        // Uses String.compareTo, which compares UTF-16 code units and is case-sensitive, so
        // uppercase letters sort before lowercase; this order decides iteration order in
        // UsrtUserRecordApplicationNameSet.
        return name.compareTo(other.name);
    }
}
