package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyLinkStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyLinkStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

/**
 * Helps to convert enumeration {@link HotStandbyLinkStatus} to {@link AnfeIpcxHotStandbyLinkStatus} and back.
 */
public class HotStandbyLinkStatusRest {

    /**
     * Name of disabled status in properties.
     */
    private static final String DISABLED = "DISABLED";

    /**
     * Name of establishing status in properties.
     */
    private static final String ESTABLISHING = "ESTABLISHING";

    /**
     * Name of active status in properties.
     */
    private static final String ACTIVE = "ACTIVE";

    /**
     * Name of error status in properties.
     */
    private static final String ERROR = "ERROR";

    /**
     * Name of not committed status in properties.
     */
    private static final String NOT_COMMITTED = "NOT_COMMITTED";

    /**
     * Name of unknown status in properties.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Mapping between {@link HotStandbyLinkStatus} and {@link AnfeIpcxHotStandbyLinkStatus}.
     */
    private static final Map<HotStandbyLinkStatus, AnfeIpcxHotStandbyLinkStatus> STATUS_TO_REST_TYPE = new HashMap<>();

    static {
        // Every constant must be listed here. A missing one makes the conversion fail at the
        // assertion instead of returning null.
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.DISABLED, AnfeIpcxHotStandbyLinkStatus.DISABLED);
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.ESTABLISHING, AnfeIpcxHotStandbyLinkStatus.ESTABLISHING);
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.ACTIVE, AnfeIpcxHotStandbyLinkStatus.ACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.ERROR, AnfeIpcxHotStandbyLinkStatus.ERROR);
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.NOT_COMMITTED, AnfeIpcxHotStandbyLinkStatus.NOT_COMMITTED);
        STATUS_TO_REST_TYPE.put(HotStandbyLinkStatus.UNKNOWN, AnfeIpcxHotStandbyLinkStatus.UNKNOWN);

    }

    /**
     * Mapping between {@link AnfeIpcxHotStandbyLinkStatus} and {@link HotStandbyLinkStatus}.
     */
    private static final Map<AnfeIpcxHotStandbyLinkStatus, HotStandbyLinkStatus> REST_TYPE_TO_STATUS = new HashMap<>();
    static {
        // This is the inverse of the map above. The two must be edited together to keep the
        // conversion symmetric.
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.DISABLED, HotStandbyLinkStatus.DISABLED);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.ESTABLISHING, HotStandbyLinkStatus.ESTABLISHING);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.ACTIVE, HotStandbyLinkStatus.ACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.ERROR, HotStandbyLinkStatus.ERROR);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.NOT_COMMITTED, HotStandbyLinkStatus.NOT_COMMITTED);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyLinkStatus.UNKNOWN, HotStandbyLinkStatus.UNKNOWN);
    }

    /**
     * Convert {@link HotStandbyLinkStatus} to {@link AnfeIpcxHotStandbyLinkStatus}.
     *
     * @param status
     *            is a HotStandbyLinkStatus
     * @return the related AnfeIpcxHotStandbyLinkStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final AnfeIpcxHotStandbyLinkStatus toRestType(final HotStandbyLinkStatus status) {
        // A null check comes first because a null key would simply miss the map and be reported as
        // a missing mapping.
        PbArguments.checkNotNull(status, "status");

        final AnfeIpcxHotStandbyLinkStatus restType = STATUS_TO_REST_TYPE.get(status);

        // A null lookup result means the map has no entry for this constant. It is turned into an
        // assertion failure so an unmapped value never travels on as null.
        PbAsserts.assertNotNull(restType, "restType");
        return restType;
    }

    /**
     * Convert {@link AnfeIpcxHotStandbyLinkStatus} to {@link HotStandbyLinkStatus}.
     *
     * @param restType
     *            is an AnfeIpcxHotStandbyLinkStatus
     * @return the related HotStandbyLinkStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final HotStandbyLinkStatus fromRestType(final AnfeIpcxHotStandbyLinkStatus restType) {
        PbArguments.checkNotNull(restType, "restType");

        final HotStandbyLinkStatus status = REST_TYPE_TO_STATUS.get(restType);

        // Same guard as in the other direction: a rest value with no local counterpart fails here.
        PbAsserts.assertNotNull(status, "status");

        return status;
    }


    public static final String statusToString( final HotStandbyLinkStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    /**
     * Every status constant needs an entry here, or statusToString fails its assertion for that
     * status.
     */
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
}
