/*
 * Converts between the export's signaling protocol enum and the monitor's, mapping each constant
 * to the one with the same name in both directions. Both methods reject null through checkNotNull
 * and throw UnimplementedEnumError for any constant without a case. A constant added to either
 * enum therefore needs a case here in the matching direction.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;

public final class AnynodefeApiCallHistoryExportSignalingProtocolMappingUtils
{
	public static AnmMonitorSignalingProtocol to(AnynodefeApiCallHistoryExportSignalingProtocol protocol)
	{
		checkNotNull(protocol, "protocol");
		
		switch (protocol) {
			case SIP:
				return AnmMonitorSignalingProtocol.SIP;
				
			case H323:
				return AnmMonitorSignalingProtocol.H323;
				
			case Q931:
				return AnmMonitorSignalingProtocol.Q931;
				
			case UCMA:
				return AnmMonitorSignalingProtocol.UCMA;
				
			case WEBRTC:
				return AnmMonitorSignalingProtocol.WEBRTC;
				
			// Cannot be reached with the five current export constants; a constant added to the
			// export enum without a case ends up here.
			default:
				throw new UnimplementedEnumError(protocol);
		}
		
	}
	
	public static AnynodefeApiCallHistoryExportSignalingProtocol from(AnmMonitorSignalingProtocol protocol)
	{
		checkNotNull(protocol, "protocol");
		
		switch (protocol) {
			case SIP:
				return AnynodefeApiCallHistoryExportSignalingProtocol.SIP;
				
			case H323:
				return AnynodefeApiCallHistoryExportSignalingProtocol.H323;
				
			case Q931:
				return AnynodefeApiCallHistoryExportSignalingProtocol.Q931;
				
			case UCMA:
				return AnynodefeApiCallHistoryExportSignalingProtocol.UCMA;
				
			case WEBRTC:
				return AnynodefeApiCallHistoryExportSignalingProtocol.WEBRTC;
				
			default:
				// Reached by any monitor constant not listed above. All five export constants have
				// a case, so from(to(p)) returns p for every export value p.
				throw new UnimplementedEnumError(protocol);
		}
		
	}
	
	private AnynodefeApiCallHistoryExportSignalingProtocolMappingUtils()
	{ }
	
}
