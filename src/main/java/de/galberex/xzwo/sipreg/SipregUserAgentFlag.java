package de.galberex.xzwo.sipreg;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * SIP registration user agent flags.
 */
public enum SipregUserAgentFlag implements PbIdEnum
{
    // ===================================================================================================================================
    // . Enumeration elements
    // ===================================================================================================================================

    SUPPRESS("SIPREG_USER_AGENT_FLAG_SUPPRESS", 1),

    /** Implied by {@link #SUPPRESS}. */
    SUPPRESS_SYSTEM("SIPREG_USER_AGENT_FLAG_SUPPRESS_SYSTEM", 2);

    // ===================================================================================================================================
    // . Public
    // ===================================================================================================================================

    /**
     * Returns the human-readable name of this enumeration element.
     */
    @Override
    public String toString()
    {
        // Returns the stored identifier rather than the Java constant name, and fromString matches
        // against it.
        return this.name;
    }

    /**
     * Returns the unique id of this enumeration element.
     */
    public long id()
    {
        // Ids are fixed per element and may be persisted, so an existing element's id should not
        // be reused or changed.
        return this.id;
    }

    /**
     * Returns the enumeration element with the specified name.
     */
    public static PbOptional<SipregUserAgentFlag> fromString(String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the enumeration element with the specified name.
     */
    public static PbOptional<SipregUserAgentFlag> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Normalizes the specified set of values, by eliminating elements implied by others in the same set.
     */
    public static ImmutableSet<SipregUserAgentFlag> normalize(Iterable<SipregUserAgentFlag> values)
    {
        // Null is rejected, while an empty input gives an empty set.
        PbArguments.checkNotNull(values, "values");

        EnumSet<SipregUserAgentFlag> newValues = PbEnumSets.copyOf(values, SipregUserAgentFlag.class);

        // SUPPRESS implies SUPPRESS_SYSTEM, so keeping both is redundant; for example {SUPPRESS,
        // SUPPRESS_SYSTEM} becomes {SUPPRESS}.
        if (newValues.contains(SUPPRESS))
            newValues.remove(SUPPRESS_SYSTEM);

        // When nothing was removed, the input is reused as the source, so the result is built from
        // the caller's elements; both branches give the same immutable set.
        return Sets.immutableEnumSet((newValues.equals(values)) ? values : newValues);
    }

    // ===================================================================================================================================
    // . Private
    // ===================================================================================================================================

    private final String name;
    private final long id;

    private SipregUserAgentFlag(String name, long id)
    {
        this.name = name;
        this.id = id;
    }
}
