/*
 * Queues requests to migrate the configuration held by a working-copy service and runs them one at
 * a time on an async task. Each request acquires exclusive access and reads the config with its
 * revision. It then checks the trusted SANs of network security profiles and digital identity and
 * trust objects made by the node wizard with a Microsoft Operator Connect or Teams preset. Missing
 * SANs are either added or, when ignore is set, the object is only flagged. The config is written
 * back against the read revision, and the whole request is retried if exclusive access is lost.
 * The public class only locks and delegates to the inner Imp; halting aborts every queued request
 * and then raises the end signal.
 */
package de.galberex.anfe.planned_migrations.migration20220907;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftOperatorConnectUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.OneOf;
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
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class Migration20220907Service extends AsyncHaltTaskTemplate{
    /**
     * Passed to the base constructor as the reference-counted kind of the outer service object;
     * Imp has its own sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220907Service.class);
    /**
     * Presets that need the Teams trusted SAN list; the Operator Connect preset is tested
     * separately and first, so it never falls through to this list.
     */
    public static final ImmutableList<TelephonyStackPresetName> MS_TEAMS_PRESET_NAMES = ImmutableList.of(MicrosoftTeamsDirectRoutingUtils.NAME, MicrosoftTeamsDirectRoutingCarrierUtils.NAME, MicrosoftTeamsLocalMediaOptimizationUtils.NAME);

    public static Migration20220907Service newInstance(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,  TraceAnchorFactory anchorFactory){
        // The service retains the imp; cleaning up the local reference in finally releases it also
        // when construction throws.
        Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
        try{
            return new Migration20220907Service(imp);
        }
        finally {
            References.cleanup(imp);
        }
    }
    
    /**
     * Reached only through newInstance, which supplies a freshly built Imp that the base class
     * holds.
     */
    private Migration20220907Service(Imp imp){
        super(SORT, imp);
    }

    /**
     * Queues a migration and returns its result; ignore makes affected objects be flagged instead
     * of getting the missing SANs.
     */
    public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> token, boolean ignore){
        // Every public method follows this pattern: lock the outer monitor, call checkReleased,
        // then delegate to the Imp, which repeats the same steps under its own monitor.
        synchronized(isMonitor){
            checkReleased();
            return imp().startMigration(token, ignore);
        }
    }

    /**
     * Turns true once the halt branch of runImpl has drained all queued migrations and asserted
     * the end signal.
     */
    public boolean isEnd(){
        synchronized(isMonitor){
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * The signalable is told when the end signal is asserted, which happens only after a halt.
     */
    public void addEndSignalable(Signalable signalable){
        synchronized(isMonitor){
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable){
        synchronized(isMonitor){
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The base class keeps the Imp given in the constructor under its general type; this cast
     * recovers the concrete type for delegation.
     */
    private Imp imp(){
        return (Imp)imp;
    }

    /**
     * Owns the queue, the end signal and the retained working-copy service; all migration work
     * runs on the base class task through runImpl.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp{
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Retained in the constructor and released in onReleaseImpl, so it stays usable for every
         * migration queued during the Imp's lifetime.
         */
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

        /**
         * Pending migration coroutines; one stays queued while it waits for exclusive access and
         * is resumed on the next task run.
         */
        private final PendingNoExceptCoroutineList intMigrationList = PendingNoExceptCoroutineList.newInstance();

        /**
         * Asserted exactly once, in the halt branch of runImpl, after the queue is drained.
         */
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, TraceAnchorFactory anchorFactory){
            super(SORT, Migration20220907Service.class, anchorFactory);

            // Checked before retain, so a null service fails construction and nothing is retained.
            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
        }

        public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> token, boolean ignore){
            synchronized(isMonitor){
                checkReleased();

                // The migration's future is created with it and handed back to the caller; it
                // completes only when the task later processes the migration.
                Migration migration = new Migration(token, ignore);
                intMigrationList.add(migration);
                // Adding to the list alone does nothing; scheduling makes runImpl run and pick up
                // the new entry.
                isTask.schedule();
                return migration.getMigrationResult();
             }
        }

        public boolean isEnd(){
            synchronized(isMonitor){
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable){
            synchronized(isMonitor){
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable){
            synchronized(isMonitor){
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl(){
            // Scheduling on start lets migrations queued before start be processed without waiting
            // for another startMigration call.
            isTask.schedule();
        }

        @Override
        protected void runImpl(){
            // On halt, pending migrations are processed once more; each sees extHalt before or
            // while acquiring and completes with "Aborted.", so the list must end empty before the
            // end signal is raised.
            if(extHalt){
                intMigrationList.processAllAndAssertEmpty();
                extEndSignal.setAsserted();
                haltTask();
                return;
            }

            // Nothing queued: stay idle until startMigration schedules the task again.
            if(intMigrationList.isEmpty()){
                return;
            }

            // Runs processImpl of each pending migration; one waiting on an acquire returns early
            // and is resumed when that acquire's end signal schedules the task again.
            intMigrationList.processAll();
        }

        @Override

        protected void onReleaseImpl(){
            // Releases the working copy service retained in the constructor before the base class
            // release.
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            // Runs after the service reference is cleaned up, so the base class release comes
            // last.
            super.onReleaseImpl();
        }

        /**
         * One queued request; its fields keep progress between resumptions, so a migration that
         * returned while waiting continues where it stopped.
         */
        private final class Migration extends PbNoExceptCoroutine<PbVoid>{
            private final ExclusiveAccessToken fixToken;
            /**
             * When true, objects missing SANs get the ignore flag set instead of new SANs.
             */
            private final boolean fixIgnore;

            /**
             * Config and revision read while holding exclusive access; null means access must be
             * acquired again and the config re-read.
             */
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;
            /**
             * The pending acquire, kept so a resumed pass waits on it instead of starting a second
             * one; null when no acquire is in flight.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;

            /**
             * The caller-facing outcome; the coroutine result is always PbVoid, so errors reach
             * the caller only through this future.
             */
            private SimpleFutureResult<PbVoid, PbException> extMigrationResult = SimpleFutureResult.newInstance();

            public Migration(PbOptional<ExclusiveAccessToken> token, boolean fixIgnore){
                PbArguments.checkNotNull(token, "token");

                // Without a caller token a fresh random one is used, so this migration holds its
                // own exclusive access.
                this.fixToken = token.orElse(ExclusiveAccessToken.newRandomInstance());
                this.fixIgnore = fixIgnore;
            }

            public SimpleFutureResult<PbVoid, PbException> getMigrationResult(){
                return extMigrationResult;
            }

            protected void processImpl(){
                // Loops only to retry after losing exclusive access; every other path sets a
                // result and returns.
                while(true){
                    if(intConfigPair == null){
                        if(intAcquireAccessResult == null){
                            // Halt is checked before asking for access, so no acquire is started
                            // once the service is halting.
                            if(extHalt){
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            // Uses the same token that setConfig later passes, so the write runs
                            // under the access acquired here.
                            intAcquireAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(fixToken, true, ExclusiveAccessPriority.STANDARD);
                        }

                        if(!intAcquireAccessResult.isEnd()){
                            // A halt while the acquire is still pending aborts at once instead of
                            // waiting for access.
                            if(extHalt){
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }
                            
                            // The coroutine returns and is resumed by the task when the acquire
                            // result ends; processImpl re-enters the loop with
                            // intAcquireAccessResult still set and skips a second acquire.
                            intAcquireAccessResult.addEndSignalable(isTask.asSignalable());
                            return;
                        }
                        try{
                            // Rethrows the acquire failure as PbException, which ends this
                            // migration without a retry.
                            intAcquireAccessResult.get();
                            //successful.
                        }
                        catch(PbException e){
                            isTrs.appendExceptionNotable(getClass(), "processImpl", "Could not migrate objects. Exclusive access could not be acquired.", e);
                            extMigrationResult.setException(e);
                            setResult(PbVoid.getInstance());
                            return;
                        }
                        finally{
                            // Cleared in every outcome so a later pass starts a fresh acquire
                            // instead of re-reading a consumed result.
                            intAcquireAccessResult = null;
                        }

                        // Config and revision are read together after access is held, so the later
                        // write can be checked against this exact revision.
                        intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
                    }

                    // An absent config ends the migration with an exception rather than writing
                    // anything.
                    if(!intConfigPair.getValue0().isPresent()){
                        isTrs.appendNotable(getClass(), "processImpl", "Could not migrate objects. No configuration available.");
                        extMigrationResult.setException(PbException.newInstance("No configuration available."));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Both loops read objects from this config; changes go only into
                    // newObjectTableBuilder.
                    ConfigStatusConfiguration config = intConfigPair.getValue0().get().getData();
                    // The builder starts as a copy of the current table, so objects that are not
                    // replaced are written back unchanged.
                    ConfigStatusObjectTable.Builder newObjectTableBuilder = config.getObjects().newBuilder();

                    for(NetworkSecurityProfile networkSecurityProfile : config.getObjects().networkSecurityProfiles()){
                        NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();
                        // Objects flagged by an earlier run with ignore set are skipped for good.
                        if(metaData.isIgnoreMigration20220907()) continue;

                        PbOptional<NodeWizardMetaData> nodeWizardMetaData = metaData.getNodeWizard();
                        // Only objects carrying node wizard metadata, which names the preset, are
                        // considered.
                        if(!nodeWizardMetaData.isPresent()) continue;

                        NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();
                        OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();

                        // Only profiles with their own identity and trust set up below carry
                        // private options to migrate; a profile referring to a named record is
                        // left alone.
                        if(!setUpOrName.isValueV0() || !setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) continue;

                        CryX509SanList necessaryTrustedSans;
                        if(nodeWizardMetaData.get().getPreset().equals(MicrosoftOperatorConnectUtils.NAME)){
                            necessaryTrustedSans = MicrosoftOperatorConnectUtils.getTrustedSans();
                        }
                        else if(MS_TEAMS_PRESET_NAMES.contains(nodeWizardMetaData.get().getPreset())){
                            necessaryTrustedSans = MicrosoftTeamsUtils.getTrustedSans();
                        }
                        else continue;

                        
                        // These are the options that belong to the profile itself, used because
                        // the set-up check above passed.
                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();
                        CryX509SanList currentTrustedSans = digitalIdentityAndTrustOptions.getTrustedSans();

                        CryX509SanList.Builder necessaryTrustedSansBuilder = necessaryTrustedSans.newBuilder();
                        // Leaves only the required SANs not yet trusted. Example: required {a, b},
                        // current {b, c} gives {a}, so the profile is changed; required {a},
                        // current {a, c} gives {}, so it is skipped.
                        necessaryTrustedSansBuilder.removeAll(currentTrustedSans);
                        necessaryTrustedSans = necessaryTrustedSansBuilder.build();
                        // Example: Operator Connect preset, required list {x}, current {x} leaves
                        // {} and the profile is not touched at all.
                        boolean trustedSanMissing = !necessaryTrustedSans.isEmpty();

                        if(trustedSanMissing){
                            // With ignore set, the SANs stay untouched and the object is only
                            // flagged, so later runs skip it at the isIgnoreMigration20220907
                            // check.
                            if(fixIgnore){
                                metaData = metaData.newBuilder().setIgnoreMigration20220907(true).build();
                                // Only the metadata changes here; the profile's config and its
                                // trusted SANs stay as read.
                                networkSecurityProfile = networkSecurityProfile.newBuilder().setAnynodefeMetaData(metaData).build();
                            }
                            else{
                                CryX509SanList.Builder currentTrustedSansBuilder = currentTrustedSans.newBuilder();
                                // Adds just the missing SANs, so existing trusted SANs, including
                                // extra ones, are kept.
                                currentTrustedSansBuilder.addAll(necessaryTrustedSans);
                                currentTrustedSans = currentTrustedSansBuilder.build();

                                digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setTrustedSans(currentTrustedSans).build();
                                networkSecurityProfileConfig = networkSecurityProfileConfig.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
                                // Rebuilt from the inside out, since each layer is immutable and
                                // has to be rebuilt with its new child.
                                networkSecurityProfile = networkSecurityProfile.newBuilder().setConfig(networkSecurityProfileConfig).build();
                            }
                            //add to build to write to cs.
                            newObjectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile, false);
                        }
                    }

                    // Handled like profiles, but with no set-up-below check, since the trusted
                    // SANs sit directly in the object's config.
                    for(DigitalIdentityAndTrust digitalIdentityAndTrust : config.getObjects().digitalIdentityAndTrusts()){
                        DigitalIdentityAndTrustAnynodefeMetaData metaData = digitalIdentityAndTrust.getAnynodefeMetaData();
                        if(metaData.isIgnoreMigration20220907()) continue;

                        PbOptional<NodeWizardMetaData> nodeWizardMetaData = metaData.getNodeWizard();
                        if(!nodeWizardMetaData.isPresent()) continue;

                        CryX509SanList necessaryTrustedSans;
                        if(nodeWizardMetaData.get().getPreset().equals(MicrosoftOperatorConnectUtils.NAME)){
                            necessaryTrustedSans = MicrosoftOperatorConnectUtils.getTrustedSans();
                        }
                        else if(MS_TEAMS_PRESET_NAMES.contains(nodeWizardMetaData.get().getPreset())){
                            necessaryTrustedSans = MicrosoftTeamsUtils.getTrustedSans();
                        }
                        else continue;

                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustConfig = digitalIdentityAndTrust.getConfig();
                        CryX509SanList currentTrustedSans = digitalIdentityAndTrustConfig.getTrustedSans();

                        CryX509SanList.Builder necessaryTrustedSansBuilder = necessaryTrustedSans.newBuilder();
                        // Same difference as for profiles: only required SANs absent from the
                        // current list remain.
                        necessaryTrustedSansBuilder.removeAll(currentTrustedSans);
                        necessaryTrustedSans = necessaryTrustedSansBuilder.build();
                        boolean trustedSanMissing = !necessaryTrustedSans.isEmpty();

                        if(trustedSanMissing){
                            // Same choice as for profiles: flag the object instead of adding SANs.
                            if(fixIgnore){
                                metaData = metaData.newBuilder().setIgnoreMigration20220907(true).build();
                                digitalIdentityAndTrust = digitalIdentityAndTrust.newBuilder().setAnynodefeMetaData(metaData).build();
                            }
                            else{
                                CryX509SanList.Builder currentTrustedSansBuilder = currentTrustedSans.newBuilder();
                                currentTrustedSansBuilder.addAll(necessaryTrustedSans);
                                currentTrustedSans = currentTrustedSansBuilder.build();

                                digitalIdentityAndTrustConfig = digitalIdentityAndTrustConfig.newBuilder().setTrustedSans(currentTrustedSans).build();
                                digitalIdentityAndTrust = digitalIdentityAndTrust.newBuilder().setConfig(digitalIdentityAndTrustConfig).build();
                            }
                            //add to build to write to cs.
                            newObjectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust, false);
                        }
                    }
                    // The config always gets the rebuilt table, even when no object was replaced.
                    config = config.newBuilder().setObjects(newObjectTableBuilder.build()).build();
                    try{
                        // Writes the migrated config under the same token and only against the
                        // revision it was read at; the null metadata-less objects never reach the
                        // builder, so an unchanged table is written back as read.
                        fixAnynodeConfigWorkingCopyService.setConfig(fixToken, PbOptional.of(intConfigPair.getValue0().get().getSystemIdentifier()), config, Overwrite.nothing(), PbOptional.of(intConfigPair.getValue1()));
                    }
                    catch(NoExclusiveAccessException e){
                        //try again.
                        isTrs.append(getClass(), "processImpl", "Lost exclusive access. Try again...");
                        // Dropping the config pair makes the next loop pass acquire exclusive
                        // access again and re-read the config, so the migration is recomputed from
                        // the latest revision instead of the stale one.
                        intConfigPair = null;
                        continue;
                    }
                    catch(PbException e){
                        // Any other write failure ends the migration with that exception and no
                        // retry.
                        isTrs.appendExceptionNotable(getClass(), "processImpl", "Could not migrate objects. Could not set config.", e);
                        extMigrationResult.setException(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    //success.
                    extMigrationResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;
                }
            }
        }
    }
}
