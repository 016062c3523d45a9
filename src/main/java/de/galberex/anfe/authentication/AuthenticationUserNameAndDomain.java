package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Scanner;

public final class AuthenticationUserNameAndDomain {
    public static AuthenticationUserNameAndDomain newInstance(AuthenticationUserName userName,
            PbOptional<AuthenticationDomain> domain) {
        return new AuthenticationUserNameAndDomain(userName, domain);
    }

    /**
     * For example, "corp\bob" gives domain corp and user bob. "corp.de\bob" fails with "'\' not
     * found." because skipDomain stops at the '.'.
     */
    public static AuthenticationUserNameAndDomain decodeBackslashNotation(String sourceStr) throws PbParsingException {
        Scanner scanner = Scanner.newInstance(sourceStr);

        PbOptional<AuthenticationDomain> domain;
        // A leading '.' selects the local (empty) domain, so ".\bob" parses as the local domain
        // plus "bob".
        if (scanner.skipChar('.')) {
            domain = PbOptional.of(AuthenticationDomain.getLocalInstance());
        } else {
            int count = AuthenticationCredentialsParser.skipDomain(scanner);
            if (count == 0) {
                throw PbParsingException.newInstance("Domain not found.");
            }

            // The token is whatever skipDomain consumed, so it passes the domain check and
            // newInstance accepts it.
            domain = PbOptional.of(AuthenticationDomain.newInstance(scanner.getPrecedingToken(count)));
        }

        if (!scanner.skipChar('\\')) {
            throw PbParsingException.newInstance("'\\' not found.");
        }

        // skipUserName stops at '@' or a '\', so input such as "d\a\b" ends parsing after "a" and
        // the rest is rejected.
        int count = AuthenticationCredentialsParser.skipUserName(scanner);
        if (count == 0) {
            throw PbParsingException.newInstance("User name not found.");
        }
        // Everything after the backslash must be the user name. In "corp\bob@host", skipUserName
        // rewinds to the '@', which is then left over and rejected here.
        if (scanner.hasChar()) {
            throw PbParsingException.newInstance("Unexpected characters after user name.");
        }

        AuthenticationUserName userName = AuthenticationUserName.newInstance(scanner.getPrecedingToken(count));

        return newInstance(userName, domain);
    }

    public static AuthenticationUserNameAndDomain decodeAtSignNotation(String sourceStr) throws PbParsingException {
        Scanner scanner = Scanner.newInstance(sourceStr);

        int count = AuthenticationCredentialsParser.skipUserName(scanner);
        if (count == 0) {
            throw PbParsingException.newInstance("User name not found.");
        }

        AuthenticationUserName userName = AuthenticationUserName.newInstance(scanner.getPrecedingToken(count));

        PbOptional<AuthenticationDomain> domain = PbOptional.empty();
        // Any character left over after the user name must start an "@domain" part; "bob" alone
        // yields an empty domain.
        if (scanner.hasChar()) {
            if (!scanner.skipChar('@')) {
                throw PbParsingException.newInstance("'@' not found.");
            }

            count = AuthenticationCredentialsParser.skipDomain(scanner);
            if (count == 0) {
                throw PbParsingException.newInstance("Domain not found.");
            }

            domain = PbOptional.of(AuthenticationDomain.newInstance(scanner.getPrecedingToken(count)));
        }

        return newInstance(userName, domain);
    }

    /**
     * Tries backslash notation first, then at-sign notation. If both fail, the exception carries
     * both messages.
     */
    public static AuthenticationUserNameAndDomain decode(String sourceStr) throws PbParsingException {
        // Both failure messages are kept. For "\bob", the backslash parse fails with "Domain not
        // found." and the at-sign parse fails with "User name not found.", and both appear in the
        // thrown message.
        String atSignNotation;
        String backslashNotation;

        try {
            return decodeBackslashNotation(sourceStr);
        } catch (PbParsingException e) {
            backslashNotation = e.getMessage();
        }

        try {
            return decodeAtSignNotation(sourceStr);
        } catch (PbParsingException e) {
            atSignNotation = e.getMessage();
        }

        throw PbParsingException.newInstance(
                "Backslash notation: \"" + backslashNotation + "\", @ sign notation: \"" + atSignNotation + "\"");
    }

    private final AuthenticationUserName userName;
    private final PbOptional<AuthenticationDomain> domain;

    private AuthenticationUserNameAndDomain(AuthenticationUserName userName, PbOptional<AuthenticationDomain> domain) {
        PbArguments.checkNotNull(userName, "userName");
        PbArguments.checkNotNull(domain, "domain");

        this.userName = userName;
        this.domain = domain;
    }

    public AuthenticationUserName getUsername() {
        return this.userName;
    }

    public PbOptional<AuthenticationDomain> getDomain() {
        return this.domain;
    }

    public String encodeIntoAtSignNotation() {
        // An empty domain yields the user name alone.
        return this.domain.isPresent() ? this.userName + "@" + this.domain.get() : this.userName.toString();
    }

    public String encodeIntoBackslashNotation() {
        // A present local domain prints as empty text, so user bob with it encodes as "\bob" here
        // and as "bob@" in at-sign form.
        return this.domain.isPresent() ? this.domain.get() + "\\" + this.userName : this.userName.toString();
    }
}
