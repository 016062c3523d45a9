/*
 * Holds the process-wide default UsrSuperUserEntity. Its factory comes from
 * UsrStdSuperUserEntityDefaultFactory.getInstance when this class is first initialized.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.usr.super_user.UsrSuperUserEntity;

public final class UsrStdSuperUserEntity {
    
    private UsrStdSuperUserEntity() {
    }
    
    public static final PbDefaultInstance<UsrSuperUserEntity, UsrStdSuperUserEntityDefaultFactory> instance =
            PbDefaultInstance.newInstance(UsrStdSuperUserEntityDefaultFactory.getInstance());
    
}
