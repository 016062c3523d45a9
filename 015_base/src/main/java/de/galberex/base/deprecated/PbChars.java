/*
 * Converts between Java strings or code-point arrays and byte arrays in ASCII and UTF-8. The ASCII
 * pair maps one code point to one byte and back, substituting '?' or U+FFFD outside 0..0x7F.
 * convertToUtf8Impl encodes code points by hand and serves both as a length calculator and as a
 * writer, while the String overload uses the platform encoder. convertFromUtf8 decodes with a
 * small state machine that turns malformed sequences into U+FFFD. All methods are static and keep
 * no state; argument checks on offsets and lengths run before any work.
 */
package de.galberex.base.deprecated;

import de.galberex.base.Arguments;
import de.galberex.base.ArrayUtils;
import de.galberex.base.Asserts;
import de.galberex.base.Bytes;
import de.galberex.base.Chars;
import de.galberex.base.Integers;

import java.io.UnsupportedEncodingException;

/**
 * Mehr Bytes und Chars
 *
 */
public class PbChars {

	
	
	/**
	 * Wandelt einen String in ASCII-Bytes
	 */
	public static byte[] convertToAscii(String src, boolean includeTrailingZero) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		// Keeps the code-point count, which never exceeds src.length(), at most Integer.MAX_VALUE
		// - 1, so the trailing-zero increment below cannot overflow.
		if (src.length() >= Integer.MAX_VALUE) {
			throw new IllegalArgumentException(BsExceptionStrings.lt("src.length()", src.length(), "Integer.MAX_VALUE", Integer.MAX_VALUE));
		}
		
		
		
		/*
		 * Determine result size
		 */
		
		int resultLength = src.codePointCount(0, src.length());
		
		if (includeTrailingZero) {
			resultLength++;
		}
		
		
		
		byte[] result = new byte[resultLength];
		
		int resultIndex = 0;
		int i = 0;
		while (i < src.length()) {
			int c = src.codePointAt(i);
			
			// Code points up to 0x7F become their byte value; anything else, including a surrogate
			// pair counted as one code point, becomes a single '?'.
			if (c <= 0x7F) {
				result[resultIndex] = (byte)c;
			}
			else {
				result[resultIndex] = (byte)'?';
			}
			
			resultIndex++;
			// Advances two chars for a supplementary code point, matching the codePointCount used
			// to size the array.
			i += Character.charCount(c);
		}
		
		if (includeTrailingZero) {
			result[resultIndex] = 0;
		}
		
