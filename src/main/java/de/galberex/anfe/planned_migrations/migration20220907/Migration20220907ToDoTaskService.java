/*
 * Checks the configuration working copy for objects that a Microsoft Operator Connect or Teams
 * wizard preset created but whose trusted SAN list lacks entries that preset requires. It
 * publishes the result as an optional value holding two counts: network security profiles and
 * digital identity and trust objects. The value is empty when both counts are zero. The public
 * class takes its monitor, checks release and hands every call to the private Imp, which keeps the
 * last seen tables, the current value and a signal. startImpl schedules the task, each run listens
 * for config updates and recomputes only when a table changed, and release detaches that listener
 * and releases the retained service.
 */
package de.galberex.anfe.planned_migrations.migration20220907;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.DigitalIdentityAndTrustTable;
import de.galberex.anfe.config.config_status.object.NetworkSecurityProfileTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftOperatorConnectUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The to-do task service checks if the ::Migration20220907Service is necessary.
 */
public final class Migration20220907ToDoTaskService extends SyncHaltTaskTemplate {
  //--static-----------------------------------------------------------------------------------------------------------

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          AnynodefeModule.INSTANCE,
          Migration20220907ToDoTaskService.class
      );

  //--static/builder---------------------------------------------------------------------------------------------------

  public static Migration20220907ToDoTaskService newInstance(
      AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
      TraceAnchorFactory anchorFactory
  ) {
    // The finally block runs cleanup on the local imp reference whether the wrapper constructor
    // returns or throws, so this method keeps no reference of its own afterwards.
    Migration20220907ToDoTaskService.Imp imp = new Migration20220907ToDoTaskService.Imp(anynodeConfigWorkingCopyService, anchorFactory);
    try {
      return new Migration20220907ToDoTaskService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private Migration20220907ToDoTaskService(Migration20220907ToDoTaskService.Imp imp) {
    super(SORT, imp);
  }

  //--exposed----------------------------------------------------------------------------------------------------------

  public PbOptional<Migration20220907ToDoTaskOptions> getValue() {
    // Release is checked under the wrapper's monitor before the call is handed to Imp, which
    // checks again under its own monitor.
    synchronized (isMonitor) {
      checkReleased();
      return imp().getValue();
    }
  }

  /**
   * The value update signal occurs whenever the value changes.
   */
  public void addValueUpdatedSignalable(Signalable signalable) {
    // The null check runs before the monitor is taken, so a null argument is rejected without
    // locking.
    PbArguments.checkNotNull(signalable, "signalable");
    synchronized (isMonitor) {
      checkReleased();
      imp().addValueUpdatedSignalable(signalable);
    }
  }

  public void removeValueUpdatedSignalable(Signalable signalable) {
    PbArguments.checkNotNull(signalable, "signalable");
    synchronized (isMonitor) {
      checkReleased();
      imp().removeValueUpdatedSignalable(signalable);
    }
  }

  //--intern-----------------------------------------------------------------------------------------------------------

  private Imp imp() {
    // The cast cannot fail because the only constructor is handed an Imp by newInstance.
    return (Imp) imp;
  }

  //--implementation---------------------------------------------------------------------------------------------------

  private static final class Imp extends SyncHaltTaskTemplate.Imp {

    //--static---------------------------------------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Migration20220907ToDoTaskService.Imp.class
        );

    //--fields---------------------------------------------------------------------------------------------------------

    private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

    //--int------------------------------------------------------------------------------------------------------------

    private NetworkSecurityProfileTable intLastNetworkSecurityProfiles = ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
    /**
     * Both snapshots start as the empty tables. If the first run sees an empty or absent config,
     * both comparisons match, the run returns early and the value stays empty.
     */
    private DigitalIdentityAndTrustTable intLastDigitalIdentityAndTrusts = ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();

    //--ext------------------------------------------------------------------------------------------------------------

    private PbOptional<Migration20220907ToDoTaskOptions> extValue = PbOptional.empty();
    /**
     * The signal is asserted once and then replaced on each value change, so a signalable
     * registered before a change stays on the old asserted signal and must be added again to hear
     * the next change.
     */
    private Signal extValueUpdatedSignal = Signal.newInstance();

    //--builder--------------------------------------------------------------------------------------------------------

    private Imp(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, TraceAnchorFactory anchorFactory) {
      super(SORT, Migration20220907ToDoTaskService.class, anchorFactory);
      PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
      // Retained here and released only in onReleaseImpl, after the config listener has been
      // removed.
      this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
    }

    //--value----------------------------------------------------------------------------------------------------------

    public PbOptional<Migration20220907ToDoTaskOptions> getValue() {
      synchronized (isMonitor) {
        checkReleased();
        return extValue;
      }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");
      synchronized (isMonitor) {
        checkReleased();
        extValueUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");
      synchronized (isMonitor) {
        checkReleased();
        extValueUpdatedSignal.removeSignalable(signalable);
      }
    }

    //--implementation-------------------------------------------------------------------------------------------------

    @Override
    protected void startImpl() {
      // Starting only schedules the task, so the first check and the listener registration happen
      // in runImpl.
      isTask.schedule();
    }

    /**
     * Counts the network security profiles and digital identity and trusts created by a Microsoft wizard preset
     * that lack trusted SANs required by that preset.
     */
    protected void runImpl() {
      isTrs.append(getClass(), "run", "Checking...");
      // Listen to instance config changes
      this.fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

      // Only the optional config data is used; the revision in the pair is not read here.
      Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = this.fixAnynodeConfigWorkingCopyService.getConfig();

      NetworkSecurityProfileTable newNetworkSecurityProfiles;
      DigitalIdentityAndTrustTable newDigitalIdentityAndTrusts;
      if (config.getValue0().isPresent()) {
        newNetworkSecurityProfiles = config.getValue0().get().getData().getObjects().networkSecurityProfiles();
        newDigitalIdentityAndTrusts = config.getValue0().get().getData().getObjects().digitalIdentityAndTrusts();
      } else {
        // A missing config is treated like empty tables, so if config disappears after holding
        // objects, the change is detected and the value falls back to empty.
        newNetworkSecurityProfiles = ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
        newDigitalIdentityAndTrusts = ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();
      }
      boolean changes = false;
      if (intLastNetworkSecurityProfiles.equals(newNetworkSecurityProfiles)) {
        isTrs.append(getClass(), "run", "No changes in network security profiles.");
      } else {
        changes = true;
      }
      if (intLastDigitalIdentityAndTrusts.equals(newDigitalIdentityAndTrusts)) {
        isTrs.append(getClass(), "run", "No changes in digital identity and trusts.");
      } else {
        changes = true;
      }
      // With no change in either table the run ends here, leaving the value, the trace
      // configuration and the signal untouched.
      if (!changes) {
        return;
      }
      // The snapshots are replaced before counting, so the next run compares against the tables
      // this run counted.
      intLastNetworkSecurityProfiles = newNetworkSecurityProfiles;
      intLastDigitalIdentityAndTrusts = newDigitalIdentityAndTrusts;

      int networkSecurityProfilesToUpdate = 0;
      int digitalIdentityAndTrustsToUpdate = 0;

      for (NetworkSecurityProfile networkSecurityProfile : intLastNetworkSecurityProfiles) {
        NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();
        // Objects flagged to ignore this migration are never counted, whatever their SANs.
        if (metaData.isIgnoreMigration20220907()) {
          continue;
        }
        PbOptional<NodeWizardMetaData> nodeWizardMetaData = metaData.getNodeWizard();
        // Only objects carrying node wizard metadata can be tied to a preset, so all others are
        // skipped.
        if (!nodeWizardMetaData.isPresent()) {
          continue;
        }
        NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();
        OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();
        // Only profiles that set up their digital identity and trust inline are checked. A profile
        // that refers to a separate object by name is skipped here, and that object is judged in
        // the second loop by its own metadata.
        if (!setUpOrName.isValueV0() || !setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
          continue;
        }

        CryX509SanList necessaryTrustedSans;
        // The Operator Connect preset must match its name exactly and the Teams presets come from
        // a set; any other preset is skipped, so other wizard objects never count.
        if (nodeWizardMetaData.get().getPreset().equals(MicrosoftOperatorConnectUtils.NAME)) {
          necessaryTrustedSans = MicrosoftOperatorConnectUtils.getTrustedSans();
        } else if (Migration20220907Service.MS_TEAMS_PRESET_NAMES.contains(nodeWizardMetaData.get().getPreset())) {
          necessaryTrustedSans = MicrosoftTeamsUtils.getTrustedSans();
        } else {
          continue;
        }

        // The inline options held inside the profile are compared, not those of any standalone
        // object.
        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();
        CryX509SanList currentTrustedSans = digitalIdentityAndTrustOptions.getTrustedSans();
        CryX509SanList.Builder necessaryTrustedSansBuilder = necessaryTrustedSans.newBuilder();
        // This removes the configured SANs from a copy of the required ones, leaving only the
        // missing entries. Example: required {A, B} and configured {B, C} leave {A}, so the
        // profile counts. Extra configured SANs such as C have no effect.
        necessaryTrustedSansBuilder.removeAll(currentTrustedSans);
        necessaryTrustedSans = necessaryTrustedSansBuilder.build();
        boolean trustedSanMissing = !necessaryTrustedSans.isEmpty();
        if (trustedSanMissing) {
          networkSecurityProfilesToUpdate++;
        }
      }

      // Standalone digital identity and trust objects get the same opt-out, metadata and preset
      // checks as the profiles, but without the set-up filter, and are compared on their own
      // config.
      for (DigitalIdentityAndTrust digitalIdentityAndTrust : intLastDigitalIdentityAndTrusts) {
        DigitalIdentityAndTrustAnynodefeMetaData metaData = digitalIdentityAndTrust.getAnynodefeMetaData();
        if (metaData.isIgnoreMigration20220907()) {
          continue;
        }
        PbOptional<NodeWizardMetaData> nodeWizardMetaData = metaData.getNodeWizard();
        if (!nodeWizardMetaData.isPresent()) {
          continue;
        }

        CryX509SanList necessaryTrustedSans;
        if (nodeWizardMetaData.get().getPreset().equals(MicrosoftOperatorConnectUtils.NAME)) {
          necessaryTrustedSans = MicrosoftOperatorConnectUtils.getTrustedSans();
        } else if (Migration20220907Service.MS_TEAMS_PRESET_NAMES.contains(nodeWizardMetaData.get().getPreset())) {
          necessaryTrustedSans = MicrosoftTeamsUtils.getTrustedSans();
        } else {
          continue;
        }

        DigitalIdentityAndTrustOptions digitalIdentityAndTrustConfig = digitalIdentityAndTrust.getConfig();
        CryX509SanList currentTrustedSans = digitalIdentityAndTrustConfig.getTrustedSans();
        CryX509SanList.Builder necessaryTrustedSansBuilder = necessaryTrustedSans.newBuilder();
        necessaryTrustedSansBuilder.removeAll(currentTrustedSans);
        necessaryTrustedSans = necessaryTrustedSansBuilder.build();
        boolean trustedSanMissing = !necessaryTrustedSans.isEmpty();
        if (trustedSanMissing) {
          digitalIdentityAndTrustsToUpdate++;
        }
      }

      PbOptional<Migration20220907ToDoTaskOptions> newValue;
      // The value is present only when at least one count is nonzero. Example: two profiles and no
      // standalone objects missing SANs give a present value holding 2 and 0.
      if (networkSecurityProfilesToUpdate == 0 && digitalIdentityAndTrustsToUpdate == 0) {
        newValue = PbOptional.empty();
      } else {
        newValue = PbOptional.of(
            Migration20220907ToDoTaskOptions.newInstance(
                PbIntUnsigned.valueOf(networkSecurityProfilesToUpdate),
                PbIntUnsigned.valueOf(digitalIdentityAndTrustsToUpdate)
            )
        );
      }
      // A config change that leaves both counts as they were reaches this point but fires no
      // signal, because the new value equals the stored one.
      if (!newValue.equals(extValue)) {
        isTrs.append(getClass(), "run", "Value updated.");
        if (newValue.isPresent()) {
          // The trace configuration records the stored form of the current value, or an empty
          // store when nothing needs migrating.
          isTrs.setConfiguration(newValue.get().store());
        } else {
          isTrs.setConfiguration(PbStore.getEmptyInstance());
        }
        extValue = newValue;
        // Asserting first wakes every current subscriber, and swapping in a fresh signal leaves
        // later registrations unasserted until the next change.
        extValueUpdatedSignal.setAsserted();
        extValueUpdatedSignal = Signal.newInstance();
      } else {
        isTrs.append(getClass(), "run", "No changes.");
      }
    }

    //--release--------------------------------------------------------------------------------------------------------

    @Override
    protected void onReleaseImpl() {
      // This removes the same task signalable that runImpl registered, so config updates stop
      // triggering runs. The retained service is then released before the base class finishes its
      // own release.
      this.fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());
      References.cleanup(this.fixAnynodeConfigWorkingCopyService);
      super.onReleaseImpl();
    }
  }
}
