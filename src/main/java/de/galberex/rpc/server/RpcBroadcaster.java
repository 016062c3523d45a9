/*
 * Marker type for a reference-counted broadcaster that adds no members to PbRcObject.
 */
package de.galberex.rpc.server;

import de.galberex.pb.rc.PbRcObject;

public interface RpcBroadcaster
extends PbRcObject
{}
