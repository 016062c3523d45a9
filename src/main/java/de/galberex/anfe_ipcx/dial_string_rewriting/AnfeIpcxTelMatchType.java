package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchType;

/**
 * <p>
 * Enum for the possible tel match types
 * </p>
 */
public enum AnfeIpcxTelMatchType implements PbIdEnum
{
	/**
	 * The rewriting should happen in any case.
	 */
	ALWAYS("ALWAYS", 0L),

	/**
	 * The rewriting should not happen in any case.
	 */
	NEVER("NEVER", 1L),

	/**
	 * The rewriting should happen only when the address is listed.
	 */
	LIST("LIST", 2L),

	/**
	 * Dialstring match is equal to the address.
	 */
	PLAIN("PLAIN", 3L),

	/**
	 * Dialstring match checks against directory information.
	 */
	DIRECTORY("DIRECTORY", 4L),

	/**
	 * Dialstring match is defined using a pattern.
	 */
	PATTERN("PATTERN", 5L),

	/**
	 * The constant name and its string form differ: this value prints and parses as "WILDCARD",
	 * not "CUCM_PATTERN".
	 */
	CUCM_PATTERN("WILDCARD", 6L),

	EXTENSION_RANGE("EXTENSION_RANGE", 7L);

	/**
	 * The name is what toString returns and what fromString matches; the id is the stable numeric
	 * identity, so neither should change for existing constants.
	 */
	AnfeIpcxTelMatchType(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	@Override
	public long id()
	{
		return this.id;
	}

	public static PbOptional<AnfeIpcxTelMatchType> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxTelMatchType> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}


	/**
	 * Every TelMatchType constant is mapped explicitly; one added there without a case here falls
	 * through to the error below instead of failing at compile time.
	 */
	public static AnfeIpcxTelMatchType fromTelMatchType(final TelMatchType telMatchType)
	{
		PbArguments.checkNotNull(telMatchType, "telMatchType");

		switch(telMatchType)
		{
			case ALWAYS:
			{
				return ALWAYS;
			}
			case CUCM_PATTERN:
			{
				return CUCM_PATTERN;
			}
			case DIRECTORY:
			{
				return DIRECTORY;
			}
			case EXTENSION_RANGE:
			{
				return EXTENSION_RANGE;
			}
			case LIST:
			{
				return LIST;
			}
			case NEVER:
			{
				return NEVER;
			}
			case PATTERN:
			{
				return PATTERN;
			}
			case PLAIN:
			{
				return PLAIN;
			}
		}

		throw new UnimplementedEnumError(telMatchType);
	}

	private final String name;
	private final long id;
}
