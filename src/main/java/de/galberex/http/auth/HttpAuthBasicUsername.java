/*
 * Wraps a Basic authentication user id whose text HttpAuthParser's user-id rule has accepted, and
 * offers a factory that throws alongside lookups that return a PbOptional. The constructor does
 * the check, so every instance holds acceptable text. Equality, hashing and ordering follow the
 * wrapped string.
 */
package de.galberex.http.auth;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;

public final class HttpAuthBasicUsername implements Comparable<HttpAuthBasicUsername> {
    public static HttpAuthBasicUsername newInstance(String userName) {
        return new HttpAuthBasicUsername(userName);
    }

    public static PbOptional<HttpAuthBasicUsername> fromString(String userName) {
        checkNotNull(userName, "userName");
        if (isOk(userName)) {
            return PbOptional.of(newInstance(userName));
        }
        return PbOptional.empty();
    }

    public static PbOptional<HttpAuthBasicUsername> fromString(PbOptional<String> userName) {
        checkNotNull(userName, "userName");
        if (userName.isPresent()) {
            return fromString(userName.get());
        }
        return PbOptional.empty();
    }

    /**
     * Accepts the name only if skipUserid consumes all of it: for a 6-character name where parsing
     * stops after 4, the name is rejected because 4 is not 6.
     */
    public static boolean isOk(String userName) {
        checkNotNull(userName, "userName");
        return userName.length() == HttpAuthParser.skipUserid(Scanner.newInstance(userName));
    }

    private final String userName;

    /**
     * Reached by newInstance and by Basic decoding, so an invalid name throws
     * IllegalArgumentException here, while fromString filters it out with isOk first.
     */
    private HttpAuthBasicUsername(String userName) {
        if (!isOk(userName)) {
            throw new IllegalArgumentException("Invalid userName: " + userName);
        }
        this.userName = userName;
    }

    @Override
    public int hashCode() {
        return userName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpAuthBasicUsername)) {
            return false;
        }
        final HttpAuthBasicUsername other = (HttpAuthBasicUsername) obj;
        if (!userName.equals(other.userName)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the raw name, which Basic encoding puts before the colon.
     */
    @Override
    public String toString() {
        return userName;
    }

    @Override
    public int compareTo(HttpAuthBasicUsername other) {
        return userName.compareTo(other.userName);
    }
}
