package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceState;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceStatus;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsState;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus;

/**
 * REST representation for {@link MsTeamsSbaDiagnosticsServiceStatus}
 */
public class MsTeamsSbaDiagnosticsServiceStatusRest {

	public static JsonElement toJson(MsTeamsSbaDiagnosticsServiceStatus source) {
		checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		final MsTeamsSbaDiagnosticsServiceState state = source.getState();
		// The state text comes from the domain state's toString and must be accepted by its
		// fromString for the state to round-trip.
		builder.putString(Values.STATE.toString(), state.toString());

		final boolean enabled = source.isEnabled();
		// Both flags are always written, even when false, unlike the optional stores below.
		builder.putBool(Values.ENABLED.toString(), enabled);

		final boolean readOnly = source.isReadOnly();
		builder.putBool(Values.READ_ONLY.toString(), readOnly);

		final PbOptional<MsTeamsSbaDiagnosticsState> diagnosticsState = source.getDiagnosticsState();
		if (diagnosticsState.isPresent()) {
			// The diagnostics state is nested as its own object and left out entirely when absent.
			builder.put(Stores.DIAGNOSTICS_STATE.toString(),
					MsTeamsSbaDiagnosticsStateRest.toJson(diagnosticsState.get()));
		}

		final PbOptional<MsTeamsSbaHttpRequestInfo> lastDiagnosticsStateRequestInfo = source.getLastDiagnosticsStateRequestInfo();
		if (lastDiagnosticsStateRequestInfo.isPresent()) {
			builder.put(Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.toString(), MsTeamsSbaHttpRequestInfoRest.toJson(lastDiagnosticsStateRequestInfo.get()));
		}
		return builder.build();
	}

	/**
	 * Creates a {@link MsTeamsSbaDiagnosticsServiceStatus} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * <li>{@code enabled}</li>
	 * <li>{@code readOnly}</li>
	 * <li>{@code diagnosticsState}</li>
	 * <li>{@code lastDiagnosticsStateRequestInfo}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will take their default value.
	 *
	 * @param object the json object
	 * @return the {@link MsTeamsSbaDiagnosticsServiceStatus} with attributes from the json object
	 */
	public static MsTeamsSbaDiagnosticsServiceStatus fromJson(JsonObject object) {
		// Starts from the default instance, so any attribute missing from the object keeps its
		// default value.
		return copyWithJson(MsTeamsSbaDiagnosticsServiceStatus.getDefaultInstance(), object);
	}

	/**
	 * Creates a {@link MsTeamsSbaDiagnosticsServiceStatus} from a {@link JsonObject}.
	 * The following attributes will be created from the json object.
	 * <ul>
	 * <li>{@code state}</li>
	 * <li>{@code enabled}</li>
	 * <li>{@code readOnly}</li>
	 * <li>{@code diagnosticsState}</li>
	 * <li>{@code lastDiagnosticsStateRequestInfo}</li>
	 * </ul>
	 * Any attribute that were not present in the json object will keep the value of {@code source}.
	 *
	 * @param source the status whose values are overwritten by their corresponding values in the json object
	 * @param object the json object
	 * @return the {@link MsTeamsSbaDiagnosticsServiceStatus} with attributes from the json object
	 */
	public static MsTeamsSbaDiagnosticsServiceStatus copyWithJson(MsTeamsSbaDiagnosticsServiceStatus source,
	                                                              JsonObject object) {
		checkNotNull(source, "source");
		checkNotNull(object, "object");

		final MsTeamsSbaDiagnosticsServiceStatus.Builder builder = source.newBuilder();

		// An unknown or missing state string leaves the source's state unchanged.
		final PbOptional<MsTeamsSbaDiagnosticsServiceState> state =
				MsTeamsSbaDiagnosticsServiceState.fromString(object.getString(Values.STATE.toString()));
		if (state.isPresent()) {
			builder.setState(state.get());
		}

		// A non-boolean or missing value leaves the flag unchanged.
		final PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
		if (enabled.isPresent()) {
			builder.setEnabled(enabled.get());
		}

		final PbOptional<Boolean> readOnly = object.getBool(Values.READ_ONLY.toString());
		if (readOnly.isPresent()) {
			builder.setReadOnly(readOnly.get());
		}

		final PbOptional<JsonObject> diagnosticsStateStore = object.getObject(Stores.DIAGNOSTICS_STATE.toString());
		if (diagnosticsStateStore.isPresent()) {
			builder.setDiagnosticsState(MsTeamsSbaDiagnosticsStateRest.fromJson(diagnosticsStateStore.get()));
		}

		final PbOptional<JsonObject> lastDiagnosticsStateRequestInfoStore = object.getObject(Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.toString());
		if (lastDiagnosticsStateRequestInfoStore.isPresent()) {
			// A request info that fails to restore is dropped and the source's value kept, instead
			// of failing the whole status.
			try {
				builder.setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfoRest.fromJson(lastDiagnosticsStateRequestInfoStore.get()));
			} catch (PbRestorationException ignore) {
			}
		}
		return builder.build();
	}


	private MsTeamsSbaDiagnosticsServiceStatusRest() {

	}

	/**
	 * The Values used to convert the content of {@link MsTeamsSbaDiagnosticsServiceStatus} attributes to and from a json
	 * object.
	 */
	private enum Values {
		STATE("state"),
		ENABLED("enabled"),
		READ_ONLY("readOnly");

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

	/**
	 * The Stores used to convert the content of {@link MsTeamsSbaDiagnosticsServiceStatus} attributes to and from a json
	 * object.
	 */
	private enum Stores {
		DIAGNOSTICS_STATE("diagnosticsState"),
		LAST_DIAGNOSTICS_STATE_REQUEST_INFO("lastDiagnosticsStateRequestInfo"),
		/**
		 * This key is declared but neither written nor read in this class.
		 */
		LAST_USERS_REQUEST_INFO("lastUsersRequestInfo");

		private final String name;

		Stores(final String name) {
			checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The IPCX struct is the store form of the JSON form.
	 */
	public static AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus toIpcxStruct(MsTeamsSbaDiagnosticsServiceStatus source) {
		try {
			return AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
		} catch (final PbRestorationException e) {
			throw new AssertionError("The JSON form is no AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus store.", e);
		}
	}
}
