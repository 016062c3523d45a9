package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersServiceState;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

/**
 * This class supports serialization and de-serialization of objects of type {@link MsTeamsSbaUsersServiceStatus}.
 *
 * @see MsTeamsSbaUsersServiceStatus
 */
public final class MsTeamsSbaUsersServiceStatusRest {

    /**
     * Key names written to JSON; they must match between toJson and copyWithJson.
     */
    private enum Values {
        STATE("state"),
        ENABLED("enabled");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private enum Stores {
        LAST_USERS_REQUEST_INFO("lastUsersRequestInfo");

        private final String name;

        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Converts the state of an instance of {@link MsTeamsSbaUsersServiceStatus} into a JSON object.
     *
     * @param source the instance whose state is to be converted.
     *
     * @return a JSON element containing the state of the instance.
     */
    public static JsonElement toJson(final MsTeamsSbaUsersServiceStatus source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        {
            MsTeamsSbaUsersServiceState state = source.getState();
            // The state is written via toString and read back via fromString, so the two must stay
            // inverse to each other.
            builder.putString(Values.STATE.toString(), state.toString());
        }
        {
            boolean enabled = source.isEnabled();
            builder.putBool(Values.ENABLED.toString(), enabled);
        }
        {
            // The request info is written only when present; if it is absent, the key is left out
            // and a reader keeps its default.
            PbOptional<MsTeamsSbaHttpRequestInfo> lastUsersRequestInfo = source.getLastUsersRequestInfo();
            if (lastUsersRequestInfo.isPresent()) {
                builder.put(Stores.LAST_USERS_REQUEST_INFO.toString(),
                        MsTeamsSbaHttpRequestInfoRest.toJson(lastUsersRequestInfo
                                .get()));
            }
        }
        return builder.build();
    }

    /**
     * Creates an instance of {@link MsTeamsSbaUsersServiceStatus} from a previously serialized object.
     *
     * @param object a JSON object containing the serialized version of an object of type {@link MsTeamsSbaUsersServiceStatus}.
     *
     * @return a new instance containing the state as described in {@code object}.
     */
    public static MsTeamsSbaUsersServiceStatus fromJson(final JsonObject object) {
        return copyWithJson(MsTeamsSbaUsersServiceStatus.getDefaultInstance(), object);
    }

    /**
     * Reads the state of an instance of {@link MsTeamsSbaUsersServiceStatus} from a JSON object.
     *
     * @param source a instance of {@link MsTeamsSbaUsersServiceStatus} whose values provide the defaults used for all
     *               properties not contained in {@code object}.
     * @param object a JSON object containing an encoded version of a instance of {@link MsTeamsSbaUsersServiceStatus}.
     *
     * @return a reference to a new instance of {@link MsTeamsSbaUsersServiceStatus} whose state is build by applying
     *         the state described in {@code object} to those of {@code source}.
     */
    public static MsTeamsSbaUsersServiceStatus copyWithJson(final MsTeamsSbaUsersServiceStatus source,
                                                            final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        MsTeamsSbaUsersServiceStatus.Builder builder = source.newBuilder();
        {
            // An unknown or missing state string leaves the source state unchanged instead of
            // failing.
            PbOptional<MsTeamsSbaUsersServiceState> state =
                    MsTeamsSbaUsersServiceState.fromString(object.getString(Values.STATE.toString()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }
        }
        {
            // Only a real JSON boolean is taken; any other value under this key keeps the source
            // flag.
            PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get().booleanValue());
            }
        }
        {
            PbOptional<JsonObject> lastUsersRequestInfoStore =
                    object.getObject(Stores.LAST_USERS_REQUEST_INFO.toString());
            if (lastUsersRequestInfoStore.isPresent()) {
                // A request info that cannot be restored does not fail the whole status; the rest
                // of the fields are still applied.
                try {
                    builder.setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfoRest.fromJson(lastUsersRequestInfoStore
                            .get
                                    ()));
                } catch (PbRestorationException e) {
                    // an invalid request info is skipped and the default kept
                }
            }
        }
        return builder.build();
    }

    // suppress default constructor for noninstantiability
    private MsTeamsSbaUsersServiceStatusRest() {
    }
}
