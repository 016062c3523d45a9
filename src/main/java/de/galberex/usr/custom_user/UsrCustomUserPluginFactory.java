/*
 * Factory contract for custom-user plugins: newPlugin takes a context map, the user plugin
 * database, the custom user, an options provider typed by OPTIONS and a trace anchor factory, and
 * returns the plugin.
 */
package de.galberex.usr.custom_user;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.UsrUserPluginOptionsProvider;

public interface UsrCustomUserPluginFactory<OPTIONS extends UsrUserPluginOptions>
    extends PbRcObject {
  public UsrCustomUserPlugin newPlugin(PbRcContextMap contextMap,
      UsrUserPluginDb userPluginDb, UsrCustomUser customUser,
      UsrUserPluginOptionsProvider<OPTIONS> optionsProvider,
      TraceAnchorFactory traceAnchorFactory);
}
