/*
 * Looks up a session's plugins by their class. The methods differ in two ways: whether the result
 * carries its own retained reference, and whether a missing plugin gives an empty optional or an
 * assertion failure.
 */
package de.galberex.web_server;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

public interface WebServerSessionPluginDb extends PbRcObject {

    <PLUGIN extends WebServerSessionPlugin> PbOptional<PLUGIN> getCasted(Class<PLUGIN> pluginClass);

    <PLUGIN extends WebServerSessionPlugin> PbOptional<PLUGIN> getCastedRetainless(Class<PLUGIN> pluginClass);

    <PLUGIN extends WebServerSessionPlugin> PLUGIN getCastedOrAssert(Class<PLUGIN> pluginClass);

    <PLUGIN extends WebServerSessionPlugin> PLUGIN getCastedRetainlessOrAssert(Class<PLUGIN> pluginClass);

}
