/*
 * Supplies HostnameVerifier instances that defer to the platform's default HTTPS verifier, which
 * is read once when the class is loaded.
 */
package de.galberex.cry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HostnameVerifiers {
    // ----------------------------------------------------------
    // Constants
    // ----------------------------------------------------------
    private static final HostnameVerifier PLATFORM_DEFAULT = HttpsURLConnection.getDefaultHostnameVerifier();

    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------
    public static HostnameVerifier newAllowAllInstance() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(final String hostname, final SSLSession session) {
                // Each call delegates to the captured verifier, so the result is whatever that
                // verifier decides for this hostname and session.
                return PLATFORM_DEFAULT.verify(hostname, session);
            }
        };
    }

    // ----------------------------------------------------------
    // Utility class
    // ----------------------------------------------------------
    private HostnameVerifiers() {
        // Utility class
    }
}
