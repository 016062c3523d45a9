package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This is a helper class to provide the type information of user diagnostic
 * types.
 *
 */
public enum UsraadUserDiagnosticType implements PbIdEnum {

    /**
     * This value represents the
     * <code>USRAAD_USER_DIAGNOSTIC_TYPE_NONE</code> enumeration entry.
     */
    NONE("USRAAD_USER_DIAGNOSTIC_TYPE_NONE", 0),
    /**
     * This value represents the
     * <code>USRAAD_USER_DIAGNOSTIC_TYPE_ACTIVE</code> enumeration entry.
     */
    ACTIVE("USRAAD_USER_DIAGNOSTIC_TYPE_ACTIVE", 1),
    /**
     * This value represents the <code>USRAAD_USER_DIAGNOSTIC_TYPE_ALL</code>
     * enumeration entry.
     */
    ALL("USRAAD_USER_DIAGNOSTIC_TYPE_ALL", 2);

    private final String name;
    private final long id;

    /**
     * The name string is the external form used by toString and fromString.
     */
    private UsraadUserDiagnosticType(String name, int idBit) {
        this.name = name;
        // The id is derived from idBit, so constants stay apart only while their idBits differ.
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
    public static PbOptional<UsraadUserDiagnosticType> fromString(String value) {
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
    public static PbOptional<UsraadUserDiagnosticType> fromString(PbOptional<String> value) {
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
    public static ImmutableSet<UsraadUserDiagnosticType> normalize(Iterable<UsraadUserDiagnosticType> values) {
        PbArguments.checkNotNull(values, "values");
        // The returned set is deduplicated and in declaration order; a null element makes Guava
        // throw.
        return Sets.immutableEnumSet(values);
    }
}
