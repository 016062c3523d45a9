/*
 * Lists the kinds of telephone match patterns for the REST layer, pairing each kind with its JSON
 * text, its TelMatchType and a numeric id. Text lookup goes through PbIdEnums.fromString over
 * values(), and fromTelMatchType maps each model constant back to the same-named constant here.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchType;

/**
 * Types of match patterns.
 * 
 */
public enum TelMatchTypeRest implements PbIdEnum {

	/**
	 * Ids run from 0 to 7 in declaration order; several texts differ from the constant names, e.g.
	 * PLAIN is "prefixSuffix" and CUCM_PATTERN is "wildcardPattern".
	 */
	ALWAYS("anything", TelMatchType.ALWAYS, 0),
	NEVER("never", TelMatchType.NEVER, 1),
	LIST("list", TelMatchType.LIST, 2),
	PLAIN("prefixSuffix", TelMatchType.PLAIN, 3),
	DIRECTORY("dialStringList", TelMatchType.DIRECTORY, 4),
	PATTERN("structuralPattern", TelMatchType.PATTERN, 5),
	CUCM_PATTERN("wildcardPattern", TelMatchType.CUCM_PATTERN, 6),
	EXTENSION_RANGE("extensionRange", TelMatchType.EXTENSION_RANGE, 7);

	private final String name;
	private final TelMatchType telMatchType;
	private final long id;

	private TelMatchTypeRest(final String name, final TelMatchType telMatchType, final long id) {
		this.name = name;
		this.telMatchType = telMatchType;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public TelMatchType getTelMatchType() {
		return telMatchType;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<TelMatchTypeRest> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<TelMatchTypeRest> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	public static TelMatchTypeRest fromTelMatchType(final TelMatchType telMatchType) {
		PbArguments.checkNotNull(telMatchType, "telMatchType");
		// The cases list model constants alphabetically, not in declaration order; the throw after
		// the switch is reached only for a model constant that no case lists.
		switch (telMatchType) {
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

}
