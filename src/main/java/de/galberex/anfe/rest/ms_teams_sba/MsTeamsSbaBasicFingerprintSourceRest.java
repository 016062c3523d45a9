package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicFingerprintSource;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

/**
 * Rest for {@link MsTeamsSbaBasicFingerprintSource}
 */
public final class MsTeamsSbaBasicFingerprintSourceRest {

	/**
	 * Gives the string representation of a {@link MsTeamsSbaBasicFingerprintSource}, one of the following values:
	 * <ul>
	 * 	<li>{@code CUSTOM}</li>
	 *	<li>{@code MS_TEAMS_NODE}</li>
	 *	<li>{@code NONE}</li>
	 * </ul>
	 *
	 * @param source that determines the source of the fingerprint
	 * @return one of the strings {@code CUSTOM, MS_TEAMS_NODE, NONE}.
	 */
	public static String toString(MsTeamsSbaBasicFingerprintSource source) {
		// A null source throws from the switch itself before any case is reached.
		switch (source) {
			case CUSTOM:
				return "CUSTOM";
			case MS_TEAMS_NODE:
				return "MS_TEAMS_NODE";
			case NONE:
				return "NONE";
			// Reached only by a constant added to the enum without a case here.
			default:
				throw new UnimplementedEnumError(source);
		}
	}

	/**
	 * Gets the {@link MsTeamsSbaBasicFingerprintSource} value from the string representation.
	 *
	 * @param str representation of the source of fingerprint.
	 * @return one of the values of {@link MsTeamsSbaBasicFingerprintSource} as a result of the parsing of the
	 * string representation, the values can be:
	 * <ul>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.CUSTOM}</li>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE}</li>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.NONE}</li>
	 * </ul>
	 */
	public static PbOptional<MsTeamsSbaBasicFingerprintSource> fromString(String str) {
		// Wraps the string with Optional.of, so a null string is handled however that method
		// treats null, which decides whether it fails or yields empty.
		return fromString(PbOptional.of(str));
	}

	/**
	 * Gets the {@link MsTeamsSbaBasicFingerprintSource} value from the string representation.
	 *
	 * @param str representation of the source of fingerprint.
	 * @return one of the values of {@link MsTeamsSbaBasicFingerprintSource} as a result of the parsing of the
	 * string representation, the values can be:
	 * <ul>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.CUSTOM}</li>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE}</li>
	 *     <li>{@code MsTeamsSbaBasicFingerprintSource.NONE}</li>
	 * </ul>
	 */
	public static PbOptional<MsTeamsSbaBasicFingerprintSource> fromString(PbOptional<String> str) {
		// The Optional itself must not be null; an absent value yields empty instead of an error.
		checkNotNull(str, "str");

		if (!str.isPresent()) {
			return PbOptional.empty();
		}

		MsTeamsSbaBasicFingerprintSource result;
		// Exact, case sensitive match; any other text, including an empty string, yields empty.
		switch (str.get()) {

			case "CUSTOM":
				result = MsTeamsSbaBasicFingerprintSource.CUSTOM;
				break;

			case "MS_TEAMS_NODE":
				result = MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE;
				break;

			case "NONE":
				result = MsTeamsSbaBasicFingerprintSource.NONE;
				break;
			default:
				return PbOptional.empty();
		}
		return PbOptional.of(result);
	}
}
