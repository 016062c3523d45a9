/*
 * Error raised when listing the domains fails, identified over RPC by a fixed error name. The
 * server completes failed requests with newInstance. On the client, RPC_RESPONSE_ERROR_DECODER
 * turns a response carrying that name back into a new instance, and extract looks for such an
 * exception in a throwable.
 */
package de.galberex.anfe.network;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class GetDomainsRpcException extends RpcClientSessionRequestErrorException {

	// ===========================================================================
	// Properties
	// ===========================================================================

	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	/**
	 * The decoder matches on this name, so the name sent with the error and the one decoded must
	 * agree.
	 */
	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_NETWORK_GET_DOMAINS_ERROR");

	// ===========================================================================
	// Static create methods
	// ===========================================================================

	public static GetDomainsRpcException newInstance() {
		// The message is empty; the error carries no detail beyond its name.
		return new GetDomainsRpcException(
			"");
	}

	public static PbOptional<? extends GetDomainsRpcException> extract(
		final Throwable throwable)
	{
		// Matching is by instanceof, so subclasses are found too, and transform's cast cannot fail
		// for instances that passed test.
		return Exceptions.extract(
			throwable,
			new Exceptions.Extractor<GetDomainsRpcException>() {
				public boolean test(final Throwable instance) {
					return instance instanceof GetDomainsRpcException;
				}
				@Override
				public GetDomainsRpcException transform(final Throwable instance) {
					return (GetDomainsRpcException)instance;
				}
			});
	}

	// ===========================================================================
	// Constructor
	// ===========================================================================

	protected GetDomainsRpcException(
		final String message,
		final Throwable cause)
	{
		super(message, cause);
	}

	protected GetDomainsRpcException(
		final String message)
	{
		super(message);
	}

	protected GetDomainsRpcException(
		final Throwable cause)
	{
		super(cause);
	}

	// ===========================================================================
	// Methods
	// ===========================================================================

	public RpcErrorName getName() {
		return NAME;
	}

	// ===========================================================================
	// Inner Classes
	// ===========================================================================

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(
			final RpcErrorName name,
			final PbStore exceptionData) throws RpcClientSessionProtocolException
		{
			// exceptionData is ignored, in line with the empty message on the server side; any
			// other name yields an empty optional and is left undecoded here.
			if (NAME.equals(name)) {
				return PbOptional.of(
					GetDomainsRpcException.newInstance());
			} else {
				return PbOptional.empty();
			}
		}
	}
}
