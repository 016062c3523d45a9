package de.galberex.pb.deprecated;

/**
 * Provides methods for names.
 */
public final class PbDeprecatedName
{
	/**
	 * For names that corresponds {@link #upperCaseOk(String, boolean)} or {@link #camelCaseOk(String, boolean)}.
	 *
	 * @param value         The value.
	 * @param privateNameOk True then private name are ok.
	 */
	public static boolean ok(final String value, final boolean privateNameOk)
	{
		// Accepts a name if it passes either the upper-case rule or the camel-case rule.
		return upperCaseOk(value, privateNameOk) || camelCaseOk(value, privateNameOk);
	}

	/**
	 * For upper case names.
	 *
	 * <pre>
	 * Correct:
	 * 	X
	 * 	AB
	 * 	A_B
	 * 	A_B123
	 * Incorrect:
	 * 	_a
	 * 	A_
	 * 	A__B
	 * </pre>
	 *
	 * @param value         The value.
	 * @param privateNameOk True then private name are ok.
	 * @see #camelCaseOk(String, boolean)
	 */
	public static boolean upperCaseOk(final String value, final boolean privateNameOk)
	{
		if (value == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("value"));

		if (value.length() == 0) // empty
			return false;

		boolean lowLine = false;
		int lowLines = 0;
		for (int i = 0; i < value.length(); i++)
		{
			final char c = value.charAt(i);

			// Only ASCII A–Z; letters with accents are rejected.
			if (c >= 'A' && c <= 'Z') // 'A'..'Z'
			{
				lowLine = false;
			} else if (c >= '0' && c <= '9' && i > 0) // '0'..'9'
			{
				lowLine = false;
			} else if (c == '_' && !lowLine && i > 0 && i < value.length() - 1) // '_'
			{
				// fewer than two low lines so far ?
				if (lowLines < 2
				// private name ?
				&& privateNameOk
				// two more index ?
				&& i < value.length() - 3
				// next two index are low lines ?
				&& value.charAt(i + 1) == '_' && value.charAt(i + 2) == '_')
				{
					// skip two low lines
					i += 2;
				}

				lowLines++;
				lowLine = true;
			} else // other value
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * For camel case names.
	 *
	 * <pre>
	 * Correct:
	 * 	x
	 * 	xY123a
	 * 	xYzzzA
	 * Incorrect:
	 * 	Abc_Bc
	 * 	ab_cD
	 * 	_ab
	 * 	_
	 * 	Q_
	 * </pre>
	 *
	 * @param value         The value.
	 * @param privateNameOk True then private name are ok.
	 * @see #upperCaseOk(String, boolean)
	 */
	public static boolean camelCaseOk(final String value, final boolean privateNameOk)
	{
		if (value == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("value"));

		if (value.length() == 0) // empty
			return false;

		int capitals = 0;
		boolean hadLowLine = false;
		boolean lowLine = false;
		for (int i = 0; i < value.length(); i++)
		{
			final char c = value.charAt(i);

			// A lowercase letter is not allowed straight after a "___" group; a capital must come
			// next.
			if (c >= 'a' && c <= 'z' && !lowLine) // 'a'..'z'
			{
			} else if (c >= 'A' && c <= 'Z' && i > 0) // 'A'..'Z'
			{
				capitals++;
				lowLine = false;
			} else if (c >= '0' && c <= '9' && i > 0 && !lowLine) // '0'..'9'
			{
			} else if (privateNameOk && c == '_'
			// two more index ?
			&& i < value.length() - 3
			// next two index are low lines ?
			&& value.charAt(i + 1) == '_' && value.charAt(i + 2) == '_'
			// no low lines skipped before ?
			&& !hadLowLine
			// at most one capital so far ?
			&& (capitals <= 1)
			)
			{
				// skip two low lines
				i += 2;
				hadLowLine = true;
				lowLine = true;
			} else // other value
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Indicates whether the given value is a private name.
	 *
	 * @param value The value to check.
	 * @return true: private name, false: public name
	 * @throws IllegalArgumentException if the given value no valid name.
	 * @see PbDeprecatedName#ok(String, boolean)
	 * @see PbDeprecatedName#camelCaseOk(String, boolean)
	 * @see PbDeprecatedName#upperCaseOk(String, boolean)
	 */
	public static boolean isPrivateName(final String value)
	{
		// Throws IllegalArgumentException for a name that fails even with private names allowed.
		if (!ok(value, true)) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.nameOk("value", value, true));

		// Private means the name is valid only when "___" groups are allowed.
		return !ok(value, false);
	}
}
