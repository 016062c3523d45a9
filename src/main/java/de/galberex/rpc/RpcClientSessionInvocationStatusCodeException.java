/*
 * Defines the request failure that carries the status code behind it, as an int field on top of
 * the inherited message, cause and stack trace. newInstance builds the message from the code,
 * while restore reads the three inherited parts plus the code from a PbStore. storeImpl writes the
 * code under the same Values.STATUS_CODE address that restoreStatusCodeImpl reads, so a stored
 * instance restores with its code. hashCodeImpl and equalsImpl extend the inherited logic with the
 * code. Friend.startup and Friend.shutdown add and remove RESTORE_FACTORY in PbException's
 * registry.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

/**
 * The exception thrown if a rpc client session request failed to execute because of an invalid status code.
 */
public final class RpcClientSessionInvocationStatusCodeException extends RpcClientSessionInvocationException {

	public static final PbRestoreThrowableFactory<RpcClientSessionInvocationStatusCodeException> RESTORE_FACTORY =
			(store, options) -> restore(store, options);

	/**
	 * The only direct factory: it takes just the code, with no message or cause of its own.
	 */
	public static RpcClientSessionInvocationStatusCodeException newInstance(int statusCode) {
		return new RpcClientSessionInvocationStatusCodeException(statusCode);
	}

	public static RpcClientSessionInvocationStatusCodeException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		// The code is read last; if it is missing, restore fails even when the message, cause and
		// stack trace were readable.
		return new RpcClientSessionInvocationStatusCodeException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options),
			restoreStatusCodeImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionInvocationStatusCodeException> extract(Throwable throwable) {
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionInvocationStatusCodeException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionInvocationStatusCodeException;
			}

			@Override
			public RpcClientSessionInvocationStatusCodeException transform(Throwable instance) {
				return (RpcClientSessionInvocationStatusCodeException) instance;
			}
		});
	}

	private static int restoreStatusCodeImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// Reads the int at the statusCode address shared with storeImpl.
		PbOptional<Integer> statusCode = store.getValueInt(Values.STATUS_CODE.getAddress());
		if (!statusCode.isPresent()) {
			// An absent value is an error rather than a default such as zero, so a store without
			// the field never yields an exception with an invented code.
			throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
		}
		return statusCode.get();
	}

	/**
	 * Final and set in both constructors, so every instance has a code from creation on.
	 */
	private final int statusCode;

	protected RpcClientSessionInvocationStatusCodeException(int statusCode) {
		// The %d placeholder takes the code, so newInstance(404) gives a message ending in "Status
		// code: 404".
		super(PbStrings.format("The received status code is invalid. Status code: %d", statusCode));
		this.statusCode = statusCode;
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionInvocationStatusCodeException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace, int statusCode) {
		super(message, cause, stackTrace);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		// The inherited fields are written first; the code is then added under the address
		// restoreStatusCodeImpl reads back.
		storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), statusCode);
	}

	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		// Example: prime 31, inherited result 7, status code 500 gives 31 * 7 + 500 = 717.
		result = prime * result + Integer.hashCode(statusCode);
		return result;
	}

	@Override
	protected boolean equalsImpl(PbException other) {
		// The code is compared only after the inherited comparison accepts other; the cast below
		// assumes other is of this class.
		if (!super.equalsImpl(other)) {
			return false;
		}
		if (statusCode != ((RpcClientSessionInvocationStatusCodeException) other).statusCode) {
			return false;
		}
		return true;
	}

	private static enum Values implements PbStoreField {

		/**
		 * The string is the field name in stored data, so changing it breaks restoring stores
		 * written under the old name.
		 */
		STATUS_CODE("statusCode");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is built once per constant and shared by both the store and the restore
			// paths.
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static interface Friend {

		static void startup() {
			// Shutdown deregisters by the same class object.
			PbException.registerRestoreFactory(RpcClientSessionInvocationStatusCodeException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionInvocationStatusCodeException.class);
		}
	}
}
