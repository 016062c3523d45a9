/*
 * Converts HotStandbyOptions, which holds optional main-system and standby-system option sets, to
 * and from JSON, adding an object name and comment on output. Nested conversion is delegated to
 * HotStandbyMasterOptionsRest and HotStandbySlaveOptionsRest. The IPCX methods pass through the
 * same JSON form via RestIpcxStoreUtils, so they share the key layout of toJson and copyWithJson.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptions;
import de.galberex.pb.PbStoreOptions;

public class HotStandbyOptionsRest {
    /**
     * The key strings are swapped relative to the constant names: the comment is written under
     * "name" and the object name under "id".
     */
    public enum Values {
        COMMENT("name"),
        NAME("id")
        ;

        private final String name;

        Values(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Stores {
        MASTER_OPTIONS("mainSystem"),
        SLAVE_OPTIONS("standbySystem")
        ;

        private final String name;

        Stores(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each part is written only when present, so with no master, no slave and empty name and
     * comment the result is an empty object.
     */
    public static JsonObject toJson(HotStandbyOptions source,
                                      PbOptional<CsObjectRecordName> objectName,
                                      PbOptional<String> objectComment) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if(source.getMaster().isPresent()) {
            builder.putObject(
                    Stores.MASTER_OPTIONS.toString(),
                    HotStandbyMasterOptionsRest.toJson(source.getMaster().get()));
        }
        if(source.getSlave().isPresent()) {
            builder.putObject(
                    Stores.SLAVE_OPTIONS.toString(),
                    HotStandbySlaveOptionsRest.toJson(source.getSlave().get()));
        }
        if(objectName.isPresent()) {
            builder.putString(Values.NAME.toString(), objectName.get().toString());
        }
        if(objectComment.isPresent()) {
            builder.putString(Values.COMMENT.toString(), objectComment.get());
        }
        return builder.build();
    }

    /**
     * Merges onto the default instance, so a part whose key is missing stays as it is in that
     * default.
     */
    public static HotStandbyOptions fromJson(JsonObject source) {
        return copyWithJson(HotStandbyOptions.getDefaultInstance(), source);
    }

    /**
     * Only the "mainSystem" and "standbySystem" objects are read, and "id" and "name" keys in the
     * JSON have no effect here. An absent nested object leaves the base's part as it was, even
     * when that part is absent.
     */
    public static HotStandbyOptions copyWithJson(HotStandbyOptions object, JsonObject source) {
        HotStandbyOptions.Builder builder = object.newBuilder();

        PbOptional<JsonObject> masterOpitonsObject = source.getObject(Stores.MASTER_OPTIONS.toString());
        if (masterOpitonsObject.isPresent()) {
            builder.setMaster(
                    HotStandbyMasterOptionsRest.copyWithJson(
                            object.getMaster().orElse(HotStandbyMasterOptions.getDefaultInstance()),
                            masterOpitonsObject.get()));
        }

        PbOptional<JsonObject> slaveOpitonsObject = source.getObject(Stores.SLAVE_OPTIONS.toString());
        if (slaveOpitonsObject.isPresent()) {
            builder.setSlave(
                    HotStandbySlaveOptionsRest.copyWithJson(
                            object.getSlave().orElse(HotStandbySlaveOptions.getDefaultInstance()),
                            slaveOpitonsObject.get()));
        }
        return builder.build();
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxHotStandbyOptions toIpcxStruct(HotStandbyOptions source, PbOptional<CsObjectRecordName> objectName, PbOptional<String> objectComment) {
        return AnfeIpcxHotStandbyOptions.restore(RestIpcxStoreUtils.toStore(toJson(source, objectName, objectComment)));
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static HotStandbyOptions fromIpcxStruct(AnfeIpcxHotStandbyOptions source) {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
