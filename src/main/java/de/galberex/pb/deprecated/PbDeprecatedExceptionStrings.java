package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * Provides methods to create strings for exception messages.<br>
 * <br>
 * Use for parameter checks in methods like this:<br>
 * <code>if(parameterR == null) throw new IllegalArgumentException(ExceptionStrings.objectNull("parameterR"));</code>
 *
 */
public class PbDeprecatedExceptionStrings
{
	/**
	 * For exceptions that should be never thrown. Means exception at a line with a throw is unexpected.
	 *
	 * @param exception An unexpected exception.
	 * @param source    The object that has thrown the exception.
	 */
	public static String unexpectedException(final Exception exception, final Object source)
	{
		// Both arguments are checked before use, because the message reads the class names of
		// both.
		if (exception == null) throw new IllegalArgumentException(objectNull("exception"));

		if (source == null) throw new IllegalArgumentException(objectNull("source"));

		return "An unexpected " + value("exception", exception.getClass().getName()) + " from " + source.getClass().getName()
		+ " was thrown.";
	}

	/**
	 * <code>valueName "{" value "}"</code><br>
	 * If the value has the same name, where only the string is returned.<br>
	 * <br>
	 * Example:<br>
	 * <code>
	 * value("a", 2); // a{2}<br>
	 * value("a", "a"); // a
	 * </code>
	 *
	 * @param valueName The name of the value.
	 * @param value     The value.
	 */
	public static String value(final String valueName, final Object value)
	{
		// Throws NullPointerException when value is null. Example: value("a", "a") gives "a";
		// value("a", 2) gives "a{2}".
		if (value.toString().equals(valueName)) return valueName;

		return valueName + "{" + value + "}";
	}


	/**
	 * Example:<br>
	 * <code>
	 * orConcat("a(...bcd)", "b") // a(...bcd) || b
	 * </code>
	 *
	 * @param excptStrs (length > 0)
	 */
	public static String orConcat(final String... excptStrs)
	{
		// A null array is rejected. An empty array gives "".
		if (excptStrs == null) throw new IllegalArgumentException(objectNull("excptStrs"));

		StringBuilder sb = new StringBuilder();

		for (String excptString : excptStrs)
		{
			// Adds the separator only between parts, never before the first one.
			if (sb.length() > 0)
			{
				sb.append(" || ");
			}

			// A null element is appended as "null".
			sb.append(excptString);
		}

		return sb.toString();
	}

	/**
	 * <code>value1Name "==" value2Value</code>
	 *
	 * @param value1Name specific (maybe)
	 * @param value1     The first value
	 * @param value2Name specific (maybe)
	 * @param value2     The second value
	 */
	public static String equal(final String value1Name, final Object value1, final String value2Name, final Object value2)
	{
		return value(value1Name, value1) + " == " + value(value2Name, value2);
	}

	/**
	 * <code>value1Name "!=" value2Value</code>
	 *
	 * @param value1Name specific (maybe)
	 */
	public static String unequal(final String value1Name, final Object value1, final String value2Name,
	final Object value2)
	{
		return value(value1Name, value1) + " != " + value(value2Name, value2);
	}

	/**
	 * <code>valueName "<" boundName</code>
	 *
	 * @param valueName specific (maybe)
	 * @param boundName specific (maybe)
	 */
	public static String lt(final String valueName, final Number value, final String boundName, final Number bound)
	{
		return value(valueName, value) + " < " + value(boundName, bound);
	}

	/**
	 * <code>valueName "<=" boundName</code>
	 *
	 * @param valueName specific (maybe)
	 * @param boundName specific (maybe)
	 */
	public static String lte(final String valueName, final Number value, final String boundName, final Number bound)
	{
		return value(valueName, value) + " <= " + value(boundName, bound);
	}

	/**
	 * <code>valueName ">" boundName</code>
	 *
	 * @param valueName specific (maybe)
	 * @param boundName specific (maybe)
	 */
	public static String gt(final String valueName, final Number value, final String boundName, final Number bound)
	{
		return value(valueName, value) + " > " + value(boundName, bound);
	}

