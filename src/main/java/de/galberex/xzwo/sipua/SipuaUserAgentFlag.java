package de.galberex.xzwo.sipua;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * {@link SipuaOptions} user-agent flags.
 */
public enum SipuaUserAgentFlag implements PbIdEnum {

    /**
     * Ids are distinct powers of two, so a flag set can be held as a bit mask of ids.
     */
    SUPPRESS("SIPUA_USER_AGENT_FLAG_SUPPRESS", 1),
    SUPPRESS_SYSTEM("SIPUA_USER_AGENT_FLAG_SUPPRESS_SYSTEM", 2);

    // fields

    private final String name;
    private final long id;

    // constructors

    /**
     * Private constructor
     *
     * @param name of the enum
     * @param id of the enum
     */
    SipuaUserAgentFlag(String name, long id) {
        this.name = name;
        this.id = id;
    }

    // methods

    /**
     * Gets the enum name.
     *
     * @return the enum name
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Gets the enum id.
     *
     * @return the enum id
     */
    @Override
    public long id() {
        return id;
    }

    /**
     * Returns the enum value with the specified name.
     *
     * @param name the name of the enum value to return
     * @return the enum value with the specified name.
     */
    public static PbOptional<SipuaUserAgentFlag> fromString(String name) {
        return PbIdEnums.fromString(name, SipuaUserAgentFlag.values());
    }

    /**
     * Returns the enum value with the specified optional name.
     *
     * @param name the name of the enum value to return
     * @return the enum value with the specified name.
     */
    public static PbOptional<SipuaUserAgentFlag> fromString(PbOptional<String> name) {
        return PbIdEnums.fromString(name, SipuaUserAgentFlag.values());
    }

    /**
     * Normalize the specified list of enum values.
     *
     * @param values the list of enum values to normalize
     * @return an ImmutableSet of enum values
     */
    public static ImmutableSet<SipuaUserAgentFlag> normalize(Iterable<SipuaUserAgentFlag> values) {
        PbArguments.checkNotNull(values, "values");

        // Copied into a new EnumSet so the removal below never changes the caller's collection and
        // duplicates collapse.
        EnumSet<SipuaUserAgentFlag> newValues = PbEnumSets.copyOf(values, SipuaUserAgentFlag.class);

        // SUPPRESS hides the whole user-agent value, which makes SUPPRESS_SYSTEM redundant;
        // dropping it gives one canonical form, e.g. {SUPPRESS, SUPPRESS_SYSTEM} becomes
        // {SUPPRESS}.
        if (newValues.contains(SUPPRESS)) {
            newValues.remove(SUPPRESS_SYSTEM);
        }

        // When nothing was removed the input is reused as is; either way the result is an
        // immutable enum set in declaration order.
        return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
    }
}
