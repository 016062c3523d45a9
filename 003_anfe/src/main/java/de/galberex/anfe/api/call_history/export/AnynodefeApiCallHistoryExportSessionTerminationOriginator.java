package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Each constant has a same-named counterpart in AnmMonitorSessionTerminationOriginator, so the
 * mapping utils need a case for any addition.
 */
public enum AnynodefeApiCallHistoryExportSessionTerminationOriginator {
	
	
	ANYNODE, PEER_INCOMING, PEER_OUTGOING;
	
	
	public static Optional<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(String value) {
		return Enums.<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(value, values());
	}
	
	public static Optional<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(Optional<String> value) {
		return Enums.<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(value, values());
	}
	
}
