/*
 * Lists the two ways a SIP transport can be chosen and pairs each with its counterpart in
 * AnfeIpcxSipTransportSelection. fromString matches the text produced by toString
 * case-insensitively, so stored text round-trips. fromRestType maps a counterpart back to its
 * constant.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipTransportSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum SipTransportSelection {
    USE_REFERENCE("USE_REFERENCE", AnfeIpcxSipTransportSelection.USE_REFERENCE),
    CREATE_NEW("CREATE_NEW", AnfeIpcxSipTransportSelection.CREATE_NEW)
    ;

    private final String name;
    private final AnfeIpcxSipTransportSelection restType;

    SipTransportSelection(String name, AnfeIpcxSipTransportSelection restType) {
        this.name = name;
        this.restType = restType;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public AnfeIpcxSipTransportSelection getRestType() {
        return this.restType;
    }

    /**
     * Searches the constants in order. For example, "use_reference" yields USE_REFERENCE, and text
     * that matches no constant yields empty rather than an error.
     */
    public static PbOptional<SipTransportSelection> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (SipTransportSelection enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Overload for optional input, such as a store value. Empty input gives an empty result
     * without any search.
     */
    public static PbOptional<SipTransportSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return SipTransportSelection.fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Compares each constant's counterpart by identity. The throw after the loop is reached only
     * if no constant has the given counterpart.
     */
    public static SipTransportSelection fromRestType(AnfeIpcxSipTransportSelection restType) {
        PbArguments.checkNotNull(restType, "restType");

        for (SipTransportSelection value : values()) {
            if (value.getRestType() == restType) {
                return value;
            }
        }

        throw new PbUnreachableCodeError();
    }
}
