package de.galberex.base.deprecated;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;

import java.util.ArrayList;

public class BsStrings {
	
	
	
	public static int getDigitCount(long maxValue) {
		if (maxValue < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("maxValue", Long.valueOf(maxValue), "0", Integer.valueOf(0)));
		}
		
		if (maxValue == 0) {
			return 0;
		}
		
		
		
		int digitCount = 1;
		maxValue /= 10;
		
		while (maxValue > 0) {
			digitCount++;
			maxValue /= 10;
		}
		
		return digitCount;
	}
	
	
	
	public static String byteToHex(byte b) {
		String result = Integer.toHexString(b & 0xFF);
		if (result.length() == 1) {
			return "0" + result;
		}
		else {
			return result;
		}
	}
	
	
	
	public static String byteToHex(int b) {
		if (b < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("b", b, "0", 0));
		}
		if (b > 0xFF) {
			throw new IllegalArgumentException(BsExceptionStrings.lte("b", b, "255", 0xFF));
		}
		
		String result = Integer.toHexString(b);
		if (result.length() == 1) {
			return "0" + result;
		}
		else {
			return result;
		}
	}
	
	
	
	public static String shortToHex(short i) {
		String result = Integer.toHexString(i & 0xFFFF);
		
		int leadingZeros = 4 - result.length();
		if (leadingZeros == 0) {
			return result;
		}
		
		StringBuilder b = new StringBuilder(leadingZeros);
		
		while (leadingZeros > 0) {
			b.append('0');
			leadingZeros--;
		}
		
		return b.toString() + result;
	}
	
	
	
	public static String intToHex(int i) {
		String result = Integer.toHexString(i);
		
		int leadingZeros = 8 - result.length();
		if (leadingZeros == 0) {
			return result;
		}
		
		StringBuilder b = new StringBuilder(leadingZeros);
		
		while (leadingZeros > 0) {
			b.append('0');
			leadingZeros--;
		}
		
		return b.toString() + result;
	}
	
	
	
	/**
	 * Converts value to a String with specified digit count by adding leading zeros.
	 * @param minDigitCount The minimum result string length, filled with leading zeros.
	 */
	public static String longToString(long value, int minDigitCount) {
		String result = Long.toString(value);
		
		if (result.length() < minDigitCount) {
			StringBuilder b = new StringBuilder();
			int count = minDigitCount - result.length();
			while (count > 0) {
				b.append('0');
				count--;
			}
			b.append(result);
			return b.toString();
		}
		
		return result;
	}
	
	
	
	/**
	 * Converts value to a String with specified digit count by adding leading zeros.
	 * @param minDigitCount The minimum result string length, filled with leading zeros.
	 */
	public static String intToString(int value, int minDigitCount) {
		String result = Integer.toString(value);
		
		if (result.length() < minDigitCount) {
			StringBuilder b = new StringBuilder();
			int count = minDigitCount - result.length();
			while (count > 0) {
				b.append('0');
				count--;
			}
			b.append(result);
			return b.toString();
		}
		
		return result;
	}
	
	
	
	public static String bytesToHexString(byte[] bytes, int bytesPerLine) {
		Arguments.checkNotNull(bytes, "bytes");
		
		return bytesToHexString(bytes, 0, BsCheck.bytesToBits(bytes.length), bytesPerLine);
	}
	
	
	
	public static String bytesToHexString(byte[] bytes) {
		Arguments.checkNotNull(bytes, "bytes");
		
		return bytesToHexString(bytes, 0, BsCheck.bytesToBits(bytes.length), 16);
	}
	
	
	
	public static String bytesToHexString(byte[] bytes, int offset, int bitCount) {
		return bytesToHexString(bytes, offset, bitCount, 16);
	}
	
	
	
	public static String bytesToHexString(byte[] bytes, int offset, int bitCount, int bytesPerLine) {
		Arguments.checkNotNull(bytes, "bytes");
		if (offset < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("offset", offset, "0", 0));
		}
		if (bitCount < 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gte("bitCount", bitCount, "0", 0));
		}
		if (Integers.isAddOk(offset, BsCheck.bitsToBytesUp(bitCount)) == false) {
			throw new IllegalArgumentException(BsExceptionStrings.intAddOk("offset", offset, "Bs.bitsToBytesUp(bitCount)", BsCheck.bitsToBytesUp(bitCount)));
		}
		if (offset + BsCheck.bitsToBytesUp(bitCount) > bytes.length) {
			throw new IllegalArgumentException(BsExceptionStrings.lte("offset + Bs.bitsToBytesUp(bitCount)", offset + BsCheck.bitsToBytesUp(bitCount), "bytes.length", bytes.length));
		}
		
		if (bytesPerLine <= 0) {
			throw new IllegalArgumentException(BsExceptionStrings.gt("bytesPerLine", bytesPerLine, "0", 0));
		}
		
		
		
		StringBuilder result = new StringBuilder();
		
		int i;
		for (i = 0; i < BsCheck.bitsToBytesDown(bitCount); i++) {
			if (i > 0) {
				if (i % bytesPerLine == 0) {
					result.append("\n");
				}
				else {
					result.append(" ");
				}
			}
			
			int b = bytes[offset + i] & 0xFF;
			String s = Integer.toHexString(b);
			if (s.length() == 1) {
				result.append('0');
			}
			result.append(s);
		}
		
		if (BsCheck.bitAtBound(bitCount) == false) {
			
			if (i % bytesPerLine == 0) {
				result.append("\n");
			}
			else {
				result.append(" ");
			}
			
			int b = bytes[offset + i] & BsCheck.byteMaskHigher(bitCount % 8);
			String s = Integer.toHexString(b);
			if (s.length() == 1) {
				result.append('0');
			}
			result.append(s);
			
			i++;
		}
		
		if (i % bytesPerLine == 0) {
			result.append("\n");
		}
		
		return result.toString();
	}

	
	
	public static ArrayList<String> splitLines(String value) {
		Arguments.checkNotNull(value, "value");		
		
		ArrayList<String> lines = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			boolean isNewLine = false;
			char c = value.charAt(i);
			i++;
			if (c == '\r') {
				if (i < value.length()) {
					if (value.charAt(i) == '\n') {
						i++;
					}
				}
				isNewLine = true;
			}
			else if (   (c == '\n') ||
					(c == '\u000b') ||
					(c == '\f') ||
					(c == '\u0085') ||
					(c == '\u2028') ||
					(c == '\u2029')   ) {
				isNewLine = true;
			}
			
			if (isNewLine) {
				lines.add(sb.toString());
				sb.setLength(0);
			}
			else {
				sb.append(c);
			}
		}
		
		if (sb.length() > 0) {
			lines.add(sb.toString());
		}
		
		return lines;		
	}

	
	
}
