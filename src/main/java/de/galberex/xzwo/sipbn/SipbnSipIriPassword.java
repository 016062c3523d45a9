package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The password belonging to a SIP IRI user.
 *
 */
public final class SipbnSipIriPassword implements Comparable<SipbnSipIriPassword> {

    /**
     * Returns a new instance of this type.
     *
     * @param password the password value
     * @return a new instance
     */
    public static SipbnSipIriPassword newInstance(String password) {
        // An empty string is rejected by the constructor with IllegalArgumentException; use
        // fromString to get an empty result instead.
        PbArguments.checkNotNull(password, "password");
        return new SipbnSipIriPassword(password);
    }

    /**
     * Returns a new instance of this type to the given value, if it is valid.
     *
     * @param password the password value
     * @return the new instance, if the given value is valid, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnSipIriPassword> fromString(String password) {
        PbArguments.checkNotNull(password, "password");
        return isOk(password) ? PbOptional.of(newInstance(password)) : PbOptional.empty();
    }

    /**
     * Returns a new instance of this type to the given value, if it is valid.
     *
     * @param password the given optional value
     * @return the new instance, if the given value is valid, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnSipIriPassword> fromString(PbOptional<String> password) {
        PbArguments.checkNotNull(password, "password");
        return password.isPresent() ? fromString(password.get()) : PbOptional.empty();
    }

    /**
     * Checks whether the given password is valid. Validity means that the password is a non empty string.
     *
     * @param password the password value
     * @return {@code true} if the given password is valid, {@code false} otherwise
     */
    public static boolean isOk(String password) {
        PbArguments.checkNotNull(password, "password");
        // Only emptiness is checked; any non-empty string, including whitespace, is accepted.
        return password.length() > 0;
    }

    private String password;

    private SipbnSipIriPassword(String password) {
        if (!isOk(password)) {
            // The offending value is included in the message; given the rule above, it can only be
            // the empty string here.
            throw new IllegalArgumentException("Illegal password: " + password);
        }
        this.password = password;
    }

    @Override
    public int hashCode() {
        return this.password.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnSipIriPassword)) {
            return false;
        }
        SipbnSipIriPassword other = (SipbnSipIriPassword) obj;
        if (!this.password.equals(other.password)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the raw value, so printing an instance shows the value itself.
        return this.password;
    }

    @Override
    public int compareTo(SipbnSipIriPassword other) {
        // Ordering is case sensitive, consistent with equals; compareToIgnoreCase can return zero
        // for instances that are not equal.
        return this.password.compareTo(other.password);
    }

    /**
     * Compares this instance to the given other one ignoring the string value case.
     *
     * @param other the given other instance for comparison
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object, ignoring case
     */
    public int compareToIgnoreCase(SipbnSipIriPassword other) {
        return this.password.compareToIgnoreCase(other.password);
    }

}
