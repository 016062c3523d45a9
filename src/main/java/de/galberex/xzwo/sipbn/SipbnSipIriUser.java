package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The user name part of a SIP IRI.
 *
 */
public final class SipbnSipIriUser implements Comparable<SipbnSipIriUser> {

    /**
     * Returns a new instance of this type.
     *
     * @param user the user value
     * @return a new instance
     */
    public static SipbnSipIriUser newInstance(String user) {
        // An empty string is rejected by the constructor with IllegalArgumentException; use
        // fromString to get an empty result instead.
        PbArguments.checkNotNull(user, "user");
        return new SipbnSipIriUser(user);
    }

    /**
     * Returns a new instance of this type to the given value, if it is valid.
     *
     * @param user the user value
     * @return the new instance, if the given value is valid, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnSipIriUser> fromString(String user) {
        PbArguments.checkNotNull(user, "user");
        return isOk(user) ? PbOptional.of(newInstance(user)) : PbOptional.empty();
    }

    /**
     * Returns a new instance of this type to the given value, if it is valid.
     *
     * @param user the given optional value
     * @return the new instance, if the given value is valid, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnSipIriUser> fromString(PbOptional<String> user) {
        PbArguments.checkNotNull(user, "user");
        return user.isPresent() ? fromString(user.get()) : PbOptional.empty();
    }

    /**
     * Checks whether the given user is valid. Validity means that the user is a non empty string.
     *
     * @param user the user value
     * @return {@code true} if the given user is valid, {@code false} otherwise
     */
    public static boolean isOk(String user) {
        PbArguments.checkNotNull(user, "user");
        // Only emptiness is checked; any non-empty string, including whitespace, is accepted.
        return user.length() >= 1;
    }

    private String user;

    private SipbnSipIriUser(String user) {
        if (!isOk(user)) {
            throw new IllegalArgumentException("Illegal user: " + user);
        }
        this.user = user;
    }

    @Override
    public int hashCode() {
        return this.user.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnSipIriUser)) {
            return false;
        }
        SipbnSipIriUser other = (SipbnSipIriUser) obj;
        if (!this.user.equals(other.user)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.user;
    }

    @Override
    public int compareTo(SipbnSipIriUser other) {
        // Ordering is case sensitive, consistent with equals; compareToIgnoreCase can return zero
        // for instances that are not equal.
        return this.user.compareTo(other.user);
    }

    /**
     * Compares this instance to the given other one ignoring the string value case.
     *
     * @param other the given other instance for comparison
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object, ignoring case
     */
    public int compareToIgnoreCase(SipbnSipIriUser other) {
        return this.user.compareToIgnoreCase(other.user);
    }

}
