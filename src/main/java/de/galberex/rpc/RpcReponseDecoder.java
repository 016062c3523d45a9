/*
 * Turns a response store into a typed result, or fails with a protocol exception.
 */
package de.galberex.rpc;

import de.galberex.pb.PbStore;

public interface RpcReponseDecoder<T> {

	T decode(PbStore store) throws RpcClientSessionProtocolException;

}
