/*
 * Lists the three forward-mix signaling modes, DISABLED, MASTER and SLAVE, each pairing an
 * external name string, returned by toString, with a long id derived from a bit position through
 * PbIdEnumSets.id. Parsing goes through the two fromString overloads, which both delegate to
 * PbIdEnums over all constants. normalize collapses any iterable of modes into an immutable enum
 * set.
 */
package de.galberex.xzwo.rectel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

@SuppressWarnings({"unused", "WeakerAccess"})
public enum RecTelForwardMixSignalingMode implements de.galberex.pb.PbIdEnum
{
    DISABLED("RECTEL_FORWARD_MIX_SIGNALING_MODE_DISABLED", 0),
    MASTER("RECTEL_FORWARD_MIX_SIGNALING_MODE_MASTER", 1),
    SLAVE("RECTEL_FORWARD_MIX_SIGNALING_MODE_SLAVE", 2);
    private final String name;
    private final long id;
    
    RecTelForwardMixSignalingMode(String name, int bit) {
        this.name = name;
        // Only the derived id is kept, so code reading id() sees the output of PbIdEnumSets.id for
        // bit 0, 1 or 2, never the bit number.
        this.id = de.galberex.pb.PbIdEnumSets.id(bit);
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public long id() {
        return this.id;
    }
    
    public static de.galberex.pb.PbOptional<RecTelForwardMixSignalingMode>
    fromString(final String value) {
        return de.galberex.pb.PbIdEnums.fromString(
                value,
                RecTelForwardMixSignalingMode.values());
        
    }
    
    public static de.galberex.pb.PbOptional<RecTelForwardMixSignalingMode>
    fromString(final de.galberex.pb.PbOptional<String> value) {
        // This overload takes an already optional string and passes it and the full constant array
        // to PbIdEnums unchanged.
        return de.galberex.pb.PbIdEnums.fromString(
                value, RecTelForwardMixSignalingMode.values());
    }
    
    public static ImmutableSet<RecTelForwardMixSignalingMode>
    normalize(Iterable<RecTelForwardMixSignalingMode> values) {
        de.galberex.pb.PbArguments.checkNotNull(values, "values");
        // Duplicates collapse and declaration order wins: [SLAVE, DISABLED, SLAVE] becomes
        // {DISABLED, SLAVE}.
        return Sets.immutableEnumSet(values);
    }
}
