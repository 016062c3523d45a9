/*
 * Runs one asynchronous lookup of LDAP servers through a native JNA binding and delivers the
 * resulting domain list through a future. The public outer object owns a private Imp and forwards
 * to it; Imp's task drives a two-state machine. In EXECUTING it creates the native lookup and
 * waits to be signalled until the lookup ends, then restores a domain list from the result store
 * and sets it on the future. END frees the native objects. Releasing the outer object halts the
 * task and releases Imp, whose onRelease frees any lookup still held.
 */
package de.galberex.anfe.user_management.jna;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;
import de.galberex.xzwo_jna.ldap.JnaLdapLocateServers;
import de.galberex.xzwo_jna.ldap.JnaLdapLocateServersResult;
import de.galberex.pb.jna.PbJnaSignalable;

/**
 * LDAP locate servers operation class.
 */
public final class LdapLocateServersOperation extends BaseReferenceCountedObject {

	/**
	 * Holds all mutable state of the lookup; the task's closure is this Imp, set in start.
	 */
	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT;

		static {
			SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		}

		private static enum State {

			EXECUTING,
			END;
		}

		private final TraceStream isTrs = Trace.newStream(LdapLocateServersOperation.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		/**
		 * Moves from EXECUTING to END only inside stateExecuting, once the lookup has ended.
		 */
		private State intState = State.EXECUTING;
		/**
		 * Non-null together with intSignalable or null together with it; stateEnd asserts this
		 * pairing.
		 */
		private JnaLdapLocateServers intLdapLocateServers = null;
		private PbJnaSignalable intSignalable = null;
		private final SimpleFutureResult<LdapLocateServersDomainList, LdapLocateServersOperationException> extResult = SimpleFutureResult.newInstance();

		/**
		 * Completes the trace anchor immediately when a factory is given; otherwise completeAnchor
		 * can do it later.
		 */
		private Imp(PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public PbFutureResult<LdapLocateServersDomainList, LdapLocateServersOperationException> getResult() {
			synchronized (isMonitor) {
				checkReleased();

				return extResult;
			}
		}

		/**
		 * Halting only stops further task runs; native objects are freed in onRelease via
		 * stateEnd.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				// Release Trace
				isTrs.append(getClass(), "onRelease", "Release");

				// Release the native lookup if the task was halted before stateEnd ran.
				stateEnd();

				// Clean up references
				References.cleanup(isTrs);
			}
		}

		/**
		 * Scheduling triggers the first TaskFunc run, which creates the native lookup.
		 */
		private void start() {
			isTask.setClosure(this);
			isTask.schedule();
		}

		/**
		 * Repeatable: after the first call both fields are null, so a later call only checks the
		 * pairing and returns.
		 */
		private void stateEnd() {
			if (intLdapLocateServers == null) {
				PbAsserts.assertNull(intSignalable, "intSignalable");
				return;
			}

			PbAsserts.assertNotNull(intSignalable, "intSignalable");
			// Unregisters the task before dropping references, so the native lookup stops
			// signalling it.
			intLdapLocateServers.endDelSignalable(intSignalable);

			References.cleanup(intSignalable);
			References.cleanup(intLdapLocateServers);

			intSignalable = null;
			intLdapLocateServers = null;
		}

		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();

					State oldState;

					// Repeats until a pass leaves the state unchanged: EXECUTING that reads a
					// result moves to END, so stateEnd runs in the same call; EXECUTING that must
					// wait keeps the state, and the loop exits.
					do {
						oldState = intState;

						switch (intState) {
						case EXECUTING:
							stateExecuting();
							break;
						case END:
							stateEnd();
							break;
						default:
							throw new UnimplementedEnumError(intState);
						}
					}
					while (oldState != intState);
				}
			}

			private void stateExecuting() {
				// Only the first run creates the lookup; later runs, woken by the signalable,
				// reuse it.
				if (intLdapLocateServers == null) {
					// Create and start JnaLdapLocateServers
					isTrs.append(getClass(), "stateExecuting", "Locating LDAP servers...");
					TraceAnchor anchor = isTrs.newAnchor(TraceAnchor.Type.PARENT);
					try {
						intLdapLocateServers = JnaLdapLocateServers.create(anchor.backingAnchor());
					} finally {
						References.cleanup(anchor);
					}

					// Lets the native lookup wake this task when it ends.
					intSignalable = PbJnaSignalable.create(isTask.asSignalable());
				}

				// Registration repeats on every run that finds the lookup unfinished.
				if (!intLdapLocateServers.end()) {
					// Not yet finished. Wait for completion.
					intLdapLocateServers.endAddSignalable(intSignalable);
					return;
				}

				// Obtain result
				isTrs.append(getClass(), "stateExecuting", "Locating LDAP servers ended.");
				PbOptional<JnaLdapLocateServersResult> locateResult = intLdapLocateServers.result();
				try {
					// An ended lookup is expected to carry a result; absence fails the assertion.
					PbAsserts.assertPresent(locateResult, "locateResult");

					PbStore resultStore = locateResult.get().store();
					LdapLocateServersDomainList result = LdapLocateServersDomainList.restore(resultStore);
					isTrs.appendBuffer(getClass(), "stateExecuting", "Locating LDAP servers successful.", result.store(), false);

					// Signal result
					extResult.set(result);
				} finally {
					References.cleanup(locateResult);
					// END is set even if restoring throws, so the lookup is never polled again.
					// The native objects are freed by stateEnd in the same run, or on release if
					// an exception escapes.
					intState = State.END;
				}
			}
		}
	}

	public static final ReferenceCountedObjectSort SORT;

	static {
		SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapLocateServersOperation.class);
	}

	public static LdapLocateServersOperation newInstance() {
		return newInstance(PbOptional.<TraceAnchorFactory>empty());
	}

	public static LdapLocateServersOperation newInstance(TraceAnchorFactory anchorFactory) {
		return newInstance(PbOptional.of(anchorFactory));
	}

	public static LdapLocateServersOperation newInstance(PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LdapLocateServersOperation(anchorFactory);
	}

	private final Imp imp;

	/**
	 * Starts the lookup at once; there is no separate start call.
	 */
	private LdapLocateServersOperation(PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = new Imp(anchorFactory);
		imp.start();
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	public PbFutureResult<LdapLocateServersDomainList, LdapLocateServersOperationException> getResult() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.getResult();
		}
	}

	@Override
	protected void onRelease() {
		// Halts the task before dropping Imp, so no further run touches the lookup during release.
		imp.halt();
		References.cleanup(imp);
	}
}
