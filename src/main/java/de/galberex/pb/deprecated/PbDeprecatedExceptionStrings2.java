package de.galberex.pb.deprecated;

@SuppressWarnings("javadoc")
public final class PbDeprecatedExceptionStrings2
{
	public static String sortOk(final String valueName, final String value)
	{
		// Builds a message in the same "name(value)" form as PbDeprecatedExceptionStrings.
		return "sortOk(" + PbDeprecatedExceptionStrings.value(valueName, value) +  ")";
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
		return "nameOk(" + PbDeprecatedExceptionStrings.value(valueName, value) + ", "
		+ PbDeprecatedExceptionStrings.value("privateNameOk", privateNameOk) + ")";
	}
}
