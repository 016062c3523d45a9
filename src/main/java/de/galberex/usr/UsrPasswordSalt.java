/*
 * Wraps a password salt string as an immutable comparable value whose equality, hash, ordering and
 * text form all come straight from the wrapped string. The factories differ in how an unaccepted
 * value is reported: newInstance throws IllegalArgumentException, while both fromString overloads
 * return an empty optional. isOk is the single acceptance test they consult.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class UsrPasswordSalt implements Comparable<UsrPasswordSalt> {

    public static UsrPasswordSalt newInstance(final String passwordSalt) {
        if (!UsrPasswordSalt.isOk(passwordSalt)) {
            throw new IllegalArgumentException("Invalid passwordSalt: " + passwordSalt);
        }
        return new UsrPasswordSalt(passwordSalt);
    }

    public static PbOptional<UsrPasswordSalt> fromString(final String passwordSalt) {
        PbArguments.checkNotNull(passwordSalt, "passwordSalt");
        if (UsrPasswordSalt.isOk(passwordSalt)) {
            return PbOptional.of(new UsrPasswordSalt(passwordSalt));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input maps to an absent result without consulting isOk; a present one goes through
     * the string overload.
     */
    public static PbOptional<UsrPasswordSalt> fromString(final PbOptional<String> passwordSalt) {
        PbArguments.checkNotNull(passwordSalt, "passwordSalt");
        if (passwordSalt.isPresent()) {
            return UsrPasswordSalt.fromString(passwordSalt.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Apart from the null check it accepts every string, so newInstance and fromString succeed for
     * any non-null input.
     */
    public static boolean isOk(final String passwordSalt) {
        PbArguments.checkNotNull(passwordSalt, "passwordSalt");
        return true;
    }

    private UsrPasswordSalt(final String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }
    private final String passwordSalt;
    @Override
    public int hashCode() {
        return this.passwordSalt.hashCode();
    }
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrPasswordSalt)) {
            return false;
        }
        final UsrPasswordSalt other = (UsrPasswordSalt) obj;
        if (!this.passwordSalt.equals(other.passwordSalt)) {
            return false;
        }

        return true;
    }
    @Override
    public String toString() {
        return this.passwordSalt;
    }
    /**
     * Orders by String.compareTo on the wrapped text, which agrees with equals since both compare
     * the same field.
     */
    @Override
    public int compareTo(final UsrPasswordSalt other) {
        return this.passwordSalt.compareTo(other.passwordSalt);
    }
}
