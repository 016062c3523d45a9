/*
 * Authentication failure whose message says the user is disabled; it keeps the username, which is
 * also quoted in that message, and callers create it through newInstance because the constructor
 * is protected.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;

public class AuthenticationFailedDueToUserDisabledException extends AuthenticationFailedException {

    private final String username;





    public static AuthenticationFailedDueToUserDisabledException newInstance (String username) {
        return new AuthenticationFailedDueToUserDisabledException (username);
    }





    /**
     * A null username throws while the message is formatted, so this exception always carries a
     * username.
     */
    protected AuthenticationFailedDueToUserDisabledException (String username) {
        super (
            String.format (
                "Authenticating user \"%s\" failed: User is disabled.",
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
