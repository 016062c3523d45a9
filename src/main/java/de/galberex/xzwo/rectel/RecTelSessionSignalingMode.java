/*
 * Two session signaling modes, each carrying a printable name returned by toString and an id that
 * PbIdEnumSets.id derives from its bit index. Both fromString overloads look a value up among all
 * constants through PbIdEnums. normalize collapses any iterable of modes into an immutable enum
 * set.
 */
package de.galberex.xzwo.rectel;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecTelSessionSignalingMode implements PbIdEnum {

    DISABLED("RECTEL_SESSION_SIGNALING_MODE_DISABLED", 0),
    ENABLED("RECTEL_SESSION_SIGNALING_MODE_ENABLED", 1);

    private final String name;
    private final long id;

    private RecTelSessionSignalingMode(String name, int bit)
    {
        this.name = name;
        // DISABLED uses bit 0 and ENABLED bit 1, so their ids differ.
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

    public static PbOptional<RecTelSessionSignalingMode> fromString(String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RecTelSessionSignalingMode> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<RecTelSessionSignalingMode> normalize(Iterable<RecTelSessionSignalingMode> values)
    {
        PbArguments.checkNotNull(values, "values");

        // Duplicates collapse and iteration follows declaration order, so DISABLED comes before
        // ENABLED.
        return Sets.immutableEnumSet(values);
    }

}
