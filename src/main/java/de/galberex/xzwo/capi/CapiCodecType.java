/*
 * Maps two codec types to a symbolic name and a numeric id, 0 and 1, following the same PbIdEnum
 * pattern as CapiCipValue.
 */
package de.galberex.xzwo.capi;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CapiCodecType implements PbIdEnum {
	
	G711_A("CAPIC_CODEC_TYPE_G711_A", 0),
	G711_U("CAPIC_CODEC_TYPE_G711_U", 1);

	
	private final String name;
	private final long id;
	
	CapiCodecType(String name, long id) {
		this.name=name;
		this.id=id;
	}

	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public long id() {
		return id;
	}

	
	/**
	 * Text lookup goes through PbIdEnums over both constants.
	 */
	public static PbOptional<CapiCodecType> fromString(String value) {
		return PbIdEnums.fromString(value, CapiCodecType.values());
	}
	
	public static PbOptional<CapiCodecType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, CapiCodecType.values());
	}
	
}
