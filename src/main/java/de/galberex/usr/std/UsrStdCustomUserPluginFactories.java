/*
 * Holds the process-wide custom-user plugin factory map. Initializing this class calls
 * UsrStdCustomUserPluginFactoriesDefaultFactory.getInstance, so that factory's _startup must run
 * first.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.custom_user.UsrCustomUserPluginUnifiedFactoryMap;

public final class UsrStdCustomUserPluginFactories {

    private UsrStdCustomUserPluginFactories() {
    }

    public static final PbDefaultInstance<UsrCustomUserPluginUnifiedFactoryMap, UsrStdCustomUserPluginFactoriesDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdCustomUserPluginFactoriesDefaultFactory.getInstance());

}
