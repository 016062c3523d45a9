/*
 * Converts the service options, which are made of a secure config and a general config, to and
 * from one flat JSON object. toJson copies the keys of each part's JSON into a single builder,
 * secure part first and then general. copyWithJson hands the whole object to each part's
 * copyWithJson, and each part picks out its own keys. The two parts therefore share one key space.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureConfig;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest
{
	public static JsonElement toJson(MsTeamsSbaSecureAndGeneralConfigServiceOptions source)
	{
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// The one-argument secure toJson is used, so the secret is not written into this object.
		PbOptional<JsonObject> secureConfigJson = MsTeamsSbaSecureConfigRest.toJson(
				source.getSecureConfig()).asObject();
		// A part whose JSON is not an object adds no keys.
		if (secureConfigJson.isPresent()) {
			// Keys are copied one at a time so that both parts end up side by side in one flat
			// object rather than nested.
			for (String key : secureConfigJson.get().keySet()) {
				PbOptional<Object> value = secureConfigJson.get().get(key);
				if (value.isPresent()) {
					builder.put(key, value.get());
				}
			}
		}

		PbOptional<JsonObject> generalConfigJson = MsTeamsSbaGeneralConfigRest.toJson(
				source.getGeneralConfig()).asObject();
		if (generalConfigJson.isPresent()) {
			// The general keys go into the same builder after the secure ones.
			for (String key : generalConfigJson.get().keySet()) {
				PbOptional<Object> value = generalConfigJson.get().get(key);
				if (value.isPresent()) {
					builder.put(key, value.get());
				}
			}
		}
		return builder.build();
	}

	public static MsTeamsSbaSecureAndGeneralConfigServiceOptions fromJson(JsonObject object)
	{
		// Starts from the default options, so keys missing from the object keep their defaults.
		return MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest.copyWithJson(
				MsTeamsSbaSecureAndGeneralConfigServiceOptions.getDefaultInstance(),
				object);
	}

	public static MsTeamsSbaSecureAndGeneralConfigServiceOptions copyWithJson(
			MsTeamsSbaSecureAndGeneralConfigServiceOptions source,
			JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		MsTeamsSbaSecureAndGeneralConfigServiceOptions.Builder builder = source.newBuilder();

		// Both parts are read from the same flat object. They are built on top of the values in
		// source, so values whose keys the JSON lacks are kept.
		MsTeamsSbaSecureConfig secureConfig = MsTeamsSbaSecureConfigRest.copyWithJson(
				source.getSecureConfig(), object);
		builder.setSecureConfig(secureConfig);

		MsTeamsSbaGeneralConfig generalConfig = MsTeamsSbaGeneralConfigRest.copyWithJson(
				source.getGeneralConfig(), object);
		builder.setGeneralConfig(generalConfig);
		return builder.build();
	}

	private enum Stores
	{
		SECURE_CONFIG("secureConfig"),
		GENERAL_CONFIG("generalConfig");

		private final String name;

		private Stores(String name)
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

	private MsTeamsSbaSecureAndGeneralConfigServiceOptionsRest()
	{
	}
}
