/*
 * Maps route establishment types one-to-one by name between the export enum and
 * AnmMonitorCallHistoryRouteEstablishType. For every listed constant, to and from are inverses of
 * each other.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryRouteEstablishType;

public final class AnynodefeApiCallHistoryExportRouteEstablishTypeMappingUtils {
	
	private AnynodefeApiCallHistoryExportRouteEstablishTypeMappingUtils() {
		
	}
	
	
	/**
	 * Null is rejected before the switch, which would otherwise throw a NullPointerException. The
	 * default branch runs only for a constant added to the export enum without a case here, so
	 * adding a constant means updating both methods.
	 */
	public static AnmMonitorCallHistoryRouteEstablishType to(AnynodefeApiCallHistoryExportRouteEstablishType type) {
		PbArguments.checkNotNull(type, "type");
		
		switch (type) {
			case ACCEPT: return AnmMonitorCallHistoryRouteEstablishType.ACCEPT;
			case INVALID: return AnmMonitorCallHistoryRouteEstablishType.INVALID;
			case IGNORE: return AnmMonitorCallHistoryRouteEstablishType.IGNORE;
			case REJECT: return AnmMonitorCallHistoryRouteEstablishType.REJECT;
			case REDIRECT: return AnmMonitorCallHistoryRouteEstablishType.REDIRECT;
			case FORK: return AnmMonitorCallHistoryRouteEstablishType.FORK;
			default: throw new UnimplementedEnumError(type);
		}
	}
	
	
	/**
	 * Mirrors to: for example, FORK in the monitor enum becomes FORK in the export enum, and a
	 * monitor constant without a case raises UnimplementedEnumError.
	 */
	public static AnynodefeApiCallHistoryExportRouteEstablishType from(AnmMonitorCallHistoryRouteEstablishType type) {
		PbArguments.checkNotNull(type, "type");
		
		switch (type) {
			case ACCEPT: return AnynodefeApiCallHistoryExportRouteEstablishType.ACCEPT;
			case INVALID: return AnynodefeApiCallHistoryExportRouteEstablishType.INVALID;
			case IGNORE: return AnynodefeApiCallHistoryExportRouteEstablishType.IGNORE;
			case REJECT: return AnynodefeApiCallHistoryExportRouteEstablishType.REJECT;
			case REDIRECT: return AnynodefeApiCallHistoryExportRouteEstablishType.REDIRECT;
			case FORK: return AnynodefeApiCallHistoryExportRouteEstablishType.FORK;
			default: throw new UnimplementedEnumError(type);
		}
	}
	
}
