/*
 * Immutable set of IPC client session options: a request timeout that can be left at default, a
 * trace-functions mode and a function table. A mutable Builder produces instances and converts to
 * and from a PbStore. Builder.restore reads each entry that is present and otherwise keeps the
 * builder defaults. store writes the fields back, leaving out a default timeout unless asked and
 * an empty function table. Builder equality, hashing and text all go through a freshly built
 * instance.
 */
package de.galberex.ipc;

import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for an IPC session with a remote server.
 */
public final class IpcClientSessionOptions {

	/**
	 * 60 * 1000 gives 60000, passed to PbDuration.valueOf in the same way as the int setter on the
	 * builder.
	 */
	private static final PbDuration REQUEST_TIMEOUT_DEFAULT =
			PbDuration.valueOf(60 * 1000);

	/**
	 * Built from a fresh builder, so it carries a default timeout, BLACKLIST mode and the empty
	 * function table.
	 */
	private static final IpcClientSessionOptions DEFAULT_INSTANCE =
			new IpcClientSessionOptions(de.galberex.ipc.IpcClientSessionOptions.Builder.newInstance());

	public static IpcClientSessionOptions getDefaultInstance () {
		return DEFAULT_INSTANCE;
	}

	public static IpcClientSessionOptions restore (PbStore store) throws PbRestorationException {
		return Builder
			.restore(store)
			.build();
	}

	/**
	 * Keys for entries kept as plain values in the store.
	 */
	private enum Values implements PbStoreField {
		REQUEST_TIMEOUT("requestTimeout"),
		TRACE_FUNCTIONS_MODE("traceFunctionsMode");
		private final PbStoreAddress address;
		private Values (String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress () {
			return address;
		}
	}

	/**
	 * Keys for entries kept as nested stores.
	 */
	private enum Stores implements PbStoreField {
		TRACE_FUNCTIONS("traceFunctions");
		private final PbStoreAddress address;
		private Stores (String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress () {
			return address;
		}
	}

	public static PbDuration getRequestTimeoutDefault () {
		return REQUEST_TIMEOUT_DEFAULT;
	}

	/**
	 * Stays in the default state unless a timeout was set; the getter does not resolve it, so
	 * callers apply orDefault with getRequestTimeoutDefault.
	 */
	private final PbDefaultable<PbDuration> requestTimeout;
	private final IpcTraceFunctionsMode traceFunctionsMode;
	private final IpcFunctionTable traceFunctions;

	private IpcClientSessionOptions (Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		requestTimeout = builder.requestTimeout;
		traceFunctionsMode = builder.traceFunctionsMode;
		traceFunctions = builder.traceFunctions;
	}

	public PbDefaultable<PbDuration> getRequestTimeout () {
		return requestTimeout;
	}

	public IpcTraceFunctionsMode getTraceFunctionsMode () {
		return traceFunctionsMode;
	}

	public IpcFunctionTable getTraceFunctions () {
		return traceFunctions;
	}

