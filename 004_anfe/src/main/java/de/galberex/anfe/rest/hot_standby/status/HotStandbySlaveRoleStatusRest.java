/*
 * Converts the hot standby slave role status to a REST string and back, using two HashMaps filled
 * once in static blocks with four pairs each. The strings match the constant names, so INACTIVE,
 * CONDITION, ACTIVE and RECOVERY_CONDITION are sent as written.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbySlaveRoleStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

public class HotStandbySlaveRoleStatusRest
{
    private static final String INACTIVE = "INACTIVE";
    private static final String CONDITION = "CONDITION";
    private static final String ACTIVE = "ACTIVE";
    private static final String RECOVERY_CONDITION = "RECOVERY_CONDITION";

    private static final Map< HotStandbySlaveRoleStatus, String > STATUS_TO_STRING = new HashMap< HotStandbySlaveRoleStatus, String >();

    static
    {
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.INACTIVE, INACTIVE );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.CONDITION, CONDITION );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.RECOVERY_CONDITION, RECOVERY_CONDITION );
    }

    /**
     * Reverse of the table above. It must hold the same pairs, so that
     * stringToStatus(statusToString(s)) returns s for every mapped constant.
     */
    private static final Map< String, HotStandbySlaveRoleStatus > STRING_TO_STATUS = new HashMap< String, HotStandbySlaveRoleStatus >();

    static
    {
        STRING_TO_STATUS.put( INACTIVE, HotStandbySlaveRoleStatus.INACTIVE );
        STRING_TO_STATUS.put( CONDITION, HotStandbySlaveRoleStatus.CONDITION );
        STRING_TO_STATUS.put( ACTIVE, HotStandbySlaveRoleStatus.ACTIVE );
        STRING_TO_STATUS.put( RECOVERY_CONDITION, HotStandbySlaveRoleStatus.RECOVERY_CONDITION );
    }

    public static final String statusToString( final HotStandbySlaveRoleStatus status )
    {
        // A null status is rejected here, so the map lookup below never runs with a null key.
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    public static final HotStandbySlaveRoleStatus stringToStatus( final String str )
    {
        PbArguments.checkNotNull( str, "str" );

        // Matching is exact: "CONDITION" finds its constant, while "RECOVERY" or "condition" finds
        // none and yields null for the assertion.
        final HotStandbySlaveRoleStatus status = STRING_TO_STATUS.get( str );

        PbAsserts.assertNotNull( status, "status" );

        return status;
    }
}
