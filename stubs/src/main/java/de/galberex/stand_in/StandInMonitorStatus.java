/*
 * Stand-in for the anynode monitor daemon's status functions (part of the monitor stand-in,
 * StandInMonitor; the host program is not here). Answers from the monitor's own plain state: no
 * call runs here, so it reports no active call, counter, registration or runtime status of the
 * services (LDAP, SIP proxy, Azure AD, number validation, REST and directory routing,
 * certificates, conditions: empty lists), and
 *   anynodeMonitorGetVersion       -> the monitor's version (the host's info file)
 *   anynodeMonitorQueryTimezone    -> this machine's offset to UTC
 *   anynodeMonitorQuerySystemStatus -> the core's version and variant, the operating system, the
 *                                     monitor's start, the nodes and routes of the core's saved
 *                                     configuration (StandInMonitorCoreConfiguration); the
 *                                     licence side refuses, so nothing is licensed
 *   anynodeMonitorQueryNodes / QueryNodesStatus -> the core configuration's nodes, enabled as it
 *                                     says and not operational (nothing runs them)
 *   anynodeMonitorQueryNetworkInterfaces -> the operating system's interfaces (java.net)
 *   anynodeMonitorQueryResourceUsage -> CPU load, memory and the root file system from the OS
 *   anynodeMonitorQueryStatistics  -> the statistics of the period asked (no session counted)
 *   anynodeMonitorTerminateCall    -> invalidIdentifier (no call runs); TerminateRegisteredClient
 *                                     -> error frame (no client is registered)
 *   anynodeMonitorQueryLicenses, anynodeMonitorGetUcmaVersion -> error frame (the licence side
 *                                     refuses; no UCMA service is connected)
 */
package de.galberex.stand_in;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.base.TerminateSessionResult;
import de.galberex.anynodemon.ipc.AnynodeMonitorGetVersionResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryActiveCountersResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySipProxyStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQuerySystemStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryTimezoneResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionResponseData;
import de.galberex.anynodemon.status.CpuStatus;
import de.galberex.anynodemon.status.DiskStatus;
import de.galberex.anynodemon.status.DiskStatusList;
import de.galberex.anynodemon.status.MemoryStatus;
import de.galberex.anynodemon.status.NetworkInterfaceStatus;
import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.anynodemon.status.NodeDetailStatus;
import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.anynodemon.status.NodeState;
import de.galberex.anynodemon.status.NodeStatus;
import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.anynodemon.status.ResourceStatus;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.anynodemon.status.SystemVersion;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestData;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsRequestStart;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorQueryStatisticsResponseCompleted;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatistics;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressAndPrefix;
import de.galberex.xzwo.in.InAddressAndPrefixList;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.pb.PbRuntimeInfo;

final class StandInMonitorStatus {

  private final StandInDaemon daemon;
  private final DateTime started = DateTime.newInstanceNow();

