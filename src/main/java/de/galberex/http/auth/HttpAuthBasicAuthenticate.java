/*
 * Models a Basic authentication challenge around a realm checked non-null at construction, and
 * renders it by prefixing the scheme and realm label to the realm's own encoded text.
 */
package de.galberex.http.auth;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class HttpAuthBasicAuthenticate extends HttpAuthenticate {
    public static HttpAuthBasicAuthenticate newInstance(HttpAuthBasicRealm realm) {
        return new HttpAuthBasicAuthenticate(realm);
    }

    private final HttpAuthBasicRealm realm;

    private HttpAuthBasicAuthenticate(HttpAuthBasicRealm realm) {
        // A null realm is refused here, so encode can dereference the field without a null check.
        checkNotNull(realm, "realm");
        this.realm = realm;
    }

    @Override
    public HttpAuthScheme getScheme() {
        return HttpAuthScheme.BASIC;
    }

    public HttpAuthBasicRealm getRealm() {
        return realm;
    }

    @Override
    public String encode() {
        // Produces the WWW-Authenticate challenge value, with the realm in its encoded (quotable)
        // form.
        return "Basic realm=" + realm.encode();
    }
}
