package de.galberex.xzwo.sipua.dialog;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Dialog inhibit flags.
 */
public enum SipuaDialogInhibitFlag implements PbIdEnum {

    INCOMING_SESSION_START("SIPUA_DIALOG_INHIBIT_FLAG_INCOMING_SESSION_START", 0),
    SESSION_UPDATE("SIPUA_DIALOG_INHIBIT_FLAG_SESSION_UPDATE", 1),
    SESSION_TERMINATION("SIPUA_DIALOG_INHIBIT_FLAG_SESSION_TERMINATION", 2),
    REFER("SIPUA_DIALOG_INHIBIT_FLAG_REFER", 3);

    private final String name;
    private final long id;

    /**
     * The constructor takes a bit position, not an id; the id is derived from it, so positions 0
     * to 3 must stay unique.
     */
    SipuaDialogInhibitFlag(String name, int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Returns the enum value with the specified name.
     *
     * @param name the name of the enum value to return
     * @return the enum value with the specified name.
     */
    public static PbOptional<SipuaDialogInhibitFlag> fromString(String name) {
        return PbIdEnums.fromString(name, SipuaDialogInhibitFlag.values());
    }

    /**
     * Returns the enum value with the specified optional name.
     *
     * @param name the name of the enum value to return
     * @return the enum value with the specified name.
     */
    public static PbOptional<SipuaDialogInhibitFlag> fromString(PbOptional<String> name) {
        return PbIdEnums.fromString(name, SipuaDialogInhibitFlag.values());
    }

    /**
     * Normalize the specified list of enum values.
     *
     * @param values the list of enum values to normalize
     * @return an ImmutableSet of enum values
     */
    public static ImmutableSet<SipuaDialogInhibitFlag> normalize(Iterable<SipuaDialogInhibitFlag> values) {
        PbArguments.checkNotNull(values, "values");

        // Unlike the user-agent flags, these flags are independent, so normalizing only removes
        // duplicates and fixes the order.
        return Sets.immutableEnumSet(values);
    }
}
