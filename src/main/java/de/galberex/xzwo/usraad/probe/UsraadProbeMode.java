/*
 * Lists the modes an Azure probe can run in. Each mode carries a prefixed text name and a numeric
 * id that PbIdEnumSets derives from a small index, and text converts back to modes through
 * fromString.
 */
package de.galberex.xzwo.usraad.probe;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum UsraadProbeMode implements PbIdEnum {

    TEL_ADDRESS("USRAAD_PROBE_AZURE_MODE_TEL_ADDRESS", 0),
    WEBRTC_TEL_ADDRESS("USRAAD_PROBE_AZURE_MODE_WEBRTC_TEL_ADDRESS", 1),
    SIPAUTH_CREDENTIALS("USRAAD_PROBE_AZURE_MODE_SIPAUTH_CREDENTIALS", 2),
    WEBRTCAUTH_CREDENTIALS("USRAAD_PROBE_AZURE_MODE_WEBRTCAUTH_CREDENTIALS", 3),
    TELSIPREG("USRAAD_PROBE_AZURE_MODE_TELSIPREG", 4),
    ASSOCIATED_DEVICES("USRAAD_PROBE_AZURE_MODE_ASSOCIATED_DEVICES", 5);

    private UsraadProbeMode(String name, int idBit) {
        this.name = name;
        this.id = PbIdEnumSets.id(idBit);
    }

    /**
     * Returns the long prefixed name rather than the constant name, so this text differs from
     * name().
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<UsraadProbeMode> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<UsraadProbeMode> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Guava's immutableEnumSet drops duplicates and iterates in declaration order, and an empty
     * input gives an empty set.
     */
    public static ImmutableSet<UsraadProbeMode> normalize(Iterable<UsraadProbeMode> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }

    private final String name;
    private final long id;
}
