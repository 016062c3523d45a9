package de.galberex.anfe.system_name;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Common wrapper for names of systems that provides additional safety checks.
 */
public final class SystemName {
    
    /**
     * @param name the name of the system.
     * @return a new {@code SystemName} for the provided name.
     * 
     * @throws IllegalArgumentException if the provided name is not valid.
     */
    public static SystemName newInstance(String name) {
        if (isOk(name)) {
            return new SystemName(name);
        } else {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
    }

    /**
     * @param name
     *            the optional string representation of {@code SystemName}.
     * @return a {@code SystemName} parsed from the provided optional string. If the name is
     *         empty or not valid, the returned optional will be empty, else it
     *         contains the {@code SystemName} represented by the name.
     * 
     * @throws NullPointerException
     *             if {@code name} is {@code null}.
     */
    public static PbOptional<SystemName> fromString(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        
        // An absent or empty string gives an empty optional instead of an error, so an optional
        // empty string yields no name.
        if (name.isPresent() && !name.get().isEmpty()) {
            return fromString(name.get());
        } else {
            return PbOptional.empty();
        }
    }
    
    /**
     * Returns a {@code SystemName} parsed from the provided string. If the name is not
     * valid, the returned optional will be empty, else it contains the
     * {@code SystemName} represented by the name.
     * 
     * @param name
     *            the string representation of {@code SystemName}.
     * @return a {@code SystemName} parsed from the provided name, or an empty optional, if
     *         the provided name is not valid.
     * 
     * @throws NullPointerException
     *             if {@code name} is {@code null}.
     */
    public static PbOptional<SystemName> fromString(String name) {
        // An invalid name gives an empty optional here, while newInstance throws
        // IllegalArgumentException for the same input.
        if (isOk(name)) {
            return PbOptional.of(new SystemName(name));
        }
        return PbOptional.empty();
    }
    
    /**
     * A name is valid if it has between 1 and 100 characters.
     * 
     * @param name the name to be checked.
     * @return {@code true} if the provided string is a valid name, {@code false}
     *  otherwise.
     */
    public static boolean isOk(String name) {
        PbArguments.checkNotNull(name, "name");
        // The valid range is 1 to 100 UTF-16 code units as counted by String.length, not
        // characters. For example, a 101-unit string is rejected, and so is the empty string.
        return 0 < name.length() && name.length() <= 100;
    }
    
    
    /**
     * The constructor does no checking. Every caller validates with isOk first, so keep it
     * private.
     */
    private SystemName(String name) {
        this.name = name;
    }
    
    /** The internal representation of a name of a test system. */
    private final String name;
    
    @Override
    public int hashCode() {
        return name.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemName)) {
            return false;
        }
        
        final SystemName other = (SystemName) obj;
        if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
