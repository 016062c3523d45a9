package de.galberex.pb.deprecated;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;

import java.util.ArrayList;

public class PbDeprecatedStrings {
	
	/**
	 * Doesn't support negative numbers.
	 */
	public static int getDigitCount(long maxValue) {
		if (maxValue < 0)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxValue", maxValue, "0", 0));
		if (maxValue == 0)
			return 0;
		int digitCount = 1;
		maxValue /= 10;
		while (maxValue > 0) {
			++digitCount;
			maxValue /= 10;
		}
		return digitCount;
	}
	
	/**
	 * Converts a byte into a hexadecimal String. The String contains always exactly two digits, even if it has leading
	 * zero chars.
	 */
	public static String byteToHex(byte b) {
		final String result = Integer.toHexString(b & 0xFF);
		if (result.length() == 1)
			return "0" + result;
		return result;
	}
	
	/**
	 * Converts a byte into a hexadecimal String. The String contains always exactly two digits, even if it has leading
	 * zero chars.
	 */
	public static String byteToHex(int b) {
		if (b < 0)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("b", b, "0", 0));
		if (b > 0xFF)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("b", b, "255", 255));
		final String result = Integer.toHexString(b);
		if (result.length() == 1)
			return "0" + result;
		return result;
	}
	
	/**
	 * Converts a short into a hexadecimal String. The String contains always four digits, even if it has leading zero
	 * chars.
	 */
	public static String shortToHex(short i) {
		String result = Integer.toHexString(i & 0xFFFF);
		
		int leadingZeroCount = 4 - result.length();
		if (leadingZeroCount == 0)
			return result;
		
		StringBuilder b = new StringBuilder(leadingZeroCount);
		while (leadingZeroCount > 0) {
			b.append('0');
			--leadingZeroCount;
		}
		return b.toString() + result;
	}
	
	/**
	 * Converts an int into a hexadecimal String. The String contains always eight digits, even if it has leading zero
	 * chars.
	 */
	public static String intToHex(int i) {
		String result = Integer.toHexString(i);
		
		int leadingZeroCount = 8 - result.length();
		if (leadingZeroCount == 0)
			return result;
		
		StringBuilder b = new StringBuilder(leadingZeroCount);
		while (leadingZeroCount > 0) {
			b.append('0');
			--leadingZeroCount;
		}
		return b.toString() + result;
	}
	
	/**
	 * Converts a long into a String. The String contains always at least minDigitCount digits. If necessary, leading
	 * zero chars will be prepended.
	 */
	public static String longToString(long value, int minDigitCount) {
		String result = Long.toString(value);
		
		if (result.length() < minDigitCount) {
			StringBuilder b = new StringBuilder();
			for (int count = minDigitCount - result.length(); count > 0; --count)
				b.append('0');
			b.append(result);
			return b.toString();
		}
		
		return result;
	}
	
	/**
	 * Converts an int into a String. The String contains always at least minDigitCount digits. If necessary, leading
	 * zero chars will be prepended.
	 */
	public static String intToString(int value, int minDigitCount) {
		String result = Integer.toString(value);
		
		if (result.length() < minDigitCount) {
			StringBuilder b = new StringBuilder();
			for (int count = minDigitCount - result.length(); count > 0; --count)
				b.append('0');
			b.append(result);
			return b.toString();
		}
		
		return result;
	}
	
	public static String bytesToHexString(byte[] bytes, int bytesPerLine) {
		PbArguments.checkNotNull(bytes, "bytes");
		return bytesToHexString(bytes, 0, PbDeprecatedCheck.bytesToBits(bytes.length), bytesPerLine);
	}
	
	public static String bytesToHexString(byte[] bytes) {
		PbArguments.checkNotNull(bytes, "bytes");
		return bytesToHexString(bytes, 0, PbDeprecatedCheck.bytesToBits(bytes.length), 16);
	}
	
	public static String bytesToHexString(byte[] bytes, int offset, int bitCount) {
		return bytesToHexString(bytes, offset, bitCount, 16);
	}
	
	/**
	 * Converts this byte array into a String of hexadecimal bytes, separated by spaces and newlines. Each byte is
	 * represented by two nibbles.
	 * 
	 * @see Integer#toHexString(int)
	 */
	public static String bytesToHexString(byte[] bytes, int offset, int bitCount, int bytesPerLine) {
		PbArguments.checkNotNull(bytes, "bytes");
		
		if (offset < 0)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
		if (bitCount < 0)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("bitCount", bitCount, "0", 0));
		if (!PbIntegers.isAddOk(offset, PbDeprecatedCheck.bitsToBytesUp(bitCount)))
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset,
				"Bs.bitsToBytesUp(bitCount)", PbDeprecatedCheck.bitsToBytesUp(bitCount)));
		if (offset + PbDeprecatedCheck.bitsToBytesUp(bitCount) > bytes.length)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + Bs.bitsToBytesUp(bitCount)",
				offset + PbDeprecatedCheck.bitsToBytesUp(bitCount), "bytes.length", bytes.length));
		if (bytesPerLine <= 0)
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gt("bytesPerLine", bytesPerLine, "0", 0));
		
		StringBuilder result = new StringBuilder();
		int i;
		for (i = 0; i < PbDeprecatedCheck.bitsToBytesDown(bitCount); ++i) {
			if (i > 0)
				if (i % bytesPerLine == 0)
					result.append("\n");
				else
					result.append(" ");
			int b = bytes[offset + i] & 0xFF;
			String hex = Integer.toHexString(b);
			if (hex.length() == 1)
				result.append('0');
			result.append(hex);
		}
		if (!PbDeprecatedCheck.bitAtBound(bitCount)) {
			if (i % bytesPerLine == 0)
				result.append("\n");
			else
				result.append(" ");
			int b = bytes[offset + i] & PbDeprecatedCheck.byteMaskHigher(bitCount % 8);
			String hex = Integer.toHexString(b);
			if (hex.length() == 1)
				result.append('0');
			result.append(hex);
			++i;
		}
		if (i % bytesPerLine == 0)
			result.append("\n");
		return result.toString();
	}
	
	/**
	 * Splits the String into Lines. All line separators are interpreted as end of line, not as start of line.
	 */
	public static ArrayList<String> splitLines(String value) {
		PbArguments.checkNotNull(value, "value");
		
		ArrayList<String> lines = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			boolean isNewLine = false;
			char c = value.charAt(i);
			++i;
			if (c == '\r' && i < value.length() && value.charAt(i) == '\n') {
				++i;
				isNewLine = true;
			} else if (c == '\n' || c == '\r' || c == '\u0085' || c == '\u000B' || c == '\u000C' || c == '\u2028' || c == '\u2029')
				isNewLine = true;
			
			if (isNewLine) {
				lines.add(sb.toString());
				sb.setLength(0);
			} else
				sb.append(c);
		}
		if (sb.length() > 0)
			lines.add(sb.toString());
		return lines;
	}
}
