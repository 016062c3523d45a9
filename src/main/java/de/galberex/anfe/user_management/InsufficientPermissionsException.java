package de.galberex.anfe.user_management;

import de.galberex.ipcx.IpcxBadRequestException;

/**
 * An exception thrown if the permissions of a user are insufficient.
 * 
 */
public class InsufficientPermissionsException extends IpcxBadRequestException {

    // Factory methods

    /**
     * Creates a new instance.
     * 
     * @param username A username<br>
     *                 Not <code>null</code>
     * @return An instance<br>
     *         Not <code>null</code><br>
     * 
     */
    public static InsufficientPermissionsException newInstance(String username) {
        return new InsufficientPermissionsException(username);
    }

    // Initialization

    private InsufficientPermissionsException(String username) {
        // The username is placed in the exception message as it is given.
        super("The user has insufficient permissions. User: " + username);
    }

}
