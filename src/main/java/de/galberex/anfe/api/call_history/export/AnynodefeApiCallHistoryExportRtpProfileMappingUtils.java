/*
 * Converts RTP profiles between the export enum and AnmMonitorRtpProfile, matching RTP to RTP and
 * SRTP to SRTP in both directions.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;

public final class AnynodefeApiCallHistoryExportRtpProfileMappingUtils {
	
	private AnynodefeApiCallHistoryExportRtpProfileMappingUtils() {
		
	}
	
	
	/**
	 * Nulls are rejected first. A constant without a case reaches the default branch and throws
	 * UnimplementedEnumError rather than returning a guess.
	 */
	public static AnmMonitorRtpProfile to(AnynodefeApiCallHistoryExportRtpProfile profile) {
		PbArguments.checkNotNull(profile, "profile");
		
		switch (profile) {
			case RTP: return AnmMonitorRtpProfile.RTP;
			case SRTP: return AnmMonitorRtpProfile.SRTP;
			default: throw new UnimplementedEnumError(profile);
		}
	}
	
	
	/**
	 * Inverse of to, with the same null check and the same error for unlisted constants.
	 */
	public static AnynodefeApiCallHistoryExportRtpProfile from(AnmMonitorRtpProfile profile) {
		PbArguments.checkNotNull(profile, "profile");
		
		switch (profile) {
			case RTP: return AnynodefeApiCallHistoryExportRtpProfile.RTP;
			case SRTP: return AnynodefeApiCallHistoryExportRtpProfile.SRTP;
			default: throw new UnimplementedEnumError(profile);
		}
	}
	
}
