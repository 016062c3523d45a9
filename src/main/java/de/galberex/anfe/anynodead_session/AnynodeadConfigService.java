/*
 * Publishes three parts of a shared CS configuration as separately observable values: the system
 * identifier, the IPC server table and the tracing options. A holder of that part's
 * exclusive-access token can write a new value back. A task-driven state machine waits for the CS
 * configuration service to finish startup. On each later run it re-reads the configuration, splits
 * it with decompose into the three external values plus a remaining configuration, and fires an
 * updated signal for each part that changed. Each part has its own ExclusiveAccessController, and
 * the active state merges their needs into one low-level exclusive access on the CS configuration
 * service. A setter recombines the parts with compose and queues an operation that prepares the
 * trace directory, then calls setAndSave and decomposes the saved result.
 */
package de.galberex.anfe.anynodead_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcAccessToolInitializeIpcServerOptions;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.base.MissingContextDataException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnavailableException;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Public face of the service. It holds an Imp through the AsyncHaltTaskTemplate base and exposes
 * the same group of members for each of the three parts: a read accessor, add and remove of an
 * updated signalable, an ownership query, add and remove of an owner-updated signalable, acquire
 * and release of exclusive access, and an asynchronous setter. Instances come only from
 * newInstance, since the constructor is private. Every public instance method first takes this
 * wrapper's monitor and checks release before forwarding.
 */
