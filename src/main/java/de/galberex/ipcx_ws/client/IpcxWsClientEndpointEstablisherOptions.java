/*
 * Options value that adds a WS channel establisher options object to the inherited endpoint
 * establisher options, and is built only through the nested Builder. storeImpl writes the nested
 * channel establisher store under the "channelEstablisher" address after the superclass fields.
 * Builder.restore reads that address back and passes the remaining fields to the superclass
 * restore. Restoring by type name goes through RESTORE_FACTORY, which _startup registers under
 * TYPE and _shutdown removes. equals and the lazily cached hashCode both combine the superclass
 * state with the channel establisher.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxWsClientEndpointEstablisherOptions extends IpcxClientEndpointEstablisherOptions {

	/**
	 * Yields the restored Builder rather than a built instance, so a caller can still change
	 * fields; the static restore below adds the build() step.
	 */
	public static final PbRestoreThrowableFactory<IpcxWsClientEndpointEstablisherOptions.Builder> RESTORE_FACTORY = //
			(final PbStore store, final PbRestoreOptions options) -> {
				return Builder.restore(store, options);
			};

	public static final String TYPE = "IPCX_WS_CLIENT_ENDPOINT_ESTABLISHER_OPTIONS";

	public static IpcxWsClientEndpointEstablisherOptions restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	public static void _startup() {
		// Pairs with _shutdown: this binds RESTORE_FACTORY to TYPE, and _shutdown removes the
		// binding for the same key.
		registerRestoreFactory(TYPE, RESTORE_FACTORY);
	}

	public static void _shutdown() {
		deregisterRestoreFactory(TYPE);
	}

	private final IpcxWsClientChannelEstablisherOptions channelEstablisher;
	/**
	 * Lazily computed hash cache where 0 means "not yet computed", so an object whose real hash is
	 * 0 recomputes it on every call.
	 */
	private int hash;

	private IpcxWsClientEndpointEstablisherOptions(final Builder builder) {
		super(builder);
		PbArguments.checkNotNull(builder, "builder");

		// Never null: each Builder path sets this either through setChannelEstablisher, which
		// rejects null, or by copying it from an already built instance.
		this.channelEstablisher = builder.channelEstablisher;
	}

	public final String getType() {
		return TYPE;
	}

	public final IpcxWsClientChannelEstablisherOptions getChannelEstablisher() {
		return this.channelEstablisher;
	}

	public final PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		this.storeImpl(storeBuilder, options);

		return storeBuilder.build();
	}

	@Override
	public final Builder newBuilder() {
		// Returns a Builder seeded with this instance's channel establisher;
		// ChannelEstablisherChildOptionsProvider uses it to swap in a new one.
		return Builder.copyOf(this);
	}

	@Override
	public final int hashCode() {
		int result = this.hash;
		// Zero is the "unset" marker; the fold starts at 1, the superclass mixes in its fields,
		// then this class applies 31 * result + channelEstablisher.hashCode().
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = this.hashCodeImpl(prime, result);

			this.hash = result;
		}

		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcxWsClientEndpointEstablisherOptions)) {
			return false;
		}

		final IpcxWsClientEndpointEstablisherOptions other = (IpcxWsClientEndpointEstablisherOptions) obj;

		// Fast rejection only when both hashes are already cached and differ; equal objects always
		// share a hash, so this never rejects an equal pair.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.equalsImpl(other)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		// Text form reuses the store serialization with the options meant for toString output.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);

		// Must use the same address that Builder.restore reads, or a stored instance could not be
		// restored.
		storeBuilder.setStore(Stores.CHANNEL_ESTABLISHER.getAddress(), this.channelEstablisher.store(options));
	}

	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);

		result = (prime * result) + this.channelEstablisher.hashCode();

		return result;
	}

	protected boolean equalsImpl(final IpcxWsClientEndpointEstablisherOptions other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		if (!this.channelEstablisher.equals(other.channelEstablisher)) {
			return false;
		}

		return true;
	}

	public static final class Builder extends IpcxClientEndpointEstablisherOptions.Builder {

		private IpcxWsClientChannelEstablisherOptions channelEstablisher;

		public static Builder newInstance(final IpcxWsClientChannelEstablisherOptions channelEstablisher) {
			return new Builder(channelEstablisher);
		}

		public static Builder copyOf(final IpcxWsClientEndpointEstablisherOptions source) {
			return new Builder(source);
		}

		/**
		 * Fails with a missing-address PbRestorationException when the nested channel establisher
		 * store is absent; otherwise restores it first, because newInstance requires it.
		 */
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<PbStore> channelEstablisherStore = store.getStore(Stores.CHANNEL_ESTABLISHER.getAddress());
			if (!channelEstablisherStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.CHANNEL_ESTABLISHER.getAddress());
			}

			final Builder builder = newInstance(IpcxWsClientChannelEstablisherOptions.restore(channelEstablisherStore.get(), options));
			// Fills the inherited fields from the same store after the channel establisher is set.
			restoreImpl(builder, store);

			return builder;
		}

		protected static void restoreImpl(final Builder builder, final PbStore store) throws PbRestorationException {
			IpcxClientEndpointEstablisherOptions.Builder.restoreImpl(builder, store);
		}

		private Builder(final IpcxWsClientChannelEstablisherOptions channelEstablisher) {
			this.setChannelEstablisher(channelEstablisher);
		}

		private Builder(final IpcxWsClientEndpointEstablisherOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.channelEstablisher = source.channelEstablisher;
		}

		public final String getType() {
			return TYPE;
		}

		public final IpcxWsClientChannelEstablisherOptions getChannelEstablisher() {
			return this.channelEstablisher;
		}

		public final Builder setChannelEstablisher(final IpcxWsClientChannelEstablisherOptions channelEstablisher) {
			PbArguments.checkNotNull(channelEstablisher, "channelEstablisher");

			this.channelEstablisher = channelEstablisher;

			return this;
		}

		@Override
		public final IpcxWsClientEndpointEstablisherOptions build() {
			return new IpcxWsClientEndpointEstablisherOptions(this);
		}
	}

	/**
	 * Maps each nested store field to its PbStoreAddress; store and restore share these addresses.
	 */
	private enum Stores implements PbStoreField {

		CHANNEL_ESTABLISHER("channelEstablisher"),//
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
