package de.galberex.anfe.monitor;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrdbStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.system_resource_status.SystemResourceStatus;
import de.galberex.anfe.system_resource_status_history.HistoryPoint;
import de.galberex.anfe.system_resource_status_history.HistoryPointTable;
import de.galberex.anfe.system_resource_status_history.HistoryPointTableList;
import de.galberex.anfe.system_resource_status_history.SystemResourceStatusHistory;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryCertificatesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryConditionStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLicensesResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRDBStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRRTStatusResponseData;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.DiskStatus;
import de.galberex.anynodemon.status.ResourceStatus;
import de.galberex.base.Count64;
import de.galberex.base.DateTime;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Percent;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.task.Task;

public final class MonitorStatusCache extends BaseReferenceCountedObject
{
   private static final class Imp extends BaseReferenceCountedObject
   {
      /**
       * The time span of history points kept per series, counted from the newest point back.
       */
      private static final Duration RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS = Duration.valueOf(3600);

      // Intermediate data

      private Optional<AnynodeMonitorQueryCertificatesResponseData> intQueryCertificatesResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryConditionStatusResponseData> intQueryConditionStatusResponseData = Optional.empty();
      private Optional<AadStatusList> intQueryAadStatusResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryLicensesResponseData> intQueryLicensesResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryNUMVALRTStatusResponseData> intQueryNumvalrtStatusResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryResourceUsageResponseData> intQueryResourceUsageResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryRESTRTStatusResponseData> intQueryRestrtStatusResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryUSRLDAPStatusResponseData> intQueryUsrldapStatusResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryUSRDBStatusResponseData> intQueryUsrdbStatusResponseData = Optional.empty();
      private Optional<AnynodeMonitorQueryUSRRTStatusResponseData> intQueryUsrrtStatusResponseData = Optional.empty();

      // External data

      private Optional<MonitorCertificateStatusList> extCertificateStatuses = Optional.empty();
      private Optional<ConditionStatusList> extConditionStatuses = Optional.empty();
      private Optional<AadStatusList> extAzureActiveDirectoryStatuses = Optional.empty();
      private Optional<MonitorLicenseStatusList> extLicenseStatuses = Optional.empty();
      private Optional<MonitorNumvalrtStatusList> extNumvalrtStatuses = Optional.empty();
      private Optional<MonitorRestrtStatusList> extRestrtStatuses = Optional.empty();
      private Optional<MonitorUsrldapStatusList> extUsrldapStatuses = Optional.empty();
      private Optional<MonitorUsrdbStatusList> extUsrdbStatuses = Optional.empty();
      private Optional<MonitorUsrrtStatusList> extUsrrtStatuses = Optional.empty();
      private Optional<SystemResourceStatus> extSystemResourceStatus = Optional.empty();
      private Optional<SystemResourceStatusHistory> extSystemResourceStatusHistory = Optional.empty();

      // Changed signals

      private Signal extCertificateStatusesChangedSignal = Signal.newInstance();
      private Signal extConditionStatusesChangedSignal = Signal.newInstance();
      private Signal extAzureActiveDirectoryStatusesChangedSignal = Signal.newInstance();
      private Signal extLicenseStatusesChangedSignal = Signal.newInstance();
      private Signal extNumvalrtStatusesChangedSignal = Signal.newInstance();
      private Signal extRestrtStatusesChangedSignal = Signal.newInstance();
      private Signal extUsrldapStatusesChangedSignal = Signal.newInstance();
      private Signal extUsrdbStatusesChangedSignal = Signal.newInstance();
      private Signal extUsrrtStatusesChangedSignal = Signal.newInstance();
      private Signal extSystemResourceStatusUpdatedSignal = Signal.newInstance();
      private Signal extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();

      // Refresh requests

      private Optional<SimpleFutureResult<AadStatusList, MonitorStatusCacheException>> extRefreshAzureActiveDirectoryStatusesResult = Optional.empty();


