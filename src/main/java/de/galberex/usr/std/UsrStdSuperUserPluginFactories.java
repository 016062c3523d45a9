/*
 * Holds the process-wide super-user plugin factory map. Its factory comes from
 * UsrStdSuperUserPluginFactoriesDefaultFactory.getInstance when this class is first initialized.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.super_user.UsrSuperUserPluginUnifiedFactoryMap;

public final class UsrStdSuperUserPluginFactories {

    private UsrStdSuperUserPluginFactories() {
    }

    public static final PbDefaultInstance<UsrSuperUserPluginUnifiedFactoryMap, UsrStdSuperUserPluginFactoriesDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdSuperUserPluginFactoriesDefaultFactory.getInstance());

}
