/*
 * Creates one plugin for a session, given the context map, the session, its plugin lookup and a
 * trace anchor factory.
 */
package de.galberex.web_server;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface WebServerSessionPluginFactory extends PbRcObject {

    WebServerSessionPlugin newSessionPlugin(PbRcContextMap contextDb, WebServerSession session, WebServerSessionPluginDb pluginDb, TraceAnchorFactory anchorFactory);

}
