/*
 * Lists three assignment modes, each pairing a prefixed external name, returned by toString, with
 * a numeric id from 0 to 2 in declaration order. fromString hands both a plain string and an
 * optional one to PbIdEnums together with all constants.
 */
package de.galberex.xzwo.webrtc;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum WebrtcAssignMode implements PbIdEnum {
	
	NUMBER("WEBRTC_ASSIGN_MODE_NUMBER", 0),
	
	NUMBER_VALIDATE("WEBRTC_ASSIGN_MODE_NUMBER_VALIDATE", 1),
	
	USERNAME("WEBRTC_ASSIGN_MODE_USERNAME", 2);
	
	private final String name;
	
	/**
	 * Stored as long to satisfy the PbIdEnum contract; the ids run 0, 1, 2 with no gaps.
	 */
	private final long id;
	
	private WebrtcAssignMode(String name, long id) {
		
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		
		return name;
	}
	
	public long id() {
		
		return this.id;
	}
	
	public static PbOptional<WebrtcAssignMode> fromString(String value) {
		
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<WebrtcAssignMode> fromString(PbOptional<String> value) {
		
		return PbIdEnums.fromString(value, values());
	}
}
