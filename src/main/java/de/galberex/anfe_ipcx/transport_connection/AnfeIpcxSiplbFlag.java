/*
 * Enumerates seven flags. Each carries a text name, a bit-based id and the matching SiplbFlag
 * constant, so flags can be parsed from text, mapped to and from that type, and handled as id
 * sets; normalize enforces the one dependency between two of them.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.siplb.SiplbFlag;

import java.util.EnumSet;

public enum AnfeIpcxSiplbFlag
        implements
            PbIdEnum
{
    /**
     * The first argument is the text that toString returns, which for FAILOVER_SEQUENCE differs
     * from the constant name; the second is a bit position.
     */
    FAILOVER("FAILOVER", 0, SiplbFlag.FAILOVER), FAILOVER_SEQUENCE("SEQUENTIAL_FAILOVER",
            1, SiplbFlag.FAILOVER_SEQUENCE), REDIRECT_INVITE("REDIRECT_INVITE", 2,
            SiplbFlag.REDIRECT_INVITE), REDIRECT_NOTIFY("REDIRECT_NOTIFY", 3,
            SiplbFlag.REDIRECT_NOTIFY), REDIRECT_OPTIONS("REDIRECT_OPTIONS", 4,
            SiplbFlag.REDIRECT_OPTIONS), REDIRECT_REFER("REDIRECT_REFER", 5,
            SiplbFlag.REDIRECT_REFER), REDIRECT_REGISTER("REDIRECT_REGISTER", 6,
            SiplbFlag.REDIRECT_REGISTER);

    private final String name;
    private final long id;
    private final SiplbFlag xzwoType;

    private AnfeIpcxSiplbFlag(String name, int bit, SiplbFlag xzwoType) {
        this.name = name;
        // PbIdEnumSets.id derives the id from the bit position, and the constants use positions 0
        // to 6, each once.
        this.id = PbIdEnumSets.id(bit);
        this.xzwoType = xzwoType;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public SiplbFlag getXzwoType() {
        return xzwoType;
    }

    public static PbOptional<AnfeIpcxSiplbFlag> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxSiplbFlag> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Drops FAILOVER_SEQUENCE unless FAILOVER is present.
     */
    public static ImmutableSet<AnfeIpcxSiplbFlag> normalize(
            Iterable<AnfeIpcxSiplbFlag> values) {
        PbArguments.checkNotNull(values, "values");
        EnumSet<AnfeIpcxSiplbFlag> newValues =
                PbEnumSets.copyOf(values, AnfeIpcxSiplbFlag.class);

        // Example: {FAILOVER_SEQUENCE, REDIRECT_INVITE} becomes {REDIRECT_INVITE}, while
        // {FAILOVER, FAILOVER_SEQUENCE} is left as it is.
        if (!newValues.contains(FAILOVER)) {
            newValues.remove(FAILOVER_SEQUENCE);
        }
        // When the input compares equal to the copy, the original values are passed on; otherwise
        // the reduced copy is.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }

    public static AnfeIpcxSiplbFlag fromXzwoType(SiplbFlag xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        // Linear search over the constants; PbUnreachableCodeError is thrown if no constant maps
        // to the given value.
        for (final AnfeIpcxSiplbFlag value : values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new PbUnreachableCodeError();
    }

}
