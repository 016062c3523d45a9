/*
 * Value type for an authentication domain name, accepted only when the credentials parser's
 * skipDomain consumes the whole string. The empty string maps to a shared local instance, and
 * equality, hashing, ordering and toString all use the raw domain string.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;

public final class AuthenticationDomain implements Comparable<AuthenticationDomain> {
    private static final AuthenticationDomain LOCAL_INSTANCE = new AuthenticationDomain("");

    public static AuthenticationDomain getLocalInstance() {
        return LOCAL_INSTANCE;
    }

    public static AuthenticationDomain newInstance(String domain) {
        PbArguments.checkNotNull(domain, "domain");

        // Empty input returns the shared singleton, so every local domain is the same object as
        // well as equal.
        if (domain.isEmpty()) {
            return getLocalInstance();
        } else {
            return new AuthenticationDomain(domain);
        }
    }

    public static PbOptional<AuthenticationDomain> fromString(String domain) {
        PbArguments.checkNotNull(domain, "domain");

        // Validating first lets invalid text yield an empty optional instead of the constructor's
        // IllegalArgumentException.
        if (isOk(domain)) {
            return PbOptional.of(newInstance(domain));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<AuthenticationDomain> fromString(PbOptional<String> domain) {
        PbArguments.checkNotNull(domain, "domain");

        if (domain.isPresent()) {
            return fromString(domain.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static boolean isOk(String domain) {
        PbArguments.checkNotNull(domain, "domain");

        // Valid only when skipDomain stops exactly at the end; for example, a 5-character domain
        // is ok only if skipDomain returns 5.
        return (domain.length() == AuthenticationCredentialsParser.skipDomain(Scanner.newInstance(domain)));
    }

    private final String domain;

    private AuthenticationDomain(String domain) {
        if (!isOk(domain)) {
            throw new IllegalArgumentException("Invalid domain: " + domain);
        }

        this.domain = domain;
    }

    public boolean isLocal() {
        return domain.isEmpty();
    }

    @Override
    public int hashCode() {
        return domain.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AuthenticationDomain)) {
            return false;
        }

        AuthenticationDomain other = (AuthenticationDomain) obj;
        if (!domain.equals(other.domain)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return domain;
    }

    @Override
    public int compareTo(AuthenticationDomain other) {
        // Plain lexicographic string order, so the local (empty) domain sorts before any non-empty
        // one.
        return domain.compareTo(other.domain);
    }
}
