/*
 * Ranks lock priorities in declaration order STANDARD < PREFERRED < OVERRIDE, which compareTo
 * follows. It offers comparison helpers, a combining or, and case-insensitive parsing from
 * strings.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum LockPriority {
    
    /**
     * STANDARD is lowest, so or yields the other priority unchanged.
     */
    STANDARD("STANDARD") {
        
        @Override
        public LockPriority or(LockPriority pOtherPriority) {
            return pOtherPriority;
        }
    },
    
    /**
     * Combining with OVERRIDE gives OVERRIDE, while STANDARD or PREFERRED keep PREFERRED.
     */
    PREFERRED("PREFERRED") {

        @Override
        public LockPriority or(LockPriority pOtherPriority) {
            PbArguments.checkNotNull(pOtherPriority, "otherPriority");
            
            if (pOtherPriority == OVERRIDE) {
                return pOtherPriority;
            }
            return this;
        }
    },
    
    OVERRIDE("OVERRIDE") {

        @Override
        public LockPriority or(LockPriority pOtherPriority) {
            PbArguments.checkNotNull(pOtherPriority, "otherPriority");
            return this;
        }
    };

    private final String name;
    
    private LockPriority(String pName) {
        name = pName;
    }
    
    public abstract LockPriority or(LockPriority pOtherPriority);
    
    @Override
    public String toString() {
        return name;
    }

    /**
     * Same rule as LockOwner; e.g. PREFERRED checked against OVERRIDE is true, and against
     * PREFERRED is true only if enforced.
     */
    public boolean isOtherPriorityHigher(boolean pIsEnforced, LockPriority pOtherPriority) {
        PbArguments.checkNotNull(pOtherPriority, "otherPriority");
        return  (pIsEnforced  && equals(pOtherPriority))
            || (pOtherPriority.compareTo(this) > 0);
    }
    
    /**
     * Exact negation, so an equal request that is not enforced counts as the own priority being
     * higher.
     */
    public boolean isOwnPriorityHigher(boolean pIsEnforced, LockPriority pOtherPriority) {
        return !isOtherPriorityHigher(pIsEnforced, pOtherPriority);
    }
    
    /**
     * Matches against the toString names ignoring case, e.g. "override" gives OVERRIDE; unknown
     * text yields empty.
     */
    public static PbOptional<LockPriority> fromString(String pValue) {
        PbArguments.checkNotNull(pValue, "value");
        for(LockPriority lLockPriority: values()) {
            if (lLockPriority.toString().equalsIgnoreCase(pValue)) {
                return PbOptional.of(lLockPriority);
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<LockPriority> fromString(PbOptional<String> pValue) {
        PbArguments.checkNotNull(pValue, "value");
        if (pValue.isPresent()) {
            return fromString(pValue.get());
        }
        return PbOptional.empty();
    }
}
