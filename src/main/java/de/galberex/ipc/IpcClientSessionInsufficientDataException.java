/*
 * A client session exception that always carries one fixed text about insufficient connection
 * access data.
 */
package de.galberex.ipc;

public class IpcClientSessionInsufficientDataException extends IpcClientSessionException {
    private static final String generateMessage() {
        return "The access data for establishing an IPC connection are insufficient.";
    }

    /**
     * Sets no cause.
     */
    public IpcClientSessionInsufficientDataException() {
        super(generateMessage());
    }
}
