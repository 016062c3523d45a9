/*
 * Keeps a single parentless options value behind the OptionsProvider interface, with synchronous
 * boolean results instead of futures. setValue and compareAndSet both funnel into setValueImpl,
 * which ignores equal values and otherwise stores the value, updates the trace stream and swaps
 * and asserts the update signal. Every public method runs under isMonitor after checking that the
 * object is not released.
 */
package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.config_status.options_provider.OptionsProvider;

/**
 * Options provider that has no parent options provider.
 *
 * @param <OPTIONS>
 *            the type of the options
 */
public abstract class RootOptionsProviderTemplate<OPTIONS> extends BaseReferenceCountedObject implements OptionsProvider<OPTIONS> {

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
	 * @param anchor
	 *            the anchor to complete on
	 */
	protected RootOptionsProviderTemplate(ReferenceCountedObjectSort sort, OPTIONS options, TraceAnchorFactory anchor) {
		super(sort);
		PbArguments.checkNotNull(options, "options");
		// The trace stream is associated with RootOptionsProviderTemplate.class itself, not with
		// the concrete subclass.
		isTrs = Trace.newStream(RootOptionsProviderTemplate.class);
		anchor.createAndComplete(isTrs);
		this.extValue = options;
		isTrs.setProperty("value", extValue);
	}

	@Override
	public final void completeAnchor(TraceAnchorFactory anchor) {
		PbArguments.checkNotNull(anchor, "anchor");
		synchronized (isMonitor) {
			checkReleased();
			anchor.createAndComplete(isTrs);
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
	public final void setValue(NewValueCallback<OPTIONS> newValueCallback) {
		PbArguments.checkNotNull(newValueCallback, "newValueCallback");
		synchronized (isMonitor) {
			checkReleased();
			// The callback runs while isMonitor is held, so no other write can come between
			// reading extValue and storing its result. A callback returning the current value, or
			// an equal one, leaves state and listeners untouched.
			setValueImpl(newValueCallback.newValue(extValue));
		}
	}

	@Override
	public final boolean compareAndSet(OPTIONS expectedValue, OPTIONS value) {
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		PbArguments.checkNotNull(value, "value");
		synchronized (isMonitor) {
			checkReleased();
			// A true result does not mean a change happened: if value equals the current value,
			// setValueImpl does nothing and no signal fires.
			if (!extValue.equals(expectedValue))
				return false;

			setValueImpl(value);
			return true;
		}
	}

	@Override
	public final void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// The signalable joins only the signal current now; after the next change a fresh
			// signal replaces it, so it must be added again to hear later updates.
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
		// With no parent to detach from, release only cleans up the trace stream.
		References.cleanup(isTrs);
	}

	private void setValueImpl(OPTIONS value) {
		if (extValue.equals(value))
			return;

		// replace the signal before asserting the old one
		Signal updatedSignal = extValueUpdatedSignal;

		extValue = value;
		isTrs.setProperty("value", extValue);
		// Installing the new signal before asserting the old one means a signalable that registers
		// from inside the assertion is attached to the new signal and waits for the next change.
		extValueUpdatedSignal = Signal.newInstance();
		updatedSignal.setAsserted();
	}

}
