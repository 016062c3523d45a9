package de.galberex.rpc;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Thrown by a RPC client session if the request fails because of some errors.
 * Note: This class is a base class for a certain set of exceptions, it is never instantiated.
 */
public abstract class RpcClientSessionRequestErrorException extends RpcClientSessionException {

	/**
	 * Matches any concrete subclass; this class is abstract and has no restore factory of its own.
	 */
	public static PbOptional<? extends RpcClientSessionRequestErrorException> extract(Throwable throwable) {
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionRequestErrorException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionRequestErrorException;
			}

			@Override
			public RpcClientSessionRequestErrorException transform(Throwable instance) {
				return (RpcClientSessionRequestErrorException) instance;
			}
		});
	}

	/**
	 * Subclasses supply the concrete error name; all constructors are protected because the class
	 * is abstract.
	 */
	protected RpcClientSessionRequestErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionRequestErrorException(String message) {
		super(message);
	}

	protected RpcClientSessionRequestErrorException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionRequestErrorException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	/**
	 * Returns the RPC's error name.
	 * 
	 * @return the {@link RpcErrorName}.
	 */
	public abstract RpcErrorName getName();

	/**
	 * Returns the RPC's error payload.
	 * 
	 * @return the {@link Store}.
	 */
	public PbStore getPayload() {
		// By default the payload is an empty store; subclasses that carry error details return
		// their own.
		return PbStore.getEmptyInstance();
	}
}
