/*
 * Client-side exception for the RPC error named ANYNODEFE_NO_EXCLUSIVE_ACCESS. A shared decoder
 * turns a response error of that name into a new instance. The extract helper pulls such an
 * instance out of a thrown exception, using an extractor whose test selects instances and whose
 * transform casts them.
 */
package de.galberex.anfe.backend.anynode.config;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class AnynodefeNoExclusiveAccessRpcException
		extends RpcClientSessionRequestErrorException {

	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_NO_EXCLUSIVE_ACCESS");

	public static AnynodefeNoExclusiveAccessRpcException newInstance() {
		return new AnynodefeNoExclusiveAccessRpcException("");
	}

	/**
	 * The extractor's test accepts this class and its subclasses, and transform only casts the
	 * throwable it accepted.
	 */
	public static PbOptional<? extends AnynodefeNoExclusiveAccessRpcException> extract(Throwable instance) {
		return Exceptions.extract(instance, new Exceptions.Extractor<AnynodefeNoExclusiveAccessRpcException>() {

			public boolean test(Throwable instance) {
				return instance instanceof AnynodefeNoExclusiveAccessRpcException;
			}

			@Override
			public AnynodefeNoExclusiveAccessRpcException transform(Throwable instance) {
				return (AnynodefeNoExclusiveAccessRpcException) instance;
			}
		});
	}

	protected AnynodefeNoExclusiveAccessRpcException(String message, Throwable cause) {
		super(message, cause);
	}

	protected AnynodefeNoExclusiveAccessRpcException(String message) {
		super(message);
	}

	protected AnynodefeNoExclusiveAccessRpcException(Throwable cause) {
		super(cause);
	}

	/**
	 * Every instance reports the same error name, and that name is what the decoder matches on.
	 */
	public RpcErrorName getName() {
		return NAME;
	}

	private static final class ReponseErrorDecoderImpl
			implements RpcReponseErrorDecoder {

		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData)
				throws RpcClientSessionProtocolException {
			// Only the matching name yields an exception, and exceptionData is never read, so the
			// decoded instance carries no server details; any other name gives an empty result.
			if (NAME.equals(name)) {
				return PbOptional.of(AnynodefeNoExclusiveAccessRpcException.newInstance());
			}
			return PbOptional.empty();
		}

	}

}
