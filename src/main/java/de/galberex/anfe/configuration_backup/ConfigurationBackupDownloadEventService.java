/*
 * Turns the progress of one configuration backup download into status events for a client session.
 * The public class is a reference-counted wrapper. Each of its methods checks for release under
 * its monitor and then forwards to the nested Imp, which holds all state. In startImpl, Imp
 * registers the task with the session end signal and with the connection's error, end and
 * written-part signals, and it unregisters them in onReleaseImpl. Each runImpl pass reads the
 * connection's state and sends every newly written part once. On a connection error, a connection
 * end or a session end it asserts the end signal and halts the task.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashSet;
import java.util.Set;

public final class ConfigurationBackupDownloadEventService extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigurationBackupDownloadEventService.class);

  /**
   * Builds the Imp and wraps it, then in the finally drops the factory's own reference to imp, so
   * the factory keeps no reference whether or not wrapping succeeds.
   */
  public static ConfigurationBackupDownloadEventService newInstance(RpcServerClientSession eventTransferSession, ConfigurationBackupDownloadConnection
      downloadConnection, int downloadId, TraceAnchorFactory anchorFactory) {
    ConfigurationBackupDownloadEventService.Imp imp = new ConfigurationBackupDownloadEventService.Imp(eventTransferSession, downloadConnection, downloadId, anchorFactory);
    try {
      return new ConfigurationBackupDownloadEventService(imp);
    } finally {
      References.cleanup(imp);
    }

  }

  private ConfigurationBackupDownloadEventService(ConfigurationBackupDownloadEventService.Imp imp) {
    super(SORT, imp);
  }

  /**
   * Reports whether the event stream is over. Imp asserts its end signal on session end,
   * connection error or connection end, and the shown code never clears it again.
   */
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().isEnd();
    }
  }

  /**
   * The signalable is attached to Imp's end signal, so the same object must be passed to
   * removeEndSignalable to detach it.
   */
  public void addEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeEndSignalable(signalable);
    }
  }

  /**
   * Narrows the inherited imp field; the cast holds because the only constructor takes an Imp.
   */
  private ConfigurationBackupDownloadEventService.Imp imp() {
    return (Imp) imp;
  }

  static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        ConfigurationBackupDownloadEventService.Imp.class);
    /**
     * The only event name sent; every payload carries the download identifier plus one state
     * value.
     */
    private static final RpcEventName STATUS_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_CONFIGURATION_BACKUP_DOWNLOAD_STATUS_UPDATED");
    private final RpcServerClientSession fixEventTransferSession;
    private final ConfigurationBackupDownloadConnection fixDownloadConnection;
    private final Integer fixIdentifier;

    /**
     * States already reported for this download, so a written-part flag that stays true across
     * many runs yields only one event.
     */
    private final Set<ConfigurationBackupDownloadState> intSendStates = new HashSet<>();

    /**
     * Asserted once the stream is over; outer observers hook in through addEndSignalable.
     */
    private final Signal extEndSignal = Signal.newInstance();

    private Imp(RpcServerClientSession eventTransferSession, ConfigurationBackupDownloadConnection downloadConnection,
                int downloadId, TraceAnchorFactory anchorFactory) {
      super(SORT, ConfigurationBackupDownloadEventService.class, anchorFactory);
      PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
      PbArguments.checkNotNull(downloadConnection, "downloadConnection");
      PbArguments.checkNotNull(downloadId, "downloadId");

      // Both collaborators are retained here and cleaned up in onReleaseImpl, which keeps them
      // alive for the life of this Imp.
      this.fixEventTransferSession = References.retain(eventTransferSession);
      this.fixDownloadConnection = References.retain(downloadConnection);
      this.fixIdentifier = downloadId;
    }

    public boolean isEnd() {
      synchronized (isMonitor) {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void onReleaseImpl() {
      // Mirrors startImpl one for one: each of the eleven registrations made there is removed, so
      // the session and connection no longer hold this task's signalable.
      fixEventTransferSession.removeEndSignalable(isTask.asSignalable());
      fixDownloadConnection.removeErrorSignalable(isTask.asSignalable());
      fixDownloadConnection.removeEndSignalable(isTask.asSignalable());
      fixDownloadConnection.removeAnynodeConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeAnynodefeConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeAnynodemonConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeMediaFilesWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeRecordingsWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeHttpServerResourcesWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeCallHistoryWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.removeEventLogWrittenSignalable(isTask.asSignalable());
      // Cleanup comes after unregistering, so both objects are still retained while their
      // signalable lists change; super runs last.
      References.cleanup(fixEventTransferSession);
      References.cleanup(fixDownloadConnection);
      super.onReleaseImpl();
    }

    @Override
    protected void startImpl() {
      // runImpl does not ask which of these signals fired; it re-reads the connection's whole
      // state on each pass.
      fixEventTransferSession.addEndSignalable(isTask.asSignalable());
      fixDownloadConnection.addErrorSignalable(isTask.asSignalable());
      fixDownloadConnection.addEndSignalable(isTask.asSignalable());
      fixDownloadConnection.addAnynodeConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addAnynodefeConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addAnynodemonConfigWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addMediaFilesWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addRecordingsWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addHttpServerResourcesWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addCallHistoryWrittenSignalable(isTask.asSignalable());
      fixDownloadConnection.addEventLogWrittenSignalable(isTask.asSignalable());
    }

    @Override
    protected void runImpl() {
      // A halt request comes before every other check and sends nothing.
      if (extHalt) {
        haltTask();
        return;
      }

      // No event is sent to an ended session: the end signal is asserted and the task halts
      // straight away.
      if (fixEventTransferSession.isEnd()) {
        extEndSignal.setAsserted();
        haltTask();
        return;
      }

      // One builder serves every send of this pass. The identifier is set once and each send
      // overwrites the state key before building, so a pass that sees two new parts sends two
      // payloads with the same identifier and different states.
      PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
      payloadBuilder.setValueInt("identifier", fixIdentifier);

      // Error is checked before any part, so a failed connection reports ERROR alone in this pass
      // and ends the stream, even if parts were written meanwhile.
      if (fixDownloadConnection.isError()) {
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.ERROR);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
        extEndSignal.setAsserted();
        haltTask();
        return;
      }

      // Each part block needs its flag true in this pass and its state not yet in the set. The
      // order within one pass is anynode, anynodemon, anynodefe, media files, recordings, HTTP
      // server resources, call history, event log.
      if (fixDownloadConnection.isAnynodeConfigWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.ANYNODE_CONFIG_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.ANYNODE_CONFIG_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.ANYNODE_CONFIG_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isAnynodemonConfigWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.ANYNODEMON_CONFIG_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.ANYNODEMON_CONFIG_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.ANYNODEMON_CONFIG_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isAnynodefeConfigWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.ANYNODEFE_CONFIG_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.ANYNODEFE_CONFIG_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.ANYNODEFE_CONFIG_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isMediaFilesWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.MEDIA_FILES_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.MEDIA_FILES_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.MEDIA_FILES_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isRecordingsWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.RECORDINGS_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.RECORDINGS_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.RECORDINGS_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isHttpServerResourcesWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.HTTP_SERVER_RESOURCES_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.HTTP_SERVER_RESOURCES_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.HTTP_SERVER_RESOURCES_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isCallHistoryWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.CALL_HISTORY_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.CALL_HISTORY_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.CALL_HISTORY_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      if (fixDownloadConnection.isEventLogWritten() && !intSendStates.contains(ConfigurationBackupDownloadState.EVENT_LOG_WRITTEN)) {
        intSendStates.add(ConfigurationBackupDownloadState.EVENT_LOG_WRITTEN);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.EVENT_LOG_WRITTEN);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());
      }

      // Connection end is checked after the parts, so parts written just before the end are still
      // reported ahead of FINISHED in the same pass. FINISHED needs no set guard because the task
      // halts right after.
      if (fixDownloadConnection.isEnd()) {
        intSendStates.add(ConfigurationBackupDownloadState.FINISHED);
        payloadBuilder.setValue("state", ConfigurationBackupDownloadState.FINISHED);
        fixEventTransferSession.send(STATUS_UPDATED_EVENT, payloadBuilder.build());

        extEndSignal.setAsserted();
        haltTask();
        return;
      }
    }
  }

}
