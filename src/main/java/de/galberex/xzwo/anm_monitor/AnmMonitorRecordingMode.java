package de.galberex.xzwo.anm_monitor;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The recording mode of a call.
 */
public enum AnmMonitorRecordingMode {

    /* ********************************************************************** */
    /* Enum values (must be defined before instance variables and methods!)   */
    /* ********************************************************************** */

    NONE("none"),
    /**
     * The XML names use camel case ("fileAll"), which differs from the constant names; keep the
     * explicit strings.
     */
    FILE_ALL("fileAll"),
    FILE_SEND("fileSend"),
    FILE_RECEIVE("fileReceive"),
    FILE_MASTER("fileMaster"),
    FILE_SLAVE("fileSlave"),
    FILE_SESSION_BOTH("fileSessionBoth"),
    FILE_SESSION_MASTER("fileSessionMaster"),
    FILE_SESSION_SLAVE("fileSessionSlave"),
    TEL_MIX_SEND("telMixSend"),
    TEL_MIX_RECEIVE("telMixReceive"),
    TEL_MIX_MASTER("telMixMaster"),
    TEL_MIX_SLAVE("telMixSlave"),
    /**
     * The TEL_SESS_* names use the short "Sess" form, unlike the FILE_SESSION_* names
     * ("fileSession...").
     */
    TEL_SESS_BOTH("telSessBoth"),
    TEL_SESS_MASTER("telSessMaster"),
    TEL_SESS_SLAVE("telSessSlave");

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
    private AnmMonitorRecordingMode(final String name) {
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

    public static PbOptional<AnmMonitorRecordingMode> fromString(final String value) {
        // The result is optional, so callers have to handle a mode string that matches no
        // constant.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for a value that may itself be absent; an absent input can only produce an
     * absent result.
     */
    public static PbOptional<AnmMonitorRecordingMode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
