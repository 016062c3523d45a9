package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The duplex state of a network interface.
 */
public enum NetworkDuplexState {

    /**
     * Represents the unknown network duplex state.
     */
    UNKNOWN("unknown"),

    /**
     * Represents the full duplex state.
     */
    FULL_DUPLEX("fullDuplex"),

    /**
     * Represents the half duplex state.
     */
    HALF_DUPLEX("halfDuplex");

    /**
     * This is the external name used by toString and fromString, not the Java constant name, e.g.
     * FULL_DUPLEX is written as "fullDuplex".
     */
    private final String name;

    /**
     * Initializes the enumeration with the given name.
     *
     * @param name the name of a network duplex state
     */
    NetworkDuplexState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the name of this network duplex state.
     *
     * @return the name of this network duplex state
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a typed optional for the given name. If the specified {@code name} refers null, an empty
     * typed optional is returned. If the specified {@code name} does not refer a name of a network
     * duplex state, an empty typed optional is returned.
     *
     * @param name a name of a network duplex state
     * @return an optional with a {@code NetworkDuplexState} instance or an empty optional
     */
    public static PbOptional<NetworkDuplexState> fromString(String name) {
        // The lookup matches the external names such as "halfDuplex"; a null or unknown name gives
        // an empty optional and never throws.
        return Enums.fromString(name, values());
    }

    /**
     * Returns a typed optional for the given name. If the specified {@code name} refers an optional with
     * null or an empty optional, an empty typed optional is returned. If the specified {@code name} does
     * not refer a name of a network duplex state, an empty typed optional is returned.
     *
     * @param name a name of a network duplex state
     * @return an optional with a {@code NetworkDuplexState} instance or an empty optional
     */
    public static PbOptional<NetworkDuplexState> fromString(PbOptional<String> name) {
        // An empty optional, one holding null, or one holding an unknown name each give an empty
        // result.
        return Enums.fromString(name, values());
    }
}
