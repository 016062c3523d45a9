package de.galberex.rpc.server;

import de.galberex.base.Store;
import de.galberex.base.refcount.ReferenceCountedObject;

/**
 * Reference-counted channel that pushes typed events to one client session.
 */
public interface RpcEventSession
extends ReferenceCountedObject
{

	// send

	public abstract void send(int eventType, Store event);
}
