package de.galberex.pb;

/**
 * The {@code PbDoubles} class contains useful static methods for dynamic tasks
 * and utilities related to {@code double} values.
 *
 */
public final class PbDoubles
{
    /**
     * The value used as default epsilon when comparing two {@code double}
     * value for equality.
     */
    public static final double DBL_EPSILON = 1E-9;

    /**
     * Compares two {@code double} values, returning an integer which
     * indicates their relation.
     * <p>
     * The result is <b>-1</b> if {@code x} is less than {@code y}; <b>0</b> if
     * {@code x} is equal to {@code y}; and <b>1</b> otherwise.
     *
     * @param x the first {@code double} value to compare
     * @param y the second {@code double} value to compare
     * 
     * @return the value <b>-1</b> if {@code x} is less than
     * {@code y}; <b>0</b> if {@code x} is equal to
     * {@code y}; and <b>1</b> otherwise.
     */
    public static int compare(final double x, final double y)
    {
        // Any comparison involving NaN is neither less nor equal, so NaN yields 1 in both argument
        // orders.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Compares two {@code double} values, returning an integer which
     * indicates their relation. This provides an order of values like
     * unsigned integers would do. This means that all negative values are
     * treated as greater than any non-negative value.
     * <p>
     * The result is <b>-1</b> if {@code x} is less than {@code y}; <b>0</b> if
     * {@code x} is equal to {@code y}; and <b>1</b> if {@code x} is greater
     * than {@code y}.
     * 
     * @param x the first {@code double} value to compare
     * @param y the second {@code double} value to compare
     * 
     * @return the value <b>-1</b> if {@code x} is less than
     * {@code y}; <b>0</b> if {@code x} is equal to
     * {@code y}; and <b>1</b> if {@code x} is greater
     * than {@code y}.
     */
    public static int compareUnsigned(final double x, final double y)
    {
        // Negatives sort after all non-negatives, e.g. compareUnsigned(-1.0, 5.0) is 1; within one
        // sign group the ordinary order applies.
        if (x < 0)
        {
        	if (y < 0)
        	{
        		return compare(x, y);
        	}
        
        	return 1;
        }
        
        // Negative zero is not less than 0, so -0.0 stays in the non-negative group and compares
        // equal to 0.0.
        if (y < 0)
        {
        	return -1;
        }
        
        return compare(x, y);
    }

	/**
	 * Compares whether two {@code double} values are approximately equal by
	 * testing whether the difference between the two values is not larger than
	 * a given value of {@code epsilon}. 
	 * <p>
	 * The {@code epsilon} value has to be provided as a positive value.
	 * 
	 * @param value1 the first {@code double} to compare
	 * @param value2 the second {@code double} to compare
	 * @param epsilon the value {@code epsilon} to use
	 * 
	 * @return {@code true} both value are approximately equal, {@code false}
	 *         otherwise.
	 */
	public static boolean epsilonEqual(final double value1, final double value2, final double epsilon)
	{
		// Both bounds are inclusive, so a difference exactly equal to epsilon counts as equal;
		// with a negative epsilon no pair matches, and NaN never matches.
		if ((value1 >= value2 - epsilon) && (value1 <= value2 + epsilon))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compares whether two {@code double} values are approximately equal by
	 * testing whether the difference between the two values is not larger than
	 * the default {@code epsilon}. In this case the default value for the
	 * {@code epsilon} value is {@code 1E-9}.
	 * 
	 * @param value1 the first {@code double} to compare
	 * @param value2 the second {@code double} to compare
	 * 
	 * @return {@code true} both value are approximately equal, {@code false}
	 *         otherwise.
	 */
	public static boolean epsilonEqual(final double value1, final double value2)
	{
		return epsilonEqual(value1, value2, DBL_EPSILON);
	}

	/**
	 * The hash code of a {@code double} value, which always is 0.
	 * 
	 * @param value the value of which the hash code is requested
	 *
	 * @return {@code 0}
	 */
	public static int hashCode(final double value)
	{
		// A constant hash keeps hashing consistent with epsilon-tolerant or -0.0 == 0.0
		// comparisons, at the cost of all values colliding.
		return 0;
	}

	/**
	 * Parses the specified string as a {@code double}, determining the base
	 * from the string itself.
	 * 
	 * @param src the string containing the value to parse.
	 * @return the determined {@code double} value or none if
	 * no valid {@code double} could have been parsed.
	 */
	public static PbOptional<ParseResult> parse(final CharSequence src)
	{
		// -1 lets the scanner determine the base from the text.
		return (PbDoubles.parse(src, -1));
	}

	/**
	 * Parses the specified code points as a {@code double} for the
	 * specified radix.
	 * 
	 * @param src the code points containing the value to parse.
	 * @param offset the offset in {@code src} which marks the
	 * start of the significant characters to parse.
	 * @param length the number of significant characters to
	 * parse, beginning with the character at given
	 * {@code offset}.
	 * @param base the base to use for parsing the value,
	 * a negative value or {@code 0} is
	 * determined from the string itself.
	 * 
	 * @return the determined {@code double} value or none if
	 * no valid {@code double} could have been parsed.
	 */
	public static PbOptional<ParseResult> parse(final int[] src, final int offset, final int length, final int base)
	{
		final PbStrings.ScanResult<Double> result = PbStrings.scanDouble(src, offset, length, base);
		// A null scan result means no valid double was found, which maps to an empty optional.
		if (result != null)
		{
			return PbOptional.of(new ParseResult(result.getValue(), result.getCharsRead(), result.getCodePointsRead()));
		}
		else
		{
			return PbOptional.empty();
		}
	}

	/**
	 * Parses the specified string as a {@code double}
	 * for the specified radix.
	 * 
	 * @param src the string containing the value to parse.
	 * @param base the base to use for parsing the value,
	 * a negative value or {@code 0}
	 * is determined from the string itself.
	 * 
	 * @return the determined {@code double} value or none if
	 * no valid {@code double} could have been parsed.
	 */
	public static PbOptional<ParseResult> parse(final CharSequence src, final int base)
	{
		// Code points are used so characters outside the basic plane count as one unit; the result
		// reports both chars and code points read.
		final int[] codePoints = PbStrings.getCodePoints(src);
		return (PbDoubles.parse(codePoints, 0, codePoints.length, base));
	}

	/**
	 * Creates a string representation of this {@code double}.
	 * <p>
	 * The returned string will occupy at least the specified
	 * number of positions, which will be padded with the specified
	 * padding character after a possible minus sign.
	 * If the string representation of the given value is longer than
	 * the number of specified positions then the string is not
	 * truncated and just returned as determined by
	 * {@link Double#toString(double)}.
	 * 
	 * @param value the {@code double} value to be
	 * converted to string.
	 * @param digitCount the minimum number of digits to use.
	 * @param leadingPadChar the character to use to pad missing digits.
	 * 
	 * @return the created string representation of this {@code double}, never {@code null}.
	 */
	public static String toString(final double value, final int digitCount, final char leadingPadChar)
	{
		// The sign is stripped so padding can be inserted between the minus sign and the digits.
		final String valueStr = Double.toString(Math.abs(value));
		// The minus sign counts toward the width, e.g. -1.5 with width 6 becomes "-001.5" for pad
		// '0'.
		final int valueDigitCount = (value < 0) ? valueStr.length() + 1 : valueStr.length();
		if (valueDigitCount < digitCount)
		{
			final StringBuilder builder = new StringBuilder();

			if (value < 0)
			{
				builder.append('-');
			}

			// No truncation happens: when the string already reaches the width, the else branch
			// returns it unchanged.
			int count = digitCount - valueDigitCount;
			while (count > 0)
			{
				builder.append(leadingPadChar);
				--count;
			}

			builder.append(valueStr);
			return builder.toString();
		}
		else
		{
			return (value < 0) ? "-" + valueStr : valueStr;
		}
	}

	/**
	 * Private constructor to disallow instantiation.
	 */
	private PbDoubles()
	{
	}

	/**
	 * Representation of a {@code double} value parsed along with the number
	 * of chars and code points read.
	 */
	public static final class ParseResult
	{
		private double value;
		private int charsRead = 0;
		private int codePointsRead = 0;

		/**
		 * Creates a new instance with the encapsulated {@code value}, the
		 * {@code charsRead} and the {@code codePointsRead}.
		 * 
		 * @param value the parsed value
		 * @param charsRead the number of chars read during the parsing
		 * @param codePointsRead the number of code points read during the parsing
		 */
		public ParseResult(final double value, final int charsRead, final int codePointsRead)
		{
			this.value = value;
			this.charsRead = charsRead;
			this.codePointsRead = codePointsRead;
		}

		/**
		 * @return the {@code value} of this instance
		 */
		public double doubleValue()
		{
			return value;
		}

		/**
		 * @return the {@code charsRead} during the parsing
		 */
		public int getCharsRead()
		{
			return charsRead;
		}

		/**
		 * @return the {@code codePointsRead} during the parsing
		 */
		public int getCodePointsRead()
		{
			return codePointsRead;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + charsRead;
			result = prime * result + codePointsRead;
			// The double contributes a constant hash, so results differing only in value share a
			// hash code; equals still separates them.
			result = prime * result + PbDoubles.hashCode(value);
			return result;
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof ParseResult))
			{
				return false;
			}
			final ParseResult other = (ParseResult) obj;
			if (charsRead != other.charsRead)
			{
				return false;
			}
			if (codePointsRead != other.codePointsRead)
			{
				return false;
			}
			// Exact comparison, so 0.0 and -0.0 are equal here while NaN results never equal each
			// other.
			if (value != other.value)
			{
				return false;
			}
			return true;
		}

		@Override
		public String toString()
		{
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValueDouble("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}
	}
}
