/*
 * Defines the client-side RPC error for the ANYNODEFE_NO_NEW_LICENSE_ERROR name, with factories, a
 * helper that finds such an exception in a throwable, and a shared decoder that turns a response
 * error of that name back into this exception.
 */
package de.galberex.anfe.licenses;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class NoNewLicenseRpcException extends RpcClientSessionRequestErrorException {

	//
	// static / factory
	//

	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	private final static RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_NO_NEW_LICENSE_ERROR");

	public static NoNewLicenseRpcException newInstance() {

		// Without a reason, the message is "Operation failed.".
		return newInstance("Operation failed.");
	}

	public static NoNewLicenseRpcException newInstance(final String reason) {

		return new NoNewLicenseRpcException(reason);
	}

	/**
	 * The test and cast accept any NoNewLicenseRpcException, including subclasses; the result is
	 * empty when nothing matches.
	 */
	public static PbOptional<? extends NoNewLicenseRpcException> extract(final Throwable throwable) {

		return Exceptions.extract(throwable, new Exceptions.Extractor<NoNewLicenseRpcException>() {

			public boolean test(final Throwable instance) {

				return instance instanceof NoNewLicenseRpcException;
			}

			@Override
			public NoNewLicenseRpcException transform(final Throwable instance) {

				return (NoNewLicenseRpcException) instance;
			}
		});
	}

	protected NoNewLicenseRpcException(final String reason) {

		super(reason);
	}

	//
	// NoNewLicenseRpcException
	//

	public RpcErrorName getName() {

		return NAME;
	}

	//
	// ReponseErrorDecoderImpl
	//

	private final static class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData) throws RpcClientSessionProtocolException {

			// Name
			if (NAME.equals(name)) {

				return PbOptional.of(NoNewLicenseRpcException.newInstance());
			}

			return PbOptional.empty();
		}
	}
}
