package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

public enum AnynodefeApiCallHistoryExportMediaForwarderMode
{
	BYPASS,
	PASSTHROUGH_BYPASS,
	PASSTHROUGH,
	MEDIA_TRANSCODING,
	;
	
	public static Optional<AnynodefeApiCallHistoryExportMediaForwarderMode> fromString(String value)
	{
		return Enums.fromString(value, values());
	}
	
	public static Optional<AnynodefeApiCallHistoryExportMediaForwarderMode> fromString(Optional<String> value)
	{
		return Enums.fromString(value, values());
	}
}
