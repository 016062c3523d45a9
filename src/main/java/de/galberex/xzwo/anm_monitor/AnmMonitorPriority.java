package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Priority.
 */
public enum AnmMonitorPriority {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    /**
     * Normal priority.
     */
    NORMAL("normal"),

    /**
     * Urgent priority.
     */
    URGENT("urgent"),

    /**
     * Emergency priority.
     */
    EMERGENCY("emergency");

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
    private AnmMonitorPriority(final String name) {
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
        // AnmMonitorPrioritySet.toString() joins these values, so changing a name here also
        // changes the serialized set.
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

    public static PbOptional<AnmMonitorPriority> fromString(final String value) {
        // AnmMonitorPrioritySet.Builder.fromString() relies on this lookup, so matching rules here
        // decide which tokens of a set string are accepted.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent; an absent input can only produce an
     * absent result.
     */
    public static PbOptional<AnmMonitorPriority> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
