package de.galberex.usr.super_user;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.UsrUserPluginOptionsProvider;

/**
 * Reference-counted factory that makes a plugin for one super user, with options of type OPTIONS.
 */
public interface UsrSuperUserPluginFactory<OPTIONS extends UsrUserPluginOptions>
    extends PbRcObject {
  /**
   * Creates the plugin for one super user; optionsProvider supplies the options of type OPTIONS
   * configured for that plugin.
   */
  public UsrSuperUserPlugin newPlugin(PbRcContextMap contextMap,
      UsrUserPluginDb userPluginDb, UsrSuperUser superUser,
      UsrUserPluginOptionsProvider<OPTIONS> optionsProvider,
      TraceAnchorFactory traceAnchorFactory);
}
