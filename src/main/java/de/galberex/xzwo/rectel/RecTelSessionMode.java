/*
 * Three session modes, each carrying a printable name returned by toString and an id that
 * PbIdEnumSets.id derives from its bit index. fromString looks a value up among all constants
 * through PbIdEnums, and normalize turns any iterable into an immutable enum set.
 */
package de.galberex.xzwo.rectel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecTelSessionMode implements PbIdEnum {

    MIX("RECTEL_SESSION_MODE_MIX", 0),
    SEND("RECTEL_SESSION_MODE_SEND", 1),
    RECEIVE("RECTEL_SESSION_MODE_RECEIVE", 2);

    private final String name;
    private final long id;

    private RecTelSessionMode(String name, int bit)
    {
        this.name = name;
        // Bits 0 to 2 are distinct, giving the three constants separate ids.
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public long id()
    {
        return id;
    }

    public static PbOptional<RecTelSessionMode> fromString(String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RecTelSessionMode> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<RecTelSessionMode> normalize(Iterable<RecTelSessionMode> values)
    {
        PbArguments.checkNotNull(values, "values");

        // Guava's enum set drops duplicates and iterates in declaration order, whatever the order
        // of the input.
        return Sets.immutableEnumSet(values);
    }

}
