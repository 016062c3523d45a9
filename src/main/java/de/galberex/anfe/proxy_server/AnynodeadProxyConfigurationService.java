/*
 * Keeps the repository proxy setting of anynodead in line with the local proxy server
 * configuration by running a state machine on an asynchronous task. The task first waits for the
 * anynodead session establisher to finish startup, then asks for the admin capabilities and stops
 * unless CONFIGURE_PROXY is among the known flags. It then reads the current proxy configuration
 * into intOptions and idles, comparing that value with the local options converted by
 * ProxyServerOptionsUtils.toAnynodeAd. When they differ, it writes the local value and reads it
 * back. Each task run advances one state step, and runs are triggered by option updates, startup
 * completion, session updates and the end of pending requests. A halt request moves any state to
 * EndState, which stops the task.
 */
package de.galberex.anfe.proxy_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.AnaAdminCapabilitiesResponseData;
import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyData;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

public class AnynodeadProxyConfigurationService
		extends AsyncHaltTaskTemplate {

	/**
	 * Identifies this reference-counted type; the wrapper and its Imp are both constructed with
	 * it.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(
					AnynodefeModule.INSTANCE,
					AnynodeadProxyConfigurationService.class);

	/**
	 * The finally block drops the reference held by the local imp variable, also when the wrapper
	 * constructor throws.
	 */
	public static final AnynodeadProxyConfigurationService newInstance(
			ProxyServerConfigurationService proxyServerConfigurationService,
			XzwoSystemSessionEstablisher anynodeadXzwoSystemSessionEstablisher,
			TraceAnchorFactory anchorFactory) {

		Imp imp = new Imp(
				proxyServerConfigurationService,
				anynodeadXzwoSystemSessionEstablisher, anchorFactory);
		try {
			return new AnynodeadProxyConfigurationService(SORT, imp);
		} finally {
			References.cleanup(imp);
		}
	}

	protected AnynodeadProxyConfigurationService(
			ReferenceCountedObjectSort sort,
			Imp imp) {

		super(sort, imp);

	}

	/**
	 * Returns the proxy data last read from or sent to anynodead, or the default instance before
	 * the first successful read; fails once the service is released.
	 */
	public AnaAdminRepositoryProxyData getOptions() {

		synchronized (isMonitor) {
			checkReleased();

			return imp().getOptions();
		}
	}

	private Imp imp() {

		return (Imp)imp;
	}

	static final class Imp
			extends AsyncHaltTaskTemplate.Imp {

		private final ProxyServerConfigurationService fixProxyServerConfigurationService;
		private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
		/**
		 * Drives the states below; runImpl advances it one step per task run.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();

		/**
		 * Delays re-reading the anynodead configuration: 60 seconds after a failed or empty read,
		 * 5 seconds after a local change is sent.
		 */
		private final Timer intTimer = isTask.newTimer();
		/**
		 * Proxy data believed to be active in anynodead. A read sets it, IdleState replaces it
		 * with the desired value before writing, and getOptions exposes it under isMonitor.
		 */
		private AnaAdminRepositoryProxyData intOptions = AnaAdminRepositoryProxyData
				.getDefaultInstance();
		/**
		 * Set when reading fails so that IdleState immediately goes back to reading, with the
		 * pending timer spacing the retry.
		 */
		private boolean readError = false;

		protected Imp(
				ProxyServerConfigurationService proxyServerConfigurationService,
				XzwoSystemSessionEstablisher anynodeadXzwoSystemSessionEstablisher,
				TraceAnchorFactory anchorFactory) {

			super(SORT, AnynodeadProxyConfigurationService.class, anchorFactory);
			PbArguments.checkNotNull(proxyServerConfigurationService,
					"proxyServerConfigurationService");
			PbArguments.checkNotNull(anynodeadXzwoSystemSessionEstablisher,
					"anynodeadXzwoSystemSessionEstablisher");

			// Both collaborators are retained here and cleaned up in onReleaseImpl.
			this.fixProxyServerConfigurationService = References
					.retain(proxyServerConfigurationService);
			this.fixAnynodeadSessionEstablisher = References
					.retain(anynodeadXzwoSystemSessionEstablisher);
			this.fixProxyServerConfigurationService
					.completeAnchor(isTrs.parentAnchorFactory());
			this.fixAnynodeadSessionEstablisher
					.completeAnchor(isTrs.parentAnchorFactory());

			anchorFactory.createAndComplete(isTrs);
		}

		public AnaAdminRepositoryProxyData getOptions() {

			synchronized (isMonitor) {
				checkReleased();

				return intOptions;
			}
		}

		@Override
		protected void startImpl() {

			// The state machine gets its first state before the signalables are registered and the
			// task is scheduled, so the first run already has a state to proceed.
			fixStateMachine.start(new WaitForStartupCompletedState());
			fixProxyServerConfigurationService.addOptionsUpdatedSignalable(isTask
					.asSignalable());
			fixAnynodeadSessionEstablisher.addStartupCompletedSignalable(isTask
					.asSignalable());
			isTask.schedule();
		}

		@Override
		protected void runImpl() {

			fixStateMachine.proceed();
		}

		@Override
		protected void onReleaseImpl() {

			super.onReleaseImpl();
			References.cleanup(fixProxyServerConfigurationService);
			References.cleanup(fixAnynodeadSessionEstablisher);
			// Releases the references retained in the constructor and the timer created from the
			// task.
			References.cleanup(intTimer);
		}

		private class WaitForStartupCompletedState
				extends StateMachine.State {

			@Override
			public void enter() {

			}

			@Override
			public void execute() {

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
				} else if (fixAnynodeadSessionEstablisher.isStartupCompleted()) {
					fixStateMachine.assignState(new CheckCapabilitiesSate());
				}
			}

			@Override
			public void leave() {

			}
		}

		private class CheckCapabilitiesSate
				extends StateMachine.State {

			private PbFutureResult<AnaAdminCapabilitiesResponseData, PbException> getCapabilitiesResult;

			@Override
			public void enter() {

			}

			@Override
			public void execute() {

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// The capabilities request is issued only once per state instance. Without a
				// session, the state registers for session updates and retries on the next run.
				if (getCapabilitiesResult == null) {
					PbOptional<XzwoSystemSession> session = fixAnynodeadSessionEstablisher
							.getSession();
					try {
						if (!session.isPresent()) {
							fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask
									.asSignalable());
							return;
						}

						getCapabilitiesResult = session.get().anaAdmin().getAdminCapabilities();
						getCapabilitiesResult.addEndSignalable(isTask.asSignalable());
					} finally {
						// The session optional is released whether or not a request was issued,
						// since the pending future is what the state keeps.
						References.cleanup(session);
					}

				}

				// Unlike the other request states, this one falls through right after issuing the
				// request, so a result that has already ended is handled in the same run.
				if (!getCapabilitiesResult.isEnd()) {
					return;
				}

				try {
					PbFlagSet<AnaAdminCapability> capabilities = getCapabilitiesResult.get()
							.getCapabilities();

					// Only known flags are consulted; unless CONFIGURE_PROXY is among them, the
					// service stops without touching the proxy configuration.
					if (capabilities.getKnownFlags().contains(AnaAdminCapability.CONFIGURE_PROXY)) {
						fixStateMachine.assignState(new GetAnynodeadProxyConfigState());
					} else {
						isTrs.append(
								getClass(),
								"execute",
								"aynodead doesn't support proxy configuration.");
						fixStateMachine.assignState(new EndState());
					}
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(
							getClass(),
							"execute",
							"Error reading anynodead capabilities",
							e,
							false);
					fixStateMachine.assignState(new EndState());
				}
			}

			@Override
			public void leave() {

			}
		}

		private class GetAnynodeadProxyConfigState
				extends StateMachine.State {

			private PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException> getProxySettignsResult;

			@Override
			public void enter() {

				isTrs.append(
						getClass(),
						"enter",
						"Reading anynodead proxy settings...");
			}

			@Override
			public void execute() {

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// A running timer suspends the read. This is how the 5 second delay after a write
				// and the 60 second delay after a failed read take effect.
				if (intTimer.isScheduled()) {
					return;
				}

				if (getProxySettignsResult == null) {
					PbOptional<XzwoSystemSession> session = fixAnynodeadSessionEstablisher
							.getSession();
					try {
						if (!session.isPresent()) {
							fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask
									.asSignalable());
							return;
						}

						getProxySettignsResult = session.get().anaAdmin().getProxyConfiguration();
						getProxySettignsResult.addEndSignalable(isTask.asSignalable());
					} finally {
						References.cleanup(session);
					}
					return;
				}

				if (!getProxySettignsResult.isEnd()) {
					return;
				}

				try {
					AnaAdminRepositoryProxyRequestData proxySettings = getProxySettignsResult
							.get();

					// A present repository proxy becomes intOptions. When absent, intOptions falls
					// back to the default and the 60 second timer is started, so the next read
					// waits.
					if (proxySettings.getRepositoryProxy().isPresent()) {
						intOptions = proxySettings.getRepositoryProxy().get();
						isTrs.appendBuffer(
								getClass(),
								"execute",
								"Reading proxy settings successfull",
								proxySettings.store(false),
								false);
					} else {
						intOptions = AnaAdminRepositoryProxyData.getDefaultInstance();

						/*
						 * anynodead probably supports no proxy settings
						 */
						fixStateMachine.assignState(new IdleState());
						intTimer.schedule(PbDuration.valueOf(60), TimeUnit.SECONDS);

						isTrs.appendBuffer(
								getClass(),
								"execute",
								"No proxy settings found. Probably not supported by this platform.",
								proxySettings.store(false),
								false);
					}
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(
							getClass(),
							"execute",
							"Error reading proxy settings from anynodead",
							e,
							false);
					// IdleState sees this flag and returns here, where the 60 second timer holds
					// back the new request.
					readError = true;

					intTimer.schedule(PbDuration.valueOf(60), TimeUnit.SECONDS);
				}

				// Every completed read, successful or not, ends in IdleState. A later re-entry
				// creates a fresh state instance whose result field is null, so a new request is
				// sent.
				fixStateMachine.assignState(new IdleState());
			}

		}

		private class IdleState
				extends StateMachine.State {

			@Override
			public void enter() {

			}

			@Override
			public void execute() {

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// A failed read takes priority over comparing options, because intOptions is then
				// not known to match anynodead.
				if (readError) {
					readError = false;
					fixStateMachine.assignState(new GetAnynodeadProxyConfigState());
					return;
				}

				// With equal values nothing happens and the state waits for the next signal. For
				// example, a changed local proxy host makes the converted value differ, so it
				// becomes intOptions, a write follows, and the read-back waits 5 seconds.
				AnaAdminRepositoryProxyData proxySettings = ProxyServerOptionsUtils
						.toAnynodeAd(fixProxyServerConfigurationService.getOptions());
				if (!proxySettings.equals(intOptions)) {

					// Synchronized because getOptions reads intOptions under the same monitor from
					// other threads.
					synchronized (isMonitor) {
						intOptions = proxySettings;
					}

					fixStateMachine.assignState(new SetAnynodeadProxyConfigState());
					intTimer.schedule(PbDuration.valueOf(5), TimeUnit.SECONDS);

					fixProxyServerConfigurationService.addOptionsUpdatedSignalable(isTask
							.asSignalable());
				}
			}

			@Override
			public void leave() {

			}
		}

		private class SetAnynodeadProxyConfigState
				extends StateMachine.State {

			private PbFutureResult<PbOptional<Boolean>, PbException> setResult;

			@Override
			public void enter() {

				isTrs.appendBuffer(
						getClass(),
						"enter",
						"Setting the anynodead proxy data...",
						intOptions.store(false),
						false);
			}

			@Override
			public void execute() {

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				if (setResult == null) {
					PbOptional<XzwoSystemSession> session = fixAnynodeadSessionEstablisher
							.getSession();
					try {
						if (!session.isPresent()) {
							fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask
									.asSignalable());
							return;
						}

						// The request carries intOptions, which IdleState has just set to the
						// desired local value.
						AnaAdminRepositoryProxyRequestData requestData = AnaAdminRepositoryProxyRequestData.Builder
								.newInstance().setRepositoryProxy(intOptions).build();

						setResult = session.get().anaAdmin().setProxyConfiguration(requestData);
						setResult.addEndSignalable(isTask.asSignalable());
					} finally {
						References.cleanup(session);
					}
					return;
				}

				if (!setResult.isEnd()) {
					return;
				}

				// A failed write is only traced; both outcomes re-read the configuration so that
				// intOptions reflects what anynodead actually holds.
				try {
					setResult.get();
					isTrs.append(
							getClass(),
							"execute",
							"Setting proxy settings successfull");
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(
							getClass(),
							"execute",
							"Error setting anynodead proxy settings",
							e,
							false);
				}

				fixStateMachine.assignState(new GetAnynodeadProxyConfigState());
			}

			@Override
			public void leave() {

			}
		}

		private class EndState
				extends StateMachine.State {

			@Override
			public void enter() {

				isTrs.append(
						getClass(),
						"enter",
						"Shutting down Proxy Server Configuration Service...");
			}

			@Override
			public void execute() {

				// Stops listening for local option changes before halting, so later changes no
				// longer schedule the task.
				fixProxyServerConfigurationService.removeOptionsUpdatedSignalable(isTask
						.asSignalable());
				haltTask();
			}

			@Override
			public void leave() {

				isTrs.append(
						getClass(),
						"leave",
						"Proxy Server Configuration Service Shut down.");
			}
		}
	}
}
