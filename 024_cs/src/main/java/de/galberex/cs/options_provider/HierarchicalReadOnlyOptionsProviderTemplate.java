package de.galberex.cs.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * A configurable options provider that is bound to a parent options provider.
 *
 * @param <OPTIONS>
 *            the type of this options
 * @param <PARENT>
 *            the type of the parent options provider
 * @param <PARENT_OPTIONS>
 *            the type of the parent options
 */
public abstract class HierarchicalReadOnlyOptionsProviderTemplate<OPTIONS extends PbToStoreConvertible, PARENT extends ReadOnlyOptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS> extends PbRcBaseObject implements
		ReadOnlyOptionsProvider<OPTIONS> {

	/**
	 * Trace stream.
	 */
	protected final TraceStream isTrs;

	/**
	 * The parent options provider.
	 *
	 * Note that this member is not guarded by the {@link #isMonitor}.
	 */
	protected final PARENT fixParent;

	/**
	 * Signal on updated parent value.
	 */
	protected final ParentValueUpdatedSignalable fixParentValueUpdatedSignalable = new ParentValueUpdatedSignalable();

	/**
	 * The external value. May only be modified from within
	 * {@link #fixParentValueUpdatedSignalable}.
	 */
	protected volatile OPTIONS extValue;

	/**
	 * The external value updated signal. May only be modified from within
	 * {@link #fixParentValueUpdatedSignalable}.
	 */
	protected volatile PbSignal extValueUpdatedSignal = PbSignal.newInstance();

	/**
	 * Whether this provider no longer listens to the parent; set in onRelease before it
	 * unregisters, so a signal arriving later does not register again.
	 */
	private volatile boolean isParentUnregistered;

	/**
	 * Constructor.
	 *
	 * @param sort
	 *            the sort of this {@code PbRcBaseObject}
	 * @param clazz
	 *            the class where trace messages of this class will be
	 *            associated to
	 * @param parentMonitor
	 *            the parent monitor or {@code null} if none
	 * @param parent
	 *            the parent options provider
	 * @param options
	 *            the initially requested options
	 * @param anchor
	 *            the anchor to complete on
	 */
	protected HierarchicalReadOnlyOptionsProviderTemplate(PbRcObjectSort sort, Class<?> clazz, Object parentMonitor,
			PARENT parent, OPTIONS options, TraceAnchorFactory anchor) {
		// parentMonitor goes to the base object, which owns isMonitor.
		super(sort, parentMonitor);
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchor, "anchor");
		isTrs = Trace.newStream(clazz);
		// The stream must exist before the anchor can be completed on it.
		anchor.createAndComplete(isTrs);
		// This provider holds its own reference to the parent. It is given back in onRelease.
		fixParent = (PARENT) PbRcReferences.retain(parent);
		extValue = options;
		isTrs.setProperty("value", extValue);
		// Registration comes last, so a parent update never runs against half-initialised fields.
		fixParent.addValueUpdatedSignalable(fixParentValueUpdatedSignalable);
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
	public final void addValueUpdatedSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extValueUpdatedSignal.addSignalable(signalable);
		}
	}

	@Override
	public final void removeValueUpdatedSignalable(PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extValueUpdatedSignal.removeSignalable(signalable);
		}
	}

	/**
	 * Extract this options from a parent's options.
	 *
	 * @param parentOptions
	 *            the parent's options
	 * @return The options or an absent value if not present within the parent's
	 *         options
	 */
	protected abstract PbOptional<OPTIONS> extractOptions(PARENT_OPTIONS parentOptions);

	@Override
	protected void onRelease() {
		// Unregister before dropping the parent reference, so no signal reaches a released
		// provider.
		isParentUnregistered = true;
		fixParent.removeValueUpdatedSignalable(fixParentValueUpdatedSignalable);
		PbRcReferences.cleanup(isTrs);
		PbRcReferences.cleanup(fixParent);
	}

	/**
	 * Signalable to wait on parent options updates.
	 */
	private final class ParentValueUpdatedSignalable extends PbSignalable {

		@Override
		public void signal() {
			if (isParentUnregistered)
				return;
			// re-register for the next parent update
			fixParent.addValueUpdatedSignalable(this);
			// The parent value is read after re-registering, so an update arriving in between
			// triggers another signal rather than being missed.
			PbOptional<OPTIONS> newValue = extractOptions(fixParent.getValue());
			// If the parent's options do not contain these options, the old value stays and no one
			// is notified.
			if (!newValue.isPresent())
				return;

			// do not send updates if value did not change
			if (newValue.get().equals(extValue))
				return;

			// The signal is swapped before the old one is asserted. Signalables that re-register
			// while being notified land on the fresh signal and wait for the next change.
			PbSignal updatedSignal = extValueUpdatedSignal;
			extValue = newValue.get();
			isTrs.setProperty("value", extValue);
			extValueUpdatedSignal = PbSignal.newInstance();
			updatedSignal.setAsserted();
		}
	}
}
