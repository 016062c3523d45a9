/*
 * Signals an authentication refused because the user is blocked. It keeps the username and the
 * time the block ends so callers can read them apart from the message.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;

public class AuthenticationFailedDueToUserBlockedException extends AuthenticationFailedException {

    private final String username;
    private final DateTime blockedUntil;





    public static AuthenticationFailedDueToUserBlockedException newInstance (String username, DateTime blockedUntil) {
        return new AuthenticationFailedDueToUserBlockedException (username, blockedUntil);
    }





    protected AuthenticationFailedDueToUserBlockedException (String username, DateTime blockedUntil) {
        // Both arguments are null-checked while the message is built, so a null aborts
        // construction before any field is set.
        super (
            String.format (
                "Authenticating user \"%s\" failed: User is blocked until %s.",
                PbArguments.checkNotNull (username, "username"),
                PbArguments.checkNotNull (blockedUntil, "blockedUntil")
            )
        );

        this.username = username;
        this.blockedUntil = blockedUntil;
    }




    public String getUsername () {
        return username;
    }


    public DateTime getBlockedUntil () {
        return blockedUntil;
    }

}
