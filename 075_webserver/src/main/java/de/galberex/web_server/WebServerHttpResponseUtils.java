/*
 * Sets the Location response header and turns a location without a scheme into an absolute URL
 * built from the request's scheme, server name and port. A location starting with / is only
 * canonicalized; any other location is resolved against the directory of the request URI.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.util.URIUtil;

public final class WebServerHttpResponseUtils {

    public static void setLocationHeader(HttpServletRequest request, HttpServletResponse response, String location) {
        PbArguments.checkNotNull(location, "location");
        // request is read only for locations without a scheme, so it is not checked here.
        PbArguments.checkNotNull(response, "response");
        // Ensure a scheme/host/port on any location without a scheme.
        if (!URIUtil.hasScheme(location)) {
            StringBuilder url = new StringBuilder();
            URIUtil.appendSchemeHostPort(url, request.getScheme(),
                    request.getServerName(), request.getServerPort());
            String absoluteLocation;
            // Example: for request URI /app/page, the parent is /app/. A location of ../x then
            // resolves to /x, while ../../x climbs above the root, so canonicalPath returns null
            // and the exception below is thrown.
            if (location.startsWith("/")) {
                // absolute in context
                absoluteLocation = URIUtil.canonicalPath(location);
            } else {
                // relative to request
                String path = request.getRequestURI();
                String parent = path.endsWith("/") ? path : URIUtil.parentPath(path);
                absoluteLocation = URIUtil.canonicalPath(URIUtil.addPaths(parent, location));
                if (absoluteLocation != null && !absoluteLocation.startsWith("/")) {
                    url.append('/');
                }
            }
            if (absoluteLocation == null) {
                throw new IllegalStateException("Path cannot be above root: " + location);
            }
            url.append(absoluteLocation);

            location = url.toString();
        }

        response.setHeader(HttpHeader.LOCATION.toString(), location);
    }

}
