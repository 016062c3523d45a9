/*
 * Migrates stored hot-standby setups into a main system's configuration and into the configuration
 * of each linked standby backend, as a task that can be halted. The public class wraps an inner
 * Imp and forwards each call to it while holding isMonitor. Imp runs a state machine. IdleState
 * tracks the remote backends named in the backend map and publishes to-do options once their
 * configurations are available. RunningState is entered after startMigration. It checks
 * compatibility, takes exclusive access on every system, rewrites and saves the configurations,
 * and re-enables replication. Any failure sends it back to IdleState with an error text, and
 * success leads to EndState, which asserts the end signal and halts the task.
 */
package de.galberex.anfe.planned_migrations.migration20210910;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.RemoteBackend;
import de.galberex.anfe.backend.RemoteBackendOptions;
import de.galberex.anfe.backend.anynode.replication.AnynodeConfigReplicationServiceOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Migration20210910 extends AsyncHaltTaskTemplate {

  /**
   * Reference-counting sort that identifies this wrapper class to the refcount framework; Imp and
   * the helper structs each declare their own.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20210910.class);
  
  /**
   * The finally drops this factory's own reference to imp whether the constructor succeeds or
   * throws, so the only reference that remains is the one handed to the superclass.
   */
  public static Migration20210910 newInstance(Migration20210910BackendMap options, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(options, backendsService, anchorFactory);
    try {
      return new Migration20210910(imp);
    } finally {
      References.cleanup(imp);
    }
  }
  
  private Migration20210910(Imp imp) {
    super(SORT, imp);
  }
  
  /**
   * Every public accessor below follows the same pattern: it locks isMonitor, fails through
   * checkReleased once the object has been released, and then forwards to the same method on Imp.
   */
  public Migration20210910BackendMap getOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getOptions();
    }
  }
  
  /**
   * Empty until all standby configurations tracked by the idle step are available, and empty again
   * after the task ends; while present, its running flag tells whether a migration is in progress.
   */
  public PbOptional<Migration20210910ToDoTaskOptions> getToDoTaskOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getToDoTaskOptions();
    }
  }
  
  /**
   * Signalables are notified once per change of the to-do options, because each change asserts the
   * current signal and then replaces it, so a listener has to register again to hear about the
   * next change.
   */
  public void addToDoTaskOptionsUpdatedSignalable(Signalable updated) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addToDoTaskOptionsUpdatedSignalable(updated);
    }
  }
  
  public void removeToDoTaskOptionsUpdatedSignalable(Signalable updated) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeToDoTaskOptionsUpdatedSignalable(updated);
    }
  }
  
  /**
   * Only requests the migration; the state machine performs it on its next run, and the call is
   * ignored unless the task is idle and no start is pending.
   */
  public void startMigration() {
    synchronized (isMonitor) {
      checkReleased();
      imp().startMigration();
    }
  }
  
  /**
   * True once EndState has asserted the end signal, after a successful migration or after a halt.
   */
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().isEnd();
    }
  }

  public void addEndSignalable(Signalable end) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addEndSignalable(end);
    }
  }

  public void removeEndSignalable(Signalable end) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeEndSignalable(end);
    }
  }
  
  /**
   * The cast holds because the only constructor receives an Imp from newInstance and passes it to
   * the superclass.
   */
  private Imp imp() {
    return (Imp)imp;
  }
  
  /**
   * Holds all migration state; its public methods take isMonitor and check release in the same way
   * as the wrapper, while runImpl drives the state machine one step per task run.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
  
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    
    /**
     * Retained in the constructor and released in onReleaseImpl; supplies the local backend and
     * looks up remote backends by name.
     */
    private final BackendsService fixBackendsService;
    
    /**
     * Moves from IdleState to RunningState to EndState, and from RunningState back to IdleState
     * when any step fails.
     */
    private final StateMachine fixStateMachine;
    
    /**
     * Published to-do state; each assignment is followed by asserting
     * extToDoTaskOptionsUpdatedSignal and swapping in a fresh signal.
     */
    private PbOptional<Migration20210910ToDoTaskOptions> extToDoTaskOptions;
    private Signal extToDoTaskOptionsUpdatedSignal;
    
    /**
     * Set only after every save has completed and replication has been re-enabled;
     * RunningState.leave reports it in the trace.
     */
    private boolean intDone;

    /**
     * Keys are the names of standby backends; each value carries the replication identifier of the
     * local backend that a standby master link has to match.
     */
    private Migration20210910BackendMap fixBackendMap;
    
    private final Signal extEndSignal;
    
    /**
     * Set by startMigration and cleared in RunningState.leave, so a migration that failed back to
     * IdleState can be started again.
     */
    private boolean extStart;
    
    private Imp(Migration20210910BackendMap options, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
      super(SORT, Migration20210910.class, anchorFactory);
      
      fixStateMachine = StateMachine.newInstance();
      
      extToDoTaskOptions = PbOptional.empty();
      extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
      
      extEndSignal = Signal.newInstance();
      
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(backendsService, "backendsService");
    
      // The service is retained here, and onReleaseImpl gives that reference back.
      fixBackendsService = References.retain(backendsService);
      fixBackendMap = options;
      
      // The trace is configured with the stored form of the backend map.
      isTrs.setConfiguration(fixBackendMap.store());
    }
    
    public Migration20210910BackendMap getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        
        return fixBackendMap;
      }
    }
    
    public PbOptional<Migration20210910ToDoTaskOptions> getToDoTaskOptions() {
      synchronized (isMonitor) {
        checkReleased();
        
        return extToDoTaskOptions;
      }
    }
    
    public void addToDoTaskOptionsUpdatedSignalable(Signalable updated) {
      synchronized (isMonitor) {
        checkReleased();
        
        extToDoTaskOptionsUpdatedSignal.addSignalable(updated);
      }
    }
    
    public void removeToDoTaskOptionsUpdatedSignalable(Signalable updated) {
      synchronized (isMonitor) {
        checkReleased();
        
        extToDoTaskOptionsUpdatedSignal.removeSignalable(updated);
      }
    }
    
    public void startMigration() {
      synchronized (isMonitor) {
        checkReleased();
        
        // A start is accepted only while idle and only once; a repeated call before RunningState
        // begins has no effect.
        if (!fixStateMachine.isIn(IdleState.class)) { return; }
        if (extStart) { return; }
        
        extStart = true;
        // Scheduling makes IdleState.execute run and see the new flag.
        isTask.schedule();
      }
    }
    
    public boolean isEnd() {
      synchronized (isMonitor) {
        checkReleased();
        
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(Signalable end) {
      synchronized (isMonitor) {
        checkReleased();
        
        extEndSignal.addSignalable(end);
      }
    }

    public void removeEndSignalable(Signalable end) {
      synchronized (isMonitor) {
        checkReleased();
        
        extEndSignal.removeSignalable(end);
      }
    }

    @Override
    protected void startImpl() {
      // The first run happens right away, so IdleState starts tracking backends without waiting
      // for any signal.
      fixStateMachine.start(new IdleState());
      isTask.schedule();
    }
    
    @Override
    protected void runImpl() {
      // Each run advances the current state once; states call fixStateMachine.assignState to move
      // on and subscribe isTask to signals so that they run again later.
      fixStateMachine.proceed();
    }
    
    @Override
    protected void onReleaseImpl() {
      // Gives back the reference taken in the constructor before the base class releases its own
      // resources.
      References.cleanup(fixBackendsService);
      super.onReleaseImpl();
    }

    /**
     * For each standby master in the main configuration, adds a standby slave and replacement
     * conditions to the main configuration. When the master's link identifier maps to a tracked
     * standby backend, the same objects are also written into that backend's configuration. The
     * result for a standby is stored in its newConfig field rather than returned. Standby systems
     * without a matching master keep newConfig null.
     */
    private CsConfiguration migrate(CsConfigurationSystemData mainSystemConfig, 
                                    StandbySystemStructMap standbySystems) {
      
      PbArguments.checkNotNull(mainSystemConfig, "mainSystemConfig");
      PbArguments.checkNotNull(standbySystems, "standbySystems");
      
      // Sorts known to the main configuration; any object whose sort is missing from this set is
      // marked as fallback in migrateObjects.
      PbSortSet sorts = mainSystemConfig.getData().getSorts();
      
      // Stays empty unless the CS module and its config are both present; an empty value later
      // writes an empty system-identifier set into the metadata.
      PbOptional<PbIdentifier> mainSystemIdentifier = PbOptional.empty();
      
      PbOptional<CsModule> mainSystemCs = mainSystemConfig.getData().getModules().getCs();
      if (mainSystemCs.isPresent()) {
        if (mainSystemCs.get().getConfig().isPresent()) {
          mainSystemIdentifier = PbOptional.of(mainSystemCs.get().getConfig().get().getSystemIdentifier());
        }
      }
      
      CsObjectTable mainSystemObjects = mainSystemConfig.getData().getObjects();
      CsObjectTable.Builder newMainSystemObjects = mainSystemObjects.newBuilder();
      
      for (AnStandbyMaster anStandbyMaster : mainSystemObjects.anStandbyMasters()) {
        if (!anStandbyMaster.getConfig().getLinkIdentifier().isPresent()) { continue; }
        PbIdentifier linkIdentifier = anStandbyMaster.getConfig().getLinkIdentifier().get();
        
        // The check runs against the builder, not the old table, so slaves added earlier in this
        // loop count too. For example, if masters M1 and M2 share link L, M1 adds a slave for L
        // and M2 is then skipped.
        if (findAnStandbySlave(newMainSystemObjects, linkIdentifier).isPresent()) { continue; }
        
        PbOptional<PbIdentifier> standbySystemIdentifier = PbOptional.empty();
        
        // A link maps to a backend name only through the backend map, and that name maps to a
        // standby struct only if IdleState was tracking that backend when the run started.
        PbOptional<AnynodefeBackendName> standbySystemBackendName = findBackendName(linkIdentifier);
        PbOptional<StandbySystemStruct> standbySystem = PbOptional.empty();
        
        try {
          if (standbySystemBackendName.isPresent()) {
            // References.set swaps the optional and manages its reference count; the finally below
            // gives back the reference taken here at the end of each iteration.
            standbySystem = References.set(standbySystem, standbySystems.get(standbySystemBackendName.get()));
          }

          String hotStandbyComment;
          
          if (standbySystem.isPresent()) {
            // RunningState loads config for every tracked standby before calling migrate, so a
            // null here means that order was broken.
            PbAsserts.assertNotNull(standbySystem.get().config, "standbySystem.get().config");
          
            // For a backend whose display name is B the comment becomes "Hot Standby (B)"; with no
            // standby system it is just "Hot Standby".
            hotStandbyComment = "Hot Standby (" + standbySystem.get().backend.getDisplayName() + ")";
            
            PbOptional<CsModule> standbySystemCs = standbySystem.get().config.getData().getModules().getCs();
            if (standbySystemCs.isPresent()) {
              if (standbySystemCs.get().getConfig().isPresent()) {
                standbySystemIdentifier = PbOptional.of(standbySystemCs.get().getConfig().get().getSystemIdentifier());
              }
            }
          } else {
            hotStandbyComment = "Hot Standby";
          }
    
          // These names are generated once per master and reused in both passes below, so the
          // slave and the four conditions get identical record names in the main and the standby
          // configuration.
          CsObjectRecordName anStandbySlaveName = CsObjectRecordName.newUuidInstance();
          
          CsObjectRecordName isMasterSystemConditionName = CsObjectRecordName.newUuidInstance();
          CsObjectRecordName isStandbySystemConditionName = CsObjectRecordName.newUuidInstance();
          CsObjectRecordName isSystemActiveConditionName = CsObjectRecordName.newUuidInstance();
          CsObjectRecordName isSystemNotActiveConditionName = CsObjectRecordName.newUuidInstance();
          
          {
            boolean mainSystem = true;
          
            // Main pass: the master and its IPC client and stacks stay enabled here and the new
            // slave is disabled.
            migrateObjects(newMainSystemObjects, 
                           sorts, 
                           anStandbyMaster, 
                           mainSystemObjects, 
                           mainSystemIdentifier, 
                           anStandbySlaveName, 
                           standbySystemIdentifier, 
                           isMasterSystemConditionName, 
                           isStandbySystemConditionName, 
                           isSystemActiveConditionName, 
                           isSystemNotActiveConditionName, 
                           hotStandbyComment, 
                           mainSystem);
          }
          
          // Standby pass, run only when a backend was matched. It is given the main system's sorts
          // and object table, so the master, IPC client and stacks are taken from the main system
          // and passed to replace on the standby's builder, with the enable flags reversed.
          if (standbySystem.isPresent()) {
            boolean mainSystem = false;
          
            CsObjectTable.Builder newStandbySystemObjects = standbySystem.get().config.getData().getObjects().newBuilder();
            migrateObjects(newStandbySystemObjects, 
                           sorts, 
                           anStandbyMaster, 
                           mainSystemObjects, 
                           mainSystemIdentifier, 
                           anStandbySlaveName, 
                           standbySystemIdentifier, 
                           isMasterSystemConditionName, 
                           isStandbySystemConditionName, 
                           isSystemActiveConditionName, 
                           isSystemNotActiveConditionName, 
                           hotStandbyComment, 
                           mainSystem);
            
            // Only the object table is replaced; every other part of the standby configuration is
            // kept as it was.
            standbySystem.get().newConfig = standbySystem.get().config.getData().newBuilder().setObjects(newStandbySystemObjects.build()).build();
          }
        }
        finally {
          References.cleanup(standbySystem);
        }
      }

      // The main configuration is rebuilt with the rewritten object table, even when no master
      // qualified and the table is unchanged.
      return mainSystemConfig.getData().newBuilder().setObjects(newMainSystemObjects.build()).build();
    }

    /**
     * Rewrites one master chain in a single object table: the master, then the IPC client it links
     * to, then that client's IN and INS stacks, followed by a new slave and the legacy condition
     * replacements. Master-side objects get disabledHere equal to !mainSystem and the slave gets
     * mainSystem, so exactly one side is active on each system. Every object gets the hot-standby
     * comment, a fallback flag for sorts missing from sorts, and the fixed generated-by marker.
     */
    private void migrateObjects(CsObjectTable.Builder newObjects, 
                                PbSortSet sorts, 
                                AnStandbyMaster anStandbyMaster, 
                                CsObjectTable mainSystemObjects, 
                                PbOptional<PbIdentifier> mainSystemIdentifier, 
                                CsObjectRecordName anStandbySlaveName, 
                                PbOptional<PbIdentifier> standbySystemIdentifier, 
                                CsObjectRecordName isMasterSystemConditionName, 
                                CsObjectRecordName isStandbySystemConditionName, 
                                CsObjectRecordName isSystemActiveConditionName, 
                                CsObjectRecordName isSystemNotActiveConditionName, 
                                String hotStandbyComment, 
                                boolean mainSystem) {
      
      {
        AnStandbyMasterOptions.Builder config = anStandbyMaster.getConfig().newBuilder();
                  
        // The rebuilt master replaces the anStandbyMaster parameter, and the following lookups
        // read its config, which carries the same IPC client name and link identifier as before.
        anStandbyMaster = anStandbyMaster.newBuilder()
                                         .setDisabledHere(!mainSystem)
                                         .setFallback(!sorts.contains(anStandbyMaster.getSort()))
                                         .setComment(hotStandbyComment)
                                         .setConfig(config.build())
                                         .setMetaData(Migration20210910Utils.setGeneratedBy(addReplicationSystemIdentifier(anStandbyMaster.getMetaData(), mainSystemIdentifier), "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"))
                                         .build();
              
        newObjects.anStandbyMasters().replace(anStandbyMaster);
      }
      
      {
        // The IPC client is looked up in the main system's table by the master's link name; if it
        // is absent, the client and both stacks are left untouched.
        IpcClient ipcClient = mainSystemObjects.ipcClients().get(anStandbyMaster.getConfig().getLinkIpcClientName()).orElse(null);
        
        if (ipcClient != null) {
          IpcClientOptions.Builder config = ipcClient.getConfig().newBuilder();
          
          ipcClient = ipcClient.newBuilder()
                               .setDisabledHere(!mainSystem)
                               .setFallback(!sorts.contains(ipcClient.getSort()))
                               .setComment(hotStandbyComment)
                               .setConfig(config.build())
                               .setMetaData(Migration20210910Utils.setGeneratedBy(addReplicationSystemIdentifier(ipcClient.getMetaData(), mainSystemIdentifier), "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"))
                               .build();
                    
          newObjects.ipcClients().replace(ipcClient);
          
          {
            // The stacks are found by the names stored in the client's config; each one is
            // rewritten only if it exists, independently of the other.
            InStack inStack = mainSystemObjects.inStacks().get(ipcClient.getConfig().getInStackName()).orElse(null);
            
            if (inStack != null) {
              InOptions.Builder inConfig = inStack.getConfig().newBuilder();
              
              inStack = inStack.newBuilder()
                               .setDisabledHere(!mainSystem)
                               .setFallback(!sorts.contains(inStack.getSort()))
                               .setComment(hotStandbyComment)
                               .setConfig(inConfig.build())
                               .setMetaData(Migration20210910Utils.setGeneratedBy(addReplicationSystemIdentifier(inStack.getMetaData(), mainSystemIdentifier), "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"))
                               .build();
                                
              newObjects.inStacks().replace(inStack);
            }
          }
          
          {
            InsStack insStack = mainSystemObjects.insStacks().get(ipcClient.getConfig().getInsStackName()).orElse(null);
            
            if (insStack != null) {
              InsStackOptions.Builder insConfig = insStack.getConfig().newBuilder();
              
              insStack = insStack.newBuilder()
                                 .setDisabledHere(!mainSystem)
                                 .setFallback(!sorts.contains(insStack.getSort()))
                                 .setComment(hotStandbyComment)
                                 .setConfig(insConfig.build())
                                 .setMetaData(Migration20210910Utils.setGeneratedBy(addReplicationSystemIdentifier(insStack.getMetaData(), mainSystemIdentifier), "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"))
                                 .build();
                                  
              newObjects.insStacks().replace(insStack);
            }
          }
        }
      }
      
      AnStandbySlave anStandbySlave;
      {
        // The slave copies the master's link identifier, which is what findAnStandbySlave matches
        // on later iterations of migrate.
        AnStandbySlaveOptions.Builder objectConfig = AnStandbySlaveOptions.Builder.newInstance();
        objectConfig.setLinkIdentifier(anStandbyMaster.getConfig().getLinkIdentifier());

        AnStandbySlave.Builder builder = AnStandbySlave.Builder.newInstance(anStandbySlaveName, objectConfig.build());
        builder.setDisabledHere(mainSystem).setFallback(!sorts.contains(builder.getSort())).setComment(hotStandbyComment);
        // Unlike the master-side objects, the slave is tagged with the standby system identifier,
        // so it is associated with the opposite system; the generated-by marker is applied as a
        // second step on top of that metadata.
        builder.setMetaData(addReplicationSystemIdentifier(builder.getMetaData(), standbySystemIdentifier));
        builder.setMetaData(Migration20210910Utils.setGeneratedBy(builder.getMetaData(), "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"));
        anStandbySlave = builder.build();
      }
      
      newObjects.anStandbySlaves().replace(anStandbySlave);
      
      // The four condition names and both objects are passed together, so the conditions created
      // in this table refer to this table's master and slave.
      Migration20210910Utils.createLegacyConditionsReplacements(newObjects, 
                                                   isMasterSystemConditionName, 
                                                   isStandbySystemConditionName, 
                                                   isSystemActiveConditionName, 
                                                   isSystemNotActiveConditionName, 
                                                   anStandbyMaster, 
                                                   anStandbySlave, 
                                                   hotStandbyComment, 
                                                   sorts);
    }

    /**
     * Linear scan of the backend map; the first entry in the map's iteration order whose local
     * replication identifier equals the link wins, and no match gives empty.
     */
    private PbOptional<AnynodefeBackendName> findBackendName(PbIdentifier linkIdentifier) {
      for (Map.Entry<AnynodefeBackendName, Migration20210910BackendOptions> entry : fixBackendMap.entrySet()) {
        if (entry.getValue().getLocalBackendReplicationIdentifier().equals(linkIdentifier)) {
          return PbOptional.of(entry.getKey());
        }
      }
      
      return PbOptional.empty();
    }
    
    /**
     * Returns the first slave in the builder whose link identifier is present and equal; slaves
     * without a link never match.
     */
    private PbOptional<AnStandbySlave> findAnStandbySlave(CsObjectTable.Builder objects, PbIdentifier linkIdentifier) {
      for (AnStandbySlave anStandbySlave : objects.anStandbySlaves()) {
        if (anStandbySlave.getConfig().getLinkIdentifier().isPresent() &&
            anStandbySlave.getConfig().getLinkIdentifier().get().equals(linkIdentifier)) {
          return PbOptional.of(anStandbySlave);
        }
      }
      
      return PbOptional.empty();
    }
    
    private PbOptional<AnStandbyMaster> findAnStandbyMaster(CsObjectTable.Builder objects, PbIdentifier linkIdentifier) {
      for (AnStandbyMaster anStandbyMaster : objects.anStandbyMasters()) {
        if (anStandbyMaster.getConfig().getLinkIdentifier().isPresent() &&
            anStandbyMaster.getConfig().getLinkIdentifier().get().equals(linkIdentifier)) {
          return PbOptional.of(anStandbyMaster);
        }
      }
      
      return PbOptional.empty();
    }
    
    /**
     * Returns a copy of metaData with replication options under the nested "replication" store.
     * System identifiers are enabled, and the identifier set is replaced by the given identifier
     * or by an empty set. Missing outer or inner stores start empty, and other keys in existing
     * stores are kept because the new stores are built from the old ones. For example, if metaData
     * has no outer store and the identifier X is given, the result gains both stores, with
     * identifiers enabled and the set {X}.
     */
    private PbStore addReplicationSystemIdentifier(PbStore metaData, PbOptional<PbIdentifier> systemIdentifier) {
      PbArguments.checkNotNull(metaData, "metaData");
      PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
      
      PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
      if (anynodefeMetaDataStore == null) {
        anynodefeMetaDataStore = PbStore.getEmptyInstance();
      }
      
      PbStore replicationStore = anynodefeMetaDataStore.getStore("replication").orElse(null);
      if (replicationStore == null) {
        replicationStore = PbStore.getEmptyInstance();
      }
      
      // Restoring from an empty store yields the options' default state, which the builder below
      // then overrides for the two system-identifier fields.
      ReplicationOptions replication = ReplicationOptions.restore(replicationStore);

      PbIdentifierSet systemIdentifiers = PbIdentifierSet.getEmptyInstance();
      
      if (systemIdentifier.isPresent()) {
        systemIdentifiers = PbIdentifierSet.newInstance(systemIdentifier.get());
      }

      replication = replication.newBuilder()
                               .setSystemIdentifiersEnabled(true)
                               .setSystemIdentifiers(systemIdentifiers)
                               .build();
      
      replicationStore = replication.store();
      
      anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().setStore("replication", replicationStore).build();
      return metaData.newBuilder().setStore("anynodefe", anynodefeMetaDataStore).build();
    }
    
    /**
     * Writes a line-by-line comparison of the old and new object tables to the trace, for one
     * backend.
     */
    private void traceStoreComparison(Backend<?, ?> backend, 
                                      CsObjectTable oldObjects, 
                                      CsObjectTable newObjects) {
      
      PbArguments.checkNotNull(backend, "backend");
      PbArguments.checkNotNull(oldObjects, "oldObjects");
      PbArguments.checkNotNull(newObjects, "newObjects");
      
      // Storing and comparing both tables can be costly, so it is done only when the trace accepts
      // high-volume messages.
      if (isTrs.isAcceptingHighVolumeMessages()) {
        PbStore oldStore = oldObjects.store(false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE);
        PbStore newStore = newObjects.store(false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.ANYNODE);
        
        ArrayList<String> result = new ArrayList<>();
        // Each reported difference arrives as one string; below they are joined with newlines into
        // a single UTF-8 buffer that is attached to the trace message.
        PbStore.logComparison(result, "", oldStore, newStore);
        
        PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();
        for (String line : result) {
          bufferBuilder.appendUtf8(line + "\n");
        }
        
        isTrs.appendFmtBuffer(getClass(), "traceStoreComparison", "Comparison between old and new configuration. Backend: %s", bufferBuilder.build(), true, backend.getDisplayName());
      }
    }
    
    // State machine:
  
    private class IdleState extends StateMachine.State {
      
      /**
       * Keeps standby structs across runs of this state instance; it is turned into an immutable
       * map for RunningState when a start is pending and is released in leave.
       */
      private final StandbySystemStructMap.Builder intStandbySystems;
      
      public IdleState() {
        intStandbySystems = StandbySystemStructMap.Builder.newInstance();
      }
      
      @Override
      public void execute() {
        String trsMethod = "execute";
        
        // A halt request ends the task from the idle state without migrating.
        if (extHalt) { fixStateMachine.assignState(new EndState()); return; }
        
        // Brings the tracked set into line with the backend service: a newly available backend
        // gets a struct, and one that has disappeared is dropped and unsubscribed.
        for (AnynodefeBackendName remoteBackendName : fixBackendMap.keys()) {
          PbOptional<RemoteBackend> remoteBackend = fixBackendsService.getBackend(remoteBackendName);
          
          try {
            if (remoteBackend.isPresent() && !intStandbySystems.containsKey(remoteBackendName)) {
              StandbySystemStruct standbySystem = new StandbySystemStruct(remoteBackendName, remoteBackend.get());
              try {
                // The finally gives back the constructor's reference once the struct has been
                // handed to the builder.
                intStandbySystems.put(remoteBackendName, standbySystem);
              }
              finally {
                References.cleanup(standbySystem);
              }
            }
            else if (!remoteBackend.isPresent()) {
              PbOptional<StandbySystemStruct> standbySystem = intStandbySystems.removeAndGet(remoteBackendName);
              
              if (standbySystem.isPresent()) {
                standbySystem.get().backend.anynodeCsConfigurationService().value().removeUpdatedSignalable(isTask.asSignalable());
              }
            }
          }
          finally {
            // getBackend hands out a reference inside the optional, which is returned after each
            // iteration whether or not the backend was present.
            References.cleanup(remoteBackend);
          }
        }
        
        // Removes structs whose backend name is no longer a key of the backend map, unsubscribing
        // from their configuration service first.
        for (Iterator<StandbySystemStruct> standbySystems = intStandbySystems.values().iterator(); standbySystems.hasNext(); ) {
          StandbySystemStruct standbySystem = standbySystems.next();
          
          if (!fixBackendMap.containsKey(standbySystem.backendName)) {
            standbySystem.backend.anynodeCsConfigurationService().value().removeUpdatedSignalable(isTask.asSignalable());
            
            standbySystems.remove();
          }
        }
        
        boolean allStandbySystemsReady = true;
              
        for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
          // Subscribing makes this state run again when a standby configuration changes, for
          // example when it first becomes available.
          standbySystem.backend.anynodeCsConfigurationService().value().addUpdatedSignalable(isTask.asSignalable());
          
          // With no tracked standby systems the flag stays true, so to-do options are published
          // straight away.
          if (!standbySystem.backend.anynodeCsConfigurationService().value().get().isPresent()) { allStandbySystemsReady = false; }
        }
        
        // Options are published with running false when all configurations are present and
        // withdrawn otherwise; the signal fires only when presence changes, not on every run.
        if (allStandbySystemsReady) {
          if (!extToDoTaskOptions.isPresent()) {
            boolean running = false;
          
            extToDoTaskOptions = PbOptional.of(Migration20210910ToDoTaskOptions.newInstance(running));
            extToDoTaskOptionsUpdatedSignal.setAsserted();
            extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
          }
        } else {
          if (extToDoTaskOptions.isPresent()) {
            extToDoTaskOptions = PbOptional.empty();
            extToDoTaskOptionsUpdatedSignal.setAsserted();
            extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
          }
        }
        
        // A start does not wait for readiness: with options absent it still moves to RunningState,
        // which then fails if a standby configuration is missing.
        if (extStart) {
          if (extToDoTaskOptions.isPresent()) {
            boolean running = true;
          
            extToDoTaskOptions = PbOptional.of(Migration20210910ToDoTaskOptions.newInstance(running));
            extToDoTaskOptionsUpdatedSignal.setAsserted();
            extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            
            isTrs.append(getClass(), trsMethod, "Status set to \"running\".");
          }
          
          StandbySystemStructMap standbySystems = intStandbySystems.build();
          try {
            // RunningState retains the built map, so the finally can drop this method's reference
            // without freeing the structs.
            fixStateMachine.assignState(new RunningState(standbySystems));

            return;
          }
          finally {
            References.cleanup(standbySystems);
          }
        }
      }
      
      /**
       * Every subscription made in execute is removed here before the builder and its structs are
       * released.
       */
      @Override
      public void leave() {
        for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
          standbySystem.backend.anynodeCsConfigurationService().value().removeUpdatedSignalable(isTask.asSignalable());
        }
        
        References.cleanup(intStandbySystems);
      }
    }
    
    private class RunningState extends StateMachine.State {
      
      /**
       * One random token per run, used for every acquire, setAndSave and release, so all of them
       * refer to the same exclusive-access holder.
       */
      private final ExclusiveAccessToken fixToken;
      private final StandbySystemStructMap intStandbySystems;
      /**
       * Set just before each failure transition; leave publishes it in the to-do options.
       */
      private String intToDoTaskError;
      /**
       * Progress flags and results below let execute resume at the first unfinished step: it
       * returns while a future is pending and runs again when that future's end signal schedules
       * the task.
       */
      private boolean intCheckCompatibilityDone;
      private PbFutureResult<PbOptional<Void>, PbException> intMainSystemAcquireResult;
      private boolean intMainSystemAcquireEndDone;
      private boolean intStandbySystemsAcquireDone;
      private boolean intStandbySystemsAcquireEndDone;
      private CsConfigurationSystemData intMainSystemConfig;
      private boolean intStandbySystemsGetConfigDone;
      private CsConfiguration intMainSystemNewConfig;
      private PbFutureResult<CsConfigurationSystemData, PbException> intMainSystemSetValueResult;
      private boolean intMainSystemsSetValueEndDone;
      private boolean intStandbySystemsSetValueDone;
      private boolean intStandbySystemsSetValueEndDone;
      
      private RunningState(StandbySystemStructMap standbySystems) {
        fixToken = ExclusiveAccessToken.newRandomInstance();
        
        PbArguments.checkNotNull(standbySystems, "standbySystems");
        // Retained here and released in leave, so the map outlives IdleState's builder.
        intStandbySystems = References.retain(standbySystems);
      }
      
      @Override
      public void enter() {
        String trsMethod = "enter";
          
        isTrs.append(getClass(), trsMethod, "Migration started.");
      }
      
      @Override
      public void execute() {
        String trsMethod = "execute";
        
        // A halt between steps moves to EndState; leave still releases any exclusive access
        // already taken.
        if (extHalt) { fixStateMachine.assignState(new EndState()); return; }
        
        // The local system is checked first, then each standby; the first incompatibility records
        // an error and returns to IdleState before any lock is taken.
        if (!intCheckCompatibilityDone) {
          try {
            fixBackendsService.localBackend().anynodeCsConfigurationService().value().checkCompatibility();
          }
          catch (XzwoSystemIncompatibleException e) {
            intToDoTaskError = "Incompatibility with the main system detected.";
            
            isTrs.appendExceptionNotable(getClass(), trsMethod, intToDoTaskError, e);
            
            fixStateMachine.assignState(new IdleState());
            return;
          }
          
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            try {
              standbySystem.backend.anynodeCsConfigurationService().value().checkCompatibility();
            }
            catch (XzwoSystemIncompatibleException e) {
              intToDoTaskError = String.format("Incompatibility with the standby system detected. Backend: %s", standbySystem.backend.getDisplayName());
              
              isTrs.appendExceptionNotable(getClass(), trsMethod, intToDoTaskError, e);
              
              fixStateMachine.assignState(new IdleState());
              return;
            }
          }
          
          intCheckCompatibilityDone = true;
        }
        
        if (intMainSystemAcquireResult == null) {
          boolean enforce = true;
          ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
          
          isTrs.append(getClass(), trsMethod, "Acquiring main system exclusive access...");
          
          // enforce is true and the priority is standard; the future's end signal reschedules this
          // task.
          intMainSystemAcquireResult = fixBackendsService.localBackend().anynodeCsConfigurationService().value().acquireExclusiveAccess(fixToken, enforce, priority);
          intMainSystemAcquireResult.addEndSignalable(isTask.asSignalable());
        }
        
        if (!intMainSystemAcquireEndDone) {
          if (!intMainSystemAcquireResult.isEnd()) {
            return;
          }
          
          try {
            // get rethrows the failure of the acquire as a PbException, which is turned into the
            // to-do error.
            intMainSystemAcquireResult.get();
          }
          catch (PbException e) {
            intToDoTaskError = "Main system exclusive access could not be obtained.";
            
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Acquiring main system exclusive access failed.", e);
            
            fixStateMachine.assignState(new IdleState());
            return;
          }
          
          isTrs.append(getClass(), trsMethod, "Acquiring main system exclusive access successful.");
          
          intMainSystemAcquireEndDone = true;
        }
        
        // Requests for all standby systems are sent in one pass, before any of them is awaited.
        if (!intStandbySystemsAcquireDone) {
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            boolean enforce = true;
            ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
            
            isTrs.appendFmt(getClass(), trsMethod, "Acquiring standby system exclusive access... Backend: %s", standbySystem.backend.getDisplayName());
            
            standbySystem.acquireResult = standbySystem.backend.anynodeCsConfigurationService().value().acquireExclusiveAccess(fixToken, enforce, priority);
            standbySystem.acquireResult.addEndSignalable(isTask.asSignalable());
          }
          
          intStandbySystemsAcquireDone = true;
        }
        
        if (!intStandbySystemsAcquireEndDone) {
          // Results are consumed in map order; a pending one causes a return, and those already
          // handled have a null result and are skipped when execution resumes.
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            if (standbySystem.acquireResult != null) {
              if (!standbySystem.acquireResult.isEnd()) {
                return;
              }
              
              try {
                standbySystem.acquireResult.get();
              }
              catch (PbException e) {
                intToDoTaskError = String.format("Standby system \"%s\" exclusive access could not be obtained.", standbySystem.backend.getDisplayName());
            
                isTrs.appendFmtExceptionNotable(getClass(), trsMethod, "Acquiring standby system exclusive access failed. Backend: %s", e, standbySystem.backend.getDisplayName());
                
                fixStateMachine.assignState(new IdleState());
                return;
              }
              finally {
                // The result is cleared even on failure, so leave does not unsubscribe from it;
                // the acquired flag alone then decides whether release is needed.
                standbySystem.acquireResult = null;
              }
              
              standbySystem.acquired = true;
                
              isTrs.appendFmt(getClass(), trsMethod, "Acquiring standby system exclusive access successful. Backend: %s", standbySystem.backend.getDisplayName());
            }
          }
          
          intStandbySystemsAcquireEndDone = true;
        }
        
        // Configurations are read only after every lock is held, so they cannot change between
        // reading and saving under this token.
        if (intMainSystemConfig == null) {
          intMainSystemConfig = fixBackendsService.localBackend().anynodeCsConfigurationService().value().get().orElse(null);
          
          if (intMainSystemConfig == null) {
            intToDoTaskError = "The main system configuration is currently not available.";
            
            isTrs.appendNotable(getClass(), trsMethod, intToDoTaskError);
            
            fixStateMachine.assignState(new IdleState());
            return;
          }
        }
        
        if (!intStandbySystemsGetConfigDone) {
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            standbySystem.config = standbySystem.backend.anynodeCsConfigurationService().value().get().orElse(null);
          
            if (standbySystem.config == null) {
              intToDoTaskError = String.format("The standby system configuration is currently not available. Backend: %s", standbySystem.backend.getDisplayName());
            
              isTrs.appendNotable(getClass(), trsMethod, intToDoTaskError);
              
              fixStateMachine.assignState(new IdleState());
              return;
            }
          }

          intStandbySystemsGetConfigDone = true;
        }
        
        if (intMainSystemNewConfig == null) {
          // Runs once; migrate also fills newConfig for the standby systems it matched, and those
          // are the only ones traced and saved below.
          intMainSystemNewConfig = migrate(intMainSystemConfig, intStandbySystems);
          
          traceStoreComparison(fixBackendsService.localBackend(), intMainSystemConfig.getData().getObjects(), intMainSystemNewConfig.getObjects());
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            if (standbySystem.newConfig != null) {
              traceStoreComparison(standbySystem.backend, standbySystem.config.getData().getObjects(), standbySystem.newConfig.getObjects());
            }
          }
        }
        
        if (intMainSystemSetValueResult == null) {
          isTrs.append(getClass(), trsMethod, "Setting and saving main system configuration...");
          
          boolean preserveCsSystemIdentifier = true;
          
          // The new configuration is saved under the system identifier read before migration; the
          // preserve flag is true and the last argument is the fixed string "CONFIG".
          intMainSystemSetValueResult = fixBackendsService.localBackend().anynodeCsConfigurationService().value().setAndSave(fixToken, intMainSystemConfig.getSystemIdentifier(), intMainSystemNewConfig, preserveCsSystemIdentifier, "CONFIG");
          intMainSystemSetValueResult.addEndSignalable(isTask.asSignalable());
        }
        
        if (!intMainSystemsSetValueEndDone) {
          if (!intMainSystemSetValueResult.isEnd()) {
            return;
          }
          
          try {
            intMainSystemSetValueResult.get();
          }
          catch (PbException e) {
            intToDoTaskError = "The changed main system anynode configuration could not be committed.";
            
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Setting and saving main system configuration failed.", e);
            
            fixStateMachine.assignState(new IdleState());
            return;
          }
          
          isTrs.append(getClass(), trsMethod, "Setting and saving main system configuration successful.");
          
          intMainSystemsSetValueEndDone = true;
        }
        
        // The main save has to succeed before any standby save starts; standby systems without a
        // new configuration are not written.
        if (!intStandbySystemsSetValueDone) {
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            if (standbySystem.newConfig == null) { continue; }
            
            isTrs.appendFmt(getClass(), trsMethod, "Setting and saving standby system configuration... Backend: %s", standbySystem.backend.getDisplayName());
            
            boolean preserveCsSystemIdentifier = true;
            
            standbySystem.setValueResult = standbySystem.backend.anynodeCsConfigurationService().value().setAndSave(fixToken, standbySystem.config.getSystemIdentifier(), standbySystem.newConfig, preserveCsSystemIdentifier, "CONFIG");
            standbySystem.setValueResult.addEndSignalable(isTask.asSignalable());
          }
          
          intStandbySystemsSetValueDone = true;
        }
        
        // Awaited in the same way as the standby acquires: map order, return on the first pending
        // result, and results cleared once consumed.
        if (!intStandbySystemsSetValueEndDone) {
          for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
            if (standbySystem.setValueResult != null) {
              if (!standbySystem.setValueResult.isEnd()) {
                return;
              }
              
              try {
                standbySystem.setValueResult.get();
              }
              catch (PbException e) {
                intToDoTaskError = String.format("The changed standby system anynode configuration could not be committed. Backend: %s", standbySystem.backend.getDisplayName());
            
                isTrs.appendFmtExceptionNotable(getClass(), trsMethod, "Setting and saving standby system configuration failed. Backend: %s", e, standbySystem.backend.getDisplayName());
                
                fixStateMachine.assignState(new IdleState());
                return;
              }
              finally {
                standbySystem.setValueResult = null;
              }
              
              isTrs.appendFmt(getClass(), trsMethod, "Setting and saving main system configuration successful. Backend: %s", standbySystem.backend.getDisplayName());
            }
          }
          
          intStandbySystemsSetValueEndDone = true;
        }
        
        // Runs for every tracked standby backend, including those left unchanged, by setting the
        // enabled flag in its replication options and writing the options back.
        for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
          RemoteBackendOptions options = standbySystem.backend.getOptions();
          
          AnynodeConfigReplicationServiceOptions anynodeConfigReplication = options.getAnynodeConfigReplication().newBuilder().setEnabled(true).build();
          options = options.newBuilder().setAnynodeConfigReplication(anynodeConfigReplication).build();
          
          standbySystem.backend.setOptions(options);
          
          isTrs.appendFmt(getClass(), trsMethod, "Replication of was re-enabled. Backend: %s", standbySystem.backend.getDisplayName());
        }
        
        intDone = true;
        
        // Only success reaches this line; every failure above goes back to IdleState instead.
        fixStateMachine.assignState(new EndState());
      }
      
      @Override
      public void leave() {
        String trsMethod = "leave";
        
        isTrs.appendFmt(getClass(), trsMethod, "Migration end. Done: %b", intDone);
        
        // Clearing the flag lets startMigration be accepted again once the machine is back in
        // IdleState.
        extStart = false;
        
        // The main lock is released whenever its acquire was requested, whatever the outcome.
        if (intMainSystemAcquireResult != null) {
          intMainSystemAcquireResult.removeEndSignalable(isTask.asSignalable());
          
          fixBackendsService.localBackend().anynodeCsConfigurationService().value().releaseExclusiveAccess(fixToken);
        }
        
        for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
          if (standbySystem.acquireResult != null) {
            standbySystem.acquireResult.removeEndSignalable(isTask.asSignalable());
          }
          
          // For standby systems, the release decision rests on the acquired flag and on any
          // acquire result still pending.
          if (standbySystem.acquired || standbySystem.acquireResult != null) {
            standbySystem.backend.anynodeCsConfigurationService().value().releaseExclusiveAccess(fixToken);
          }
        }
        
        // Options are republished with running false, carrying the error text when a step failed;
        // on success EndState withdraws them right afterwards.
        if (extToDoTaskOptions.isPresent()) {
          boolean running = false;
          
          if (intToDoTaskError != null) {
            extToDoTaskOptions = PbOptional.of(Migration20210910ToDoTaskOptions.newInstance(running, intToDoTaskError));
          } else {
            extToDoTaskOptions = PbOptional.of(Migration20210910ToDoTaskOptions.newInstance(running));
          }
          
          extToDoTaskOptionsUpdatedSignal.setAsserted();
          extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
        }
        
        // Unsubscribes from save futures that may still be pending after a halt or failure, so
        // they do not reschedule the task later.
        if (intMainSystemSetValueResult != null) {
          intMainSystemSetValueResult.removeEndSignalable(isTask.asSignalable());
        }
        
        for (StandbySystemStruct standbySystem : intStandbySystems.values()) {
          if (standbySystem.setValueResult != null) {
            standbySystem.setValueResult.removeEndSignalable(isTask.asSignalable());
          }
        }
        
        References.cleanup(intStandbySystems);
      }
    }
    
    /**
     * Final state: withdraws any published to-do options, asserts the end signal and halts the
     * task.
     */
    private class EndState extends StateMachine.State {
  
      @Override
      public void execute() {
        if (extToDoTaskOptions.isPresent()) {
          extToDoTaskOptions = PbOptional.empty();
          extToDoTaskOptionsUpdatedSignal.setAsserted();
          extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
        }
      
        extEndSignal.setAsserted();
        
        haltTask();
      }
    }
    
    /**
     * Per-standby state shared between IdleState and RunningState; it retains its backend until
     * released. The mutable fields are filled step by step during a run and are read by leave.
     */
    private static final class StandbySystemStruct extends BaseReferenceCountedObject {
      
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, StandbySystemStruct.class);
      
      public final AnynodefeBackendName backendName;
      public final RemoteBackend backend;
      
      /**
       * Non-null only between sending the acquire request and consuming its result.
       */
      public PbFutureResult<PbOptional<Void>, PbException> acquireResult;
      /**
       * Set only after a successful acquire; from then on leave releases this backend's lock.
       */
      public boolean acquired;
      
      public CsConfigurationSystemData config;
      /**
       * Set by migrate only when a main-system master links to this backend; null means nothing is
       * saved for it.
       */
      public CsConfiguration newConfig;
      public PbFutureResult<CsConfigurationSystemData, PbException> setValueResult;
      
      public StandbySystemStruct(AnynodefeBackendName backendName, RemoteBackend backend) {
        super(SORT);
        
        PbArguments.checkNotNull(backendName, "backendName");
        PbArguments.checkNotNull(backend, "backend");
        
        this.backendName = backendName;
        this.backend = References.retain(backend);
      }
      
      @Override
      protected void onRelease() {
        References.cleanup(backend);
      }
    }
    
    /**
     * Immutable, reference-counted map from backend name to standby struct; its Builder is the
     * mutable form that IdleState fills, and the copy hooks let the base class convert between the
     * two.
     */
    private static final class StandbySystemStructMap extends PbRcBaseObjectMap<AnynodefeBackendName, StandbySystemStruct, StandbySystemStructMap.Builder, StandbySystemStructMap> {
      
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, StandbySystemStructMap.class);
      
      public static StandbySystemStructMap newEmptyInstance() { return new StandbySystemStructMap(ImmutableMap.of()); }
      
      private StandbySystemStructMap(ImmutableMap<AnynodefeBackendName, StandbySystemStruct> map) { super(SORT, map); }
      
      @Override
      protected StandbySystemStructMap copyOfImpl(ImmutableMap<AnynodefeBackendName, StandbySystemStruct> map) { return new StandbySystemStructMap(map); }
      
      @Override
      protected StandbySystemStructMap.Builder copyToBuilderImpl(ImmutableMap<AnynodefeBackendName, StandbySystemStruct> map) { return new StandbySystemStructMap.Builder(map); }
      
      private static final class Builder extends PbRcBaseObjectMap.Builder<AnynodefeBackendName, StandbySystemStruct, StandbySystemStructMap, StandbySystemStructMap.Builder> {
        
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, StandbySystemStructMap.Builder.class);
        
        public static StandbySystemStructMap.Builder newInstance() { return new StandbySystemStructMap.Builder(); }
        
        private Builder() { super(SORT); }
        private Builder(Map<AnynodefeBackendName, StandbySystemStruct> map) { super(SORT, map); }
        private Builder(StandbySystemStructMap source) { super(SORT, source); }
        
        @Override
        protected StandbySystemStructMap.Builder copyOfImpl(Map<AnynodefeBackendName, StandbySystemStruct> map) { return new StandbySystemStructMap.Builder(map); }
        
        @Override
        protected StandbySystemStructMap copyToMapImpl(HashMap<AnynodefeBackendName, StandbySystemStruct> map) { return new StandbySystemStructMap(ImmutableMap.copyOf(map)); }
      }
    }
  }
}
