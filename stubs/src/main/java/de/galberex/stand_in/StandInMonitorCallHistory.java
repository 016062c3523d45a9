/*
 * Stand-in for the anynode monitor daemon's call and message histories (part of the monitor
 * stand-in, StandInMonitor; the host program is not here). No call runs here, so the monitor
 * records none itself: the call history it holds is <state>/anynodemon/callhistory.store (binary
 * store encoding of a call history entry list), empty unless whoever runs it writes it; it is read
 * again when the file changes. The message history is empty.
 *   anynodeMonitorExportCallHistory: the event log's export protocol (StandInMonitorEventLog.Exports)
 *       over the matching sessions, sorted by start, newest first unless ascending is asked
 *   anynodeMonitorQueryCallHistory: start(filter) -> completed at once with the matching sessions
 *       from startIndex (count 0: all); a continue names no running query (error frame)
 *   anynodeMonitorQueryCallHistorySystemInfo -> this system with the nodes and routes of its sessions
 *   anynodeMonitorResetCallHistory -> no sessions; Suspend/Resume (StandInMonitorSuspension)
 *   anynodeMonitorQueryCallHistoryDatabaseState
 *   anynodeMonitorQueryMessageHistory -> none; Reset, Suspend/Resume, DatabaseState as above
 * Filters applied: period (of the start or, if asked, the end; UTC, this machine's time or an
 * offset), node, route, duration; the other filters of the program's filter classes are not
 * applied.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportFilter;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportFilterSortOrder;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProceedRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProgressData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.base.DateTime;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbNotEmptyStringList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilter;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySystemInfoList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySystemInfoListEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryRequestStart;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistoryResponseCompleted;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoRequestStart;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorQueryCallHistorySystemInfoResponseCompleted;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorResetCallHistoryRequestData;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorSuspendCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorSuspendMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorResetMessageHistoryRequestData;
import de.galberex.xzwo_system.ipc_modules.anm_monitor.AnmMonitorSuspendCallHistoryRequestData;
import de.galberex.xzwo_system.ipc_modules.anm_monitor.AnmMonitorSuspendMessageHistoryRequestData;

final class StandInMonitorCallHistory {

  static final String FILE = "callhistory.store";
  private static final String MESSAGE_HISTORY = "messagehistory";

  private final StandInDaemon daemon;
  private final StandInMonitorChanges changes;
  private final PbIdentifier systemIdentifier;
  private final File file;
  private long fileModified = -1;
  private List<AnmMonitorCallHistoryEntry> entries = new ArrayList<>();
  private final StandInMonitorSuspension suspension;
  private final StandInMonitorSuspension messageHistorySuspension;

  static void install(final StandInDaemon daemon, final StandInMonitorChanges changes, final PbIdentifier systemIdentifier) {
    final StandInMonitorCallHistory history = new StandInMonitorCallHistory(daemon, changes, systemIdentifier);
    daemon.register("anynodeMonitorExportCallHistory", new StandInMonitorEventLog.Exports<AnmMonitorCallHistoryEntry>(daemon, request -> {
      final AnynodemonCallHistoryExportFilter filter = AnynodemonCallHistoryExportFilter.restore(request);
      return new StandInMonitorEventLog.Exports.Export<>(history.matching(filter.getFilterByDateTimeStart(), filter.getFilterByDateTimeEnd(),
          filter.isFilterUseEndDateTime().orElse(false), filter.getFilterTimezone(), filter.getFilterTimezoneOffsetSeconds(),
          filter.getFilterByNode(), filter.getFilterByRoute(), filter.getFilterDurationGreater(), filter.getFilterDurationLess(),
          filter.getSortOrder().orDefault(AnynodemonCallHistoryExportFilter.getSortOrderDefault())
              == AnynodemonCallHistoryExportFilterSortOrder.ASCENDING), filter.getCount().intValue(), filter.getMaxFrameSize().intValue());
    }, AnmMonitorCallHistoryEntry::store, request -> AnynodemonCallHistoryExportProceedRequestData.restore(request).getCount().intValue(),
        (identifier, entries, last) -> AnynodemonCallHistoryExportProgressData.Builder.newInstance(identifier)
            .setCount(PbIntUnsigned.valueOf(entries.size())).setLast(last).setEntries(AnmMonitorCallHistoryEntryList.copyOf(entries))
            .build().store())::export);
    daemon.register("anynodeMonitorQueryCallHistory", history::query);
    daemon.register("anynodeMonitorQueryCallHistorySystemInfo", history::systemInfo);
    daemon.register("anynodeMonitorResetCallHistory", history::reset);
    daemon.register("anynodeMonitorQueryCallHistoryDatabaseState", call -> {
      call.decoder().ensureEof();
      call.answer(PbEncoder.newInstance().encodeStore(
          AnynodeMonitorQueryDatabaseStateResponseData.newInstance(history.suspension.databaseState(history.file)).store()));
    });
    daemon.register("anynodeMonitorSuspendCallHistory", history.suspension::suspend);
    daemon.register("anynodeMonitorResumeCallHistory", history.suspension::resume);
    daemon.register("anynodeMonitorQueryMessageHistory", call -> {
      final PbDecoder in = call.decoder();
      AnynodeMonitorQueryMessageHistoryRequestData.restore(in.decodeStore());
      in.ensureEof();
      call.answer(PbEncoder.newInstance().encodeStore(AnynodeMonitorQueryMessageHistoryResponseData.getDefaultInstance().store())
          .encodeBuffer(PbBuffer.getEmptyInstance()));
    });
    daemon.register("anynodeMonitorResetMessageHistory", call -> {
      final PbDecoder in = call.decoder();
      AnynodeMonitorResetMessageHistoryRequestData.restore(in.decodeStore());
      in.ensureEof();
      call.answer(PbEncoder.newInstance().encodeStore(
          StandInMonitorEventLog.succeeded()));
    });
    daemon.register("anynodeMonitorQueryMessageHistoryDatabaseState", call -> {
      call.decoder().ensureEof();
      call.answer(PbEncoder.newInstance().encodeStore(AnynodeMonitorQueryDatabaseStateResponseData.newInstance(
          history.messageHistorySuspension.databaseState(new File(daemon.dir(), MESSAGE_HISTORY))).store()));
    });
    daemon.register("anynodeMonitorSuspendMessageHistory", history.messageHistorySuspension::suspend);
    daemon.register("anynodeMonitorResumeMessageHistory", history.messageHistorySuspension::resume);
    daemon.scheduler().scheduleWithFixedDelay(history::watch, 1, 1, TimeUnit.SECONDS);
  }

  private StandInMonitorCallHistory(final StandInDaemon daemon, final StandInMonitorChanges changes, final PbIdentifier systemIdentifier) {
    this.daemon = daemon;
    this.changes = changes;
    this.systemIdentifier = systemIdentifier;
    this.file = new File(daemon.dir(), FILE);
    this.suspension = new StandInMonitorSuspension(daemon, () -> changes.mark(StandInMonitorChanges.Change.CALL_HISTORY_DATABASE),
        (identifier, expires) -> AnmMonitorSuspendCallHistoryResponseData.Builder.newInstance().setIdentifier(identifier)
            .setExpiresSeconds(PbIntUnsigned.valueOf(expires)).build().store(),
        store -> AnmMonitorSuspendCallHistoryRequestData.restore(store).getIdentifier());
    this.messageHistorySuspension = new StandInMonitorSuspension(daemon, () -> { },
        (identifier, expires) -> AnmMonitorSuspendMessageHistoryResponseData.Builder.newInstance().setIdentifier(identifier)
            .setExpiresSeconds(PbIntUnsigned.valueOf(expires)).build().store(),
        store -> AnmMonitorSuspendMessageHistoryRequestData.restore(store).getIdentifier());
    load();
  }

  /** Reads the held sessions again if the file changed; true if it did. */
  private synchronized boolean load() {
    final long modified = file.isFile() ? file.lastModified() : 0;
    if (modified == fileModified) return false;
    fileModified = modified;
    final List<AnmMonitorCallHistoryEntry> read = new ArrayList<>();
    if (modified != 0) {
      try {
        for (final AnmMonitorCallHistoryEntry entry : AnmMonitorCallHistoryEntryList.restore(
            PbStore.decodeFromBuffer(PbBuffer.copyOf(Files.readAllBytes(file.toPath()))))) {
          read.add(entry);
        }
      } catch (final IOException | PbParsingException e) {
        System.err.println("[host stand-in] " + daemon.product() + ": cannot read the call history " + file + ": " + e);
      }
    }
    entries = read;
    return true;
  }

  private void watch() {
    if (load()) changes.mark(StandInMonitorChanges.Change.CALL_HISTORY_DATABASE, StandInMonitorChanges.Change.STATISTICS);
  }

  private static DateTime start(final AnmMonitorCallHistoryEntry entry) {
    return entry.getSession().getStartDateTime();
  }

  private synchronized List<AnmMonitorCallHistoryEntry> matching(final PbOptional<DateTime> from, final PbOptional<DateTime> until,
      final boolean byEnd, final AnmMonitorFilterTimezone timezone, final int offsetSeconds, final PbOptional<PbNotEmptyString> node,
      final PbOptional<PbNotEmptyString> route, final PbOptional<PbIntUnsigned> longerThan, final PbOptional<PbIntUnsigned> shorterThan,
      final boolean ascending) {
    load();
    final List<AnmMonitorCallHistoryEntry> matching = new ArrayList<>();
    for (final AnmMonitorCallHistoryEntry entry : entries) {
      final DateTime time = byEnd ? entry.getSession().getEndDateTime() : start(entry);
      if (!StandInMonitorEventLog.inPeriod(time, from, until, timezone, offsetSeconds)) continue;
      if (node.isPresent() && !node.get().toString().equals(entry.getSession().getNode().orElse(null))) continue;
      if (route.isPresent() && !(entry.getSession().getRoute().isPresent()
          && route.get().toString().equals(entry.getSession().getRoute().get().toString()))) {
        continue;
      }
      final long seconds = entry.getSession().getDuration().longValue();
      if (longerThan.isPresent() && seconds <= longerThan.get().intValue()) continue;
      if (shorterThan.isPresent() && seconds >= shorterThan.get().intValue()) continue;
      matching.add(entry);
    }
    final Comparator<AnmMonitorCallHistoryEntry> byStart = Comparator.comparingLong(e -> start(e).getTimestamp());
    matching.sort(ascending ? byStart : byStart.reversed());
    return matching;
  }

  private void query(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnmMonitorQueryCallHistoryRequestData request = AnmMonitorQueryCallHistoryRequestData.restore(in.decodeStore());
    in.ensureEof();
    if (!(request instanceof AnmMonitorQueryCallHistoryRequestStart)) {
      call.fail();
      return;
    }
    final AnmMonitorCallHistoryFilter filter = ((AnmMonitorQueryCallHistoryRequestStart) request).getFilter();
    final List<AnmMonitorCallHistoryEntry> matching = matching(filter.getFilterByDateTimeStart(), filter.getFilterByDateTimeEnd(),
        filter.getFilterUseEndDateTime().orElse(false), filter.getFilterTimezone(), filter.getFilterTimezoneOffsetSeconds(),
        filter.getFilterByNode(), filter.getFilterByRoute(), filter.getFilterDurationGreater(), filter.getFilterDurationLess(), false);
    final int from = Math.min(filter.getStartIndex().intValue(), matching.size());
    final int count = filter.getCount().intValue();
    final int to = count == 0 ? matching.size() : Math.min(matching.size(), from + count);
    call.answer(PbEncoder.newInstance().encodeStore(AnmMonitorQueryCallHistoryResponseCompleted.Builder.newInstance()
        .setTotalCount(PbIntUnsigned.valueOf(matching.size()))
        .setEntries(AnmMonitorCallHistoryEntryList.copyOf(matching.subList(from, to))).build().store()));
  }

  private void systemInfo(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnmMonitorQueryCallHistorySystemInfoRequestData request = AnmMonitorQueryCallHistorySystemInfoRequestData.restore(in.decodeStore());
    in.ensureEof();
    if (!(request instanceof AnmMonitorQueryCallHistorySystemInfoRequestStart)) {
      call.fail();
      return;
    }
    final TreeSet<String> nodes = new TreeSet<>();
    final TreeSet<String> routes = new TreeSet<>();
    synchronized (this) {
      load();
      for (final AnmMonitorCallHistoryEntry entry : entries) {
        if (entry.getSession().getNode().isPresent() && !entry.getSession().getNode().get().isEmpty()) nodes.add(entry.getSession().getNode().get());
        if (entry.getSession().getRoute().isPresent()) routes.add(entry.getSession().getRoute().get().toString());
      }
    }
    call.answer(PbEncoder.newInstance().encodeStore(AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.newInstance()
        .setEntries(AnmMonitorCallHistorySystemInfoList.copyOf(List.of(AnmMonitorCallHistorySystemInfoListEntry.Builder
            .newInstance(systemIdentifier).setLocal(true).setNodeNames(names(nodes)).setRouteNames(names(routes)).build())))
        .build().store()));
  }

  private static PbNotEmptyStringList names(final TreeSet<String> names) {
    final List<PbNotEmptyString> list = new ArrayList<>();
    for (final String name : names) list.add(PbNotEmptyString.newInstance(name));
    return PbNotEmptyStringList.copyOf(list);
  }

  private void reset(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    AnmMonitorResetCallHistoryRequestData.restore(in.decodeStore());
    in.ensureEof();
    synchronized (this) {
      Files.deleteIfExists(file.toPath());
      load();
    }
    changes.mark(StandInMonitorChanges.Change.CALL_HISTORY_DATABASE, StandInMonitorChanges.Change.STATISTICS);
    call.answer(PbEncoder.newInstance().encodeStore(StandInMonitorEventLog.succeeded()));
  }
}
