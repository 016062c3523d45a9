/*
 * Checked exception for upload connection failures, created through static factories that mirror
 * the four standard Exception constructors. The constructors are protected, so other code goes
 * through newInstance.
 */
package de.galberex.anfe.web_backend.file_upload;

public class FileUploadConnectionException extends Exception{

    public static FileUploadConnectionException newInstance(){
        return new FileUploadConnectionException();
    }

    public static FileUploadConnectionException newInstance(String message, Throwable cause){
        return new FileUploadConnectionException(message, cause);
    }

    public static FileUploadConnectionException newInstance(String message){
        return new FileUploadConnectionException(message);
    }

    public static FileUploadConnectionException newInstance(Throwable cause){
        return new FileUploadConnectionException(cause);
    }

    protected FileUploadConnectionException(){
        super();
    }

    protected FileUploadConnectionException(String message, Throwable cause){
        super(message, cause);
    }
    
    protected FileUploadConnectionException(String message){
        super(message);
    }

    protected FileUploadConnectionException(Throwable cause){
        super(cause);
    }
}
