/*
 * Parses and produces Basic scheme Authorization header values that hold an immutable user name
 * and password pair. decode walks the text with a Scanner and HttpAuthParser, base64-decodes the
 * credentials, then reads a user id, a ':' and a password from the decoded text. encode rebuilds
 * "Basic " followed by the base64 of "user:password". findFirst takes the first Authorization
 * header, checks its scheme with isBasicAuthorization, then calls decode. Equality and hashing use
 * both fields, and the hash is cached after first use.
 */
package de.galberex.http.auth;

import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Scanner;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.coding.rfc.RfcAbnf;

public final class HttpAuthBasicAuthorization extends HttpAuthorization {
	private final HttpAuthBasicUserName username;
	private final HttpAuthBasicPassword password;

	/**
	 * Cached hashCode where 0 means not yet computed, so a pair whose real hash is 0 is recomputed
	 * on each call.
	 */
	private int hash;

	/**
	 * @throws IllegalArgumentException when {@code username} or {@code password} is {@code null}
	 */
	public static HttpAuthBasicAuthorization newInstance(HttpAuthBasicUserName username, HttpAuthBasicPassword password) {
		return new HttpAuthBasicAuthorization(username, password);
	}

	/**
	 * Decodes basic authorization. Trimming as described in
	 * {@link RfcAbnf#skipLws(de.galberex.pb.PbScanner scanner)}. Password
	 * without trims.
	 * 
	 * @throws PbParsingException
	 *             when {@code sourceStr} fails to decode
	 */
	public static HttpAuthBasicAuthorization decode(String sourceStr) throws PbParsingException {
		Scanner scanner = Scanner.newInstance(sourceStr);
		RfcAbnf.skipLws(scanner);

		// skipToken returns how many characters it consumed, and zero means no scheme token at the
		// current position. getPrecedingToken(count) then reads back exactly those characters.
		int count = HttpAuthParser.skipToken(scanner);
		if (count == 0) {
			throw PbParsingException.newInstance("No \"Basic\" token.");
		}

		String str = scanner.getPrecedingToken(count);
		if (!"Basic".equalsIgnoreCase(str)) {
			throw PbParsingException.newInstance("Invalid \"Basic\" token: " + str);
		}

		RfcAbnf.skipLws(scanner);

		// The credentials must follow after optional whitespace. Trailing whitespace is skipped
		// next, and any other remaining character rejects the whole value.
		count = HttpAuthParser.skipBasicCredentials(scanner);
		if (count == 0) {
			throw PbParsingException.newInstance("No Basic credentials.");
		}

		str = scanner.getPrecedingToken(count);

		RfcAbnf.skipLws(scanner);

		if (scanner.hasChar()) {
			throw PbParsingException.newInstance("Invalid authorization. Trailing character count: " + scanner.getCharCount());
		}

		PbBuffer buffer;

		try {
			// Decoding failures are rewrapped with a message about the credentials, keeping the
			// decoder's exception as the cause.
			buffer = RfcBaseDecode.decodeString_(str, RfcBaseEncoding.BASE64);
		} catch (PbParsingException e) {
			throw PbParsingException.newInstance("Invalid Basic credentials.", e);
		}

		// The decoded bytes are read as UTF-8 and scanned again. The user id must be non-empty and
		// directly followed by ':', and the password must be non-empty and reach the end of the
		// text.
		scanner = Scanner.newInstance(buffer.readUtf8String());

		count = HttpAuthParser.skipUserid(scanner);
		if (count == 0) {
			throw PbParsingException.newInstance("No Basic username.");
		}

		HttpAuthBasicUserName username = HttpAuthBasicUserName.newInstance(scanner.getPrecedingToken(count));

		if (!scanner.skipChar(':')) {
			throw PbParsingException.newInstance("No credential separator ':'.");
		}

		count = HttpAuthParser.skipPassword(scanner);
		if (count == 0) {
			throw PbParsingException.newInstance("No Basic password.");
		}

		HttpAuthBasicPassword password = HttpAuthBasicPassword.newInstance(scanner.getPrecedingToken(count));

		if (scanner.hasChar()) {
			throw PbParsingException.newInstance("Invalid Basic credentials. Trailing character count: " + scanner.getCharCount());
		}

		return newInstance(username, password);
	}

	/**
	 * @param headers
	 * @return optional basic authorization found, or empty if none
	 * @throws IllegalArgumentException when {@code headers} is {@code null}
	 */
	public static PbOptional<HttpAuthBasicAuthorization> findFirst(HttpHeaderList headers) throws PbParsingException {
		PbArguments.checkNotNull(headers, "headers");

		// Only the first Authorization header is checked, so if it uses another scheme the result
		// is empty even when a later header is Basic.
		PbOptional<HttpHeader> header = headers.getFirstByName("Authorization");
		if (!header.isPresent()) {
			return PbOptional.empty();
		}

		if (!isBasicAuthorization(header.get().getValue())) {
			return PbOptional.empty();
		}

		// A Basic header whose credentials are malformed makes decode throw PbParsingException
		// instead of yielding empty.
		return PbOptional.of(decode(header.get().getValue()));
	}

	/**
	 * Whether an Authorization value names the "Basic" scheme (matched case-insensitively, leading
	 * linear whitespace ignored); the credentials after it are not checked.
	 */
	private static boolean isBasicAuthorization(String value) {
		PbArguments.checkNotNull(value, "value");
		Scanner scanner = Scanner.newInstance(value);
		RfcAbnf.skipLws(scanner);
		int count = HttpAuthParser.skipToken(scanner);
		return count != 0 && "Basic".equalsIgnoreCase(scanner.getPrecedingToken(count));
	}

	private HttpAuthBasicAuthorization(HttpAuthBasicUserName username, HttpAuthBasicPassword password) {
		PbArguments.checkNotNull(username, "username");
		PbArguments.checkNotNull(password, "password");

		this.username = username;
		this.password = password;
	}

	@Override
	public HttpAuthScheme getScheme() {
		return HttpAuthScheme.BASIC;
	}

	public HttpAuthBasicUserName getUsername() {
		return username;
	}

	public HttpAuthBasicPassword getPassword() {
		return password;
	}

	@Override
	public String encode() {
		// The wrapper toString methods return the raw strings, so user "a" and password "b" give
		// "a:b". That text is UTF-8 encoded and base64-encoded, then placed after "Basic ".
		String credentials = username + ":" + password;

		PbBuffer credentialsBytes = PbBuffer.copyOf(PbStrings.toUtf8(credentials));

		String credentialsBase64 = RfcBaseEncode.encodeToString(credentialsBytes, RfcBaseEncoding.BASE64);

		return "Basic " + credentialsBase64;
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + username.hashCode();
			result = prime * result + password.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof HttpAuthBasicAuthorization)) {
			return false;
		}

		HttpAuthBasicAuthorization other = (HttpAuthBasicAuthorization) obj;

		// Cached hashes are compared only when both sides have computed one, as a fast reject.
		// Otherwise, or when they match, the fields decide.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!username.equals(other.username)) {
			return false;
		}

		if (!password.equals(other.password)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Returns the same text as encode, so the printed form carries the base64 credentials.
		return encode();
	}
}
