/*
 * Migrates the configuration's working copy by finding telephony-via-SIP stacks and SIP user agent
 * stacks made from one node wizard preset. Each one found either gets the expected settings or is
 * flagged to be skipped by this migration. The public methods check the service is not released
 * and forward to the inner Imp under the monitor. startMigration queues a Migration coroutine and
 * schedules the task, and each task run advances the queued migrations. A migration acquires
 * exclusive access, reads the config with its revision, builds a new object table and writes it
 * back with that revision. If access is lost during the write, it acquires access again and
 * rereads the config.
 */
package de.galberex.anfe.planned_migrations.migration20220629;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStackAnynodefeMetaData;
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
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class Migration20220629Service extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			Migration20220629Service.class);
	/**
	 * Local IRI template a matching telephony-via-SIP stack must hold; a stack that already has
	 * exactly this value is left unchanged.
	 */
	static final SipsnIri EXPECTED_LOCAL_SIP_DOMAIN = SipsnIri.newInstance("sip:tel.t-online.de");
	/**
	 * Node wizard preset a stack must have been created with to be considered; stacks from any
	 * other preset, or without node wizard data, are skipped.
	 */
	static final TelephonyStackPresetName EXPECTED_PRESET_NAME = TelephonyStackPresetName.newInstance("A09951CB-ED8D-41EC-B070-4FD75C95635F");

	// Constructor

	public static Migration20220629Service newInstance(AnynodeConfigWorkingCopyService initialAnynodeConfigWorkingCopyService,
			TraceAnchorFactory initialTraceAnchorFactory) {
		// The finally block cleans up this method's reference to the Imp on both the normal and
		// the throwing path; the new service reaches the Imp through the base class field.
		Imp imp = new Imp(initialAnynodeConfigWorkingCopyService, initialTraceAnchorFactory);
		try {
			return new Migration20220629Service(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private Migration20220629Service(Imp initialImp) {
		super(SORT, initialImp);
	}

	// Methods

	/**
	 * Should be called to start the migration.
	 *
	 * <p>
	 * The token is required to get exclusive access to the configuration. If it is
	 * absent, a random one is generated.
	 *
	 * <p>
	 * If the flag {@code initialIgnore} is set to true, objects that would need
	 * changes get a meta data flag to ignore the migration. If this flag is false,
	 * the plain values are overwritten with the values from the migration.
	 */
	public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> initialToken,
			boolean initialIgnore) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().startMigration(initialToken, initialIgnore);
		}
	}

	/**
	 * True only after runImpl has handled a halt and asserted the end signal.
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	public void addEndSignalable(Signalable initialSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(initialSignalable);
		}
	}

	public void removeEndSignalable(Signalable initialSignalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(initialSignalable);
		}
	}

	// Imp

	private Imp imp() {
		return (Imp) imp;
	}

	// -----------------------------------------------------------------------------
	// - Imp -
	// -----------------------------------------------------------------------------
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
		/**
		 * Migrations queued by startMigration and advanced by runImpl.
		 */
		private final PendingNoExceptCoroutineList intMigrationList = PendingNoExceptCoroutineList.newInstance();
		/**
		 * Asserted when runImpl handles a halt; read by isEnd and observed by the end signalables.
		 */
		private final Signal extEndSignal = Signal.newInstance();

		// Constructor

		private Imp(AnynodeConfigWorkingCopyService initialAnynodeConfigWorkingCopyService, TraceAnchorFactory initialTraceAnchorFactory) {
			super(SORT, Migration20220629Service.class, initialTraceAnchorFactory);
			PbArguments.checkNotNull(initialAnynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
			// Retained here and cleaned up in onReleaseImpl.
			fixAnynodeConfigWorkingCopyService = References.retain(initialAnynodeConfigWorkingCopyService);
		}

		// Methods

		public PbFutureResult<PbVoid, PbException> startMigration(PbOptional<ExclusiveAccessToken> initialToken,
				boolean initialIgnore) {
			synchronized (isMonitor) {
				checkReleased();
				Migration migration = new Migration(initialToken, initialIgnore);
				// Queueing and scheduling go together, because a migration only advances when the
				// task runs.
				intMigrationList.add(migration);
				isTask.schedule();
				// The future is returned before any work is done; it completes either with success
				// or with the exception that ended the migration.
				return migration.getMigrationResult();
			}
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable initialSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(initialSignalable);
			}
		}

		public void removeEndSignalable(Signalable initialSignalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(initialSignalable);
			}
		}

		@Override
		protected void startImpl() {
			// Runs the task once at start so migrations queued before start get processed.
			isTask.schedule();
		}

		@Override
		protected void runImpl() {

			// On halt each queued migration is processed once more: one still waiting for access
			// fails with Aborted, so the list can be asserted empty before the end signal is
			// raised and the task halts.
			if (extHalt) {
				intMigrationList.processAllAndAssertEmpty();
				extEndSignal.setAsserted();

				haltTask();

				return;
			}

			if (intMigrationList.isEmpty()) {
				return;
			}

			// A migration waiting on its access future has registered the task as signalable, so
			// it is advanced again when that future ends.
			intMigrationList.processAll();
		}

		@Override
		protected void onReleaseImpl() {
			// Releases the working copy service before the base class finishes its own release.
			References.cleanup(fixAnynodeConfigWorkingCopyService);

			super.onReleaseImpl();
		}

		// Migration
		private final class Migration extends PbNoExceptCoroutine<PbVoid> {
			// Fix

			private final ExclusiveAccessToken fixToken;
			/**
			 * True to flag matching objects to be skipped instead of rewriting their values.
			 */
			private final boolean fixIgnore;

			// Int

			private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;
			/**
			 * Exclusive access request in flight, null when none is; the field above holds the
			 * config read after access and its revision, and is null until then or after access is
			 * lost.
			 */
			private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;

			// Ext

			private SimpleFutureResult<PbVoid, PbException> extMigrationResult = SimpleFutureResult.newInstance();

			// Constructor

			public Migration(PbOptional<ExclusiveAccessToken> initialToken, boolean initialIgnore) {
				PbArguments.checkNotNull(initialToken, "token");

				// An absent token is replaced by a random one, so the same token serves both
				// acquireExclusiveAccess and setConfig.
				fixToken = initialToken.orElse(ExclusiveAccessToken.newRandomInstance());
				fixIgnore = initialIgnore;
			}

			// Methods

			public SimpleFutureResult<PbVoid, PbException> getMigrationResult() {
				return extMigrationResult;
			}

			@Override
			protected void processImpl() {
				// The loop repeats only when setConfig reports lost exclusive access; access is
				// then acquired again and the config reread, so the changes are built against the
				// revision being written.
				for (;;) {
					if (intConfigPair == null) {
						if (intAcquireAccessResult == null) {
							// A halt before any request is made fails the caller's future with
							// Aborted and still ends the coroutine through setResult.
							if (extHalt) {
								extMigrationResult.setException(PbException.newInstance("Aborted."));
								setResult(PbVoid.getInstance());
								return;
							}
							intAcquireAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(fixToken, true,
									ExclusiveAccessPriority.STANDARD);
						}

						if (!intAcquireAccessResult.isEnd()) {
							if (extHalt) {
								extMigrationResult.setException(PbException.newInstance("Aborted."));
								setResult(PbVoid.getInstance());
								return;
							}
							// Not finished yet: the task is woken when the access future ends, and
							// processImpl resumes with the same future.
							intAcquireAccessResult.addEndSignalable(isTask.asSignalable());
							return;
						}

						try {
							// get() rethrows a failed acquire; finally clears the future on every
							// path, so a retry after lost access starts a new request.
							intAcquireAccessResult.get();
						} catch (PbException e) {
							isTrs.appendExceptionNotable(getClass(), "processImpl",
									"Could not migrate objects. Exclusive access could not be acquired.", e);
							extMigrationResult.setException(e);
							setResult(PbVoid.getInstance());
							return;
						} finally {
							intAcquireAccessResult = null;
						}

						// The revision read together with the config is passed to setConfig later.
						intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
					}

					// Access was granted but the working copy holds no configuration, so the
					// migration fails.
					if (!intConfigPair.getValue0().isPresent()) {
						isTrs.appendNotable(getClass(), "processImpl", "Could not migrate objects. No configuration available.");
						extMigrationResult.setException(PbException.newInstance("No configuration available."));
						setResult(PbVoid.getInstance());
						return;
					}

					ConfigStatusConfiguration config = intConfigPair.getValue0().get().getData();
					// Changed objects are replaced into a builder made from the current table,
					// while the loops read the original table.
					ConfigStatusObjectTable.Builder newObjectTableBuilder = config.getObjects().newBuilder();

					for (TelephonyViaSipStack sipNode : config.getObjects().telephonyViaSipStacks()) {
						TelephonyViaSipStackAnynodefeMetaData metaData = sipNode.getAnynodefeMetaData();
						// A stack is only considered if it is not flagged to skip this migration
						// and was created by the node wizard with the expected preset.
						if (metaData.isIgnoreMigration20220629()) {
							continue;
						}
						if (!metaData.getNodeWizard().isPresent()) {
							continue;
						}
						if (!metaData.getNodeWizard().get().getPreset().equals(EXPECTED_PRESET_NAME)) {
							continue;
						}

						TelephonyViaSipOptions sipNodeConfig = sipNode.getConfig();
						TelephonyViaSipMap map = sipNodeConfig.getMap();
						TelephonyViaSipMapAddress mapAddress = map.getAddress();

						// A template equal to the expected domain needs nothing; an absent
						// template counts as needing the change.
						if (mapAddress.getLocalIriTemplate().isPresent()) {
							if (mapAddress.getLocalIriTemplate().get().equals(EXPECTED_LOCAL_SIP_DOMAIN)) {
								continue;
							}
						}

						// Example: for a matching stack with no template, false sets the expected
						// domain, while true only sets the metadata flag and leaves the template
						// absent.
						if (fixIgnore) {
							metaData = metaData.newBuilder().setIgnoreMigration20220629(true).build();
							sipNode = sipNode.newBuilder().setAnynodefeMetaData(metaData).build();
						} else {
							// The immutable values are rebuilt from the inside out (address, map,
							// options, stack) so the new stack carries the change.
							mapAddress = mapAddress.newBuilder().setLocalIriTemplate(EXPECTED_LOCAL_SIP_DOMAIN).build();
							map = map.newBuilder().setAddress(mapAddress).build();
							sipNodeConfig = sipNodeConfig.newBuilder().setMap(map).build();
							sipNode = sipNode.newBuilder().setConfig(sipNodeConfig).build();
						}

						newObjectTableBuilder.telephonyViaSipStacks().replace(sipNode, false);
					}

					for (SipUserAgentStack sipUserAgent : config.getObjects().sipUserAgentStacks()) {
						SipUserAgentStackAnynodefeMetaData metaData = sipUserAgent.getAnynodefeMetaData();
						if (metaData.isIgnoreMigration20220629()) {
							continue;
						}
						if (!metaData.getNodeWizard().isPresent()) {
							continue;
						}
						if (!metaData.getNodeWizard().get().getPreset().equals(EXPECTED_PRESET_NAME)) {
							continue;
						}

						SipUserAgentOptions sipUserAgentConfig = sipUserAgent.getConfig();

						// An unset dialog mode is judged by its default, so an agent relying on a
						// default other than REUSE_EARLY still needs a change.
						SipuaRegistrationDialogMode dialogMode = sipUserAgentConfig.getTweakRegistrationDialogMode()
								.orDefault(SipUserAgentOptions.getTweakRegistrationDialogModeDefault());
						boolean needsChanges = false;
						if (!dialogMode.equals(SipuaRegistrationDialogMode.REUSE_EARLY)) {
							needsChanges = true;
						}

						// An unset RFC 7044 value also uses its default, and an enabled value
						// needs a change; with mode REUSE_EARLY and RFC 7044 resolving to false,
						// the agent is skipped.
						if (sipUserAgentConfig.getRfc7044Enabled().orDefault(SipUserAgentOptions.getRfc7044EnabledDefault())) {
							needsChanges = true;
						}

						if (!needsChanges) {
							continue;
						}

						if (fixIgnore) {
							metaData = metaData.newBuilder().setIgnoreMigration20220629(true).build();
							sipUserAgent = sipUserAgent.newBuilder().setAnynodefeMetaData(metaData).build();
						} else {
							// Both settings are written explicitly, even one that already matched,
							// so the agent no longer depends on the defaults.
							sipUserAgentConfig = sipUserAgentConfig.newBuilder()
									.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE_EARLY).setRfc7044Enabled(false).build();
							sipUserAgent = sipUserAgent.newBuilder().setConfig(sipUserAgentConfig).build();
						}

						newObjectTableBuilder.sipUserAgentStacks().replace(sipUserAgent, false);
					}

					// The write below happens even when no object changed.
					config = config.newBuilder().setObjects(newObjectTableBuilder.build()).build();

					try {
						fixAnynodeConfigWorkingCopyService.setConfig(fixToken, PbOptional.of(intConfigPair.getValue0().get().getSystemIdentifier()),
								config, Overwrite.nothing(), PbOptional.of(intConfigPair.getValue1()));
					} catch (NoExclusiveAccessException e) {
						// Clearing intConfigPair sends the loop back to acquire access and reread
						// the config.
						isTrs.append(getClass(), "processImpl", "Lost exclusive access. Try again...");
						intConfigPair = null;
						continue;
					} catch (PbException e) {
						isTrs.appendExceptionNotable(getClass(), "processImpl", "Could not migrate objects. Could not set config.", e);
						extMigrationResult.setException(e);
						setResult(PbVoid.getInstance());
						return;
					}

					break;
				}

				// Reached only after a successful write; completes the caller's future, then ends
				// the coroutine.
				extMigrationResult.set(PbVoid.getInstance());
				setResult(PbVoid.getInstance());

			}

		}
	}
}
