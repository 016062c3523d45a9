/*
 * Two-level read privilege with NO_ACCESS below READ_ACCESS, where each constant supplies its own
 * or() and includes(). or() returns the higher of the two levels, and includes() holds when the
 * argument is at or below this level. fromString turns text into a constant through
 * Enums.fromString over values().
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ReadAccessPrivilege {

    NO_ACCESS("NO_ACCESS") {
        @Override
        public ReadAccessPrivilege or(ReadAccessPrivilege other) {
            // The empty level is neutral for or(), so the result is whatever other holds.
            return other;
        }
        
        @Override
        public boolean includes(ReadAccessPrivilege minimumPrivilege) {
            return minimumPrivilege == NO_ACCESS;
        }
    },
    
    READ_ACCESS("READ_ACCESS") {
        @Override
        public ReadAccessPrivilege or(ReadAccessPrivilege other) {
            // READ_ACCESS is the top level, so combining with anything keeps it.
            return READ_ACCESS;
        }
        
        @Override
        public boolean includes(ReadAccessPrivilege minimumPrivilege) {
            return minimumPrivilege == NO_ACCESS || minimumPrivilege == READ_ACCESS;
        }
    };
    
    /**
     * The stored string is what toString returns.
     */
    private ReadAccessPrivilege(String name) {
        this.name = name;
    }
    
    public abstract ReadAccessPrivilege or(ReadAccessPrivilege other);
    
    public abstract boolean includes(ReadAccessPrivilege minimumPrivilege);
    
    @Override
    public String toString() {
        return name;
    }
    
    public static PbOptional<ReadAccessPrivilege> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
    
    public static PbOptional<ReadAccessPrivilege> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
    
    private final String name;

}
