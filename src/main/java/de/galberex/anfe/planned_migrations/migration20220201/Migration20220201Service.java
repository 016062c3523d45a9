/*
 * Runs a migration of plain SIP route objects in the working-copy configuration as an asynchronous
 * task. Each startMigration call wraps its two name sets in a coroutine, queues it in a pending
 * list and schedules the task, whose runImpl drains that list. Each coroutine gets exclusive
 * access to the working copy with one random token held by the service, reads the config with its
 * revision, rewrites route flags and metadata, and writes the result back. If exclusive access is
 * lost, the coroutine starts again from getting access. On external halt the pending list is
 * drained, the end signal is asserted and the task halts; the public methods only check that the
 * object is not released and then hand off to Imp under the monitor.
 */
package de.galberex.anfe.planned_migrations.migration20220201;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRouteAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class Migration20220201Service extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE, Migration20220201Service.class);

  /**
   * The new Imp goes to the superclass constructor, and the finally block hands back this method's
   * own reference to imp on both the success path and the exception path.
   */
  public static Migration20220201Service newInstance(
      AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, TraceAnchorFactory anchorFactory) {
    final Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
    try {
      return new Migration20220201Service(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private Migration20220201Service(Imp imp) {
    super(SORT, imp);
  }

  /**
   * The returned future completes normally only after the changed config has been written. It
   * completes with an exception on abort by halt, a failed access request, a missing configuration
   * or a failed write.
   */
  public PbFutureResult<PbVoid, PbException> startMigration(
      CsObjectRecordNameSet objectsToUpdate, CsObjectRecordNameSet objectsToIgnore) {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp().startMigration(objectsToUpdate, objectsToIgnore);
    }
  }

  /**
   * Becomes true only after runImpl has handled an external halt and asserted the end signal.
   */
  public boolean isEnd() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp().isEnd();
    }
  }

  /**
   * Signalables added here are tied to the end signal, which is asserted only on the halt path of
   * runImpl.
   */
  public void addEndSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp().addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp().removeEndSignalable(signalable);
    }
  }

  private Imp imp() {
    return (Imp) this.imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
        .newInstance(AnynodefeModule.INSTANCE, Migration20220201Service.Imp.class);

    // *************************************************************************************
    // * References
    // *************************************************************************************

    private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

    // *************************************************************************************
    // * Members
    // *************************************************************************************

    private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();

    /**
     * Queue of Migration coroutines, filled under the monitor by startMigration and processed by
     * runImpl each time the task runs.
     */
    private final PendingNoExceptCoroutineList intMigrationList = PendingNoExceptCoroutineList
        .newInstance();

    private final Signal extEndSignal = Signal.newInstance();

    // *************************************************************************************
    // * Constructors
    // *************************************************************************************

    private Imp(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
        TraceAnchorFactory anchorFactory) {
      super(SORT, Migration20220201Service.class, anchorFactory);

      // The service is retained here and released again in onReleaseImpl.
      PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");

      this.fixAnynodeConfigWorkingCopyService = References
          .retain(anynodeConfigWorkingCopyService);
    }

    // *************************************************************************************
    // * External
    // *************************************************************************************

    public PbFutureResult<PbVoid, PbException> startMigration(
        CsObjectRecordNameSet objectsToUpdate, CsObjectRecordNameSet objectsToIgnore) {
      synchronized (this.isMonitor) {
        checkReleased();

        final Migration migration = new Migration(objectsToUpdate, objectsToIgnore);
        // Queuing alone does nothing until the task runs, so scheduling is what makes runImpl pick
        // up the new migration.
        this.intMigrationList.add(migration);
        this.isTask.schedule();

        return migration.getMigrationResult();
      }
    }

    public boolean isEnd() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();

        this.extEndSignal.removeSignalable(signalable);
      }
    }

    // *************************************************************************************
    // * Internal
    // *************************************************************************************

    @Override
    protected void startImpl() {
      // Schedules a first run so that migrations queued before start, or a halt, are processed.
      this.isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // On external halt let all pending migrations abort, then end the task
      if (this.extHalt) {
        // With extHalt set, a migration still waiting for access completes its future with
        // "Aborted." and finishes. One whose access request has already ended goes on to its
        // write.
        this.intMigrationList.processAllAndAssertEmpty();
        this.extEndSignal.setAsserted();
        haltTask();
        return;
      }

      // The task is also woken by access-request signals, so a run may find nothing queued.
      // Otherwise all pending migrations are processed.
      if (this.intMigrationList.isEmpty()) {
        return;
      }

      // Run migrations if halt is not signaled
      this.intMigrationList.processAll();
    }

    @Override
    protected void onReleaseImpl() {
      // Releases the retained working-copy service before the superclass release.
      References.cleanup(this.fixAnynodeConfigWorkingCopyService);

      super.onReleaseImpl();
    }

    /**
     * Coroutine that is resumed each time the task processes the list. Its fields keep its
     * progress across suspensions, so a resumed call continues where the last one stopped.
     */
    private final class Migration extends PbNoExceptCoroutine<PbVoid> {

      // *************************************************************************************
      // * Members
      // *************************************************************************************

      private final CsObjectRecordNameSet fixObjectsToUpdate;
      private final CsObjectRecordNameSet fixObjectsToIgnore;

      /**
       * Null until access has been gained and the config read. It is set back to null after losing
       * exclusive access, which forces a fresh acquire and read.
       */
      private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;
      /**
       * Non-null only while an access request is outstanding, so a resumed call waits on it
       * instead of requesting again.
       */
      private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;

      /**
       * Future handed to the caller. Every path that ends the coroutine sets it, as a value or an
       * exception, before calling setResult.
       */
      private SimpleFutureResult<PbVoid, PbException> extMigrationResult = SimpleFutureResult
          .newInstance();

      // *************************************************************************************
      // * Constructor
      // *************************************************************************************

      public Migration(CsObjectRecordNameSet objectsToUpdate, CsObjectRecordNameSet objectsToIgnore) {
        PbArguments.checkNotNull(objectsToUpdate, "objectsToUpdate");
        PbArguments.checkNotNull(objectsToIgnore, "objectsToIgnore");

        this.fixObjectsToUpdate = objectsToUpdate;
        this.fixObjectsToIgnore = objectsToIgnore;
      }

      // *************************************************************************************
      // * External
      // *************************************************************************************

      public SimpleFutureResult<PbVoid, PbException> getMigrationResult() {
        return this.extMigrationResult;
      }

      // *************************************************************************************
      // * Internals
      // *************************************************************************************

      @Override
      protected void processImpl() {
        // Only the lost-access case goes round the loop again. Every other path returns.
        while (true) {
          if (this.intConfigPair == null) {
            if (this.intAcquireAccessResult == null) {
              // Halt is checked before issuing a new access request, so a halted service does not
              // start one.
              if (extHalt) {
                this.extMigrationResult.setException(PbException.newInstance("Aborted."));
                setResult(PbVoid.getInstance());
                return;
              }

              this.intAcquireAccessResult = fixAnynodeConfigWorkingCopyService
                  .acquireExclusiveAccess(fixToken, true, ExclusiveAccessPriority.STANDARD);
            }

            // If the request is still open, the task's signalable is attached so the task runs
            // again when the request ends. The coroutine then returns to suspend.
            if (!this.intAcquireAccessResult.isEnd()) {
              if (extHalt) {
                this.extMigrationResult.setException(PbException.newInstance("Aborted."));
                setResult(PbVoid.getInstance());
                return;
              } else {
                this.intAcquireAccessResult.addEndSignalable(Imp.this.isTask.asSignalable());
                return;
              }
            }

            try {
              // A failed access request comes out of get as a PbException and ends the migration.
              this.intAcquireAccessResult.get();
            } catch (PbException e) {
              isTrs.appendExceptionNotable(getClass(), "processImpl",
                  "Could not migrate objects. Exclusive access could not be acquired.", e);
              this.extMigrationResult.setException(e);

              setResult(PbVoid.getInstance());
              return;
            } finally {
              // Cleared in every case, so a later retry issues a fresh request.
              this.intAcquireAccessResult = null;
            }

            // Holds the optional config together with the revision it was read at, both used for
            // the write below.
            this.intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
          }

          if (!this.intConfigPair.getValue0().isPresent()) {
            // Configuration not available
            isTrs.appendNotable(getClass(), "processImpl",
                "Could not migrate objects. No configuration available.");
            this.extMigrationResult.setException(PbException.newInstance("No configuration available."));

            setResult(PbVoid.getInstance());
            return;
          }

          // Edits go into builders copied from the config just read, so the config read stays
          // unchanged and each retry starts from newly read data.
          ConfigStatusConfiguration.Builder newConfigBuilder = this.intConfigPair.getValue0().get().getData()
              .newBuilder();
          ConfigStatusObjectTable.Builder objectTableBuilder = newConfigBuilder.getObjects().newBuilder();

          // Migrate objects
          for (CsObjectRecordName objectName : this.fixObjectsToUpdate) {
            // A name with no matching route is logged and skipped. It does not make the migration
            // fail.
            PbOptional<SipRoutesPlainRoute> sipRoutesPlainRoutes = objectTableBuilder.sipRoutesPlainRoutes()
                .get(objectName);
            if (!sipRoutesPlainRoutes.isPresent()) {
              isTrs.appendNotable(getClass(), "processImpl",
                  "Could not find object " + objectName + " to update.");
              continue;
            }

            SipRoutesPlainOptions.Builder configOptionsBuilder = sipRoutesPlainRoutes.get()
                .getConfig()
                .newBuilder();

            // Remove the load and down-only options flags
            // Add the options and flow address flags
            PbFlagSet<SiprtPlainFlag> flags = configOptionsBuilder.getFlags()
                .orDefault(SiprtPlainOptions.getFlagsDefault());
            // Missing flags start from the defaults. For example {OPTIONS_LOAD, OPTIONS_DOWN_ONLY}
            // becomes {OPTIONS, OPTIONS_FLOW_ADDRESS}, and any other flags stay as they were.
            flags = flags.removeKnownFlags(SiprtPlainFlag.OPTIONS_LOAD,
                SiprtPlainFlag.OPTIONS_DOWN_ONLY);
            flags = flags.addKnownFlags(SiprtPlainFlag.OPTIONS, SiprtPlainFlag.OPTIONS_FLOW_ADDRESS);
            configOptionsBuilder.setFlags(flags);

            //
            // Mark route as finished
            //
            SipRoutesPlainRouteAnynodefeMetaData anynodefeMetaData = sipRoutesPlainRoutes.get()
                .getAnynodefeMetaData()
                .newBuilder()
                .setMigration20220201Requirement(Migration20220201Requirement.DONE)
                .build();

            // The route is rebuilt with the changed options and metadata marked DONE, then put
            // back into the table in place of the old entry.
            sipRoutesPlainRoutes = PbOptional.of(sipRoutesPlainRoutes.get()
                .newBuilder()
                .setConfig(configOptionsBuilder.build())
                .setAnynodefeMetaData(anynodefeMetaData)
                .build());

            // Replace route with updated route
            objectTableBuilder.sipRoutesPlainRoutes().replace(sipRoutesPlainRoutes.get());
          }

          // Exclude ignored objects
          for (CsObjectRecordName objectName : this.fixObjectsToIgnore) {
            // Routes to ignore get only their metadata set to IGNORE and their options are left as
            // they are. A name in both sets goes through both loops, this one second.
            PbOptional<SipRoutesPlainRoute> sipRoutesPlainRoute = objectTableBuilder.sipRoutesPlainRoutes()
                .get(objectName);
            if (!sipRoutesPlainRoute.isPresent()) {
              isTrs.appendNotable(getClass(), "processImpl",
                  "Could not find object " + objectName + " to ignore.");
              continue;
            }

            //
            // Mark route as ignored
            //
            SipRoutesPlainRouteAnynodefeMetaData anynodefeMetaData = sipRoutesPlainRoute.get()
                .getAnynodefeMetaData()
                .newBuilder()
                .setMigration20220201Requirement(Migration20220201Requirement.IGNORE)
                .build();

            sipRoutesPlainRoute = PbOptional.of(sipRoutesPlainRoute.get()
                .newBuilder()
                .setAnynodefeMetaData(anynodefeMetaData)
                .build());

            // Replace route with updated route
            objectTableBuilder.sipRoutesPlainRoutes().replace(sipRoutesPlainRoute.get());
          }

          // The edited table goes back into the config builder only after both loops, so the write
          // below covers all changes at once.
          newConfigBuilder.setObjects(objectTableBuilder.build());

          //
          // Save Config
          //

          // Write config with the exclusive access token against the read revision
          try {
            // The write carries the exclusive token, the system identifier read with the config
            // and the revision of that read.
            fixAnynodeConfigWorkingCopyService.setConfig(fixToken,
                PbOptional.of(this.intConfigPair.getValue0().get().getSystemIdentifier()),
                newConfigBuilder.build(),
                Overwrite.nothing(), PbOptional.of(this.intConfigPair.getValue1()));
          } catch (NoExclusiveAccessException e) {
            // Retry
            isTrs.append(getClass(), "processImpl", "Lost exclusive access. Try again...");
            // Dropping the config pair makes the next iteration acquire access again and redo
            // every edit on a fresh read.
            this.intConfigPair = null;
            continue;
          } catch (PbException e) {
            // Any other write failure is logged and passed to the caller's future unchanged.
            isTrs.appendExceptionNotable(getClass(), "processImpl",
                "Could not migrate objects. Could not set config.", e);
            this.extMigrationResult.setException(e);

            setResult(PbVoid.getInstance());
            return;
          }

          // Success is reported to the caller only after setConfig has returned without an
          // exception.
          this.extMigrationResult.set(PbVoid.getInstance());
          setResult(PbVoid.getInstance());
          return;
        }
      }
    }
  }
}
