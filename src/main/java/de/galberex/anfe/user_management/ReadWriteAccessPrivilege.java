/*
 * Three-level privilege ordered NO_ACCESS, READ_ACCESS, READ_WRITE_ACCESS, used by Permissions for
 * areas that tell reading from writing. Each constant implements or() as the higher of the two
 * levels and includes() as the argument being at or below its own level, so Permissions can merge
 * and compare area by area. toString returns the constructor string, and both fromString overloads
 * delegate to Enums.fromString with values().
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ReadWriteAccessPrivilege {

    NO_ACCESS("NO_ACCESS") {
        @Override
        public ReadWriteAccessPrivilege or(ReadWriteAccessPrivilege other) {
            // The lowest level is neutral for or(): NO_ACCESS.or(READ_ACCESS) gives READ_ACCESS.
            return other;
        }
        
        @Override
        public boolean includes(ReadWriteAccessPrivilege minimumPrivilege) {
            return minimumPrivilege == NO_ACCESS;
        }
    },
    
    READ_ACCESS("READ_ACCESS") {
        @Override
        public ReadWriteAccessPrivilege or(ReadWriteAccessPrivilege other) {
            // Only READ_WRITE_ACCESS is above READ_ACCESS; for example, READ_ACCESS.or(NO_ACCESS)
            // stays READ_ACCESS.
            if (other == READ_WRITE_ACCESS) {
                return READ_WRITE_ACCESS;
            }
            return READ_ACCESS;
        }
        
        @Override
        public boolean includes(ReadWriteAccessPrivilege minimumPrivilege) {
            return minimumPrivilege == NO_ACCESS || minimumPrivilege == READ_ACCESS;
        }
    },
    
    READ_WRITE_ACCESS("READ_WRITE_ACCESS") {
        @Override
        public ReadWriteAccessPrivilege or(ReadWriteAccessPrivilege other) {
            return READ_WRITE_ACCESS;
        }
        
        @Override
        public boolean includes(ReadWriteAccessPrivilege minimumPrivilege) {
            // The top level includes all three constants.
            return minimumPrivilege == NO_ACCESS || minimumPrivilege == READ_ACCESS || minimumPrivilege == READ_WRITE_ACCESS;
        }
    };
    
    private ReadWriteAccessPrivilege(String name) {
        this.name = name;
    }
    
    public abstract ReadWriteAccessPrivilege or(ReadWriteAccessPrivilege other);
    
    public abstract boolean includes(ReadWriteAccessPrivilege minimumPrivilege);
    
    @Override
    public String toString() {
        return name;
    }
    
    public static PbOptional<ReadWriteAccessPrivilege> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
    
    public static PbOptional<ReadWriteAccessPrivilege> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
    
    private final String name;
    
}
