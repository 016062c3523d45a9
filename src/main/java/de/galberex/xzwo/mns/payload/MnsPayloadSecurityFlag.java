/*
 * Lists security flags for payloads, currently one for opportunistic SRTP. Unlike
 * MnsPayloadRtpType, a constant gives a bit position, and PbIdEnumSets.id turns that position into
 * the id. Lookups by string are delegated to PbIdEnums over all constants. normalize turns any
 * collection of flags into an immutable enum set.
 */
package de.galberex.xzwo.mns.payload;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MnsPayloadSecurityFlag implements PbIdEnum {
    OPPORTUNISTIC_SRTP_2_M_LINES("MNS_PAYLOAD_SECURITY_FLAG_OPPORTUNISTIC_SRTP_2_M_LINES", 0),
    ;
    
    private final String name;
    private final long id;
    
    MnsPayloadSecurityFlag(final String name, final int bit) {
        this.name = name;
        // The id is computed from the bit position at construction, so the constant's second
        // argument is not itself the id.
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
    
    public static PbOptional<MnsPayloadSecurityFlag> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }
    
    public static PbOptional<MnsPayloadSecurityFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<MnsPayloadSecurityFlag> normalize(final Iterable<MnsPayloadSecurityFlag> values) {
        PbArguments.checkNotNull(values, "values");
        // Guava's immutableEnumSet drops duplicates, iterates in declaration order, gives an empty
        // set for empty input and throws NullPointerException on a null element.
        return Sets.immutableEnumSet(values);
    }
}
