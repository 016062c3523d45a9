/*
 * Maps each hot standby link status to its REST string and back, through two fixed lookup tables
 * built once when the class loads. Each mapped constant uses a string equal to its own constant
 * name. Both tables must list the same six pairs, so that a status read back from its string gives
 * the same constant.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyLinkStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

public class HotStandbyLinkStatusRest
{
    private static final String DISABLED = "DISABLED";
    private static final String ESTABLISHING = "ESTABLISHING";
    private static final String ACTIVE = "ACTIVE";
    private static final String ERROR = "ERROR";
    private static final String NOT_COMMITTED = "NOT_COMMITTED";
    private static final String UNKNOWN = "UNKNOWN";

    private static final Map< HotStandbyLinkStatus, String > STATUS_TO_STRING = new HashMap< HotStandbyLinkStatus, String >();

    static
    {
        STATUS_TO_STRING.put( HotStandbyLinkStatus.DISABLED, DISABLED );
        STATUS_TO_STRING.put( HotStandbyLinkStatus.ESTABLISHING, ESTABLISHING );
        STATUS_TO_STRING.put( HotStandbyLinkStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbyLinkStatus.ERROR, ERROR );
        STATUS_TO_STRING.put( HotStandbyLinkStatus.NOT_COMMITTED, NOT_COMMITTED );
        STATUS_TO_STRING.put( HotStandbyLinkStatus.UNKNOWN, UNKNOWN );
    }

    /**
     * This table is declared after the first static block but before its own, since a static block
     * may not use a field declared below it.
     */
    private static final Map< String, HotStandbyLinkStatus > STRING_TO_STATUS = new HashMap< String, HotStandbyLinkStatus >();

    static
    {
        STRING_TO_STATUS.put( DISABLED, HotStandbyLinkStatus.DISABLED );
        STRING_TO_STATUS.put( ESTABLISHING, HotStandbyLinkStatus.ESTABLISHING );
        STRING_TO_STATUS.put( ACTIVE, HotStandbyLinkStatus.ACTIVE );
        STRING_TO_STATUS.put( ERROR, HotStandbyLinkStatus.ERROR );
        STRING_TO_STATUS.put( NOT_COMMITTED, HotStandbyLinkStatus.NOT_COMMITTED );
        STRING_TO_STATUS.put( UNKNOWN, HotStandbyLinkStatus.UNKNOWN );
    }

    public static final String statusToString( final HotStandbyLinkStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    public static final HotStandbyLinkStatus stringToStatus( final String str )
    {
        PbArguments.checkNotNull( str, "str" );

        // The lookup is exact and case sensitive. For example, "active" finds no entry, and the
        // null result is handed to the assertion.
        final HotStandbyLinkStatus status = STRING_TO_STATUS.get( str );

        PbAsserts.assertNotNull( status, "status" );

        return status;
    }
}
