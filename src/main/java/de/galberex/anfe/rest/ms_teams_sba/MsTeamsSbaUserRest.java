package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUser;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * This class supports serialization and de-serialization of objects of type {@link MsTeamsSbaUser}.
 *
 * @see MsTeamsSbaUser
 */
public final class MsTeamsSbaUserRest {

    /**
     * These names are the JSON keys, shared by reading and writing; changing one breaks round
     * trips with data stored earlier.
     */
    private enum Values {
        USER_ID("userId"),
        SIP_URI("sipUri"),
        LAST_ACTIVE_TIME("lastActiveTime"),
        LAST_SYNC_TIME("lastSyncTime");
        ;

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

    /**
     * Converts the state of an instance of {@link MsTeamsSbaUser} into a JSON object.
     *
     * @param source the instance whose state is to be converted.
     *
     * @return a JSON element containing the state of the instance.
     */
    public static JsonElement toJson(final MsTeamsSbaUser source) {
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        {
            // User id and SIP URI are always written, while the two times are written only when
            // set, so readers must allow the time keys to be missing.
            String userId = source.getUserId();
            builder.putString(Values.USER_ID.toString(), userId);
        }
        {
            String sipUri = source.getSipUri();
            builder.putString(Values.SIP_URI.toString(), sipUri);
        }
        {
            PbOptional<DateTime> lastActiveTime = source.getLastActiveTime();
            if (lastActiveTime.isPresent()) {
                // Times are written through the same utility that parses them below, so the text
                // format stays the same in both directions.
                builder.putString(Values.LAST_ACTIVE_TIME.toString(),
                        AnmMonitorDateTimeUtils.toString(lastActiveTime.get()));
            }
        }
        {
            PbOptional<DateTime> lastSyncTime = source.getLastSyncTime();
            if (lastSyncTime.isPresent()) {
                builder.putString(Values.LAST_SYNC_TIME.toString(), AnmMonitorDateTimeUtils.toString(lastSyncTime
                        .get()));
            }
        }
        return builder.build();
    }

    /**
     * Creates an instance of {@link MsTeamsSbaUser} from a previously serialized object.
     *
     * @param object a JSON object containing the serialized version of an object of type {@link MsTeamsSbaUser}.
     *
     * @return a new instance containing the state as described in {@code object}.
     */
    public static MsTeamsSbaUser fromJson(final JsonObject object) {
        return copyWithJson(MsTeamsSbaUser.getDefaultInstance(), object);
    }

    /**
     * Reads the state of an instance of {@link MsTeamsSbaUser} from a JSON object.
     *
     * @param source a instance of {@link MsTeamsSbaUser} whose values provide the defaults used for all
     *               properties not contained in {@code object}.
     * @param object a JSON object containing an encoded version of a instance of {@link MsTeamsSbaUser}.
     *
     * @return a reference to a new instance of {@link MsTeamsSbaUser} whose state is build by applying the state
     *         described in {@code object} to those of {@code source}.
     */
    public static MsTeamsSbaUser copyWithJson(final MsTeamsSbaUser source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        MsTeamsSbaUser.Builder builder = source.newBuilder();
        {
            // Each field keeps the source value unless its key holds a string.
            PbOptional<String> userId = object.getString(Values.USER_ID.toString());
            if (userId.isPresent()) {
                builder.setUserId(userId.get());
            }
        }
        {
            PbOptional<String> sipUri = object.getString(Values.SIP_URI.toString());
            if (sipUri.isPresent()) {
                builder.setSipUri(sipUri.get());
            }
        }
        {
            // The optional string goes straight to the parser; an absent key gives an absent time
            // here, and the source value is kept.
            PbOptional<DateTime> lastActiveTime =
                    AnmMonitorDateTimeUtils.fromString(object.getString(Values.LAST_ACTIVE_TIME.toString()));
            if (lastActiveTime.isPresent()) {
                builder.setLastActiveTime(lastActiveTime.get());
            }
        }
        {
            PbOptional<DateTime> lastSyncTime =
                    AnmMonitorDateTimeUtils.fromString(object.getString(Values.LAST_SYNC_TIME.toString()));
            if (lastSyncTime.isPresent()) {
                builder.setLastSyncTime(lastSyncTime.get());
            }
        }
        return builder.build();
    }

    // suppress default constructor for noninstantiability
    private MsTeamsSbaUserRest() {
    }
}
