/*
 * Translates a call history filter received over IPCx into the AnmMonitorCallHistoryFilter form
 * used by the monitor layer. The start index is copied unconditionally. Every other field is
 * copied only when present, so absent criteria stay unset on the builder. A fixed maximum
 * execution time is added to every result.
 */
package de.galberex.anfe_ipcxs.functions.call_history;

import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryCallPrioritySet;
import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryCallResultSet;
import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryFilter;
import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryFilterNumberMode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIndex;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilter;

/**
 * Utils for processing call history IPCx requests.
 */
public class AnfeIpcxsCallHistoryUtils {

    /** Maximum execution time allowed for call history get requests. */
    private static final Integer MAX_EXECUTION_TIME = 5;

    /**
     * Converts a call history filter to its xzwo representation.
     * @param source Filter.
     * @return Xzwo representation.
     */
    public static AnmMonitorCallHistoryFilter filterToXzwo(AnfeIpcxCallHistoryFilter source)
    {
        // A null source is rejected before any builder is created.
        PbArguments.checkNotNull(source, "source");

        AnmMonitorCallHistoryFilter.Builder builder = AnmMonitorCallHistoryFilter.Builder.newInstance();
        // The start index is copied without a presence check; its number is unwrapped with
        // intValue and rewrapped as a PbIndex, so a start index of 20 becomes PbIndex 20.
        builder.setStartIndex(PbIndex.valueOf(source.getStartIndex().intValue()));
        // When count is absent, setCount is not called and the builder keeps whatever it starts
        // with.
        if (source.getCount().isPresent()) {
            builder.setCount(source.getCount().get());
        }
        if (source.getFilterByResult().isPresent()) {
            // Result, number mode and priority values go through their own toXzwo conversions
            // rather than being copied as they are.
            builder.setFilterByResult(source.getFilterByResult().get().toXzwo());
        }
        if (source.getFilterByNode().isPresent()) {
            // Node and route hand the optional itself, not its unwrapped value, to
            // PbNotEmptyString.fromString.
            builder.setFilterByNode(PbNotEmptyString.fromString(source.getFilterByNode()));
        }
        if (source.getFilterByRoute().isPresent()) {
            builder.setFilterByRoute(PbNotEmptyString.fromString(source.getFilterByRoute()));
        }
        if (source.getFilterByDateTimeStart().isPresent()) {
            // As with node and route, the date-time bounds are passed as the optional rather than
            // unwrapped with get.
            builder.setFilterByDateTimeStart(source.getFilterByDateTimeStart());
        }
        if (source.getFilterByDateTimeEnd().isPresent()) {
            builder.setFilterByDateTimeEnd(source.getFilterByDateTimeEnd());
        }
        if (source.getFilterByNumberMode().isPresent()) {
            builder.setFilterByNumberMode(source.getFilterByNumberMode().get().toXzwo());
        }
        if (source.getFilterByNumber().isPresent()) {
            builder.setFilterByNumber(source.getFilterByNumber().get());
        }
        if (source.getFilterTagSet().isPresent()) {
            // The tag set is handed over in encoded form.
            builder.setFilterTagSet(source.getFilterTagSet().get().encode());
        }
        if (source.getFilterByPriority().isPresent()) {
            builder.setFilterByPriority(source.getFilterByPriority().get().toXzwo());
        }
        if (source.getFilterTimezone().isPresent()) {
            builder.setFilterTimezone(source.getFilterTimezone().get());
        }
        if (source.getFilterTimezoneOffsetSeconds().isPresent()) {
            // The timezone offset and both duration bounds are narrowed to int with intValue
            // before being set.
            builder.setFilterTimezoneOffsetSeconds(source.getFilterTimezoneOffsetSeconds().get().intValue());
        }
        if (source.getFilterDurationGreater().isPresent()) {
            // The greater and less duration bounds are set independently, so either bound alone or
            // both together may be applied.
            builder.setFilterDurationGreater(source.getFilterDurationGreater().get().intValue());
        }
        if (source.getFilterDurationLess().isPresent()) {
            builder.setFilterDurationLess(source.getFilterDurationLess().get().intValue());
        }
        if (source.getFilterSystemIdentifier().isPresent()) {
            builder.setFilterSystemIdentifier(source.getFilterSystemIdentifier().get());
        }
        if (source.getFilterSipCallId().isPresent()) {
            builder.setFilterSipCallId(source.getFilterSipCallId().get());
        }
        if (source.getFilterMsCorrelationId().isPresent()) {
            builder.setFilterMsCorrelationId(source.getFilterMsCorrelationId().get());
        }
        // Every converted filter gets MAX_EXECUTION_TIME, fixed at 5, set last and independent of
        // any field in the source filter.
        builder.setMaxExecutionTime(MAX_EXECUTION_TIME);
        return builder.build();
    }
}
