/*
 * Enumerates seven forward modes, four MIX_ variants and three whose external names carry a
 * SESSION_ prefix, each holding that name string and a long id that PbIdEnumSets.id derives from
 * bit positions 0 through 6. toString gives back the name, both fromString overloads delegate
 * parsing over all constants to PbIdEnums, and normalize builds an immutable enum set.
 */
package de.galberex.xzwo.rectel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

@SuppressWarnings({"unused", "WeakerAccess"})
public enum RecTelForwardMode implements de.galberex.pb.PbIdEnum
{
    MIX_SEND("RECTEL_FORWARD_MODE_MIX_SEND", 0),
    MIX_RECEIVE("RECTEL_FORWARD_MODE_MIX_RECEIVE", 1),
    MIX_MASTER("RECTEL_FORWARD_MODE_MIX_MASTER", 2),
    MIX_SLAVE("RECTEL_FORWARD_MODE_MIX_SLAVE", 3),
    BOTH("RECTEL_FORWARD_MODE_SESSION_BOTH", 4),
    MASTER("RECTEL_FORWARD_MODE_SESSION_MASTER", 5),
    SESSION_SLAVE("RECTEL_FORWARD_MODE_SESSION_SLAVE", 6);
    private final String name;
    private final long id;
    
    RecTelForwardMode(String name, int bit) {
        this.name = name;
        // id holds the PbIdEnumSets.id result for the bit, so SESSION_SLAVE stores the value
        // derived from 6.
        this.id = de.galberex.pb.PbIdEnumSets.id(bit);
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public long id() {
        return this.id;
    }
    
    public static de.galberex.pb.PbOptional<RecTelForwardMode>
    fromString(final String value) {
        return de.galberex.pb.PbIdEnums.fromString(
                value,
                RecTelForwardMode.values());
        
    }
    
    public static de.galberex.pb.PbOptional<RecTelForwardMode>
    fromString(final de.galberex.pb.PbOptional<String> value) {
        return de.galberex.pb.PbIdEnums.fromString(
                value, RecTelForwardMode.values());
    }
    
    public static ImmutableSet<RecTelForwardMode>
    normalize(Iterable<RecTelForwardMode> values) {
        de.galberex.pb.PbArguments.checkNotNull(values, "values");
        // Guava returns an immutable set in declaration order without duplicates: [SESSION_SLAVE,
        // MIX_SEND, MIX_SEND] gives {MIX_SEND, SESSION_SLAVE}.
        return Sets.immutableEnumSet(values);
    }
}
