/*
 * Keeps a MAIN control session open on top of the system session supplied by an
 * XzwoSystemSessionEstablisher, reopening it when it ends, when the system session changes or when
 * a caller asks. The outer class takes the monitor, checks that it has not been released and
 * delegates every call to Imp. Imp drives a state machine: waiting for the session establisher's
 * startup, idle, establishing, established, and end. Each task run first applies pending option
 * changes and then advances the state machine. Callers watch the startup-completed and
 * session-updated signals, and they request reestablishment through a future.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;

import java.util.concurrent.TimeUnit;

public final class XzwoSystemMainControlSessionEstablisher extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, XzwoSystemMainControlSessionEstablisher.class);

	/**
	 * The finally block drops the reference to imp created here on both the normal and the
	 * exceptional path, so a wrapper that keeps imp must take its own hold on it.
	 */
	public static XzwoSystemMainControlSessionEstablisher newInstance(XzwoProduct product, XzwoSystemSessionEstablisher sessionEstablisher, PbFlagSet<MainControlFlag> flags, XzwoSystemMainControlSessionEstablisherOptions options, TraceAnchorFactory anchorFactory) {
		final XzwoSystemMainControlSessionEstablisher.Imp imp = new XzwoSystemMainControlSessionEstablisher.Imp(product, sessionEstablisher, flags, options, anchorFactory);
		try {
			return new XzwoSystemMainControlSessionEstablisher(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private XzwoSystemMainControlSessionEstablisher(final XzwoSystemMainControlSessionEstablisher.Imp imp) {
		super(SORT, imp);
	}

	public XzwoProduct getProduct() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getProduct();
		}
	}

	public boolean isStartupCompleted() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	public void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	public void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	public XzwoSystemMainControlSessionEstablisherOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOptions();
		}
	}

	public boolean setOptions(final XzwoSystemMainControlSessionEstablisherOptions options) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().setOptions(options);
		}
	}

	/**
	 * Returns the establisher without retaining it, whereas getSessionEstablisher retains it, so
	 * only the latter's result must be cleaned up by the caller.
	 */
	public XzwoSystemSessionEstablisher sessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().sessionEstablisher();
		}
	}

	public XzwoSystemSessionEstablisher getSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSessionEstablisher();
		}
	}

	public boolean hasSession() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().hasSession();
		}
	}

	/**
	 * The optional comes back retained, so the caller must clean it up.
	 */
	public PbOptional<MainControlSession> getSession() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSession();
		}
	}

	public void addSessionUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSessionUpdatedSignalable(signalable);
		}
	}

	public void removeSessionUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSessionUpdatedSignalable(signalable);
		}
	}

	/**
	 * The returned future completes with an empty optional when the next establishment succeeds,
	 * or with its exception when it fails or is abandoned.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> reestablish(final PbFlagSet<MainControlFlag> flags) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().reestablish(flags);
		}
	}

	private XzwoSystemMainControlSessionEstablisher.Imp imp() {
		return (XzwoSystemMainControlSessionEstablisher.Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, XzwoSystemMainControlSessionEstablisher.Imp.class);

		private final XzwoProduct fixProduct;
		private final XzwoSystemSessionEstablisher fixSessionEstablisher;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Counts 3000 ms after each finished establishment, whether it succeeded or failed. While
		 * it is scheduled and the system session is unchanged, IdleState starts no new attempt.
		 */
		private final Timer fixEarliestReestablishTimer = isTask.newTimer();

		/**
		 * The int fields are read by the task's states, while the ext fields are written by the
		 * public methods under the monitor or published to callers. runImpl copies extOptions into
		 * intOptions, so an options change reaches the states on the next run.
		 */
		private XzwoSystemMainControlSessionEstablisherOptions intOptions;
		private PbOptional<XzwoSystemSession> intLastXzwoSystemSession = PbOptional.empty();
		private boolean intReestablish;
		private PbFlagSet<MainControlFlag> intFlags;

		private XzwoSystemMainControlSessionEstablisherOptions extOptions;
		private final Signal extStartupCompleted = Signal.newInstance();
		private PbOptional<MainControlSession> extSession = PbOptional.empty();
		/**
		 * Replaced by a fresh Signal after each assertion, so registered signalables fire once per
		 * update and must register again to hear the next one.
		 */
		private Signal extSessionUpdatedSignal = Signal.newInstance();
		/**
		 * Shared by every reestablish call until an EstablishingState takes it in enter and clears
		 * this field; after that, a later call creates a new future.
		 */
		private SimpleFutureResult<PbOptional<Void>, PbException> extReestablishResult;

		private Imp(XzwoProduct product, XzwoSystemSessionEstablisher sessionEstablisher, PbFlagSet<MainControlFlag> flags, XzwoSystemMainControlSessionEstablisherOptions options, TraceAnchorFactory anchorFactory) {
			// The product's string form serves as the task name.
			super(SORT, PbArguments.checkNotNull(product, "product").toString(), XzwoSystemMainControlSessionEstablisher.class, anchorFactory);
			PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
			PbArguments.checkNotNull(options, "options");
			fixProduct = product;
			intOptions = options;
			extOptions = options;
			fixSessionEstablisher = References.retain(sessionEstablisher);
			fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
			intFlags = flags;
		}

		public XzwoProduct getProduct() {
			synchronized (isMonitor) {
				checkReleased();
				return fixProduct;
			}
		}

		public boolean isStartupCompleted() {
			synchronized (isMonitor) {
				checkReleased();
				return extStartupCompleted.isAsserted();
			}
		}

		public void addStartupCompletedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStartupCompleted.addSignalable(signalable);
			}
		}

		public void removeStartupCompletedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStartupCompleted.removeSignalable(signalable);
			}
		}

		public XzwoSystemMainControlSessionEstablisherOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extOptions;
			}
		}

		/**
		 * Returns false and schedules nothing when the new options equal the current ones.
		 * Otherwise the task is scheduled so runImpl can pick them up.
		 */
		public boolean setOptions(final XzwoSystemMainControlSessionEstablisherOptions options) {
			synchronized (isMonitor) {
				checkReleased();
				if (extOptions.equals(options)) {
					return false;
				}
				extOptions = options;
				isTask.schedule();
				return true;
			}
		}

		public XzwoSystemSessionEstablisher sessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();
				return fixSessionEstablisher;
			}
		}

		public XzwoSystemSessionEstablisher getSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();
				return References.retain(fixSessionEstablisher);
			}
		}

		public boolean hasSession() {
			synchronized (isMonitor) {
				checkReleased();
				return extSession.isPresent();
			}
		}

		public PbOptional<MainControlSession> getSession() {
			synchronized (isMonitor) {
				checkReleased();
				return References.retain(extSession);
			}
		}

		public void addSessionUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSessionUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeSessionUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extSessionUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbFutureResult<PbOptional<Void>, PbException> reestablish(final PbFlagSet<MainControlFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			synchronized (isMonitor) {
				checkReleased();
				// A request is refused before the first system session establishment or while no
				// MAIN session is open or being opened. A request during establishing or
				// established is accepted.
				if (fixStateMachine.isIn(WaitingForSessionEstablisherStartupCompletedState.class, IdleState.class)) {
					return ConstFutureResult.newInstance(PbException.newInstance("Session cannot be established at the moment."));
				}
				if (fixStateMachine.isIn(EndState.class)) {
					return ConstFutureResult.newInstance(PbHaltException.newInstance());
				}
				// Asking for WRITE without exclusive access being allowed is refused at once
				// rather than silently downgraded, which EstablishingState.enter would do.
				if (flags.getKnownFlags().contains(MainControlFlag.WRITE)) {
					if (!extOptions.isExclusiveAccessAllowed()) {
						return ConstFutureResult.newInstance(ExclusiveAccessDeniedException.newInstance());
					}
				}
				// Requests made before the next run merge. For example, two calls with READ and
				// then WRITE both receive the same future, and only the WRITE flags are used.
				intReestablish = true;
				intFlags = flags;
				if (extReestablishResult == null) {
					extReestablishResult = SimpleFutureResult.newInstance();
				}
				isTrs.appendFmt(getClass(), "reestablish", "Reestablishment requested. Flags: [%s]", intFlags);
				isTask.schedule();
				return extReestablishResult;
			}
		}

		@Override
		protected final void startImpl() {
			fixStateMachine.start(new WaitingForSessionEstablisherStartupCompletedState());
			isTask.schedule();
		}

		@Override
		protected final void runImpl() {
			// Halting overrides whatever state is current, so EndState's execute runs in the
			// proceed call below.
			if (extHalt) {
				fixStateMachine.assignState(new EndState());
			}
			// Reference comparison is enough because setOptions only assigns a new object when it
			// is not equal to the old one, so the trace configuration is reset only on a real
			// change.
			if (extOptions != intOptions) {
				intOptions = extOptions;

				isTrs.setConfiguration(intOptions.store());
			}
			fixStateMachine.proceed();
		}

		@Override
		protected final void onReleaseImpl() {
			References.cleanup(fixSessionEstablisher);
			References.cleanup(fixEarliestReestablishTimer);
			References.cleanup(intLastXzwoSystemSession);
			References.cleanup(extSession);
			super.onReleaseImpl();
		}

		private void scheduleEarliestReestablishTimer() {
			final int reestablishTimeoutAfterFailure = 3000;
			fixEarliestReestablishTimer.schedule(reestablishTimeoutAfterFailure, TimeUnit.MILLISECONDS);
		}

		private class WaitingForSessionEstablisherStartupCompletedState extends StateMachine.State {

			@Override
			public void enter() {
				// Makes the establisher's startup completion schedule this task, so execute
				// re-checks it.
				fixSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
			}

			@Override
			public void execute() {
				if (fixSessionEstablisher.isStartupCompleted()) {
					fixStateMachine.assignState(new IdleState());
				}
			}

			@Override
			public void leave() {
				fixSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}

		private class IdleState extends StateMachine.State {

			@Override
			public void execute() {
				// Registers for system session changes, so a new or lost session wakes the task
				// while it is idle.
				fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
				final PbOptional<XzwoSystemSession> xzwoSystemSession = fixSessionEstablisher.getSession();
				try {
					// With no system session there is nothing to connect to, yet startup still
					// counts as completed so waiters are released.
					if (!xzwoSystemSession.isPresent()) {
						if (!extStartupCompleted.isAsserted()) {
							extStartupCompleted.setAsserted();
						}
						return;
					}
					// A different system session than the one last tried cancels the back-off, so
					// it is tried at once instead of waiting out the 3000 ms.
					if (!intLastXzwoSystemSession.equals(xzwoSystemSession)) {
						fixEarliestReestablishTimer.unschedule();
					}
					if (fixEarliestReestablishTimer.isScheduled()) {
						return;
					}
					fixStateMachine.assignState(new EstablishingState(xzwoSystemSession.get()));
				} finally {
					// The optional from getSession is retained, so it is released here.
					// EstablishingState takes its own reference in its constructor.
					References.cleanup(xzwoSystemSession);
				}
			}

			@Override
			public void leave() {
				fixSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
			}
		}

		private class EstablishingState extends StateMachine.State {

			private XzwoSystemSession xzwoSystemSession;
			private SimpleFutureResult<PbOptional<Void>, PbException> reestablishResult;
			private MainControlSessionEstablishment establishment;

			private EstablishingState(XzwoSystemSession xzwoSystemSession) {
				PbArguments.checkNotNull(xzwoSystemSession, "xzwoSystemSession");
				this.xzwoSystemSession = References.retain(xzwoSystemSession);
			}

			@Override
			public void enter() {
				isTrs.appendFmt(getClass(), "enter", "Establishing MAIN control session... Flags: [%s], ExclusiveAccessAllowed: %b", intFlags, intOptions.isExclusiveAccessAllowed());
				// Records which system session this attempt used. IdleState and EstablishedState
				// compare against it to detect a change.
				intLastXzwoSystemSession = References.copy(intLastXzwoSystemSession, xzwoSystemSession);
				intReestablish = false;
				// The WRITE flag is dropped here, and not only in reestablish, because options may
				// have changed since the request or the flags may come from the constructor.
				if (intFlags.getKnownFlags().contains(MainControlFlag.WRITE)) {
					if (!intOptions.isExclusiveAccessAllowed()) {
						intFlags = PbFlagSet.getEmptyInstance();
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "execute", "Exclusive access desired but not allowed. Flags: [%s]", intFlags);
					}
				}
				establishment = MainControlSessionEstablishment.newInstance(fixProduct, xzwoSystemSession, intFlags, isTrs.parentAnchorFactory());
				establishment.addEndSignalable(isTask.asSignalable());
				reestablishResult = extReestablishResult;
				extReestablishResult = null;
				// After the flags are consumed they reset to empty, so later automatic
				// reestablishments run without flags unless a caller asks again.
				intFlags = PbFlagSet.getEmptyInstance();
			}

			@Override
			public void execute() {
				// Only EstablishedState.leave clears extSession, and every path into this state
				// passes through it or starts empty, so a present session here is a broken
				// invariant.
				PbAsserts.assertNotPresent(extSession, "extSession");
				if (!establishment.isEnd()) {
					return;
				}
				try {
					// getResult throws the establishment's PbException on failure. In that case
					// extSession stays empty and the state falls back to Idle under the back-off
					// timer.
					extSession = References.set(extSession, establishment.getResult());
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Establishing MAIN control session failed.", e, false);
					scheduleEarliestReestablishTimer();
					if (!extStartupCompleted.isAsserted()) {
						extStartupCompleted.setAsserted();
					}
					if (reestablishResult != null) {
						reestablishResult.setException(e);
					}
					fixStateMachine.assignState(new IdleState());
					return;
				}
				// Listeners are told about the new session before the startup signal and the
				// future are completed.
				extSessionUpdatedSignal.setAsserted();
				extSessionUpdatedSignal = Signal.newInstance();
				isTrs.append(getClass(), "execute", "Establishing MAIN control session successful.");
				extSession.get().completeAnchor(isTrs.parentAnchorFactory());
				scheduleEarliestReestablishTimer();
				if (!extStartupCompleted.isAsserted()) {
					extStartupCompleted.setAsserted();
				}
				if (reestablishResult != null) {
					reestablishResult.set(PbOptional.empty());
				}
				fixStateMachine.assignState(new EstablishedState());
			}

			@Override
			public void leave() {
				establishment.removeEndSignalable(isTask.asSignalable());
				// A future still open here, for example when halt moves the machine to EndState
				// mid-establishment, is failed with a halt exception so no caller waits forever.
				if (reestablishResult != null && !reestablishResult.isEnd()) {
					reestablishResult.setException(PbHaltException.newInstance());
				}
				References.cleanup(xzwoSystemSession);
				References.cleanup(establishment);
			}
		}

		private class EstablishedState extends StateMachine.State {

			@Override
			public void enter() {
				PbAsserts.assertPresent(extSession, "extSession");
				// The session's end wakes the task so execute can notice isEnd.
				extSession.get().addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute() {
				PbAsserts.assertPresent(extSession, "extSession");
				boolean reestablish = intReestablish;
				// Once options no longer allow exclusive access, a session in any write state is
				// torn down and reopened with no flags.
				if (!intOptions.isExclusiveAccessAllowed()) {
					if (extSession.get().getState().getKnownFlags().contains(MainControlState.WRITE_WAIT) || extSession.get().getState().getKnownFlags().contains(MainControlState.WRITE_ACTIVE) || extSession.get().getState().getKnownFlags().contains(MainControlState.WRITE_ACTIVE_BUSY)) {
						reestablish = true;
						intFlags = PbFlagSet.getEmptyInstance();
						isTrs.appendFmt(getClass(), "reestablish", "Reestablishment requested because exclusive access is no longer allowed. Flags: [%s]", intFlags);
					}
				}

				// Checks run in order: explicit or forced reestablishment first, then session end,
				// then a system session change. Only the first and last cancel the back-off timer.
				if (reestablish) {
					isTrs.append(getClass(), "execute", "Reestablishing session.");
					fixEarliestReestablishTimer.unschedule();
					fixStateMachine.assignState(new IdleState());
					return;
				}

				// The back-off timer is left running here. For example, a session opened at 0 s
				// that ends at 1 s sends Idle back to waiting until 3 s with the same system
				// session.
				if (extSession.get().isEnd()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "MAIN control session end.");
					fixStateMachine.assignState(new IdleState());
					return;
				}

				fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
				final PbOptional<XzwoSystemSession> xzwoSystemSession = fixSessionEstablisher.getSession();
				try {
					// An unchanged system session keeps the current MAIN session. The
					// updated-signal registration above wakes the task when that changes.
					if (intLastXzwoSystemSession.equals(xzwoSystemSession)) {
						return;
					}
					isTrs.append(getClass(), "execute", "Reestablishing session because the XZWO system session has changed.");
					fixEarliestReestablishTimer.unschedule();
					fixStateMachine.assignState(new IdleState());
				} finally {
					References.cleanup(xzwoSystemSession);
				}
			}

			@Override
			public void leave() {
				fixSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
				extSession.get().removeEndSignalable(isTask.asSignalable());
				// Every exit from this state clears the session and tells listeners that none is
				// available.
				extSession = References.unset(extSession);
				extSessionUpdatedSignal.setAsserted();
				extSessionUpdatedSignal = Signal.newInstance();
			}
		}

		private class EndState extends StateMachine.State {

			@Override
			public void execute() {
				// Cancels the back-off and fails any pending reestablish future with a halt
				// exception before halting the task. Later reestablish calls get a halt result
				// directly.
				fixEarliestReestablishTimer.unschedule();
				if (extReestablishResult != null) {
					extReestablishResult.setException(PbHaltException.newInstance());
					extReestablishResult = null;
				}
				haltTask();
			}
		}
	}
}
