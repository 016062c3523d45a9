/*
 * Maps each service state to a fixed upper-case string and back through the single Values table,
 * which is searched linearly in both directions. Because both directions read the same rows, they
 * stay inverse to each other as long as every string and every state appears in only one row.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

public final class MsTeamsSbaSecureAndGeneralConfigServiceStateRest
{
	public static String toString(MsTeamsSbaSecureAndGeneralConfigServiceState source)
			throws UnimplementedException
	{
		PbArguments.checkNotNull(source, "source");
		// The search is linear over the six rows, and the first row whose state equals source
		// wins.
		for (Values value : Values.values()) {
			PbArguments.checkNotNull(value, "value");
			if (value.state.equals(source)) {
				return value.value;
			}
		}
		// A state with no row in Values ends here, so each new state needs a row.
		throw new UnimplementedException(source);
	}

	public static PbOptional<MsTeamsSbaSecureAndGeneralConfigServiceState> fromString(String source)
	{
		PbArguments.checkNotNull(source, "source");
		for (Values value : Values.values()) {
			PbArguments.checkNotNull(value, "value");
			// The match is exact and case-sensitive: "ACTIVE" gives ACTIVE, while "active" gives
			// empty.
			if (value.value.equals(source)) {
				return  PbOptional.of(value.state);
			}
		}
		return PbOptional.empty();
	}

	/**
	 * Each row pairs the wire string with its state, and here the string always equals the
	 * constant's own name.
	 */
	private enum Values
	{
		INACTIVE("INACTIVE", MsTeamsSbaSecureAndGeneralConfigServiceState.INACTIVE),
		GETTING_SECURE_CONFIG("GETTING_SECURE_CONFIG",
				MsTeamsSbaSecureAndGeneralConfigServiceState.GETTING_SECURE_CONFIG),
		GETTING_GENERAL_CONFIG("GETTING_GENERAL_CONFIG",
				MsTeamsSbaSecureAndGeneralConfigServiceState.GETTING_GENERAL_CONFIG),
		ACTIVE("ACTIVE", MsTeamsSbaSecureAndGeneralConfigServiceState.ACTIVE),
		SETTING_SECURE_CONFIG("SETTING_SECURE_CONFIG",
				MsTeamsSbaSecureAndGeneralConfigServiceState.SETTING_SECURE_CONFIG),
		SETTING_GENERAL_CONFIG("SETTING_GENERAL_CONFIG",
				MsTeamsSbaSecureAndGeneralConfigServiceState.SETTING_GENERAL_CONFIG);

		private String value;
		private MsTeamsSbaSecureAndGeneralConfigServiceState state;

		private Values(
				String value,
				MsTeamsSbaSecureAndGeneralConfigServiceState state) {
			this.value = value;
			this.state = state;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	private MsTeamsSbaSecureAndGeneralConfigServiceStateRest()
	{
	}
}
