/*
 * Holds the outcome of a successful authentication as a reference-counted, immutable record: the
 * user, the last successful and last failed login times, and the failed-login count. The
 * constructor retains the user, and onRelease cleans that reference up. Every accessor locks
 * isMonitor and calls checkReleased, so reading after release fails instead of exposing a released
 * user.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrUser;

public final class AuthenticationResult extends BaseReferenceCountedObject {

    /**
     * Identifies this class to the reference-counting base, keyed by module and class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance (
        AnynodefeModule.INSTANCE,
        AuthenticationResult.class
    );




    private final UsrUser fixUser;
    private final PbOptional<DateTime> fixLastLogin;
    private final PbOptional<DateTime> fixLastFailedLogin;
    private final PbIntUnsigned fixFailedLogins;





    public static AuthenticationResult newInstance (UsrUser user, PbOptional<DateTime> lastLogin, PbOptional<DateTime> lastFailedLogin, PbIntUnsigned failedLogins) {
        return new AuthenticationResult (user, lastLogin, lastFailedLogin, failedLogins);
    }





    private AuthenticationResult (UsrUser user, PbOptional<DateTime> lastLogin, PbOptional<DateTime> lastFailedLogin, PbIntUnsigned failedLogins) {
        // The base must be set up with SORT before any field work.
        super (SORT);

        PbArguments.checkNotNull (user, "user");
        PbArguments.checkNotNull (lastLogin, "lastLogin");
        PbArguments.checkNotNull (lastFailedLogin, "lastFailedLogin");
        PbArguments.checkNotNull (failedLogins, "failedLogins");

        // The result owns its own reference to the user, balanced by the cleanup in onRelease.
        this.fixUser = References.retain (user);
        // The optionals and the count are stored as given; an empty optional means no such login
        // time.
        this.fixLastLogin = lastLogin;
        this.fixLastFailedLogin = lastFailedLogin;
        this.fixFailedLogins = failedLogins;
    }







    /**
     * Returns a borrowed reference, valid only while this result is unreleased; the caller must
     * not release it.
     */
    public UsrUser user () {
        synchronized (isMonitor) {
            checkReleased ();
            return fixUser;
        }
    }



    /**
     * Retains before returning, so the caller owns this reference and must release it itself.
     */
    public UsrUser getUser () {
        synchronized (isMonitor) {
            checkReleased ();
            return References.retain (fixUser);
        }
    }



    public PbOptional<DateTime> getLastLogin () {
        synchronized (isMonitor) {
            checkReleased ();
            return fixLastLogin;
        }
    }



    public PbOptional<DateTime> getLastFailedLogin () {
        synchronized (isMonitor) {
            checkReleased ();
            return fixLastFailedLogin;
        }
    }



    public PbIntUnsigned getFailedLogins () {
        synchronized (isMonitor) {
            checkReleased ();
            return fixFailedLogins;
        }
    }






    @Override
    protected void onRelease () {
        // Drops the reference taken in the constructor.
        References.cleanup (fixUser);
    }

}
