/*
 * Translates hot standby master role status constants to REST strings and back. Two HashMaps,
 * filled in static blocks in declaration order, hold the six pairs in each direction. Each string
 * equals its constant's name, so HANDOVER_HOLD_OR_CONDITION is sent as
 * "HANDOVER_HOLD_OR_CONDITION".
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyMasterRoleStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

public class HotStandbyMasterRoleStatusRest
{
    private static final String CONDITION = "CONDITION";
    private static final String ACTIVE = "ACTIVE";
    private static final String HANDOVER_HOLD_OR_CONDITION = "HANDOVER_HOLD_OR_CONDITION";
    private static final String INACTIVE = "INACTIVE";
    private static final String RECOVERY_HOLD = "RECOVERY_HOLD";
    private static final String RECOVERING = "RECOVERING";

    /**
     * A constant added to the enum must get an entry here and in the reverse table. Otherwise
     * statusToString finds no string for it, and the assertion below sees null.
     */
    private static final Map< HotStandbyMasterRoleStatus, String > STATUS_TO_STRING = new HashMap< HotStandbyMasterRoleStatus, String >();

    static
    {
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.CONDITION, CONDITION );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION, HANDOVER_HOLD_OR_CONDITION );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.INACTIVE, INACTIVE );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.RECOVERY_HOLD, RECOVERY_HOLD );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.RECOVERING, RECOVERING );
    }

    private static final Map< String, HotStandbyMasterRoleStatus > STRING_TO_STATUS = new HashMap< String, HotStandbyMasterRoleStatus >();

    static
    {
        STRING_TO_STATUS.put( CONDITION, HotStandbyMasterRoleStatus.CONDITION );
        STRING_TO_STATUS.put( ACTIVE, HotStandbyMasterRoleStatus.ACTIVE );
        STRING_TO_STATUS.put( HANDOVER_HOLD_OR_CONDITION, HotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION );
        STRING_TO_STATUS.put( INACTIVE, HotStandbyMasterRoleStatus.INACTIVE );
        STRING_TO_STATUS.put( RECOVERY_HOLD, HotStandbyMasterRoleStatus.RECOVERY_HOLD );
        STRING_TO_STATUS.put( RECOVERING, HotStandbyMasterRoleStatus.RECOVERING );
    }

    /**
     * A null status is rejected before the lookup, so a null in the assertion means only that the
     * status has no table entry.
     */
    public static final String statusToString( final HotStandbyMasterRoleStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    public static final HotStandbyMasterRoleStatus stringToStatus( final String str )
    {
        PbArguments.checkNotNull( str, "str" );

        // A string outside the six keys, such as "RECOVERY" or "recovering", has no entry. The
        // null lookup reaches the assertion rather than being returned directly.
        final HotStandbyMasterRoleStatus status = STRING_TO_STATUS.get( str );

        PbAsserts.assertNotNull( status, "status" );

        return status;
    }
}
