/*
 * Translates session termination originators one-to-one between the export enum and
 * AnmMonitorSessionTerminationOriginator, with matching constant names in both directions.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorSessionTerminationOriginator;

public final class AnynodefeApiCallHistoryExportSessionTerminationOriginatorMappingUtils {
	
	private AnynodefeApiCallHistoryExportSessionTerminationOriginatorMappingUtils() {
		
	}
	
	
	/**
	 * Null is rejected before the switch. The default branch is reached only by a constant added
	 * to the export enum without a case here, and it throws UnimplementedEnumError.
	 */
	public static AnmMonitorSessionTerminationOriginator to(AnynodefeApiCallHistoryExportSessionTerminationOriginator terminationOriginator) {
		PbArguments.checkNotNull(terminationOriginator, "terminationOriginator");
		
		switch (terminationOriginator) {
			case ANYNODE: return AnmMonitorSessionTerminationOriginator.ANYNODE;
			case PEER_INCOMING: return AnmMonitorSessionTerminationOriginator.PEER_INCOMING;
			case PEER_OUTGOING: return AnmMonitorSessionTerminationOriginator.PEER_OUTGOING;
			default: throw new UnimplementedEnumError(terminationOriginator);
		}
	}
	
	
	/**
	 * Inverse of to: for example, PEER_INCOMING from the monitor maps back to PEER_INCOMING here,
	 * and a monitor constant without a case throws UnimplementedEnumError.
	 */
	public static AnynodefeApiCallHistoryExportSessionTerminationOriginator from(AnmMonitorSessionTerminationOriginator terminationOriginator) {
		PbArguments.checkNotNull(terminationOriginator, "terminationOriginator");
		
		switch (terminationOriginator) {
			case ANYNODE: return AnynodefeApiCallHistoryExportSessionTerminationOriginator.ANYNODE;
			case PEER_INCOMING: return AnynodefeApiCallHistoryExportSessionTerminationOriginator.PEER_INCOMING;
			case PEER_OUTGOING: return AnynodefeApiCallHistoryExportSessionTerminationOriginator.PEER_OUTGOING;
			default: throw new UnimplementedEnumError(terminationOriginator);
		}
	}
	
}
