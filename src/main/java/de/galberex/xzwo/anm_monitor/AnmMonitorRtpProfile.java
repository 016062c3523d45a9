package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * RTP Profile of a call leg.
 */
public enum AnmMonitorRtpProfile {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    RTP("rtp"),
    /**
     * These are the only two profiles, so any other profile string yields an empty result from
     * fromString().
     */
    SRTP("srtp");

    /* ********************************************************************** */
    /* Instance variable(s)                                                   */
    /* ********************************************************************** */

    /**
     * The name.
     */
    private final String m_name;

    /* ********************************************************************** */
    /* Constructor(s)                                                         */
    /* ********************************************************************** */

    /**
     * Constructor.
     *
     * @param name
     *            The name.
     */
    private AnmMonitorRtpProfile(final String name) {
        // The name is fixed per constant, so toString() and getName() always return the same
        // value.
        m_name = name;
    }

    /* ********************************************************************** */
    /* Public method(s)                                                       */
    /* ********************************************************************** */

    /**
     * Returns the XML string name.
     *
     * @return the name
     */
    @Override
    public String toString() {
        // toString() gives the XML name, not the constant name, so string concatenation writes the
        // XML form.
        return m_name;
    }

    /**
     * Gets the XML string name.
     * <p>
     * Same as toString().
     *
     * @return the name
     * @see #toString()
     */
    public String getName() {
        return m_name;
    }

    /* ********************************************************************** */
    /* Static method(s)                                                       */
    /* ********************************************************************** */

    public static PbOptional<AnmMonitorRtpProfile> fromString(final String value) {
        // The result is optional, so callers have to handle a profile string that matches no
        // constant.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent; an absent input can only produce an
     * absent result.
     */
    public static PbOptional<AnmMonitorRtpProfile> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
