/*
 * Creates a user plugin from a context map, the plugin database, an options provider typed to this
 * factory's options, and a trace anchor factory.
 */
package de.galberex.usr;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface UsrUserPluginFactory< OPTIONS extends UsrUserPluginOptions >
	extends
	PbRcObject
	{
		public UsrUserPlugin newPlugin(
			final PbRcContextMap contextMap,
			final UsrUserPluginDb pluginDb,
			final UsrUserPluginOptionsProvider< OPTIONS > optionsProvider,
			final TraceAnchorFactory traceAnchorFactory
		);
	}
