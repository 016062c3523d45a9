package de.galberex.rpc;

import de.galberex.base.Optional;
import de.galberex.base.Store;

public interface RpcReponseErrorDecoder {

	/**
	 * An empty result means no specific exception applies to this error name.
	 */
	Optional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName errorName, Store errorStore) throws RpcClientSessionProtocolException;

}
