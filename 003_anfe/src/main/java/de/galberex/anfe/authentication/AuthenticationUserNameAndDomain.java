package de.galberex.anfe.authentication;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.Scanner;

public final class AuthenticationUserNameAndDomain {
    public static AuthenticationUserNameAndDomain newInstance(AuthenticationUserName userName,
            Optional<AuthenticationDomain> domain) {
        return new AuthenticationUserNameAndDomain(userName, domain);
    }

    public static AuthenticationUserNameAndDomain decodeBackslashNotation(String sourceStr) throws ParsingException {
        Scanner scanner = Scanner.newInstance(sourceStr);

        Optional<AuthenticationDomain> domain;
        // A leading '.' selects the local (empty) domain, so ".\bob" parses as the local domain
        // plus "bob".
        if (scanner.skipChar('.')) {
            domain = Optional.of(AuthenticationDomain.getLocalInstance());
        } else {
            int count = AuthenticationCredentialsParser.skipDomain(scanner);
            if (count == 0) {
                throw ParsingException.newInstance("Domain not found.");
            }

            domain = Optional.of(AuthenticationDomain.newInstance(scanner.getPrecedingToken(count)));
        }

        if (!scanner.skipChar('\\')) {
            throw ParsingException.newInstance("'\\' not found.");
        }

        // skipUserName stops at '@' or a '\', so input such as "d\a\b" ends parsing after "a" and
        // the rest is not checked.
        int count = AuthenticationCredentialsParser.skipUserName(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("User name not found.");
        }

        AuthenticationUserName userName = AuthenticationUserName.newInstance(scanner.getPrecedingToken(count));

        return newInstance(userName, domain);
    }

    public static AuthenticationUserNameAndDomain decodeAtSignNotation(String sourceStr) throws ParsingException {
        Scanner scanner = Scanner.newInstance(sourceStr);

        int count = AuthenticationCredentialsParser.skipUserName(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("User name not found.");
        }

        AuthenticationUserName userName = AuthenticationUserName.newInstance(scanner.getPrecedingToken(count));

        Optional<AuthenticationDomain> domain = Optional.empty();
        // Any character left over after the user name must start an "@domain" part; "bob" alone
        // yields an empty domain.
        if (scanner.hasChar()) {
            if (!scanner.skipChar('@')) {
                throw ParsingException.newInstance("'@' not found.");
            }

            count = AuthenticationCredentialsParser.skipDomain(scanner);
            if (count == 0) {
                throw ParsingException.newInstance("Domain not found.");
            }

            domain = Optional.of(AuthenticationDomain.newInstance(scanner.getPrecedingToken(count)));
        }

        return newInstance(userName, domain);
    }

    /**
     * Tries backslash notation first, then at-sign notation. If both fail, the exception carries
     * both messages.
     */
    public static AuthenticationUserNameAndDomain decode(String sourceStr) throws ParsingException {
        String atSignNotation;
        String backslashNotation;

        try {
            return decodeBackslashNotation(sourceStr);
        } catch (ParsingException e) {
            backslashNotation = e.getMessage();
        }

        try {
            return decodeAtSignNotation(sourceStr);
        } catch (ParsingException e) {
            atSignNotation = e.getMessage();
        }

        throw ParsingException.newInstance(
                "Backslash notation: \"" + backslashNotation + "\", @ sign notation: \"" + atSignNotation + "\"");
    }

    private final AuthenticationUserName userName;
    private final Optional<AuthenticationDomain> domain;

    private AuthenticationUserNameAndDomain(AuthenticationUserName userName, Optional<AuthenticationDomain> domain) {
        Arguments.checkNotNull(userName, "userName");
        Arguments.checkNotNull(domain, "domain");

        this.userName = userName;
        this.domain = domain;
    }

    public AuthenticationUserName getUsername() {
        return this.userName;
    }

    public Optional<AuthenticationDomain> getDomain() {
        return this.domain;
    }

    public String encodeIntoAtSignNotation() {
        // An empty domain is converted with Optional's own toString, not the domain text, so the
        // output is exact only for a present domain.
        return this.userName + "@" + this.domain;
    }

    public String encodeIntoBackslashNotation() {
        return this.domain + "\\" + this.userName;
    }
}
