/*
 * Converts media codecs in both directions between the export's enum and the monitor's
 * AnmMonitorMediaCodec. Each case maps a constant to the constant of the same name, and an
 * unlisted constant raises UnimplementedEnumError.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;

public final class AnynodefeApiCallHistoryExportMediaCodecMappingUtils
{
	/**
	 * Maps each export codec to the monitor codec of the same name. For example, G726_24 becomes
	 * AnmMonitorMediaCodec.G726_24, and null is rejected before the switch.
	 */
	public static AnmMonitorMediaCodec to(AnynodefeApiCallHistoryExportMediaCodec codec)
	{
		PbArguments.checkNotNull(codec, "codec");
		
		switch (codec)
		{
			case PCM:
				return AnmMonitorMediaCodec.PCM;
			case G711_ALAW:
				return AnmMonitorMediaCodec.G711_ALAW;
			case G711_MULAW:
				return AnmMonitorMediaCodec.G711_MULAW;
			case LINEAR8:
				return AnmMonitorMediaCodec.LINEAR8;
			case LINEAR16:
				return AnmMonitorMediaCodec.LINEAR16;
			case G722:
				return AnmMonitorMediaCodec.G722;
			case G726:
				return AnmMonitorMediaCodec.G726;
			case G729:
				return AnmMonitorMediaCodec.G729;
			case OPUS:
				return AnmMonitorMediaCodec.OPUS;
			case SILK:
				return AnmMonitorMediaCodec.SILK;
			case G726_40:
				return AnmMonitorMediaCodec.G726_40;
			case G726_32:
				return AnmMonitorMediaCodec.G726_32;
			case G726_24:
				return AnmMonitorMediaCodec.G726_24;
			case G726_16:
				return AnmMonitorMediaCodec.G726_16;
			case AAL2_G726_40:
				return AnmMonitorMediaCodec.AAL2_G726_40;
			case AAL2_G726_32:
				return AnmMonitorMediaCodec.AAL2_G726_32;
			case AAL2_G726_24:
				return AnmMonitorMediaCodec.AAL2_G726_24;
			case AAL2_G726_16:
				return AnmMonitorMediaCodec.AAL2_G726_16;
			case T38_UDPTL:
				return AnmMonitorMediaCodec.T38_UDPTL;
			case CLEAR_MODE:
				return AnmMonitorMediaCodec.CLEAR_MODE;
			default:
				// Reached only by an export constant that has no case here; all 20 constants
				// currently declared in the export enum have one.
				throw new UnimplementedEnumError(codec);
		}
	}
	
	/**
	 * Reverse mapping from monitor codec to export codec, matched by the same names as in to.
	 */
	public static AnynodefeApiCallHistoryExportMediaCodec from(AnmMonitorMediaCodec codec)
	{
		PbArguments.checkNotNull(codec, "codec");
		
		switch (codec)
		{
			case PCM:
				return AnynodefeApiCallHistoryExportMediaCodec.PCM;
			case G711_ALAW:
				return AnynodefeApiCallHistoryExportMediaCodec.G711_ALAW;
			case G711_MULAW:
				return AnynodefeApiCallHistoryExportMediaCodec.G711_MULAW;
			case LINEAR8:
				return AnynodefeApiCallHistoryExportMediaCodec.LINEAR8;
			case LINEAR16:
				return AnynodefeApiCallHistoryExportMediaCodec.LINEAR16;
			case G722:
				return AnynodefeApiCallHistoryExportMediaCodec.G722;
			case G726:
				return AnynodefeApiCallHistoryExportMediaCodec.G726;
			case G729:
				return AnynodefeApiCallHistoryExportMediaCodec.G729;
			case OPUS:
				return AnynodefeApiCallHistoryExportMediaCodec.OPUS;
			case SILK:
				return AnynodefeApiCallHistoryExportMediaCodec.SILK;
			case G726_40:
				return AnynodefeApiCallHistoryExportMediaCodec.G726_40;
			case G726_32:
				return AnynodefeApiCallHistoryExportMediaCodec.G726_32;
			case G726_24:
				return AnynodefeApiCallHistoryExportMediaCodec.G726_24;
			case G726_16:
				return AnynodefeApiCallHistoryExportMediaCodec.G726_16;
			case AAL2_G726_40:
				return AnynodefeApiCallHistoryExportMediaCodec.AAL2_G726_40;
			case AAL2_G726_32:
				return AnynodefeApiCallHistoryExportMediaCodec.AAL2_G726_32;
			case AAL2_G726_24:
				return AnynodefeApiCallHistoryExportMediaCodec.AAL2_G726_24;
			case AAL2_G726_16:
				return AnynodefeApiCallHistoryExportMediaCodec.AAL2_G726_16;
			case T38_UDPTL:
				return AnynodefeApiCallHistoryExportMediaCodec.T38_UDPTL;
			case CLEAR_MODE:
				return AnynodefeApiCallHistoryExportMediaCodec.CLEAR_MODE;
			default:
				// Any monitor constant without a case above lands here and throws instead of
				// returning null.
				throw new UnimplementedEnumError(codec);
		}
	}
	
	/**
	 * Private, so this class serves only as a holder for the static mappings.
	 */
	private AnynodefeApiCallHistoryExportMediaCodecMappingUtils()
	{
	}
}
