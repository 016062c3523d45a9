/*
 * Holds the process-wide custom-user options provider. Initializing this class calls the factory's
 * getInstance, so UsrStdCustomUserMapServiceOptionsProviderDefaultFactory._startup must run first
 * or the assertion fails.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMapProvider;

public final class UsrStdCustomUserEntityMapServiceOptionsProvider {

    private UsrStdCustomUserEntityMapServiceOptionsProvider() {
    }

    public static final PbDefaultInstance<UsrCustomUserEntityOptionsMapProvider, UsrStdCustomUserMapServiceOptionsProviderDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdCustomUserMapServiceOptionsProviderDefaultFactory.getInstance());

}
