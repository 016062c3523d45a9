/*
 * Wraps a Basic authentication password whose text HttpAuthParser's text rule has accepted, and
 * offers a factory that throws alongside lookups that return an Optional. The constructor does the
 * check, so every instance holds acceptable text. Equality, hashing and ordering all follow the
 * wrapped string.
 */
package de.galberex.http.auth;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Optional;
import de.galberex.base.Scanner;

public final class HttpAuthBasicPassword implements Comparable<HttpAuthBasicPassword> {
    public static HttpAuthBasicPassword newInstance(String password) {
        return new HttpAuthBasicPassword(password);
    }

    public static Optional<HttpAuthBasicPassword> fromString(String password) {
        checkNotNull(password, "password");
        if (isOk(password)) {
            return Optional.of(newInstance(password));
        }
        return Optional.empty();
    }

    public static Optional<HttpAuthBasicPassword> fromString(Optional<String> password) {
        checkNotNull(password, "password");
        if (password.isPresent()) {
            return fromString(password.get());
        }
        return Optional.empty();
    }

    /**
     * Valid only when skipText consumes the whole string: if it stops after 3 of 5 characters, 3
     * differs from 5 and the password is rejected.
     */
    public static boolean isOk(String password) {
        checkNotNull(password, "password");
        return password.length() == HttpAuthParser.skipText(Scanner.newInstance(password));
    }

    private final String password;

    /**
     * newInstance reaches this check and throws IllegalArgumentException, while fromString tests
     * isOk first and returns empty instead.
     */
    private HttpAuthBasicPassword(String password) {
        if (!isOk(password)) {
            throw new IllegalArgumentException("Invalid password: " + password);
        }
        this.password = password;
    }

    @Override
    public int hashCode() {
        return password.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpAuthBasicPassword)) {
            return false;
        }
        final HttpAuthBasicPassword other = (HttpAuthBasicPassword) obj;
        if (!password.equals(other.password)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the raw password, which the Basic authorization encoder joins into the
        // credentials after the colon.
        return password;
    }

    @Override
    public int compareTo(HttpAuthBasicPassword other) {
        return password.compareTo(other.password);
    }
}
