/*
 * Looks up a user plugin by name and returns it cast to the requested class, in four variants:
 * returning an optional or the plugin directly, each with and without the Retainless suffix.
 */
package de.galberex.usr;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

public interface UsrUserPluginDb
	extends
	PbRcObject
	{
		public <PL extends UsrUserPlugin> PbOptional< PL > getCasted(
			final UsrUserPluginName pluginName,
			final Class< PL > clazz
		);
		
		public <PL extends UsrUserPlugin> PbOptional< PL > getCastedRetainless(
			final UsrUserPluginName pluginName,
			final Class< PL > clazz
		);
		
		public <PL extends UsrUserPlugin> PL getCastedOrAssert(
			final UsrUserPluginName pluginName,
			final Class< PL > clazz
		);
		
		public <PL extends UsrUserPlugin> PL getCastedRetainlessOrAssert(
			final UsrUserPluginName pluginName,
			final Class< PL > clazz
		);
	}
