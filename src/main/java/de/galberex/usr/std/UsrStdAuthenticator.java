/*
 * Holds the shared default UsrAuthAuthenticator, produced by UsrStdAuthenticatorDefaultFactory
 * through PbDefaultInstance.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.auth.UsrAuthAuthenticator;

public final class UsrStdAuthenticator {
    /**
     * Initialising this class fetches the factory through getInstance(), so that factory must be
     * ready by then.
     */
    public static final PbDefaultInstance<UsrAuthAuthenticator, UsrStdAuthenticatorDefaultFactory> instance =
        PbDefaultInstance.newInstance(UsrStdAuthenticatorDefaultFactory.getInstance());

    private UsrStdAuthenticator() {
    }
}
