/*
 * Translates the main role status between the configuration enum and the wire enum in both
 * directions through two hand-filled lookup maps. It also renders a separate
 * HotStandbyMasterRoleStatus type as its constant name through a third map. All three maps are
 * filled in static blocks when the class loads and are only read afterwards. Each lookup checks
 * its argument for null first and passes the result to an assertion, so a constant without an
 * entry ends in the assertion instead of a null return. Adding a constant to either enum needs a
 * matching entry in each map that covers it.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbyMainRoleStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbyMasterRoleStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterRoleStatus;

/**
 * Helps to convert enumeration {@link HotStandbyMainRoleStatus} to {@link AnfeIpcxHotStandbyMasterRoleStatus} and back.
 */
public class HotStandbyMasterRoleStatusRest {

    /**
     * Mapping between {@link HotStandbyMainRoleStatus} and {@link AnfeIpcxHotStandbyMasterRoleStatus}.
     */
    private static final Map<HotStandbyMainRoleStatus, AnfeIpcxHotStandbyMasterRoleStatus> STATUS_TO_REST_TYPE = new HashMap<>();

    static {
        // Six entries pair each constant with its same-named wire constant; for example
        // RECOVERY_HOLD maps to RECOVERY_HOLD, and fromRestType turns that back into
        // RECOVERY_HOLD.
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.CONDITION, AnfeIpcxHotStandbyMasterRoleStatus.CONDITION);
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.ACTIVE, AnfeIpcxHotStandbyMasterRoleStatus.ACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.HANDOVER_HOLD_OR_CONDITION,
                AnfeIpcxHotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION);
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.INACTIVE, AnfeIpcxHotStandbyMasterRoleStatus.INACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.RECOVERY_HOLD, AnfeIpcxHotStandbyMasterRoleStatus.RECOVERY_HOLD);
        STATUS_TO_REST_TYPE.put(HotStandbyMainRoleStatus.RECOVERING, AnfeIpcxHotStandbyMasterRoleStatus.RECOVERING);
    }

    /**
     * Mapping between {@link AnfeIpcxHotStandbyMasterRoleStatus} and {@link HotStandbyMainRoleStatus}.
     */
    private static final Map<AnfeIpcxHotStandbyMasterRoleStatus, HotStandbyMainRoleStatus> REST_TYPE_TO_STATUS = new HashMap<>();

    static {
        // This map mirrors the one above entry for entry, so toRestType followed by fromRestType
        // returns the starting constant; keep both in step when editing either.
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.CONDITION, HotStandbyMainRoleStatus.CONDITION);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.ACTIVE, HotStandbyMainRoleStatus.ACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION,
                HotStandbyMainRoleStatus.HANDOVER_HOLD_OR_CONDITION);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.INACTIVE, HotStandbyMainRoleStatus.INACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.RECOVERY_HOLD, HotStandbyMainRoleStatus.RECOVERY_HOLD);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbyMasterRoleStatus.RECOVERING, HotStandbyMainRoleStatus.RECOVERING);
    }

    /**
     * Convert {@link HotStandbyMainRoleStatus} to {@link AnfeIpcxHotStandbyMasterRoleStatus}.
     *
     * @param status
     *            is a HotStandbyMainRoleStatus
     * @return the related AnfeIpcxHotStandbyMasterRoleStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final AnfeIpcxHotStandbyMasterRoleStatus toRestType(final HotStandbyMainRoleStatus status) {
        PbArguments.checkNotNull(status, "status");

        // HashMap.get returns null for any constant not put into the map above, which is why the
        // assertion follows.
        final AnfeIpcxHotStandbyMasterRoleStatus restType = STATUS_TO_REST_TYPE.get(status);

        PbAsserts.assertNotNull(restType, "restType");
        return restType;
    }

    /**
     * Convert {@link AnfeIpcxHotStandbyMasterRoleStatus} to {@link HotStandbyMainRoleStatus}.
     *
     * @param restType
     *            is an AnfeIpcxHotStandbyMasterRoleStatus
     * @return the related HotStandbyMainRoleStatus representation
     * @throws IllegalStateException
     *             if the conversion of supplied status does not exist
     */
    public static final HotStandbyMainRoleStatus fromRestType(final AnfeIpcxHotStandbyMasterRoleStatus restType) {
        PbArguments.checkNotNull(restType, "restType");

        // A wire constant with no entry yields null here and is left to the assertion below.
        final HotStandbyMainRoleStatus status = REST_TYPE_TO_STATUS.get(restType);

        PbAsserts.assertNotNull(status, "status");

        return status;
    }


    /**
     * Takes HotStandbyMasterRoleStatus, a type distinct from the HotStandbyMainRoleStatus used by
     * the two converters, and looks it up in its own STATUS_TO_STRING map.
     */
    public static final String statusToString( final HotStandbyMasterRoleStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    /**
     * Each string spells out the matching constant's name, so RECOVERING renders as "RECOVERING".
     */
    private static final String CONDITION = "CONDITION";

    private static final String ACTIVE = "ACTIVE";

    private static final String HANDOVER_HOLD_OR_CONDITION = "HANDOVER_HOLD_OR_CONDITION";

    private static final String INACTIVE = "INACTIVE";

    private static final String RECOVERY_HOLD = "RECOVERY_HOLD";

    private static final String RECOVERING = "RECOVERING";

    private static final Map< HotStandbyMasterRoleStatus, String > STATUS_TO_STRING = new HashMap< HotStandbyMasterRoleStatus, String >();

    /**
     * Static initializers run in textual order, so the map declaration must stay above this block
     * that fills it.
     */
    static
    {
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.CONDITION, CONDITION );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.HANDOVER_HOLD_OR_CONDITION, HANDOVER_HOLD_OR_CONDITION );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.INACTIVE, INACTIVE );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.RECOVERY_HOLD, RECOVERY_HOLD );
        STATUS_TO_STRING.put( HotStandbyMasterRoleStatus.RECOVERING, RECOVERING );
    }
}
