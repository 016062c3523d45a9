/*
 * Translates the standby side of a hot-standby entry between its options object and a JSON object
 * in both directions. toJson writes a scalar key only when the field differs from its default or a
 * condition name is present, but always writes the nested replication options and disabledHere.
 * fromJson runs copyWithJson on the default instance, and copyWithJson copies the given object
 * into a builder, replacing a field only when its key is present and its value parses. The
 * replication block is handed to ReplicationOptionsRest in both directions.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Converts standby-side options to and from JSON; omitted keys keep the base object's values, as
 * in the master converter.
 */
public class HotStandbySlaveOptionsRest {
    /**
     * Each constant carries its JSON key, and toJson and copyWithJson both read it through
     * getName, so renaming a key here changes what is written and what is read.
     */
    public enum Values {
        /**
         * Uses the same JSON key as the master side, so both blocks share field names.
         */
        MAINTENANCE_ACTIVE("activeInMaintenanceMode"),
        ACTIVE_CONDITION("activeCondition"),
        INITIAL_STANDBY_TIMEOUT("initialStandbyTimeout"),
        RECOVERY_CONDITION("recoveryCondition"),
        DISABLED_HERE("disabledHere")
        ;
        private final String name;

        Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Holds keys whose values are nested JSON objects rather than scalars; the replication block
     * is the only one.
     */
    public enum Stores {
        REPLICATION_OPTIONS("replicationOptions");

        private final String name;

        Stores(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Because fields at their default are skipped, a maintenance flag set explicitly to its
     * default value is not written at all.
     */
    public static JsonObject toJson(HotStandbySlaveOptions source) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (!source.getMaintenanceActive().isDefault()) {
            builder.putBool(Values.MAINTENANCE_ACTIVE.getName(), source.getMaintenanceActive().get());
        }
        if (source.getConditionName().isPresent()) {
            builder.putString(Values.ACTIVE_CONDITION.getName(), source.getConditionName().get().toString());
        }
        // The timeout is written only when it differs from the default.
        if (!source.getLinkInitialStandbyTimeout().isDefault()) {
            builder.putInt(Values.INITIAL_STANDBY_TIMEOUT.getName(),
                    source.getLinkInitialStandbyTimeout().get().intValue());
        }
        if (source.getRecoveryConditionName().isPresent()) {
            builder.putString(Values.RECOVERY_CONDITION.getName(), source.getRecoveryConditionName().get().toString());
        }
        // Written unconditionally.
        builder.putObject(Stores.REPLICATION_OPTIONS.getName(),
                ReplicationOptionsRest.toJson(source.getReplication()));
        builder.putBool(Values.DISABLED_HERE.getName(), source.isDisabledHere());
        return builder.build();
    }

    /**
     * With the default instance as the base, any key that is missing or rejected in the JSON
     * leaves that field at its default.
     */
    public static HotStandbySlaveOptions fromJson(JsonObject source) {
        return copyWithJson(HotStandbySlaveOptions.getDefaultInstance(), source);
    }

    /**
     * The input object is only read; every change goes into a fresh builder made from it.
     */
    public static HotStandbySlaveOptions copyWithJson(HotStandbySlaveOptions object, JsonObject source) {
        HotStandbySlaveOptions.Builder builder = object.newBuilder();
        PbOptional<Boolean> isActiveInMaintenanceModeOptional = source.getBool(Values.MAINTENANCE_ACTIVE.getName());
        if (isActiveInMaintenanceModeOptional.isPresent()) {
            builder.setMaintenanceActive(isActiveInMaintenanceModeOptional.get());
        }
        // A missing key and a string that fromString rejects both yield an empty optional, so the
        // condition name is kept; this JSON cannot clear a name that is already set.
        PbOptional<CsObjectRecordName> activeConditionOptional =
                CsObjectRecordName.fromString(source.getString(Values.ACTIVE_CONDITION.getName()));
        if (activeConditionOptional.isPresent()) {
            builder.setConditionName(activeConditionOptional);
        }
        // Zero and negative values are dropped here.
        PbOptional<PbIntPositive> initialStandbyOptional =
                PbIntPositive.fromInt(source.getInt(Values.INITIAL_STANDBY_TIMEOUT.getName()));
        if (initialStandbyOptional.isPresent()) {
            builder.setLinkInitialStandbyTimeout(initialStandbyOptional.get());
        }
        PbOptional<CsObjectRecordName> recoveryConditionOptional =
                CsObjectRecordName.fromString(source.getString(Values.RECOVERY_CONDITION.getName()));
        if (recoveryConditionOptional.isPresent()) {
            builder.setRecoveryConditionName(recoveryConditionOptional);
        }
        PbOptional<JsonObject> replicationOpitonsObjectOptional =
                source.getObject(Stores.REPLICATION_OPTIONS.getName());
        if (replicationOpitonsObjectOptional.isPresent()) {
            // The nested options are merged onto the object's current replication options, so keys
            // missing from the nested JSON are kept.
            builder.setReplication(
                    ReplicationOptionsRest.copyWithJson(object.getReplication(), replicationOpitonsObjectOptional.get()));
        }
        // A JSON without disabledHere keeps the base object's value, even though toJson always
        // writes this key.
        PbOptional<Boolean> disabledHereOptional = source.getBool(Values.DISABLED_HERE.getName());
        if (disabledHereOptional.isPresent()) {
            builder.setDisabledHere(disabledHereOptional.get());
        }
        return builder.build();
    }

}
