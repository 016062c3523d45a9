/*
 * Lists the two key types as constants, each with a display name and a numeric id. Lookups by id
 * or by string go to the shared PbIdEnums helpers over values().
 */
package de.galberex.cry.pkey;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CryPkeyType implements PbIdEnum {

    RSA("CRY_PKEY_TYPE_RSA", 0),
    EC("CRY_PKEY_TYPE_EC", 1);

    /**
     * toString returns this field, so RSA prints as CRY_PKEY_TYPE_RSA and not as the constant
     * name.
     */
    private final String name;
    private final long id;

    private CryPkeyType(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * This is the value PbJnaEnumUtils.toJna receives when a type is handed to native setters such
     * as cryPkeyInfoSetType.
     */
    public final long id() {
        return id;
    }

    public static PbOptional<CryPkeyType> fromId(final long id) {
        return PbIdEnums.fromId(id, values());
    }

    public static CryPkeyType fromIdOrThrow(final long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }

    public static PbOptional<CryPkeyType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<CryPkeyType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
