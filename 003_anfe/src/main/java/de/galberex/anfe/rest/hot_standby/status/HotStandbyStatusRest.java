/*
 * Builds the wire-side hot standby status from the configuration-side HotStandbyStatus plus the
 * record name passed as id, renaming master and slave fields to main and standby. Link and system
 * statuses and the optional role statuses go through the matching converters in this package,
 * whose lookups end in an assertion rather than returning null for an unmapped constant. Optional
 * source values are set only when present, so an absent role status or enabled flag leaves that
 * builder field unset.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyStatus;
import de.galberex.cs.object.CsObjectRecordName;

/**
 * Helps to convert class {@link HotStandbyStatus} to {@link AnfeIpcxHotStandbyStatus}.
 */
public class HotStandbyStatusRest {

    /**
     * Convert {@link HotStandbyStatus} to {@link AnfeIpcxHotStandbyStatus}.
     *
     * @param id
     *            is the hot standby id
     * @param source
     *            is a HotStandbyStatus
     * @return the related AnfeIpcxHotStandbyStatus representation
     */
    public static AnfeIpcxHotStandbyStatus toIpcxStruct(final CsObjectRecordName id, final HotStandbyStatus source) {
        final AnfeIpcxHotStandbyStatus.Builder builder = AnfeIpcxHotStandbyStatus.Builder.newInstance();

        builder.setHotStandbyId(id);
        builder.setMainStatus(HotStandbySystemStatusRest.toRestType(source.getMasterStatus()));
        builder.setMainLinkActive(source.isMasterLinkActive());
        builder.setStandbyStatus(HotStandbySystemStatusRest.toRestType(source.getSlaveStatus()));
        builder.setStandbyLinkActive(source.isSlaveLinkActive());
        builder.setLinkStatus(HotStandbyLinkStatusRest.toRestType(source.getLinkStatus()));

        // Role statuses are optional on the source, and the converter only ever receives the
        // unwrapped value, so an absent status never reaches its null check.
        if (source.getMasterRoleStatus().isPresent()) {
            builder.setMainRoleStatus(HotStandbyMasterRoleStatusRest.toRestType(source.getMasterRoleStatus().get()));
        }

        if (source.getSlaveRoleStatus().isPresent()) {
            builder.setStandbyRoleStatus(HotStandbySlaveRoleStatusRest.toRestType(source.getSlaveRoleStatus().get()));
        }

        builder.setHandoverPossible(source.isHandoverPossible());
        builder.setRecoveryPossible(source.isRecoveryPossible());
        builder.setOnlyImmediateRoleChangePossible(source.isOnlyImmediateRoleChangePossible());

        // The enabled flag may be absent, whereas whether it can be set is always copied.
        if (source.getMasterEnabled().isPresent()) {
            builder.setMainEnabled(source.getMasterEnabled().get());
        }

        builder.setMainSetEnabledPossible(source.isMasterSetEnabledPossible());

        if (source.getSlaveEnabled().isPresent()) {
            builder.setStandbyEnabled(source.getSlaveEnabled().get());
        }

        builder.setStandbySetEnabledPossible(source.isSlaveSetEnabledPossible());

        return builder.build();
    }

}
