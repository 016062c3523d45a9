/*
 * Turns a hot standby status snapshot into two outward forms: a JSON object for REST replies, and
 * an AnfeIpcxHotStandbyStatus struct tagged with a hot standby id. Both methods read the same
 * getters in the same order. Both write the master side under "main" names and the slave side
 * under "standby" names, and both leave the two role statuses and the two enabled flags unset when
 * they are absent. The JSON form sends the system, link and role statuses as strings through the
 * per-type status Rest classes.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.base.JsonObject;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyMasterRoleStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbySlaveRoleStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class HotStandbyStatusRest
{
    /**
     * Fourteen keys, one per written field. The enum is private, so the key names are reachable
     * only through toJson's output.
     */
    private enum Values
    {
        MASTER_STATUS( "mainStatus" ), MASTER_LINK_ACTIVE( "mainLinkActive" ), SLAVE_STATUS( "standbyStatus" ),
        SLAVE_LINK_ACTIVE( "standbyLinkActive" ), LINK_STATUS( "linkStatus" ), MASTER_ROLE_STATUS( "mainRoleStatus" ),
        SLAVE_ROLE_STATUS( "standbyRoleStatus" ), HANDOVER_POSSIBLE( "handoverPossible" ),
        RECOVERY_POSSIBLE( "recoveryPossible" ), ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE( "onlyImmediateRoleChangePossible" ),
        MASTER_ENABLED( "mainEnabled" ), MASTER_SET_ENABLED_POSSIBLE( "mainSetEnabledPossible" ),
        SLAVE_ENABLED( "standbyEnabled" ), SLAVE_SET_ENABLED_POSSIBLE( "standbySetEnabledPossible" );

        private final String name;

        Values( final String name )
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    public static JsonObject toJson( final HotStandbyStatus source )
    {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Both system statuses use HotStandbySystemStatusRest, so master and slave share one
        // string table. A master in STANDBY, for example, is written as "mainStatus": "STANDBY".
        builder.putString( Values.MASTER_STATUS.getName(),
            HotStandbySystemStatusRest.statusToString( source.getMasterStatus() ) );
        builder.putBool( Values.MASTER_LINK_ACTIVE.getName(), source.isMasterLinkActive() );
        builder.putString( Values.SLAVE_STATUS.getName(),
            HotStandbySystemStatusRest.statusToString( source.getSlaveStatus() ) );
        builder.putBool( Values.SLAVE_LINK_ACTIVE.getName(), source.isSlaveLinkActive() );
        builder.putString( Values.LINK_STATUS.getName(), HotStandbyLinkStatusRest.statusToString( source.getLinkStatus() ) );

        // A role status may be absent. In that case its key is missing from the object altogether,
        // rather than being written with a placeholder value.
        if( source.getMasterRoleStatus().isPresent() )
        {
            builder.putString( Values.MASTER_ROLE_STATUS.getName(),
                HotStandbyMasterRoleStatusRest.statusToString( source.getMasterRoleStatus().get() ) );
        }

        if( source.getSlaveRoleStatus().isPresent() )
        {
            builder.putString( Values.SLAVE_ROLE_STATUS.getName(),
                HotStandbySlaveRoleStatusRest.statusToString( source.getSlaveRoleStatus().get() ) );
        }

        builder.putBool( Values.HANDOVER_POSSIBLE.getName(), source.isHandoverPossible() );
        builder.putBool( Values.RECOVERY_POSSIBLE.getName(), source.isRecoveryPossible() );
        builder.putBool( Values.ONLY_IMMEDIATE_ROLE_CHANGE_POSSIBLE.getName(), source.isOnlyImmediateRoleChangePossible() );

        // The enabled flags are optional too, but the set-enabled-possible flags that follow them
        // are always written.
        if( source.getMasterEnabled().isPresent() )
        {
            builder.putBool( Values.MASTER_ENABLED.getName(), source.getMasterEnabled().get() );
        }

        builder.putBool( Values.MASTER_SET_ENABLED_POSSIBLE.getName(), source.isMasterSetEnabledPossible() );

        if( source.getSlaveEnabled().isPresent() )
        {
            builder.putBool( Values.SLAVE_ENABLED.getName(), source.getSlaveEnabled().get() );
        }

        builder.putBool( Values.SLAVE_SET_ENABLED_POSSIBLE.getName(), source.isSlaveSetEnabledPossible() );

        return builder.build();
    }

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

        // The id is not part of HotStandbyStatus and is taken from the caller, so the same status
        // can be tagged for any hot standby.
        builder.setHotStandbyId(id);
        builder.setMainStatus(HotStandbySystemStatusRest.toRestType(source.getMasterStatus()));
        builder.setMainLinkActive(source.isMasterLinkActive());
        builder.setStandbyStatus(HotStandbySystemStatusRest.toRestType(source.getSlaveStatus()));
        builder.setStandbyLinkActive(source.isSlaveLinkActive());
        builder.setLinkStatus(HotStandbyLinkStatusRest.toRestType(source.getLinkStatus()));

        // Role statuses are optional. When absent, they are left unset instead of being converted.
        // The role status enums of both sides have the same constant names.
        if (source.getMasterRoleStatus().isPresent()) {
            // valueOf throws IllegalArgumentException when no struct constant has the same name,
            // so the two enums must gain constants together. RECOVERY_HOLD, for example, becomes
            // AnfeIpcxHotStandbyMasterRoleStatus.RECOVERY_HOLD.
            builder.setMainRoleStatus(AnfeIpcxHotStandbyMasterRoleStatus.valueOf(source.getMasterRoleStatus().get().name()));
        }

        if (source.getSlaveRoleStatus().isPresent()) {
            builder.setStandbyRoleStatus(AnfeIpcxHotStandbySlaveRoleStatus.valueOf(source.getSlaveRoleStatus().get().name()));
        }

        // These three flags are plain booleans and are copied in every case.
        builder.setHandoverPossible(source.isHandoverPossible());
        builder.setRecoveryPossible(source.isRecoveryPossible());
        builder.setOnlyImmediateRoleChangePossible(source.isOnlyImmediateRoleChangePossible());

        // As in toJson, an absent enabled flag is left unset in the struct.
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
