/*
 * Unchecked IllegalArgumentException subtype adding no state; its constructors forward message and
 * cause, so IllegalArgumentException handlers also catch it.
 */
package de.galberex.base.deprecated;

public class BsValueRangeException extends IllegalArgumentException {

	
	
    public BsValueRangeException() {

    }

    
    
    public BsValueRangeException(String message, Throwable cause) {
        super(message, cause);
    }

    
    
    public BsValueRangeException(String message) {
        super(message);
    }

    
    
    public BsValueRangeException(Throwable cause) {
        super(cause);
    }

    
    
}
