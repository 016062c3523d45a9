package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * State of an IPC client connection. Each constant carries the lowercase name returned by toString
 * and getName.
 */
public enum IpcClientState {
    IDLE("idle"),
    CONNECTING("connecting"),
    FAILED("failed"),
    CONNECTED("connected");

    private final String name;

    private IpcClientState(final String name) {
        this.name = name;
    }

    /**
     * Returns the enumeration value as string.
     *
     * @return the enumeration value as string
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the enumeration value as string.
     *
     * @return the enumeration value as string
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the enumeration value corresponding to the given string or {@link Optional#empty()} if no such
     * exists.
     *
     * @param value the string
     * @return the enumeration value corresponding to the given string
     */
    public static PbOptional<IpcClientState> fromString(String value) {
        // An unknown name yields empty rather than an exception, so callers must handle the absent
        // case.
        return Enums.fromString(value, values());
    }

    /**
     * Returns the enumeration value corresponding to the given string or {@link Optional#empty()} if no such
     * exists.
     *
     * @param value the string
     * @return the enumeration value corresponding to the given string
     */
    public static PbOptional<IpcClientState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
