package de.galberex.base;

public final class Booleans {
	/**
	 * Shared instances, so defaultableOf and optionalOf return the same object for the same value
	 * on every call.
	 */
	private static final Defaultable<Boolean> DEFAULTABLE_OF_TRUE = Defaultable.of(Boolean.TRUE);
	private static final Defaultable<Boolean> DEFAULTABLE_OF_FALSE = Defaultable.of(Boolean.FALSE);
	private static final Optional<Boolean> OPTIONAL_OF_TRUE = Optional.of(Boolean.TRUE);
	private static final Optional<Boolean> OPTIONAL_OF_FALSE = Optional.of(Boolean.FALSE);
	
	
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
	public static Defaultable<Boolean> defaultableOf(boolean value) {
		if (value) {
			return DEFAULTABLE_OF_TRUE;
		}
		
		return DEFAULTABLE_OF_FALSE;
	}
	
	/**
	 * If {@code value} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static Defaultable<Boolean> defaultableOf(Boolean value) {
		Arguments.checkNotNull(value, "value");
		return defaultableOf(value.booleanValue());
	}
	
	/**
	 * Returns a shared {@link Optional} instance for the given {@code value}.
	 */
	public static Optional<Boolean> optionalOf(boolean value) {
		if (value) {
			return OPTIONAL_OF_TRUE;
		}
		
		return OPTIONAL_OF_FALSE;
	}
	
	/**
	 * If {@code value} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static Optional<Boolean> optionalOf(Boolean value) {
		Arguments.checkNotNull(value, "value");
		return optionalOf(value.booleanValue());
	}
	
	
	public static Optional<ParseResult> parse(CharSequence src) {
		return parse(src, false);
	}
	
	public static Optional<ParseResult> parse(CharSequence src, boolean acceptNumbers) {
		int[] codePoints = Strings.getCodePoints(src);
		return parse(codePoints, 0, codePoints.length, acceptNumbers);
	}
	
	/**
	 * Returns an empty {@link Optional} if no boolean could be scanned.
	 */
	public static Optional<ParseResult> parse(int[] src, int offset, int length, boolean acceptNumbers) {
		// A null result from scanBool means nothing could be scanned, and that becomes an empty
		// Optional.
		Strings.ScanResult<Boolean> result = Strings.scanBool(src, offset, length, acceptNumbers);
		if (result == null) {
			return Optional.empty();
		}
		
		// The char count and the code point count differ when supplementary characters are read,
		// so both are kept.
		return Optional.of(new ParseResult(result.getValue().booleanValue(), result.getCharsRead(),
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
			Store.Builder storeBuilder = Store.Builder.newInstance();
			storeBuilder.setValueBool("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}
	}
}
