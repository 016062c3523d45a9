/*
 * Stand-in for the anynode monitor daemon's change notification (part of the monitor stand-in,
 * StandInMonitor; the host program is not here): anynodeMonitorNotifyChanges, the long poll by
 * which the program learns what to query again. Each listener (its notify identifier) collects the
 * changes made since its last call; a call answers once it has waited its minimum wait time and
 * there are changes, or at its maximum wait time (10 s when it names none) with none. Changes
 * come from the monitor's own state (event log, call history, suspension) and from the saved
 * configurations it watches: the core's (nodes, routes, system info) and its own (config).
 */
package de.galberex.stand_in;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorNotifyChangesResponseData;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbParsingException;

final class StandInMonitorChanges {

  enum Change {
    CALL_HISTORY_DATABASE, EVENTLOG_DATABASE, STATISTICS, SYSTEM_INFO, NODE_INFO, NODE_STATUS, ROUTE_INFO, CONFIG
  }

  private static final long DEFAULT_MAX_WAIT_MS = 10_000;
  private static final long POLL_MS = 200;

  private final StandInDaemon daemon;
  /** Per listener: the changes since its last answered call. */
  private final Map<String, EnumSet<Change>> pending = new HashMap<>();
  private final File coreConfiguration;
  private final File ownConfiguration;
  private long coreConfigurationModified;
  private long ownConfigurationModified;

  StandInMonitorChanges(final StandInDaemon daemon) {
    this.daemon = daemon;
    this.coreConfiguration = StandInMonitorCoreConfiguration.file(daemon);
    this.ownConfiguration = new File(daemon.dir(), StandInConfiguration.FILE);
    this.coreConfigurationModified = coreConfiguration.lastModified();
    this.ownConfigurationModified = ownConfiguration.lastModified();
    daemon.scheduler().scheduleWithFixedDelay(this::watch, 1, 1, TimeUnit.SECONDS);
    daemon.register("anynodeMonitorNotifyChanges", this::notifyChanges);
  }

  /** Records changes for every listener. */
  synchronized void mark(final Change... changes) {
    for (final EnumSet<Change> set : pending.values()) {
      for (final Change change : changes) set.add(change);
    }
  }

  private void watch() {
    final long core = coreConfiguration.lastModified();
    if (core != coreConfigurationModified) {
      coreConfigurationModified = core;
      mark(Change.NODE_INFO, Change.NODE_STATUS, Change.ROUTE_INFO, Change.SYSTEM_INFO);
    }
    final long own = ownConfiguration.lastModified();
    if (own != ownConfigurationModified) {
      ownConfigurationModified = own;
      mark(Change.CONFIG);
    }
  }

  private void notifyChanges(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final AnynodeMonitorNotifyChangesRequestData request = AnynodeMonitorNotifyChangesRequestData.restore(in.decodeStore());
    in.ensureEof();
    final String listener = request.getNotifyIdentifier().orElse("");
    final long minWait = request.getMinWaitTime().isPresent() ? request.getMinWaitTime().get().intValue() : 0;
    final long maxWait = Math.max(minWait,
        request.getMaxWaitTime().isPresent() ? request.getMaxWaitTime().get().intValue() : DEFAULT_MAX_WAIT_MS);
    synchronized (this) {
      pending.computeIfAbsent(listener, l -> EnumSet.noneOf(Change.class));
    }
    final long start = System.nanoTime();
    call.later();
    final ScheduledFuture<?>[] poll = new ScheduledFuture<?>[1];
    synchronized (poll) {
      poll[0] = daemon.scheduler().scheduleWithFixedDelay(() -> {
        final long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        EnumSet<Change> changes = null;
        synchronized (this) {
          final EnumSet<Change> set = pending.get(listener);
          if (!call.session().isOpen() || waited >= maxWait || (waited >= minWait && !set.isEmpty())) {
            changes = EnumSet.copyOf(set);
            set.clear();
          }
        }
        if (changes == null) return;
        synchronized (poll) {
          poll[0].cancel(false);
        }
        if (!call.isAnswered()) call.answer(PbEncoder.newInstance().encodeStore(response(changes).store()));
      }, Math.min(minWait, POLL_MS), POLL_MS, TimeUnit.MILLISECONDS);
    }
  }

  private static AnynodeMonitorNotifyChangesResponseData response(final EnumSet<Change> changes) {
    return AnynodeMonitorNotifyChangesResponseData.Builder.newInstance()
        .setCallHistoryDatabaseChanged(changes.contains(Change.CALL_HISTORY_DATABASE))
        .setEventlogDatabaseChanged(changes.contains(Change.EVENTLOG_DATABASE))
        .setStatisticsChanged(changes.contains(Change.STATISTICS))
        .setSystemInfoChanged(changes.contains(Change.SYSTEM_INFO))
        .setNodeInfoChanged(changes.contains(Change.NODE_INFO))
        .setNodeStatusChanged(changes.contains(Change.NODE_STATUS))
        .setRouteInfoChanged(changes.contains(Change.ROUTE_INFO))
        .setConfigChanged(changes.contains(Change.CONFIG))
        .build();
  }
}
