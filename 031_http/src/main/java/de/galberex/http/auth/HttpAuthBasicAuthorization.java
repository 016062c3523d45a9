/*
 * Models an HTTP Basic authorization value that holds a username and a password, and converts it
 * to and from header text. decode reads the scheme token and the base64 credentials with a
 * scanner, decodes them as UTF-8, and then parses user id, colon and password with HttpAuthParser.
 * It then builds the username and password types, whose constructors check the text again. encode
 * reverses this by joining the two values with a colon and base64-encoding the UTF-8 bytes.
 * Instances are immutable.
 */
package de.galberex.http.auth;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Buffer;
import de.galberex.base.ParsingException;
import de.galberex.base.Scanner;
import de.galberex.base.Strings;
import de.galberex.coding.rfc.RfcAbnf;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class HttpAuthBasicAuthorization extends HttpAuthorization {
    public static HttpAuthBasicAuthorization newInstance(HttpAuthBasicUsername username, HttpAuthBasicPassword password) {
        return new HttpAuthBasicAuthorization(username, password);
    }

    /**
     * Allows linear whitespace before the scheme, between parts and at the end, and compares the
     * scheme without regard to case, so "basic" followed by spaces and the token is accepted. Each
     * skip call returns how many characters it consumed, and zero means the part is missing, so
     * each step throws ParsingException instead of returning a partial result.
     */
    public static HttpAuthBasicAuthorization decode(String sourceStr) throws ParsingException {
        Scanner scanner = Scanner.newInstance(sourceStr);
        RfcAbnf.skipLws(scanner);
        int count = HttpAuthParser.skipToken(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("No \"Basic\" token.");
        }
        // getPrecedingToken(count) returns the count characters that the skip call just consumed,
        // so the scheme text is taken before the scanner moves on.
        final String schemeToken = scanner.getPrecedingToken(count);
        if (!"Basic".equalsIgnoreCase(schemeToken)) {
            throw ParsingException.newInstance("Invalid \"Basic\" token: " + schemeToken);
        }
        RfcAbnf.skipLws(scanner);
        count = HttpAuthParser.skipBasicCredentials(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("No Basic credentials.");
        }
        final String credentialsToken = scanner.getPrecedingToken(count);
        RfcAbnf.skipLws(scanner);
        // Anything left after the credentials and trailing whitespace, such as a second token,
        // makes the whole value invalid; the message reports how many characters remain.
        if (scanner.hasChar()) {
            throw ParsingException.newInstance("Invalid authorization. Trailing character count: " + scanner.getCharCount());
        }
        final Buffer buffer;
        // A base64 failure is wrapped again, so callers see one message about the credentials,
        // with the decoder's exception as its cause.
        try {
            buffer = RfcBaseDecode.decodeString_(credentialsToken, RfcBaseEncoding.BASE64);
        } catch (ParsingException parsingException) {
            throw ParsingException.newInstance("Invalid Basic credentials.", parsingException);
        }
        // A fresh scanner runs over the decoded bytes read as UTF-8, the same encoding that encode
        // writes.
        scanner = Scanner.newInstance(buffer.readUtf8String());
        count = HttpAuthParser.skipUserid(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("No Basic username.");
        }
        final HttpAuthBasicUsername username = HttpAuthBasicUsername.newInstance(scanner.getPrecedingToken(count));
        // The user id must be followed directly by a colon, so decoded text "user" with no colon
        // fails here.
        if (!scanner.skipChar(':')) {
            throw ParsingException.newInstance("No credential separator ':'.");
        }
        // A zero count rejects an empty password, so decoded text "user:" fails even though it has
        // the separator.
        count = HttpAuthParser.skipPassword(scanner);
        if (count == 0) {
            throw ParsingException.newInstance("No Basic password.");
        }
        final HttpAuthBasicPassword password = HttpAuthBasicPassword.newInstance(scanner.getPrecedingToken(count));
        if (scanner.hasChar()) {
            throw ParsingException.newInstance("Invalid Basic credentials. Trailing character count: " + scanner.getCharCount());
        }
        return newInstance(username, password);
    }

    private final HttpAuthBasicUsername username;
    private final HttpAuthBasicPassword password;

    /**
     * Both parts are required; the part types check their own text, so this constructor checks
     * only for null.
     */
    private HttpAuthBasicAuthorization(HttpAuthBasicUsername username, HttpAuthBasicPassword password) {
        checkNotNull(username, "username");
        checkNotNull(password, "password");
        this.username = username;
        this.password = password;
    }

    @Override
    public HttpAuthScheme getScheme() {
        return HttpAuthScheme.BASIC;
    }

    public HttpAuthBasicUsername getUsername() {
        return username;
    }

    public HttpAuthBasicPassword getPassword() {
        return password;
    }

    @Override
    public String encode() {
        // Uses each part's toString, which returns the raw text: user "user" and password "pw"
        // become "user:pw" before UTF-8 and base64 encoding, with the scheme name and one space in
        // front.
        final String credentials = username + ":" + password;
        final Buffer credentialsBytes = Buffer.copyOf(Strings.toUtf8(credentials));
        final String credentialsBase64 = RfcBaseEncode.encodeToString(credentialsBytes, RfcBaseEncoding.BASE64);
        return "Basic " + credentialsBase64;
    }
}
