/*
 * Subtype of CommunityLicenseUpdaterException, so a catch block for the base type also catches it.
 * Like its base, it is created only through its static newInstance factories, because its
 * constructors are protected.
 */
package de.galberex.anfe.community_license_updater;

public class CommunityLicenseUpdaterNoNewLicenseException extends CommunityLicenseUpdaterException {

    /**
     * These static factories hide the base class factories with the same parameters, so calling
     * newInstance on this class returns this subtype rather than the base type.
     */
    public static CommunityLicenseUpdaterNoNewLicenseException newInstance() {
        return new CommunityLicenseUpdaterNoNewLicenseException();
    }

    public static CommunityLicenseUpdaterNoNewLicenseException newInstance(String message, Throwable cause) {
        return new CommunityLicenseUpdaterNoNewLicenseException(message, cause);
    }

    public static CommunityLicenseUpdaterNoNewLicenseException newInstance(String message) {
        return new CommunityLicenseUpdaterNoNewLicenseException(message);
    }

    public static CommunityLicenseUpdaterNoNewLicenseException newInstance(Throwable cause) {
        return new CommunityLicenseUpdaterNoNewLicenseException(cause);
    }

    protected CommunityLicenseUpdaterNoNewLicenseException() {
        // Nothing to do here.
    }

    protected CommunityLicenseUpdaterNoNewLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    protected CommunityLicenseUpdaterNoNewLicenseException(String message) {
        super(message);
    }

    protected CommunityLicenseUpdaterNoNewLicenseException(Throwable cause) {
        super(cause);
    }
}
