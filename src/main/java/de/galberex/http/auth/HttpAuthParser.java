/*
 * Static scanners for the grammar pieces of HTTP authentication headers: Basic credentials, token,
 * userid, password, qdtext, quoted-pair and TEXT. Each method records the scanner's start position
 * and advances it while characters match, then returns the count of characters passed. A method
 * stops without error at the first character it does not accept, so a return of 0 means nothing
 * matched. The caller decides whether that result is acceptable.
 */
package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.base.Scanner;
import de.galberex.coding.rfc.RfcAbnf;

public final class HttpAuthParser {

	public static int skipBasicCredentials(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		// Every base64 alphabet character and '=' are accepted in any position, so padding in the
		// middle is not rejected; the first other character, such as a space, ends the run.
		int startPosition = scanner.getPosition();

		// Basic credentials are the base64-encoded "userid:password" string,
		// so only base64 alphabet characters and padding are accepted.

		while (scanner.hasChar()) {

			final char c = scanner.getChar();

			if ((c >= '0' && c <= '9') ||
				(c >= 'A' && c <= 'Z') ||
				(c >= 'a' && c <= 'z') ||
				c == '+' || c == '/' || c == '=') {

				scanner.proceed();
				continue;
			}

			break;
		}

		return scanner.getProceededCount(startPosition);
	}

	public static int skipPassword(Scanner scanner) {
		// The password uses the TEXT rule, so, unlike the userid, it can contain ':'.
		return skipText(scanner);
	}

	public static int skipQdtext(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		int startPosition = scanner.getPosition();

		while (scanner.hasChar()) {
			final char c = scanner.getChar();

			// Stops before a closing quote, so the caller can consume it; HttpAuthChars.isText
			// decides which other characters count.
			if (c == '"' || HttpAuthChars.isText(c) == false) {
				break;
			}

			scanner.proceed();
		}

		return scanner.getProceededCount(startPosition);
	}

	/**
	 * Consumes consecutive backslash pairs, each a backslash followed by one CHAR, and stops at
	 * the first character that does not start such a pair.
	 */
	public static int skipQuotedPair(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		int startPosition = scanner.getPosition();

		while (scanner.hasChar()) {
			final char c = scanner.getChar();

			if (c != '\\') {
				break;
			}

			scanner.proceed();

			if (scanner.hasChar() == false || RfcAbnf.isChar(scanner.getChar()) == false) {
				// Steps back over the backslash just consumed, so a lone trailing backslash is not
				// counted; e.g. backslash, 'a', backslash at end of input returns 2 if
				// RfcAbnf.isChar accepts 'a'.
				scanner.setPosition(scanner.getPosition() - 1);
				break;
			}

			scanner.proceed();
		}

		return scanner.getProceededCount(startPosition);
	}

	public static int skipText(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		int startPosition = scanner.getPosition();

		while (scanner.hasChar()) {

			final char c = scanner.getChar();

			// Every non-control character is consumed here, with no other range check.
			if (RfcAbnf.isCtl(c) == false) {
				scanner.proceed();
				continue;
			}

			// ctl or lws?

			int count = RfcAbnf.skipLws(scanner);

			// A control character that does not begin linear whitespace ends the text; when it
			// does begin whitespace, skipLws has already advanced the scanner and the loop
			// continues.
			if (count == 0) {
				break;
			}
		}

		return scanner.getProceededCount(startPosition);
	}

	public static int skipToken(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		final int startPosition = scanner.getPosition();

		while (scanner.hasChar()) {

			final char c = scanner.getChar();

			// Stops at the first non-CHAR, control or separator character, so input starting with
			// a separator yields 0.
			if (RfcAbnf.isChar(c) == false || RfcAbnf.isCtl(c) || HttpAuthChars.isSeparator(c)) {
				break;
			}

			scanner.proceed();
		}

		return scanner.getProceededCount(startPosition);
	}

	public static int skipUserid(Scanner scanner) {
		PbArguments.checkNotNull(scanner, "scanner");

		int startPosition = scanner.getPosition();

		while (scanner.hasChar()) {
			final char c = scanner.getChar();

			// Stopping at ':' lets the caller split "userid:password" at the colon.
			if (HttpAuthChars.isText(c) == false || c == ':') {
				break;
			}

			scanner.proceed();
		}

		return scanner.getProceededCount(startPosition);
	}

	/**
	 * Private constructor: the class only offers static methods.
	 */
	private HttpAuthParser() {
	}
}
