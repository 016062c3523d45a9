/*
 * Converts hot-standby system status values between the configuration enum and the IPC enum, and
 * turns a configuration status into a fixed text. Three lookup maps are filled once in static
 * initializers and only read afterwards. Every public method rejects a null argument, looks the
 * value up in its map and asserts that an entry was found, so a constant missing from a map fails
 * at the call instead of returning null.
 */
package de.galberex.anfe.rest.hot_standby.status;

import de.galberex.anfe.config.hot_standby.HotStandbySystemStatus;
import de.galberex.anfe_ipcx.hot_standby.status.AnfeIpcxHotStandbySystemStatus;

import java.util.HashMap;
import java.util.Map;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

/**
 * Translates between the configuration enum HotStandbySystemStatus and the IPC enum
 * AnfeIpcxHotStandbySystemStatus; the two maps must stay exact inverses of each other.
 */
public class HotStandbySystemStatusRest {

    private static final Map< HotStandbySystemStatus, AnfeIpcxHotStandbySystemStatus> STATUS_TO_REST_TYPE = new HashMap<>();
    /**
     * This is a blank final that the static block below assigns exactly once; it holds the reverse
     * of STATUS_TO_REST_TYPE, entry for entry.
     */
    private static final Map< AnfeIpcxHotStandbySystemStatus, HotStandbySystemStatus> REST_TYPE_TO_STATUS;

    static {
        // Each status maps to the IPC constant of the same name. A status added to the enum
        // without a line here makes toRestType fail its assertion.
        STATUS_TO_REST_TYPE.put(HotStandbySystemStatus.OUT_OF_SERVICE, AnfeIpcxHotStandbySystemStatus.OUT_OF_SERVICE);
        STATUS_TO_REST_TYPE.put(HotStandbySystemStatus.ACTIVE, AnfeIpcxHotStandbySystemStatus.ACTIVE);
        STATUS_TO_REST_TYPE.put(HotStandbySystemStatus.STANDBY, AnfeIpcxHotStandbySystemStatus.STANDBY);
        STATUS_TO_REST_TYPE.put(HotStandbySystemStatus.NOT_COMMITTED, AnfeIpcxHotStandbySystemStatus.NOT_COMMITTED);
        STATUS_TO_REST_TYPE.put(HotStandbySystemStatus.UNKNOWN, AnfeIpcxHotStandbySystemStatus.UNKNOWN);

        REST_TYPE_TO_STATUS = new HashMap<>();
        // These lines mirror the entries above. An IPC constant without a line here makes
        // fromRestType fail its assertion.
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySystemStatus.OUT_OF_SERVICE, HotStandbySystemStatus.OUT_OF_SERVICE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySystemStatus.ACTIVE, HotStandbySystemStatus.ACTIVE);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySystemStatus.STANDBY, HotStandbySystemStatus.STANDBY);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySystemStatus.NOT_COMMITTED, HotStandbySystemStatus.NOT_COMMITTED);
        REST_TYPE_TO_STATUS.put(AnfeIpcxHotStandbySystemStatus.UNKNOWN, HotStandbySystemStatus.UNKNOWN);
    }

    /**
     * For example, HotStandbySystemStatus.ACTIVE is looked up in STATUS_TO_REST_TYPE and comes
     * back as AnfeIpcxHotStandbySystemStatus.ACTIVE.
     */
    public static final AnfeIpcxHotStandbySystemStatus toRestType(final HotStandbySystemStatus status) {
        checkNotNull(status, "status");

        final AnfeIpcxHotStandbySystemStatus restType = STATUS_TO_REST_TYPE.get(status);

        // A null here means a status constant has no entry in STATUS_TO_REST_TYPE.
        assertNotNull(restType, "str");

        return restType;
    }

    public static final HotStandbySystemStatus fromRestType(final AnfeIpcxHotStandbySystemStatus restType) {
        checkNotNull(restType, "str");

        final HotStandbySystemStatus status = REST_TYPE_TO_STATUS.get(restType);

        // A null here means an IPC constant has no entry in REST_TYPE_TO_STATUS.
        assertNotNull(status, "status");

        return status;
    }


    /**
     * For example, STANDBY is looked up in STATUS_TO_STRING and comes back as "STANDBY". The text
     * comes from the map, not from the enum's own name.
     */
    public static final String statusToString( final HotStandbySystemStatus status )
    {
        PbArguments.checkNotNull( status, "status" );

        final String str = STATUS_TO_STRING.get( status );

        PbAsserts.assertNotNull( str, "str" );

        return str;
    }

    /**
     * These texts match the constant names letter for letter. Changing one changes what
     * statusToString returns for that status.
     */
    private static final String OUT_OF_SERVICE = "OUT_OF_SERVICE";

    private static final String ACTIVE = "ACTIVE";

    private static final String STANDBY = "STANDBY";

    private static final String NOT_COMMITTED = "NOT_COMMITTED";

    private static final String UNKNOWN = "UNKNOWN";

    /**
     * A constant with no entry here makes statusToString fail its assertion, which also breaks
     * HotStandbyStatusRest.toJson.
     */
    private static final Map< HotStandbySystemStatus, String > STATUS_TO_STRING = new HashMap< HotStandbySystemStatus, String >();

    /**
     * Static initializers run in textual order, so this block runs after the STATUS_TO_STRING
     * field initializer has created the map. Moving it above that field declaration would use the
     * field before it is declared.
     */
    static
    {
        STATUS_TO_STRING.put( HotStandbySystemStatus.OUT_OF_SERVICE, OUT_OF_SERVICE );
        STATUS_TO_STRING.put( HotStandbySystemStatus.ACTIVE, ACTIVE );
        STATUS_TO_STRING.put( HotStandbySystemStatus.STANDBY, STANDBY );
        STATUS_TO_STRING.put( HotStandbySystemStatus.NOT_COMMITTED, NOT_COMMITTED );
        STATUS_TO_STRING.put( HotStandbySystemStatus.UNKNOWN, UNKNOWN );
    }
}
