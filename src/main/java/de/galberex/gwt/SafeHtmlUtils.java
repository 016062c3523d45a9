package de.galberex.gwt;

import com.google.gwt.safehtml.shared.SafeHtml;

import de.galberex.pb.PbArguments;

public final class SafeHtmlUtils {

	public static final SafeHtml EMPTY_INSTANCE = com.google.gwt.safehtml.shared.SafeHtmlUtils.EMPTY_SAFE_HTML;

	/**
	 * Tests two {@link SafeHtml}-instances by reference (basically ==).
	 * @return {@code true} if both HTMLs are identical. {@code false} otherwise.
	 * @see SafeUriUtils#equalByReference
	 */
	public static boolean equalByReference(SafeHtml html1, SafeHtml html2) {
		PbArguments.checkNotNull(html1, "html1");
		PbArguments.checkNotNull(html2, "html2");

		if (html1 == html2)
			return true;

		// Compares the string references, not their contents, so equal markup held in different
		// string objects yields false.
		return html1.asString() == html2.asString();
	}

	/**
	 * Empty input always maps to the shared EMPTY_INSTANCE, which keeps reference comparisons of
	 * empty HTML true.
	 */
	public static SafeHtml fromSafeConstant(String safeConstStr) {
		PbArguments.checkNotNull(safeConstStr, "safeConstStr");

		if (!safeConstStr.isEmpty())
			return com.google.gwt.safehtml.shared.SafeHtmlUtils.fromSafeConstant(safeConstStr);
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a {@link SafeHtml} that represents the given string, HTML-escaped.
	 */
	public static SafeHtml fromString(String str) {
		PbArguments.checkNotNull(str, "str");

		// Empty strings bypass escaping and return the shared empty instance.
		if (!str.isEmpty())
			return com.google.gwt.safehtml.shared.SafeHtmlUtils.fromString(str);
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a {@link SafeHtml} that represents the given string. The string is trusted and used as is.
	 */
	public static SafeHtml fromTrustedString(String trustedStr) {
		PbArguments.checkNotNull(trustedStr, "trustedStr");

		if (!trustedStr.isEmpty())
			return com.google.gwt.safehtml.shared.SafeHtmlUtils.fromTrustedString(trustedStr);
		return EMPTY_INSTANCE;
	}

	/**
	 * HTML-escape the given arbitrary string.
	 */
	public static String htmlEscape(String str) {
		PbArguments.checkNotNull(str, "str");
		// Unlike the factory methods, empty input is passed to GWT unchanged.
		return com.google.gwt.safehtml.shared.SafeHtmlUtils.htmlEscape(str);
	}

	//--------------------------------------------------------------------------

	private SafeHtmlUtils() { }
}
