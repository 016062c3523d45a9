/*
 * Converts the secure config, an application id and a secret, to and from a JSON object under the
 * keys application and secret. The secret is written only when the caller asks for private data,
 * while reading accepts it whenever it is present.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureConfig;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

public final class MsTeamsSbaSecureConfigRest
{
	public static JsonElement toJson(MsTeamsSbaSecureConfig source)
	{
		// The one-argument form leaves the secret out.
		return MsTeamsSbaSecureConfigRest.toJson(source, false);
	}

	public static JsonElement toJson(MsTeamsSbaSecureConfig source, boolean includePrivateData)
	{
		PbArguments.checkNotNull(source, "source");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();

		PbOptional<String> applicationId = source.getApplicationId();
		if (applicationId.isPresent()) {
			builder.putString(Values.APPLICATION_ID.toString(), applicationId.get());
		}

		PbOptional<String> appSecret = source.getAppSecret();
		// Both conditions are needed: a present secret is still left out unless includePrivateData
		// is true, so JSON from the one-argument form never carries it.
		if (appSecret.isPresent() && includePrivateData) {
			builder.putString(Values.APP_SECRET.toString(), appSecret.get());
		}
		return builder.build();
	}

	public static MsTeamsSbaSecureConfig fromJson(JsonObject object)
	{
		return MsTeamsSbaSecureConfigRest.copyWithJson(
				MsTeamsSbaSecureConfig.getDefaultInstance(),
				object);
	}

	public static MsTeamsSbaSecureConfig copyWithJson(
			MsTeamsSbaSecureConfig source,
			JsonObject object)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		MsTeamsSbaSecureConfig.Builder builder = source.newBuilder();

		// Keys missing from the object keep the values from source; for example, a JSON object
		// with only application replaces the id and leaves the existing secret.
		PbOptional<String> applicationId = object.getString(Values.APPLICATION_ID.toString());
		if (applicationId.isPresent()) {
			builder.setApplicationId(applicationId.get());
		}

		PbOptional<String> appSecret = object.getString(Values.APP_SECRET.toString());
		if (appSecret.isPresent()) {
			builder.setAppSecret(appSecret.get());
		}

		return builder.build();
	}

	private enum Values
	{
		/**
		 * The JSON keys are shorter than the constant names: application and secret.
		 */
		APPLICATION_ID("application"),
		APP_SECRET("secret");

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

	private MsTeamsSbaSecureConfigRest()
	{
	}
}
