/*
 * Reference-counted contract declaring one operation that acts on a TraceStream.
 */
package de.galberex.trace;

import de.galberex.pb.rc.PbRcObject;

public interface TraceAnchorFactory extends PbRcObject {

    void createAndComplete(TraceStream stream);

}
