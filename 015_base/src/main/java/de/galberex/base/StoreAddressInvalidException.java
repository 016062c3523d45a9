/*
 * Exception for a string that fails store address validation; it keeps the rejected value for
 * callers and puts it into the message.
 */
package de.galberex.base;

/**
 * Signals that a store address is invalid.
 */
public final class StoreAddressInvalidException extends ConversionException {
    
    public static StoreAddressInvalidException newInstance(
            final String value)
            
    {
        return new StoreAddressInvalidException(value);
    }
    
    private StoreAddressInvalidException(
            final String value)
    {
        // The null check sits inside the argument because the super call must be the constructor's
        // first statement.
        super(Strings.format(
                "The store address is invalid. Value: %s",
                Arguments.checkNotNull(value, "value")));
        
        this.value = value;
    }
    
    private final String value;
    
    public String getValue() {
        return value;
    }
}
