/*
 * Stand-in for the anynode monitor daemon's event log (part of the monitor stand-in,
 * StandInMonitor; the host program is not here). The entries written are kept, newest first, in
 * <state>/anynodemon/eventlog.store (binary store encoding of the entry list), each with the
 * monitor's system identifier, the time of writing (whole seconds, UTC) and this machine's offset.
 *   anynodeMonitorWriteEventlog(event, params) -> kept as an entry: the stand-in's message for the
 *       event (its own numbering: identifier 1 + the event's position in the program's list of
 *       events; the type by the event's outcome: failures are errors, refused logins and LDAP
 *       problems warnings, the rest information; the text is the event's name and its parameters)
 *   anynodeMonitorGetEventMessages -> those messages, less the excluded types
 *   anynodeMonitorQueryEventlog(filter) -> the matching entries from startIndex (count 0: all)
 *   anynodeMonitorExportEventlog: start(filter) -> a first frame of the matching entries (at most
 *       the filter's count, and what fits in its frame size); proceed(identifier, count) -> the
 *       next frame; heartbeat(identifier) and cancel(identifier) -> empty. The last frame ends
 *       the export; one left alone for 60 s is dropped (Exports; the call history exports so too).
 *   anynodeMonitorResetEventlog -> no entries
 *   anynodeMonitorSuspendEventlog / ResumeEventlog -> a flag (shown as a closed database); a
 *       suspension with an identifier lasts 60 s unless renewed
 *   anynodeMonitorQueryEventlogDatabaseState, anynodeMonitorQueryEventlogSystemIdentifier
 * Filters: types, message identifiers (included, excluded), date range (UTC, this machine's time
 * or an offset), system identifier.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportFilter;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProceedRequestData;
import de.galberex.anynodemon.eventlog.export.AnynodemonEventLogExportProgressData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetEventMessagesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryDatabaseStateResponseData;
import de.galberex.base.DateTime;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessage;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessageTable;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntry;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryList;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryType;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryTypeSet;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogFilter;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogMessageIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogMessageIdentifierSet;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierList;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogSystemIdentifierListEntry;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorQueryEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorResetEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorSuspendEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo_system.ipc_modules.anm_monitor.AnmMonitorSuspendEventLogRequestData;

final class StandInMonitorEventLog {

  static final String FILE = "eventlog.store";
  static final long IDLE_SECONDS = 60;

  private final StandInDaemon daemon;
  private final StandInMonitorChanges changes;
  private final PbIdentifier systemIdentifier;
  private final File file;
  /** The entries, newest first. */
  private final List<AnmMonitorEventlogEntry> entries = new ArrayList<>();
  private final StandInMonitorSuspension suspension;

  /**
   * The export protocol of the event log and the call history (see the top comment): its running
   * exports, each the matching entries not sent yet; start gives the matching entries of a filter
   * with its count and frame size (0: no limit), frame the answer with a frame's entries.
   */
  static final class Exports<E> {
    interface Start<E> {
      Export<E> start(PbStore filter) throws Exception;
    }

    interface Count {
      int count(PbStore proceed) throws Exception;
    }

    interface Frame<E> {
      PbStore store(String identifier, List<E> entries, boolean last);
    }

    static final class Export<E> {
      final List<E> remaining;
      final int count;
      final int maxFrameSize;
      long used = System.nanoTime();

      Export(final List<E> matching, final int count, final int maxFrameSize) {
        this.remaining = new ArrayList<>(count > 0 && matching.size() > count ? matching.subList(0, count) : matching);
        this.count = count == 0 ? Integer.MAX_VALUE : count;
        this.maxFrameSize = maxFrameSize == 0 ? Integer.MAX_VALUE : maxFrameSize;
      }
    }

    private final Map<String, Export<E>> exports = new HashMap<>();
    private final Start<E> start;
    private final Function<E, PbStore> entry;
    private final Count proceedCount;
    private final Frame<E> frame;

    Exports(final StandInDaemon daemon, final Start<E> start, final Function<E, PbStore> entry, final Count proceedCount,
        final Frame<E> frame) {
      this.start = start;
      this.entry = entry;
      this.proceedCount = proceedCount;
      this.frame = frame;
      daemon.scheduler().scheduleWithFixedDelay(this::dropIdle, IDLE_SECONDS, IDLE_SECONDS, TimeUnit.SECONDS);
    }

    /** start(filter), proceed(identifier, count), heartbeat(identifier, count 0) or cancel(identifier). */
    void export(final StandInDaemon.Call call) throws Exception {
      final PbDecoder in = call.decoder();
      final PbStore request = in.decodeStore();
      in.ensureEof();
      if (!request.hasValue("identifier")) {
        final Export<E> export = start.start(request);
        final String identifier = PbIdentifier.newRandomInstance().toString();
        synchronized (this) {
          exports.put(identifier, export);
          call.answer(PbEncoder.newInstance().encodeStore(frame(identifier, export, export.count)));
        }
        return;
      }
      final String identifier = request.getValue("identifier").get();
      final boolean cancel = request.hasValue("cancel");
      final int count = cancel ? 0 : request.getValueInt("count").orElse(-1) == 0 ? 0 : proceedCount.count(request);
      synchronized (this) {
        final Export<E> export = cancel ? exports.remove(identifier) : exports.get(identifier);
        if (export == null) {
          call.fail();
        } else if (count == 0) {
          export.used = System.nanoTime();
          call.answerEmpty();
        } else {
          call.answer(PbEncoder.newInstance().encodeStore(frame(identifier, export, count)));
        }
      }
    }

    /** The next frame of the export: up to count entries that fit in its frame size (at least one). */
    private PbStore frame(final String identifier, final Export<E> export, final int count) {
      final List<E> entries = new ArrayList<>();
      int size = 0;
      while (!export.remaining.isEmpty() && entries.size() < count) {
        final int entrySize = PbEncoder.newInstance().encodeStore(entry.apply(export.remaining.get(0))).toBuffer().length();
        if (!entries.isEmpty() && size + entrySize > export.maxFrameSize) break;
        size += entrySize;
        entries.add(export.remaining.remove(0));
      }
      export.used = System.nanoTime();
      final boolean last = export.remaining.isEmpty();
      if (last) exports.remove(identifier);
      return frame.store(identifier, entries, last);
    }

    private synchronized void dropIdle() {
      exports.values().removeIf(export -> System.nanoTime() - export.used > TimeUnit.SECONDS.toNanos(IDLE_SECONDS));
    }
  }

  static void install(final StandInDaemon daemon, final StandInMonitorChanges changes, final PbIdentifier systemIdentifier) {
    final StandInMonitorEventLog log = new StandInMonitorEventLog(daemon, changes, systemIdentifier);
    daemon.register("anynodeMonitorWriteEventlog", log::write);
    daemon.register("anynodeMonitorGetEventMessages", StandInMonitorEventLog::messages);
    daemon.register("anynodeMonitorQueryEventlog", log::query);
    daemon.register("anynodeMonitorExportEventlog", new Exports<AnmMonitorEventlogEntry>(daemon, request -> {
      final AnynodemonEventLogExportFilter filter = AnynodemonEventLogExportFilter.restore(request);
      return new Exports.Export<>(log.matching(filter.getFilterByType(), filter.getFilterByIdentifier(),
          filter.getFilterByIdentifierExclude(), filter.getFilterByDateTimeStart(), filter.getFilterByDateTimeEnd(),
          filter.getFilterTimezone(), filter.getFilterTimezoneOffsetSeconds(), filter.getFilterSystemIdentifier()),
          filter.getCount().intValue(), filter.getMaxFrameSize().intValue());
    }, AnmMonitorEventlogEntry::store, request -> AnynodemonEventLogExportProceedRequestData.restore(request).getCount().intValue(),
        (identifier, entries, last) -> AnynodemonEventLogExportProgressData.Builder.newInstance(identifier)
            .setCount(PbIntUnsigned.valueOf(entries.size())).setLast(last).setEntries(AnmMonitorEventlogEntryList.copyOf(entries))
            .build().store())::export);
    daemon.register("anynodeMonitorResetEventlog", log::reset);
    daemon.register("anynodeMonitorQueryEventlogDatabaseState", log::databaseState);
    daemon.register("anynodeMonitorQueryEventlogSystemIdentifier", log::systemIdentifiers);
    daemon.register("anynodeMonitorSuspendEventlog", log.suspension::suspend);
    daemon.register("anynodeMonitorResumeEventlog", log.suspension::resume);
  }

  private StandInMonitorEventLog(final StandInDaemon daemon, final StandInMonitorChanges changes, final PbIdentifier systemIdentifier) {
    this.daemon = daemon;
    this.changes = changes;
    this.systemIdentifier = systemIdentifier;
    this.file = new File(daemon.dir(), FILE);
    this.suspension = new StandInMonitorSuspension(daemon, () -> changes.mark(StandInMonitorChanges.Change.EVENTLOG_DATABASE),
        (identifier, expires) -> AnmMonitorSuspendEventLogResponseData.Builder.newInstance().setIdentifier(identifier)
            .setExpiresSeconds(PbIntUnsigned.valueOf(expires)).build().store(),
        store -> AnmMonitorSuspendEventLogRequestData.restore(store).getIdentifier());
    if (file.isFile()) {
      try {
        for (final AnmMonitorEventlogEntry entry : AnmMonitorEventlogEntryList.restore(
            PbStore.decodeFromBuffer(PbBuffer.copyOf(Files.readAllBytes(file.toPath()))))) {
          entries.add(entry);
        }
      } catch (final IOException | PbParsingException e) {
        throw new IllegalStateException(daemon.product() + ": cannot read its event log " + file + ": " + e, e);
      }
    }
  }

  // ---- the stand-in's messages ----

  static AnmMonitorEventlogMessageIdentifier messageIdentifier(final AnmMonitorEventlogEventIdentifier event) {
    return AnmMonitorEventlogMessageIdentifier.newInstance(event.ordinal() + 1);
  }

  static AnmMonitorEventlogEntryType type(final AnmMonitorEventlogEventIdentifier event) {
    final String name = event.getName();
    if (name.endsWith("Failed") || name.endsWith("Error")) return AnmMonitorEventlogEntryType.ERROR;
    if (name.startsWith("userLogin") && !name.equals("userLoginSuccess") || name.startsWith("frontendLdap")) {
      return AnmMonitorEventlogEntryType.WARNING;
    }
    return AnmMonitorEventlogEntryType.INFORMATION;
  }

  private static void messages(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnynodeMonitorGetEventMessagesRequestData request = AnynodeMonitorGetEventMessagesRequestData.restore(in.decodeStore());
    in.ensureEof();
    final List<AnmMonitorEventMessage> messages = new ArrayList<>();
    for (final AnmMonitorEventlogEventIdentifier event : AnmMonitorEventlogEventIdentifier.values()) {
      final AnmMonitorEventlogEntryType type = type(event);
      if (type == AnmMonitorEventlogEntryType.INFORMATION && request.isExcludeInformation()
          || type == AnmMonitorEventlogEntryType.WARNING && request.isExcludeWarning()
          || type == AnmMonitorEventlogEntryType.ERROR && request.isExcludeError()) {
        continue;
      }
      messages.add(AnmMonitorEventMessage.Builder.newInstance().setId(messageIdentifier(event).intValue()).setType(type)
          .setText(event.getName()).build());
    }
    call.answer(PbEncoder.newInstance().encodeStore(AnynodeMonitorGetEventMessagesResponseData.Builder.newInstance()
        .setMessages(AnmMonitorEventMessageTable.copyOf(messages)).build().store()));
  }

  // ---- functions ----

  private void write(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnynodeMonitorWriteEventLogRequestData request = AnynodeMonitorWriteEventLogRequestData.restore(in.decodeStore());
    in.ensureEof();
    final StringBuilder message = new StringBuilder(request.getEventIdentifier().getName());
    String separator = ": ";
    for (final String param : new String[] {request.getEventParam1(), request.getEventParam2(), request.getEventParam3()}) {
      if (param.isEmpty()) continue;
      message.append(separator).append(param);
      separator = ", ";
    }
    final long now = System.currentTimeMillis();
    final AnmMonitorEventlogEntry entry = AnmMonitorEventlogEntry.Builder.newInstance(messageIdentifier(request.getEventIdentifier()))
        .setDateTime(DateTime.newInstance(now / 1000 * 1000))
        .setTimezoneSeconds(TimeZone.getDefault().getOffset(now) / 1000)
        .setType(type(request.getEventIdentifier()))
        .setMessage(message.toString())
        .setSystemIdentifier(systemIdentifier.toString())
        .build();
    synchronized (this) {
      entries.add(0, entry);
      save();
    }
    changes.mark(StandInMonitorChanges.Change.EVENTLOG_DATABASE);
    call.answer(PbEncoder.newInstance().encodeStore(succeeded()));
  }

  /**
   * The answer of a write or reset that succeeded, as the program's response classes restore it
   * (an integer result code, 0 for success).
   */
  static PbStore succeeded() {
    return PbStore.Builder.newInstance().setValueInt("result", 0).build();
  }

  private void save() throws IOException {
    final File tmp = new File(file.getPath() + ".tmp");
    PbEncoder.newInstance().encodeStore(AnmMonitorEventlogEntryList.copyOf(entries).store()).toBuffer().toFile(tmp);
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
  }

  private void query(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnmMonitorEventlogFilter filter = AnynodeMonitorQueryEventLogRequestData.restore(in.decodeStore()).getFilter();
    in.ensureEof();
    final List<AnmMonitorEventlogEntry> matching = matching(filter.getFilterByType(), filter.getFilterByIdentifier(),
        filter.getFilterByIdentifierExclude(), filter.getFilterByDateTimeStart(), filter.getFilterByDateTimeEnd(),
        filter.getFilterTimezone(), filter.getFilterTimezoneOffsetSeconds(), filter.getFilterSystemIdentifier());
    final int from = Math.min(filter.getStartIndex().intValue(), matching.size());
    final int count = filter.getCount().intValue();
    final int to = count == 0 ? matching.size() : Math.min(matching.size(), from + count);
    call.answer(PbEncoder.newInstance().encodeStore(AnynodeMonitorQueryEventLogResponseData.Builder.newInstance()
        .setTotalCount(PbIntUnsigned.valueOf(matching.size()))
        .setEntries(AnmMonitorEventlogEntryList.copyOf(matching.subList(from, to))).build().store()));
  }

  private synchronized List<AnmMonitorEventlogEntry> matching(final AnmMonitorEventlogEntryTypeSet types,
      final PbOptional<String> identifiers, final PbOptional<String> excludedIdentifiers, final PbOptional<DateTime> start,
      final PbOptional<DateTime> end, final AnmMonitorFilterTimezone timezone, final int offsetSeconds,
      final PbOptional<PbIdentifier> system) {
    final PbOptional<AnmMonitorEventlogMessageIdentifierSet> included = AnmMonitorEventlogMessageIdentifierSet.fromString(identifiers);
    final PbOptional<AnmMonitorEventlogMessageIdentifierSet> excluded = AnmMonitorEventlogMessageIdentifierSet.fromString(excludedIdentifiers);
    final List<AnmMonitorEventlogEntry> matching = new ArrayList<>();
    for (final AnmMonitorEventlogEntry entry : entries) {
      if (!types.isEmpty() && !types.contains(entry.getType())) continue;
      if (included.isPresent() && !included.get().isEmpty() && !included.get().contains(entry.getIdentifier())) continue;
      if (excluded.isPresent() && excluded.get().contains(entry.getIdentifier())) continue;
      if (!inPeriod(entry.getDateTime(), start, end, timezone, offsetSeconds)) continue;
      if (system.isPresent() && !system.get().toString().equalsIgnoreCase(entry.getSystemIdentifier())) continue;
      matching.add(entry);
    }
    return matching;
  }

  /**
   * Whether the instant lies in the period (bounds included); the bounds are wall-clock times in
   * UTC, in this machine's time or at the offset.
   */
  static boolean inPeriod(final DateTime time, final PbOptional<DateTime> start, final PbOptional<DateTime> end,
      final AnmMonitorFilterTimezone timezone, final int offsetSeconds) {
    final long t = time.getTimestamp();
    if (start.isPresent() && t < instant(start.get(), timezone, offsetSeconds)) return false;
    if (end.isPresent() && t > instant(end.get(), timezone, offsetSeconds)) return false;
    return true;
  }

  private static long instant(final DateTime wallClock, final AnmMonitorFilterTimezone timezone, final int offsetSeconds) {
    final long utc = wallClock.getTimestamp();
    switch (timezone) {
      case SERVER: return utc - TimeZone.getDefault().getOffset(utc);
      case OFFSET: return utc - offsetSeconds * 1000L;
      default: return utc;
    }
  }

  private void reset(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    AnynodeMonitorResetEventLogRequestData.restore(in.decodeStore());
    in.ensureEof();
    synchronized (this) {
      entries.clear();
      save();
    }
    changes.mark(StandInMonitorChanges.Change.EVENTLOG_DATABASE);
    call.answer(PbEncoder.newInstance().encodeStore(succeeded()));
  }

  private void databaseState(final StandInDaemon.Call call) throws PbParsingException {
    call.decoder().ensureEof();
    call.answer(PbEncoder.newInstance().encodeStore(
        AnynodeMonitorQueryDatabaseStateResponseData.newInstance(suspension.databaseState(file)).store()));
  }

  private void systemIdentifiers(final StandInDaemon.Call call) throws PbParsingException {
    call.decoder().ensureEof();
    call.answer(PbEncoder.newInstance().encodeStore(AnmMonitorEventlogSystemIdentifierList.copyOf(List.of(
        AnmMonitorEventlogSystemIdentifierListEntry.Builder.newInstance(systemIdentifier).setLocal(true).build())).store()));
  }
}
