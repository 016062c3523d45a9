/*
 * Forwards every reference counting call of a facade, and of its nested Imp, to one
 * BaseReferenceCountedObject, so both wrappers see the same counter and a release through either
 * one counts against it. Retain returns the wrapper it was called on rather than the delegate,
 * which keeps chained calls on the wrapper's type. The facade also holds an Imp and the delegate's
 * monitor, and the constructor checks all three arguments for null.
 */
package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcObject;

public abstract class AbstractReferenceCountedObjectFacade<DELEGATE extends BaseReferenceCountedObject, IMP extends AbstractReferenceCountedObjectFacade.Imp<?>>
		implements
		PbRcObject {

	protected final DELEGATE isDelegate;
	protected final Object isDelegateMonitor;
	protected final IMP fixImp;

	protected AbstractReferenceCountedObjectFacade(final DELEGATE delegate, final Object delegateMonitor, final IMP imp) {
		PbArguments.checkNotNull(delegate, "delegate");
		PbArguments.checkNotNull(delegateMonitor, "delegateMonitor");
		PbArguments.checkNotNull(imp, "imp");
		isDelegate = delegate;
		isDelegateMonitor = delegateMonitor;
		fixImp = imp;
	}

	@Override
	public final PbRcObject retainReference() {
		isDelegate.retainReference();
		return this;
	}

	@Override
	public final void releaseReference() {
		isDelegate.releaseReference();
	}

	@Override
	public final int getReferenceCount() {
		return isDelegate.getReferenceCount();
	}

	@Override
	public final void checkReleased() {
		isDelegate.checkReleased();
	}

	@Override
	public final boolean isReleased() {
		return isDelegate.isReleased();
	}

	/**
	 * Takes the same kind of delegate and monitor as the facade, so a facade and an Imp built over
	 * one object share its count.
	 */
	public static abstract class Imp<DELEGATE extends BaseReferenceCountedObject>
			implements
			PbRcObject {

		protected final DELEGATE isDelegate;
		protected final Object isDelegateMonitor;

		protected Imp(final DELEGATE delegate, final Object delegateMonitor) {
			PbArguments.checkNotNull(delegate, "delegate");
			PbArguments.checkNotNull(delegateMonitor, "delegateMonitor");
			isDelegate = delegate;
			isDelegateMonitor = delegateMonitor;
		}

		@Override
		public final PbRcObject retainReference() {
			isDelegate.retainReference();
			return this;
		}

		@Override
		public final void releaseReference() {
			isDelegate.releaseReference();
		}

		@Override
		public final int getReferenceCount() {
			return isDelegate.getReferenceCount();
		}

		@Override
		public final void checkReleased() {
			isDelegate.checkReleased();
		}

		@Override
		public final boolean isReleased() {
			return isDelegate.isReleased();
		}

	}

}
