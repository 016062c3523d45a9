/*
 * Holds the shared default UsrAppUserEntityMapService, whose value is produced through the factory
 * registered in UsrStdAppUserEntityMapServiceDefaultFactory.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;

public final class UsrStdAppUserEntityMapService {
    /**
     * getInstance() asserts that a factory is set, so this class must not initialise before that
     * factory's _startup() has run.
     */
    public static final PbDefaultInstance<UsrAppUserEntityMapService, UsrStdAppUserEntityMapServiceDefaultFactory>
        instance = PbDefaultInstance.newInstance(UsrStdAppUserEntityMapServiceDefaultFactory.getInstance());

    private UsrStdAppUserEntityMapService() {
    }
}
