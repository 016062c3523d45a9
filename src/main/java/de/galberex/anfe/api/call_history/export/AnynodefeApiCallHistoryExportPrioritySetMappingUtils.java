/*
 * Converts priority sets between the export form and AnmMonitorPrioritySet. Each element goes
 * through AnynodefeApiCallHistoryExportPriorityMappingUtils and the results are collected in the
 * target set's Builder.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorPrioritySet;

public final class AnynodefeApiCallHistoryExportPrioritySetMappingUtils {
	
	private AnynodefeApiCallHistoryExportPrioritySetMappingUtils() {
		
	}
	
	
	/**
	 * Export priorities with no monitor counterpart, where the element mapping returns empty, are
	 * left out. The result can therefore be smaller than the input, and a round trip can lose
	 * elements.
	 */
	public static AnmMonitorPrioritySet to(AnynodefeApiCallHistoryExportPrioritySet exportPrioritySet) {
		PbArguments.checkNotNull(exportPrioritySet, "exportPrioritySet");
		
		AnmMonitorPrioritySet.Builder builder = AnmMonitorPrioritySet.Builder.newInstance();
		for (AnynodefeApiCallHistoryExportPriority exportPriority: exportPrioritySet) {
			PbOptional<AnmMonitorPriority> priority = AnynodefeApiCallHistoryExportPriorityMappingUtils.to(exportPriority);
			if (priority.isPresent()) {
				builder.add(priority.get());
			}
		}
		return builder.build();
	}
	
	/**
	 * Each monitor priority is mapped directly. The builder rejects a null result and merges
	 * duplicates.
	 */
	public static AnynodefeApiCallHistoryExportPrioritySet from(AnmMonitorPrioritySet prioritySet) {
		PbArguments.checkNotNull(prioritySet, "prioritySet");
		
		AnynodefeApiCallHistoryExportPrioritySet.Builder builder = AnynodefeApiCallHistoryExportPrioritySet.Builder.newInstance();
		for (AnmMonitorPriority priority: prioritySet) {
			builder.add(AnynodefeApiCallHistoryExportPriorityMappingUtils.from(priority));
		}
		return builder.build();
	}
	
}
