/*
 * Lists the dialog modes a registration can use, each with a prefixed external string and an id.
 * Unlike enums that take a raw id, each constant gives a bit position that PbIdEnumSets.id turns
 * into its id.
 */
package de.galberex.xzwo.sipua.registration;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaRegistrationDialogMode implements PbIdEnum {
    NEW("SIPUA_REGISTRATION_DIALOG_MODE_NEW", 0),
    REUSE("SIPUA_REGISTRATION_DIALOG_MODE_REUSE", 1),
    REUSE_EARLY("SIPUA_REGISTRATION_DIALOG_MODE_REUSE_EARLY", 2);

    private final String name;
    private final long id;

    private SipuaRegistrationDialogMode(final String name, final int bit) {
        this.name = name;
        // The id comes from the bit position, so NEW, REUSE and REUSE_EARLY get the ids for bits
        // 0, 1 and 2.
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SipuaRegistrationDialogMode> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipuaRegistrationDialogMode> fromString(
            final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
