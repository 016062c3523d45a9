/*
 * Picks the ODBC driver configuration out of a user information list: the first entry whose key
 * equals PB_USER_INFORMATION_KEY has its sub-store restored, and if no entry matches, the default
 * instance is returned.
 */
package de.galberex.db;

import de.galberex.pb.PbUserInformation;
import de.galberex.pb.PbUserInformationList;

public final class OdbcDriversUtils {
    public static final String PB_USER_INFORMATION_KEY = "dbmssql";

    public static OdbcDrivers fromUserInformationList(final PbUserInformationList list) {
        for (final PbUserInformation userInfo : list) {
            if (userInfo.getKey().equals(PB_USER_INFORMATION_KEY)) {
                return OdbcDrivers.restore(userInfo.getSubStore());
            }
        }

        return OdbcDrivers.getDefaultInstance();
    }

    private OdbcDriversUtils() {
    }
}
