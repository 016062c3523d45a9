package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsState;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * REST representation for {@link MsTeamsSbaDiagnosticsState}
 */
public class MsTeamsSbaDiagnosticsStateRest {
	public static JsonElement toJson(MsTeamsSbaDiagnosticsState source) {
		checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final String status = source.getStatus();
		// An empty status is not written, and on reading an absent key keeps the default, so the
		// empty string is how "unset" is stored.
		if (!status.isEmpty()) {
			builder.putString(Values.STATUS.toString(), status);
		}

		final String state = source.getState();
		// Same rule for state: an empty value is omitted from the json.
		if (!state.isEmpty()) {
			builder.putString(Values.STATE.toString(), state);
		}

		return builder.build();
	}

	/**
	 * Creates a {@link MsTeamsSbaDiagnosticsState} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * <li>{@code status}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will take their default value.
	 *
	 * @param object the json object
	 * @return the {@link MsTeamsSbaDiagnosticsState} with attributes from the json object
	 */
	public static MsTeamsSbaDiagnosticsState fromJson(JsonObject object) {
		return copyWithJson(MsTeamsSbaDiagnosticsState.getDefaultInstance(), object);
	}

	/**
	 * Creates a {@link MsTeamsSbaDiagnosticsState} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * <li>{@code status}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will keep the value of {@code source}.
	 *
	 * @param source the state whose values are overwritten by their corresponding values in the json object
	 * @param object the json object
	 * @return the {@link MsTeamsSbaDiagnosticsState} with attributes from the json object
	 */
	public static MsTeamsSbaDiagnosticsState copyWithJson(MsTeamsSbaDiagnosticsState source,
	                                                      JsonObject object) {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		final MsTeamsSbaDiagnosticsState.Builder builder = source.newBuilder();

		// Any present string, including an empty one, overwrites the source's value.
		final PbOptional<String> status = object.getString(Values.STATUS.toString());
		if (status.isPresent()) {
			builder.setStatus(status.get());
		}

		final PbOptional<String> state =
				object.getString(Values.STATE.toString());

		if (state.isPresent()) {
			builder.setState(state.get());
		}

		return builder.build();
	}

	private MsTeamsSbaDiagnosticsStateRest() {

	}

	/**
	 * The Values used to convert the key of the status or state of {@link MsTeamsSbaDiagnosticsState} attributes to and from a json
	 * object.
	 */
	private enum Values {
		STATE("state"),
		STATUS("status");

		private final String name;

		Values(final String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
