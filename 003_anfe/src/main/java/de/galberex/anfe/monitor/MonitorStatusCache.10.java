package de.galberex.anfe.monitor;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCount;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeStatus;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistory;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallState;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetUcmaVersionResponseData;
import de.galberex.anynodemon.status.ActiveCounters;
import de.galberex.anynodemon.status.ActiveNodeCounters;
import de.galberex.anynodemon.status.NetworkInterfaceStatus;
import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.anynodemon.status.NodeDetailStatus;
import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.anynodemon.status.NodeStatus;
import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.base.Count;
import de.galberex.base.DateTime;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationSystemData;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

public final class MonitorStatusCache extends BaseReferenceCountedObject {

    private static final class Imp extends BaseReferenceCountedObject {

        /**
         * Interval between active-session samples, in milliseconds (10 s).
         */
        private static final Duration QUERY_ACTIVE_SESSION_COUNT_INTERVAL =
                Duration.valueOf(10000);
        /**
         * Age in seconds of the oldest sample kept relative to the newest (one hour, about 360
         * samples at the 10 s interval).
         */
        private static final Duration ACTIVE_SESSION_COUNT_CACHE_SAVED_HISTORY_SECONDS =
                Duration.valueOf(3600);

        // Internal members

        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Clears both cached resource views; signals fire only when a value was actually
             * present, so a reset of an already empty cache wakes no one.
             */
            private void handleResourceUsageReset() {
                if (extSystemResourceStatus.isPresent()) {
                    extSystemResourceStatus = Optional.empty();
                    extSystemResourceStatusUpdatedSignal.setAsserted();
                    // Each changed signal is asserted once and then replaced by a fresh instance,
                    // so waiters holding the old signal are woken exactly once and later waiters
                    // wait for the next change.
                    extSystemResourceStatusUpdatedSignal = Signal.newInstance();
                }
                if (extSystemResourceStatusHistory.isPresent()) {
                    extSystemResourceStatusHistory = Optional.empty();
                    extSystemResourceStatusHistoryUpdatedSignal.setAsserted();
                    extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
                }
            }

            /**
             * Appends one active-session sample to the cached table, starting a new table when
             * none exists yet, and trims entries older than the history window.
             */
            private void handleAddActiveSessionCountSample() {
                isTrs.append(getClass(), "handleAddActiveSessionCountSample",
                        "Adding active session count sample..");
                final MonitorActiveSessionCountTable.Builder builder;
                if (extActiveSessionCounts.isPresent()) {
                    builder = extActiveSessionCounts.get().newBuilder();
                } else {
                    builder = MonitorActiveSessionCountTable.Builder.newInstance();
                }
                if (extActiveSessions.isPresent()) {
                    // Counts every session whose state is neither DISCONNECTED nor FAILED, so
                    // ended and failed calls do not inflate the sample.
                    final int activeSessionCount =
                            extActiveSessions.get().getActiveSessions().getSessionCount(EnumSet
                                    .complementOf(EnumSet.of(ActiveSessionsCallState.DISCONNECTED,
                                            ActiveSessionsCallState.FAILED)));
                    builder.add(MonitorActiveSessionCount.newInstance(DateTime.newInstanceNow(),
                            activeSessionCount));
                } else {
                    // Without a session snapshot a sample is still added, timestamped but without
                    // a count, so the table keeps one entry per interval even while data is
                    // missing.
                    builder.add(MonitorActiveSessionCount.newInstance(DateTime.newInstanceNow()));
                }
                // Drop samples that fall outside the kept history window
                while (builder.first().getDateTime()
                        .addSeconds(ACTIVE_SESSION_COUNT_CACHE_SAVED_HISTORY_SECONDS)
                        .before(builder.last().getDateTime())) {
                    builder.removeFirst();
                }
                extActiveSessionCounts = Optional.of(builder.build());
                extActiveSessionCountsChangedSignal.setAsserted();
                extActiveSessionCountsChangedSignal = Signal.newInstance();
                // The next sample is scheduled only after this one is stored, so sampling runs at
                // roughly 10 s intervals measured from the end of each run, not at fixed
                // wall-clock ticks.
                fixQueryActiveSessionCountTimer.schedule(QUERY_ACTIVE_SESSION_COUNT_INTERVAL,
                        TimeUnit.MILLISECONDS);
            }

