/*
 * Holds the current web server session policy under the object's monitor and notifies registered
 * signalables when it changes. setOptions accepts a policy only if it differs from the current one
 * and its effective maximum session timeout is not below the effective minimum. An accepted policy
 * asserts the current signal, swaps in a fresh one and records the policy on the trace stream. The
 * stream is anchored at construction when a factory is given, or later through completeAnchor.
 */
package de.galberex.anfe.web_server_session_policy;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class WebServerSessionPolicyService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WebServerSessionPolicyService.class); 
	
	public static WebServerSessionPolicyService newInstance(WebServerSessionPolicy options) {
		return newInstance(options, PbOptional.<TraceAnchorFactory>empty());
	}
	
	public static WebServerSessionPolicyService newInstance(WebServerSessionPolicy options, TraceAnchorFactory anchorFactory) {
		return newInstance(options, PbOptional.of(anchorFactory));
	}
	
	public static WebServerSessionPolicyService newInstance(WebServerSessionPolicy options, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new WebServerSessionPolicyService(options, anchorFactory);
	}
	
	private final TraceStream isTrs = Trace.newStream(WebServerSessionPolicyService.class);
	/**
	 * Never null: it starts from a checked constructor argument and is replaced only by setOptions
	 * with a checked and validated policy.
	 */
	private WebServerSessionPolicy extOptions;
	/**
	 * Replaced by a new Signal each time it is asserted; addOptionsUpdatedSignalable and
	 * removeOptionsUpdatedSignalable act on whichever instance is current.
	 */
	private Signal extOptionsUpdatedSignal = Signal.newInstance();
	
	private WebServerSessionPolicyService(WebServerSessionPolicy options, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		if (anchorFactory.isPresent()) anchorFactory.get().createAndComplete(isTrs);
		extOptions = options;
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			anchorFactory.createAndComplete(isTrs);
		}
	}
	
	public WebServerSessionPolicy getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return extOptions;
		}
	}
	
	public void setOptions(WebServerSessionPolicy options) {
		PbArguments.checkNotNull(options, "options");
		synchronized (isMonitor) {
			checkReleased();
			if(extOptions.equals(options)) return;
			// Missing timeouts fall back to the policy defaults before the comparison. For
			// example, max 10 with min 20 is rejected without change, while max 30 with no minimum
			// set is compared against the default minimum.
			final int maximumTimeout = options.getGlobalMaximumSessionTimeoutMinutes().orDefault(WebServerSessionPolicy.getGlobalMaximumSessionTimeoutDefault()).intValue();
			final int minimumTimeout = options.getGlobalMinimumSessionTimeoutMinutes().orDefault(WebServerSessionPolicy.getGlobalMinimumSessionTimeoutDefault()).intValue();
			if(maximumTimeout < minimumTimeout) return;
			
			extOptions = options;
			// Runs still inside the monitor, so signalables are asserted and the trace
			// configuration is updated before any other caller can read or replace the policy.
			this.signalOptionsUpdated();
		}
	}
	
	public void addOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extOptionsUpdatedSignal.addSignalable(signalable);
		}
	}
	
	public void removeOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extOptionsUpdatedSignal.removeSignalable(signalable);
		}
	}
	
	@Override
	protected void onRelease() {
		synchronized (isMonitor) {
			isTrs.append(this.getClass(), "onRelease", "Release");
			References.cleanup(isTrs);
		}
	}
	
	//----
	// Class internal functions
	//----
	
	private void signalOptionsUpdated() {
		// Asserts the current signal, replaces it with a new one, then stores the accepted policy
		// as the trace stream's configuration.
		extOptionsUpdatedSignal.setAsserted();
		extOptionsUpdatedSignal = Signal.newInstance();
		isTrs.setConfiguration(extOptions.store(false));
	}
}
