/*
 * Reference-counted session that takes events, each sent as an integer event type together with a
 * PbStore payload.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;

public interface RpcEventSession
extends PbRcObject
{

	// send

	public abstract void send(int eventType, PbStore event);
}
