/*
 * Converts the service status, which holds only the state, to and from a JSON object with the
 * single key state.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MsTeamsSbaSecureAndGeneralServiceStatusRest
{
	public static JsonElement toJson(MsTeamsSbaSecureAndGeneralServiceStatus source)
	{
		return MsTeamsSbaSecureAndGeneralServiceStatusRest.toJson(source, false);
	}

	public static JsonElement toJson(MsTeamsSbaSecureAndGeneralServiceStatus source,
			boolean includePrivateData)
	{
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		MsTeamsSbaSecureAndGeneralConfigServiceState state = source.getState();
		// The state is written with its own toString rather than through
		// MsTeamsSbaSecureAndGeneralConfigServiceStateRest, and reading below likewise uses the
		// state type's fromString.
		builder.putString(Values.STATE.toString(), state.toString());
		return builder.build();
	}

	public static MsTeamsSbaSecureAndGeneralServiceStatus fromJson(JsonObject object)
	{
		// Starts from the default status, so a JSON object without a usable state keeps the
		// default state.
		return MsTeamsSbaSecureAndGeneralServiceStatusRest.copyWithJson(
				MsTeamsSbaSecureAndGeneralServiceStatus.getDefaultInstance(),
				object);
	}

	public static MsTeamsSbaSecureAndGeneralServiceStatus copyWithJson(
			MsTeamsSbaSecureAndGeneralServiceStatus source,
			JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		MsTeamsSbaSecureAndGeneralServiceStatus.Builder builder = source.newBuilder();

		// The optional from getString is passed on unchanged to fromString.
		PbOptional<MsTeamsSbaSecureAndGeneralConfigServiceState> state =
				MsTeamsSbaSecureAndGeneralConfigServiceState.fromString(
						object.getString(Values.STATE.toString()));

		// When no state was produced, the builder keeps the state from source.
		if (state.isPresent()) {
			builder.setState(state.get());
		}

		return builder.build();
	}

	private enum Values
	{
		STATE("state");

		private final String name;

		private Values(String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	private MsTeamsSbaSecureAndGeneralServiceStatusRest()
	{
	}
}
