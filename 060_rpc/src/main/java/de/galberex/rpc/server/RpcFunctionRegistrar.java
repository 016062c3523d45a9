package de.galberex.rpc.server;

import de.galberex.base.Defaultable;
import de.galberex.base.Duration;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.rpc.RpcFunction;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Registration interface for mapping RPC functions to request queues, with optional per-function
 * timeouts.
 */
public interface RpcFunctionRegistrar
extends ReferenceCountedObject
{

	// $Anchor$

	public abstract void completeAnchor(TraceAnchorFactory anchorFactory);


	// addFunction
	// removeFunction

	public abstract void addFunction(RpcFunction function, RpcRequestQueue
			queue);

	/**
	 * Timeout may be the default value; the single-timeout overload uses the default.
	 */
	public abstract void addFunction(RpcFunction function, RpcRequestQueue
			queue, Defaultable<Duration> timeout);

	/**
	 * After removal, requests for this function are no longer delivered to any queue.
	 */
	public abstract void removeFunction(RpcFunction function);
}
