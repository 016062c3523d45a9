/*
 * Tracks at most one registered PbIdentifier, together with a Signal that is asserted when that
 * identifier is deregistered. Callers can check or require the current registration, and can
 * attach Signalables to be told when it ends. The code keeps one rule: the signal field is
 * non-null exactly while an identifier is registered. A Signalable added while nothing is
 * registered is signalled at once.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

public final class DataChangeIdentifierDb {

    
    // ================= Constructor Methods =================
    
    // DataChangeIdentifierDb
    
    public static DataChangeIdentifierDb newInstance() {
        // contract: result != null
        
        return new DataChangeIdentifierDb();
    }
    
    
    
    // ================= Internal Fields =================
        
    // DataChangeIdentifierDb
    
    private PbOptional<PbIdentifier>   extRegisteredIdentifier = PbOptional.empty();
    /**
     * Created on the first registration and asserted, then dropped, on deregistration. A fresh
     * signal is made for the next registration.
     */
    private Signal                   extIdentifierDeregisteredSignal; 
        
        
    
    
    // ================= Public Methods =================
    
    // DataChangeIdentifierDb
    
    public boolean hasRegisteredIdentifier() {
        return this.extRegisteredIdentifier.isPresent();
    }   

    
    public boolean isRegisteredIdentifier(final PbIdentifier paramIdentifier) {
        PbArguments.checkNotNull(paramIdentifier, "identifier");
        
        // Short-circuits so get() is only called when an identifier is present. Equality uses
        // equals, not identity.
        return this.extRegisteredIdentifier.isPresent() && this.extRegisteredIdentifier.get().equals(paramIdentifier);
    }

    
    /**
     * Throws PbException when nothing is registered or a different identifier is registered; it
     * returns normally only on an equal match.
     */
    public void checkRegisteredIdentifier(final PbIdentifier paramDataChangeId) throws PbException {
        PbArguments.checkNotNull(paramDataChangeId, "identifier");
        
        if (!this.extRegisteredIdentifier.isPresent() || !this.extRegisteredIdentifier.get().equals(paramDataChangeId)) {
            throw PbException.newInstanceFmt("Change identifier is not registered. Identifier: %s", paramDataChangeId);
        }
    }

    
    
    public void registerIdentifier(final PbIdentifier paramIdentifier) {
        PbArguments.checkNotNull(paramIdentifier, "identifier");

        // Registering an equal identifier again changes nothing; the assertion only checks that
        // the signal exists alongside it.
        if (this.extRegisteredIdentifier.isPresent() && this.extRegisteredIdentifier.get().equals(paramIdentifier)) {
            PbAsserts.assertNotNull(this.extIdentifierDeregisteredSignal, "extIdentifierDeregisteredSignal");
            return;
        }
        
        // A different identifier simply replaces the current one.
        this.extRegisteredIdentifier = PbOptional.of(paramIdentifier);
        
        // A signal is created only if none exists, so replacing identifier A with B keeps A's
        // signal and its Signalables without asserting it.
        if (this.extIdentifierDeregisteredSignal == null) {
            this.extIdentifierDeregisteredSignal = Signal.newInstance();
        }
    }

    
    
    public boolean deregisterIdentifier(final PbIdentifier paramIdentifier) {
        PbArguments.checkNotNull(paramIdentifier, "identifier");

        // Returns false and changes nothing when nothing is registered or the identifier does not
        // match.
        if (!this.extRegisteredIdentifier.isPresent() || !this.extRegisteredIdentifier.get().equals(paramIdentifier)) {
            return false;
        }

        this.extRegisteredIdentifier = PbOptional.empty();
        // The signal is asserted before being dropped so every attached Signalable is notified.
        // Dropping it keeps the rule that no signal exists without a registration.
        this.extIdentifierDeregisteredSignal.setAsserted();
        this.extIdentifierDeregisteredSignal = null;
            
        return true;
    }

    
    public void deregisterAllIdentifiers() {
        // Unlike deregisterIdentifier, this needs no matching identifier and does nothing when
        // empty.
        if (!this.extRegisteredIdentifier.isPresent()) {
            return;
        }
        
        this.extRegisteredIdentifier = PbOptional.empty();
        this.extIdentifierDeregisteredSignal.setAsserted();
        this.extIdentifierDeregisteredSignal = null;
    }

    
    public void addIdentifierDeregisteredSignalable(final Signalable paramSignalable) {
        // With nothing registered, the caller is signalled immediately instead of waiting for a
        // deregistration that has already happened.
        if (!this.extRegisteredIdentifier.isPresent()) {
            PbAsserts.assertNull(this.extIdentifierDeregisteredSignal, "extIdentifierDeregisteredSignal");
            
            paramSignalable.signal();
            return;
        }
        
        PbAsserts.assertNotNull(this.extIdentifierDeregisteredSignal, "extIdentifierDeregisteredSignal");
        this.extIdentifierDeregisteredSignal.addSignalable(paramSignalable);
    }

    
    public void removeIdentifierDeregisteredSignalable(final Signalable paramSignalable) {
        // Nothing to remove when nothing is registered, since the Signalables went away with the
        // old signal.
        if (!this.extRegisteredIdentifier.isPresent()) {
            PbAsserts.assertNull(this.extIdentifierDeregisteredSignal, "extIdentifierDeregisteredSignal");

            return;
        }

        PbAsserts.assertNotNull(this.extIdentifierDeregisteredSignal, "extIdentifierDeregisteredSignal");
        this.extIdentifierDeregisteredSignal.removeSignalable(paramSignalable);
    }

    
}
