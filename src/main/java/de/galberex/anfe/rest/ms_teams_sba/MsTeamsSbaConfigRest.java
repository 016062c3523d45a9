package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.pb.PbStore;

/**
 * REST representation of the full configuration of ms teams.
 */
public final class MsTeamsSbaConfigRest {

	/**
	 * Converts secure and general config and basic config values into  a json.
	 *
	 * @param secureAndGeneralConfigServiceOptions the secure and general config that needs to be stored
	 * @param basicConfigServiceOptions            the basic config that needs to be stored
	 * @return a JsonElement object containing the basicconfig values and the secure and general config values
	 */
	public static JsonElement toJson( MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfigServiceOptions, MsTeamsSbaBasicConfigServiceOptions basicConfigServiceOptions){
		checkNotNull(secureAndGeneralConfigServiceOptions, "secureAndGeneralConfigServiceOptions");
		checkNotNull(basicConfigServiceOptions, "basicConfigServiceOptions");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// read secure and general config values and putting them in the same level as the basic config values
		final PbOptional<JsonObject> secureAndGeneralConfigOptionsJson =
				MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest.toJson(secureAndGeneralConfigServiceOptions).asObject();
		// Secure and general options are copied first, at the top level of the result rather than
		// nested.
		if (secureAndGeneralConfigOptionsJson.isPresent()) {
			// Entries whose value is absent are skipped, so they produce no key in the merged
			// object.
			for (final String key : secureAndGeneralConfigOptionsJson.get().keySet()) {
				final PbOptional<Object> value = secureAndGeneralConfigOptionsJson.get().get(key);
				if (value.isPresent()) {
					builder.put(key, value.get());
				}
			}
		}

		final PbOptional<JsonObject> basicConfigOptionsJson =
				MsTeamsSbaBasicConfigServiceOptionsRest.toJson(basicConfigServiceOptions).asObject();
		// Basic options are copied second; if both sides produce the same key, the put here comes
		// later and decides the value.
		if (basicConfigOptionsJson.isPresent()) {
			for (final String key : basicConfigOptionsJson.get().keySet()) {
				final PbOptional<Object> value = basicConfigOptionsJson.get().get(key);
				if (value.isPresent()) {
					builder.put(key, value.get());
				}
			}
		}

		return builder.build();
	}


	private MsTeamsSbaConfigRest() {

	}

	/**
	 * The IPCX form of the SBA configuration is the store of the JSON form.
	 */
	public static PbStore toIpcxStruct(
			MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfigServiceOptions,
			MsTeamsSbaBasicConfigServiceOptions basicConfigServiceOptions)
	{
		return RestIpcxStoreUtils.toStore((JsonObject) toJson(secureAndGeneralConfigServiceOptions, basicConfigServiceOptions));
	}
}
