/*
 * Defines the RPC request error named ANYNODEFE_RPC_XZWO_INCOMPATIBLE, which carries a reason
 * string. getPayload stores the reason in a PbStore under the key "reason", and the nested decoder
 * turns that name and payload back into an instance, so the two form a round trip. extract finds
 * an instance of this class within a given throwable.
 */
package de.galberex.anfe.rpc;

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

public class AnynodefeXzwoIncompatibleRpcException extends RpcClientSessionRequestErrorException {
	/**
	 * Shared decoder that builds instances of this class from a wire error name and payload; it
	 * only matches NAME.
	 */
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();
	
	/**
	 * Fixed error name returned by getName and compared against incoming names in the decoder.
	 */
	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_RPC_XZWO_INCOMPATIBLE");

	/**
	 * Uses an empty reason, which gives the message "Reason: ".
	 */
	public static AnynodefeXzwoIncompatibleRpcException newInstance() {
		return new AnynodefeXzwoIncompatibleRpcException("");
	}
	
	public static AnynodefeXzwoIncompatibleRpcException newInstance(final String reason) {
		return new AnynodefeXzwoIncompatibleRpcException(reason);
	}

	/**
	 * Delegates to Exceptions.extract with an extractor that matches instances of this class by
	 * instanceof and casts them.
	 */
	public static PbOptional<? extends AnynodefeXzwoIncompatibleRpcException> extract(final Throwable throwable) {
		return Exceptions.extract(throwable, new Exceptions.Extractor<AnynodefeXzwoIncompatibleRpcException>() {
			public boolean test(final Throwable instance) {
				return instance instanceof AnynodefeXzwoIncompatibleRpcException;
			}
			@Override
			public AnynodefeXzwoIncompatibleRpcException transform(final Throwable instance) {
				return (AnynodefeXzwoIncompatibleRpcException) instance;
			}
		});
	}

	/**
	 * Rejects a null reason. Because it runs as the super argument, the check happens before the
	 * field is set. For the reason "timeout", the message is "Reason: timeout".
	 */
	private static String toMessage(final String reason) {
		PbArguments.checkNotNull(reason, "reason");

		return "Reason: " + reason;
	}

	private final String reason;
	
	
	protected AnynodefeXzwoIncompatibleRpcException(final String reason) {
		super(toMessage(reason));
		
		this.reason = reason;
	}
	

	public String getReason() {
		return reason;
	}
	
	
	public RpcErrorName getName() {
		return NAME;
	}


	/**
	 * Builds a new store on every call, holding only the reason under Values.REASON, the same
	 * address the decoder reads back.
	 */
	public PbStore getPayload() {
		final PbStore.Builder builder = PbStore.Builder.newInstance();
		
		builder.setValue(Values.REASON.getAddress(), reason);
		
		return builder.build();
	}

	
	
	
	
	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData) throws RpcClientSessionProtocolException {
			if(NAME.equals(name)) {
				final PbOptional<String> reason = exceptionData.getValue(Values.REASON.getAddress());
				
				// A payload without a reason decodes to an empty reason instead of failing.
				return PbOptional.of(AnynodefeXzwoIncompatibleRpcException.newInstance(reason.orElse("")));
			}
			else {
				// Any other error name is left unmatched.
				return PbOptional.empty();
			}
		}


	}
	
	
	
	/**
	 * Payload keys. Each constant builds its PbStoreAddress once, when the enum is initialized.
	 */
	private enum Values implements PbStoreField {
		REASON("reason"),
		;


		private final PbStoreAddress address;


		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
