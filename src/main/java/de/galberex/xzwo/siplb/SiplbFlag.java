/*
 * Named flags for siplb, each with a prefixed display name and an id derived from its bit index, 0
 * to 6 in declaration order. Flags can be parsed by that name, and normalize enforces one
 * dependency between flags.
 */
package de.galberex.xzwo.siplb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SiplbFlag implements PbIdEnum {

    FAILOVER("SIPLB_FLAG_FAILOVER", 0),
    FAILOVER_SEQUENCE("SIPLB_FLAG_FAILOVER_SEQUENCE", 1),
    REDIRECT_INVITE("SIPLB_FLAG_REDIRECT_INVITE", 2),
    REDIRECT_NOTIFY("SIPLB_FLAG_REDIRECT_NOTIFY", 3),
    REDIRECT_OPTIONS("SIPLB_FLAG_REDIRECT_OPTIONS", 4),
    REDIRECT_REFER("SIPLB_FLAG_REDIRECT_REFER", 5),
    REDIRECT_REGISTER("SIPLB_FLAG_REDIRECT_REGISTER", 6);

    private SiplbFlag(
        String string,
        int bitIndex
    ) {

        this.name = string;
        // PbIdEnumSets.id turns the bit index into the id.
        this.id = PbIdEnumSets.id(bitIndex);
    }

    private final String name;

    @Override
    public String toString(
    ) {

        // Returns the prefixed name, such as SIPLB_FLAG_FAILOVER, not the Java constant name.
        return this.name;
    }

    private final long id;

    @Override
    public long id(
    ) {

        return this.id;
    }

    public static PbOptional<SiplbFlag> fromString(
        String str
    ) {

        return PbIdEnums.fromString(str, values());
    }

    public static PbOptional<SiplbFlag> fromString(
        PbOptional<String> str
    ) {

        return PbIdEnums.fromString(str, values());
    }

    public static ImmutableSet<SiplbFlag> normalize(
        Iterable<SiplbFlag> values
    ) {

        checkNotNull(values, "values");
        EnumSet<SiplbFlag> newValues = PbEnumSets.copyOf(values, SiplbFlag.class);
        // FAILOVER_SEQUENCE is kept only together with FAILOVER. So {FAILOVER_SEQUENCE,
        // REDIRECT_INVITE} becomes {REDIRECT_INVITE}, while {FAILOVER, FAILOVER_SEQUENCE} stays
        // unchanged.
        if (!newValues.contains(SiplbFlag.FAILOVER)) {
            newValues.remove(SiplbFlag.FAILOVER_SEQUENCE);
        }
        // When nothing was removed and the input equals the copy, the input itself is passed on.
        // Either way the result is an immutable enum set with the copy's members, with duplicates
        // merged.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
