/*
 * Contract for a reference-counted factory that creates a plugin for one app user from the context
 * map, the plugin db, the user, a provider of options typed as OPTIONS, and a trace anchor
 * factory.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.UsrUserPluginOptionsProvider;

public interface UsrAppUserPluginFactory<OPTIONS extends UsrUserPluginOptions>
	extends
	PbRcObject
{
	// ----------------------------------------------------------------------------------------------------------------
	public UsrAppUserPlugin newPlugin(
		PbRcContextMap contextDb,
		UsrUserPluginDb pluginDb,
		UsrAppUser user,
		UsrUserPluginOptionsProvider<OPTIONS> optionsProvider,
		TraceAnchorFactory anchorFactory);
}
