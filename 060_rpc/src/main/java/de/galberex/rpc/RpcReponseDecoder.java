package de.galberex.rpc;

import de.galberex.base.Store;

/**
 * Turns the store of a response into the caller's result type.
 */
public interface RpcReponseDecoder<T> {

	T decode(Store store) throws RpcClientSessionProtocolException;

}
