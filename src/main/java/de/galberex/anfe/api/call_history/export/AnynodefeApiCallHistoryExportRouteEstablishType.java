/*
 * Lists the six route establishment outcomes used in call history export, with parsers from plain
 * or optional text that delegate to Enums.fromString over all declared constants and return an
 * optional.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportRouteEstablishType {
	
	
	
	
	ACCEPT, INVALID, IGNORE, REJECT, REDIRECT, FORK;
	
	
	public static PbOptional<AnynodefeApiCallHistoryExportRouteEstablishType> fromString(PbOptional<String> value) {
		return Enums.<AnynodefeApiCallHistoryExportRouteEstablishType> fromString(value, values());
	}
	
	public static PbOptional<AnynodefeApiCallHistoryExportRouteEstablishType> fromString(String value) {
		return Enums.<AnynodefeApiCallHistoryExportRouteEstablishType> fromString(value, values());
	}
	
}
