/*
 * Carries the rejected address text. The message embeds the text through PbStrings.format, and
 * checkNotNull refuses a null value before the superclass constructor runs.
 */
package de.galberex.pb;

public final class PbStoreAddressInvalidException extends PbConversionException {
    
    public static PbStoreAddressInvalidException newInstance(String value) {
        return new PbStoreAddressInvalidException(value);
    }
    
    private final String value;
    
    private PbStoreAddressInvalidException(String value) {
        super(PbStrings.format("The store address is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));
        
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
}