            /**
             * Takes the runtime info from the current configuration, or empty when there is none;
             * listeners are signalled only when the value really differs from the cached one.
             */
            private void handleRuntimeInfoChanged() {
                Optional<PbRuntimeInfo> newRuntimeInfo = Optional.empty();
                if (intCsConfiguration.isPresent()) {
                    newRuntimeInfo = intCsConfiguration.get().getData().getInfo();
                }
                if (!extRuntimeInfo.equals(newRuntimeInfo)) {
                    extRuntimeInfo = newRuntimeInfo;
                    extRuntimeInfoChangedSignal.setAsserted();
                    extRuntimeInfoChangedSignal = Signal.newInstance();
                }
            }

            private void handleUcmaVersionChanged() {
                Optional<MonitorUcmaVersion> newVersion = Optional.empty();
                if (intGetUcmaVersionResponseData.isPresent()) {
                    final Count majorVersion =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaMajorVersion();
                    final Count minorVersion =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaMinorVersion();
                    final Count buildNumber =
                            intGetUcmaVersionResponseData.get().getAnynodeUcmaBuildNumber();
                    // A response with major, minor and build number all zero yields no version, so
                    // the cached version becomes empty instead of holding 0.0.0.
                    if (!majorVersion.isZero() || !minorVersion.isZero()
                            || buildNumber.isZero() == false) {
                        newVersion = Optional.of(MonitorUcmaVersion.Builder.newInstance()
                                .setMajorVersion(majorVersion).setMinorVersion(minorVersion)
                                .setBuildNumber(buildNumber)
                                .setOperatingSystemInfo(intGetUcmaVersionResponseData.get()
                                        .getAnynodeUcmaOperatingSystemInfo())
                                .setServiceStartTime(intGetUcmaVersionResponseData.get()
                                        .getAnynodeUcmaServiceStartTime())
                                .build());
                    }
                }
                // Signal only on a real change, so repeated identical responses do not wake
                // waiters.
                if (!extUcmaVersion.equals(newVersion)) {
                    extUcmaVersion = newVersion;
                    extUcmaVersionChangedSignal.setAsserted();
                    extUcmaVersionChangedSignal = Signal.newInstance();
                }
            }

