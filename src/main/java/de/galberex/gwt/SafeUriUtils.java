package de.galberex.gwt;

import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;

import de.galberex.pb.PbArguments;

public final class SafeUriUtils {

	/**
	 * "#" is used as the empty URI so an href built from it stays on the current page.
	 */
	private static final SafeUri EMPTY_INSTANCE = fromSafeConstant("#");

	public static SafeUri getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Tests two {@link SafeUri}-instances by reference (basically ==).
	 * <p>
	 * This method defines a fast test which may fail even if both URIs are equal if the instances are
	 * not identical. If you really want to test if the two URIs are equals, compare their String-representations.
	 * 
	 * @return {@code true} if both URIs are identical. {@code false} otherwise.
	 */
	public static boolean equalByReference(SafeUri uri1, SafeUri uri2) {
		PbArguments.checkNotNull(uri1, "uri1");
		PbArguments.checkNotNull(uri2, "uri2");

		if (uri1 == uri2)
			return true;

		// Reference comparison of the strings: two URIs built separately from equal text usually
		// compare false here.
		return uri1.asString() == uri2.asString();
	}

	public static SafeUri fromSafeConstant(String safeConstStr) {
		PbArguments.checkNotNull(safeConstStr, "safeConstStr");

		return UriUtils.fromSafeConstant(safeConstStr);
	}

	/**
	 * Returns a {@link SafeUri} that represents the given string, sanitized by {@link UriUtils#fromString(String)}.
	 */
	public static SafeUri fromString(String str) {
		PbArguments.checkNotNull(str, "str");

		// GWT sanitizes the string; the empty string is not mapped to EMPTY_INSTANCE here.
		return UriUtils.fromString(str);
	}

	/**
	 * Returns a {@link SafeUri} that represents the given string. The string is trusted and not sanitized.
	 */
	public static SafeUri fromTrustedString(String trustedStr) {
		PbArguments.checkNotNull(trustedStr, "trustedStr");

		return UriUtils.fromTrustedString(trustedStr);
	}

	/**
	 * Returns a URL-encoded string representation of the given String.
	 * @see UriUtils#encode(String)
	 */
	public static String encode(String str) {
		PbArguments.checkNotNull(str, "str");

		return UriUtils.encode(str);
	}

	//--------------------------------------------------------------------------

	private SafeUriUtils() { }
}
