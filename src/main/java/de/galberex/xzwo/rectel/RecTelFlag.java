/*
 * Defines two flags, each holding an external name that toString returns and a long id computed by
 * PbIdEnumSets.id from the constant's bit position. Both fromString overloads hand lookup over all
 * constants to PbIdEnums, and normalize turns any iterable of flags into an immutable enum set.
 */
package de.galberex.xzwo.rectel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

@SuppressWarnings({"unused", "WeakerAccess"})
public enum RecTelFlag implements de.galberex.pb.PbIdEnum
{
    IGNORE_ERRORS("RECTEL_FLAG_IGNORE_ERRORS", 0),
    ACTIVE_IMMEDIATELY("RECTEL_FLAG_ACTIVE_IMMEDIATELY", 1);
    private final String name;
    private final long id;
    
    RecTelFlag(String name, int bit) {
        this.name = name;
        // The stored id is whatever PbIdEnumSets.id derives from the bit argument, not the raw
        // position 0 or 1.
        this.id = de.galberex.pb.PbIdEnumSets.id(bit);
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public long id() {
        return this.id;
    }
    
    public static de.galberex.pb.PbOptional<RecTelFlag>
    fromString(final String value) {
        return de.galberex.pb.PbIdEnums.fromString(
                value,
                RecTelFlag.values());
        
    }
    
    public static de.galberex.pb.PbOptional<RecTelFlag>
    fromString(final de.galberex.pb.PbOptional<String> value) {
        return de.galberex.pb.PbIdEnums.fromString(
                value, RecTelFlag.values());
    }
    
    public static ImmutableSet<RecTelFlag>
    normalize(Iterable<RecTelFlag> values) {
        de.galberex.pb.PbArguments.checkNotNull(values, "values");
        // Guava drops duplicates and orders by declaration, so [ACTIVE_IMMEDIATELY, IGNORE_ERRORS,
        // IGNORE_ERRORS] yields {IGNORE_ERRORS, ACTIVE_IMMEDIATELY}; an empty iterable yields an
        // empty set.
        return Sets.immutableEnumSet(values);
    }
}
