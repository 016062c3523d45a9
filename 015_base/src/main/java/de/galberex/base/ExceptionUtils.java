package de.galberex.base;

public final class ExceptionUtils {

	private static final String ELLIPSIS = "…";

	/**
	 * Converts the buffer into a hex string of limited length.
	 * 
	 * @param buffer    The buffer.
	 * @param maxLength The maximum length.
	 * @return The hex string representation of the buffer limited by
	 *         {@code maxLength}, followed by an ellipsis if the buffer is longer.
	 */
	public static String bufferToString(final Buffer buffer, final int maxLength) {
		Arguments.checkNotNull(buffer, "buffer");
		String result = buffer.toHexString(maxLength);
		// The ellipsis is appended only when bytes were cut, e.g. a 10-byte buffer with maxLength
		// 4 gets one, a 4-byte buffer does not.
		if (maxLength < buffer.size()) {
			result += ELLIPSIS;
		}
		return result;
	}

}
