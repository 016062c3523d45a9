package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

public final class Booleans {
	/**
	 * Shared instances, so defaultableOf and optionalOf return the same object for the same value
	 * on every call.
	 */
	private static final PbDefaultable<Boolean> DEFAULTABLE_OF_TRUE = PbDefaultable.of(Boolean.TRUE);
	private static final PbDefaultable<Boolean> DEFAULTABLE_OF_FALSE = PbDefaultable.of(Boolean.FALSE);
	private static final PbOptional<Boolean> OPTIONAL_OF_TRUE = PbOptional.of(Boolean.TRUE);
	private static final PbOptional<Boolean> OPTIONAL_OF_FALSE = PbOptional.of(Boolean.FALSE);
	
	
	/**
	 * Computes a hash code for the given {@code value}.
	 * <p>
	 * For more details, see {@link Boolean#hashCode()}.
	 */
	public static int hashCode(boolean value) {
		if (value) {
			// These are the same values as Boolean.hashCode, so results match the boxed type.
			return 1231;
		}
		return 1237;
	}
	
	/**
	 * Compares the specified {@code values} numerically, i.e. {@code false < true}.
	 * <p>
	 * For more details, see {@link Boolean#compare(boolean, boolean)}.
	 */
	public static int compare(boolean value1, boolean value2) {
		if (value1) {
			if (value2) {
				return 0;
			}
			// Orders false before true. For example, compare(true, false) is +1 and compare(false,
			// true) is -1.
			return +1;
		}
		
		if (value2) {
			return -1;
		}
		return 0;
	}
	
	
	/**
	 * Returns a shared {@link Defaultable} instance for the given {@code value}.
	 */
	public static PbDefaultable<Boolean> defaultableOf(boolean value) {
		if (value) {
			return DEFAULTABLE_OF_TRUE;
		}
		
		return DEFAULTABLE_OF_FALSE;
	}
	
	/**
	 * If {@code value} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static PbDefaultable<Boolean> defaultableOf(Boolean value) {
		PbArguments.checkNotNull(value, "value");
		return defaultableOf(value.booleanValue());
	}
	
	/**
	 * Returns a shared {@link Optional} instance for the given {@code value}.
	 */
	public static PbOptional<Boolean> optionalOf(boolean value) {
		if (value) {
			return OPTIONAL_OF_TRUE;
		}
		
		return OPTIONAL_OF_FALSE;
	}
	
	/**
	 * If {@code value} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static PbOptional<Boolean> optionalOf(Boolean value) {
		PbArguments.checkNotNull(value, "value");
		return optionalOf(value.booleanValue());
	}
	
	
	public static PbOptional<ParseResult> parse(CharSequence src) {
		return parse(src, false);
	}
	
	public static PbOptional<ParseResult> parse(CharSequence src, boolean acceptNumbers) {
		int[] codePoints = PbStrings.getCodePoints(src);
		return parse(codePoints, 0, codePoints.length, acceptNumbers);
	}
	
	/**
	 * Returns an empty {@link Optional} if no boolean could be scanned.
	 */
	public static PbOptional<ParseResult> parse(int[] src, int offset, int length, boolean acceptNumbers) {
		// A null result from scanBool means nothing could be scanned, and that becomes an empty
		// Optional.
		PbStrings.ScanResult<Boolean> result = PbStrings.scanBool(src, offset, length, acceptNumbers);
		if (result == null) {
			return PbOptional.empty();
		}
		
		// The char count and the code point count differ when supplementary characters are read,
		// so both are kept.
		return PbOptional.of(new ParseResult(result.getValue().booleanValue(), result.getCharsRead(),
				result.getCodePointsRead()));
	}
	
	
	private Booleans() {
	}
	
	
	/**
	 * Equality and hashing cover all three fields, so results with equal values but different
	 * lengths are not equal.
	 */
	public static final class ParseResult {
		
		
		private boolean value;
		private int charsRead = 0;
		private int codePointsRead = 0;
		
		
		public ParseResult(boolean value, int charsRead, int codePointsRead) {
			this.value = value;
			this.charsRead = charsRead;
			this.codePointsRead = codePointsRead;
		}
		
		
		public boolean boolValue() {
			return value;
		}
		
		public int getCharsRead() {
			return charsRead;
		}
		
		public int getCodePointsRead() {
			return codePointsRead;
		}
		
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + charsRead;
			result = prime * result + codePointsRead;
			result = prime * result + Booleans.hashCode(value);
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof ParseResult == false) {
				return false;
			}
			
			ParseResult other = (ParseResult) obj;
			if (charsRead != other.charsRead) {
				return false;
			}
			if (codePointsRead != other.codePointsRead) {
				return false;
			}
			if (value != other.value) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValueBool("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}
	}
}
