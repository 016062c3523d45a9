package de.galberex.http.auth;

import de.galberex.coding.rfc.RfcAbnf;

/**
 * Character classes of the HTTP/1.1 grammar (RFC 2616, section 2.2) used by the authentication
 * header parser.
 */
public final class HttpAuthChars {

	/**
	 * TEXT = &lt;any OCTET except CTLs, but including LWS&gt;. Characters above 0xFF are taken as
	 * already decoded text and accepted.
	 */
	public static boolean isText(char ch) {
		// HT is a CTL but is allowed here as part of LWS. CR, LF and DEL are CTLs and are
		// rejected.
		return RfcAbnf.isCtl(ch) == false || ch == ' ' || ch == '\t';
	}

	/**
	 * separators = "(" | ")" | "&lt;" | "&gt;" | "@" | "," | ";" | ":" | "\" | &lt;"&gt; | "/" |
	 * "[" | "]" | "?" | "=" | "{" | "}" | SP | HT
	 */
	public static boolean isSeparator(char ch) {
		switch (ch) {
		case '(':
		case ')':
		case '<':
		case '>':
		case '@':
		case ',':
		case ';':
		case ':':
		case '\\':
		case '"':
		case '/':
		case '[':
		case ']':
		case '?':
		case '=':
		case '{':
		case '}':
		case ' ':
		case '\t':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Not instantiable; the class holds only static predicates.
	 */
	private HttpAuthChars() {
	}
}
