/*
 * Names the failure with a fixed error name, sends no data with it, and rebuilds a fresh instance
 * on decode when that name comes back; extract finds an instance inside a throwable through
 * Exceptions.extract.
 */
package de.galberex.anfe.authentication;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

/**
 * Login failure for a user disabled by an administrator. It has no payload, so the error name
 * alone identifies it on decode.
 */
public class UserDisabledRpcException extends LoginFailedRpcException
{
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_USER_DISABLED_LOGIN_FAILED");

	public static UserDisabledRpcException newInstance()
	{
		return new UserDisabledRpcException();
	}

	/**
	 * Because test uses instanceof, a subclass of this exception is also found, and transform only
	 * casts what test has already accepted.
	 */
	public static PbOptional<? extends UserDisabledRpcException> extract(Throwable inThrowable)
	{
		return Exceptions.extract(inThrowable, new Exceptions.Extractor<UserDisabledRpcException>()
		{
			public boolean test(Throwable inInstance)
			{
				return inInstance instanceof UserDisabledRpcException;
			}

			@Override
			public UserDisabledRpcException transform(Throwable inInstance)
			{
				return (UserDisabledRpcException) inInstance;
			}
		});
	}
	
	/**
	 * The message takes no arguments, so every instance carries the same text.
	 */
	private static String toMessage()
	{
		return "User was disabled by administrator.";
	}

	protected UserDisabledRpcException()
	{
		super(toMessage());
	}

	@Override
	public RpcErrorName getName()
	{
		return NAME;
	}

	@Override
	public PbStore getPayload()
	{
		return PbStore.getEmptyInstance();
	}

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder
	{
		/**
		 * The exception data is ignored because the payload is always the empty store.
		 */
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName inName, PbStore inExceptionData) throws RpcClientSessionProtocolException
		{
			// A matching name always yields a new instance. Any other name yields empty, so the
			// caller can try the other decoders.
			if (NAME.equals(inName))
			{
				return PbOptional.of(UserDisabledRpcException.newInstance());
			}
			return PbOptional.empty();
		}
	}
}
