/*
 * Converts a SipAuthenticationStackTable to and from a JSON array of objects, one per stack,
 * delegating each element to SipAuthenticationStackRest. copyWithJson builds a new
 * ConfigStatusObjectTable holding the source stacks plus those restored from the array, then
 * returns that table's stacks. fromJson starts from the stacks of an empty object table.
 * toIpcxStruct passes the JSON form on to the IPCX store.
 */
package de.galberex.anfe.rest.objects.authentication_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.SipAuthenticationStackTable;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.authentication_profile.AnfeIpcxAuthenticationProfileList;

public final class SipAuthenticationStackTableRest {

    public static JsonArray toJsonList(SipAuthenticationStackTable source) {
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (SipAuthenticationStack item : source) {
            builder.add(SipAuthenticationStackRest.toJson(item));
        }
        return builder.build();
    }

    public static SipAuthenticationStackTable fromJson(JsonArray objectList) {
        return copyWithJson(ConfigStatusObjectTable.getEmptyInstance().sipAuthenticationStacks(), objectList);
    }

    public static SipAuthenticationStackTable copyWithJson(SipAuthenticationStackTable source,
                                                           JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        // Source stacks are added first and array entries after them. The result therefore holds
        // every source stack followed by each restorable entry.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        for (SipAuthenticationStack sipAuthenticationStack : source) {
            builder.add(sipAuthenticationStack);
        }
        for (int i = 0; i < objectList.size(); i++) {
            // Non-object elements are skipped. Objects without a usable "id" are skipped as well,
            // because fromJson throws PbRestorationException for them. For example, [{"id":"a"},
            // "x", {}] adds at most the first entry.
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                SipAuthenticationStack item;
                try {
                    item = SipAuthenticationStackRest.fromJson(object.get());
                } catch (PbRestorationException e) {
                    continue; // skip entries that can't be restored
                }
                builder.add(item);
            }
        }
        return builder.build().sipAuthenticationStacks();
    }

    private SipAuthenticationStackTableRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxAuthenticationProfileList toIpcxStruct(SipAuthenticationStackTable source) {
        // The table goes through toJsonList first, so any change to the JSON keys in
        // SipAuthenticationStackRest also changes what the IPCX restore receives.
        return AnfeIpcxAuthenticationProfileList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