      /**
       * Each handler turns the latest query response into the external, published value and fires
       * that value's changed signal.
       */
      private final class TaskFunc implements Task.TaskFunction
      {
         /**
          * The AAD list is published as received, with no conversion into a monitor list type,
          * unlike the other status kinds.
          */
         private void handleAadStatusChanged()
         {
            Optional<AadStatusList> newStatuses = Optional.empty();
            if (intQueryAadStatusResponseData.isPresent())
            {
               newStatuses = intQueryAadStatusResponseData;
            }
            // Only a real difference in content counts as a change. Equal lists, or empty staying
            // empty, leave the value and the signal alone, so waiters are not woken for a repeat
            // of the same data.
            if (!extAzureActiveDirectoryStatuses.equals(newStatuses))
            {
               extAzureActiveDirectoryStatuses = newStatuses;
               // The changed signal is one-shot. It is asserted once and then replaced, so every
               // waiter holding it sees exactly this change and the next change goes to a new
               // signal.
               extAzureActiveDirectoryStatusesChangedSignal.setAsserted();
               extAzureActiveDirectoryStatusesChangedSignal = Signal.newInstance();
            }
            // A pending refresh request is completed on every pass, even when nothing changed. It
            // gets the current list, or fails if no status is present, and is then cleared so it
            // completes at most once.
            if (extRefreshAzureActiveDirectoryStatusesResult.isPresent())
            {
               if (extAzureActiveDirectoryStatuses.isPresent())
               {
                  extRefreshAzureActiveDirectoryStatusesResult.get().set(extAzureActiveDirectoryStatuses.get());
               }
               else
               {
                  extRefreshAzureActiveDirectoryStatusesResult.get().setException(new MonitorStatusCacheException("Refreshing AAD status failed."));
               }
               extRefreshAzureActiveDirectoryStatusesResult = Optional.empty();
            }
         }

