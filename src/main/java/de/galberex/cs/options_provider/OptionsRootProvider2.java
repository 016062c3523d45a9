/*
 * Holds a single options value with no parent, serving reads and writes under the inherited
 * isMonitor and reporting each real change through a one-shot update signal. setValue and
 * compareAndSetValue both end in setValueImpl. setValueImpl ignores an equal value; otherwise it
 * stores the new value, mirrors it on the trace stream, installs a fresh signal and asserts the
 * previous one. Both writes finish inside the call and return already-completed futures, and the
 * originator argument is not read. Every public method checks that the object is not released
 * before touching state.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Options provider that has no parent options provider.
 * 
 * @param <OPTIONS>
 *            the type of the options
 */
public abstract class OptionsRootProvider2<OPTIONS extends PbToStoreConvertible> extends BaseReferenceCountedObject implements
		OptionsProvider2<OPTIONS> {

	/**
	 * Trace stream.
	 */
	protected final TraceStream isTrs;

	/**
	 * The external value.
	 */
	protected OPTIONS extValue;

	/**
	 * The external value updated signal.
	 */
	protected Signal extValueUpdatedSignal = Signal.newInstance();

	/**
	 * Constructor.
	 * 
	 * @param sort
	 *            the sort of this {@code PbRcBaseObject}
	 * @param options
	 *            the initial options
	 * @param anchorFactory
	 *            the anchor factory for tracing
	 */
	protected OptionsRootProvider2(
			ReferenceCountedObjectSort sort,
			OPTIONS options,
			TraceAnchorFactory anchorFactory) {
		super(sort);
		PbArguments.checkNotNull(options, "options");
		// The trace stream is bound to OptionsRootProvider2.class itself rather than to the
		// concrete subclass.
		this.isTrs = Trace.newStream(OptionsRootProvider2.class);
		anchorFactory.createAndComplete(isTrs);
		this.extValue = options;
		// The trace property "value" mirrors extValue from the start; setValueImpl keeps the two
		// in step on every change.
		isTrs.setProperty("value", extValue);
	}

	@Override
	public final void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			anchorFactory.createAndComplete(isTrs);
		}
	}

	@Override
	public final OPTIONS getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return extValue;
		}
	}

	@Override
	public PbFutureResult<PbVoid, PbException> setValue(OPTIONS value, PbOriginator originator) {
		PbArguments.checkNotNull(value, "value");
		synchronized (isMonitor) {
			checkReleased();
			setValueImpl(value);
			// The completed future is returned even when the value equalled the current one and
			// nothing changed.
			return ConstFutureResult.newInstance(PbVoid.getInstance());
		}
	}

	@Override
	public PbFutureResult<Boolean, PbException> compareAndSetValue(
			OPTIONS expectedValue,
			OPTIONS value,
			PbOriginator originator) {
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		PbArguments.checkNotNull(value, "value");
		synchronized (isMonitor) {
			checkReleased();
			// Matching uses equals, not identity; extValue is never null because the constructor
			// and both writers reject null.
			if (!extValue.equals(expectedValue))
				return ConstFutureResult.newInstance(false);

			// A passed check can still change nothing: if value equals the current value,
			// setValueImpl returns early, yet the result is true and no signal fires.
			setValueImpl(value);
			return ConstFutureResult.newInstance(true);
		}
	}

	@Override
	public final void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// Registration is with the signal instance current at this moment; each change swaps
			// in a new instance, so a listener that wants later updates must register again after
			// being signalled.
			extValueUpdatedSignal.addSignalable(signalable);
		}
	}

	@Override
	public final void removeValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extValueUpdatedSignal.removeSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// With no parent there is nothing to unregister, so release only cleans up the trace
		// stream.
		References.cleanup(isTrs);
	}

	private void setValueImpl(OPTIONS value) {
		// Skipping equal values keeps listeners from being woken and the trace property from being
		// rewritten when nothing changed.
		if (extValue.equals(value))
			return;

		extValue = value;
		isTrs.setProperty("value", extValue);
		// The current signal is replaced before it is asserted. A signalable added while the
		// assertion runs joins the new signal.
		Signal assertedSignal = extValueUpdatedSignal;
		extValueUpdatedSignal = Signal.newInstance();
		assertedSignal.setAsserted();
	}

}
