package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceState;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceStatus;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * REST representation for {@link MsTeamsSbaBasicConfigServiceStatus}
 */
public final class MsTeamsSbaBasicConfigServiceStatusRest {

	/**
	 * Writes only the state key; the state text comes from the domain state's own toString, not
	 * from MsTeamsSbaBasicConfigServiceStateRest.
	 */
	public static JsonElement toJson(MsTeamsSbaBasicConfigServiceStatus source) {
		checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final MsTeamsSbaBasicConfigServiceState state = source.getState();
		// The written text must be accepted by MsTeamsSbaBasicConfigServiceState.fromString in
		// copyWithJson, or the state will not survive a round trip.
		builder.putString(Values.STATE.toString(), state.toString());


		return builder.build();
	}

	/**
	 * Creates a {@link MsTeamsSbaBasicConfigServiceStatus} from a {@link de.galberex.base.JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will take their default value.
	 *
	 * @param object the json object
	 * @return the {@link MsTeamsSbaBasicConfigServiceStatus} with attributes from the json object
	 */
	public static MsTeamsSbaBasicConfigServiceStatus fromJson(JsonObject object) {
		// Missing or unrecognised attributes keep the default instance's values.
		return copyWithJson(MsTeamsSbaBasicConfigServiceStatus.getDefaultInstance(), object);
	}

	/**
	 * Creates a {@link MsTeamsSbaBasicConfigServiceStatus} from a {@link de.galberex.base.JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will keep the value of {@code source}.
	 *
	 * @param source the status whose values are overwritten by their corresponding values in the json object
	 * @param object the json object
	 * @return the {@link MsTeamsSbaBasicConfigServiceStatus} with attributes from the json object
	 */
	public static MsTeamsSbaBasicConfigServiceStatus copyWithJson(MsTeamsSbaBasicConfigServiceStatus source,
	                                                              JsonObject object) {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		// Starts from the source's values, so an absent key leaves that field as it was in source.
		final MsTeamsSbaBasicConfigServiceStatus.Builder builder = source.newBuilder();

		// A missing key and an unrecognised state string are treated alike: both leave the state
		// unchanged, and neither raises an error.
		PbOptional<MsTeamsSbaBasicConfigServiceState> state =
				MsTeamsSbaBasicConfigServiceState.fromString(object.getString(Values.STATE.toString()));

		if (state.isPresent()) {
			builder.setState(state.get());
		}

		return builder.build();
	}


	private MsTeamsSbaBasicConfigServiceStatusRest() {

	}

	/**
	 * The Values used to convert the content of {@link MsTeamsSbaBasicConfigServiceStatus} attributes to and from a json
	 * object.
	 */
	private enum Values {
		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStatusRest} for converting to json format.
		 */
		STATE("state");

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
}
