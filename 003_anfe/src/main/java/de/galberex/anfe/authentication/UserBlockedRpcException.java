package de.galberex.anfe.authentication;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Exceptions;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

/**
 * Login failure that carries the time until which the user is blocked. On the RPC side it travels
 * as the error name plus a blockedUntil store value, which the decoder turns back into an
 * exception.
 */
public class UserBlockedRpcException extends LoginFailedRpcException
{
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_USER_BLOCKED_LOGIN_FAILED");

	public static UserBlockedRpcException newInstance(DateTime inBlockedUntil)
	{
		return new UserBlockedRpcException(inBlockedUntil);
	}

	/**
	 * Finds a UserBlockedRpcException inside the given throwable, using Exceptions.extract to
	 * decide how far it searches.
	 */
	public static Optional<? extends UserBlockedRpcException> extract(Throwable inThrowable)
	{
		return Exceptions.extract(inThrowable, new Exceptions.Extractor<UserBlockedRpcException>()
		{
			public boolean test(Throwable inInstance)
			{
				return inInstance instanceof UserBlockedRpcException;
			}

			@Override
			public UserBlockedRpcException transform(Throwable inInstance)
			{
				return (UserBlockedRpcException) inInstance;
			}
		});
	}
	
	private static String toMessage(DateTime inBlockedUntil)
	{
		Arguments.checkNotNull(inBlockedUntil, "blockedUntil");
		return "User has been blocked until " + inBlockedUntil.toString() + ".";
	}

	private final DateTime blockedUntil;
	
	protected UserBlockedRpcException(DateTime inBlockedUntil)
	{
		super(toMessage(inBlockedUntil));
		blockedUntil = inBlockedUntil;
	}
	
	public DateTime getBlockedUntil()
	{
		return blockedUntil;
	}

	@Override
	public RpcErrorName getName()
	{
		return NAME;
	}

	@Override
	public Store getPayload()
	{
		Store.Builder builder = Store.Builder.newInstance();
		// The key must match the one the decoder reads, which is why both use
		// Values.BLOCKED_UNTIL.
		builder.setValue(Values.BLOCKED_UNTIL.getAddress(), blockedUntil);
		return builder.build();
	}

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder
	{
		/**
		 * Returns empty for any other error name so other decoders can be tried. A matching name
		 * whose blockedUntil cannot be parsed is a protocol error, not an empty result.
		 */
		public Optional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName inName, Store inExceptionData) throws RpcClientSessionProtocolException
		{
			Arguments.checkNotNull(inExceptionData, "exceptionData");
			if (NAME.equals(inName))
			{
				final Optional<DateTime> blockedUntil = DateTime.fromString(inExceptionData.getValue(Values.BLOCKED_UNTIL.getAddress()));
				if (!blockedUntil.isPresent())
				{
					throw RpcClientSessionProtocolException.newInstance(PbRestorationException.newMissingAddressInstance(Values.BLOCKED_UNTIL.getAddress()));
				}
				return Optional.of(UserBlockedRpcException.newInstance(blockedUntil.get()));
			}
			return Optional.empty();
		}
	}

	/**
	 * Store keys for the payload; renaming one breaks decoding between peers using different
	 * names.
	 */
	private static enum Values implements StoreField
	{
		BLOCKED_UNTIL("blockedUntil"),

		;

		private final StoreAddress address;

		private Values(String inAddress)
		{
			Arguments.checkNotNull(inAddress, "address");
			address = StoreAddress.newInstance(inAddress);
		}

		@Override
		public StoreAddress getAddress()
		{
			return address;
		}
	}
}
