/*
 * Marker type for per-session plugin objects, which are reference counted.
 */
package de.galberex.web_server;

import de.galberex.pb.rc.PbRcObject;

public interface WebServerSessionPlugin extends PbRcObject {
}
