/*
 * Holds the process-wide super-user options provider. Initializing this class calls the factory's
 * getInstance, so UsrStdSuperUserOptionsProviderDefaultFactory._startup must run first.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.super_user.UsrSuperUserEntityOptionsProvider;

public final class UsrStdSuperUserEntityOptionsProvider {

    private UsrStdSuperUserEntityOptionsProvider() {
    }

    public static final PbDefaultInstance<UsrSuperUserEntityOptionsProvider, UsrStdSuperUserOptionsProviderDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdSuperUserOptionsProviderDefaultFactory.getInstance());

}
