/*
 * Defines five source-quality levels, each pairing a stored string name with a numeric id that
 * runs from 0 for HIGHEST to 4 for LOWEST.
 */
package de.galberex.xzwo.dsp;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum DspSourceQuality implements PbIdEnum {
    HIGHEST("DSP_SRC_QUALITY_HIGHEST", 0L),
    HIGH("DSP_SRC_QUALITY_HIGH", 1L),
    MEDIUM("DSP_SRC_QUALITY_MEDIUM", 2L),
    LOW("DSP_SRC_QUALITY_LOW", 3L),
    LOWEST("DSP_SRC_QUALITY_LOWEST", 4L);

    private final String name;
    private final long id;

    private DspSourceQuality(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    /**
     * Both overloads give the text and every constant to PbIdEnums.fromString, which returns the
     * matching level as a PbOptional.
     */
    public static PbOptional<DspSourceQuality> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<DspSourceQuality> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
