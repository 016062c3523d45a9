/*
 * Converts between the export's transport protocol enum and the monitor's, mapping each of the
 * seven constants to the one with the same name in both directions. Both methods reject null
 * through checkNotNull and throw UnimplementedEnumError for any constant without a case. Adding a
 * constant to either enum therefore needs a matching case here, or conversions of that value fail
 * at run time.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;

public final class AnynodefeApiCallHistoryExportTransportProtocolMappingUtils
{
	public static AnmMonitorTransportProtocol to(AnynodefeApiCallHistoryExportTransportProtocol protocol)
	{
		checkNotNull(protocol, "protocol");
		
		switch (protocol) {
			case UDP:
				return AnmMonitorTransportProtocol.UDP;
				
			case TCP:
				return AnmMonitorTransportProtocol.TCP;
				
			case TLS:
				return AnmMonitorTransportProtocol.TLS;
				
			case SCTP:
				return AnmMonitorTransportProtocol.SCTP;
				
			case TLS_SCTP:
				return AnmMonitorTransportProtocol.TLS_SCTP;
				
			case CAPI:
				return AnmMonitorTransportProtocol.CAPI;
				
			case IPC:
				return AnmMonitorTransportProtocol.IPC;
				
			// Cannot be reached with the seven current export constants; a constant added to the
			// export enum without a case ends up here.
			default:
				throw new UnimplementedEnumError(protocol);
		}
		
	}
	
	public static AnynodefeApiCallHistoryExportTransportProtocol from(AnmMonitorTransportProtocol protocol)
	{
		checkNotNull(protocol, "protocol");
		
		switch (protocol) {
			case UDP:
				return AnynodefeApiCallHistoryExportTransportProtocol.UDP;
				
			case TCP:
				return AnynodefeApiCallHistoryExportTransportProtocol.TCP;
				
			case TLS:
				return AnynodefeApiCallHistoryExportTransportProtocol.TLS;
				
			case SCTP:
				return AnynodefeApiCallHistoryExportTransportProtocol.SCTP;
				
			case TLS_SCTP:
				return AnynodefeApiCallHistoryExportTransportProtocol.TLS_SCTP;
				
			case CAPI:
				return AnynodefeApiCallHistoryExportTransportProtocol.CAPI;
				
			case IPC:
				return AnynodefeApiCallHistoryExportTransportProtocol.IPC;
				
			default:
				// Reached by any monitor transport constant that has no case above. All seven
				// export constants are covered, so from(to(p)) returns p for every export value p.
				throw new UnimplementedEnumError(protocol);
		}
		
	}
	
	private AnynodefeApiCallHistoryExportTransportProtocolMappingUtils()
	{ }
	
}
