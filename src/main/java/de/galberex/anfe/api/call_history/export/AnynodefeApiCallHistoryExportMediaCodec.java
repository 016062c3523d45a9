/*
 * Lists the media codecs that the export exposes to templates as MediaCodec. The two fromString
 * overloads turn a name, given plainly or as an optional, into a constant through
 * Enums.fromString.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportMediaCodec
{
	PCM,
	G711_ALAW,
	G711_MULAW,
	LINEAR8,
	LINEAR16,
	G722,
	G726,
	G729,
	OPUS,
	SILK,
	G726_40,
	G726_32,
	G726_24,
	G726_16,
	AAL2_G726_40,
	AAL2_G726_32,
	AAL2_G726_24,
	AAL2_G726_16,
	T38_UDPTL,
	CLEAR_MODE,
	;
	
	public static PbOptional<AnynodefeApiCallHistoryExportMediaCodec> fromString(String value)
	{
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<AnynodefeApiCallHistoryExportMediaCodec> fromString(PbOptional<String> value)
	{
		return Enums.fromString(value, values());
	}
}
