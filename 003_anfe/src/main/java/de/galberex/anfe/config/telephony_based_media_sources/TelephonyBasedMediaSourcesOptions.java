package de.galberex.anfe.config.telephony_based_media_sources;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Immutable media-source options that round-trip through a Store and convert to and from
 * MstelOptions; unrecognised keys survive in unknownOptions.
 */
public final class TelephonyBasedMediaSourcesOptions {	
	private static final TelephonyBasedMediaSourcesOptions DEFAULT_INSTANCE = new TelephonyBasedMediaSourcesOptions(Builder.newInstance());

	public enum Values implements StoreField {
		XZWO_PROVIDER_NAME("xzwoProviderName"),
		TELEPHONY_STACK_NAME("telephonyStackName"),
		;
		
		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		public StoreAddress getAddress() {
			return address;
		}
	}
	
	public enum Stores implements StoreField {
		SOURCE_ADDRESS("sourceAddress"),
		DESTINATION_ADDRESS("destinationAddress"),
		;
		
		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		public StoreAddress getAddress() {
			return address;
		}
	}
	
	public static TelephonyBasedMediaSourcesOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyBasedMediaSourcesOptions restore(Store store) {
		return Builder.restore(store).build();
	}

	public static TelephonyBasedMediaSourcesOptions fromXzwo(MstelOptions options, Optional<CsObjectRecordName> xzwoProviderName) {
		return Builder.fromXzwo(options, xzwoProviderName).build();
	}
	
	private final Optional<CsObjectRecordName> xzwoProviderName;

	private final Optional<CsObjectRecordName> telephonyStackName;

	private final Optional<TelAddress> sourceAddress;

	private final Optional<TelAddress> destinationAddress;

	private final Store unknownOptions;
	
	/**
	 * Cached hash; 0 means not computed, so a real hash of 0 is recomputed each call. Safe to
	 * cache because all fields are final.
	 */
	private int hash;
	
	private TelephonyBasedMediaSourcesOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		xzwoProviderName = builder.xzwoProviderName;
		telephonyStackName = builder.telephonyStackName;
		sourceAddress = builder.sourceAddress;
		destinationAddress = builder.destinationAddress;
		unknownOptions = builder.unknownOptions;
	}
	
	public Optional<CsObjectRecordName> getXzwoProviderName() {
		return xzwoProviderName;
	}

	public Optional<CsObjectRecordName> getTelephonyStackName() {
		return telephonyStackName;
	}

	public Optional<TelAddress> getSourceAddress() {
		return sourceAddress;
	}

	public Optional<TelAddress> getDestinationAddress() {
		return destinationAddress;
	}

	public Store getUnknownOptions() {
		return unknownOptions;
	}

	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();

		if (xzwoProviderName.isPresent()) {
			storeBuilder.setValue(Values.XZWO_PROVIDER_NAME.getAddress(), xzwoProviderName.get());
		}
		if (telephonyStackName.isPresent()) {
			storeBuilder.setValue(Values.TELEPHONY_STACK_NAME.getAddress(), telephonyStackName.get());
		}

		if (sourceAddress.isPresent()) {
			storeBuilder.setStore(Stores.SOURCE_ADDRESS.getAddress(), sourceAddress.get().store());
		}
		if (destinationAddress.isPresent()) {
			storeBuilder.setStore(Stores.DESTINATION_ADDRESS.getAddress(), destinationAddress.get().store());
		}
		
		// Unknown options are written after the known fields; after restore they hold none of the
		// known addresses.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * The provider name is not part of MstelOptions and is not carried over; fromXzwo has to be
	 * given it separately to get it back.
	 */
	public MstelOptions.Builder toXzwoBuilder() {
		MstelOptions.Builder builder = MstelOptions.Builder.newInstance()
				.setTelStackName(telephonyStackName)
				.setSourceAddress(sourceAddress)
				.setDestinationAddress(destinationAddress)
				.setUnknownOptions(unknownOptions)
			;
		return builder;
	}

	public MstelOptions toXzwo() {
		return toXzwoBuilder().build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = (prime * result) + (xzwoProviderName.hashCode());
			result = (prime * result) + (telephonyStackName.hashCode());
			result = (prime * result) + (sourceAddress.hashCode());
			result = (prime * result) + (destinationAddress.hashCode());
			result = (prime * result) + (unknownOptions.hashCode());
			
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof TelephonyBasedMediaSourcesOptions)) return false;
		TelephonyBasedMediaSourcesOptions other = (TelephonyBasedMediaSourcesOptions) obj;
		
		// Compares cached hashes only when both are non-zero, because 0 means not yet computed.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;
		if (!xzwoProviderName.equals(other.xzwoProviderName)) return false;
		if (!telephonyStackName.equals(other.telephonyStackName)) return false;
		if (!sourceAddress.equals(other.sourceAddress)) return false;
		if (!destinationAddress.equals(other.destinationAddress)) return false;
		if (!unknownOptions.equals(other.unknownOptions)) return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(TelephonyBasedMediaSourcesOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			// Copy of the full store with all Values and Stores addresses deleted below; the
			// remainder becomes unknownOptions.
			final Store.Builder unknownOptionsBuilder = store.newBuilder();
			
			for (StoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			
			for (StoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A missing or unparsable name leaves the field empty rather than failing.
			final Optional<CsObjectRecordName> xzwoProviderName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_PROVIDER_NAME.getAddress()));
			if (xzwoProviderName.isPresent()) {
				builder.setXzwoProviderName(xzwoProviderName);
			}
			final Optional<CsObjectRecordName> telephonyStackName = CsObjectRecordName.fromString(store.getValue(Values.TELEPHONY_STACK_NAME.getAddress()));
			if (telephonyStackName.isPresent()) {
				builder.setTelephonyStackName(telephonyStackName);
			}

			// An address store that cannot be restored raises PbRestorationException, which is
			// swallowed: the address stays empty and, since its key was already deleted from the
			// unknown options, its content is not kept anywhere.
			final Optional<Store> sourceAddressStore = store.getStore(Stores.SOURCE_ADDRESS.getAddress());
			if (sourceAddressStore.isPresent()) {
				try {
					builder.setSourceAddress(TelAddress.restore(sourceAddressStore.get()));
				} catch (PbRestorationException e) {
				}
			}
			final Optional<Store> destinationAddressStore = store.getStore(Stores.DESTINATION_ADDRESS.getAddress());
			if (destinationAddressStore.isPresent()) {
				try {
					builder.setDestinationAddress(TelAddress.restore(destinationAddressStore.get()));
				} catch (PbRestorationException e) {
				}
			}
	
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		/**
		 * Unknown options from the MstelOptions are not copied, so they start empty; the provider
		 * name comes from the caller and may be empty but not null.
		 */
		public static Builder fromXzwo(MstelOptions options, Optional<CsObjectRecordName> xzwoProviderName) {
			Arguments.checkNotNull(options, "options");

			final Builder builder = newInstance()
				.setXzwoProviderName(xzwoProviderName)
				.setTelephonyStackName(options.getTelStackName())
				.setSourceAddress(options.getSourceAddress())
				.setDestinationAddress(options.getDestinationAddress())
			;
			
			return builder;
		}

		private Optional<CsObjectRecordName> xzwoProviderName;
		private Optional<CsObjectRecordName> telephonyStackName;
		private Optional<TelAddress> sourceAddress;
		private Optional<TelAddress> destinationAddress;
		private Store unknownOptions;
		
		private Builder() {
			this.xzwoProviderName = Optional.empty();
			this.telephonyStackName = Optional.empty();
			this.sourceAddress = Optional.empty();
			this.destinationAddress = Optional.empty();
			this.unknownOptions = Store.getEmptyInstance();
		}
		
		private Builder(TelephonyBasedMediaSourcesOptions source) {
			Arguments.checkNotNull(source, "source");
			
			this.xzwoProviderName = source.xzwoProviderName;
			this.telephonyStackName = source.telephonyStackName;
			this.sourceAddress = source.sourceAddress;
			this.destinationAddress = source.destinationAddress;
			this.unknownOptions = source.unknownOptions;
		}
		
		public Optional<CsObjectRecordName> getXzwoProviderName() {
			return xzwoProviderName;
		}

		public Builder setXzwoProviderName(Optional<CsObjectRecordName> xzwoProviderName) {
			Arguments.checkNotNull(xzwoProviderName, "xzwoProviderName");
			this.xzwoProviderName = xzwoProviderName;
			return this;
		}

		public Builder setXzwoProviderName(CsObjectRecordName xzwoProviderName) {
			return setXzwoProviderName(Optional.of(xzwoProviderName));
		}

		/**
		 * Convenience overloads wrap a single value as present; passing an Optional is the only
		 * way to clear a field.
		 */
		public Builder setXzwoProviderName(String xzwoProviderName) {
			return setXzwoProviderName(CsObjectRecordName.newInstance(xzwoProviderName));
		}

		public Optional<CsObjectRecordName> getTelephonyStackName() {
			return telephonyStackName;
		}

		public Builder setTelephonyStackName(Optional<CsObjectRecordName> telephonyStackName) {
			Arguments.checkNotNull(telephonyStackName, "telephonyStackName");
			this.telephonyStackName = telephonyStackName;
			return this;
		}

		public Builder setTelephonyStackName(CsObjectRecordName telephonyStackName) {
			return setTelephonyStackName(Optional.of(telephonyStackName));
		}

		public Builder setTelephonyStackName(String telephonyStackName) {
			return setTelephonyStackName(CsObjectRecordName.newInstance(telephonyStackName));
		}

		public Optional<TelAddress> getSourceAddress() {
			return sourceAddress;
		}

		public Builder setSourceAddress(Optional<TelAddress> sourceAddress) {
			Arguments.checkNotNull(sourceAddress, "sourceAddress");
			this.sourceAddress = sourceAddress;
			return this;
		}

		public Builder setSourceAddress(TelAddress sourceAddress) {
			return setSourceAddress(Optional.of(sourceAddress));
		}

		public Optional<TelAddress> getDestinationAddress() {
			return destinationAddress;
		}

		public Builder setDestinationAddress(Optional<TelAddress> destinationAddress) {
			Arguments.checkNotNull(destinationAddress, "destinationAddress");
			this.destinationAddress = destinationAddress;
			return this;
		}

		public Builder setDestinationAddress(TelAddress destinationAddress) {
			return setDestinationAddress(Optional.of(destinationAddress));
		}

		public Store getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TelephonyBasedMediaSourcesOptions build() {
			return new TelephonyBasedMediaSourcesOptions(this);
		}
		
		public Store store() {
			return build().store();
		}
		
		/**
		 * Hash and equality delegate to a freshly built instance, so builders compare by the
		 * options they would produce.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
