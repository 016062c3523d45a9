/*
 * Parses the two RTP profile values, RTP and SRTP, from plain or optional text by handing the text
 * and values() to Enums.fromString.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Both constants need cases in AnynodefeApiCallHistoryExportRtpProfileMappingUtils.
 */
public enum AnynodefeApiCallHistoryExportRtpProfile {
	
	
	
	RTP, SRTP;
	
	
	public static PbOptional<AnynodefeApiCallHistoryExportRtpProfile> fromString(String value) {
		return Enums.<AnynodefeApiCallHistoryExportRtpProfile> fromString(value, values());
	}
	
	/**
	 * Takes the same path as the String overload, so both overloads accept the same text.
	 */
	public static PbOptional<AnynodefeApiCallHistoryExportRtpProfile> fromString(PbOptional<String> value) {
		return Enums.<AnynodefeApiCallHistoryExportRtpProfile> fromString(value, values());
	}
	
}
