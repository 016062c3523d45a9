package de.galberex.coding.rfc;

import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;

import java.util.Set;

/**
 * A I/O NLF flag.
 * 
 */
public enum IoNlfFlag implements PbIdEnum {
    /**
     * Each id is a distinct power of two, so flags can be OR-ed into one bit mask; a new constant
     * needs the next unused bit, here 0x0100.
     */
    LF("IO_NLF_FLAG_LF", 0x0001),
    CR("IO_NLF_FLAG_CR", 0x0002),
    CRLF("IO_NLF_FLAG_CRLF", 0x0004),
    NEL("IO_NLF_FLAG_NEL", 0x0008),
    VT("IO_NLF_FLAG_VT", 0x0010),
    FF("IO_NLF_FLAG_FF", 0x0020),
    LS("IO_NLF_FLAG_LS", 0x0040),
    PS("IO_NLF_FLAG_PS", 0x0080)
    
    
    ;
    
    private final String name;
    private final long id;
    
    private IoNlfFlag(String name, long id) {
        this.name = name;
        this.id = id;
    }
    
    /**
     * Returns the name string rather than the constant name, so LF prints as IO_NLF_FLAG_LF.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }
    
    /**
     * Parsing enum from string.
     * 
     * @param str The enum as string.
     * @return The parsed enum.
     */
    public static IoNlfFlag fromString(String str) {
        // Matching is done by IdEnums.parse against all constants of this enum; the cast relies on
        // it returning one of the passed values.
        return (IoNlfFlag) PbIdEnums.parse(str, values());
    }
    
    
    /**
     * Normalizes values into an immutable enum set.
     * 
     * @param values Values to normalize.
     * @return Normalized values.
     */
    public static Set<IoNlfFlag> normalize(Set<IoNlfFlag> values) {
        // The result is an immutable enum set, so callers cannot change the flags afterwards.
        return Sets.immutableEnumSet(values);
    }
}
