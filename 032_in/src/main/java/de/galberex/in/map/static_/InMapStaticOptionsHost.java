/*
 * Wraps a host string that the constructor checks to be non-empty and either a valid IDNA domain
 * name or an InAddress. fromString returns empty for a rejected string, while newInstance throws
 * instead. Equality, hashing and ordering all use the raw string, so two spellings of the same
 * host count as different values.
 */
package de.galberex.in.map.static_;

import de.galberex.in.InAddress;
import de.galberex.in.dns.IdnaDomainName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class InMapStaticOptionsHost implements Comparable<InMapStaticOptionsHost> {

    public static InMapStaticOptionsHost newInstance(String name) {
        return new InMapStaticOptionsHost(name);
    }

    public static PbOptional<InMapStaticOptionsHost> fromString(String name) {
        PbArguments.checkNotNull(name, "name");
        if (isOk(name)) {
            return PbOptional.of(newInstance(name));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<InMapStaticOptionsHost> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent()) {
            return fromString(name.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Checks in a fixed order: empty is rejected first, then the string is accepted if either
     * IdnaDomainName.isOk or InAddress.isOk accepts it.
     */
    public static boolean isOk(String name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isEmpty()) return false;
        if (IdnaDomainName.isOk(name)) return true;
        if (InAddress.isOk(name)) return true;
        return false;
    }

    private final String name;

    /**
     * Validating here makes every instance hold an accepted name, whichever factory created it.
     */
    private InMapStaticOptionsHost(String name) {
        if (!isOk(name)) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InMapStaticOptionsHost)) return false;
        InMapStaticOptionsHost other = (InMapStaticOptionsHost) obj;
        if (!this.name.equals(other.name)) return false;
        return true;
    }

    /**
     * Compares names with String.compareTo, which orders them by UTF-16 code units and is
     * case-sensitive, so every uppercase ASCII letter sorts before every lowercase one.
     */
    @Override
    public int compareTo(InMapStaticOptionsHost other) {
        return this.name.compareTo(other.name);
    }

}
