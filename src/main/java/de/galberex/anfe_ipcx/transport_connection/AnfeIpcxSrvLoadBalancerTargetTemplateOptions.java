/*
 * Holds five optional settings: one flag set, three error flag sets and a map from status codes to
 * error flags. Instances are made through the nested Builder and can be turned into a PbStore and
 * back. store() writes each present field under the address of its Stores constant and skips
 * absent ones, and Builder.restore reads the same addresses back, so a round trip keeps which
 * fields are present. newBuilder copies the field references into a fresh Builder, so callers can
 * derive a changed copy and leave the original as it is.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxSrvLoadBalancerTargetTemplateOptions {

	/**
	 * Built from a fresh Builder, so every field is empty and store() on this instance writes no
	 * sub-stores.
	 */
	private static final AnfeIpcxSrvLoadBalancerTargetTemplateOptions DEFAULT_INSTANCE = new AnfeIpcxSrvLoadBalancerTargetTemplateOptions(Builder.newInstance());

	public static AnfeIpcxSrvLoadBalancerTargetTemplateOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Each constant fixes the address a field's sub-store is written under and read from. Renaming
	 * a string changes the stored layout, and stores written under the old name would restore with
	 * that field left empty.
	 */
	private enum Stores implements PbStoreField {

		PROPERTIES("properties"),
		OPTIONS_ERROR_FLAGS("optionsErrorFlags"),
		TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),
		TRANSPORT_ERROR_FLAGS("transportErrorFlags"),
		STATUS_CODES_ERROR_FLAGS("statusCodesErrorFlags"),;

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

	/**
	 * Fields whose sub-store is missing stay empty, and a PbRestorationException from any nested
	 * restore propagates unchanged.
	 */
	public static AnfeIpcxSrvLoadBalancerTargetTemplateOptions restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final PbOptional<AnfeIpcxSiprtPlainFlagSet> properties;
	private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags;
	private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags;
	private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags;
	private final PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags;

	/**
	 * Cached hash code, where 0 means not yet computed. A real hash of 0 is simply recomputed on
	 * every call.
	 */
	private int hash;

	/**
	 * Copies the builder's PbOptional references. Builder setters replace references rather than
	 * changing them, so later builder calls do not reach this instance.
	 */
	public AnfeIpcxSrvLoadBalancerTargetTemplateOptions(final Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		this.properties = builder.properties;
		this.optionsErrorFlags = builder.optionsErrorFlags;
		this.timeoutErrorFlags = builder.timeoutErrorFlags;
		this.transportErrorFlags = builder.transportErrorFlags;
		this.statusCodesErrorFlags = builder.statusCodesErrorFlags;
	}

	public PbOptional<AnfeIpcxSiprtPlainFlagSet> getProperties() {
		return this.properties;
	}

	public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getOptionsErrorFlags() {
		return this.optionsErrorFlags;
	}

	public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTimeoutErrorFlags() {
		return this.timeoutErrorFlags;
	}

	public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTransportErrorFlags() {
		return this.transportErrorFlags;
	}

	public PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodesErrorFlags() {
		return this.statusCodesErrorFlags;
	}

	/**
	 * Each present field adds one sub-store, so an all-empty instance yields a store with no
	 * entries.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.properties.isPresent()) {
			storeBuilder.setStore(Stores.PROPERTIES.getAddress(), this.properties.get().store());
		}
		if (this.optionsErrorFlags.isPresent()) {
			storeBuilder.setStore(Stores.OPTIONS_ERROR_FLAGS.getAddress(), this.optionsErrorFlags.get().store());
		}
		if (this.timeoutErrorFlags.isPresent()) {
			storeBuilder.setStore(Stores.TIMEOUT_ERROR_FLAGS.getAddress(), this.timeoutErrorFlags.get().store());
		}
		if (this.transportErrorFlags.isPresent()) {
			storeBuilder.setStore(Stores.TRANSPORT_ERROR_FLAGS.getAddress(), this.transportErrorFlags.get().store());
		}
		if (this.statusCodesErrorFlags.isPresent()) {
			storeBuilder.setStore(Stores.STATUS_CODES_ERROR_FLAGS.getAddress(), this.statusCodesErrorFlags.get().store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination over the five fields in declaration order. Reordering
		// the steps changes the hash values but keeps them consistent with equals.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.properties.hashCode();
			result = prime * result + this.optionsErrorFlags.hashCode();
			result = prime * result + this.timeoutErrorFlags.hashCode();
			result = prime * result + this.transportErrorFlags.hashCode();
			result = prime * result + this.statusCodesErrorFlags.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxSrvLoadBalancerTargetTemplateOptions)) {
			return false;
		}
		final AnfeIpcxSrvLoadBalancerTargetTemplateOptions other = (AnfeIpcxSrvLoadBalancerTargetTemplateOptions) obj;
		// Rejects early only when both hashes are already cached and differ. Equal objects have
		// equal hashes, so this can never reject an equal pair. A zero on either side means not
		// yet computed and skips the check.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Compares fields in the same order as hashCode, stopping at the first mismatch.
		if (!this.properties.equals(other.properties)) {
			return false;
		}
		if (!this.optionsErrorFlags.equals(other.optionsErrorFlags)) {
			return false;
		}
		if (!this.timeoutErrorFlags.equals(other.timeoutErrorFlags)) {
			return false;
		}
		if (!this.transportErrorFlags.equals(other.transportErrorFlags)) {
			return false;
		}
		if (!this.statusCodesErrorFlags.equals(other.statusCodesErrorFlags)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Text comes from the store form, so absent fields do not show up in the output.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * A null source is rejected by the private constructor's checkNotNull.
		 */
		public static Builder copyOf(final AnfeIpcxSrvLoadBalancerTargetTemplateOptions source) {
			return new Builder(source);
		}

		/**
		 * Each block below reads one address and sets the field only if a sub-store is found
		 * there. Unknown addresses in the store are not read.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			{
				// getStore returns a PbOptional, so a missing entry is told apart from a present
				// one without a null check.
				final PbOptional<PbStore> propertiesStore = store.getStore(Stores.PROPERTIES.getAddress());
				if (propertiesStore.isPresent()) {
					builder.setProperties(AnfeIpcxSiprtPlainFlagSet.restore(propertiesStore.get()));
				}
			}

			{
				final PbOptional<PbStore> optionsErrorFlagsStore = store.getStore(Stores.OPTIONS_ERROR_FLAGS.getAddress());
				if (optionsErrorFlagsStore.isPresent()) {
					builder.setOptionsErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.restore(optionsErrorFlagsStore.get()));
				}
			}

			{
				final PbOptional<PbStore> timeoutErrorFlagsStore = store.getStore(Stores.TIMEOUT_ERROR_FLAGS.getAddress());
				if (timeoutErrorFlagsStore.isPresent()) {
					builder.setTimeoutErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.restore(timeoutErrorFlagsStore.get()));
				}
			}

			{
				final PbOptional<PbStore> transportErrorFlagsStore = store.getStore(Stores.TRANSPORT_ERROR_FLAGS.getAddress());
				if (transportErrorFlagsStore.isPresent()) {
					builder.setTransportErrorFlags(AnfeIpcxSiprtPlainErrorFlagSet.restore(transportErrorFlagsStore.get()));
				}
			}

			{
				final PbOptional<PbStore> statusCodesErrorFlagsStore = store.getStore(Stores.STATUS_CODES_ERROR_FLAGS.getAddress());
				if (statusCodesErrorFlagsStore.isPresent()) {
					builder.setStatusCodesErrorFlags(AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(statusCodesErrorFlagsStore.get()));
				}
			}

			return builder;
		}

		/**
		 * Every field starts empty, which matches what restore yields for a store with no entries.
		 */
		private PbOptional<AnfeIpcxSiprtPlainFlagSet> properties = PbOptional.empty();
		private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags = PbOptional.empty();
		private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags = PbOptional.empty();
		private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags = PbOptional.empty();
		private PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Takes the source's references as they are. Later setter calls replace them and leave the
		 * source unchanged.
		 */
		private Builder(final AnfeIpcxSrvLoadBalancerTargetTemplateOptions source) {

			PbArguments.checkNotNull(source, "source");

			this.properties = source.properties;
			this.optionsErrorFlags = source.optionsErrorFlags;
			this.timeoutErrorFlags = source.timeoutErrorFlags;
			this.transportErrorFlags = source.transportErrorFlags;
			this.statusCodesErrorFlags = source.statusCodesErrorFlags;
		}

		public PbOptional<AnfeIpcxSiprtPlainFlagSet> getProperties() {
			return this.properties;
		}

		/**
		 * Passing PbOptional.empty() clears the field, while a null optional is rejected. Returns
		 * this so calls can be chained.
		 */
		public Builder setProperties(final PbOptional<AnfeIpcxSiprtPlainFlagSet> properties) {

			PbArguments.checkNotNull(properties, "properties");

			this.properties = properties;
			return this;
		}

		/**
		 * Convenience overload that wraps the value with PbOptional.of and delegates to the
		 * optional setter above.
		 */
		public Builder setProperties(final AnfeIpcxSiprtPlainFlagSet properties) {
			return setProperties(PbOptional.of(properties));
		}

		public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getOptionsErrorFlags() {
			return this.optionsErrorFlags;
		}

		public Builder setOptionsErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> optionsErrorFlags) {

			PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");

			this.optionsErrorFlags = optionsErrorFlags;
			return this;
		}

		/**
		 * Same wrap-and-delegate pattern as setProperties, for the options error flags.
		 */
		public Builder setOptionsErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet optionsErrorFlags) {
			return setOptionsErrorFlags(PbOptional.of(optionsErrorFlags));
		}

		public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTimeoutErrorFlags() {
			return this.timeoutErrorFlags;
		}

		public Builder setTimeoutErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> timeoutErrorFlags) {

			PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");

			this.timeoutErrorFlags = timeoutErrorFlags;
			return this;
		}

		/**
		 * Same wrap-and-delegate pattern, for the timeout error flags.
		 */
		public Builder setTimeoutErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet timeoutErrorFlags) {
			return setTimeoutErrorFlags(PbOptional.of(timeoutErrorFlags));
		}

		public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getTransportErrorFlags() {
			return this.transportErrorFlags;
		}

		public Builder setTransportErrorFlags(final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> transportErrorFlags) {

			PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");

			this.transportErrorFlags = transportErrorFlags;
			return this;
		}

		/**
		 * Same wrap-and-delegate pattern, for the transport error flags.
		 */
		public Builder setTransportErrorFlags(final AnfeIpcxSiprtPlainErrorFlagSet transportErrorFlags) {
			return setTransportErrorFlags(PbOptional.of(transportErrorFlags));
		}

		public PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodesErrorFlags() {
			return this.statusCodesErrorFlags;
		}

		public Builder setStatusCodesErrorFlags(final PbOptional<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodesErrorFlags) {

			PbArguments.checkNotNull(statusCodesErrorFlags, "statusCodesErrorFlags");

			this.statusCodesErrorFlags = statusCodesErrorFlags;
			return this;
		}

		/**
		 * Same wrap-and-delegate pattern, for the status-code map.
		 */
		public Builder setStatusCodesErrorFlags(final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodesErrorFlags) {
			return setStatusCodesErrorFlags(PbOptional.of(statusCodesErrorFlags));
		}

		/**
		 * Each call creates a new instance from the current state, so the builder stays usable and
		 * can build several differing instances.
		 */
		public AnfeIpcxSrvLoadBalancerTargetTemplateOptions build() {
			return new AnfeIpcxSrvLoadBalancerTargetTemplateOptions(this);
		}

		/**
		 * Builds a throwaway instance so the store layout stays defined in one place.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call, so nothing is cached here. It stays consistent
			// with equals because both use the built value.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {

			if (this == obj) {
				return true;
			}
			// A Builder never equals a built options instance, even when they hold the same
			// fields.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when the instances they would build are equal, which compares
			// their five fields.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Delegates through build() to the instance's store-based text.
			return build().toString();
		}
	}
}
