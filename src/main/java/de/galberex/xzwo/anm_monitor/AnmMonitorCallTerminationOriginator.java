package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Call termination originator.
 */
public enum AnmMonitorCallTerminationOriginator {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    ANYNODE("anynode"),
    /**
     * The lower-case strings passed to each constant are the XML names; the Java constant names
     * are not what gets written or parsed.
     */
    PEER("peer");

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
    private AnmMonitorCallTerminationOriginator(final String name) {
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
        // toString() gives the XML name rather than the constant name, so string concatenation and
        // logging emit the XML form.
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
        return m_name;
    }

    /* ********************************************************************** */
    /* Static methods                                                         */
    /* ********************************************************************** */

    public static PbOptional<AnmMonitorCallTerminationOriginator> fromString(final String value) {
        // The result is optional, so callers have to handle a value that matches no constant.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent; an absent input can only produce an
     * absent result.
     */
    public static PbOptional<AnmMonitorCallTerminationOriginator> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
