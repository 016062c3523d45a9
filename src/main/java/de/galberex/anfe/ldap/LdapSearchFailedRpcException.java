/*
 * Defines the RPC error sent when an LDAP search cannot connect or fails, and turns it back into
 * an exception on the receiving side. getPayload writes the error message and the optional LDAP
 * error code and message into a store under the three Values addresses. RPC_RESPONSE_ERROR_DECODER
 * reads the same addresses back when the error name matches, so the two directions share one field
 * layout.
 */
package de.galberex.anfe.ldap;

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

public class LdapSearchFailedRpcException extends RpcClientSessionRequestErrorException
{
	/**
	 * Decoder that rebuilds this exception from an error name plus payload store, as produced by
	 * getName and getPayload.
	 */
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	//--- Error name ----------------------------------------

	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_LDAP_SEARCH_FAILED");

	//--- Instance creation ---------------------------------

	public static LdapSearchFailedRpcException newInstance(String errorMessage)
	{
		return newInstance(errorMessage, PbOptional.empty(), PbOptional.empty());
	}

	public static LdapSearchFailedRpcException newInstance(String errorMessage, PbOptional<String> ldapErrorCode, PbOptional<String> ldapErrorMessage)
	{
		return new LdapSearchFailedRpcException(errorMessage, ldapErrorCode, ldapErrorMessage);
	}

	/**
	 * Returns the match that Exceptions.extract finds with an extractor accepting only this type,
	 * cast to it.
	 */
	public static PbOptional<? extends LdapSearchFailedRpcException> extract(Throwable throwable)
	{
		return Exceptions.extract(throwable, new Exceptions.Extractor<LdapSearchFailedRpcException>()
		{
			public boolean test(Throwable instance)
			{
				return instance instanceof LdapSearchFailedRpcException;
			}

			@Override
			public LdapSearchFailedRpcException transform(Throwable instance)
			{
				return (LdapSearchFailedRpcException)instance;
			}
		});
	}

	//--- Members -------------------------------------------

	private final String errorMessage;
	private final PbOptional<String> ldapErrorCode;
	private final PbOptional<String> ldapErrorMessage;

	//--- Construction --------------------------------------

	protected LdapSearchFailedRpcException(String errorMessage, PbOptional<String> ldapErrorCode, PbOptional<String> ldapErrorMessage)
	{
		// super must come first in Java, so the message is passed on before the null checks run.
		super(errorMessage);

		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(ldapErrorCode, "ldapErrorCode");
		PbArguments.checkNotNull(ldapErrorMessage, "ldapErrorMessage");

		this.errorMessage = errorMessage;
		this.ldapErrorCode = ldapErrorCode;
		this.ldapErrorMessage = ldapErrorMessage;
	}

	//--- State Access --------------------------------------

	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	public PbOptional<String> getLdapErrorCode()
	{
		return this.ldapErrorCode;
	}

	public PbOptional<String> getLdapErrorMessage()
	{
		return this.ldapErrorMessage;
	}

	//--- RPC exception -------------------------------------

	public RpcErrorName getName()
	{
		return NAME;
	}

	public PbStore getPayload()
	{
		PbStore.Builder builder = PbStore.Builder.newInstance();

		builder.setValue(Values.ERROR_MESSAGE.getAddress(), this.errorMessage);

		// Absent optionals are left out of the store entirely instead of being written as empty
		// values.
		if (this.ldapErrorCode.isPresent())
		{
			builder.setValue(Values.LDAP_ERROR_CODE.getAddress(), this.ldapErrorCode.get());
		}

		if (this.ldapErrorMessage.isPresent())
		{
			builder.setValue(Values.LDAP_ERROR_MESSAGE.getAddress(), this.ldapErrorMessage.get());
		}

		return builder.build();
	}

	//--- Store fields --------------------------------------

	private static enum Values implements PbStoreField
	{
		ERROR_MESSAGE("errorMessage"),
		LDAP_ERROR_CODE("ldapErrorCode"),
		LDAP_ERROR_MESSAGE("ldapErrorMessage");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	//--- Response error decoder ----------------------------

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder
	{
		/**
		 * Returns empty for any other error name, so this decoder only claims its own error.
		 */
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData) throws RpcClientSessionProtocolException
		{
			PbArguments.checkNotNull(exceptionData, "exceptionData");

			if (LdapSearchFailedRpcException.NAME.equals(name))
			{
				// A missing error message falls back to "Unknown Error.": a payload with only
				// ldapErrorCode decodes to that message plus the code, and an empty
				// ldapErrorMessage.
				String errorMessage = exceptionData.getValue(Values.ERROR_MESSAGE.getAddress()).orElse("Unknown Error.");
				PbOptional<String> ldapErrorCode = exceptionData.getValue(Values.LDAP_ERROR_CODE.getAddress());
				PbOptional<String> ldapErrorMessage = exceptionData.getValue(Values.LDAP_ERROR_MESSAGE.getAddress());

				return PbOptional.of(LdapSearchFailedRpcException.newInstance(errorMessage, ldapErrorCode, ldapErrorMessage));
			}

			return PbOptional.empty();
		}
	}
}
