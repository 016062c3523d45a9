/*
 * RPC error raised when requesting object infos fails, carrying a single message string. When
 * sending, getName and getPayload give the fixed error name and a store holding the message; when
 * receiving, the public decoder turns a matching name and its store back into an instance. extract
 * hands Exceptions.extract a test that accepts instances of this class and a cast that returns
 * them typed.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class AadRequestingObjectInfosFailedRpcException extends RpcClientSessionRequestErrorException {
	/**
	 * Stateless decoder shared as one instance; it recognizes only NAME.
	 */
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();
	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_REUESTING_OBJECT_INFOS_FAILED");
	
	public static AadRequestingObjectInfosFailedRpcException newInstance(String errorMessage) {
		return new AadRequestingObjectInfosFailedRpcException(errorMessage);
	}
	
	public static PbOptional<? extends AadRequestingObjectInfosFailedRpcException> extract(Throwable throwable) {
		return Exceptions.extract(
				throwable,
				new Exceptions.Extractor<AadRequestingObjectInfosFailedRpcException>() {
					public boolean test(Throwable instance) {
						return instance instanceof AadRequestingObjectInfosFailedRpcException;
					}
					
					@Override
					public AadRequestingObjectInfosFailedRpcException transform(Throwable instance) {
						return (AadRequestingObjectInfosFailedRpcException) instance;
					}
				});
	}
	
	
	
	protected AadRequestingObjectInfosFailedRpcException(String errorMessage) {
		super(errorMessage);
		
		// The null check can only run after the super call, which must come first, so the
		// superclass receives the message before it is checked.
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		
		this.errorMessage = errorMessage;
	}
	
	private final String errorMessage;
	
	
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public RpcErrorName getName() {
		return NAME;
	}
	
	/**
	 * The message is the only payload value, stored under the same address the decoder reads back.
	 */
	public PbStore getPayload() {
		PbStore.Builder builder = PbStore.Builder.newInstance();
		
		builder.setValue(Values.ERROR_MESSAGE.getAddress(), errorMessage);
		
		return builder.build();
	}
	
	
	
	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData) throws RpcClientSessionProtocolException {
			PbArguments.checkNotNull(exceptionData, "exceptionData");
			
			// Any other error name gives an empty optional instead of an exception.
			if (NAME.equals(name)) {
				// A payload without the message field still decodes, with the fallback text
				// "Unknown Error." as its message.
				String errorMessage = exceptionData.<String>getValue(Values.ERROR_MESSAGE.getAddress()).orElse("Unknown Error.");
				
				return PbOptional.<AadRequestingObjectInfosFailedRpcException>of(AadRequestingObjectInfosFailedRpcException.newInstance(errorMessage));
			}
			
			return PbOptional.empty();
		}
	}
	
	
	private static enum Values implements PbStoreField {
		ERROR_MESSAGE("errorMessage"),
		;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
