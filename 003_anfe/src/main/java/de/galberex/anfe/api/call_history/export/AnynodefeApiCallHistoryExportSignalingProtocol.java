package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Protocol names exposed by the export API. Any constant added here also needs a case in both
 * methods of the mapping utils.
 */
public enum AnynodefeApiCallHistoryExportSignalingProtocol
{
	SIP,
	H323,
	Q931,
	UCMA,
	WEBRTC;
	
	/**
	 * Parsing is delegated to Enums.fromString over values(). A string that does not match any
	 * constant gives an empty Optional.
	 */
	public static Optional<AnynodefeApiCallHistoryExportSignalingProtocol> fromString(String value)
	{ return Enums.fromString(value, values()); }
	
	public static Optional<AnynodefeApiCallHistoryExportSignalingProtocol> fromString(Optional<String> value)
	{ return Enums.fromString(value, values()); }
	
}
