/*
 * Signals a login rejected because the user is blocked until a given time, and carries that time
 * across RPC. On the sending side, getName and getPayload publish the fixed error name and a store
 * holding blockedUntil. On the receiving side, RPC_RESPONSE_ERROR_DECODER matches that name, reads
 * the same field back and rebuilds the exception. extract locates such an exception within a
 * Throwable.
 */
package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class UserBlockedRpcException extends LoginFailedRpcException
{
	public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

	private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_USER_BLOCKED_LOGIN_FAILED");

	public static UserBlockedRpcException newInstance(DateTime inBlockedUntil)
	{
		return new UserBlockedRpcException(inBlockedUntil);
	}

	/**
	 * The extractor tests with instanceof and casts, so subclasses match as well.
	 */
	public static PbOptional<? extends UserBlockedRpcException> extract(Throwable inThrowable)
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
	
	/**
	 * Runs inside the super call, so a null time is rejected before the field is set; the message
	 * is User has been blocked until followed by the time's string form.
	 */
	private static String toMessage(DateTime inBlockedUntil)
	{
		PbArguments.checkNotNull(inBlockedUntil, "blockedUntil");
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
	public PbStore getPayload()
	{
		PbStore.Builder builder = PbStore.Builder.newInstance();
		// The address comes from Values, the same one the decoder reads, which keeps both sides in
		// step.
		builder.setValue(Values.BLOCKED_UNTIL.getAddress(), blockedUntil);
		return builder.build();
	}

	private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder
	{
		public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName inName, PbStore inExceptionData) throws RpcClientSessionProtocolException
		{
			PbArguments.checkNotNull(inExceptionData, "exceptionData");
			// Any other error name yields an empty result rather than an exception.
			if (NAME.equals(inName))
			{
				final PbOptional<DateTime> blockedUntil = DateTime.fromString(inExceptionData.getValue(Values.BLOCKED_UNTIL.getAddress()));
				// A missing or unparseable blockedUntil is reported as a protocol error naming the
				// missing address.
				if (!blockedUntil.isPresent())
				{
					throw RpcClientSessionProtocolException.newInstance(PbRestorationException.newMissingAddressInstance(Values.BLOCKED_UNTIL.getAddress()));
				}
				return PbOptional.of(UserBlockedRpcException.newInstance(blockedUntil.get()));
			}
			return PbOptional.empty();
		}
	}

	/**
	 * Payload field names; each constant turns its string into a store address once, when the enum
	 * is initialised.
	 */
	private static enum Values implements PbStoreField
	{
		BLOCKED_UNTIL("blockedUntil"),

		;

		private final PbStoreAddress address;

		private Values(String inAddress)
		{
			PbArguments.checkNotNull(inAddress, "address");
			address = PbStoreAddress.newInstance(inAddress);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}