public final class AnynodeadConfigService extends AsyncHaltTaskTemplate
{
   /**
    * Hands the Imp to the base under this class's SORT. Later calls reach it only through imp(),
    * which casts the base field back, so the object given here must be an
    * AnynodeadConfigService.Imp.
    */
   private ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
      AnynodeadConfigService(
         final AnynodeadConfigService.Imp imp)
   { super(SORT, imp); }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadConfigService.class);

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public static final AnynodeadConfigService newInstance(
      final CsConfigurationService csConfigurationService,
      final TraceAnchorFactory parentTraceAnchorFactory)
   {
      // Check arguments.
      // Nothing to check.

      // Create imp.
      final AnynodeadConfigService.Imp imp = new AnynodeadConfigService.Imp(csConfigurationService, parentTraceAnchorFactory);
      // The finally releases the factory's local reference to the Imp in two cases: after the
      // wrapper has been built, and when the wrapper constructor throws. Either way the factory
      // keeps nothing of its own once it returns, and the returned wrapper is what callers hold
      // from then on.
      try
      // Return imp wrapper.
      { return new AnynodeadConfigService(imp); }
      // Release local imp reference.
      finally
      { References.cleanup(imp); }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final boolean isStartupCompleted()
   {
      // Every public instance method follows this pattern. It takes the wrapper's monitor, rejects
      // use after release through checkReleased, then forwards to the Imp, which takes its own
      // monitor and checks release again. The answer becomes true on the first ActiveState run,
      // right after that run has read and, if it changed, decomposed the CS configuration. So a
      // true answer means the three part values reflect at least one read.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return result.
         return this.imp().isStartupCompleted();
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void addStartupCompletedSignalable(
      final Signalable signalable)
   {
      // The startup Signal is created with the Imp, its field is never reassigned, and ActiveState
      // asserts it at most once. A signalable added here therefore stays attached to that same
      // Signal for the life of the Imp and sees it asserted when startup completes.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addStartupCompletedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void removeStartupCompletedSignalable(
      final Signalable signalable)
   {
      // Removes a signalable added through addStartupCompletedSignalable. Because the startup
      // Signal object is never swapped, removal reaches the same instance that adding did,
      // whenever it is called.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeStartupCompletedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public boolean isSystemIdentifierExclusiveAccessOwner(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Asks only the system-identifier controller whether this token owns that part. The
      // low-level access on the CS configuration service is tracked separately in the Imp's
      // intLowLevelOwnerToken and is not consulted by this query.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return result.
         return this.imp().isSystemIdentifierExclusiveAccessOwner(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Registration goes straight to the system-identifier controller. This class keeps no signal
      // of its own for owner changes, so what triggers the signalable is decided entirely by the
      // controller.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Counterpart of the registration above. It reaches the same final controller field, so it
      // matches any signalable added there earlier.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<PbOptional<Void>, PbException> acquireSystemIdentifierExclusiveAccess(
      final ExclusiveAccessToken token,
      final boolean enforce,
      final ExclusiveAccessPriority priority)
   {
      // The future comes from the system-identifier controller. ActiveState drives that controller
      // on every task run: the controller reports whether it needs the shared low-level access,
      // and ActiveState then acquires or releases that access for all three parts together. The
      // enforce flag and priority given here are what the controller later folds into that
      // low-level request.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Acquire exclusive access and return future result.
         return this.imp().acquireSystemIdentifierExclusiveAccess(token, enforce, priority);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void releaseSystemIdentifierExclusiveAccess(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Gives up this token's ownership of the system-identifier part only. If afterwards no
      // controller reports NEEDED while the low-level access is held, a later ActiveState run
      // releases the low-level access as well.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Release system identifier exclusive access.
         this.imp().releaseSystemIdentifierExclusiveAccess(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final PbOptional<PbIdentifierSystemData> getSystemIdentifier()
   {
      // Returns the part's last externalized value. It is empty before the first decompose. It is
      // also empty whenever the CS configuration is absent or has no CS module config, because
      // decompose then empties all three parts together.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return value.
         return this.imp().getSystemIdentifier();
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<PbIdentifierSystemData, PbException> setSystemIdentifier(
      final ExclusiveAccessToken token,
      final PbIdentifier systemIdentifier,
      final PbIdentifier value)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // The systemIdentifier argument is the identifier the caller expects the configuration to
      // carry now (the Imp calls it oldSystemIdentifier), and value is the replacement. If either
      // the stored configuration or the live session carries a different identifier, the call
      // returns a failed future instead of throwing.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Set value and return future result.
         return this.imp().setSystemIdentifier(token, systemIdentifier, value);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void addSystemIdentifierUpdatedSignalable(
      final Signalable signalable)
   {
      // On each change, externalizeSystemIdentifier asserts the current Signal and then replaces
      // the field with a new Signal. A signalable added here is therefore attached to one Signal,
      // sees at most one change through it, and must be added again to hear later ones.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addSystemIdentifierUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void removeSystemIdentifierUpdatedSignalable(
      final Signalable signalable)
   {
      // Removes from whichever Signal is current at call time. Once a change has replaced that
      // Signal, a signalable added earlier sits on the old one, and this call no longer reaches
      // it.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeSystemIdentifierUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public boolean isIpcServersExclusiveAccessOwner(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Same query as for the system identifier, but against the IPC-servers controller. Each of
      // the three parts has an owner of its own, so owning one part says nothing about the others.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return result.
         return this.imp().isIpcServersExclusiveAccessOwner(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void addIpcServersExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Registers only with the IPC-servers controller. Owner changes of the other two parts are
      // reported through their own controllers.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Counterpart of the registration above, on the same IPC-servers controller.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<PbOptional<Void>, PbException> acquireIpcServersExclusiveAccess(
      final ExclusiveAccessToken token,
      final boolean enforce,
      final ExclusiveAccessPriority priority)
   {
      // Acquisition is per part: holding IPC-servers access does not grant system-identifier or
      // tracing-options access. All three controllers still depend on the single low-level access
      // that ActiveState obtains from the CS configuration service on their behalf.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Acquire exclusive access and return future result.
         return this.imp().acquireIpcServersExclusiveAccess(token, enforce, priority);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void releaseIpcServersExclusiveAccess(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Releasing this part may leave the low-level access unneeded. A later ActiveState run gives
      // it back if none of the three controllers still reports NEEDED.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Release IPC servers exclusive access.
         this.imp().releaseIpcServersExclusiveAccess(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final PbOptional<IpcServerRecordTableSystemData> getIpcServers()
   {
      // Empty under the same conditions as getSystemIdentifier. Decompose always builds the three
      // new part values together, all present or all empty, so after any decompose the getters
      // agree on presence.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return value.
         return this.imp().getIpcServers();
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<IpcServerRecordTableSystemData, PbException> setIpcServers(
      final ExclusiveAccessToken token,
      final PbIdentifier systemIdentifier,
      final IpcServerRecordTable value)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Only the IPC server table comes from the caller. Compose takes the system identifier and
      // tracing options from the currently externalized values, so the new table is merged into
      // the configuration as it was last read. systemIdentifier is the expected current identifier
      // and is checked, not written.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Set value and return future result.
         return this.imp().setIpcServers(token, systemIdentifier, value);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void addIpcServersUpdatedSignalable(
      final Signalable signalable)
   {
      // Like the other part signals, this Signal is replaced right after it fires. Listeners must
      // therefore add themselves again after each notification to hear the next one.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addIpcServersUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void removeIpcServersUpdatedSignalable(
      final Signalable signalable)
   {
      // Removes from the IPC-servers Signal that is current at call time. A signalable left on an
      // already replaced Signal is not reached.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeIpcServersUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public boolean isTracingOptionsExclusiveAccessOwner(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Ownership query for the tracing-options part, answered by that part's own controller.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return result.
         return this.imp().isTracingOptionsExclusiveAccessOwner(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Owner-updated registration on the tracing-options controller. It is independent of the
      // other two parts.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(
      final Signalable signalable)
   {
      // Counterpart of the registration above, on the same tracing-options controller.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public boolean isTracingOptionsExclusiveAccessAcquirable(
      final boolean enforce,
      final ExclusiveAccessPriority priority)
   {
      // Exists only for the tracing-options part. It passes enforce and priority to the
      // controller's isAcquirable without starting an acquire, so the call changes no ownership.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return result.
         return this.imp().isTracingOptionsExclusiveAccessAcquirable(enforce, priority);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<PbOptional<Void>, PbException> acquireTracingOptionsExclusiveAccess(
      final ExclusiveAccessToken token,
      final boolean enforce,
      final ExclusiveAccessPriority priority)
   {
      // Acquire for the tracing-options part. As with the other parts, the controller's needs are
      // merged into the single low-level request that ActiveState issues.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Acquire exclusive access and return future result.
         return this.imp().acquireTracingOptionsExclusiveAccess(token, enforce, priority);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public void releaseTracingOptionsExclusiveAccess(
      final ExclusiveAccessToken token)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // Release for the tracing-options part. The low-level access follows on a later ActiveState
      // run if no part still needs it.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Release tracing options exclusive access.
         this.imp().releaseTracingOptionsExclusiveAccess(token);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final PbOptional<TracingOptionsSystemData> getTracingOptions()
   {
      // Empty under the same conditions as the other two getters.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Return value.
         return this.imp().getTracingOptions();
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public PbFutureResult<TracingOptionsSystemData, PbException> setTracingOptions(
      final ExclusiveAccessToken token,
      final PbIdentifier systemIdentifier,
      final TracingOptions value)
   {
      // Check arguments.
      PbArguments.checkNotNull(token, "token");

      // When the stored options have tracing off and the new ones turn it on, the existing trace
      // directory is deleted before the save. In every case the trace directory is made to exist
      // before setAndSave runs.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Set value and return future result.
         return this.imp().setTracingOptions(token, systemIdentifier, value);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void addTracingOptionsUpdatedSignalable(
      final Signalable signalable)
   {
      // Registers on the current tracing-options Signal. That Signal is replaced after each
      // change, so the signalable must re-register after it fires.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Add signalable.
         this.imp().addTracingOptionsUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public final void removeTracingOptionsUpdatedSignalable(
      final Signalable signalable)
   {
      // Removes from the tracing-options Signal current at call time.
      synchronized (this.isMonitor)
      {
         // Check if object has been released.
         this.checkReleased();

         // Remove signalable.
         this.imp().removeTracingOptionsUpdatedSignalable(signalable);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   private Imp imp()
   { return (Imp)imp; }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   private final static class Imp extends AsyncHaltTaskTemplate.Imp
   {
      /**
       * Separate SORT for the Imp, distinct from the wrapper's, handed to the
       * AsyncHaltTaskTemplate.Imp base.
       */
      public static final ReferenceCountedObjectSort SORT =
         ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadConfigService.Imp.class);

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private Imp(
         final CsConfigurationService csConfigurationService,
         final TraceAnchorFactory parentTraceAnchorFactory)
      {
         // Initialize base.
         super(SORT, AnynodeadConfigService.class, parentTraceAnchorFactory);

         // Check arguments.
         PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");

         // Initialize fix members.
         this.fixCsConfigurationService = References.retain(csConfigurationService);
         // The retain above is balanced by References.cleanup in onReleaseImpl. completeAnchor
         // receives the parent anchor factory held by this Imp's trace stream, so it runs after
         // the base constructor has set that stream up.
         this.fixCsConfigurationService.completeAnchor(this.isTrs.parentAnchorFactory());
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final boolean isStartupCompleted()
      {
         // Reads the Signal's asserted state rather than keeping a separate flag. The answer and
         // the notifications to startup signalables therefore always come from the same object.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return result.
            return this.fixStartupCompletedSignal.isAsserted();
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addStartupCompletedSignalable(
         final Signalable signalable)
      {
         // Works on the Imp-owned startup Signal, which is created with the Imp and asserted only
         // in ActiveState.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.fixStartupCompletedSignal.addSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeStartupCompletedSignalable(
         final Signalable signalable)
      {
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.fixStartupCompletedSignal.removeSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final boolean isSystemIdentifierExclusiveAccessOwner(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Ownership is decided entirely by the controller. This method neither looks at the
         // low-level token nor schedules the task.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return result.
            return this.fixSystemIdentifierExclusiveAccessController.isOwner(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Passes the signalable to the controller. Firing it is left to the controller, typically
         // when its owner changes.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.fixSystemIdentifierExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Removes the signalable from the same controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.fixSystemIdentifierExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<PbOptional<Void>, PbException> acquireSystemIdentifierExclusiveAccess(
         final ExclusiveAccessToken token,
         final boolean enforce,
         final ExclusiveAccessPriority priority)
      {
         // Check arguments.
         // Nothing to check.

         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Acquire exclusive access and return future result.
            return this.fixSystemIdentifierExclusiveAccessController.acquire(token, enforce, priority);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void releaseSystemIdentifierExclusiveAccess(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // After the controller drops the owner, the next ActiveState run checks whether any
         // controller still needs the low-level access. If none does, that run releases it.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Release system identifier exclusive access.
            this.fixSystemIdentifierExclusiveAccessController.release(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbOptional<PbIdentifierSystemData> getSystemIdentifier()
      {
         // Returns the field itself. This class changes it only by assigning a new PbOptional in
         // externalizeSystemIdentifier, so a caller keeps the value it received even after a later
         // change.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return value.
            return this.extSystemIdentifier;
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<PbIdentifierSystemData, PbException> setSystemIdentifier(
         final ExclusiveAccessToken token,
         final PbIdentifier oldSystemIdentifier,
         final PbIdentifier newSystemIdentifier)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Checks run in a fixed order, and each failure becomes an already completed
         // ConstFutureResult rather than a thrown exception. No part ownership gives
         // NoExclusiveAccessException, and no remaining configuration gives
         // MissingContextDataException. A stale expected identifier gives
         // XzwoSystemIdentifierMismatchException. Example: the stored configuration carries
         // identifier A, and the caller passes A as old and B as new. All checks pass and a
         // configuration holding B is composed. Passing B as old fails with a mismatch.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Check exclusive access.
            if (!this.fixSystemIdentifierExclusiveAccessController.isOwner(token))
            // Return exception future result.
            { return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token)); }

            // Check remaining configuration.
            if (!this.intRemainingCsConfiguration.isPresent())
            // Return exception future result.
            { return ConstFutureResult.newInstance(MissingContextDataException.newInstance("System identifier cannot be set because the remaining configuration is not present.")); }

            // Check system identifier.
            if (!this.intRemainingCsConfiguration.get().getSystemIdentifier().equals(oldSystemIdentifier))
            // Return exception future result.
            { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }

            // Check low level owner.
            PbAsserts.assertPresent(this.intLowLevelOwnerToken, "intLowLevelOwnerToken");

            // Check IPC servers.
            PbAsserts.assertPresent(this.extIpcServers, "extIpcServers");

            // Check tracing options.
            PbAsserts.assertPresent(this.extTracingOptions, "extTracingOptions");

            // Get session and check system identifier.
            final PbOptional<XzwoSystemSession> session = this.fixCsConfigurationService.getSession();
            // The asserts above treat a low-level token and the other two parts as present once
            // ownership and the remaining configuration have passed the checks. Decompose sets the
            // parts and the remaining configuration together. The outer finally releases the
            // session reference on every exit, including the early mismatch and no-session
            // returns. The operation retains the session itself in its constructor.
            try
            {
               // The queued operation needs the session for its directory steps. Without one, the
               // request fails with NoIpcSessionAvailableException before anything is composed.
               if (session.isPresent())
               {
                  // The live session's identifier is compared as well as the stored
                  // configuration's. The request fails with a mismatch if either one differs from
                  // the caller's expected identifier.
                  if (!session.get().getSystemIdentifier().equals(oldSystemIdentifier))
                  // Return exception future result.
                  { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }
               }
               else
               // Return exception future result.
               { return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance()); }

               // Compose new configuration.
               final CsConfiguration newConfiguration =
                  this.compose(
                     newSystemIdentifier,
                     this.extIpcServers.get().getData(),
                     this.extTracingOptions.get().getData(),
                     this.intRemainingCsConfiguration.get().getData());

               // Create operation to handle set and save pre conditions and invocation.
               final AnynodeadConfigService.Imp.EnsurePreconditionsSetSystemIdentifierOperation operation =
                  new AnynodeadConfigService.Imp.EnsurePreconditionsSetSystemIdentifierOperation(this, session.get(), this.intLowLevelOwnerToken.get(), oldSystemIdentifier, newConfiguration, false);
               // Adding to intPendingOperations hands the operation to the task: runImpl calls
               // processAll on each run, which calls the operation's process. The return
               // expression is evaluated before the finally runs. So the future is taken while the
               // local reference is still held, and only this method's own reference is dropped
               // afterwards.
               try
               {
                  // Add operation to pending operations.
                  this.intPendingOperations.add(operation);

                  // Return future result.
                  return operation.getResult();
               }
               finally
               // Release operation.
               { References.cleanup(operation); }
            }
            finally
            // Release session.
            { References.cleanup(session); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addSystemIdentifierUpdatedSignalable(
         final Signalable signalable)
      {
         // Adds to the Signal current now. It fires on the next identifier change and is then
         // replaced.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.extSystemIdentifierUpdatedSignal.addSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeSystemIdentifierUpdatedSignalable(
         final Signalable signalable)
      {
         // Reaches only the current Signal, not one already fired and replaced.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.extSystemIdentifierUpdatedSignal.removeSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final boolean isIpcServersExclusiveAccessOwner(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Same ownership query, answered by the IPC-servers controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return result.
            return this.fixIpcServersExclusiveAccessController.isOwner(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addIpcServersExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Passes straight through to the IPC-servers controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.fixIpcServersExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Counterpart on the same controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.fixIpcServersExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<PbOptional<Void>, PbException> acquireIpcServersExclusiveAccess(
         final ExclusiveAccessToken token,
         final boolean enforce,
         final ExclusiveAccessPriority priority)
      {
         // Check arguments.
         // Nothing to check.

         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Acquire exclusive access and return future result.
            return this.fixIpcServersExclusiveAccessController.acquire(token, enforce, priority);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void releaseIpcServersExclusiveAccess(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // The low-level access follows on a later ActiveState run if no controller still reports
         // NEEDED.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Release IPC servers exclusive access.
            this.fixIpcServersExclusiveAccessController.release(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbOptional<IpcServerRecordTableSystemData> getIpcServers()
      {
         // Same handling as getSystemIdentifier. The field is replaced, never altered, by
         // externalizeIpcServers.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return value.
            return this.extIpcServers;
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<IpcServerRecordTableSystemData, PbException> setIpcServers(
         final ExclusiveAccessToken token,
         final PbIdentifier systemIdentifier,
         final IpcServerRecordTable newValue)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Same checks in the same order as setSystemIdentifier. Here systemIdentifier is only the
         // expected current identifier and is not written. The composed configuration keeps the
         // identifier held in the externalized system-identifier part, and only the IPC server
         // table is replaced.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Check exclusive access.
            if (!this.fixIpcServersExclusiveAccessController.isOwner(token))
            // Return exception future result.
            { return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token)); }

            // Check remaining configuration.
            if (!this.intRemainingCsConfiguration.isPresent())
            // Return exception future result.
            { return ConstFutureResult.newInstance(MissingContextDataException.newInstance("IPC servers cannot be set because the remaining configuration is not present.")); }

            // Check system identifier.
            if (!this.intRemainingCsConfiguration.get().getSystemIdentifier().equals(systemIdentifier))
            // Return exception future result.
            { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }

            // Check low level owner.
            PbAsserts.assertPresent(this.intLowLevelOwnerToken, "intLowLevelOwnerToken");

            // Check system identifier.
            PbAsserts.assertPresent(this.extSystemIdentifier, "extSystemIdentifier");

            // Check tracing options.
            PbAsserts.assertPresent(this.extTracingOptions, "extTracingOptions");

            // Get session and check system identifier.
            final PbOptional<XzwoSystemSession> session = this.fixCsConfigurationService.getSession();
            // The session reference is released on every exit by the outer finally, as in
            // setSystemIdentifier.
            try
            {
               if (session.isPresent())
               {
                  // Compared against the live session too. A session opened for another system
                  // gives a mismatch, even when the stored configuration matches.
                  if (!session.get().getSystemIdentifier().equals(systemIdentifier))
                  // Return exception future result.
                  { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }
               }
               else
               // Return exception future result.
               { return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance()); }

               // Compose new configuration.
               final CsConfiguration newConfiguration =
                  this.compose(
                     this.extSystemIdentifier.get().getData(),
                     newValue,
                     this.extTracingOptions.get().getData(),
                     this.intRemainingCsConfiguration.get().getData());

               // Create operation to handle set and save pre conditions and invocation.
               final AnynodeadConfigService.Imp.EnsurePreconditionsSetIpcServersOperation operation =
                  new AnynodeadConfigService.Imp.EnsurePreconditionsSetIpcServersOperation(this, session.get(), this.intLowLevelOwnerToken.get(), systemIdentifier, newConfiguration, false);
               // Queued like the other setters. The false passed to the constructor means no
               // trace-directory removal, so processing starts at the directory-creation step.
               try
               {
                  // Add operation to pending operations.
                  this.intPendingOperations.add(operation);

                  // Return future result.
                  return operation.getResult();
               }
               finally
               // Release operation.
               { References.cleanup(operation); }
            }
            finally
            // Release session.
            { References.cleanup(session); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addIpcServersUpdatedSignalable(
         final Signalable signalable)
      {
         // Adds to the current IPC-servers Signal, which is replaced after it fires.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.extIpcServersUpdatedSignal.addSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeIpcServersUpdatedSignalable(
         final Signalable signalable)
      {
         // Reaches only the current Signal.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.extIpcServersUpdatedSignal.removeSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final boolean isTracingOptionsExclusiveAccessOwner(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Ownership query for tracing options, answered by its controller alone.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return result.
            return this.fixTracingOptionsExclusiveAccessController.isOwner(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Passes straight through to the tracing-options controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.fixTracingOptionsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(
         final Signalable signalable)
      {
         // Counterpart on the same controller.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.fixTracingOptionsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final boolean isTracingOptionsExclusiveAccessAcquirable(
         final boolean enforce,
         final ExclusiveAccessPriority priority)
      {
         // Only a query: the controller is given enforce and priority and no acquire is started.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return result.
            return this.fixTracingOptionsExclusiveAccessController.isAcquirable(enforce, priority);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<PbOptional<Void>, PbException> acquireTracingOptionsExclusiveAccess(
         final ExclusiveAccessToken token,
         final boolean enforce,
         final ExclusiveAccessPriority priority)
      {
         // Check arguments.
         // Nothing to check.

         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Acquire exclusive access and return future result.
            return this.fixTracingOptionsExclusiveAccessController.acquire(token, enforce, priority);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void releaseTracingOptionsExclusiveAccess(
         final ExclusiveAccessToken token)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // The low-level access follows on a later ActiveState run if nothing else needs it.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Release tracing options exclusive access.
            this.fixTracingOptionsExclusiveAccessController.release(token);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbOptional<TracingOptionsSystemData> getTracingOptions()
      {
         // Same handling as the other getters. The field is replaced only by
         // externalizeTracingOptions.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Return value.
            return this.extTracingOptions;
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final PbFutureResult<TracingOptionsSystemData, PbException> setTracingOptions(
         final ExclusiveAccessToken token,
         final PbIdentifier systemIdentifier,
         final TracingOptions newValue)
      {
         // Check arguments.
         PbArguments.checkNotNull(token, "token");

         // Same ordered checks as the other setters; the first one that fails ends the call with
         // an already completed failed future. Only the tracing options come from the caller. The
         // system identifier and IPC servers are taken from their externalized values.
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Check exclusive access.
            if (!this.fixTracingOptionsExclusiveAccessController.isOwner(token))
            // Return exception future result.
            { return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token)); }

            // Check remaining configuration.
            if (!this.intRemainingCsConfiguration.isPresent())
            // Return exception future result.
            { return ConstFutureResult.newInstance(MissingContextDataException.newInstance("SMTP Clients cannot be set because the remaining configuration is not present.")); }

            // Check system identifier.
            if (!this.intRemainingCsConfiguration.get().getSystemIdentifier().equals(systemIdentifier))
            // Return exception future result.
            { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }

            // Check low level owner.
            PbAsserts.assertPresent(this.intLowLevelOwnerToken, "intLowLevelOwnerToken");

            // Check system identifier.
            PbAsserts.assertPresent(this.extSystemIdentifier, "extSystemIdentifier");

            // Check IPC servers.
            PbAsserts.assertPresent(this.extIpcServers, "extIpcServers");

            // Get session and check system identifier.
            final PbOptional<XzwoSystemSession> session = this.fixCsConfigurationService.getSession();
            // The session reference is released on every exit by the outer finally.
            try
            {
               if (session.isPresent())
               {
                  // A session whose identifier differs from the caller's expected one gives a
                  // mismatch before anything is composed.
                  if (!session.get().getSystemIdentifier().equals(systemIdentifier))
                  // Return exception future result.
                  { return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance()); }
               }
               else
               // Return exception future result.
               { return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance()); }

               // Compose new configuration.
               final CsConfiguration newConfiguration =
                  this.compose(
                     this.extSystemIdentifier.get().getData(),
                     this.extIpcServers.get().getData(),
                     newValue,
                     this.intRemainingCsConfiguration.get().getData());

               // Remove trace directory if tracing gets activated.
               final boolean removeTraceDirectory =
                  !this.extTracingOptions.get().getData().isTraceActive() &&
                  newValue.isTraceActive();

               // Create operation to handle set and save pre conditions and invocation.
               final AnynodeadConfigService.Imp.EnsurePreconditionsSetTracingOptionsOperation operation =
                  new AnynodeadConfigService.Imp.EnsurePreconditionsSetTracingOptionsOperation(this, session.get(), this.intLowLevelOwnerToken.get(), systemIdentifier, newConfiguration, removeTraceDirectory);
               // The removeTraceDirectory flag computed just above chooses the operation's first
               // state. Example: stored options with tracing off and new options with it on give
               // true, so the trace directory is deleted and then recreated before saving. Off to
               // off, on to on and on to off all give false and skip the deletion.
               try
               {
                  // Add operation to pending operations.
                  this.intPendingOperations.add(operation);

                  // Return future result.
                  return operation.getResult();
               }
               finally
               // Release operation.
               { References.cleanup(operation); }
            }
            finally
            // Release session.
            { References.cleanup(session); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void addTracingOptionsUpdatedSignalable(
         final Signalable signalable)
      {
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Add signalable to signal.
            this.extTracingOptionsUpdatedSignal.addSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      public final void removeTracingOptionsUpdatedSignalable(
         final Signalable signalable)
      {
         synchronized (this.isMonitor)
         {
            // Check if object has been released.
            this.checkReleased();

            // Remove signalable from signal.
            this.extTracingOptionsUpdatedSignal.removeSignalable(signalable);
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      @Override
      protected final void startImpl()
      {
         // Assign initial state.
         this.fixStateMachine.start(new AnynodeadConfigService.Imp.WaitingForCsConfigurationServiceStartupCompletedState());

         // Schedule task.
         this.isTask.schedule();
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      @Override
      protected final void runImpl()
      {
         // Check for halt.
         if (this.extHalt)
         // Assign final state.
         { this.fixStateMachine.assignState(new AnynodeadConfigService.Imp.EndState()); }

         // Process intPendingOperations.
         this.intPendingOperations.processAll();

         // Proceed state machine.
         this.fixStateMachine.proceed();
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      @Override
      protected final void onReleaseImpl()
      {
         // Release intPendingOperations.
         References.cleanup(this.intPendingOperations);

         // Release fixCsConfigurationService.
         References.cleanup(this.fixCsConfigurationService);

         // Release fixSystemIdentifierExclusiveAccessController.
         References.cleanup(this.fixSystemIdentifierExclusiveAccessController);

         // Release fixIpcServersExclusiveAccessController.
         References.cleanup(this.fixIpcServersExclusiveAccessController);

         // Release fixTracingOptionsExclusiveAccessController.
         References.cleanup(this.fixTracingOptionsExclusiveAccessController);

         // Do default release.
         super.onReleaseImpl();
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private CsConfiguration compose(
         final PbIdentifier systemIdentifier,
         final IpcServerRecordTable ipcServers,
         final TracingOptions tracingOptions,
         final CsConfiguration remainingCsConfiguration)
      {
         // Check arguments.
         PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
         // All four inputs are required. The setters pass values read from the externalized parts
         // and from the remaining configuration, and they have already confirmed these are
         // present.
         PbArguments.checkNotNull(ipcServers, "ipcServers");
         PbArguments.checkNotNull(tracingOptions, "tracingOptions");
         PbArguments.checkNotNull(remainingCsConfiguration, "remainingCsConfiguration");

         // Get builders of the remaining configuration.
         final CsObjectTable.Builder allObjects = remainingCsConfiguration.getObjects().newBuilder();
         // Each part is rebuilt through builders started from the remaining configuration.
         // Whatever decompose left in it is carried over, and the three parts are laid back on
         // top.
         final ModuleTable.Builder allModules = remainingCsConfiguration.getModules().newBuilder();
         // If the remaining configuration has no CS module, a fresh builder is used. Decompose
         // stores a remaining configuration only when a CS module with a config exists, and it
         // puts that module back before building. Through the setters, the first branch is
         // therefore the one taken.
         final CsModule.Builder allModulesCs = allModules.getCs().isPresent() ? allModules.getCs().get().newBuilder() : CsModule.Builder.newInstance();
         // The system identifier is always written into the CS module config: either set on a
         // builder taken from the existing config, or given to the new config's factory. Example:
         // with an existing config holding identifier A and systemIdentifier B, the built config
         // holds B.
         final CsModuleConfig.Builder allModulesCsConfig = allModulesCs.getConfig().isPresent() ? allModulesCs.getConfig().get().newBuilder().setSystemIdentifier(systemIdentifier) : CsModuleConfig.Builder.newInstance(systemIdentifier);

         // Insert configuration data.
         ipcServers.insertInto(allObjects, remainingCsConfiguration.getSorts());
         // IPC servers go into the object table only. Tracing options may also write into the CS
         // module config builder, so this must happen before that builder is built below.
         tracingOptions.insertInto(allObjects, allModulesCsConfig, remainingCsConfiguration.getSorts());

         // Insert IPC access tool IPC server options if present.
         if (this.intIpcAccessToolInitializeIpcServerOptions.isPresent())
         { this.intIpcAccessToolInitializeIpcServerOptions.get().insertIntoCsObjectTable(allObjects); }

         // Finalize modules.
         allModulesCs.setConfig(allModulesCsConfig.build());
         // The CS module builder gets its config only after the config builder has received
         // everything, and the modules builder gets the module only after that. Reversing the
         // order would build from builders that lack the new settings. The IPC access tool options
         // taken out by decompose are inserted back just before this, so a save keeps them.
         allModules.setCs(allModulesCs.build());

         // Build result.
         return remainingCsConfiguration.newBuilder().setObjects(allObjects.build()).setModules(allModules.build()).build();
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private void decompose(
         final PbOptional<CsConfigurationSystemData> csConfiguration)
      {
         // Check arguments.
         PbArguments.checkNotNull(csConfiguration, "csConfiguration");

         // Initialize new external values.
         PbOptional<PbIdentifierSystemData> newSystemIdentifier = PbOptional.empty();
         // All three new values start empty. They are filled in only when the configuration is
         // present and has a CS module with a config; any other shape externalizes three empty
         // parts and clears the remaining configuration.
         PbOptional<IpcServerRecordTableSystemData> newIpcServers = PbOptional.empty();
         PbOptional<TracingOptionsSystemData> newTracingOptions = PbOptional.empty();

         // Decompose CS configuration to external values.
         if (csConfiguration.isPresent())
         {
            // Get system identifier.
            final PbIdentifier systemIdentifier = csConfiguration.get().getSystemIdentifier();

            // Get CS configuration data.
            CsConfiguration remainingData = csConfiguration.get().getData();

            // Decompose CS configuration data.
            final CsObjectTable.Builder remainingObjects = remainingData.getObjects().newBuilder();
            // Both builders start from the full configuration. The extract calls below are handed
            // these builders, and whatever is left in them becomes intRemainingCsConfiguration.
            final ModuleTable.Builder remainingModules = remainingData.getModules().newBuilder();

            // Check if remaining configuration is present.
            if (remainingModules.getCs().isPresent() ? remainingModules.getCs().get().getConfig().isPresent() : false)
            {
               // All we need is present. The active configuration can be considered.

               // Decompose CS module.
               final CsModule.Builder remainingModulesCs = remainingModules.getCs().get().newBuilder();

               // Decompose CS module config.
               final CsModuleConfig.Builder remainingModulesCsConfig = remainingModulesCs.getConfig().get().newBuilder();

               // Decompose IPC access tool IPC server options.
               this.intIpcAccessToolInitializeIpcServerOptions = IpcAccessToolInitializeIpcServerOptions.extractFromCsObjectTable(remainingObjects);

               // Get values from data.
               newSystemIdentifier = PbOptional.of(PbIdentifierSystemData.newInstance(systemIdentifier, remainingModulesCsConfig.getSystemIdentifier()));
               // Each part is tagged with the identifier of the CsConfigurationSystemData it came
               // from. The system-identifier part's data is the identifier read from the CS module
               // config, which is the same place compose writes it.
               newIpcServers = PbOptional.of(IpcServerRecordTableSystemData.newInstance(systemIdentifier, IpcServerRecordTable.extractFrom(remainingObjects)));
               // Tracing options are read from both the object builder and the modules builder.
               // This matches compose, which inserts them into both the object table and the CS
               // module config.
               newTracingOptions = PbOptional.of(TracingOptionsSystemData.newInstance(systemIdentifier, TracingOptions.extractFrom(remainingObjects, remainingModules)));

               // Finalize modules.
               remainingModulesCs.setConfig(remainingModulesCsConfig.build());
               // The CS module is rebuilt from its config builder and put back into the modules
               // builder, mirroring the finishing order in compose.
               remainingModules.setCs(remainingModulesCs.build());

               // Finalize remaining configuration data.
               remainingData = remainingData.newBuilder().setObjects(remainingObjects.build()).setModules(remainingModules.build()).build();

               // Set remaining configuration.
               this.intRemainingCsConfiguration = PbOptional.of(CsConfigurationSystemData.newInstance(systemIdentifier, remainingData));
            }
            else
            // Clear remaining configuration. We obtain no data.
            { this.intRemainingCsConfiguration = PbOptional.empty(); }
         }
         else
         // Clear remaining configuration.
         { this.intRemainingCsConfiguration = PbOptional.empty(); }

         // Externalize system identifier.
         this.externalizeSystemIdentifier(newSystemIdentifier);

         // Externalize IPC servers.
         this.externalizeIpcServers(newIpcServers);

         // Externalize tracing options.
         this.externalizeTracingOptions(newTracingOptions);
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private void externalizeSystemIdentifier(
         final PbOptional<PbIdentifierSystemData> newValue)
      {
         // Update external value if there is a change.
         if (!this.extSystemIdentifier.equals(newValue))
         {
            // Update external value.
            this.extSystemIdentifier = newValue;

            // Trigger updated signal.
            this.extSystemIdentifierUpdatedSignal.setAsserted();
            // Asserting and then replacing the Signal gives one-shot notification. Signalables
            // registered on the old Signal see it asserted, and the new Signal starts with none of
            // them, so listeners must add themselves again. Because of the equals check above, an
            // unchanged value, such as the same configuration read twice, neither replaces the
            // field nor fires.
            this.extSystemIdentifierUpdatedSignal = Signal.newInstance();

            // Output new value.
            if (this.extSystemIdentifier.isPresent())
            { this.isTrs.appendFmt(this.getClass(), "externalizeSystemIdentifier", "System identifier updated: %s", this.extSystemIdentifier.get().getData()); }
            else
            { this.isTrs.append(this.getClass(), "externalizeSystemIdentifier", "System identifier updated: [empty]"); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private void externalizeIpcServers(
         final PbOptional<IpcServerRecordTableSystemData> newValue)
      {
         // Update external value if there is a change.
         if (!this.extIpcServers.equals(newValue))
         {
            // Update external value.
            this.extIpcServers = newValue;

            // Trigger updated signal.
            this.extIpcServersUpdatedSignal.setAsserted();
            // Same one-shot scheme for IPC servers. The comparison is on the whole PbOptional, so
            // a change of presence counts as a change just like new content.
            this.extIpcServersUpdatedSignal = Signal.newInstance();

            // Output new value.
            if (this.extIpcServers.isPresent())
            { this.isTrs.appendBuffer(this.getClass(), "externalizeIpcServers", "IPC Servers updated: [present]", this.extIpcServers.get().store(false, false), false); }
            else
            { this.isTrs.append(this.getClass(), "externalizeIpcServers", "IPC Servers updated: [empty]"); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private void externalizeTracingOptions(
         final PbOptional<TracingOptionsSystemData> newValue)
      {
         // Update external value if there is a change.
         if (!this.extTracingOptions.equals(newValue))
         {
            // Update external value.
            this.extTracingOptions = newValue;

            // Trigger updated signal.
            this.extTracingOptionsUpdatedSignal.setAsserted();
            // Same one-shot scheme for tracing options, compared by equals on the whole
            // PbOptional.
            this.extTracingOptionsUpdatedSignal = Signal.newInstance();

            // Output new value.
            if (this.extTracingOptions.isPresent())
            { this.isTrs.appendBuffer(this.getClass(), "externalizeTracingOptions", "Tracing Options updated: [present]", this.extTracingOptions.get().store(false), false); }
            else
            { this.isTrs.append(this.getClass(), "externalizeTracingOptions", "Tracing Options updated: [empty]"); }
         }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final StateMachine fixStateMachine = StateMachine.newInstance();
      /**
       * Retained in the constructor and released in onReleaseImpl. The Imp reads and writes the
       * configuration through value(), and it reads the service's startup state directly.
       */
      private final CsConfigurationService fixCsConfigurationService;
      /**
       * One random token per Imp, used for every low-level acquire. While the access is held it is
       * copied into intLowLevelOwnerToken, and the setters pass it to their operations as the
       * token given to setAndSave.
       */
      private final ExclusiveAccessToken fixLowLevelAcquireToken = ExclusiveAccessToken.newRandomInstance();
      /**
       * Asserted once by ActiveState, after its first read of the CS configuration.
       */
      private final Signal fixStartupCompletedSignal = Signal.newInstance();
      /**
       * One controller per part, each with a trace output that names its part in log lines.
       * ActiveState drives all three, and onReleaseImpl releases them.
       */
      private final ExclusiveAccessController fixSystemIdentifierExclusiveAccessController =
         ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(this.isTrs));
      private final ExclusiveAccessController fixIpcServersExclusiveAccessController =
         ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(this.isTrs));
      private final ExclusiveAccessController fixTracingOptionsExclusiveAccessController =
         ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(this.isTrs));

      /**
       * Last CS configuration value seen, from either ActiveState or a finished save. Decompose
       * runs only when a new value differs from it, so repeated reads of the same configuration
       * neither redo the split nor fire signals.
       */
      private PbOptional<CsConfigurationSystemData> intLastCsConfiguration = PbOptional.empty();
      /**
       * The configuration left after the three parts are taken out, tagged with its system
       * identifier. It is present exactly when all three external parts are present, and every
       * setter requires it.
       */
      private PbOptional<CsConfigurationSystemData> intRemainingCsConfiguration = PbOptional.empty();
      /**
       * Setter operations queued for the task. runImpl calls processAll on each run before
       * proceeding the state machine, even on the run where a halt has just switched to EndState.
       * onReleaseImpl releases the list.
       */
      private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
      /**
       * Non-null only while a low-level acquire is in flight. ActiveState sets it when requesting,
       * clears it once the future has ended, and returns early while it is still pending, so at
       * most one request exists at a time.
       */
      private PbFutureResult<PbOptional<Void>, PbException> intLowLevelAcquireResult;
      /**
       * Present while this Imp counts itself as holding the low-level access. It is set when an
       * acquire succeeds and cleared when the CS configuration service no longer reports the token
       * as owner.
       */
      private PbOptional<ExclusiveAccessToken> intLowLevelOwnerToken = PbOptional.empty();
      /**
       * IPC access tool options pulled out of the object table by decompose and put back by
       * compose, so that saving a part does not drop them from the configuration.
       */
      private PbOptional<IpcAccessToolInitializeIpcServerOptions> intIpcAccessToolInitializeIpcServerOptions = PbOptional.empty();

      /**
       * Current part value together with its one-shot updated Signal. Each such pair is assigned
       * only inside the matching externalize method.
       */
      private PbOptional<PbIdentifierSystemData> extSystemIdentifier = PbOptional.empty();
      private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();

      /**
       * IPC-servers part and its Signal, managed like the system-identifier pair above.
       */
      private PbOptional<IpcServerRecordTableSystemData> extIpcServers = PbOptional.empty();
      private Signal extIpcServersUpdatedSignal = Signal.newInstance();

      /**
       * Tracing-options part and its Signal, managed the same way.
       */
      private PbOptional<TracingOptionsSystemData> extTracingOptions = PbOptional.empty();
      private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private class WaitingForCsConfigurationServiceStartupCompletedState extends StateMachine.State
      {
         /**
          * First state after startImpl. On entry it puts the task's signalable on the CS
          * configuration service's startup signal, so the task runs again when that service
          * finishes starting.
          */
         @Override
         public void enter()
         {
            this.imp().fixCsConfigurationService.addStartupCompletedSignalable(this.imp().isTask.asSignalable());
         }

         /**
          * Checked on each task run. Until the service reports startup completed, this state does
          * nothing else.
          */
         @Override
         public void execute()
         {
            // Setters cannot succeed before this point, because intRemainingCsConfiguration is
            // filled only by ActiveState or by a finished save.
            if (this.imp().fixCsConfigurationService.isStartupCompleted())
            { this.imp().fixStateMachine.assignState(new ActiveState()); }
         }

         /**
          * Undoes the registration made in enter, so the service's startup signal no longer wakes
          * the task through this state.
          */
         @Override
         public void leave()
         {
            this.imp().fixCsConfigurationService.removeStartupCompletedSignalable(this.imp().isTask.asSignalable());
         }

         /**
          * Named handle to the enclosing Imp. The other states repeat the same accessor.
          */
         private Imp imp()
         { return AnynodeadConfigService.Imp.this; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private class ActiveState extends StateMachine.State
      {
         /**
          * Runs on every task run after startup, in an order that matters. It re-reads and
          * decomposes the configuration, marks startup complete, and settles a pending low-level
          * acquire, returning early while one is still in flight. Then it drops a low-level token
          * the service no longer honours and lets the three controllers decide whether the
          * low-level access is released or requested. Registrations on the service and controllers
          * are repeated each run, so any of those signals wakes the task.
          */
         @Override
         public void execute()
         {
            // Register to CS configuration updated signal.
            this.imp().fixCsConfigurationService.value().addUpdatedSignalable(this.imp().isTask.asSignalable());

            // Get new CS configuration.
            final PbOptional<CsConfigurationSystemData> newCsConfiguration = this.imp().fixCsConfigurationService.value().get();

            // Update configuration.
            if (!this.imp().intLastCsConfiguration.equals(newCsConfiguration))
            {
               // Update last CS configuration.
               this.imp().intLastCsConfiguration = newCsConfiguration;

               // Decompose and externalize new values.
               this.imp().decompose(newCsConfiguration);
            }

            // Update startup completed.
            if (!this.imp().fixStartupCompletedSignal.isAsserted())
            // Set startup completed.
            { this.imp().fixStartupCompletedSignal.setAsserted(); }

            // Update low level acquire result and check if acquire low level exclusive access is done.
            if (this.imp().intLowLevelAcquireResult != null)
            {
               // Check if acquire low level exclusive access is done.
               if (this.imp().intLowLevelAcquireResult.isEnd())
               {
                  // Get result.
                  PbException exception = null;
                  // The future's end has already been checked, so get either returns or throws the
                  // failure. The finally clears intLowLevelAcquireResult in both cases, which the
                  // assertion before any new acquire relies on.
                  try
                  { this.imp().intLowLevelAcquireResult.get(); }
                  catch (final PbException e)
                  { exception = e; }
                  finally
                  {
                     // Clear low level acquire result.
                     this.imp().intLowLevelAcquireResult = null;
                  }

                  // Update low level owner.
                  PbAsserts.assertNotPresent(this.imp().intLowLevelOwnerToken, "intLowLevelOwnerToken");
                  // A successful acquire records the fixed token as low-level owner. A failure
                  // leaves no owner, and only failures other than NoExclusiveAccessException mark
                  // the trace as notable. Either way the run continues below, so after a failure
                  // the controllers are processed without low-level access and may cause a new
                  // request in the same run.
                  if (exception == null)
                  {
                     // Output state.
                     this.imp().isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access successful.");

                     // Remember low level exclusive access.
                     this.imp().intLowLevelOwnerToken = PbOptional.of(this.imp().fixLowLevelAcquireToken);
                  }
                  else
                  {
                     // Trigger notable.
                     if (!(exception instanceof NoExclusiveAccessException))
                     { this.imp().isTrs.setNotable(); }

                     // Output state.
                     this.imp().isTrs.appendBuffer(this.getClass(), "execute", "Aquiring low level exclusive access failed.", exception, false);
                  }
               }
               else
               // Wait for completion.
               { return; }
            }

            // Register to low level exclusive access owner updated.
            this.imp().fixCsConfigurationService.value().addExclusiveAccessOwnerUpdatedSignalable(this.imp().isTask.asSignalable());

            // Update low level owner.
            if (this.imp().intLowLevelOwnerToken.isPresent())
            {
               // If low level exclusive access has been removed update low level owner token.
               if (!this.imp().fixCsConfigurationService.value().isExclusiveAccessOwner(this.imp().intLowLevelOwnerToken.get()))
               {
                  // When the service no longer reports this token as exclusive owner, the local
                  // token is dropped. This covers access taken away by the service and also access
                  // this Imp released itself on an earlier run.
                  this.imp().isTrs.appendFmt(this.getClass(), "execute", "Low level exclusive access removed. Token: %s", this.imp().intLowLevelOwnerToken.get());
                  this.imp().intLowLevelOwnerToken = PbOptional.empty();
               }
            }

            // Register to process needed signals.
            this.imp().fixSystemIdentifierExclusiveAccessController.addProcessNeededSignalable(this.imp().isTask.asSignalable());
            // Each controller's process-needed signal wakes the task. A new acquire or release on
            // any part therefore gets the low-level access reconsidered on the next run.
            this.imp().fixIpcServersExclusiveAccessController.addProcessNeededSignalable(this.imp().isTask.asSignalable());
            this.imp().fixTracingOptionsExclusiveAccessController.addProcessNeededSignalable(this.imp().isTask.asSignalable());

            // Check if low level exclusive access is present.
            if (this.imp().intLowLevelOwnerToken.isPresent())
            {
               // Process while low level exclusive access is owned.
               boolean lowLevelAccessNeeded = false;

               // Process low level exclusive access client controllers.
               if (this.imp().fixSystemIdentifierExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               { lowLevelAccessNeeded = true; }
               // While the low-level access is held, all three controllers are processed on every
               // run. The flag is an OR of their answers, so the access is kept if any one reports
               // NEEDED and released only when none does.
               if (this.imp().fixIpcServersExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               { lowLevelAccessNeeded = true; }
               if (this.imp().fixTracingOptionsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               { lowLevelAccessNeeded = true; }

               // Release low level exclusive access if not needed.
               if (!lowLevelAccessNeeded)
               // Release low level exclusive access.
               { this.imp().fixCsConfigurationService.value().releaseExclusiveAccess(this.imp().intLowLevelOwnerToken.get()); }
            }
            else
            {
               // Process while low level exclusive access is not owned.
               boolean lowLevelAccessNeeded = false;
               // Starts from defaults of not enforced and STANDARD priority. Each controller that
               // reports NEEDED folds its own request into these through orAcquireEnforce and
               // orAcquirePriority, which receive the value gathered so far.
               boolean lowLevelAccessEnforce = false;
               ExclusiveAccessPriority lowLevelAccessPriority = ExclusiveAccessPriority.STANDARD;

               // Process low level exclusive access client controllers.
               if (this.imp().fixSystemIdentifierExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               {
                  // The first controller folds its request into the running enforce flag and
                  // priority, and the later two do the same in turn, so one low-level acquire
                  // carries the combined request. Example: if only the IPC-servers controller
                  // reports NEEDED, the acquire uses what that controller returns when given false
                  // and STANDARD.
                  lowLevelAccessNeeded = true;
                  lowLevelAccessEnforce = this.imp().fixSystemIdentifierExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
                  lowLevelAccessPriority = this.imp().fixSystemIdentifierExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
               }
               // Processed even when an earlier controller already reported NEEDED, so every
               // controller does its own processing on each run.
               if (this.imp().fixIpcServersExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               {
                  lowLevelAccessNeeded = true;
                  lowLevelAccessEnforce = this.imp().fixIpcServersExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
                  lowLevelAccessPriority = this.imp().fixIpcServersExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
               }
               if (this.imp().fixTracingOptionsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED)
               {
                  lowLevelAccessNeeded = true;
                  lowLevelAccessEnforce = this.imp().fixTracingOptionsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
                  lowLevelAccessPriority = this.imp().fixTracingOptionsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
               }

               // Acquire low level exclusive access if needed.
               if (lowLevelAccessNeeded)
               {
                  // Assert low level acquire future has been fully cleared.
                  PbAsserts.assertNull(this.imp().intLowLevelAcquireResult, "intLowLevelAcquireResult");

                  // Output state.
                  this.imp().isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access...");

                  // Acquire low level exclusive access.
                  this.imp().intLowLevelAcquireResult =
                     this.imp().fixCsConfigurationService.value().acquireExclusiveAccess(this.imp().fixLowLevelAcquireToken, lowLevelAccessEnforce, lowLevelAccessPriority);
                  // The task is woken when the acquire ends. Until then the early return above
                  // keeps this state from issuing another request, and the outcome is read on that
                  // later run.
                  this.imp().intLowLevelAcquireResult.addEndSignalable(this.imp().isTask.asSignalable());
               }
            }
         }

         /**
          * Unregisters the configuration-updated signalable that execute adds on each run.
          */
         @Override
         public void leave()
         {
            // Unregister from CS configuration updated signal.
            this.imp().fixCsConfigurationService.value().removeUpdatedSignalable(this.imp().isTask.asSignalable());
         }

         /**
          * Same enclosing-Imp accessor as in the other states.
          */
         private Imp imp()
         { return AnynodeadConfigService.Imp.this; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private class EndState extends StateMachine.State
      {
         /**
          * Reached when runImpl sees extHalt. That same runImpl call still processes the pending
          * operations before this state halts the task.
          */
         @Override
         public void execute()
         { this.imp().haltTask(); }

         private Imp imp()
         { return AnynodeadConfigService.Imp.this; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private static final class RemoveTraceDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
      {
         /**
          * Deletes the trace directory if it exists, as two chained asynchronous file calls on the
          * session. EnsurePreconditionsAndSetValueAndSaveOperation drives it by calling process
          * until it returns true and then reading getResult.
          */
         public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public RemoveTraceDirectoryOperation(
            final AnynodeadConfigService.Imp closure,
            final XzwoSystemSession session)
         {
            // Initialize base.
            super(SORT);

            // Check arguments.
            PbArguments.checkNotNull(closure, "closure");
            // The closure supplies only its trace stream and task. The session is retained because
            // the file calls span several task runs, and onRelease releases it.
            PbArguments.checkNotNull(session, "session");

            // Initialize fix members.
            this.fixClosure = closure;
            this.fixSession = References.retain(session);

            // Output state.
            this.fixClosure.isTrs.appendFmt(this.getClass(), "", "Checking if trace directory \"%s\" exists...", this.fixTraceDirectory);

            // Create file exists future result.
            this.fixFileExistsResult = this.fixSession.res().fileExists(this.fixTraceDirectory);
            // The exists check starts in the constructor. Its end wakes the closure's task, which
            // reaches process through the pending operation that owns this one.
            this.fixFileExistsResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public final PbFutureResult<PbOptional<Void>, PbException> getResult()
         {
            // The result future is final and settled once: by process on success or failure, or by
            // onRelease with PbHaltException if the operation is released before that.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return result.
               return this.fixResult;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public final boolean process()
         {
            // Progress is kept in fields: a null intFileDeleteDirectoryResult means the exists
            // check is still the current step. False means wait for the next wake-up, and true
            // means the result is settled. Example with the directory present: the first call
            // waits on the check, a later call starts the delete and waits, and a final call
            // settles success.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return true if result has ended.
               if (this.fixResult.isEnd())
               { return true; }

               // Check remove trace directory operation.
               if (this.intFileDeleteDirectoryResult == null)
               {
                  // Wait for file exists operation to finish.
                  if (!this.fixFileExistsResult.isEnd())
                  // Return false so process will be called again on time.
                  { return false; }

                  // Get value.
                  final boolean traceDirectoryExists;
                  // A failed exists check fails the whole operation with the same exception, and
                  // no delete is started.
                  try
                  { traceDirectoryExists = this.fixFileExistsResult.get(); }
                  catch (final PbException e)
                  {
                     // Output state.
                     this.fixClosure.isTrs.setNotable();
                     this.fixClosure.isTrs.appendFmtBuffer(this.getClass(), "process", "Checking if trace directory \"%s\" exists failed.", e, false, this.fixTraceDirectory);

                     // Signal result.
                     this.fixResult.setException(e);

                     // Return true so operation will be removed.
                     return true;
                  }

                  // Output state.
                  this.fixClosure.isTrs.appendFmt(this.getClass(), "process", "Checking if directory \"%s\" exists successful. Exists: %b", this.fixTraceDirectory, traceDirectoryExists);

                  // Trace directory not exists. Directory allready removed.
                  if (!traceDirectoryExists)
                  {
                     // Signal result.
                     this.fixResult.set(PbOptional.empty());

                     // Return true so operation will be removed.
                     return true;
                  }

                  // Output state.
                  this.fixClosure.isTrs.appendFmt(this.getClass(), "", "Removing trace directory \"%s\"...", this.fixTraceDirectory);

                  // Create remove directory future result.
                  this.intFileDeleteDirectoryResult = this.fixSession.res().fileDeleteDirectory(this.fixTraceDirectory, true);
                  // Started only once, after the exists check has reported true. Its end wakes the
                  // task so process is called again.
                  this.intFileDeleteDirectoryResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
               }

               // Wait for remove directory operation to finish.
               if (!this.intFileDeleteDirectoryResult.isEnd())
               // Return false so process will be called again on time.
               { return false; }

               // Get value.
               final boolean success;
               // Three outcomes. An exception is passed on, false becomes a new PbException whose
               // message names the directory, and true settles the result as success.
               try
               { success = this.intFileDeleteDirectoryResult.get(); }
               catch (final PbException e)
               {
                  // Output state.
                  this.fixClosure.isTrs.setNotable();
                  this.fixClosure.isTrs.appendFmtBuffer(this.getClass(), "process", "Removing trace directory \"%s\" failed.", e, false, this.fixTraceDirectory);

                  // Signal result.
                  this.fixResult.setException(e);

                  // Return true so operation will be removed.
                  return true;
               }

               // Check result.
               if (!success)
               {
                  // Compose error message.
                  final String errorMsg = String.format("Removing trace directory \"%s\" failed. Success: false", this.fixTraceDirectory);

                  // Output state.
                  this.fixClosure.isTrs.setNotable();
                  this.fixClosure.isTrs.append(this.getClass(), "process", errorMsg);

                  // Signal result.
                  this.fixResult.setException(PbException.newInstance(errorMsg));

                  // Return true so operation will be removed.
                  return true;
               }

               // Output state.
               this.fixClosure.isTrs.appendFmt(this.getClass(), "process", "Removing trace directory \"%s\" successful. Success: true", this.fixTraceDirectory);

               // Signal result.
               this.fixResult.set(PbOptional.empty());

               // Return true so operation will be removed.
               return true;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected final void onRelease()
         {
            // Release session.
            References.cleanup(this.fixSession);

            // Release future results.
            this.fixFileExistsResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());
            // The delete future exists only if the exists check reported true, hence the null
            // check. Both end registrations are removed, so a finished or abandoned call no longer
            // wakes the task.
            if (this.intFileDeleteDirectoryResult != null)
            { this.intFileDeleteDirectoryResult.removeEndSignalable(this.fixClosure.isTask.asSignalable()); }

            // Check if result is not end.
            if (!this.fixResult.isEnd())
            // Halt result exception.
            { this.fixResult.setException(PbHaltException.newInstance()); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final AnynodeadConfigService.Imp fixClosure;
         private final XzwoSystemSession fixSession;
         /**
          * Looked up when the operation is created. It is the same lookup CREATE_RES_DIRECTORIES
          * uses, so the deleted directory is the one recreated afterwards.
          */
         private final ResName fixTraceDirectory = ResNameUtils.getTraceDirectoryInstance();
         private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
         private final PbFutureResult<Boolean, PbException> fixFileExistsResult;
         /**
          * Null until the exists check reports the directory present.
          */
         private PbFutureResult<Boolean, PbException> intFileDeleteDirectoryResult;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private static final class CreateResDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
      {
         /**
          * Makes sure one directory exists. It checks existence first; if the directory is
          * missing, it creates every path from the shortest prefix up to the directory itself, one
          * asynchronous call at a time. It runs as a child of CreateResDirectoriesOperation.
          */
         public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public CreateResDirectoryOperation(
            final AnynodeadConfigService.Imp closure,
            final ResName directory,
            final XzwoSystemSession session)
         {
            // Initialize base.
            super(SORT);

            // Check arguments.
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(directory, "directory");
            PbArguments.checkNotNull(session, "session");

            // Initialize fix members.
            this.fixClosure = closure;
            this.fixDirectory = directory;
            // The session is retained for the sequence of calls and released in onRelease.
            this.fixSession = References.retain(session);

            // Output state.
            this.fixClosure.isTrs.appendFmt(this.getClass(), "", "Checking if directory \"%s\" exists...", this.fixDirectory);

            // Create file exists future result.
            this.fixFileExistsResult = this.fixSession.res().fileExists(this.fixDirectory);
            // The exists check starts here, and its end wakes the closure's task.
            this.fixFileExistsResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public final PbFutureResult<PbOptional<Void>, PbException> getResult()
         {
            // The result is settled once, by process or by onRelease with PbHaltException.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return result.
               return this.fixResult;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public final boolean process()
         {
            // Two phases. While intDirectoriesToCreate is null, the exists check is awaited.
            // Afterwards the list is worked off from index 0 until it is empty, with
            // intCreateDirectoryResult holding the single call in flight.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return true if result has ended.
               if (this.fixResult.isEnd())
               { return true; }

               // Check create directory operations.
               if (this.intDirectoriesToCreate == null)
               {
                  // Wait for file exists operation to finish.
                  if (!this.fixFileExistsResult.isEnd())
                  // Return false so process will be called again on time.
                  { return false; }

                  // Get value.
                  final boolean fileExists;
                  // An exists failure is passed on as the operation's failure, and nothing is
                  // created.
                  try
                  { fileExists = this.fixFileExistsResult.get(); }
                  catch (final PbException e)
                  {
                     // Output state.
                     this.fixClosure.isTrs.setNotable();
                     this.fixClosure.isTrs.appendFmtBuffer(this.getClass(), "process", "Checking if directory \"%s\" exists failed.", e, false, this.fixDirectory);

                     // Signal result.
                     this.fixResult.setException(e);

                     // Return true so operation will be removed.
                     return true;
                  }

                  // Output state.
                  this.fixClosure.isTrs.appendFmt(this.getClass(), "process", "Checking if directory \"%s\" exists successful. Exists: %b", this.fixDirectory, fileExists);

                  // Directory already created.
                  if (fileExists)
                  {
                     // Signal result.
                     this.fixResult.set(PbOptional.empty());

                     // Return true so operation will be removed.
                     return true;
                  }

                  // Create list of more general directories to be created first.
                  this.intDirectoriesToCreate = ResNameList.Builder.newInstance(this.fixDirectory.getComponents().size());
                  // Builds one name per prefix of the components, under the same root. For a
                  // directory with components a, b, c the list becomes a, a/b, a/b/c, so parents
                  // are requested before children. A directory with no components gives an empty
                  // list, and the operation succeeds without any create call.
                  ResNameComponentList.Builder components = ResNameComponentList.Builder.newInstance(this.fixDirectory.getComponents().size());
                  for (final ResNameComponent component : this.fixDirectory.getComponents())
                  {
                     components.add(component);
                     this.intDirectoriesToCreate.add(ResName.newInstance(this.fixDirectory.getRoot(), components.build()));
                  }
               }

               // Process intDirectoriesToCreate until all directories are created.
               while (!this.intDirectoriesToCreate.isEmpty())
               {
                  // Get directory.
                  if (this.intCreateDirectoryResult == null)
                  {
                     // The head of the list is always the next directory. It is removed only after
                     // its create call reports success, so while that call is pending the head
                     // stays the directory in flight.
                     final ResName directoryToCreate = this.intDirectoriesToCreate.get(0);

                     // Output state.
                     this.fixClosure.isTrs.appendFmt(this.getClass(), "process", "Creating directory \"%s\"...", this.fixDirectory);

                     // Create future result.
                     this.intCreateDirectoryResult = this.fixSession.res().fileCreateDirectory(directoryToCreate);
                     this.intCreateDirectoryResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
                  }

                  // Wait for operation to finish.
                  if (!this.intCreateDirectoryResult.isEnd())
                  // Return false so process will be called again on time.
                  { return false; }

                  // Get result.
                  final boolean successful;
                  // The finally clears intCreateDirectoryResult on the failure path and on the
                  // success path alike, so the next loop pass starts a new call for the next head.
                  try
                  { successful = this.intCreateDirectoryResult.get(); }
                  catch (final PbException e)
                  {
                     // Output state.
                     this.fixClosure.isTrs.setNotable();
                     // A thrown failure ends the operation at once. Directories later in the list
                     // are not attempted.
                     this.fixClosure.isTrs.appendFmtBuffer(this.getClass(), "process", "Creating directory \"%s\" failed.", e, false, this.fixDirectory);

                     // Signal result.
                     this.fixResult.setException(e);

                     // Return true so operation will be removed.
                     return true;
                  }
                  finally
                  // Release result.
                  { this.intCreateDirectoryResult = null; }

                  // Check result.
                  if (!successful)
                  {
                     // Compose error message.
                     final String errorMsg = "Creating directory \"%s\" failed. Successful: %b";

                     // Output state.
                     this.fixClosure.isTrs.setNotable();
                     // The same format string is used for the trace line and for the exception
                     // message, both filled with the directory and the false result.
                     this.fixClosure.isTrs.appendFmt(this.getClass(), "process", errorMsg, this.fixDirectory, successful);

                     // Signal result.
                     this.fixResult.setException(PbException.newInstance(String.format(errorMsg, this.fixDirectory, successful)));

                     // Return true so operation will be removed.
                     return true;
                  }

                  // Output state.
                  this.fixClosure.isTrs.appendFmt(this.getClass(), "process", "Creating directory \"%s\" successful.", this.fixDirectory);

                  // Remove directory from list.
                  this.intDirectoriesToCreate.remove(0);
               }

               // Signal result.
               this.fixResult.set(PbOptional.empty());

               // Return true so operation will be removed.
               return true;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected final void onRelease()
         {
            // Release session.
            References.cleanup(this.fixSession);

            // Release future result.
            this.fixFileExistsResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());
            // The create future is non-null only while a call is in flight, hence the null check.
            if (this.intCreateDirectoryResult != null)
            { this.intCreateDirectoryResult.removeEndSignalable(this.fixClosure.isTask.asSignalable()); }

            // Check if result is not end.
            if (!this.fixResult.isEnd())
            // Halt result exception.
            { this.fixResult.setException(PbHaltException.newInstance()); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final AnynodeadConfigService.Imp fixClosure;
         private final ResName fixDirectory;
         private final XzwoSystemSession fixSession;
         private final PbFutureResult<Boolean, PbException> fixFileExistsResult;
         private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
         /**
          * Null until the exists check reports the directory missing. Afterwards it holds the
          * prefixes still to create.
          */
         private ResNameList.Builder intDirectoriesToCreate;
         private PbFutureResult<Boolean, PbException> intCreateDirectoryResult;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private static final class CreateResDirectoriesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
      {
         /**
          * Runs one CreateResDirectoryOperation per directory in a set through its own pending
          * list. Every child starts its exists check when constructed, so the checks proceed side
          * by side.
          */
         public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoriesOperation.class);

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public CreateResDirectoriesOperation(
            final AnynodeadConfigService.Imp closure,
            final ResNameSet directories,
            final XzwoSystemSession session)
         {
            // Initialize base.
            super(SORT);

            // Check arguments.
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(directories, "directories");

            // Initialize fix members.
            this.fixClosure = closure;
            this.fixDirectories = directories;

            // Output state.
            this.fixClosure.isTrs.append(this.getClass(), "", "Creating directories...");

            // With an empty set, no child future will wake the task. The task is therefore
            // scheduled directly, so that process is called and the result gets set.
            if (!this.fixDirectories.isEmpty())
            {
               // Fill list with create res directory operations.
               for (final ResName directory : this.fixDirectories)
               {
                  final CreateResDirectoryOperation operation = new CreateResDirectoryOperation(closure, directory, session);
                  // The finally drops this loop's local reference whether or not add throws.
                  try
                  { this.intCreateResDirectoryOperations.add(operation); }
                  finally
                  { References.cleanup(operation); }
               }
            }
            else
            // Be sure closure executes for state transitioning.
            { this.fixClosure.isTask.schedule(); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public final PbFutureResult<PbOptional<Void>, PbException> getResult()
         {
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return result.
               return this.fixResult;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public final boolean process()
         {
            // Each call processes all children. Only once the list has become empty is the result
            // set to success.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return true if result has ended.
               if (this.fixResult.isEnd())
               { return true; }

               // Process pending create res directory operations.
               this.intCreateResDirectoryOperations.processAll();

               // Return false if not all operations are done.
               if (!this.intCreateResDirectoryOperations.isEmpty())
               // Return false so process will be called again on time.
               { return false; }

               // Output state.
               this.fixClosure.isTrs.append(this.getClass(), "", "Creating directories done.");

               // Signal result.
               this.fixResult.set(PbOptional.empty());

               // Return true so operation will be removed.
               return true;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected final void onRelease()
         {
            // Clear intCreateResDirectoryOperations.
            References.cleanup(this.intCreateResDirectoryOperations);

            // Check if result is not end.
            if (!this.fixResult.isEnd())
            // Halt result exception.
            { this.fixResult.setException(PbHaltException.newInstance()); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final AnynodeadConfigService.Imp fixClosure;
         private final ResNameSet fixDirectories;
         private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
         /**
          * Children still in progress, released in onRelease.
          */
         private final ReferenceCountedPendingOperationList intCreateResDirectoryOperations = ReferenceCountedPendingOperationList.newInstance();
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private static abstract class SetValueAndSaveOperation<RESULT> extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
      {
         /**
          * Base for the last step of every setter. It calls setAndSave on the CS configuration
          * service with the composed configuration, folds the saved configuration back into the
          * closure, and answers with the part value that the subclass picks through
          * resultFromClosureImpl.
          */
         public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected SetValueAndSaveOperation(
            final AnynodeadConfigService.Imp closure,
            final ExclusiveAccessToken token,
            final PbIdentifier systemIdentifier,
            final CsConfiguration csConfiguration,
            final boolean preserveCsSystemIdentifier,
            final String causeId)
         {
            // Initialize base.
            super(SORT);

            // Check arguments.
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            PbArguments.checkNotNull(csConfiguration, "csConfiguration");
            PbArguments.checkNotNull(causeId, "causeId");

            // Initialize fix members.
            this.fixClosure = closure;

            // Output state.
            this.fixClosure.isTrs.append(this.getClass(), "", "Setting and saving value...");

            // Create and issue future result.
            this.fixInnerResult = this.fixClosure.fixCsConfigurationService.value()
               .setAndSave(token, systemIdentifier, csConfiguration, preserveCsSystemIdentifier, causeId);
            // setAndSave is issued as soon as the operation is built.
            // EnsurePreconditionsAndSetValueAndSaveOperation builds it only after the directory
            // steps have succeeded. The end signalable wakes the task when the save completes.
            this.fixInnerResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public final PbFutureResult<RESULT, PbException> getResult()
         {
            // Settled once, by process or by onRelease with PbHaltException.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return result.
               return this.fixResult;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public final boolean process()
         {
            // Returns true once the result is settled. An UnavailableException from the save is
            // not reported as a failure here; it becomes an empty configuration, which decompose
            // turns into three empty parts. The result then fails with a fresh
            // UnavailableException, because the chosen part is empty.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return true if result has ended.
               if (this.fixResult.isEnd())
               { return true; }

               // Check and get inner result. Return false if not available.
               if (!this.fixInnerResult.isEnd())
               // Return false so process will be called again on time.
               { return false; }
               PbOptional<CsConfigurationSystemData> newCsConfiguration;
               try
               { newCsConfiguration = PbOptional.of(this.fixInnerResult.get()); }
               catch (final UnavailableException e)
               { newCsConfiguration = PbOptional.empty(); }
               catch (final PbException e)
               {
                  // Output state.
                  this.fixClosure.isTrs.setNotable();
                  // Any other save failure is reported unchanged and leaves the closure's
                  // configuration and parts as they were.
                  this.fixClosure.isTrs.appendBuffer(this.getClass(), "process", "Setting and saving value failed.", e, false);

                  // Signal result.
                  this.fixResult.setException(e);

                  // Return true so operation will be removed.
                  return true;
               }

               // Update configuration and decompose and externalize it.
               if (!this.fixClosure.intLastCsConfiguration.equals(newCsConfiguration))
               {
                  // Update last CS configuration.
                  this.fixClosure.intLastCsConfiguration = newCsConfiguration;

                  // Decompose and externalize new values.
                  this.fixClosure.decompose(newCsConfiguration);
               }

               // Get result.
               final PbOptional<RESULT> result = this.resultFromClosureImpl();
               // The result is read from the closure after decompose, so a successful save reports
               // the value as it is now externalized. When the value changed, the part's Signal
               // was asserted before this future completes. Example: a successful IPC-servers save
               // answers with the new extIpcServers, tagged with the saved configuration's
               // identifier.
               if (result.isPresent())
               {
                  // Output state.
                  this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value successful.");

                  // Signal result.
                  this.fixResult.set(result.get());
               }
               else
               {
                  // Output state.
                  this.fixClosure.isTrs.setNotable();
                  this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value failed. New value unavailable.");

                  // Signal result.
                  this.fixResult.setException(UnavailableException.newInstance());
               }

               // Return true so operation will be removed.
               return true;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected abstract PbOptional<RESULT> resultFromClosureImpl();

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected final void onRelease()
         {
            // Release fixInnerResult.
            this.fixInnerResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());

            // Check if result is not end.
            if (!this.fixResult.isEnd())
            // Halt result exception.
            { this.fixResult.setException(PbHaltException.newInstance()); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected final AnynodeadConfigService.Imp fixClosure;
         protected final SimpleFutureResult<RESULT, PbException> fixResult = SimpleFutureResult.newInstance();
         /**
          * Started in the constructor. Its end registration is removed in onRelease.
          */
         protected final PbFutureResult<CsConfigurationSystemData, PbException> fixInnerResult;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private static abstract class EnsurePreconditionsAndSetValueAndSaveOperation<RESULT, SET_VALUE_AND_SAVE_OPERATION extends AnynodeadConfigService.Imp.SetValueAndSaveOperation<RESULT>>
         extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
      {
         /**
          * Drives a setter request as a small enum state machine. The steps are an optional
          * trace-directory removal, creation of the trace directory, and the save. Each step is a
          * child operation whose process is called from here, and a failure in any step ends the
          * machine with that exception.
          */
         public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private enum State { REMOVE_TRACE_DIRECTORY, CREATE_RES_DIRECTORIES, SET_VALUE_AND_SAVE, END }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected EnsurePreconditionsAndSetValueAndSaveOperation(
            final AnynodeadConfigService.Imp closure,
            final XzwoSystemSession session,
            final ExclusiveAccessToken token,
            final PbIdentifier systemIdentifier,
            final CsConfiguration csConfiguration,
            final boolean removeTraceDirectory)
         {
            // Initialize base.
            super(SORT);

            // Check arguments.
            PbArguments.checkNotNull(closure, "closure");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            PbArguments.checkNotNull(csConfiguration, "csConfiguration");

            // Initialize fix members.
            this.fixClosure = closure;
            // The session is retained because the directory children are created from it later,
            // possibly several task runs after this constructor. It is released in onRelease.
            this.fixSession = References.retain(session);
            // Token, identifier and configuration are held only until SET_VALUE_AND_SAVE hands
            // them to the subclass's newSetValueAndSaveOperation.
            this.fixToken = token;
            this.fixSystemIdentifier = systemIdentifier;
            this.fixCsConfiguration = csConfiguration;

            // Initialize state.
            if (removeTraceDirectory)
            { this.intState = State.REMOVE_TRACE_DIRECTORY; }
            else
            { this.intState = State.CREATE_RES_DIRECTORIES; }

            // Be sure process runs a first time.
            this.fixClosure.isTask.schedule();
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         public final PbFutureResult<RESULT, PbException> getResult()
         {
            // Settled by process, or by onRelease with PbHaltException if released first.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Return result.
               return this.fixResult;
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public final boolean process()
         {
            // Loops so that several steps can finish in one call. Each case returns false to wait,
            // moves to the next state and loops, or at END returns true. Example, tracing
            // activated with no existing directory: REMOVE waits on its exists check, then
            // succeeds and the loop moves on to CREATE, which starts its child and returns false.
            // A later run finishes CREATE, issues the save and waits; a final run records the save
            // and reaches END.
            synchronized (this.isMonitor)
            {
               // Check if object has been released.
               this.checkReleased();

               // Process current state.
               while (true)
               {
                  // Remember state for process cycle detection.
                  final State oldState = this.intState;

                  // Process based on state.
                  switch (this.intState)
                  {
                     // Remove trace directory.
                     case REMOVE_TRACE_DIRECTORY: {
                        // Create operation if needed.
                        if (this.intRemoveTraceDirectoryOperation == null)
                        { this.intRemoveTraceDirectoryOperation = new RemoveTraceDirectoryOperation(this.fixClosure, this.fixSession); }

                        // Return if operation is not ready for processing.
                        if (!this.intRemoveTraceDirectoryOperation.process())
                        // Return false so process will be called again on time.
                        { return false; }

                        // Get result of operation.
                        try
                        { this.intRemoveTraceDirectoryOperation.getResult().get(); }
                        catch (final PbException e)
                        {
                           // Signal result.
                           this.fixResult.setException(e);

                           // Update state.
                           this.intState = State.END;

                           // Continue state machine.
                           break;
                        }

                        // Update state.
                        this.intState = State.CREATE_RES_DIRECTORIES;

                        // Continue state machine.
                        break;
                     }

                     // Create res directories.
                     case CREATE_RES_DIRECTORIES: {
                        // Create operation if needed.
                        if (this.intCreateResDirectoriesOperation == null)
                        {
                           // Create set of directories to be created.
                           final ResNameSet.Builder directories = ResNameSet.Builder.newInstance();
                           // Only the trace directory goes into the set. Every setter, not only
                           // the tracing one, therefore makes sure it exists before saving.
                           directories.add(ResNameUtils.getTraceDirectoryInstance());

                           // Create operation.
                           this.intCreateResDirectoriesOperation = new CreateResDirectoriesOperation(this.fixClosure, directories.build(), this.fixSession);
                        }

                        // Return if operation is not ready for processing.
                        if (!this.intCreateResDirectoriesOperation.process())
                        // Return false so process will be called again on time.
                        { return false; }

                        // Get result of operation.
                        try
                        { this.intCreateResDirectoriesOperation.getResult().get(); }
                        catch (final PbException e)
                        {
                           // Signal result.
                           this.fixResult.setException(e);

                           // Update state.
                           this.intState = State.END;

                           // Continue state machine.
                           break;
                        }

                        // Update state.
                        this.intState = State.SET_VALUE_AND_SAVE;

                        // Continue state machine.
                        break;
                     }

                     // Set value and save.
                     case SET_VALUE_AND_SAVE: {
                        // Create operation if needed.
                        if (this.intSetValueAndSaveOperation == null)
                        // Create operation.
                        { this.intSetValueAndSaveOperation = this.newSetValueAndSaveOperation(); }

                        // Return if operation is not ready for processing.
                        if (!this.intSetValueAndSaveOperation.process())
                        // Return false so process will be called again on time.
                        { return false; }

                        // Get result of operation.
                        final RESULT result;
                        // A failed save passes its exception on. A successful one settles this
                        // operation with the subclass's part value, so the caller's future carries
                        // the same value the matching getter returns afterwards.
                        try
                        { result = this.intSetValueAndSaveOperation.getResult().get(); }
                        catch (final PbException e)
                        {
                           // Signal result.
                           this.fixResult.setException(e);

                           // Update state.
                           this.intState = State.END;

                           // Continue state machine.
                           break;
                        }

                        // Signal result.
                        this.fixResult.set(result);

                        // Update state.
                        this.intState = State.END;

                        // Continue state machine.
                        break;
                     }

                     // Return true so operation will be removed.
                     case END: {
                        // Returning true reports the operation as done. The step that moved here
                        // has already set the result.
                        return true;
                     }

                     // Unknown state.
                     default:
                        // Reachable only if a State constant is added without a case here.
                        throw new UnimplementedEnumError(this.intState);
                  }

                  // Handle process cycle.
                  if (this.intState == oldState)
                  // Make sure process will be called on time.
                  { return false; }
               }
            }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected abstract SET_VALUE_AND_SAVE_OPERATION newSetValueAndSaveOperation();

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected final void onRelease()
         {
            // Release fixSession.
            References.cleanup(this.fixSession);

            // Release intRemoveTraceDirectoryOperation.
            References.cleanupNullable(this.intRemoveTraceDirectoryOperation);

            // Release intCreateResDirectoriesOperation.
            References.cleanupNullable(this.intCreateResDirectoriesOperation);

            // Release intSetValueAndSaveOperation.
            References.cleanupNullable(this.intSetValueAndSaveOperation);

            // Check if result is not end.
            if (!this.fixResult.isEnd())
            // Halt result exception.
            { this.fixResult.setException(PbHaltException.newInstance()); }
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         protected final AnynodeadConfigService.Imp fixClosure;
         protected final XzwoSystemSession fixSession;
         protected final ExclusiveAccessToken fixToken;
         protected final PbIdentifier fixSystemIdentifier;
         protected final CsConfiguration fixCsConfiguration;
         private final SimpleFutureResult<RESULT, PbException> fixResult = SimpleFutureResult.newInstance();
         /**
          * Set by the constructor's removeTraceDirectory flag to REMOVE_TRACE_DIRECTORY or
          * CREATE_RES_DIRECTORIES, and advanced only by process.
          */
         private State intState;
         /**
          * Children are created lazily on first entry to their state and released in onRelease.
          * Each stays null if its state was never entered.
          */
         private RemoveTraceDirectoryOperation intRemoveTraceDirectoryOperation;
         private CreateResDirectoriesOperation intCreateResDirectoriesOperation;
         private SET_VALUE_AND_SAVE_OPERATION intSetValueAndSaveOperation;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class EnsurePreconditionsSetSystemIdentifierOperation
         extends AnynodeadConfigService.Imp.EnsurePreconditionsAndSetValueAndSaveOperation<PbIdentifierSystemData, SetSystemIdentifierOperation>
      {
         /**
          * Binds the generic steps to the system-identifier part. oldSystemIdentifier is the
          * expected current identifier; the new one is already inside newCsConfiguration.
          */
         public EnsurePreconditionsSetSystemIdentifierOperation(
            final Imp closure,
            final XzwoSystemSession session,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration,
            final boolean removeTraceDirectory)
         {
            // Initialize base operation.
            super(closure, session, token, oldSystemIdentifier, newCsConfiguration, removeTraceDirectory);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected SetSystemIdentifierOperation newSetValueAndSaveOperation()
         { return new SetSystemIdentifierOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration); }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class EnsurePreconditionsSetIpcServersOperation
         extends AnynodeadConfigService.Imp.EnsurePreconditionsAndSetValueAndSaveOperation<IpcServerRecordTableSystemData, SetIpcServersOperation>
      {
         /**
          * Same binding for the IPC-servers part, which always starts without trace-directory
          * removal.
          */
         public EnsurePreconditionsSetIpcServersOperation(
            final Imp closure,
            final XzwoSystemSession session,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration,
            final boolean removeTraceDirectory)
         {
            // Initialize base operation.
            super(closure, session, token, oldSystemIdentifier, newCsConfiguration, removeTraceDirectory);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected SetIpcServersOperation newSetValueAndSaveOperation()
         { return new SetIpcServersOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration); }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class EnsurePreconditionsSetTracingOptionsOperation
         extends AnynodeadConfigService.Imp.EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation>
      {
         /**
          * Same binding for tracing options. This is the only setter that can pass true for
          * removeTraceDirectory.
          */
         public EnsurePreconditionsSetTracingOptionsOperation(
            final Imp closure,
            final XzwoSystemSession session,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration,
            final boolean removeTraceDirectory)
         {
            // Initialize base operation.
            super(closure, session, token, oldSystemIdentifier, newCsConfiguration, removeTraceDirectory);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected SetTracingOptionsOperation newSetValueAndSaveOperation()
         { return new SetTracingOptionsOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration); }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class SetSystemIdentifierOperation extends AnynodeadConfigService.Imp.SetValueAndSaveOperation<PbIdentifierSystemData>
      {
         /**
          * Passes false for preserveCsSystemIdentifier and SYSTEM_IDENTIFIER_ID as cause, while
          * the other two parts pass true. Both values are handed unchanged to setAndSave, and the
          * answer is the externalized system identifier.
          */
         public SetSystemIdentifierOperation(
            final Imp closure,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration)
         {
            // Initialize base operation.
            super(closure, token, oldSystemIdentifier, newCsConfiguration, false, SYSTEM_IDENTIFIER_ID);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected PbOptional<PbIdentifierSystemData> resultFromClosureImpl()
         { return this.fixClosure.extSystemIdentifier; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class SetIpcServersOperation extends AnynodeadConfigService.Imp.SetValueAndSaveOperation<IpcServerRecordTableSystemData>
      {
         /**
          * Passes true for preserveCsSystemIdentifier with the IPC-servers cause id, and answers
          * with the externalized IPC servers.
          */
         public SetIpcServersOperation(
            final Imp closure,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration)
         {
            // Initialize base operation.
            super(closure, token, oldSystemIdentifier, newCsConfiguration, true, IPC_SERVERS_CAUSE_ID);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected PbOptional<IpcServerRecordTableSystemData> resultFromClosureImpl()
         { return this.fixClosure.extIpcServers; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class SetTracingOptionsOperation extends AnynodeadConfigService.Imp.SetValueAndSaveOperation<TracingOptionsSystemData>
      {
         /**
          * Passes true for preserveCsSystemIdentifier with the tracing-options cause id, and
          * answers with the externalized tracing options.
          */
         public SetTracingOptionsOperation(
            final Imp closure,
            final ExclusiveAccessToken token,
            final PbIdentifier oldSystemIdentifier,
            final CsConfiguration newCsConfiguration)
         {
            // Initialize base operation.
            super(closure, token, oldSystemIdentifier, newCsConfiguration, true, TRACING_OPTIONS_CAUSE_ID);
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         protected PbOptional<TracingOptionsSystemData> resultFromClosureImpl()
         { return this.fixClosure.extTracingOptions; }
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class SystemIdentifierExclusiveAccessControllerTraceOutputImpl implements ExclusiveAccessController.TraceOutput
      {
         /**
          * Trace output only. Each callback writes one line with the token; the three
          * implementations differ only in naming their part.
          */
         private SystemIdentifierExclusiveAccessControllerTraceOutputImpl(
            final TraceStream trs)
         {
            // Check arguments.
            PbArguments.checkNotNull(trs, "trs");

            // Initialize fix members.
            this.isTrs = trs;
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireStart(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token,
            final boolean enforce,
            final ExclusiveAccessPriority override)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access... Token: %s, Enforce: %b, Override: %b", token, enforce, override); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Low level exclusive access unavailable. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecausePriorityTooLow(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Priority too low. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Getting low level exclusive access failed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseAborted(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Aborted. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireEnd(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access successful. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void ownerRemoved(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Exclusive system identifier access removed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final TraceStream isTrs;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class IpcServersExclusiveAccessControllerTraceOutputImpl implements ExclusiveAccessController.TraceOutput
      {
         /**
          * IPC-servers variant of the trace output: the same callbacks, with its own wording.
          */
         private IpcServersExclusiveAccessControllerTraceOutputImpl(
            final TraceStream trs)
         {
            // Check arguments.
            PbArguments.checkNotNull(trs, "trs");

            // Initialize fix members.
            this.isTrs = trs;
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireStart(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token,
            final boolean enforce,
            final ExclusiveAccessPriority override)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access... Token: %s, Enforce: %b, Override: %b", token, enforce, override); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Low level exclusive access unavailable. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecausePriorityTooLow(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Priority too low. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Getting low level exclusive access failed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseAborted(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Aborted. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireEnd(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access successful. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void ownerRemoved(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Exclusive IPC servers access removed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final TraceStream isTrs;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

      private final static class TracingOptionsExclusiveAccessControllerTraceOutputImpl implements ExclusiveAccessController.TraceOutput
      {
         /**
          * Tracing-options variant of the trace output: the same callbacks, with its own wording.
          */
         private TracingOptionsExclusiveAccessControllerTraceOutputImpl(
            final TraceStream trs)
         {
            // Check arguments.
            PbArguments.checkNotNull(trs, "trs");

            // Initialize fix members.
            this.isTrs = trs;
         }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireStart(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token,
            final boolean enforce,
            final ExclusiveAccessPriority override)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access... Token: %s, Enforce: %b, Override: %b", token, enforce, override); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Low level exclusive access unavailable. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecausePriorityTooLow(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Priority too low. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Getting low level exclusive access failed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireFailedBecauseAborted(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Aborted. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void acquireEnd(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access successful. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         @Override
         public void ownerRemoved(
            final Class<?> clazz,
            final String method,
            final ExclusiveAccessToken token)
         { this.isTrs.appendFmt(clazz, method, "Exclusive tracing options access removed. Token: %s", token); }

         ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

         private final TraceStream isTrs;
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   public static final String SYSTEM_IDENTIFIER_ID = "SYSTEM_IDENTIFIER";
   public static final String CONFIG_CAUSE_ID = "CONFIG";
   /**
    * Cause ids handed to setAndSave by the matching set operations, one per part.
    */
   public static final String IPC_SERVERS_CAUSE_ID = "IPC_SERVERS";
   public static final String TRACING_OPTIONS_CAUSE_ID = "TRACING_OPTIONS";

   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
