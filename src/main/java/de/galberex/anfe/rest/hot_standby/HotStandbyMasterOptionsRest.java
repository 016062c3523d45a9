/*
 * Converts HotStandbyMasterOptions to a flat JSON object and merges such an object back onto an
 * existing options value. toJson writes a scalar option only when it is set or not at its default,
 * but always writes the nested replication options and the disabledHere flag. copyWithJson starts
 * from the given object's builder and overwrites only the options whose keys are present and
 * convert to a value, so absent keys keep the base object's settings. The Values and Stores enums
 * hold the JSON key of each field.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterRecoveryMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class HotStandbyMasterOptionsRest {
    /**
     * Each constant carries its JSON key, which can differ from the constant name: IPC_CLIENT_NAME
     * is keyed "ipcClientId" and LINK_STANDBY_TIMEOUT is keyed "linkActivityTimeout". getName and
     * toString both return that key.
     */
    public enum Values {
        ACTIVE_IN_MAINTENANCE_MODE("activeInMaintenanceMode"),
        ACTIVE_CONDITION("activeCondition"),
        IPC_CLIENT_NAME("ipcClientId"),
        MIN_LINK_RETRY_TIMEOUT("minLinkRetryTimeout"),
        MAX_LINK_RETRY_TIMEOUT("maxLinkRetryTimeout"),
        LINK_PING_INTERVAL("linkPingInterval"),
        LINK_STANDBY_TIMEOUT("linkActivityTimeout"),
        HANDOVER_CONDITION("handoverCondition"),
        HANDOVER_HOLD_TIMEOUT("handoverHoldTimeout"),
        RECORVERY_MODE("recoveryMode"),
        RECOVERY_CONDITION("recoveryCondition"),
        RECOVERY_HOLD_TIMEOUT("recoveryHoldTimeout"),
        RECOVERY_TIMEOUT("recoveryTimeout"),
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
     * Keys for values written as nested JSON objects rather than as scalars.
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

    public static JsonObject toJson(HotStandbyMasterOptions source) {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // An option-valued field is written only when isDefault() reports false, and a name field
        // only when present. A default instance therefore yields an object holding just
        // replicationOptions and disabledHere.
        if (!source.getMaintenanceActive().isDefault()) {
            builder.putBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getName(), source.getMaintenanceActive().get());
        }
        if (source.getConditionName().isPresent()) {
            // Values.ACTIVE_CONDITION.toString() returns the same key that getName() does.
            builder.putString(Values.ACTIVE_CONDITION.toString(), source.getConditionName().get().toString());
        }
        if (source.getLinkIpcClientName().isPresent()) {
            builder.putString(Values.IPC_CLIENT_NAME.getName(), source.getLinkIpcClientName().get().toString());
        }
        if (!source.getLinkMinRetryTimeout().isDefault()) {
            // Timeouts and intervals are written as plain ints taken from their PbIntPositive
            // values.
            builder.putInt(Values.MIN_LINK_RETRY_TIMEOUT.getName(), source.getLinkMinRetryTimeout().get().intValue());
        }
        if (!source.getLinkMaxRetryTimeout().isDefault()) {
            builder.putInt(Values.MAX_LINK_RETRY_TIMEOUT.getName(), source.getLinkMaxRetryTimeout().get().intValue());
        }
        if (!source.getLinkPingInterval().isDefault()) {
            builder.putInt(Values.LINK_PING_INTERVAL.getName(), source.getLinkPingInterval().get().intValue());
        }
        if (!source.getLinkActivityTimeout().isDefault()) {
            builder.putInt(Values.LINK_STANDBY_TIMEOUT.getName(), source.getLinkActivityTimeout().get().intValue());
        }
        if (source.getHandoverConditionName().isPresent()) {
            builder.putString(Values.HANDOVER_CONDITION.getName(), source.getHandoverConditionName().get().toString());
        }
        if (!source.getHandoverHold().isDefault()) {
            builder.putInt(Values.HANDOVER_HOLD_TIMEOUT.getName(), source.getHandoverHold().get().intValue());
        }
        if (!source.getRecoveryMode().isDefault()) {
            // The recovery mode is written as the string from
            // AnStandbyMasterRecoveryModeRest.toString, and copyWithJson reads it through
            // AnStandbyMasterRecoveryModeRest.modeFromString.
            builder.putString(Values.RECORVERY_MODE.getName(),
                    AnStandbyMasterRecoveryModeRest.toString(source.getRecoveryMode().get()));
        }
        if (source.getRecoveryConditionName().isPresent()) {
            builder.putString(Values.RECOVERY_CONDITION.getName(),
                    source.getRecoveryConditionName().get().toString());
        }
        if (!source.getRecoveryHold().isDefault()) {
            builder.putInt(Values.RECOVERY_HOLD_TIMEOUT.getName(), source.getRecoveryHold().get().intValue());
        }
        if (!source.getRecoveryTimeout().isDefault()) {
            builder.putInt(Values.RECOVERY_TIMEOUT.getName(), source.getRecoveryTimeout().get().intValue());
        }

        // Unlike the scalar options above, both of these keys are written whatever their values
        // are.
        builder.putObject(Stores.REPLICATION_OPTIONS.getName(),
                ReplicationOptionsRest.toJson(source.getReplication()));
        builder.putBool(Values.DISABLED_HERE.getName(), source.isDisabledHere());
        return builder.build();
    }

    /**
     * Same merge as copyWithJson with the default instance as the base, so every option missing
     * from the JSON takes its default.
     */
    public static HotStandbyMasterOptions fromJson(JsonObject source) {
        return copyWithJson(HotStandbyMasterOptions.getDefaultInstance(), source);
    }

    /**
     * Each key is looked up and converted through a PbOptional, and a setter runs only when the
     * result is present. A missing key, or a conversion that yields no value, leaves the base
     * object's setting in place. The base object is read only through newBuilder and
     * getReplication.
     */
    public static HotStandbyMasterOptions copyWithJson(HotStandbyMasterOptions object, JsonObject source) {
        HotStandbyMasterOptions.Builder builder = object.newBuilder();
        PbOptional<Boolean> isActoveInMaintenanceModeOptional = source.getBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getName());
        if (isActoveInMaintenanceModeOptional.isPresent()) {
            builder.setMaintenanceActive(isActoveInMaintenanceModeOptional.get());
        }
        // Condition and client names are passed to their setters as the PbOptional itself, while
        // the numeric, mode and boolean options below pass the unwrapped value.
        PbOptional<CsObjectRecordName> activeConditionNameOptional =
                CsObjectRecordName.fromString(source.getString(Values.ACTIVE_CONDITION.getName()));
        if (activeConditionNameOptional.isPresent()) {
            builder.setConditionName(activeConditionNameOptional);
        }
        PbOptional<CsObjectRecordName> ipcClientNameOptional =
                CsObjectRecordName.fromString(source.getString(Values.IPC_CLIENT_NAME.getName()));
        if (ipcClientNameOptional.isPresent()) {
            builder.setLinkIpcClientName(ipcClientNameOptional);
        }
        // For example, with no "minLinkRetryTimeout" key the base object's minimum retry timeout
        // carries over unchanged.
        PbOptional<PbIntPositive> minLinkRetryTimeoutOptional =
                PbIntPositive.fromInt(source.getInt(Values.MIN_LINK_RETRY_TIMEOUT.getName()));
        if (minLinkRetryTimeoutOptional.isPresent()) {
            builder.setLinkMinRetryTimeout(minLinkRetryTimeoutOptional.get());
        }
        PbOptional<PbIntPositive> maxLinkRetryTimeoutOptional =
                PbIntPositive.fromInt(source.getInt(Values.MAX_LINK_RETRY_TIMEOUT.getName()));
        if (maxLinkRetryTimeoutOptional.isPresent()) {
            builder.setLinkMaxRetryTimeout(maxLinkRetryTimeoutOptional.get());
        }
        PbOptional<PbIntPositive> linkPingIntervalOptional =
                PbIntPositive.fromInt(source.getInt(Values.LINK_PING_INTERVAL.getName()));
        if (linkPingIntervalOptional.isPresent()) {
            builder.setLinkPingInterval(linkPingIntervalOptional.get());
        }
        PbOptional<PbIntPositive> linkStandbyTimeoutOptional =
                PbIntPositive.fromInt(source.getInt(Values.LINK_STANDBY_TIMEOUT.getName()));
        if (linkStandbyTimeoutOptional.isPresent()) {
            builder.setLinkActivityTimeout(linkStandbyTimeoutOptional.get());
        }
        PbOptional<CsObjectRecordName> handoverConditionOptional =
                CsObjectRecordName.fromString(source.getString(Values.HANDOVER_CONDITION.getName()));
        if (handoverConditionOptional.isPresent()) {
            builder.setHandoverConditionName(handoverConditionOptional);
        }
        PbOptional<PbIntPositive> handoverHoldTimeoutOptional =
                PbIntPositive.fromInt(source.getInt(Values.HANDOVER_HOLD_TIMEOUT.getName()));
        if (handoverHoldTimeoutOptional.isPresent()) {
            builder.setHandoverHold(handoverHoldTimeoutOptional.get());
        }
        PbOptional<AnStandbyMasterRecoveryMode> recoveryModeOptional =
                AnStandbyMasterRecoveryModeRest.modeFromString(source.getString(Values.RECORVERY_MODE.getName()));
        if (recoveryModeOptional.isPresent()) {
            builder.setRecoveryMode(recoveryModeOptional.get());
        }
        PbOptional<CsObjectRecordName> recoveryConditionOptional =
                CsObjectRecordName.fromString(source.getString(Values.RECOVERY_CONDITION.getName()));
        if (recoveryConditionOptional.isPresent()) {
            builder.setRecoveryConditionName(recoveryConditionOptional);
        }
        PbOptional<PbIntPositive> recoveryHoldTimeoutOptional =
                PbIntPositive.fromInt(source.getInt(Values.RECOVERY_HOLD_TIMEOUT.getName()));
        if (recoveryHoldTimeoutOptional.isPresent()) {
            builder.setRecoveryHold(recoveryHoldTimeoutOptional.get());
        }
        PbOptional<PbIntPositive> recoveryOptionalOptional =
                PbIntPositive.fromInt(source.getInt(Values.RECOVERY_TIMEOUT.getName()));
        if (recoveryOptionalOptional.isPresent()) {
            builder.setRecoveryTimeout(recoveryOptionalOptional.get());
        }

        // The nested replication object is merged onto the base object's own replication options,
        // not onto defaults, so replication fields missing from the JSON also keep their earlier
        // values.
        PbOptional<JsonObject> replicationOpitonsObjectOptional =
                source.getObject(Stores.REPLICATION_OPTIONS.getName());
        if (replicationOpitonsObjectOptional.isPresent()) {
            builder.setReplication(
                    ReplicationOptionsRest.copyWithJson(
                            object.getReplication(),
                            replicationOpitonsObjectOptional.get()));
        }
        // disabledHere follows the same rule: when the key is absent, the base object's flag
        // stays.
        PbOptional<Boolean> disabledHereOptional = source.getBool(Values.DISABLED_HERE.getName());
        if (disabledHereOptional.isPresent()) {
            builder.setDisabledHere(disabledHereOptional.get());
        }
        return builder.build();
    }

}
