/*
 * Lists the transport protocols the call-history export works with. Both fromString overloads
 * delegate to Enums.fromString over values() and return a PbOptional.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportTransportProtocol
{
	UDP,
	TCP,
	TLS,
	SCTP,
	TLS_SCTP,
	CAPI,
	IPC;
	
	public static PbOptional<AnynodefeApiCallHistoryExportTransportProtocol> fromString(String value)
	{ return Enums.fromString(value, values()); }
	
	public static PbOptional<AnynodefeApiCallHistoryExportTransportProtocol> fromString(PbOptional<String> value)
	{ return Enums.fromString(value, values()); }
	
}