	/**
	 * <code>valueName ">=" boundName</code>
	 *
	 * @param valueName specific (maybe)
	 * @param boundName specific (maybe)
	 */
	public static String gte(final String valueName, final Number value, final String boundName, final Number bound)
	{
		return value(valueName, value) + " >= " + value(boundName, bound);
	}

	/**
	 * Example:
	 * <code>((bound1 <= a <= bound2) || (a == {@value Integer#MAX_VALUE}))</code>
	 *
	 * @param valueName          specific (maybe)
	 * @param inclLowerBoundName specific (maybe)
	 * @param inclUpperBoundName specific (maybe)
	 * @param specialValueName   specific (maybe)
	 */
	public static String rangeOrSpecialValue(final String valueName, final Number value, final String inclLowerBoundName, final Number inclLowerBound,
	final String inclUpperBoundName, final Number inclUpperBound, final String specialValueName, final Number specialValue)
	{
		// Calls value(valueName, value) twice, so the value is printed in both halves. Example:
		// "(1 <= x{5} <= 3) || (x{5} == special{0})".
		return "(" + value(inclLowerBoundName, inclLowerBound) + " <= " + value(valueName, value) + " <= " + value(inclUpperBoundName, inclUpperBound)
		+ ")"
		+ " || (" + value(valueName, value) + " == " + value(specialValueName, specialValue) + ")";
	}

	/**
	 * <code>inclLowerBoundName <= valueName < exclUpperBoundName</code>
	 *
	 * @param valueName          specific (maybe)
	 * @param inclLowerBoundName specific (maybe)
	 * @param exclUpperBoundName specific (maybe)
	 */
	public static String indexOutOfBounds(final String valueName, final Number value, final String inclLowerBoundName, final Number inclLowerBound,
	final String exclUpperBoundName, final Number exclUpperBound)
	{
		// Reads as the bound that was expected: the lower bound is inclusive and the upper bound
		// exclusive.
		return value(inclLowerBoundName, inclLowerBound) + " <= " + value(valueName, value) + " < " + value(exclUpperBoundName, exclUpperBound);
	}

	/**
	 * <code>valueName "is null."</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String objectNull(final String valueName)
	{
		return valueName + " is null.";
	}

	/**
	 * <code>value "is a blank string."</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String blankString(final String valueName, final String value)
	{
		return value(valueName, value) + " is a blank string.";
	}

	/**
	 * <code>"Invalid byte (" value ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String toByteOk(final String valueName, final Number value)
	{
		return "Invalid byte (" + value(valueName, value) + ")";
	}

	/**
	 * <code>"Invalid unsigned byte (" value ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String toByteUnsignedOk(final String valueName, final Number value)
	{
		return "Invalid unsigned byte (" + value(valueName, value) + ")";
	}

	/**
	 * <code>"Invalid short (" value ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String toShortOk(final String valueName, final Number value)
	{
		return "Invalid short (" + value(valueName, value) + ")";
	}

	/**
	 * <code>"Invalid int (" value ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String toIntOk(final String valueName, final Number value)
	{
		return "Invalid int (" + value(valueName, value) + ")";
	}

	/**
	 * <code>"ByteAddOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#byteAddOk(byte, byte)
	 */
	public static String byteAddOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ByteAddOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ShortAddOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#shortAddOk(short, short)
	 */
	public static String shortAddOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ShortAddOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"IntAddOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#intAddOk(int, int)
	 */
	public static String intAddOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "IntAddOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"LongAddOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#longAddOk(long, long)
	 */
	public static String longAddOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "LongAddOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ByteSubOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#byteSubOk(byte, byte)
	 */
	public static String byteSubOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ByteSubOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ShortSubOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#shortSubOk(short, short)
	 */
	public static String shortSubOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ShortSubOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"IntSubOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#intSubOk(int, int)
	 */
	public static String intSubOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "IntSubOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"LongSubOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#longSubOk(long, long)
	 */
	public static String longSubOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "LongSubOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ByteMulOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#byteMulOk(byte, byte)
	 */
	public static String byteMulOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ByteMulOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ShortMulOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#shortMulOk(short, short)
	 */
	public static String shortMulOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ShortMulOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"IntMulOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#intMulOk(int, int)
	 */
	public static String intMulOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "IntMulOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"LongMulOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#longMulOk(long, long)
	 */
	public static String longMulOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "LongMulOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ByteDivOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#byteDivOk(byte, byte)
	 */
	public static String byteDivOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ByteDivOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"ShortDivOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#shortDivOk(short, short)
	 */
	public static String shortDivOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "ShortDivOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"IntDivOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#intDivOk(int, int)
	 */
	public static String intDivOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "IntDivOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>"LongDivOk(" args ")"</code><br>
	 *
	 * @param value1Name specific (maybe)
	 * @param value2Name specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#longDivOk(long, long)
	 */
	public static String longDivOk(final String value1Name, final Number value1, final String value2Name, final Number value2)
	{
		return "LongDivOk(" + value(value1Name, value1) + ", " + value(value2Name, value2) + ")";
	}

