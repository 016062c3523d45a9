/*
 * Names the three session termination originators ANYNODE, PEER_INCOMING and PEER_OUTGOING. They
 * are parsed from plain or optional text through Enums.fromString over all declared constants.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportSessionTerminationOriginator {
	
	
	ANYNODE, PEER_INCOMING, PEER_OUTGOING;
	
	
	public static PbOptional<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(String value) {
		return Enums.<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(value, values());
	}
	
	public static PbOptional<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(PbOptional<String> value) {
		return Enums.<AnynodefeApiCallHistoryExportSessionTerminationOriginator> fromString(value, values());
	}
	
}
