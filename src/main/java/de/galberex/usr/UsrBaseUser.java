/*
 * Serialises access to a user's implementation object. Every public accessor takes the inherited
 * monitor, rejects calls after release and forwards to the matching abstract method on the nested
 * Imp. The Imp side runs as a task that halts itself as soon as it is started, unless a subclass
 * overrides runImpl. Concrete user kinds supply the key type and implement the abstract Imp
 * methods.
 */
package de.galberex.usr;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.local.UsrLocalUserName;

public abstract class UsrBaseUser<KEY extends UsrUserKey> extends AsyncHaltTaskTemplate implements UsrUser {
	protected UsrBaseUser(ReferenceCountedObjectSort sort, Imp<KEY> imp) {
		super(sort, imp);
	}

	/**
	 * Each accessor below follows the same order: lock isMonitor, call checkReleased so that a
	 * released user fails before reaching the Imp, then delegate while still holding the lock.
	 */
	public final KEY getKey() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getKey();
		}
	}

	public final UsrUserDisplayName getDisplayName() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getDisplayName();
		}
	}

	public final PbOptional<UsrLocalUserName> getLocalUserName() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getLocalUserName();
		}
	}

	public final void addLocalUserNameUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addLocalUserNameUpdatedSignalable(signalable);
		}
	}

	public final void removeLocalUserNameUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeLocalUserNameUpdatedSignalable(signalable);
		}
	}

	public final PbFutureResult<PbVoid, PbException> authenticate(UsrPassword password, PbOriginator originator) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().authenticate(password, originator);
		}
	}

	/**
	 * The unchecked cast holds because the constructor only accepts an Imp<KEY> and hands it to
	 * the superclass.
	 */
	private Imp<KEY> imp() {
		return (Imp<KEY>) imp;
	}

	protected static abstract class Imp<KEY extends UsrUserKey> extends AsyncHaltTaskTemplate.Imp implements UsrUser {
		protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, TraceAnchorFactory anchorFactory) {
			super(sort, clazz, anchorFactory);
		}

		public abstract KEY getKey();

		public abstract UsrUserDisplayName getDisplayName();

		public abstract PbOptional<UsrLocalUserName> getLocalUserName();

		public abstract void addLocalUserNameUpdatedSignalable(Signalable signalable);

		public abstract void removeLocalUserNameUpdatedSignalable(Signalable signalable);

		public abstract PbFutureResult<PbVoid, PbException> authenticate(UsrPassword password, PbOriginator originator);

		/**
		 * Starting the task goes straight to runImpl, whose default immediately calls haltTask.
		 * The default release hook below does no work.
		 */
		protected final void startImpl() {
			runImpl();
		}

		protected void onReleaseImpl() {
		}

		protected void runImpl() {
			haltTask();
		}
	}
}
