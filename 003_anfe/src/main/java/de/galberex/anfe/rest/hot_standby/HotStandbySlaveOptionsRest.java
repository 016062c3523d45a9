package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyStandbyOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyStandbyOptions;

/**
 * Restricted Communication object for {@link HotStandbyStandbyOptions}
 */
public class HotStandbySlaveOptionsRest {

    /**
     * Copy storage into a protobuf type
     *
     * @param source
     *            to copy
     * @return copyied object
     */
    public static AnfeIpcxHotStandbyStandbyOptions toIpcxStruct(final HotStandbyStandbyOptions source) {
        final AnfeIpcxHotStandbyStandbyOptions.Builder builder = AnfeIpcxHotStandbyStandbyOptions.Builder.newInstance();

        // A maintenance flag still at its default is left unset, so the struct omits it and the
        // receiver keeps its own default.
        if (!source.getMaintenanceActive().isDefault()) {
            builder.setActiveInMaintenanceMode(source.getMaintenanceActive().get());
        }

        // Condition names are always copied, even when they hold their default value.
        builder.setActiveCondition(source.getConditionName());

        // A timeout still at its default is left out of the struct, the same way as the
        // maintenance flag.
        if (!source.getLinkInitialStandbyTimeout().isDefault()) {
            builder.setInitialStandbyTimeout(source.getLinkInitialStandbyTimeout().get());
        }

        builder.setRecoveryCondition(source.getRecoveryConditionName());
        // Replication options are always nested in the struct, but on the way back they are only
        // read when present.
        builder.setReplicationOptions(ReplicationOptionsRest.toIpcxStruct(source.getReplication()));
        builder.setDisabledHere(source.isDisabledHere());

        return builder.build();
    }

    /**
     * Copy storage from a protobuf type
     *
     * @param restStruct
     *            is protobuf storage as source
     * @return Storage copy
     */
    public static HotStandbyStandbyOptions fromIpcxStruct(final AnfeIpcxHotStandbyStandbyOptions restStruct) {
        // Every field absent from the struct keeps the builder's default.
        final HotStandbyStandbyOptions.Builder builder = HotStandbyStandbyOptions.Builder.newInstance();
        if (restStruct.getActiveInMaintenanceMode().isPresent()) {
            builder.setMaintenanceActive(restStruct.getActiveInMaintenanceMode().get());
        }
        // Condition names are copied unconditionally, unlike the optional fields around them.
        builder.setConditionName(restStruct.getActiveCondition());
        builder.setRecoveryConditionName(restStruct.getRecoveryCondition());
        if (restStruct.getInitialStandbyTimeout().isPresent()) {
            builder.setLinkInitialStandbyTimeout(restStruct.getInitialStandbyTimeout().get());
        }
        if (restStruct.getReplicationOptions().isPresent()) {
            builder.setReplication(ReplicationOptionsRest.fromIpcxStruct(restStruct.getReplicationOptions().get()));
        }
        if (restStruct.getDisabledHere().isPresent()) {
            builder.setDisabledHere(restStruct.getDisabledHere().get());
        }
        return builder.build();
    }


}
