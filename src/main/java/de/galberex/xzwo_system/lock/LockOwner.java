/*
 * Pairs the identifier of the current lock holder with the priority it holds, both required
 * non-null; isOtherPriorityHigher decides whether a competing request outranks this holder.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;

public final class LockOwner {
    
    public static LockOwner newInstance(
        PbIdentifier pIdentifier, LockPriority pPriority) {
        
        return new LockOwner(pIdentifier, pPriority);
    }
    
    private final PbIdentifier    identifier;
    private final LockPriority    priority;
    
    private LockOwner(PbIdentifier pIdentifier, LockPriority pPriority) {
        PbArguments.checkNotNull(pIdentifier, "identifier");
        PbArguments.checkNotNull(pPriority, "priority");
        
        identifier = pIdentifier;
        priority   = pPriority;
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }

    public LockPriority getPriority() {
        return priority;
    }
    
    /**
     * A request wins on a strictly higher enum order, or on an equal priority when enforced; e.g.
     * against a PREFERRED holder, PREFERRED wins only if enforced, OVERRIDE always wins and
     * STANDARD never does.
     */
    public boolean isOtherPriorityHigher(boolean pIsEnforced, LockPriority pOtherPriority) {
        return  (pIsEnforced  && (priority == pOtherPriority))
            || (pOtherPriority.compareTo(priority) > 0);
    }
}
