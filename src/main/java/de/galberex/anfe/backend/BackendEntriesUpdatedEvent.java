/*
 * Reference-counted event telling listeners that a backend entry was added to or removed from a
 * collection. It retains the entry when created and releases it in onRelease. backendEntry() hands
 * out the held reference without retaining it, so that result is valid only while the event is
 * alive. getBackendEntry() retains the entry, and the caller must clean up that reference.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class BackendEntriesUpdatedEvent
extends BaseReferenceCountedObject
{

// ###   public static   #############################################################################################
    
    public static BackendEntriesUpdatedEvent newInstance(
            Type type, BackendEntry<?> backendEntry)
    {
        return new BackendEntriesUpdatedEvent(type, backendEntry);
    }

// ###   type   ######################################################################################################
    
    public static enum Type {
        ADDED,
        REMOVED,
    }
    
// ###   SORT   ######################################################################################################
    
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE, BackendEntriesUpdatedEvent.class);
    
// ###   members   ###################################################################################################
    
    private final Type fixType;
    private final BackendEntry<?> fixBackendEntry;

// ###   Construction   ##############################################################################################
    
    private BackendEntriesUpdatedEvent(Type type, BackendEntry<?> backendEntry)
    {
        super(SORT);
        PbArguments.checkNotNull(backendEntry, "backendEntry");
        fixType = type;
        // Retained so the entry outlives the caller's reference for as long as this event exists.
        fixBackendEntry = References.retain(backendEntry);
    }
    
// ###   getters   ###################################################################################################
    
    public Type getType()
    {
        synchronized (isMonitor) {
            checkReleased();
            return fixType;
        }
    }
    
    /**
     * Returns the event's own reference without retaining it; the caller must not clean it up and
     * must not use it after the event is released.
     */
    public BackendEntry<?> backendEntry()
    {
        synchronized (isMonitor) {
            checkReleased();
            return fixBackendEntry;
        }
    }
    
    /**
     * Returns a newly retained reference that the caller owns and must clean up.
     */
    public BackendEntry<?> getBackendEntry()
    {
        synchronized (isMonitor) {
            checkReleased();
            return References.retain(fixBackendEntry);
        }
    }

// ###   BaseReferenceCountedObject   ################################################################################
    
    @Override
    protected void onRelease()
    {
        // Drops the reference taken in the constructor; a reference obtained through
        // getBackendEntry stays valid.
        References.cleanup(fixBackendEntry);
    }
    
}
