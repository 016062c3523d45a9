/*
 * Holds the default one-time token service, created through the registered default factory, whose
 * _startup must have run before this class is first loaded.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;

public final class WebServerStdOneTimeTokenService {

    public static final PbDefaultInstance<WebServerOneTimeTokenService,
            WebServerStdOneTimeTokenServiceDefaultFactory> instance =
            PbDefaultInstance.newInstance(
                    WebServerStdOneTimeTokenServiceDefaultFactory.getInstance());

    private WebServerStdOneTimeTokenService() {
    }
}
