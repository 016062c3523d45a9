package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * REST representation for {@link MsTeamsSbaGeneralConfig}
 */
public final class MsTeamsSbaGeneralConfigRest {

	/**
	 * Identity and tenant id are written only when present; the logger is always written as a
	 * nested object.
	 */
	public static JsonElement toJson(MsTeamsSbaGeneralConfig source) {
		checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final PbOptional<String> identity = source.getIdentity();
		if (identity.isPresent()) {
			builder.putString(Values.IDENTITY.toString(), identity.get());
		}

		final PbOptional<String> tenantId = source.getTenantId();
		if (tenantId.isPresent()) {
			builder.putString(Values.TENANT_ID.toString(), tenantId.get());
		}

		final MsTeamsSbaLoggerConfig logger = source.getLogger();
		// The wire key for the logger is "log", not "logger".
		builder.put(Stores.LOGGER.toString(), MsTeamsSbaLoggerConfigRest.toJson(logger));

		return builder.build();
	}

	/**
	 * Creates a {@link MsTeamsSbaGeneralConfig} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code identity}</li>
	 * <li>{@code tenantId}</li>
	 * <li>{@code log}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will take their default value.
	 *
	 * @param object the json object
	 * @return the {@link MsTeamsSbaGeneralConfig} with attributes from the json object
	 */
	public static MsTeamsSbaGeneralConfig fromJson(JsonObject object) {

		return copyWithJson(MsTeamsSbaGeneralConfig.getDefaultInstance(), object);
	}

	/**
	 * Creates a {@link MsTeamsSbaGeneralConfig} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code identity}</li>
	 * <li>{@code tenantId}</li>
	 * <li>{@code log}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will keep the value of {@code source}.
	 *
	 * @param source the config whose values are overwritten by their corresponding values in the json object
	 * @param object the json object
	 * @return the {@link MsTeamsSbaGeneralConfig} with attributes from the json object
	 */
	public static MsTeamsSbaGeneralConfig copyWithJson(MsTeamsSbaGeneralConfig source,
	                                                   JsonObject object) {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		final MsTeamsSbaGeneralConfig.Builder builder = source.newBuilder();

		// A present key replaces the source's value; an absent key leaves it unchanged.
		final PbOptional<String> identity = object.getString(Values.IDENTITY.toString());
		if (identity.isPresent()) {
			builder.setIdentity(identity.get());
		}

		final PbOptional<String> tenantId = object.getString(Values.TENANT_ID.toString());
		if (tenantId.isPresent()) {
			builder.setTenantId(tenantId.get());
		}

		// Reads the logger from the "log" key; a "logger" key would be ignored.
		final PbOptional<JsonObject> logger = object.getObject(Stores.LOGGER.toString());
		if (logger.isPresent()) {
			// The nested logger is built from its own defaults via
			// MsTeamsSbaLoggerConfigRest.fromJson, not merged with the source's logger.
			builder.setLogger(MsTeamsSbaLoggerConfigRest.fromJson(logger.get()));
		}

		return builder.build();
	}


	private MsTeamsSbaGeneralConfigRest() {

	}

	/**
	 * The Values used to convert the content of {@link MsTeamsSbaGeneralConfig} attributes to and from a json
	 * object.
	 */
	private enum Values {
		/**
		 * Values that is used internally by {@link MsTeamsSbaGeneralConfigRest} for converting to json format.
		 */
		IDENTITY("identity"),


		/**
		 * Values that is used internally by {@link MsTeamsSbaGeneralConfigRest} for converting to json format.
		 */
		TENANT_ID("tenantId");


		/**
		 * The actual name to use in the json format.
		 */
		private final String name;

		Values(String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The Stores used to convert the content of {@link MsTeamsSbaGeneralConfig} attributes to and from a json
	 * object.
	 */
	private enum Stores {
		/**
		 * Values that is used internally by {@link MsTeamsSbaGeneralConfigRest} for converting to json format.
		 */
		LOGGER("log");

		private final String name;

		Stores(String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
