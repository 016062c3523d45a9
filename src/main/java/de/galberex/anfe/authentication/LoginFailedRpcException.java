/*
 * Represents a failed login as an RPC request error with a fixed error name and an empty payload.
 * The static decoder rebuilds an instance on the client when a response error carries that same
 * name, and extract picks such an exception out of any throwable.
 */
package de.galberex.anfe.authentication;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class LoginFailedRpcException extends RpcClientSessionRequestErrorException {
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	/**
	 * The name is shared by getName and the decoder, so changing it breaks decoding on the other
	 * side.
	 */
	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_LOGIN_FAILED");

	public static LoginFailedRpcException newInstance() {
		return new LoginFailedRpcException("Log in failed.");
	}

	/**
	 * Extracts from the specified throwable an LoginFailedRpcException into an
	 * Optional.
	 *
	 * @param throwable to extract from
	 * @return optional of LoginFailedRpcException
	 */
	public static PbOptional<? extends LoginFailedRpcException> extract(final Throwable throwable) {
		return Exceptions.extract(throwable, new Exceptions.Extractor<LoginFailedRpcException>() {
			@Override
			public boolean test(final Throwable instance) {
				// Subclasses also match, and the cast in transform relies on this test accepting
				// the instance.
				return instance instanceof LoginFailedRpcException;
			}

			@Override
			public LoginFailedRpcException transform(final Throwable instance) {
				return (LoginFailedRpcException) instance;
			}
		});
	}

	protected LoginFailedRpcException(final String message) {
		super(message);
	}

	@Override
	public RpcErrorName getName() {
		return NAME;
	}

	@Override
	public PbStore getPayload() {
		// The empty payload matches the decoder, which ignores exceptionData.
		return PbStore.getEmptyInstance();
	}

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
		@Override
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name,
				final PbStore exceptionData) throws RpcClientSessionProtocolException {
			if (NAME.equals(name)) {
				// Always yields the fixed "Log in failed." message; for any other name the result
				// is empty.
				return PbOptional.of(LoginFailedRpcException.newInstance());
			}
			return PbOptional.empty();
		}
	}
}
