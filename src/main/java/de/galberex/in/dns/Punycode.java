/*
 * Encodes a string as Punycode in one pass. It collects the code points, copies the ASCII ones
 * first with a '-' after them, then walks the non-ASCII code points in rising order, writing each
 * insertion as a variable-length base-36 number. adapt recomputes the bias after each insertion,
 * and encodeDigit maps digits to characters. Example: "bücher" gives "bcher-kva".
 */
package de.galberex.in.dns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Punycode (RFC 3492), the encoding IDNA uses for the ASCII form of a label.
 */
public final class Punycode {

	/**
	 * Algorithm parameters; encoding and decoding agree only if both use these exact values.
	 */
	private static final int BASE = 36;
	private static final int TMIN = 1;
	private static final int TMAX = 26;
	private static final int SKEW = 38;
	private static final int DAMP = 700;
	private static final int INITIAL_BIAS = 72;
	private static final int INITIAL_N = 0x80;
	private static final char DELIMITER = '-';

	/**
	 * Encodes input (without the "xn--" prefix). Empty if the result would be longer than
	 * maxLength characters or the input cannot be encoded (an unpaired surrogate or an overflow).
	 */
	public static PbOptional<String> tryEncode(final String input, final int maxLength) {
		PbArguments.checkNotNull(input, "input");

		final int[] codePoints = new int[input.codePointCount(0, input.length())];
		int count = 0;
		for (int i = 0; i < input.length();) {
			final int codePoint = input.codePointAt(i);
			// codePointAt returns a lone surrogate as its own char value, so a result at or below
			// 0xFFFF that is a surrogate marks an unpaired one.
			if (Character.isSurrogate((char) codePoint) && codePoint <= 0xFFFF) {
				return PbOptional.empty();
			}
			codePoints[count++] = codePoint;
			i += Character.charCount(codePoint);
		}

		final StringBuilder output = new StringBuilder();
		for (final int codePoint : codePoints) {
			if (codePoint < 0x80) {
				output.append((char) codePoint);
			}
		}
		final int basicCount = output.length();
		int handled = basicCount;
		// The delimiter is written only when there are ASCII code points; all-non-ASCII input
		// starts directly with digits.
		if (basicCount > 0) {
			output.append(DELIMITER);
		}

		int n = INITIAL_N;
		int delta = 0;
		int bias = INITIAL_BIAS;
		while (handled < codePoints.length) {
			int m = Integer.MAX_VALUE;
			for (final int codePoint : codePoints) {
				if (codePoint >= n && codePoint < m) {
					m = codePoint;
				}
			}
			// Rejects the step when (m - n) * (handled + 1) would push delta past
			// Integer.MAX_VALUE.
			if (m - n > (Integer.MAX_VALUE - delta) / (handled + 1)) {
				return PbOptional.empty();
			}
			// For "bücher": n = 128, m = 252 and 6 code points are encoded so far (5 ASCII and ü),
			// so delta becomes 124 * 6 = 744.
			delta += (m - n) * (handled + 1);
			n = m;
			for (final int codePoint : codePoints) {
				if (codePoint < n) {
					if (delta == Integer.MAX_VALUE) {
						return PbOptional.empty();
					}
					++delta;
				}
				if (codePoint == n) {
					int q = delta;
					// Thresholds t depend on bias: for delta 745 with bias 72, the digits are 10
					// ('k') and 21 ('v'), then 0 ('a') ends the number once q < t = 26.
					for (int k = BASE;; k += BASE) {
						final int t = k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
						if (q < t) {
							break;
						}
						output.append(encodeDigit(t + (q - t) % (BASE - t)));
						q = (q - t) / (BASE - t);
					}
					output.append(encodeDigit(q));
					bias = adapt(delta, handled + 1, handled == basicCount);
					delta = 0;
					++handled;
				}
			}
			++delta;
			++n;
			// Checked after every round so an overlong result stops early rather than after all
			// code points.
			if (output.length() > maxLength) {
				return PbOptional.empty();
			}
		}

		if (output.length() > maxLength) {
			return PbOptional.empty();
		}
		return PbOptional.of(output.toString());
	}

	/**
	 * First call for "bücher": 745 / 700 = 1, plus 1 / 6 = 0 gives 1; 1 is at most 455, so the
	 * loop is skipped and the result is 0 + 36 * 1 / 39 = 0.
	 */
	private static int adapt(int delta, final int numPoints, final boolean firstTime) {
		delta = firstTime ? delta / DAMP : delta / 2;
		delta += delta / numPoints;
		int k = 0;
		while (delta > ((BASE - TMIN) * TMAX) / 2) {
			delta /= BASE - TMIN;
			k += BASE;
		}
		return k + (BASE - TMIN + 1) * delta / (delta + SKEW);
	}

	/**
	 * Example: 27 gives '1'.
	 */
	private static char encodeDigit(final int digit) {
		// 0..25 map to 'a'..'z', 26..35 to '0'..'9'.
		return (char) (digit < 26 ? 'a' + digit : '0' + digit - 26);
	}

	private Punycode() {
	}
}
