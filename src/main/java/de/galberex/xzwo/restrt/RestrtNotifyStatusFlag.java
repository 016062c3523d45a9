/*
 * Defines four status flags whose ids come from a bit position and resolves them from text through
 * PbIdEnums; normalize reduces any iterable of flags to an immutable set in which PARALLEL_CALLS
 * only appears next to END.
 */
package de.galberex.xzwo.restrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum RestrtNotifyStatusFlag implements PbIdEnum
{
    ACTIVE("RESTRT_NOTIFY_STATUS_FLAG_ACTIVE", 0),
    END("RESTRT_NOTIFY_STATUS_FLAG_END", 1),
    IDENT("RESTRT_NOTIFY_STATUS_FLAG_IDENT", 2),
    PARALLEL_CALLS("RESTRT_NOTIFY_STATUS_FLAG_PARALLEL_CALLS", 3),
    ;

    private final String name;
    private final long id;

    private RestrtNotifyStatusFlag(final String name, final int bit)
    {
        this.name = name;
        // Unlike the sibling enums, the id is not taken literally but derived from the bit number
        // 0 to 3 by PbIdEnumSets.id.
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public long id()
    {
        return this.id;
    }

    public static PbOptional<RestrtNotifyStatusFlag> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RestrtNotifyStatusFlag> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<RestrtNotifyStatusFlag> normalize(final Iterable<RestrtNotifyStatusFlag> values)
    {
        PbArguments.checkNotNull(values, "values");

        // The work is done on an EnumSet, so a flag given more than once ends up in the result
        // only once.
        final EnumSet<RestrtNotifyStatusFlag> newValues = PbEnumSets.copyOf(values, RestrtNotifyStatusFlag.class);

        // PARALLEL_CALLS is only kept together with END
        if (!newValues.contains(RestrtNotifyStatusFlag.END))
        {
            // For example {ACTIVE, PARALLEL_CALLS} becomes {ACTIVE}, while {END, PARALLEL_CALLS}
            // stays as it is; an empty input yields an empty set.
            newValues.remove(RestrtNotifyStatusFlag.PARALLEL_CALLS);
        }

        return Sets.immutableEnumSet(newValues);
    }
}