         private void handleNumvalrtStatusChanged()
         {
            Optional<MonitorNumvalrtStatusList> newNumvalrtStatuses = Optional.empty();
            if (intQueryNumvalrtStatusResponseData.isPresent())
            {
               // The external list is built from the response's entries. With no response data,
               // the external value becomes empty, and that counts as a change if a list was
               // present before.
               newNumvalrtStatuses = Optional.of(MonitorNumvalrtStatusList.newInstance(intQueryNumvalrtStatusResponseData.get().getNumvalrtStatuses()));
            }
            if (!extNumvalrtStatuses.equals(newNumvalrtStatuses))
            {
               extNumvalrtStatuses = newNumvalrtStatuses;
               extNumvalrtStatusesChangedSignal.setAsserted();
               extNumvalrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleRestrtStatusChanged()
         {
            Optional<MonitorRestrtStatusList> newRestrtStatuses = Optional.empty();
            if (intQueryRestrtStatusResponseData.isPresent())
            {
               newRestrtStatuses = Optional.of(MonitorRestrtStatusList.newInstance(intQueryRestrtStatusResponseData.get().getRestrtStatuses()));
            }
            if (!extRestrtStatuses.equals(newRestrtStatuses))
            {
               extRestrtStatuses = newRestrtStatuses;
               extRestrtStatusesChangedSignal.setAsserted();
               extRestrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrldapStatusChanged()
         {
            Optional<MonitorUsrldapStatusList> newUsrldapStatuses = Optional.empty();
            if (intQueryUsrldapStatusResponseData.isPresent())
            {
               newUsrldapStatuses = Optional.of(MonitorUsrldapStatusList.newInstance(intQueryUsrldapStatusResponseData.get().getUsrldapStatuses()));
            }
            if (!extUsrldapStatuses.equals(newUsrldapStatuses))
            {
               extUsrldapStatuses = newUsrldapStatuses;
               extUsrldapStatusesChangedSignal.setAsserted();
               extUsrldapStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrdbStatusChanged()
         {
            Optional<MonitorUsrdbStatusList> newUsrdbStatuses = Optional.empty();
            if (intQueryUsrdbStatusResponseData.isPresent())
            {
               newUsrdbStatuses = Optional.of(MonitorUsrdbStatusList.newInstance(intQueryUsrdbStatusResponseData.get().getUsrdbStatuses()));
            }
            if (!extUsrdbStatuses.equals(newUsrdbStatuses))
            {
               extUsrdbStatuses = newUsrdbStatuses;
               extUsrdbStatusesChangedSignal.setAsserted();
               extUsrdbStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleUsrrtStatusChanged()
         {
            Optional<MonitorUsrrtStatusList> newUsrrtStatuses = Optional.empty();
            if (intQueryUsrrtStatusResponseData.isPresent())
            {
               newUsrrtStatuses = Optional.of(MonitorUsrrtStatusList.newInstance(intQueryUsrrtStatusResponseData.get().getUsrrtStatuses()));
            }
            if (!extUsrrtStatuses.equals(newUsrrtStatuses))
            {
               extUsrrtStatuses = newUsrrtStatuses;
               extUsrrtStatusesChangedSignal.setAsserted();
               extUsrrtStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleLicensesChanged()
         {
            Optional<MonitorLicenseStatusList> newStatuses = Optional.empty();
            if (intQueryLicensesResponseData.isPresent())
            {
               newStatuses = Optional.of(MonitorLicenseStatusList.newInstance(intQueryLicensesResponseData.get().getLicenseStatuses()));
            }
            if (!extLicenseStatuses.equals(newStatuses))
            {
               extLicenseStatuses = newStatuses;
               extLicenseStatusesChangedSignal.setAsserted();
               extLicenseStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleCertificatesChanged()
         {
            Optional<MonitorCertificateStatusList> newStatuses = Optional.empty();
            if (intQueryCertificatesResponseData.isPresent())
            {
               newStatuses = Optional.of(MonitorCertificateStatusList.newInstance(intQueryCertificatesResponseData.get().getCertificateStatuses()));
            }
            if (!extCertificateStatuses.equals(newStatuses))
            {
               extCertificateStatuses = newStatuses;
               extCertificateStatusesChangedSignal.setAsserted();
               extCertificateStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleConditionStatusChanged()
         {
            Optional<ConditionStatusList> newConditionStatuses = Optional.empty();
            if (intQueryConditionStatusResponseData.isPresent())
            {
               // Condition statuses are copied rather than wrapped, so the published list does not
               // share the response's list object.
               newConditionStatuses = Optional.of(ConditionStatusList.copyOf(intQueryConditionStatusResponseData.get().getConditionStatuses()));
            }
            if (!extConditionStatuses.equals(newConditionStatuses))
            {
               extConditionStatuses = newConditionStatuses;
               extConditionStatusesChangedSignal.setAsserted();
               extConditionStatusesChangedSignal = Signal.newInstance();
            }
         }

         private void handleConfigChanged()
         {

         }

         private void handleResourceUsageChanged()
         {
            // With no resource data, both the status and the history keep their last values and no
            // signal fires. This differs from the status-list handlers, which clear their value to
            // empty in that case.
            if (!intQueryResourceUsageResponseData.isPresent())
            {
               return;
            }

            ResourceStatus newStatus = intQueryResourceUsageResponseData.get().getResourceStatus();
            // One timestamp is shared by every point in this sample and by the history's last
            // time, so all series line up on the same key.
            DateTime lastDateTime = DateTime.newInstanceNow();

            SystemResourceStatus.Builder statusBuilder = SystemResourceStatus.Builder.newInstance();

            statusBuilder.
               setCpu(newStatus.getCpu().getLoad()).
               setTotalMemory(newStatus.getMemory().getTotal());

            SystemResourceStatusHistory.Builder historyBuilder;
            // Continue the existing history, or start an empty one on the first sample.
            if (extSystemResourceStatusHistory.isPresent())
            {
               historyBuilder = extSystemResourceStatusHistory.get().newBuilder();
            }
            else
            {
               historyBuilder = SystemResourceStatusHistory.Builder.newInstance();
            }
            historyBuilder.setLastDateTime(lastDateTime);

            // CPU

            if (newStatus.getCpu().getLoad().isPresent())
            {
               HistoryPointTable.Builder cpuBuilder = historyBuilder.getCpu().newBuilder();
               cpuBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getLoad().get().intValue()));
               // Trim the oldest points until the first and the last are at most
               // RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS apart. For example, with points at 0
               // s, 1800 s and 3700 s, the 0 s point goes because 0 + 3600 is before 3700. The
               // 1800 s point stays because 1800 + 3600 is not before 3700. The isEmpty check
               // guards the first/last lookups, and the point just added is never removed.
               while ((!cpuBuilder.isEmpty()) && cpuBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(cpuBuilder.lastKeyAndGet()))
               {
                  cpuBuilder.removeFirst();
               }
               historyBuilder.setCpu(cpuBuilder.build());
            }

            // CPU cores

            if (!newStatus.getCpu().getCores().isEmpty())
            {
               // Per-core history is extended only while the core count matches the previous
               // sample. If the count changes, every core's table is started over with this single
               // point, because old per-index series would no longer line up with the new cores.
               if (historyBuilder.getCpuCores().size() == newStatus.getCpu().getCores().size())
               {
                  HistoryPointTableList.Builder cpuCoresBuilder = historyBuilder.getCpuCores().newBuilder();
                  for (int i = 0; i < historyBuilder.getCpuCores().size(); ++i)
                  {
                     HistoryPointTable.Builder cpuCoreBuilder = cpuCoresBuilder.get(i).newBuilder();
                     cpuCoreBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getCores().get(i).intValue()));
                     while ((!cpuCoreBuilder.isEmpty()) && cpuCoreBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(cpuCoreBuilder.lastKeyAndGet()))
                     {
                        cpuCoreBuilder.removeFirst();
                     }
                     cpuCoresBuilder.set(i, cpuCoreBuilder.build());
                  }
                  historyBuilder.setCpuCores(cpuCoresBuilder.build());
               }
               else
               {
                  // Fresh tables hold a single point each, so no trimming is needed here.
                  HistoryPointTableList.Builder cpuCoresBuilder = HistoryPointTableList.Builder.newInstance(newStatus.getCpu().getCores().size());
                  for (int i = 0; i < newStatus.getCpu().getCores().size(); ++i)
                  {
                     HistoryPointTable.Builder cpuCoreBuilder = HistoryPointTable.Builder.newInstance();
                     cpuCoreBuilder.add(HistoryPoint.newInstance(lastDateTime, newStatus.getCpu().getCores().get(i).intValue()));
                     cpuCoresBuilder.add(cpuCoreBuilder.build());
                  }
                  historyBuilder.setCpuCores(cpuCoresBuilder.build());
               }
            }

            // Disk

            if (!newStatus.getDisk().isEmpty()) {
               // Only the first reported disk is tracked, in both the current status and the
               // history.
               DiskStatus diskStatus = newStatus.getDisk().get(0);

               // Used disk

               if (diskStatus.getTotal().isPresent() && diskStatus.getAvailable().isPresent()) {
                  // Used disk is total minus available, for example 500 − 120 = 380. It is
                  // computed and recorded only when both values are present. Otherwise no history
                  // point is added for this sample and used disk is not set on the status.
                  long usedDisk = diskStatus.getTotal().get().longValue() - diskStatus.getAvailable().get().longValue();
                  statusBuilder.setUsedDisk(usedDisk);

                  HistoryPointTable.Builder usedDiskBuilder = historyBuilder.getUsedDisk().newBuilder();
                  usedDiskBuilder.add(HistoryPoint.newInstance(lastDateTime, usedDisk));
                  while ((!usedDiskBuilder.isEmpty()) && usedDiskBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(usedDiskBuilder.lastKeyAndGet())) {
                     usedDiskBuilder.removeFirst();
                  }
                  historyBuilder.setUsedDisk(usedDiskBuilder.build());
               }
               // Total disk and path are taken over even when used disk could not be computed, so
               // they can be set while used disk is left unset.
               statusBuilder.setTotalDisk(diskStatus.getTotal()).setDiskPath(diskStatus.getPath());
               historyBuilder.setTotalDisk(diskStatus.getTotal()).setDiskPath(diskStatus.getPath());
            }

            // Memory

            // Used memory

            if (newStatus.getMemory().getTotal().isPresent() && newStatus.getMemory().getAvailable().isPresent())
            {
               // Used memory follows the same rule as disk: total minus available, and only when
               // both values are known.
               long usedMemory = newStatus.getMemory().getTotal().get().longValue() - newStatus.getMemory().getAvailable().get().longValue();
               statusBuilder.setUsedMemory(usedMemory);

               HistoryPointTable.Builder usedMemoryBuilder = historyBuilder.getUsedMemory().newBuilder();
               usedMemoryBuilder.add(HistoryPoint.newInstance(lastDateTime, usedMemory));
               while ((!usedMemoryBuilder.isEmpty()) && usedMemoryBuilder.firstKeyAndGet().addSeconds(RESOURCE_STATUS_CACHE_SAVED_HISTORY_SECONDS).before(usedMemoryBuilder.lastKeyAndGet()))
               {
                  usedMemoryBuilder.removeFirst();
               }
               historyBuilder.setUsedMemory(usedMemoryBuilder.build());
            }
            // Total memory is copied as an Optional, so an unknown total is stored as unknown
            // rather than skipped.
            historyBuilder.setTotalMemory(newStatus.getMemory().getTotal());

            // Done

            extSystemResourceStatus = Optional.of(statusBuilder.build());
            // Assert the old signal, then replace it with a new instance. Anyone who took the old
            // one is woken once, and later waiters get a fresh, unasserted signal. Swapping the
            // order would hand new waiters a signal that is already asserted.
            extSystemResourceStatusUpdatedSignal.setAsserted();
            extSystemResourceStatusUpdatedSignal = Signal.newInstance();

            extSystemResourceStatusHistory = Optional.of(historyBuilder.build());
            extSystemResourceStatusHistoryUpdatedSignal.setAsserted();
            extSystemResourceStatusHistoryUpdatedSignal = Signal.newInstance();
         }
      }


   }
}
