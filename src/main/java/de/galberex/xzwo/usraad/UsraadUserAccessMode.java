package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This is a helper class to provide the type information of user access
 * modes.
 *
 */
public enum UsraadUserAccessMode implements PbIdEnum {

    /**
     * This value represents the <code>USRAAD_USER_ACCESS_MODE_NONE</code>
     * enumeration entry.
     */
    NONE("USRAAD_USER_ACCESS_MODE_NONE", 0),
    /**
     * This value represents the <code>USRAAD_USER_ACCESS_MODE_PROPERTIES</code>
     * enumeration entry.
     */
    PROPERTIES("USRAAD_USER_ACCESS_MODE_PROPERTIES", 1),
    /**
     * This value represents the
     * <code>USRAAD_USER_ACCESS_MODE_OPEN_EXTENSIONS</code> enumeration entry.
     */
    OPEN_EXTENSIONS("USRAAD_USER_ACCESS_MODE_OPEN_EXTENSIONS", 2);

    private final String name;
    private final long id;

    /**
     * The name string, not the constant name, is what toString returns and what fromString matches
     * against.
     */
    private UsraadUserAccessMode(String name, int idBit) {
        this.name = name;
        // The id is derived from idBit, so each constant needs its own idBit to get its own id.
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
    public static PbOptional<UsraadUserAccessMode> fromString(String value) {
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
    public static PbOptional<UsraadUserAccessMode> fromString(PbOptional<String> value) {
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
    public static ImmutableSet<UsraadUserAccessMode> normalize(Iterable<UsraadUserAccessMode> values) {
        PbArguments.checkNotNull(values, "values");
        // The returned set removes duplicates and iterates in declaration order; a null element
        // makes Guava throw.
        return Sets.immutableEnumSet(values);
    }
}