	/**
	 * includeDefaults affects only the timeout: the mode is always written, and the function table
	 * only when non-empty. For the default instance, store(false) holds just traceFunctionsMode,
	 * while store(true) also holds requestTimeout as 60000.
	 */
	public PbStore store (boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!requestTimeout.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.REQUEST_TIMEOUT.getAddress(), requestTimeout.orDefault(getRequestTimeoutDefault()).intValue());
		}
		storeBuilder.setValue(Values.TRACE_FUNCTIONS_MODE.getAddress(), traceFunctionsMode);
		if (!traceFunctions.isEmpty()) {
			storeBuilder.setStore(Stores.TRACE_FUNCTIONS.getAddress(), traceFunctions.store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder () {
		return Builder.copyOf(this);
	}

	/**
	 * Combines the same three fields that equals compares, keeping hash and equality consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + requestTimeout.hashCode();
		result = prime * result + traceFunctionsMode.hashCode();
		result = prime * result + traceFunctions.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpcClientSessionOptions))
			return false;
		IpcClientSessionOptions other = (IpcClientSessionOptions) obj;
		if (!requestTimeout.equals(other.requestTimeout))
			return false;
		if (!traceFunctionsMode.equals(other.traceFunctionsMode))
			return false;
		if (!traceFunctions.equals(other.traceFunctions))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so values left at default are omitted from the text.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance () {
			return new Builder();
		}

		public static Builder copyOf (IpcClientSessionOptions source) {
			return new Builder(source);
		}

		/**
		 * Each block touches the builder only when the store yields a value, so any absent entry
		 * leaves that builder default in place.
		 */
		public static Builder restore (PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			{
				PbOptional<PbDuration> requestTimeout =
					PbDuration.fromInt(store.getValueInt(Values.REQUEST_TIMEOUT.getAddress()));
				if (requestTimeout.isPresent()) {
					builder.setRequestTimeout(requestTimeout.get());
				}
			}
			{
				PbOptional<IpcTraceFunctionsMode> traceFunctionsMode =
					IpcTraceFunctionsMode.fromString(store.getValue(Values.TRACE_FUNCTIONS_MODE.getAddress()));
				if (traceFunctionsMode.isPresent()) {
					builder.setTraceFunctionsMode(traceFunctionsMode.get());
				}
			}
			{
				PbOptional<PbStore> traceFunctionsStore =
					store.getStore(Stores.TRACE_FUNCTIONS.getAddress());
				if (traceFunctionsStore.isPresent()) {
					builder.setTraceFunctions(IpcFunctionTable.restore(traceFunctionsStore.get()));
				}
			}
			return builder;
		}

		/**
		 * These defaults define both newInstance and the default instance.
		 */
		private PbDefaultable<PbDuration> requestTimeout = PbDefaultable.getDefault();
		private IpcTraceFunctionsMode traceFunctionsMode = IpcTraceFunctionsMode.BLACKLIST;
		private IpcFunctionTable traceFunctions = IpcFunctionTable.getEmptyInstance();

		private Builder () { }

		/**
		 * Copies the three references as they are; no field is deep-copied.
		 */
		private Builder (IpcClientSessionOptions source) {
			PbArguments.checkNotNull(source, "source");
			requestTimeout = source.requestTimeout;
			traceFunctionsMode = source.traceFunctionsMode;
			traceFunctions = source.traceFunctions;
		}

		public PbDefaultable<PbDuration> getRequestTimeout () {
			return requestTimeout;
		}

		public Builder setRequestTimeout (PbDefaultable<PbDuration> requestTimeout) {
			PbArguments.checkNotNull(requestTimeout, "requestTimeout");
			this.requestTimeout = requestTimeout;
			return this;
		}

		/**
		 * Wraps the duration as an explicit value, so it counts as set even when it equals the
		 * default.
		 */
		public Builder setRequestTimeout (PbDuration requestTimeout) {
			return setRequestTimeout(PbDefaultable.of(requestTimeout));
		}

		public Builder setRequestTimeout (int requestTimeout) {
			return setRequestTimeout(PbDuration.valueOf(requestTimeout));
		}

		public IpcTraceFunctionsMode getTraceFunctionsMode () {
			return traceFunctionsMode;
		}

		public Builder setTraceFunctionsMode (IpcTraceFunctionsMode traceFunctionsMode) {
			PbArguments.checkNotNull(traceFunctionsMode, "traceFunctionsMode");
			this.traceFunctionsMode = traceFunctionsMode;
			return this;
		}

		public IpcFunctionTable getTraceFunctions () {
			return traceFunctions;
		}

		public Builder setTraceFunctions (IpcFunctionTable traceFunctions) {
			PbArguments.checkNotNull(traceFunctions, "traceFunctions");
			this.traceFunctions = traceFunctions;
			return this;
		}

		public IpcClientSessionOptions build () {
			return new IpcClientSessionOptions(this);
		}

		/**
		 * Builds a snapshot first, so the result reflects the builder at the time of the call.
		 */
		public PbStore store (boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Each call builds a new options object. Two builders with the same settings therefore
		 * have equal hashes and are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
