package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This is a helper class to provide the type information of license result
 * types.
 *
 */
public enum UsraadLicenseResultType implements PbIdEnum {

    /**
     * This value represents the <code>USRAAD_LICENSE_RESULT_TYPE_NONE</code>
     * enumeration entry.
     */
    NONE("USRAAD_LICENSE_RESULT_TYPE_NONE", 0),
    /**
     * This value represents the <code>USRAAD_LICENSE_RESULT_TYPE_USAGE</code>
     * enumeration entry.
     */
    USAGE("USRAAD_LICENSE_RESULT_TYPE_USAGE", 1);

    private final String name;
    private final long id;

    /**
     * The name string is the external form used by toString and fromString, not the Java constant
     * name.
     */
    private UsraadLicenseResultType(String name, int idBit) {
        this.name = name;
        // The id is derived from idBit by PbIdEnumSets.id; two constants sharing an idBit would
        // get the same id.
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
    public static PbOptional<UsraadLicenseResultType> fromString(String value) {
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
    public static PbOptional<UsraadLicenseResultType> fromString(PbOptional<String> value) {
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
    public static ImmutableSet<UsraadLicenseResultType> normalize(Iterable<UsraadLicenseResultType> values) {
        PbArguments.checkNotNull(values, "values");
        // The returned set drops duplicates and keeps declaration order; a null element makes
        // Guava throw.
        return Sets.immutableEnumSet(values);
    }
}
