/*
 * Lists the notification messaging choices, none or Firebase, each pairing a prefixed external
 * name returned by toString with id 0 or 1. Both fromString overloads hand the lookup to PbIdEnums
 * together with both constants, returning an optional result.
 */
package de.galberex.xzwo.webrtc;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum WebrtcNotificationMessaging implements PbIdEnum {
	
	NONE("WEBRTC_NOTIFICATION_MESSAGING_NONE", 0),
	
	FIREBASE("WEBRTC_NOTIFICATION_MESSAGING_FIREBASE", 1);
	
	private final String name;
	
	/**
	 * NONE has id 0 and FIREBASE has id 1, matching declaration order.
	 */
	private final long id;
	
	private WebrtcNotificationMessaging(String name, long id) {
		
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
	
	public static PbOptional<WebrtcNotificationMessaging> fromString(String value) {
		
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<WebrtcNotificationMessaging> fromString(PbOptional<String> value) {
		
		return PbIdEnums.fromString(value, values());
	}
}
