package de.galberex.anfe.tracing;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * State of trace download process.
 */
public enum TraceDownloadState {
    // declaration order implies natural ordering
    INITIALIZING("initializing"), ERROR("error"), DOWNLOADING("downloading"), FINISHED("finished");

    /** String representation of the enum. */
    private final String name;

    private TraceDownloadState(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // toString returns the lower-case wire name, which fromString accepts, rather than the
        // constant name.
        return name;
    }

    /**
     * Returns the name of this enum.
     * 
     * @return The name of this enum.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the enum value corresponding to the provided string value.
     * 
     * @param value
     *            String representation of wanted enum.
     * 
     * @return The corresponding enum value, if available.
     */
    public static PbOptional<TraceDownloadState> fromString(final String value) {
        // Unknown or absent values give an empty Optional rather than an exception.
        return Enums.fromString(value, TraceDownloadState.values());
    }

    /**
     * Returns the enum value corresponding to the string value contained in the provided containment object.
     * 
     * @param value
     *            The containment object that may contain a value of interest.
     * 
     * @return The corresponding enum value, if available.
     */
    public static PbOptional<TraceDownloadState> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, TraceDownloadState.values());
    }
}
