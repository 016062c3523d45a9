package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This is a helper class to provide the type information of user presence
 * values.
 *
 */
public enum UsraadUserPresenceFlag implements PbIdEnum {

    /**
     * This value represents the
     * <code>USRAAD_USER_PRESENCE_FLAG_AVAILABLE</code> enumeration entry.
     */
    AVAILABLE("USRAAD_USER_PRESENCE_FLAG_AVAILABLE", 0),
    /**
     * This value represents the
     * <code>USRAAD_USER_PRESENCE_FLAG_AVAILABLE_IDLE</code> enumeration entry.
     */
    AVAILABLE_IDLE("USRAAD_USER_PRESENCE_FLAG_AVAILABLE_IDLE", 1),
    /**
     * This value represents the <code>USRAAD_USER_PRESENCE_FLAG_AWAY</code>
     * enumeration entry.
     */
    AWAY("USRAAD_USER_PRESENCE_FLAG_AWAY", 2),
    /**
     * This value represents the
     * <code>USRAAD_USER_PRESENCE_FLAG_BE_RIGHT_BACK</code> enumeration entry.
     */
    BE_RIGHT_BACK("USRAAD_USER_PRESENCE_FLAG_BE_RIGHT_BACK", 3),
    /**
     * This value represents the <code>USRAAD_USER_PRESENCE_FLAG_BUSY</code>
     * enumeration entry.
     */
    BUSY("USRAAD_USER_PRESENCE_FLAG_BUSY", 4),
    /**
     * This value represents the
     * <code>USRAAD_USER_PRESENCE_FLAG_BUSY_IDLE</code> enumeration entry.
     */
    BUSY_IDLE("USRAAD_USER_PRESENCE_FLAG_BUSY_IDLE", 5),
    /**
     * This value represents the
     * <code>USRAAD_USER_PRESENCE_FLAG_DO_NOT_DISTURB</code> enumeration entry.
     */
    DO_NOT_DISTURB("USRAAD_USER_PRESENCE_FLAG_DO_NOT_DISTURB", 6),
    /**
     * This value represents the <code>USRAAD_USER_PRESENCE_FLAG_OFFLINE</code>
     * enumeration entry.
     */
    OFFLINE("USRAAD_USER_PRESENCE_FLAG_OFFLINE", 7);

    private final String name;
    private final long id;

    /**
     * The name string is the external form used by toString and fromString, not the Java constant
     * name.
     */
    private UsraadUserPresenceFlag(String name, int idBit) {
        this.name = name;
        // The id comes from idBit through PbIdEnumSets.id, so the idBits from 0 to 7 give eight
        // separate ids, one for each presence value.
        this.id = PbIdEnumSets.id(idBit);
    }

    /**
     * Returns the name of this enumeration entry.
     *
     * @return the name
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the identifier of this enumeration entry.
     *
     * @return the identifier
     */
    public long id() {
        return id;
    }

    /**
     * Returns the enumeration constant with the specified name.
     *
     * @param value the enumeration name
     *
     * @return the enumeration constant
     */
    public static PbOptional<UsraadUserPresenceFlag> fromString(String value) {
        // An unknown name gives the PbOptional result, not an exception thrown from here.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the enumeration constant with the specified name.
     *
     * @param value the enumeration name
     *
     * @return the enumeration constant
     */
    public static PbOptional<UsraadUserPresenceFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns an immutable set of the normalized enumeration constants from the
     * iterable.
     *
     * @param values the enumeration iterable to normalize
     *
     * @return the normalized, immutable set
     */
    public static ImmutableSet<UsraadUserPresenceFlag> normalize(Iterable<UsraadUserPresenceFlag> values) {
        PbArguments.checkNotNull(values, "values");
        // Several flags can be gathered into one set: duplicates collapse, order follows
        // declaration, and a null element makes Guava throw.
        return Sets.immutableEnumSet(values);
    }
}
