/*
 * Converts main-system hot standby options between the config object and the IPC struct.
 * toIpcxStruct copies the condition names and the IPC client name as they are, but writes each
 * optional setting only when it differs from its default, so the struct carries just the changed
 * values. copyFromRestStruct applies only the fields present in a struct onto a builder taken from
 * an existing object, leaving every other field as that object had it. fromIpcxStruct is that
 * merge applied to the default instance, so absent fields come back as defaults. Replication
 * options go through ReplicationOptionsRest in both directions.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyMainOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyMasterOptions;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyMasterRecoveryMode;
import de.galberex.xzwo.an_standby.main.AnStandbyMainRecoveryMode;

public class HotStandbyMasterOptionsRest
{
    public static AnfeIpcxHotStandbyMasterOptions
    toIpcxStruct(HotStandbyMainOptions source) {
        final AnfeIpcxHotStandbyMasterOptions.Builder builder =
                AnfeIpcxHotStandbyMasterOptions.Builder.newInstance();

        // Leaving a builder field unset whenever the source value is at its default means the
        // struct omits it; on the way back that absence keeps the receiving object's own value, so
        // defaults survive a round trip.
        if (!source.getMaintenanceActive().isDefault()) {
            builder.setActiveInMaintenanceMode(source.getMaintenanceActive().get());
        }

        // The active condition and the IPC client name are copied without any default check, so
        // they are always set in the struct.
        builder.setActiveCondition(source.getConditionName());
        builder.setIpcClientId(source.getLinkIpcClientName());

        if (!source.getLinkMinRetryTimeout().isDefault()) {
            builder.setMinLinkRetryTimeout(source.getLinkMinRetryTimeout().get());
        }

        if (!source.getLinkMaxRetryTimeout().isDefault()) {
            builder.setMaxLinkRetryTimeout(source.getLinkMaxRetryTimeout().get());
        }

        if (!source.getLinkPingInterval().isDefault()) {
            builder.setLinkPingInterval(source.getLinkPingInterval().get());
        }

        if (!source.getLinkActivityTimeout().isDefault()) {
            builder.setLinkActivityTimeout(source.getLinkActivityTimeout().get());
        }

        // The handover condition is always copied, while its hold timeout follows the same
        // default-skipping rule as the link settings.
        builder.setHandoverCondition(source.getHandoverConditionName());
        if (!source.getHandoverHold().isDefault()) {
            builder.setHandoverHoldTimeout(source.getHandoverHold().get());
        }

        // The mode is translated to the IPC enum through fromXzwoType; copyFromRestStruct reverses
        // this with getXzwoType.
        if (!source.getRecoveryMode().isDefault()) {
            builder.setRecoveryMode(AnfeIpcxHotStandbyMasterRecoveryMode
                    .fromXzwoType(source.getRecoveryMode().get()));
        }

        builder.setRecoveryCondition(source.getRecoveryConditionName());

        if (!source.getRecoveryHold().isDefault()) {
            builder.setRecoveryHoldTimeout(source.getRecoveryHold().get());
        }
        if (!source.getRecoveryTimeout().isDefault()) {
            builder.setRecoveryTimeout(source.getRecoveryTimeout().get());
        }

        // Replication is always written, even when at default, whereas copyFromRestStruct applies
        // it only when the struct holds it.
        builder.setReplicationOptions(ReplicationOptionsRest
                .toIpcxStruct(source.getReplication()));

        // disabledHere is always written here, but it is read back only when present.
        builder.setDisabledHere(source.isDisabledHere());

        return builder.build();
    }

    public static HotStandbyMainOptions
    fromIpcxStruct(AnfeIpcxHotStandbyMasterOptions restStruct)
    {
        // Starting from the default instance means any field missing from the struct ends up at
        // its default value.
        return copyFromRestStruct(HotStandbyMainOptions.getDefaultInstance(), restStruct);
    }

    public static HotStandbyMainOptions
    copyFromRestStruct(HotStandbyMainOptions object, AnfeIpcxHotStandbyMasterOptions restStruct)
    {
        // A builder from the given object makes this a partial update: for example, a struct
        // holding only a ping interval changes just that value and the names read below.
        final HotStandbyMainOptions.Builder builder = object.newBuilder();

        if (restStruct.getActiveInMaintenanceMode().isPresent()) {
            builder.setMaintenanceActive(restStruct.getActiveInMaintenanceMode().get());
        }

        // These two are taken without a presence check, so the struct's values always replace the
        // object's.
        builder.setConditionName(restStruct.getActiveCondition());
        builder.setLinkIpcClientName(restStruct.getIpcClientId());

        // Both link option are optional  ---------------------

        if (restStruct.getMinLinkRetryTimeout().isPresent()) {

            // The minimum link retry timeout is applied only when present, so an absent value
            // keeps the object's current one.
            builder.setLinkMinRetryTimeout(restStruct.getMinLinkRetryTimeout().get());
        }

        // toIpcxStruct writes the max link retry timeout only when it is not at its default.
        if (restStruct.getMaxLinkRetryTimeout().isPresent()) {

            builder.setLinkMaxRetryTimeout(restStruct.getMaxLinkRetryTimeout().get());
        }

        // ----------------------------------------------------

        if (restStruct.getLinkPingInterval().isPresent()) {
            builder.setLinkPingInterval(restStruct.getLinkPingInterval().get());
        }

        if (restStruct.getLinkActivityTimeout().isPresent()) {
            builder.setLinkActivityTimeout(restStruct.getLinkActivityTimeout().get());
        }

        builder.setHandoverConditionName(restStruct.getHandoverCondition());
        if (restStruct.getHandoverHoldTimeout().isPresent()) {
            builder.setHandoverHold(restStruct.getHandoverHoldTimeout().get());
        }

        // An absent mode keeps the object's current mode; a present one is converted back from the
        // IPC enum.
        if (restStruct.getRecoveryMode().isPresent()) {

            final AnStandbyMainRecoveryMode recoveryMode = restStruct.getRecoveryMode()
                    .get()
                    .getXzwoType();

            builder.setRecoveryMode(recoveryMode);
        }

        // The recovery condition is copied unconditionally, like the other condition names.
        builder.setRecoveryConditionName(restStruct.getRecoveryCondition());

        if (restStruct.getRecoveryHoldTimeout().isPresent()) {
            builder.setRecoveryHold(restStruct.getRecoveryHoldTimeout().get());
        }
        if (restStruct.getRecoveryTimeout().isPresent()) {
            builder.setRecoveryTimeout(restStruct.getRecoveryTimeout().get());
        }

        // A present replication struct is converted as a whole by
        // ReplicationOptionsRest.fromIpcxStruct and replaces the object's replication settings.
        if (restStruct.getReplicationOptions().isPresent()) {

            builder.setReplication(ReplicationOptionsRest
                    .fromIpcxStruct(restStruct.getReplicationOptions().get()));
        }

        if (restStruct.getDisabledHere().isPresent()) {
            builder.setDisabledHere(restStruct.getDisabledHere().get());
        }

        return builder.build();
    }
}
