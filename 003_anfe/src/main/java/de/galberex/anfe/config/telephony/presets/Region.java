package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Each constant carries a display name; several are the same as the constant name, others are not.
 */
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


    private final String region;
    
    private Region(String region) {
    	this.region=region;
    }
    
    public String getRegion() {
    	return region;
    }
    
    /**
     * Lookup is done by Enums.fromString over all constants. An unknown value gives an empty
     * result rather than an exception.
     */
    public static PbOptional<Region> fromString(String value) {
		return Enums.fromString(value, Region.values());
	}
	
	public static PbOptional<Region> fromString(PbOptional<String> value) {
		return Enums.fromString(value, Region.values());
	}

}
