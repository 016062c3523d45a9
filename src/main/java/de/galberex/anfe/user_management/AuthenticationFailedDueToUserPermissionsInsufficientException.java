/*
 * Authentication failure whose message says the user has insufficient permissions; it keeps the
 * username so a caller that catches the base type can tell which account was refused. Instances
 * come from newInstance, which only forwards to the protected constructor.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;

public class AuthenticationFailedDueToUserPermissionsInsufficientException extends AuthenticationFailedException {

    private final String username;





    public static AuthenticationFailedDueToUserPermissionsInsufficientException newInstance (String username) {
        return new AuthenticationFailedDueToUserPermissionsInsufficientException (username);
    }





    /**
     * A null username throws while the message is formatted, so getUsername never returns null.
     */
    protected AuthenticationFailedDueToUserPermissionsInsufficientException (String username) {
        super (
            String.format (
                "Authenticating user \"%s\" failed: User has insufficient permissions.",
                PbArguments.checkNotNull (username, "username")
            )
        );

        this.username = username;
    }




    /**
     * Returns the same name that appears quoted in getMessage.
     */
    public String getUsername () {
        return username;
    }

}
