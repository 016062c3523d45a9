/*
 * Models access as two ordered levels, NO_ACCESS below ACCESS, with each constant overriding both
 * abstract methods. or joins two privileges into the higher one, and includes tests whether this
 * privilege meets a required minimum. fromString turns a textual name back into a constant.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AccessPrivilege {
    
    NO_ACCESS("NO_ACCESS") {
        
        @Override
        public AccessPrivilege or(AccessPrivilege other) {
            // NO_ACCESS is the identity for or, so NO_ACCESS.or(ACCESS) yields ACCESS and
            // NO_ACCESS.or(NO_ACCESS) yields NO_ACCESS.
            return other;
        }
        
        @Override
        public boolean includes(AccessPrivilege minimumPrivilege) {
            // The lowest level only meets a requirement of NO_ACCESS itself.
            return minimumPrivilege == NO_ACCESS;
        }
        
    },
    
    ACCESS("ACCESS") {
        
        @Override
        public AccessPrivilege or(AccessPrivilege other) {
            // ACCESS absorbs any argument, so ACCESS.or(NO_ACCESS) is still ACCESS.
            return ACCESS;
        }
        
        @Override
        public boolean includes(AccessPrivilege minimumPrivilege) {
            return minimumPrivilege == NO_ACCESS || minimumPrivilege == ACCESS;
        }
        
    };


    /**
     * Returned by toString; each constant passes its own identifier here.
     */
    private final String name;



    private AccessPrivilege (String name) {
        this.name = name;
    }


    public abstract AccessPrivilege or (AccessPrivilege other);
    
    public abstract boolean includes (AccessPrivilege minimumPrivilege);
    
    
    @Override
    public String toString () {
        return name;
    }




    /**
     * A null string is rejected before the lookup over all constants.
     */
    public static PbOptional<AccessPrivilege> fromString (String value) {
        PbArguments.checkNotNull (value, "value");
        return Enums.fromString (value, AccessPrivilege.values ());
    }


    /**
     * Same lookup for an optional string; the optional itself must not be null.
     */
    public static PbOptional<AccessPrivilege> fromString (PbOptional<String> value) {
        PbArguments.checkNotNull (value, "value");
        return Enums.fromString (value, AccessPrivilege.values ());
    }

}
