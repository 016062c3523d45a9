/*
 * Base authentication failure built on PbException. Public newInstance factories mirror the
 * protected constructors, which leaves the constructors open to subclasses such as the
 * blocked-user exception.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbException;

public class AuthenticationFailedException extends PbException {

    public static AuthenticationFailedException newInstance () {
        return new AuthenticationFailedException ();
    }


    public static AuthenticationFailedException newInstance (String message, Throwable cause) {
        return new AuthenticationFailedException (message, cause);
    }


    public static AuthenticationFailedException newInstance (String message) {
        return new AuthenticationFailedException (message);
    }


    public static AuthenticationFailedException newInstance (Throwable cause) {
        return new AuthenticationFailedException (cause);
    }




    /**
     * Without arguments, the fixed message "Authentication failed." is used.
     */
    protected AuthenticationFailedException () {
        super ("Authentication failed.");
    }


    protected AuthenticationFailedException (String message, Throwable cause) {
        super (message, cause);
    }



    protected AuthenticationFailedException (String message) {
        super (message);
    }



    protected AuthenticationFailedException (Throwable cause) {
        super (cause);
    }
}
