package de.galberex.http.auth;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Optional;
import de.galberex.base.Scanner;

/**
 * Basic username restricted to the user id rule, which is what makes ':' usable as separator in
 * credentials.
 */
public final class HttpAuthBasicUsername implements Comparable<HttpAuthBasicUsername> {
    public static HttpAuthBasicUsername newInstance(String userName) {
        return new HttpAuthBasicUsername(userName);
    }

    public static Optional<HttpAuthBasicUsername> fromString(String userName) {
        checkNotNull(userName, "userName");
        if (isOk(userName)) {
            return Optional.of(newInstance(userName));
        }
        return Optional.empty();
    }

    public static Optional<HttpAuthBasicUsername> fromString(Optional<String> userName) {
        checkNotNull(userName, "userName");
        if (userName.isPresent()) {
            return fromString(userName.get());
        }
        return Optional.empty();
    }

    public static boolean isOk(String userName) {
        checkNotNull(userName, "userName");
        // The whole string must be consumed by the user id rule; for example "a:b" stops at ':'
        // and fails.
        return userName.length() == HttpAuthParser.skipUserid(Scanner.newInstance(userName));
    }

    private final String userName;

    private HttpAuthBasicUsername(String userName) {
        // Enforced in the constructor so newInstance also throws IllegalArgumentException for
        // invalid names.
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

    @Override
    public String toString() {
        return userName;
    }

    @Override
    public int compareTo(HttpAuthBasicUsername other) {
        return userName.compareTo(other.userName);
    }
}
