package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This is a helper class to provide the type information of group result types.
 *
 */
public enum UsraadGroupResultType implements PbIdEnum {

    /**
     * This value represents the <code>USRAAD_GROUP_RESULT_TYPE_NONE</code>
     * enumeration entry.
     */
    NONE("USRAAD_GROUP_RESULT_TYPE_NONE", 0),
    /**
     * This value represents the <code>USRAAD_GROUP_RESULT_TYPE_ALL</code>
     * enumeration entry.
     */
    ALL("USRAAD_GROUP_RESULT_TYPE_ALL", 1),
    /**
     * This value represents the
     * <code>USRAAD_GROUP_RESULT_TYPE_TEAMS_ONLY</code> enumeration entry.
     */
    TEAMS_ONLY("USRAAD_GROUP_RESULT_TYPE_TEAMS_ONLY", 2);

    private final String name;
    private final long id;

    /**
     * The name string is the external form: toString returns it, so fromString has to be given it
     * and not the Java constant name.
     */
    private UsraadGroupResultType(String name, int idBit) {
        this.name = name;
        // The id comes from PbIdEnumSets.id and is not the raw idBit, so ids stay distinct only
        // while each constant keeps its own idBit.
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
    public static PbOptional<UsraadGroupResultType> fromString(String value) {
        // A name that matches no constant yields the PbOptional result, not an exception thrown
        // here.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the enumeration constant with the specified name.
     *
     * @param value the enumeration name
     *
     * @return the enumeration constant
     */
    public static PbOptional<UsraadGroupResultType> fromString(PbOptional<String> value) {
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
    public static ImmutableSet<UsraadGroupResultType> normalize(Iterable<UsraadGroupResultType> values) {
        PbArguments.checkNotNull(values, "values");
        // Duplicates collapse and the result iterates in declaration order, whatever order the
        // input had; a null element makes Guava throw.
        return Sets.immutableEnumSet(values);
    }
}
