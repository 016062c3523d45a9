/*
 * Lists deployment regions, each with a display label, parses them from strings through
 * Enums.fromString, and maps them in both directions to AnfeIpcxRegion. NA, EMEA and AUS are
 * paired explicitly with US, EU and ANZ. Every other constant is matched by identical name through
 * valueOf.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe_ipcx.nodes.AnfeIpcxRegion;
import de.galberex.base.Enums;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum Region {
    NA("North America"),
    EMEA("EMEA"),
    AUS("Australia"),
    APAC("APAC"),
    SCHWEIZ("Schweiz"),
    LIECHTENSTEIN("Liechtenstein"),
    LATAM("LATAM"),
    CHINA("China"),
    JAPAN("Japan"),
    AT("sipcall AT"),
    CH("sipcall CH"),
    OTHER("Other");


    /**
     * Display label, which can differ from the constant name; for example, NA carries "North
     * America".
     */
    private final String region;
    
    private Region(String region) {
    	this.region=region;
    }
    
    public String getRegion() {
    	return region;
    }
    
    public static PbOptional<Region> fromString(String value) {
		return Enums.fromString(value, Region.values());
	}
	
	public static PbOptional<Region> fromString(PbOptional<String> value) {
		return Enums.fromString(value, Region.values());
	}

    /**
     * The region as the IPCX API names it. North America, EMEA and Australia are called US, EU
     * and ANZ there; the other regions carry the same constant name.
     */
    public AnfeIpcxRegion getRestType() {
        switch (this) {
            case NA:
                return AnfeIpcxRegion.US;
            case EMEA:
                return AnfeIpcxRegion.EU;
            case AUS:
                return AnfeIpcxRegion.ANZ;
            default:
                // For example, SCHWEIZ maps to AnfeIpcxRegion.SCHWEIZ. valueOf throws
                // IllegalArgumentException if AnfeIpcxRegion has no constant with that name.
                return AnfeIpcxRegion.valueOf(name());
        }
    }

    /**
     * Inverse of getRestType: US, EU and ANZ become NA, EMEA and AUS, and any other value resolves
     * by name, throwing IllegalArgumentException if Region has no matching constant.
     */
    public static Region fromRestType(AnfeIpcxRegion restType) {
        PbArguments.checkNotNull(restType, "restType");
        switch (restType) {
            case US:
                return NA;
            case EU:
                return EMEA;
            case ANZ:
                return AUS;
            default:
                return valueOf(restType.name());
        }
    }

}
