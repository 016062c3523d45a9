package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUser;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaUserList;

/**
 * This class supports serialization and de-serialization of objects of type {@link MsTeamsSbaUserList}.
 *
 * @see MsTeamsSbaUserList
 */
public final class MsTeamsSbaUserListRest {

    /**
     * Converts the state of an instance of {@link MsTeamsSbaUserList} into a JSON array.
     *
     * @param source the instance whose state is to be converted.
     *
     * @return a JSON array containing the serialized users of the instance.
     */
    public static JsonArray toJsonList(final MsTeamsSbaUserList source) {
        // Users are written in the order the list iterates them, and an empty list gives an empty
        // array.
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (MsTeamsSbaUser user : source) {
            builder.add(MsTeamsSbaUserRest.toJson(user));
        }
        return builder.build();
    }

    /**
     * Creates an instance of {@link MsTeamsSbaUserList} from a previously serialized object.
     *
     * @param objectList an array containing the serialized version of an object of type {@link MsTeamsSbaUserList}.
     *
     * @return a new instance containing the state as described in {@code objectList}.
     */
    public static MsTeamsSbaUserList fromJson(final JsonArray objectList) {
        // Restoring from the empty instance means the result holds exactly the users found in the
        // array.
        return copyWithJson(MsTeamsSbaUserList.getEmptyInstance(), objectList);
    }

    /**
     * Reads the state of an instance of {@link MsTeamsSbaUserList} from a JSON array.
     *
     * @param source     a instance of {@link MsTeamsSbaUserList} whose values provide the defaults used for all
     *                   properties not contained in {@code objectList}.
     * @param objectList an array containing an encoded version of a instance of {@link MsTeamsSbaUserList}.
     *
     * @return a reference to a new instance of {@link MsTeamsSbaUserList} whose state is build by applying the state
     *         described in {@code objectList} to those of {@code source}.
     */
    public static MsTeamsSbaUserList copyWithJson(final MsTeamsSbaUserList source, final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        MsTeamsSbaUserList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            // Entries that are not JSON objects are skipped silently, so the result may hold fewer
            // users than the array has entries.
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                MsTeamsSbaUser item = MsTeamsSbaUserRest.fromJson(object.get());
                // Users are appended after those already in the source; nothing here removes
                // duplicates.
                builder.add(item);
            }
        }
        return builder.build();
    }

    // suppress default constructor for noninstantiability
    private MsTeamsSbaUserListRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxMsTeamsSbaUserList toIpcxStruct(final MsTeamsSbaUserList source) {
        return AnfeIpcxMsTeamsSbaUserList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
