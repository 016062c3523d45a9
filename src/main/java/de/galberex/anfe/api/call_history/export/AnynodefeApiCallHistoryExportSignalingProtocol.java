/*
 * Lists the signaling protocols the call-history export works with. Both fromString overloads
 * delegate to Enums.fromString over values() and return a PbOptional.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportSignalingProtocol
{
	SIP,
	H323,
	Q931,
	UCMA,
	WEBRTC;
	
	public static PbOptional<AnynodefeApiCallHistoryExportSignalingProtocol> fromString(String value)
	{ return Enums.fromString(value, values()); }
	
	public static PbOptional<AnynodefeApiCallHistoryExportSignalingProtocol> fromString(PbOptional<String> value)
	{ return Enums.fromString(value, values()); }
	
}