            /**
             * Builds the externally visible node list from the node statuses, enriched by name
             * with call counters and detail data. Without node statuses the result is empty; a
             * node without a name, or with no matching entry, keeps only the fields from its own
             * status.
             */
            private Optional<MonitorNodeStatusList> generateExternalNodeStatuses(
                    final Optional<ActiveCounters> activeCounters,
                    final Optional<NodeStatusList> nodeStatuses,
                    final Optional<NodeDetailStatusList> nodeDetailStatuses) {
                if (!nodeStatuses.isPresent()) {
                    return Optional.empty();
                }
                final MonitorNodeStatusList.Builder monitorNodeStatusListBuilder =
                        MonitorNodeStatusList.Builder.newInstance(nodeStatuses.get().size());
                for (NodeStatus nodeStatus : nodeStatuses.get()) {
                    final MonitorNodeStatus.Builder monitorNodeStatusBuilder =
                            MonitorNodeStatus.Builder.newInstance(nodeStatus);
                    if (activeCounters.isPresent() && monitorNodeStatusBuilder.getName().isPresent()) {
                        // Linear search by object record name; only the first match is used, so
                        // duplicate names in the counters are ignored after the first.
                        for (ActiveNodeCounters activeNodeCounter : activeCounters.get().getNode()) {
                            if (activeNodeCounter.getNodeObjectRecordName().isPresent()
                                    && activeNodeCounter.getNodeObjectRecordName().get()
                                            .equals(monitorNodeStatusBuilder.getName().get())) {
                                monitorNodeStatusBuilder
                                        .setIncomingCalls(activeNodeCounter.getIncomingCalls())
                                        .setOutgoingCalls(activeNodeCounter.getOutgoingCalls());
                                break;
                            }
                        }
                    }
                    if (nodeDetailStatuses.isPresent() && monitorNodeStatusBuilder.getName().isPresent()) {
                        // Same name matching as for the counters: the first detail entry with an
                        // equal name supplies type, CAPI, UCMA and WebRTC fields.
                        for (NodeDetailStatus nodeDetailStatus : nodeDetailStatuses.get()) {
                            if (nodeDetailStatus.getNodeObjectRecordName().isPresent() 
                                    && nodeDetailStatus.getNodeObjectRecordName().get().equals(monitorNodeStatusBuilder.getName().get())) {
                                monitorNodeStatusBuilder.setType(nodeDetailStatus.getNodeType())
                                        .setCapiController(nodeDetailStatus.getNodeCapiController())
                                        .setCapiDevice(nodeDetailStatus.getNodeCapiDevice())
                                        .setCapiManufacturer(nodeDetailStatus.getNodeCapiManufacturer())
                                        .setUcmaApplicationId(nodeDetailStatus.getNodeUcmaApplicationId())
                                        .setUcmaApplicationState(nodeDetailStatus.getNodeUcmaApplicationState())
                                        .setUcmaApplicationDisplayName(nodeDetailStatus.getNodeUcmaApplicationDisplayName())
                                        .setUcmaApplicationSipUri(nodeDetailStatus.getNodeUcmaApplicationSipUri())
                                        .setUcmaApplicationPhoneNumber(nodeDetailStatus.getNodeUcmaApplicationPhoneNumber())
                                        .setWebrtcDirectoryError(nodeDetailStatus.getNodeWebRtcDirectoryError())
                                        .setWebrtcAuthDirectoryError(nodeDetailStatus.getNodeWebRtcAuthDirectoryError())
                                        .setWebrtcTransportState(nodeDetailStatus.getNodeWebRtcTransportState())
                                        .setWebrtcTransportType(nodeDetailStatus.getNodeWebRtcTransportType());
                                break;
                            }
                        }
                    }
                    monitorNodeStatusListBuilder.add(monitorNodeStatusBuilder.build());
                }
                return Optional.of(monitorNodeStatusListBuilder.build());
            }

            /**
             * Builds the externally visible node detail list; empty when there are no detail
             * statuses. Call counters are matched by node name and interface data by network name,
             * each taking the first match.
             */
            private Optional<MonitorNodeDetailStatusList> generateExternalNodeDetailStatuses(
                    final Optional<ActiveCounters> activeCounters,
                    final Optional<NetworkInterfaceStatusList> networkInterfaceStatuses,
                    final Optional<NodeDetailStatusList> nodeDetailStatuses) {
                if (!nodeDetailStatuses.isPresent()) {
                    return Optional.empty();
                }
                final MonitorNodeDetailStatusList.Builder monitorNodeDetailStatusListBuilder =
                        MonitorNodeDetailStatusList.Builder
                                .newInstance(nodeDetailStatuses.get().size());
                for (NodeDetailStatus nodeDetailStatus : nodeDetailStatuses.get()) {
                    final MonitorNodeDetailStatus.Builder monitorNodeDetailStatusBuilder =
                            MonitorNodeDetailStatus.Builder.newInstance(nodeDetailStatus);
                    if (activeCounters.isPresent() && monitorNodeDetailStatusBuilder.getName().isPresent()) {
                        for (ActiveNodeCounters activeNodeCounter : activeCounters.get().getNode()) {
                            if (activeNodeCounter.getNodeObjectRecordName().isPresent()
                                    && activeNodeCounter.getNodeObjectRecordName().get()
                                            .equals(monitorNodeDetailStatusBuilder.getName().get())) {
                                monitorNodeDetailStatusBuilder
                                        .setIncomingCalls(activeNodeCounter.getIncomingCalls())
                                        .setOutgoingCalls(activeNodeCounter.getOutgoingCalls());
                                break;
                            }
                        }
                    }
                    if (networkInterfaceStatuses.isPresent() && monitorNodeDetailStatusBuilder.getNetworkName().isPresent()) {
                        for (NetworkInterfaceStatus networkInterfaceStatus : networkInterfaceStatuses.get()) {
                            if (networkInterfaceStatus.getNetworkObjectRecordName().isPresent()
                                    && networkInterfaceStatus.getNetworkObjectRecordName().get()
                                            .equals(monitorNodeDetailStatusBuilder.getNetworkName().get())) {
                                monitorNodeDetailStatusBuilder
                                        .setInAddress(networkInterfaceStatus.getNetworkIpAddress());
                                // A port range is set only when its first port is present;
                                // otherwise the range is explicitly cleared, so a matched
                                // interface never leaves a range from the detail status in place.
                                if (networkInterfaceStatus.getNetworkTcpPortFirst().isPresent()) {
                                    monitorNodeDetailStatusBuilder.setNetworkTcpPortRange(
                                            networkInterfaceStatus.getNetworkTcpPortFirst().get(),
                                            networkInterfaceStatus.getNetworkTcpPortCount().intValue());
                                } else {
                                    monitorNodeDetailStatusBuilder.setNetworkTcpPortRange(Optional.empty());
                                }
                                if (networkInterfaceStatus.getNetworkUdpPortFirst().isPresent()) {
                                    monitorNodeDetailStatusBuilder.setNetworkUdpPortRange(
                                            networkInterfaceStatus.getNetworkUdpPortFirst().get(),
                                            networkInterfaceStatus.getNetworkUdpPortCount().intValue());
                                } else {
                                    monitorNodeDetailStatusBuilder.setNetworkUdpPortRange(Optional.empty());
                                }
                                break;
                            }
                        }
                    }
                    monitorNodeDetailStatusListBuilder.add(monitorNodeDetailStatusBuilder.build());
                }
                return Optional.of(monitorNodeDetailStatusListBuilder.build());
            }

        }

