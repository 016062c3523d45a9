/*
 * Checked exception for failures of the community license updater. Every constructor is protected,
 * so callers create it through the static newInstance factories, and subclasses extend it through
 * those constructors.
 */
package de.galberex.anfe.community_license_updater;

public class CommunityLicenseUpdaterException extends Exception {

    /**
     * Each factory forwards to the constructor with the same parameters, and that constructor
     * passes the message and cause to Exception unchanged.
     */
    public static CommunityLicenseUpdaterException newInstance() {
        return new CommunityLicenseUpdaterException();
    }

    public static CommunityLicenseUpdaterException newInstance(String message, Throwable cause) {
        return new CommunityLicenseUpdaterException(message, cause);
    }

    public static CommunityLicenseUpdaterException newInstance(String message) {
        return new CommunityLicenseUpdaterException(message);
    }

    public static CommunityLicenseUpdaterException newInstance(Throwable cause) {
        return new CommunityLicenseUpdaterException(cause);
    }

    protected CommunityLicenseUpdaterException() {
        // Nothing to do here.
    }

    protected CommunityLicenseUpdaterException(String message, Throwable cause) {
        super(message, cause);
    }

    protected CommunityLicenseUpdaterException(String message) {
        super(message);
    }

    protected CommunityLicenseUpdaterException(Throwable cause) {
        super(cause);
    }
}
