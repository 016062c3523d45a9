/*
 * Sets the Location header of a response. A location that already has a scheme is used as given;
 * any other location is resolved against the request's scheme, host, port and path into an
 * absolute URL. A relative path that climbs above the root is rejected with IllegalStateException.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.util.URIUtil;

public final class WebServerHttpResponseUtils {

    public static void setLocationHeader(
        HttpServletRequest request, HttpServletResponse response, String location) {

        // request is not checked here; it is only read when location has no scheme.
        PbArguments.checkNotNull(location, "location");
        PbArguments.checkNotNull(response, "response");

        String absoluteLocation;
        if (!URIUtil.hasScheme(location)) {
            StringBuilder sb = new StringBuilder();
            URIUtil.appendSchemeHostPort(
                sb, request.getScheme(), request.getServerName(), request.getServerPort());

            if (location.startsWith("/")) {
                // absolute in context
                absoluteLocation = URIUtil.canonicalPath(location);
            } else {
                // A relative location resolves against the request's directory. Example: request
                // "/app/" and location "../x" give "/app/../x", which canonicalises to "/x";
                // "../../x" would climb above the root and yield null.
                String path = request.getRequestURI();
                String parent =
                    (path.endsWith("/")) ?
                        path :
                        URIUtil.parentPath(path);
                absoluteLocation = URIUtil.canonicalPath(URIUtil.addPaths(parent, location));
                if (absoluteLocation != null && !absoluteLocation.startsWith("/")) {
                    sb.append('/');
                }
            }

            // canonicalPath returns null when ".." segments climb above the root, on either
            // branch.
            if (absoluteLocation == null) {
                throw new IllegalStateException("Path cannot be above root: " + location);
            }

            sb.append(absoluteLocation);
            absoluteLocation = sb.toString();
        } else {
            absoluteLocation = location;
        }

        response.setHeader(HttpHeader.LOCATION.toString(), absoluteLocation);
    }

}
