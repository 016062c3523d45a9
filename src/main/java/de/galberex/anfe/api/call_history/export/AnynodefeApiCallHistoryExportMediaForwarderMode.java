/*
 * Lists the media forwarder modes that the export exposes to templates as MediaForwarderMode,
 * parsed from names by the two fromString overloads.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportMediaForwarderMode
{
	BYPASS,
	PASSTHROUGH_BYPASS,
	PASSTHROUGH,
	MEDIA_TRANSCODING,
	;
	
	public static PbOptional<AnynodefeApiCallHistoryExportMediaForwarderMode> fromString(String value)
	{
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<AnynodefeApiCallHistoryExportMediaForwarderMode> fromString(PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}
}
