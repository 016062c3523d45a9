/*
 * Lists the two ways the Operator Connect node can be chosen and parses their stored text back
 * into constants. The text of each constant is returned by toString() and matched by fromString().
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MsOperatorConnectNodeSelection {

    USE_REFERENCE("USE_REFERENCE"),
    CREATE_NEW("CREATE_NEW");

    /**
     * Persisted text of the constant, returned by toString() and matched in fromString().
     */
    private final String name;

    private MsOperatorConnectNodeSelection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Compares against every constant ignoring case, so "create_new" yields CREATE_NEW. Unknown
     * text gives an empty result and null is rejected.
     */
    public static PbOptional<MsOperatorConnectNodeSelection> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (MsOperatorConnectNodeSelection enumValue : MsOperatorConnectNodeSelection.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * An empty input passes through as empty; a present string is parsed as in the String
     * overload.
     */
    public static PbOptional<MsOperatorConnectNodeSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return MsOperatorConnectNodeSelection.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
