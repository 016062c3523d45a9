/*
 * Defines protocol and cipher options of a stack as flags, each carrying the name returned by
 * toString and an id derived from its bit position through PbIdEnumSets.id. fromString maps a name
 * back to a constant through PbIdEnums. normalize turns any iterable of flags into an immutable
 * set without dropping or adding any flag.
 */
package de.galberex.ins.stack;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Stack flag.
 */
public enum InsStackFlag implements PbIdEnum
{
    DISABLE_TLS_V1("INS_STACK_FLAG_DISABLE_TLS_V1", 0),
    DISABLE_TLS_V1_1("INS_STACK_FLAG_DISABLE_TLS_V1_1", 1),
    DISABLE_TLS_V1_2("INS_STACK_FLAG_DISABLE_TLS_V1_2", 2),
    DISABLE_TLS_V1_3("INS_STACK_FLAG_DISABLE_TLS_V1_3", 3),
    DISABLE_DTLS_V1("INS_STACK_FLAG_DISABLE_DTLS_V1", 4),
    DISABLE_DTLS_V1_2("INS_STACK_FLAG_DISABLE_DTLS_V1_2", 5),
    DISABLE_DH_ECDH("INS_STACK_FLAG_DISABLE_DH_ECDH", 6),
    DISABLE_SESSION_REUSE("INS_STACK_FLAG_DISABLE_SESSION_REUSE", 7),
    INCLUDE_INSECURE_CIPHER_SUITES("INS_STACK_FLAG_INCLUDE_INSECURE_CIPHER_SUITES", 8),
    ;

    /**
     * The values 0 to 8 are passed as bit positions, and PbIdEnumSets.id converts each one into
     * the stored id.
     */
    InsStackFlag(final String name, final int bit)
    {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {return name;}
    private final String name;

    public long id() {return id;}
    private final long id;

    public static PbOptional<InsStackFlag> fromString(String value)
    {
        return PbIdEnums.fromString(value, InsStackFlag.values());
    }
    public static PbOptional<InsStackFlag> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, InsStackFlag.values());
    }

    /**
     * Returns a normalized set of stack flags.
     * 
     * <p>
     * No normalization is applied; the values are returned as an immutable set.
     */
    public static ImmutableSet<InsStackFlag> normalize(Iterable<InsStackFlag> values)
    {
        // contract
        PbArguments.checkNotNull(values, "values");

        // Guava's immutableEnumSet collapses duplicates and orders by declaration, so
        // DISABLE_TLS_V1_2, DISABLE_TLS_V1, DISABLE_TLS_V1_2 gives DISABLE_TLS_V1 followed by
        // DISABLE_TLS_V1_2.
        return Sets.immutableEnumSet(values);
    }
}
