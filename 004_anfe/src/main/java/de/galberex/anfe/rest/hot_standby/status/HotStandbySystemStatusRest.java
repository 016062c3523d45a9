/*
 * Maps hot standby system status constants to the strings used in REST output and parses them
 * back. The two static tables are built once at class load and hold five pairs each, with every
 * string equal to its constant's name. HotStandbyStatusRest uses statusToString for both the
 * master and the slave status.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbySystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

public class HotStandbySystemStatusRest
{
    private static final String OUT_OF_SERVICE = "OUT_OF_SERVICE";
    private static final String ACTIVE = "ACTIVE";
    private static final String STANDBY = "STANDBY";
    private static final String NOT_COMMITTED = "NOT_COMMITTED";
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Kept in step with STRING_TO_STATUS. A constant missing from either table makes the matching
     * conversion meet the null assertion.
     */
    private static final Map< HotStandbySystemStatus, String > STATUS_TO_STRING = new HashMap< HotStandbySystemStatus, String >();

    static
    {
        STATUS_TO_STRING.put( HotStandbySystemStatus.OUT_OF_SERVICE, OUT_OF_SERVICE );
        STATUS_TO_STRING.put( HotStandbySystemStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbySystemStatus.STANDBY, STANDBY );
        STATUS_TO_STRING.put( HotStandbySystemStatus.NOT_COMMITTED, NOT_COMMITTED );
        STATUS_TO_STRING.put( HotStandbySystemStatus.UNKNOWN, UNKNOWN );
    }

    private static final Map< String, HotStandbySystemStatus > STRING_TO_STATUS = new HashMap< String, HotStandbySystemStatus >();

    static
    {
        STRING_TO_STATUS.put( OUT_OF_SERVICE, HotStandbySystemStatus.OUT_OF_SERVICE );
        STRING_TO_STATUS.put( ACTIVE, HotStandbySystemStatus.ACTIVE );
        STRING_TO_STATUS.put( STANDBY, HotStandbySystemStatus.STANDBY );
        STRING_TO_STATUS.put( NOT_COMMITTED, HotStandbySystemStatus.NOT_COMMITTED );
        STRING_TO_STATUS.put( UNKNOWN, HotStandbySystemStatus.UNKNOWN );
    }

    /**
     * Used for outgoing JSON. A status without an entry is caught by the assertion instead of
     * being written as a null string.
     */
    public static final String statusToString( final HotStandbySystemStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    public static final HotStandbySystemStatus stringToStatus( final String str )
    {
        PbArguments.checkNotNull( str, "str" );

        // Case and spelling must match exactly. "OUT_OF_SERVICE" maps to OUT_OF_SERVICE, whereas
        // "OUT OF SERVICE" has no entry.
        final HotStandbySystemStatus status = STRING_TO_STATUS.get( str );

        PbAsserts.assertNotNull( status, "status" );

        return status;
    }
}
