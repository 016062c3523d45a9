/*
 * Checked exception with no added state; its four constructors pass message and cause to
 * Exception, so callers must catch or declare it.
 */
package de.galberex.base.deprecated;

public class BsUndefinedException extends Exception {

	
	
    public BsUndefinedException() {
    	
    }

    
    
    public BsUndefinedException(String message) {
        super(message);
        
    }

    
    
    public BsUndefinedException(Throwable cause) {
        super(cause);
        
    }

    
    
    public BsUndefinedException(String message, Throwable cause) {
        super(message, cause);
        
    }

    
    
}
