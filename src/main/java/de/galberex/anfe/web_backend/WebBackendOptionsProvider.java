/*
 * Holds one current WebBackendOptions value guarded by isMonitor. The value can be replaced
 * through a callback or by compare-and-set. On each real change, the current update signal is
 * swapped for a fresh one and the old one is asserted, so each added signalable is signalled for
 * at most one change and must be added again to hear of the next. A nested provider exposes the
 * ACME services part of the options as its own table provider that shares this object's monitor.
 */
package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableProvider;
import de.galberex.acme.AcmeTableProviderTemplate;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Options provider that holds the current {@link WebBackendOptions}. The options can be accessed and modified
 * atomically.
 */
public final class WebBackendOptionsProvider extends BaseReferenceCountedObject implements
		OptionsProvider<WebBackendOptions> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE, WebBackendOptionsProvider.class);

	public static WebBackendOptionsProvider newInstance(final WebBackendOptions options,
		final TraceAnchorFactory anchor) {
		return new WebBackendOptionsProvider(options, anchor);
	}

	
	private final TraceStream isTrs;

	/** Current option value. */
	private WebBackendOptions extValue;
	
	/**
	 * Replaced on every change, so a signalable stays attached only to the signal it was added to.
	 */
	private Signal extValueUpdatedSignal = Signal.newInstance();

	
	private WebBackendOptionsProvider(final WebBackendOptions options, final TraceAnchorFactory anchor) {
		super(SORT);
		PbArguments.checkNotNull(options, "options");
		
		isTrs = Trace.newStream(WebBackendOptionsProvider.class);
		anchor.createAndComplete(isTrs);

		this.extValue = options;
		// The trace property mirrors the current value; setValueImpl keeps it in step.
		isTrs.setProperty("value", extValue);
	}
	

	/**
	 * Fix up missing anchor information during construction.
	 * 
	 * @param anchor  the anchor of the parent object (not null)
	 */
	public final void completeAnchor(final TraceAnchorFactory anchor) {
		PbArguments.checkNotNull(anchor, "anchor");
		synchronized (isMonitor) {
			checkReleased();
			anchor.createAndComplete(isTrs);
		}
	}

	
	@Override
	public WebBackendOptions getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return extValue;
		}
	}
	

	/**
	 * The callback runs while the lock is held and receives the current value, so no other update
	 * can interleave. Returning a value equal to the current one changes nothing and asserts no
	 * signal.
	 */
	public void setValue(final NewValueCallback<WebBackendOptions> newValueCallback) {
		PbArguments.checkNotNull(newValueCallback, "newValueCallback");
		
		/* Synchronize the whole action with the internal lock. */
		synchronized (isMonitor) {
			checkReleased();

			/* Compute new value. */
			final WebBackendOptions newValue = newValueCallback.newValue(extValue);
			
			setValueImpl(newValue);
		}
	}

	
	@Override
	public final boolean compareAndSet(final WebBackendOptions expectedValue, final WebBackendOptions value) {
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		PbArguments.checkNotNull(value, "value");
		
		/* Synchronize the whole action with the internal lock. */
		synchronized (isMonitor) {
			checkReleased();

			/* Compare. */
			if (!extValue.equals(expectedValue))
				return false;

			/* Set new value. */
			setValueImpl(value);
			
			/* Success. */
			return true;
		}
	}
	
	
	@Override
	protected void onRelease() {
		/* Release all references. */
		References.cleanup(isTrs);
	}
	
	
	/**
	 * The caller must hold isMonitor. Example: signalable A is added to signal S1; a change stores
	 * the new value, installs empty signal S2, then asserts S1, so A is signalled once and hears
	 * of the next change only if it is added again.
	 */
	private void setValueImpl(final WebBackendOptions newValue) {
		/* Only do something, if the value changed. */
		if (extValue.equals(newValue))
			return;
		
		/* Prepare signal. */
		final Signal updatedSignal = extValueUpdatedSignal;

		/* Set values. */
		extValue = newValue;
		isTrs.setProperty("value", extValue);
		
		/* Clear signal. */
		extValueUpdatedSignal = Signal.newInstance();

		/* Notify services about new values. */
		updatedSignal.setAsserted();
	}
	

	public final void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extValueUpdatedSignal.addSignalable(signalable);
		}
	}

	
	public final void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// Affects only the current signal; a signalable added before the last change has
			// already gone with the old signal.
			extValueUpdatedSignal.removeSignalable(signalable);
		}
	}
	

	/**
	 * Creates a provider for the ACME services of the {@link WebBackendOptions}.
	 */
	public AcmeTableProvider newAcmeServiceProvider() {
		synchronized (isMonitor) {
			checkReleased();

			// The sub-provider shares this object's monitor and parent reference and starts from
			// the ACME table of the current value.
			return new AcmeServiceProviderImpl(isMonitor, this, extValue.getAcmeServices(), isTrs.parentAnchorFactory());
		}
	}

	
	private static final class AcmeServiceProviderImpl extends
		AcmeTableProviderTemplate<WebBackendOptionsProvider, WebBackendOptions> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AcmeModule.INSTANCE, AcmeServiceProviderImpl.class);
	
		
		public AcmeServiceProviderImpl(	Object parentMonitor, WebBackendOptionsProvider parent, AcmeTable options,
													TraceAnchorFactory anchor) {
			super(SORT, AcmeServiceProviderImpl.class, parentMonitor, parent, options, anchor);
		}
		

		@Override
		protected PbOptional<AcmeTable> extractOptions(final WebBackendOptions parentOptions) {
			PbArguments.checkNotNull(parentOptions, "parentOptions");
			// Always present, since the ACME table is taken directly from the parent options.
			return PbOptional.of(parentOptions.getAcmeServices());
		}
		

		@Override
		protected PbOptional<WebBackendOptions> insertOptions(final WebBackendOptions parentOptions,
			final AcmeTable options) {
			PbArguments.checkNotNull(parentOptions, "parentOptions");
			PbArguments.checkNotNull(options, "options");

			// Builds new parent options from the parent's builder with the ACME services replaced
			// by the given table.
			return PbOptional.of(parentOptions.newBuilder().setAcmeServices(options).build());
		}
	}	
}
