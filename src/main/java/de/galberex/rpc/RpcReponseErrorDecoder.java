/*
 * Maps an error name and its store to an optional request error exception, or fails with a
 * protocol exception.
 */
package de.galberex.rpc;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public interface RpcReponseErrorDecoder {

	PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName errorName, PbStore errorStore) throws RpcClientSessionProtocolException;

}
