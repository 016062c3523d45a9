/*
 * Reference-counted factory that creates a UsrUserPlugin from a context map, a plugin database, an
 * options provider and a trace anchor factory.
 */
package de.galberex.usr;

import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface UsrUserPluginUnifiedFactory<OPTIONS extends UsrUserPluginOptions> extends PbRcObject {

    UsrUserPlugin newPlugin(PbRcContextMap contextMap, UsrUserPluginDb userPluginDb, UsrUserEntityOptionsProvider<?> optionsProvider, TraceAnchorFactory traceAnchorFactory);
}
