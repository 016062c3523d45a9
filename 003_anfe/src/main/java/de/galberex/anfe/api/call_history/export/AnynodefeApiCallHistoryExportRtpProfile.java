package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Both constants need cases in AnynodefeApiCallHistoryExportRtpProfileMappingUtils.
 */
public enum AnynodefeApiCallHistoryExportRtpProfile {
	
	
	
	RTP, SRTP;
	
	
	public static Optional<AnynodefeApiCallHistoryExportRtpProfile> fromString(String value) {
		return Enums.<AnynodefeApiCallHistoryExportRtpProfile> fromString(value, values());
	}
	
	public static Optional<AnynodefeApiCallHistoryExportRtpProfile> fromString(Optional<String> value) {
		return Enums.<AnynodefeApiCallHistoryExportRtpProfile> fromString(value, values());
	}
	
}
