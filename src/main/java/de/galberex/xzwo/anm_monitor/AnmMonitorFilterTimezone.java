package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Timezone (as a part of filter condition).
 */
public enum AnmMonitorFilterTimezone {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    /**
     * UTC.
     */
    UTC("utc"),

    /**
     * SERVER (location depending on customerId/nodeId).
     */
    SERVER("server"),

    /**
     * OFFSET (offset depending on starttime).
     */
    OFFSET("offset");

    /* ********************************************************************** */
    /* Instance variable(s)                                                   */
    /* ********************************************************************** */

    /**
     * The XML string name.
     */
    private final String m_name;

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    /**
     * Constructor.
     *
     * @param name
     *            The XML string name.
     */
    private AnmMonitorFilterTimezone(final String name) {
        // The name is fixed per constant, so toString() and getName() always return the same
        // value.
        m_name = name;
    }

    /* ********************************************************************** */
    /* Public methods                                                         */
    /* ********************************************************************** */

    /**
     * Returns the XML string name.
     *
     * @return the XML string name
     */
    @Override
    public String toString() {
        // toString() gives the XML name ("utc", "server", "offset"), not the constant name, so
        // string concatenation writes the XML form.
        return m_name;
    }

    /**
     * Gets the XML string name.
     * <p>
     * Same as toString().
     *
     * @return the XML string name
     * @see #toString()
     */
    public String getName() {
        // Kept alongside toString() so callers can ask for the XML name explicitly.
        return m_name;
    }

    /* ********************************************************************** */
    /* Static methods                                                         */
    /* ********************************************************************** */

    public static PbOptional<AnmMonitorFilterTimezone> fromString(final String value) {
        // The result is optional, so callers have to handle a filter value that matches none of
        // the three timezones.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent; an absent input can only produce an
     * absent result.
     */
    public static PbOptional<AnmMonitorFilterTimezone> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
