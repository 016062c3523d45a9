/*
 * Contract for registering a request queue per RpcFunction, with an optional timeout, removing
 * that registration, and anchoring its trace output through a TraceAnchorFactory.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.rpc.RpcFunction;
import de.galberex.trace.TraceAnchorFactory;

public interface RpcFunctionRegistrar
extends PbRcObject
{

	// $Anchor$

	public abstract void completeAnchor(TraceAnchorFactory anchorFactory);


	// addFunction
	// removeFunction

	public abstract void addFunction(RpcFunction function, RpcRequestQueue
			queue);

	/**
	 * RpcFunctionDispatcher treats the two-argument overload as this one with a default timeout.
	 */
	public abstract void addFunction(RpcFunction function, RpcRequestQueue
			queue, PbDefaultable<PbDuration> timeout);

	public abstract void removeFunction(RpcFunction function);
}
