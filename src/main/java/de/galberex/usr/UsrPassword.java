/*
 * Wraps a password string as a comparable value object whose equality, hash, ordering and text
 * form are those of the wrapped string. The factories differ only in how an unaccepted string is
 * reported: newInstance throws IllegalArgumentException, fromString returns an empty optional and
 * fromStringOrFail returns a failed PbExpected carrying UsrPasswordInvalidException. isOk makes
 * the acceptance decision for all of them and, as written, accepts every non-null string.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;

public final class UsrPassword implements Comparable<UsrPassword> {

    public static UsrPassword newInstance(final String name) {
        if (!UsrPassword.isOk(name)) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return new UsrPassword(name);
    }

    public static PbOptional<UsrPassword> fromString(final String name) {
        PbArguments.checkNotNull(name, "name");
        if (UsrPassword.isOk(name)) {
            return PbOptional.of(new UsrPassword(name));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input gives an absent result without calling isOk; a present one goes through the
     * string overload.
     */
    public static PbOptional<UsrPassword> fromString(final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent()) {
            return UsrPassword.fromString(name.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static PbExpected<UsrPassword> fromStringOrFail(final String name) {
        if (UsrPassword.isOk(name)) {
            return PbExpected.of(new UsrPassword(name));
        } else {
            return PbExpected.ofException(UsrPasswordInvalidException.newInstance(name));
        }
    }

    /**
     * Three outcomes: absent input gives a successful empty optional, an accepted string gives a
     * successful present one, and any other string gives a failure, so absence alone is never an
     * error here.
     */
    public static PbExpected<PbOptional<UsrPassword>> fromStringOrFail(final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (!name.isPresent()) {
            return PbExpected.of(PbOptional.empty());
        } else if (UsrPassword.isOk(name.get())) {
            return PbExpected.of(PbOptional.of(new UsrPassword(name.get())));
        } else {
            return PbExpected.ofException(UsrPasswordInvalidException.newInstance(name.get()));
        }
    }

    /**
     * The null check is its only test, so any string passed as non-null is accepted.
     */
    public static boolean isOk(final String name) {
        PbArguments.checkNotNull(name, "name");
        return true;
    }

    private UsrPassword(final String name) {
        this.name = name;
    }

    private final String name;

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrPassword)) {
            return false;
        }
        final UsrPassword other = (UsrPassword) obj;
        if (!this.name.equals(other.name)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Lexicographic order from String.compareTo, consistent with equals because both use the same
     * wrapped string.
     */
    @Override
    public int compareTo(final UsrPassword other) {
        return this.name.compareTo(other.name);
    }
}
