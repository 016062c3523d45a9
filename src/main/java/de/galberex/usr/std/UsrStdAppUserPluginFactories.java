/*
 * Holds the shared default UsrAppUserPluginUnifiedFactoryMap, produced by
 * UsrStdAppUserPluginFactoriesDefaultFactory through PbDefaultInstance.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.app_user.UsrAppUserPluginUnifiedFactoryMap;

public final class UsrStdAppUserPluginFactories {
    /**
     * The factory getter asserts non-null, so that factory's _startup() must run before this class
     * initialises.
     */
    public static final PbDefaultInstance<UsrAppUserPluginUnifiedFactoryMap,
        UsrStdAppUserPluginFactoriesDefaultFactory> instance =
        PbDefaultInstance.newInstance(UsrStdAppUserPluginFactoriesDefaultFactory.getInstance());

    private UsrStdAppUserPluginFactories() {
    }
}
