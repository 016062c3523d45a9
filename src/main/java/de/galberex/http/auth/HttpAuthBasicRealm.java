/*
 * Wraps a Basic authentication realm held as an HttpAuthQuotableString. It offers a factory that
 * throws, lookups that return a PbOptional, and an isOk check that defers to
 * HttpAuthQuotableString.isOk. Equality, hashing, ordering, toString and encode all delegate to
 * the wrapped value.
 */
package de.galberex.http.auth;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

public final class HttpAuthBasicRealm implements Comparable<HttpAuthBasicRealm> {
    /**
     * Checks the text before building, so an unacceptable string throws IllegalArgumentException
     * here rather than reaching HttpAuthQuotableString.
     */
    public static HttpAuthBasicRealm newInstance(String realm) {
        if (!isOk(realm)) {
            throw new IllegalArgumentException("Invalid realm: " + realm);
        }
        return new HttpAuthBasicRealm(HttpAuthQuotableString.newInstance(realm));
    }

    /**
     * Takes an existing quotable string as it is, with no further check in this class.
     */
    public static HttpAuthBasicRealm newInstance(HttpAuthQuotableString realm) {
        return new HttpAuthBasicRealm(realm);
    }

    public static PbOptional<HttpAuthBasicRealm> fromString(String realm) {
        checkNotNull(realm, "realm");
        if (isOk(realm)) {
            return PbOptional.of(newInstance(realm));
        }
        return PbOptional.empty();
    }

    /**
     * An absent input gives an empty result; a present one goes through the String overload, so
     * invalid text also gives empty.
     */
    public static PbOptional<HttpAuthBasicRealm> fromString(PbOptional<String> realm) {
        checkNotNull(realm, "realm");
        if (realm.isPresent()) {
            return fromString(realm.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(String realm) {
        checkNotNull(realm, "realm");
        return HttpAuthQuotableString.isOk(realm);
    }

    private final HttpAuthQuotableString realm;

    private HttpAuthBasicRealm(HttpAuthQuotableString realm) {
        this.realm = realm;
    }

    @Override
    public int hashCode() {
        return realm.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpAuthBasicRealm)) {
            return false;
        }
        final HttpAuthBasicRealm other = (HttpAuthBasicRealm) obj;
        if (!realm.equals(other.realm)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return realm.toString();
    }

    @Override
    public int compareTo(HttpAuthBasicRealm other) {
        return realm.compareTo(other.realm);
    }

    /**
     * encode and toString call different methods of the wrapped value, so header output and plain
     * text may differ.
     */
    public String encode() {
        return realm.encode();
    }
}
