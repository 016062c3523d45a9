/*
 * Holds the process-wide default UsrCustomUserEntityMapService. Its factory is taken from
 * UsrStdCustomUserEntityMapServiceDefaultFactory.getInstance when this class is first initialized.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;

public final class UsrStdCustomUserEntityMapService {
    
    private UsrStdCustomUserEntityMapService() {
    }
    
    public static final PbDefaultInstance<UsrCustomUserEntityMapService, UsrStdCustomUserEntityMapServiceDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdCustomUserEntityMapServiceDefaultFactory.getInstance());
    
}
