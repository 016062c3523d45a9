/*
 * Wraps a string accepted as an RFC 4512 descriptor, that is, one that Rfc4512.skipKeyString
 * consumes from start to end. Construction always checks it: newInstance throws
 * IllegalArgumentException on bad input, while fromString returns an empty optional. Equality,
 * hashing and natural order use the exact, case-sensitive string, and compareToIgnoreCase gives a
 * case-insensitive order.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;
import de.galberex.coding.rfc.Rfc4512;

public final class LdapDescriptor implements Comparable<LdapDescriptor> {
    public static LdapDescriptor newInstance(String descriptor) {
        PbArguments.checkNotNull(descriptor, "descriptor");
        return new LdapDescriptor(descriptor);
    }

    public static PbOptional<LdapDescriptor> fromString(String descriptor) {
        PbArguments.checkNotNull(descriptor, "descriptor");
        if (isOk(descriptor)) {
            return PbOptional.of(newInstance(descriptor));
        }
        return PbOptional.empty();
    }

    public static PbOptional<LdapDescriptor> fromString(PbOptional<String> descriptor) {
        PbArguments.checkNotNull(descriptor, "descriptor");
        if (descriptor.isPresent()) {
            return fromString(descriptor.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(String descriptor) {
        PbArguments.checkNotNull(descriptor, "descriptor");
        if (descriptor.isEmpty()) {
            return false;
        }
        // skipKeyString returns where the keystring ends, which must be the string's end; "cn=x"
        // stops before '=' at 2, not 4, and is rejected.
        return Rfc4512.skipKeyString(Scanner.newInstance(descriptor)) == descriptor.length();
    }

    private String descriptor;

    private LdapDescriptor(String descriptor) {
        super();
        // Repeats the check so that newInstance cannot skip it.
        if (!isOk(descriptor)) {
            throw new IllegalArgumentException("Illegal descriptor: " + descriptor);
        }
        this.descriptor = descriptor;
    }

    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapDescriptor)) {
            return false;
        }
        LdapDescriptor other = (LdapDescriptor) obj;
        if (!descriptor.equals(other.descriptor)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descriptor;
    }

    @Override
    public int compareTo(LdapDescriptor other) {
        return descriptor.compareTo(other.descriptor);
    }

    public int compareToIgnoreCase(LdapDescriptor other) {
        return descriptor.compareToIgnoreCase(other.descriptor);
    }
}
