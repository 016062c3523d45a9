/*
 * Maps each media codec constant to the string name it is written and read as, and turns such
 * names back into constants. toString and getName both return the stored name. The two fromString
 * overloads hand the text and the full values() array to Enums.fromString, which produces a
 * PbOptional of the matching constant.
 */
package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Media codec of a media stream.
 */
public enum AnmMonitorMediaCodec {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    PCM("pcm"),
    /**
     * Names are mixed case, so G711_ALAW is written as g711ALaw; the constant identifier itself is
     * never the lookup key.
     */
    G711_ALAW("g711ALaw"),
    G711_MULAW("g711MuLaw"),
    LINEAR8("linear8"),
    LINEAR16("linear16"),
    G722("g722"),
    G726("g726"),
    G729("g729"),
    OPUS("opus"),
    SILK("silk"),
    G726_40("g726_40"),
    G726_32("g726_32"),
    G726_24("g726_24"),
    G726_16("g726_16"),
    AAL2_G726_40("aal2_g726_40"),
    AAL2_G726_32("aal2_g726_32"),
    AAL2_G726_24("aal2_g726_24"),
    AAL2_G726_16("aal2_g726_16"),
    T38_UDPTL("t38Udptl"),
    CLEAR_MODE("clearMode");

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
    private AnmMonitorMediaCodec(final String name) {
        // Each constant keeps its name in a final field set once here, so the name cannot change
        // after class load.
        m_name = name;
    }

    /* ********************************************************************** */
    /* Public method(s)                                                       */
    /* ********************************************************************** */

    /**
     * Returns the name.
     *
     * @return the name
     */
    @Override
    public String toString() {
        // Because the stored name is returned rather than the identifier, string concatenation
        // prints linear16, not LINEAR16.
        return m_name;
    }

    /**
     * Gets the name.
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

    public static PbOptional<AnmMonitorMediaCodec> fromString(final String value) {
        // All twenty constants are passed, so the result for a name absent from the list above is
        // decided by Enums.fromString.
        return Enums.fromString(value, values());
    }

    /**
     * Overload for a value that may be absent; how the absent case is answered is left to
     * Enums.fromString.
     */
    public static PbOptional<AnmMonitorMediaCodec> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
