package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The type of the CsStatusItem.
 */
public enum CsStatusItemType implements PbIdEnum {
    
    /**
     * CS_STATUS_ITEM_TYPE_BOOL is used by the {@link CsStatusItemBool} to
     * store a boolean value.
     */
    BOOL("CS_STATUS_ITEM_TYPE_BOOL", 0),
    
    /**
     * CS_STATUS_ITEM_TYPE_INT is used by the {@link CsStatusItemInt} to store
     * a 64bit signed integer.
     */
    INT("CS_STATUS_ITEM_TYPE_INT", 1),
    
    /**
     * CS_STATUS_ITEM_TYPE_STRING is used by the {@link CsStatusItemString} to
     * store a string.
     */
    STRING("CS_STATUS_ITEM_TYPE_STRING", 2),
    
    /**
     * CS_STATUS_ITEM_TYPE_STORE is used by the {@link CsStatusItemStore} to
     * store a sub store.
     */
    STORE("CS_STATUS_ITEM_TYPE_STORE", 3),
    
    /**
     * CS_STATUS_ITEM_TYPE_BUFFER is used by the {@link CsStatusItemBuffer} to
     * store a buffer.
     */
    BUFFER("CS_STATUS_ITEM_TYPE_BUFFER", 4);
    
    /**
     * The string written to and parsed from stores; it differs from the constant's Java name.
     */
    private final String name;
    /**
     * Numeric id, kept apart from ordinal; reordering the constants changes compareTo results but
     * not the ids.
     */
    private final long id;
    
    private CsStatusItemType(String name, long id) {
        this.name = name;
        this.id = id;
    }
    
    /**
     * @return The variable name used in the CsStatusItem format.
     */
    @Override
    public String toString() {
        // Overridden to give the stored name, so string conversion writes this name into stores.
        return name;
    }
    
    public long id() {
        return id;
    }
    
    /**
     * @param value The string representation of the identifier.
     * @return A CsStatusItemType or empty if the fromString could not be
     *         parsed.
     */
    public static PbOptional<CsStatusItemType> fromString(String value) {
        // Parsing matches the name returned by toString, such as CS_STATUS_ITEM_TYPE_INT, not a
        // bare INT.
        return PbIdEnums.fromString(value, values());
    }
    
    /**
     * @param value The string representation of the identifier.
     * @return A CsStatusItemType or empty if the fromString could not be
     *         parsed.
     */
    public static PbOptional<CsStatusItemType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
    
}
