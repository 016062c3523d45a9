/*
 * Plugin factory that gives each web server session its own IpcxRestHttpSessionPlugin, built from
 * nothing but the plugin's own defaults.
 */
package de.galberex.ipcx_rest.http_session;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerSession;
import de.galberex.web_server.WebServerSessionPlugin;
import de.galberex.web_server.WebServerSessionPluginDb;
import de.galberex.web_server.WebServerSessionPluginFactory;

public final class IpcxRestHttpSessionPluginFactory extends BaseReferenceCountedObject implements WebServerSessionPluginFactory {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
			IpcxRestHttpSessionPlugin.class);

	// CONSTRUCTOR
	public static IpcxRestHttpSessionPluginFactory newInstance() {
		return new IpcxRestHttpSessionPluginFactory();
	}

	// PLUGIN
	@Override
	public WebServerSessionPlugin newSessionPlugin(PbRcContextMap contextDb, WebServerSession session,
			WebServerSessionPluginDb pluginDb, TraceAnchorFactory anchorFactory) {
		// Builds a new plugin on every call, so each session starts with its own empty
		// active-channels store that no other session shares.
		return IpcxRestHttpSessionPlugin.newInstance();
	}

	// IMPLEMENTATION
	private IpcxRestHttpSessionPluginFactory() {
		super(SORT);
	}
}
