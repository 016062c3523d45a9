package de.galberex.base.deprecated;

/**
 * Thrown when a string could not be parsed.
 * 
 */
public class PbStringFormatException extends IllegalArgumentException {
    
    /**
     * Parse failure as an IllegalArgumentException subtype, so callers catching that also catch
     * this.
     */
    public PbStringFormatException() {
        // Do nothing
    }
    
    public PbStringFormatException(String message) {
        super(message);
    }
    
}
