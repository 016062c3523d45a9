/*
 * Lists three strategies for listening, each pairing a prefixed external name, returned by
 * toString, with a numeric id from 0 to 2 in declaration order. Both fromString overloads hand the
 * lookup to PbIdEnums together with all constants.
 */
package de.galberex.xzwo.webrtc;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum WebrtcListenStrategy implements PbIdEnum {
	
	REPLACE_EXISTING("WEBRTC_LISTEN_STRATEGY_REPLACE_EXISTING", 0),
	
	KEEP_EXISTING("WEBRTC_LISTEN_STRATEGY_KEEP_EXISTING", 1),
	
	MULTIPLE("WEBRTC_LISTEN_STRATEGY_MULTIPLE", 2);
	
	private final String name;
	
	/**
	 * Ids follow declaration order, so REPLACE_EXISTING is 0 and MULTIPLE is 2.
	 */
	private final long id;
	
	private WebrtcListenStrategy(String name, long id) {
		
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
	
	public static PbOptional<WebrtcListenStrategy> fromString(String value) {
		
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<WebrtcListenStrategy> fromString(PbOptional<String> value) {
		
		return PbIdEnums.fromString(value, values());
	}
}
