/*
 * Holds the current login policy under the monitor and signals subscribers when a different policy
 * is stored. getOptions and setOptions read and write the same field, with the same logic, as
 * getPolicy and setPolicy. A change asserts the current signal, replaces it with a new one, and
 * records the policy's store as the trace stream's configuration. Storing an equal policy changes
 * nothing.
 */
package de.galberex.anfe.login_policy;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Service holding the login policy and signalling its updates.
 *
 */
public final class LoginPolicyService extends BaseReferenceCountedObject
{
    

    /**
     * Sort that identifies this class to the reference-counting base; the constructor passes it to
     * super.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LoginPolicyService.class);

    
    //////////
    // Static Internals
    //////////
    public static LoginPolicyService newInstance(LoginPolicy options)
    {
        
        // Without an anchor factory, an empty optional is passed on and the constructor leaves the
        // trace stream unanchored.
        return LoginPolicyService.newInstance(options, PbOptional.empty());
    }
    
    public static LoginPolicyService newInstance(LoginPolicy options,
                                                 TraceAnchorFactory anchorFactory)
    {
        
        return LoginPolicyService.newInstance(options, PbOptional.of(anchorFactory));
    }
    
    public static LoginPolicyService newInstance(LoginPolicy options,
                                                 PbOptional<TraceAnchorFactory> anchorFactory)
    {
        
        return new LoginPolicyService(options, anchorFactory);
    }
    
    
    //////////
    // Interface
    //////////
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        
        synchronized (isMonitor) {

            checkReleased();
            // Attaches this service's trace stream to an anchor from the given factory.
            anchorFactory.createAndComplete(isTrs);
        }        
    }
    
    public LoginPolicy getOptions()
    {
        
        synchronized (isMonitor) {

            checkReleased();

            return extOptions;
        }        
    }
    
    public void setOptions(LoginPolicy options)
    {
        
        PbArguments.checkNotNull(options, "options");

        synchronized (isMonitor) {

            checkReleased();
    
            // An equal policy returns early with no signal and no trace update; for example,
            // storing the same policy twice signals only once.
            if (extOptions.equals(options))
                return;
    
            extOptions = options;
            signalOptionsUpdated();
        }
    }
    
    public void addOptionsUpdatedSignalable(Signalable signalable)
    {
        
        synchronized (isMonitor) {
            
            checkReleased();

            // Subscribers are added to the current signal, which is replaced after every change,
            // so a signalable has to be added again to hear about the next change.
            extOptionsUpdatedSignal.addSignalable(signalable);
        }
    }
    
    public void removeOptionsUpdatedSignalable(Signalable signalable)
    {
        
        synchronized (isMonitor) {
            
            checkReleased();

            extOptionsUpdatedSignal.removeSignalable(signalable);
        }
    }
    
    public LoginPolicy getPolicy()
    {
        
        synchronized (isMonitor) {

            checkReleased();

            return extOptions;
        }        
    }
    
    public void setPolicy(LoginPolicy policy)
    {
        
        PbArguments.checkNotNull(policy, "policy");

        synchronized (isMonitor) {

            checkReleased();
    
            // Same early return as setOptions: an equal policy neither signals nor touches the
            // trace configuration.
            if (extOptions.equals(policy))
                return;
    
            extOptions = policy;
            signalOptionsUpdated();
        }
    }
    
    
    //////////
    // ReferenceCountedObject Interface
    //////////
    @Override
    protected void onRelease()
    {
        
        synchronized (isMonitor) {

            isTrs.append(getClass(), "onRelease", "Release");

            References.cleanup(isTrs);
        }        
    }
    
    
    //////////
    // Instance Internals
    //////////
    private final TraceStream isTrs = Trace.newStream(LoginPolicyService.class);

    /**
     * Never null: the constructor and both setters reject null before assigning.
     */
    private LoginPolicy extOptions;
    
    /**
     * Not final, because signalOptionsUpdated swaps in a new signal after asserting the old one.
     */
    private Signal extOptionsUpdatedSignal = Signal.newInstance();
    
    private LoginPolicyService(LoginPolicy options, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        
        super(SORT);
        
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // The stream is anchored before the first policy is stored, and the constructor itself
        // sends no signal.
        if (anchorFactory.isPresent())
            anchorFactory.get().createAndComplete(isTrs);

        extOptions = options;
    }
    
    // Asserts the current signal once and replaces it with a fresh one for later updates.
    private void signalOptionsUpdated()
    {
        
        extOptionsUpdatedSignal.setAsserted();
        
        extOptionsUpdatedSignal = Signal.newInstance();
        
        // By now extOptions already holds the new policy, so the trace configuration shows the
        // policy just stored.
        isTrs.setConfiguration(extOptions.store(false));
    }
}
