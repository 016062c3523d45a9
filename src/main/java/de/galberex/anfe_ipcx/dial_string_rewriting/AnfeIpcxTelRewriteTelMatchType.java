/*
 * Lists the kinds of telephone number matching that dial string rewriting can use. Each kind
 * carries a text name and a numeric id exposed through PbIdEnum. Lookup from text returns a
 * PbOptional, and fromTelMatchType maps each TelMatchType constant to the constant of the same
 * name here.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchType;

public enum AnfeIpcxTelRewriteTelMatchType implements PbIdEnum {
    ALWAYS("anything", 0),
    NEVER("never", 1),
    LIST("list", 2),
    PLAIN("prefixSuffix", 3),
    DIRECTORY("dialStringList", 4),
    PATTERN("structuralPattern", 5),
    CUCM_PATTERN("wildcardPattern", 6),
    EXTENSION_RANGE("extensionRange", 7),

    ;

    /**
     * The name is the text that toString returns, and it differs from the constant name: PLAIN
     * gives "prefixSuffix". Ids run from 0 to 7 in declaration order.
     */
    AnfeIpcxTelRewriteTelMatchType(String name, long id) {
        this.name = name;
        this.id = id;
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
     * Lookup is delegated to PbIdEnums over all constants. The result is a PbOptional rather than
     * a thrown exception.
     */
    public static PbOptional<AnfeIpcxTelRewriteTelMatchType> fromString(String value) {
        return PbIdEnums.fromString(value, AnfeIpcxTelRewriteTelMatchType.values());
    }

    public static PbOptional<AnfeIpcxTelRewriteTelMatchType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, AnfeIpcxTelRewriteTelMatchType.values());
    }

    public static AnfeIpcxTelRewriteTelMatchType fromTelMatchType(TelMatchType telMatchType) {
        PbArguments.checkNotNull(telMatchType, "telMatchType");

        // Each case returns the constant of the same name. A TelMatchType constant without a case
        // here falls to default and ends in UnimplementedEnumError, so any constant added there
        // needs a matching case here.
        switch (telMatchType) {
            case ALWAYS: {
                return ALWAYS;
            }
            case CUCM_PATTERN: {
                return CUCM_PATTERN;
            }
            case DIRECTORY: {
                return DIRECTORY;
            }
            case EXTENSION_RANGE: {
                return EXTENSION_RANGE;
            }
            case LIST: {
                return LIST;
            }
            case NEVER: {
                return NEVER;
            }
            case PATTERN: {
                return PATTERN;
            }
            case PLAIN: {
                return PLAIN;
            }
            default: {
                break;
            }
        }

        throw new UnimplementedEnumError(telMatchType);
    }

    // _________________________________________________________________________

    private final String name;
    private final long id;
}