        /**
         * Timer callbacks only raise a flag and schedule the task under the monitor; the actual
         * work runs in the task, not on the timer thread.
         */
        private final class QueryActiveSessionCountTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(Optional<Object> closure) {
                synchronized (isMonitor) {
                    // Fails if the object was already released, so a late timer does not schedule
                    // work on a dead cache.
                    checkReleased();
                    intAddActiveSessionCountSampleScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryLdapStatusTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(Optional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();
                    intQueryLdapStatusScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryResourceUsageTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(Optional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();
                    intQueryResourceUsageScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final class QueryTimezoneTimerFunc implements Timer.TriggerFunc {
            @Override
            public void timerExpired(Optional<Object> closure) {
                synchronized (isMonitor) {
                    checkReleased();
                    intQueryTimezoneScheduled = true;
                    isTask.schedule();
                }
            }
        }

        private final TraceStream isTrs = Trace.newStream(MonitorStatusCache.class);
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final Timer fixQueryActiveSessionCountTimer =
                Timer.newInstance(new QueryActiveSessionCountTimerFunc(), Optional.empty());

        /**
         * Pending-work flags, set by the timer callbacks under the monitor and consumed by the
         * task.
         */
        private boolean intAddActiveSessionCountSampleScheduled;
        private boolean intQueryLdapStatusScheduled;
        private boolean intQueryResourceUsageScheduled;
        private boolean intQueryTimezoneScheduled;
        private Optional<CsConfigurationSystemData> intCsConfiguration = Optional.empty();
        private Optional<AnynodeMonitorGetUcmaVersionResponseData> intGetUcmaVersionResponseData =
                Optional.empty();

        // External members

        private Optional<MonitorActiveSessionCountTable> extActiveSessionCounts = Optional.empty();
        private Optional<MonitorActiveSessions> extActiveSessions = Optional.empty();
        private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
        private Optional<SystemResourceStatus> extSystemResourceStatus = Optional.empty();
        private Optional<SystemResourceStatusHistory> extSystemResourceStatusHistory =
                Optional.empty();
        private Optional<MonitorUcmaVersion> extUcmaVersion = Optional.empty();

        private Signal extActiveSessionCountsChangedSignal = Signal.newInstance();
        private Signal extRuntimeInfoChangedSignal = Signal.newInstance();
        private Signal extSystemResourceStatusUpdatedSignal = Signal.newInstance();
        private Signal extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
        private Signal extUcmaVersionChangedSignal = Signal.newInstance();

    }
}