		return result;
	}
	
	
	
	public static String convertFromAscii(byte[] src, boolean stopAtZeroByte) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		
		return convertFromAscii(src, 0, src.length, stopAtZeroByte);
	}
	
	
	
	public static String convertFromAscii(byte[] src, int srcOffset, int srcLength, boolean stopAtZeroByte) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		if (srcOffset < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("srcOffset", srcOffset, "0", Integer.valueOf(0)));
		}
		if (srcLength < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("srcLength", srcLength, "0", Integer.valueOf(0)));
		}
		if (Integers.isAddOk(srcOffset, srcLength) == false) {
			throw new IllegalArgumentException(BsExceptionStrings.intAddOk("srcOffset", srcOffset, "srcLength", srcLength));
		}
		if (srcOffset + srcLength > src.length) {
			throw new IllegalArgumentException(BsExceptionStrings.lte("srcOffset + srcLength", srcOffset + srcLength, "src.length", src.length));
		}
		
		
		
		int length = srcLength;
		
		// Truncates at the first zero byte in the window; e.g. {0x41, 0x00, 0x42} gives "A", while
		// without the flag the zero becomes U+0000 in the string.
		if (stopAtZeroByte) {
			for (int i = 0; i < srcLength; i++) {
				if (src[srcOffset + i] == 0) {
					length = i;
					break;
				}
			}
		}
		
		int result[] = new int[length];
		
		for (int i = 0; i < length; i++) {
			int value = src[srcOffset + i] & 0xFF;
			
			if (value <= 0x7F) {
				result[i] = value;
			}
			else {
				result[i] = 0xFFFD; // Unicode replacement character
			}
		}
		
		// Every value is ASCII or U+FFFD, so each input byte yields exactly one char.
		return new String(result, 0, result.length);
	}
	
	
	
	/**
	 * With no destination only the encoded length is computed, which lets a caller size a buffer
	 * before calling the dest overload.
	 */
	public static int convertToUtf8(int[] src, int srcOffset, int srcLength, boolean includeTrailingZero) {
		return convertToUtf8Impl(null, src, srcOffset, srcLength, includeTrailingZero);
	}

	
	
	public static int convertToUtf8(byte[] dest, int[] src, int srcOffset, int srcLength, boolean includeTrailingZero) {
		return convertToUtf8Impl(dest, src, srcOffset, srcLength, includeTrailingZero);
	}

	
	
	/**
	 * Encodes src[srcOffset, srcOffset + srcLength) and returns the full encoded length, including
	 * the optional trailing zero, whether or not it fit. Bytes that would land past dest.length
	 * are skipped while counting continues, so a result larger than dest.length means the output
	 * was cut off.
	 */
	public static int convertToUtf8Impl(byte[] dest, int[] src, int srcOffset, int srcLength, boolean includeTrailingZero) {
		Arguments.checkNotNull(src, "src");
		ArrayUtils.checkOffsetAndCount(srcOffset, "srcOffset", srcLength, "srcLength", src.length, "src.length");
		
		
		
		int outIndex = 0;
		int compLen = 0;
		
		
		
		byte[] addChars = new byte[4];
		
		for (int i = srcOffset; i < srcOffset + srcLength; i++) {
			int codePoint = src[i];
			
			// Code points that Chars.isCodePointOk rejects are encoded as U+FFFD, three bytes.
			if (Chars.isCodePointOk(codePoint) == false) {
				codePoint = 0xFFFD;
			}
			
			int addLen;

			if (codePoint <= 0x7F) {
				// 1 Byte
				addLen = 1;
				addChars[0] = Bytes.fromIntUnsigned(codePoint & 0x7F);
			}
			else if (codePoint <= 0x7FF) {
				// 2 Bytes
				addLen = 2;
				// Top 5 bits go into the lead byte, the low 6 into a continuation byte; e.g.
				// U+00E9 gives 0xC3 0xA9.
				addChars[0] = Bytes.fromIntUnsigned((0xC0 |((codePoint >> 6) & 0x1F)));
				addChars[1] = Bytes.fromIntUnsigned((0x80 | (codePoint & 0x3F)));
			}
			else if (codePoint <= 0xFFFF) {
				// 3 Bytes
				addLen = 3;
				// E.g. U+20AC: 0xE0|0x2 = 0xE2, 0x80|0x02 = 0x82, 0x80|0x2C = 0xAC.
				addChars[0] = Bytes.fromIntUnsigned((0xE0 | ((codePoint >> 12) & 0xF)));
				addChars[1] = Bytes.fromIntUnsigned((0x80 | ((codePoint >> 6) & 0x3F)));
				addChars[2] = Bytes.fromIntUnsigned((0x80 | (codePoint & 0x3F)));
			}
			else {
				// 4 Bytes
				Asserts.assertTrue(codePoint <= 0x10FFFF, "codePoint <= 0x10ffff");
				addLen = 4;
				addChars[0] = Bytes.fromIntUnsigned((0xF0 | ((codePoint >> 18) & 0x7)));
				addChars[1] = Bytes.fromIntUnsigned((0x80 | ((codePoint >> 12) & 0x3F)));
				addChars[2] = Bytes.fromIntUnsigned((0x80 | ((codePoint >> 6) & 0x3F)));
				addChars[3] = Bytes.fromIntUnsigned((0x80 | (codePoint & 0x3F)));
			}
			
			Integers.assertAddOk(compLen, "compLen", addLen, "addLen");
			compLen += addLen;
			
			// addChars is reused for every code point, so its bytes must be copied out here before
			// the next iteration overwrites them.
			if (dest != null) {
				for (int j = 0; j < addLen; j++) {
					if (outIndex < dest.length) {
						dest[outIndex++] = addChars[j];
					}
				}
			}
		}
		
		
		
		// Ensures the optional increment below cannot overflow; the check runs whether or not the
		// flag is set.
		Integers.assertAddOk(compLen, "compLen", 1, "1");
		
		if (includeTrailingZero) {
			compLen++;
			
			if (dest != null) {
				if (outIndex < dest.length) {
					dest[outIndex++] = 0;
				}
			}
		}
		
		return compLen;
	}
	
	
	
	/**
	 * Wandelt einen String in UTF-8-Bytes
	 */
	public static byte[] convertToUtf8(String src) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		
		try {
			return src.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception is treated as impossible.
			throw new AssertionError(e);
		}
		
	}
	
	
	
	public static String convertFromUtf8(byte[] src) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		
		return convertFromUtf8(src, 0, src.length);
	}
	
	
	
	public static String convertFromUtf8(byte[] src, int srcOffset, int srcLength) {
		if (src == null) {
			throw new IllegalArgumentException(BsExceptionStrings.objectNull("src"));
		}
		if (srcOffset < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("srcOffset", srcOffset, "0", Integer.valueOf(0)));
		}
		if (srcLength < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("srcLength", srcLength, "0", Integer.valueOf(0)));
		}
		if (Integers.isAddOk(srcOffset, srcLength) == false) {
			throw new IllegalArgumentException(BsExceptionStrings.intAddOk("srcOffset", srcOffset, "srcLength", srcLength));
		}
		if (srcOffset + srcLength > src.length) {
			throw new IllegalArgumentException(BsExceptionStrings.lte("srcOffset + srcLength", srcOffset + srcLength, "src.length", src.length));
		}
		
		
		
		// READ expects a new sequence, EXT collects continuation bytes until cellCount cells are
		// filled, IGNORE skips continuation bytes after an invalid lead byte.
		final int STATE_READ = 0;
		final int STATE_EXT = 1;
		final int STATE_IGNORE = 2;
		
		
		
		// Each input byte yields at most one code point, so srcLength slots always suffice.
		int[] dest = new int[srcLength];
		int cellPos = 0;
		int cellCount = 0;
		int[] cells = new int[4];
		int state = STATE_READ;
		int out = 0;
		
		for (int i = 0; i < srcLength; i++) {
			int sb = src[i + srcOffset] & 0xFF;
			
			switch (state) {
			case STATE_READ: {
				if ((sb & 0x80) == 0) {
					// 1 byte (7 bits)
					if (Integers.isAddOk(out, 1) == false) {
						throw new AssertionError(BsExceptionStrings.intAddOk("out", out, "1", 1));
					}
					dest[out++] = sb & 0x7F;
				}
				else {
					// 1 ext cell
					state = STATE_EXT;
					// cells[0] holds the lead byte's payload bits; continuation bytes fill
					// cells[1] onward.
					cellPos = 1;
					
					if ((sb & 0xE0) == 0xC0) {
						// 2 bytes (11 bits) [110xxxxx 10xxxxxx]
						cells[0] = sb & 0x1F;
						cellCount = 2;
					}
					else if ((sb & 0xF0) == 0xE0) {
						// 3 bytes (16 bits) [1110xxxx 10xxxxxx 10xxxxxx]
						cells[0] = sb & 0x0F;
						cellCount = 3;
					}
					else if ((sb & 0xF8) == 0xF0) {
						// 4 bytes (21 bits) [11110xxx 10xxxxxx 10xxxxxx 10xxxxxx]
						cells[0] = sb & 0x07;
						cellCount = 4;
					}
					else {
						// unknown format
						if (Integers.isAddOk(out, 1) == false) {
							throw new AssertionError(BsExceptionStrings.intAddOk("out", out, "1", 1));
						}
						// A stray continuation byte or a lead byte from 0xF8 up yields one U+FFFD;
						// following continuation bytes are then skipped in IGNORE.
						dest[out++] = 0xFFFD;
						state = STATE_IGNORE;
					}
				}
				break;
			}
			case STATE_EXT: {
				if ((sb & 0xC0) == 0x80) {
					// ext cell (6 bits) [10xxxxxx]
					cells[cellPos++] = (sb & 0x3F);
					// All cells present: each step shifts by 6 and ORs the next cell; e.g. E2 82
					// AC gives cells 2, 2, 0x2C, so dc becomes 0x82 and then 0x20AC.
					if (cellPos == cellCount) {
						int dc = cells[0];
						for (int j = 1; j < cellCount; j++) {
							dc <<= 6;
							dc |= cells[j];
						}

						if (Integers.isAddOk(out, 1) == false) {
							throw new AssertionError(BsExceptionStrings.intAddOk("out", out, "1", 1));
						}
						
						// A result rejected by Chars.isCodePointOk is dropped with no replacement
						// character.
						if (Chars.isCodePointOk(dc)) {
							dest[out++] = dc;
						}
						state = STATE_READ;
					}
				}
				else {
					if (Integers.isAddOk(out, 1) == false) {
						throw new AssertionError(BsExceptionStrings.intAddOk("out", out, "1", 1));
					}
					// A sequence interrupted by a non-continuation byte becomes one U+FFFD.
					dest[out++] = 0xFFFD;
					state = STATE_READ;
				}
				break;
			}
			case STATE_IGNORE: {
				// Skipping ends at an ASCII byte or at any byte with its top two bits set, the
				// next possible sequence start; only 10xxxxxx bytes are swallowed.
				if ((sb & 0x80) == 0) {
					state = STATE_READ;
					--i;	// process this byte again in STATE_READ
				}
				else if ((sb & 0xC0) == 0xC0) {
					state = STATE_READ;
					--i;	// process this byte again in STATE_READ
				}
				break;
			}
			default: {
				// cannot happen
			}
			}
		}
		
		// Only the first out slots become the string; a sequence still incomplete when the input
		// ends adds nothing.
		return new String(dest, 0, out);
	}
	
	
	
}
