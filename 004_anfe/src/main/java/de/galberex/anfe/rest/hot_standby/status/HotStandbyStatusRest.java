package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyStatus;
import de.galberex.base.JsonObject;

/**
 * Serialises the overall hot standby status; there is no fromJson, so this is output only.
 */
public class HotStandbyStatusRest
{
    /**
     * The JSON keys say "main" and "standby" where the constants say MASTER and SLAVE; only the
     * key strings reach clients, so they must not be renamed carelessly.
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

        // Both system statuses, the link status and all "possible" flags are always written; a
        // status without a mapping string fails the assertion in the converter.
        builder.putString( Values.MASTER_STATUS.getName(),
            HotStandbySystemStatusRest.statusToString( source.getMasterStatus() ) );
        builder.putBool( Values.MASTER_LINK_ACTIVE.getName(), source.isMasterLinkActive() );
        builder.putString( Values.SLAVE_STATUS.getName(),
            HotStandbySystemStatusRest.statusToString( source.getSlaveStatus() ) );
        builder.putBool( Values.SLAVE_LINK_ACTIVE.getName(), source.isSlaveLinkActive() );
        builder.putString( Values.LINK_STATUS.getName(), HotStandbyLinkStatusRest.statusToString( source.getLinkStatus() ) );

        // The role statuses and the enabled flags are optional, and their keys are left out
        // entirely when absent rather than written as null.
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
}
