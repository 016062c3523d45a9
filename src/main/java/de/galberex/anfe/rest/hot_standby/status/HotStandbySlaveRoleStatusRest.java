/*
 * Translates the standby role status between the configuration enum and the wire enum in both
 * directions through two lookup maps of four entries each. It also renders a separate
 * HotStandbySlaveRoleStatus type as its constant name through a third map. The maps are filled in
 * static blocks at class load and only read later. Each method checks its argument, looks it up
 * and asserts on the result, so an unmapped constant ends in the assertion instead of returning
 * null.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyStandbyRoleStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbySlaveRoleStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveRoleStatus;

/**
 * Helps to convert enumeration {@link HotStandbyStandbyRoleStatus} to {@link AnfeIpcxHotStandbySlaveRoleStatus} and back.
 */
public class HotStandbySlaveRoleStatusRest {

    /**
     * Mapping between {@link HotStandbyStandbyRoleStatus} and {@link AnfeIpcxHotStandbySlaveRoleStatus}.
     */
    private static final Map<HotStandbyStandbyRoleStatus, AnfeIpcxHotStandbySlaveRoleStatus> STATUS_TO_REST_TYPE = new HashMap<>();

    static {
        // Each constant maps to its same-named wire constant, for example RECOVERY_CONDITION to
        // RECOVERY_CONDITION; a constant added to the enum needs an entry here and in the reverse
        // map.
        STATUS_TO_REST_TYPE.put(HotStandbyStandbyRoleStatus.INACTIVE, AnfeIpcxHotStandbySlaveRoleStatus.INACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbyStandbyRoleStatus.CONDITION, AnfeIpcxHotStandbySlaveRoleStatus.CONDITION);
        STATUS_TO_REST_TYPE.put(HotStandbyStandbyRoleStatus.ACTIVE, AnfeIpcxHotStandbySlaveRoleStatus.ACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbyStandbyRoleStatus.RECOVERY_CONDITION,
                AnfeIpcxHotStandbySlaveRoleStatus.RECOVERY_CONDITION);
    }

    /**
     * Mapping between {@link AnfeIpcxHotStandbySlaveRoleStatus} and {@link HotStandbyStandbyRoleStatus}.
     */
    private static final Map<AnfeIpcxHotStandbySlaveRoleStatus, HotStandbyStandbyRoleStatus> REST_TYPE_TO_STATUS = new HashMap<>();

    static {
        // Exact inverse of the map above, so converting to the wire type and back yields the
        // starting constant.
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySlaveRoleStatus.INACTIVE, HotStandbyStandbyRoleStatus.INACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySlaveRoleStatus.CONDITION, HotStandbyStandbyRoleStatus.CONDITION);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySlaveRoleStatus.ACTIVE, HotStandbyStandbyRoleStatus.ACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySlaveRoleStatus.RECOVERY_CONDITION,
                HotStandbyStandbyRoleStatus.RECOVERY_CONDITION);
    }

    /**
     * Convert {@link HotStandbyStandbyRoleStatus} to {@link AnfeIpcxHotStandbySlaveRoleStatus}.
     *
     * @param status
     *            is a HotStandbyStandbyRoleStatus
     * @return the related AnfeIpcxHotStandbySlaveRoleStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final AnfeIpcxHotStandbySlaveRoleStatus toRestType(final HotStandbyStandbyRoleStatus status) {
        PbArguments.checkNotNull(status, "status");

        // HashMap.get returns null for a constant missing from the map, which is left to the
        // following assertion.
        final AnfeIpcxHotStandbySlaveRoleStatus restType = STATUS_TO_REST_TYPE.get(status);

        PbAsserts.assertNotNull(restType, "restType");
        return restType;
    }

    /**
     * Convert {@link AnfeIpcxHotStandbySlaveRoleStatus} to {@link HotStandbyStandbyRoleStatus}.
     *
     * @param restType
     *            is an AnfeIpcxHotStandbySlaveRoleStatus
     * @return the related HotStandbyStandbyRoleStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final HotStandbyStandbyRoleStatus fromRestType(final AnfeIpcxHotStandbySlaveRoleStatus restType) {
        PbArguments.checkNotNull(restType, "restType");

        // Same lookup in reverse; an unmapped wire constant gives null here.
        final HotStandbyStandbyRoleStatus status = REST_TYPE_TO_STATUS.get(restType);

        PbAsserts.assertNotNull(status, "status");

        return status;
    }


    /**
     * The parameter is HotStandbySlaveRoleStatus, not the HotStandbyStandbyRoleStatus used by the
     * converters, and it has its own map of names.
     */
    public static final String statusToString( final HotStandbySlaveRoleStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    private static final String INACTIVE = "INACTIVE";

    private static final String CONDITION = "CONDITION";

    private static final String ACTIVE = "ACTIVE";

    private static final String RECOVERY_CONDITION = "RECOVERY_CONDITION";

    /**
     * Declared before the static block that fills it, because static initializers run in textual
     * order.
     */
    private static final Map< HotStandbySlaveRoleStatus, String > STATUS_TO_STRING = new HashMap< HotStandbySlaveRoleStatus, String >();

    static
    {
        // Four entries, one per name constant; INACTIVE renders as "INACTIVE".
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.INACTIVE, INACTIVE );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.CONDITION, CONDITION );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbySlaveRoleStatus.RECOVERY_CONDITION, RECOVERY_CONDITION );
    }
}
