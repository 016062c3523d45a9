/*
 * Defines the single operating mode STATELESS as a PbIdEnum. Its id comes from a bit index through
 * PbIdEnumSets.id, and mode names are parsed back into constants by PbIdEnums.fromString over
 * values().
 */
package de.galberex.xzwo.sippx;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SippxMode implements PbIdEnum {
    /**
     * The name string is what toString returns and what fromString matches. The 0 is a bit index
     * passed to PbIdEnumSets.id, not the id itself.
     */
    STATELESS("SIPPX_MODE_STATELESS", 0);

    private final String name;
    private final long id;

    private SippxMode(String name, int bit) {
	this.name = name;
	this.id = PbIdEnumSets.id(bit);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
	return name;
    }

    public long id() {
	return id;
    }

    public static PbOptional<SippxMode> fromString(String value) {
	return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SippxMode> fromString(PbOptional<String> value) {
	return PbIdEnums.fromString(value, values());
    }

}