	/**
	 * <code>value instanceOf class</code>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String instanceOf(final String valueName, final Object value, final Class<?> clazz)
	{
		// The class is printed through Class.toString, for example "class java.lang.String".
		return value(valueName, value) + " instanceOf " + clazz;
	}

	/**
	 * <code>"Enum value (" enum ") not implemented."</code>
	 *
	 * @param enumValueName specific (maybe)
	 */
	public static String enumValueNotImplemented(final String enumValueName, final Enum<?> enumValue)
	{
		return "Enum value (" + value(enumValueName, enumValue) + ") not implemented.";
	}

	/**
	 * <code>"Illegal enum value (" enum ")."</code>
	 *
	 * @param enumValueName specific (maybe)
	 */
	public static String enumValueIllegal(final String enumValueName, final Enum<?> enumValue)
	{
		return "Illegal enum value (" + value(enumValueName, enumValue) + ").";
	}

	/**
	 * <code>"BitsToBytesOk(" args ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 *
	 * @see PbDeprecatedValueOk#bitsToBytesOk(long)
	 */
	public static String bytesToBitsOk(final String valueName, final Number value)
	{
		// The method is named bytesToBitsOk but prints "BitsToBytesOk", matching
		// PbDeprecatedValueOk#bitsToBytesOk.
		return "BitsToBytesOk(" + value(valueName, value) + ")";
	}

	@SuppressWarnings("javadoc")
	public static String codePointOk(final String valueName, int value)
	{
		// The int is boxed to Integer before being passed to value.
		return "CodePointOk(" + value(valueName, value) + ")";
	}

	/**
	 * <code>valueName " contains null at index " index</code>
	 *
	 * @param valueName specific (maybe)
	 * @param index     the index where the null value is (0..length - 1)
	 */
	public static String listContainsNull(final String valueName, final int index)
	{
		// The index is printed as given; it is not checked.
		return valueName + " contains null at index " + index;
	}

	/**
	 * <code>valueName " contains null"</code>
	 *
	 * @param valueName specific (maybe)
	 */
	public static String collectionContainsNull(final String valueName)
	{
		return valueName + " contains null";
	}

	@SuppressWarnings("javadoc")
	public static String sortOk(final String valueName, final String value)
	{
		// Builds a message in the same "name(value)" form as the other methods here.
		return "sortOk(" + value(valueName, value) +  ")";
	}

	/**
	 * <code>"nameOk(" args ")"</code><br>
	 *
	 * @param valueName specific (maybe)
	 *
	 * @see PbDeprecatedName#ok(String, boolean)
	 */
	public static String nameOk(final String valueName, final String value, final boolean privateNameOk)
	{
		// privateNameOk prints as privateNameOk{true} or privateNameOk{false}.
		return "nameOk(" + value(valueName, value) + ", "
		+ value("privateNameOk", privateNameOk) + ")";
	}
}