  static void install(final StandInDaemon daemon) {
    final StandInMonitorStatus status = new StandInMonitorStatus(daemon);
    daemon.register("anynodeMonitorGetVersion", status::version);
    daemon.register("anynodeMonitorQueryTimezone", call -> answerEmptyRequest(call, timezone()));
    daemon.register("anynodeMonitorQuerySystemStatus", call -> answerEmptyRequest(call, status.systemStatus()));
    daemon.register("anynodeMonitorQueryNodes", call -> answerEmptyRequest(call, status.nodes()));
    daemon.register("anynodeMonitorQueryNodesStatus", call -> answerEmptyRequest(call, status.nodesStatus()));
    daemon.register("anynodeMonitorQueryNetworkInterfaces", call -> answerEmptyRequest(call, networkInterfaces()));
    daemon.register("anynodeMonitorQueryResourceUsage", status::resourceUsage);
    daemon.register("anynodeMonitorQueryActiveCalls", call -> {
      final PbDecoder in = call.decoder();
      AnmMonitorQueryActiveCallsFilter.restore(in.decodeStore());
      in.ensureEof();
      answer(call, AnmMonitorQueryActiveCallsResponseData.getDefaultInstance().store());
    });
    daemon.register("anynodeMonitorQueryActiveCounters",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryActiveCountersResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryLDAPStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryLdapStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQuerySipProxyStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQuerySipProxyStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryAADStatus", call -> answerEmptyRequest(call, AadStatusList.getEmptyInstance().store()));
    daemon.register("anynodeMonitorQueryNUMVALRTStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryNUMVALRTStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryRESTRTStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryRESTRTStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryUSRLDAPStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryUSRLDAPStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryUSRDBStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryUSRDBStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryUSRRTStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryUSRRTStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryCertificates",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryCertificatesResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryConditionStatus",
        call -> answerEmptyRequest(call, AnynodeMonitorQueryConditionStatusResponseData.getDefaultInstance().store()));
    daemon.register("anynodeMonitorQueryStatistics", StandInMonitorStatus::statistics);
    daemon.register("anynodeMonitorTerminateCall", call -> {
      final PbDecoder in = call.decoder();
      AnynodeMonitorTerminateSessionRequestData.restore(in.decodeStore());
      in.ensureEof();
      answer(call, AnynodeMonitorTerminateSessionResponseData.Builder.newInstance()
          .setTerminateSessionResult(TerminateSessionResult.INVALID_IDENTIFIER).build().store());
    });
    daemon.register("anynodeMonitorTerminateRegisteredClient", call -> {
      final PbDecoder in = call.decoder();
      in.decodeStore().getValue("registeredClientIdentifier").get();
      in.ensureEof();
      call.fail();
    });
    daemon.register("anynodeMonitorQueryLicenses", StandInDaemon.Call::fail);
    daemon.register("anynodeMonitorGetUcmaVersion", StandInDaemon.Call::fail);
  }

  private StandInMonitorStatus(final StandInDaemon daemon) {
    this.daemon = daemon;
  }

  private static void answer(final StandInDaemon.Call call, final PbStore store) {
    call.answer(PbEncoder.newInstance().encodeStore(store));
  }

  /** Answers a function that takes no payload. */
  private static void answerEmptyRequest(final StandInDaemon.Call call, final PbStore store) throws PbParsingException {
    call.decoder().ensureEof();
    answer(call, store);
  }

  private void version(final StandInDaemon.Call call) throws PbParsingException {
    call.decoder().ensureEof();
    final PbRuntimeInfo info = daemon.runtimeInfo();
    answer(call, AnynodeMonitorGetVersionResponseData.Builder.newInstance()
        .setMonitorMajorVersion(info.getVersionMajor().orElse(PbIntUnsigned.valueOf(0)))
        .setMonitorMinorVersion(info.getVersionMinor().orElse(PbIntUnsigned.valueOf(0)))
        .setMonitorBuildNumber(info.getVersionRelease().orElse(PbIntUnsigned.valueOf(0)))
        .build().store());
  }

  private static PbStore timezone() {
    final int seconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    return AnynodeMonitorQueryTimezoneResponseData.Builder.newInstance()
        .setAnynodeTimezoneSeconds(seconds).setMonitorTimezoneSeconds(seconds).build().store();
  }

  private PbStore systemStatus() {
    final StandInMonitorCoreConfiguration core = StandInMonitorCoreConfiguration.read(daemon);
    final PbRuntimeInfo info = daemon.runtimeInfo();
    final SystemStatus.Builder status = SystemStatus.Builder.newInstance()
        .setRunningAnynode(true)
        .setStartTimeAnynode(started)
        .setMonitorConnected(true)
        .setOperatingSystem(System.getProperty("os.name"))
        .setOperatingSystemVersion(System.getProperty("os.version"))
        .setNodes(core.nodes().size())
        .setRoutes(core.routes())
        .setNetworkRunning(true);
    final PbOptional<SystemVersion> version = SystemVersion.fromString(info.getVersion().orElse(""));
    if (version.isPresent()) status.setVersionAnynode(version.get()).setVersionAnynodeMonitor(version.get());
    if (info.getVariant().isPresent()) status.setVariantAnynode(info.getVariant().get());
    return AnynodeMonitorQuerySystemStatusResponseData.newInstance(status.build()).store();
  }

  private PbStore nodes() {
    final List<NodeDetailStatus> nodes = new ArrayList<>();
    for (final StandInMonitorCoreConfiguration.Node node : StandInMonitorCoreConfiguration.read(daemon).nodes()) {
      final NodeDetailStatus.Builder status = NodeDetailStatus.Builder.newInstance()
          .setNodeComment(node.comment).setNodeObjectRecordName(node.name).setNodeEnabled(node.enabled).setNodeOperational(false);
      if (node.type.isPresent()) status.setNodeType(node.type.get());
      nodes.add(status.build());
    }
    return AnynodeMonitorQueryNodesResponseData.newInstance(NodeDetailStatusList.copyOf(nodes)).store();
  }

  private PbStore nodesStatus() {
    final List<NodeStatus> nodes = new ArrayList<>();
    for (final StandInMonitorCoreConfiguration.Node node : StandInMonitorCoreConfiguration.read(daemon).nodes()) {
      nodes.add(NodeStatus.Builder.newInstance().setNodeComment(node.comment).setNodeObjectRecordName(node.name)
          .setNodeStatus(NodeState.NOT_OPERATIONAL).build());
    }
    return AnynodeMonitorQueryNodesStatusResponseData.newInstance(NodeStatusList.copyOf(nodes)).store();
  }

  private static PbStore networkInterfaces() throws SocketException {
    final List<NetworkInterfaceStatus> interfaces = new ArrayList<>();
    for (final NetworkInterface nw : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      final NetworkInterfaceStatus.Builder status = NetworkInterfaceStatus.Builder.newInstance()
          .setNetworkComment(nw.getDisplayName())
          .setNetworkState(nw.isUp() ? InNwInterfaceStatus.UP : InNwInterfaceStatus.DOWN);
      final List<InAddressAndPrefix> addresses = new ArrayList<>();
      for (final InterfaceAddress address : nw.getInterfaceAddresses()) {
        final InetAddress inet = address.getAddress();
        addresses.add(InAddressAndPrefix.newInstance(InAddress.valueOfInetAddress(inet), address.getNetworkPrefixLength()));
      }
      if (!addresses.isEmpty()) {
        status.setNetworkIpAddress(addresses.get(0).getAddress()).setNetworkIpAddresses(InAddressAndPrefixList.copyOf(addresses));
      }
      interfaces.add(status.build());
    }
    return AnynodeMonitorQueryNetworkInterfacesResponseData.newInstance(NetworkInterfaceStatusList.copyOf(interfaces)).store();
  }

  private void resourceUsage(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    AnynodeMonitorQueryResourceUsageRequestData.restore(in.decodeStore());
    in.ensureEof();
    final com.sun.management.OperatingSystemMXBean os =
        (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    final long memoryTotal = os.getTotalMemorySize();
    final long memoryFree = os.getFreeMemorySize();
    final File root = new File("/");
    final long diskTotal = root.getTotalSpace();
    final long diskFree = root.getUsableSpace();
    final CpuStatus.Builder cpu = CpuStatus.Builder.newInstance();
    final double load = os.getCpuLoad();
    if (load >= 0) cpu.setLoad(percent(load));
    final MemoryStatus memory = MemoryStatus.Builder.newInstance().setTotal(memoryTotal).setAvailable(memoryFree)
        .setLoad(memoryTotal > 0 ? percent((double) (memoryTotal - memoryFree) / memoryTotal) : 0).build();
    final DiskStatus disk = DiskStatus.Builder.newInstance().setPath(root.getPath()).setTotal(diskTotal).setAvailable(diskFree)
        .setLoad(diskTotal > 0 ? percent((double) (diskTotal - diskFree) / diskTotal) : 0).build();
    answer(call, AnynodeMonitorQueryResourceUsageResponseData.newInstance(ResourceStatus.Builder.newInstance()
        .setCpu(cpu.build()).setMemory(memory).setDisk(DiskStatusList.copyOf(List.of(disk))).build()).store());
  }

  private static int percent(final double fraction) {
    return (int) Math.max(0, Math.min(100, Math.round(fraction * 100)));
  }

  /** A start is answered at once (no session is counted here); a continue names no running query. */
  private static void statistics(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final AnmMonitorQueryStatisticsRequestData request = AnmMonitorQueryStatisticsRequestData.restore(in.decodeStore());
    in.ensureEof();
    if (!(request instanceof AnmMonitorQueryStatisticsRequestStart)) {
      call.fail();
      return;
    }
    final AnmMonitorQueryStatisticsRequestStart start = (AnmMonitorQueryStatisticsRequestStart) request;
    answer(call, AnmMonitorQueryStatisticsResponseCompleted.Builder.newInstance().setStatistics(AnmMonitorStatistics.Builder.newInstance()
        .setFrom(start.getFilter().getFilterByDateTimeStart()).setUntil(start.getFilter().getFilterByDateTimeEnd())
        .setSessionsRemoved(0).build()).build().store());
  }
}
