/*
 * Holds the shared default UsrAppUserEntityOptionsMapProvider, produced by
 * UsrStdAppUserMapServiceOptionsProviderDefaultFactory through PbDefaultInstance.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMapProvider;

public final class UsrStdAppUserEntityMapServiceOptionsProvider {
    /**
     * Fetching the factory asserts that it is set, so that factory's _startup() must come before
     * this class initialises.
     */
    public static final PbDefaultInstance<UsrAppUserEntityOptionsMapProvider,
        UsrStdAppUserMapServiceOptionsProviderDefaultFactory> instance =
        PbDefaultInstance.newInstance(UsrStdAppUserMapServiceOptionsProviderDefaultFactory.getInstance());

    private UsrStdAppUserEntityMapServiceOptionsProvider() {
    }
}
