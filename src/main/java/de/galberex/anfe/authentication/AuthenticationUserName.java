/*
 * Wraps a non-empty user name that skipUserName accepts from start to end, so it never holds
 * filter-syntax characters or a second '@'. Equality, hashing and ordering all use that string.
 * fromString checks first and returns empty on bad input, while newInstance and the constructor
 * throw.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;

/**
 * A non-empty user name that skipUserName accepts in full; a trailing '@' part with no '.' is
 * therefore rejected.
 */
public final class AuthenticationUserName implements Comparable<AuthenticationUserName> {
    public static AuthenticationUserName newInstance(String userName) {
        // Throws IllegalArgumentException for invalid input; use fromString to get an empty
        // Optional instead.
        return new AuthenticationUserName(userName);
    }

    public static PbOptional<AuthenticationUserName> fromString(String userName) {
        PbArguments.checkNotNull(userName, "userName");

        if (isOk(userName)) {
            return PbOptional.of(newInstance(userName));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent input gives empty without any check.
     */
    public static PbOptional<AuthenticationUserName> fromString(PbOptional<String> userName) {
        PbArguments.checkNotNull(userName, "userName");

        if (userName.isPresent()) {
            return fromString(userName.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static boolean isOk(String userName) {
        PbArguments.checkNotNull(userName, "userName");

        // The empty string is excluded explicitly, since skipUserName returns 0 for it and the
        // lengths would match.
        return ((userName.length() > 0)
                && (userName.length() == AuthenticationCredentialsParser.skipUserName(Scanner.newInstance(userName))));
    }

    private final String userName;

    /**
     * Checking here as well means every instance, however it was made, holds a name that passes
     * isOk.
     */
    private AuthenticationUserName(String userName) {
        if (!isOk(userName)) {
            throw new IllegalArgumentException("Invalid userName: " + userName);
        }

        this.userName = userName;
    }

    @Override
    public int hashCode() {
        return this.userName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AuthenticationUserName)) {
            return false;
        }

        AuthenticationUserName other = (AuthenticationUserName) obj;
        if (!this.userName.equals(other.userName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.userName;
    }

    /**
     * Ordering is String.compareTo, so it is case-sensitive: "Bob" sorts before "alice".
     */
    @Override
    public int compareTo(AuthenticationUserName other) {
        return this.userName.compareTo(other.userName);
    }
}
