package de.galberex.xzwo.mstel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.TelAddress;

/**
 * MSTEL configuration options.
 * 
 * @note Immutable.
 */
public final class MstelOptions {
	/**
	 * The MSTEL configuration options with default values.
	 */
	private static final MstelOptions DEFAULT_INSTANCE;
	static {
		// Built from an empty builder: no stack name, no addresses and an empty store of unknown
		// options. This one shared instance is handed out wherever defaults are needed.
		DEFAULT_INSTANCE = new MstelOptions(MstelOptions.Builder.newInstance());
	}
	
	/**
	 * Returns the default MSTEL configuration options.
	 * 
	 * @return The default MSTEL configuration options.
	 */
	public static MstelOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores the MSTEL configuration options.
	 * 
	 * @param store The container of the information on the MSTEL configuration options.
	 * @return The MSTEL configuration options.
	 */
	public static MstelOptions restore(PbStore store) {
		// Throws no checked exception, because the builder's restore drops sub-records it cannot
		// restore.
		return MstelOptions.Builder.restore(store).build();
	}
	
	/**
	 * The optional TEL stack name.
	 */
	private final PbOptional<CsObjectRecordName> telStackName;
	
	/**
	 * The optional source address.
	 */
	private final PbOptional<TelAddress> sourceAddress;
	
	/**
	 * The optional destination address.
	 */
	private final PbOptional<TelAddress> destinationAddress;
	
	/**
	 * The unknown configuration options.
	 */
	private final PbStore unknownOptions;
	
	/**
	 * The hash code.
	 */
	private int hash;
	
	/**
	 * Initializes a newly created {@code MstelOptions} from {@code builder}.
	 * 
	 * @param builder The builder.
	 */
	private MstelOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.telStackName = builder.telStackName;
		this.sourceAddress = builder.sourceAddress;
		this.destinationAddress = builder.destinationAddress;
		this.unknownOptions = builder.unknownOptions;
	}
	
	/**
	 * Returns the optional TEL stack name.
	 * 
	 * @return The optional TEL stack name.
	 */
	public PbOptional<CsObjectRecordName> getTelStackName() {
		return telStackName;
	}
	
	/**
	 * Returns the optional source address.
	 * 
	 * @return The optional source address.
	 */
	public PbOptional<TelAddress> getSourceAddress() {
		return sourceAddress;
	}
	
	/**
	 * Returns the optional destination address.
	 * 
	 * @return The optional destination address.
	 */
	public PbOptional<TelAddress> getDestinationAddress() {
		return destinationAddress;
	}
	
	/**
	 * Returns the unknown configuration options.
	 * 
	 * @return The unknown configuration options.
	 */
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}
	
	/**
	 * Returns the information on this MSTEL configuration options in container form.
	 * 
	 * @return The information on this MSTEL configuration options in container form.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (telStackName.isPresent()) {
			// Each known field is written only when present, mirroring restore, which leaves
			// missing keys empty.
			storeBuilder.setValue(MstelOptions.Values.TEL_STACK_NAME.getAddress(), telStackName.get());
		}
		if (sourceAddress.isPresent()) {
			storeBuilder.setStore(MstelOptions.Stores.SOURCE_ADDRESS.getAddress(), sourceAddress.get().store());
		}
		if (destinationAddress.isPresent()) {
			storeBuilder.setStore(MstelOptions.Stores.DESTINATION_ADDRESS.getAddress(), destinationAddress.get().store());
		}
		// Unknown options are merged in after the known fields. Keys this class does not model
		// therefore survive a restore-and-store round trip.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}
	
	/**
	 * Modifies this MSTEL configuration options.
	 * 
	 * @return A new {@code Builder}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Same lazy cache as a value class: 0 means not computed, and a true hash of 0 is
		// recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + telStackName.hashCode();
			result = prime * result + sourceAddress.hashCode();
			result = prime * result + destinationAddress.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof MstelOptions == false) {
			return false;
		}
		MstelOptions other = (MstelOptions) obj;
		// A mismatch between cached hashes is enough to decide inequality; matching hashes still
		// fall through to the field comparisons.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!telStackName.equals(other.telStackName)) {
			return false;
		}
		if (!sourceAddress.equals(other.sourceAddress)) {
			return false;
		}
		if (!destinationAddress.equals(other.destinationAddress)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Builder for {@code MstelOptions}.
	 */
	public static final class Builder {
		/**
		 * Returns a newly created {@code Builder}.
		 * 
		 * @return A {@code Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Returns a newly created {@code Builder} with the attributes of the given {@code MstelOptions}.
		 * 
		 * @param source The MSTEL configuration options.
		 * @return A {@code Builder} instance.
		 */
		public static Builder copyOf(MstelOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Returns a newly created {@code Builder} for the information on the MSTEL configuration
		 * options in container form.
		 * 
		 * @param store The container.
		 * @return A {@code Builder} instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Starts from a copy of the whole input and strips every known address, so the
			// remainder is exactly the unrecognised keys. A new field must be added to Values or
			// Stores, otherwise it is kept both as a field and as an unknown option.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Plain values are removed with delValue and nested stores with delStore. This is why
			// the descriptors are split into two enums.
			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// An unparseable stack name yields empty. Its key has already been stripped, so the
			// raw text is not kept among the unknown options either.
			PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(MstelOptions.Values.TEL_STACK_NAME.getAddress()));
			if (telStackName.isPresent()) {
				builder.setTelStackName(telStackName);
			}
			PbOptional<PbStore> sourceAddressStore = store.getStore(MstelOptions.Stores.SOURCE_ADDRESS.getAddress());
			if (sourceAddressStore.isPresent()) {
				// If an address cannot be restored, the field stays empty and its raw store is
				// discarded, because that key was removed above.
				try {
					builder.setSourceAddress(TelAddress.restore(sourceAddressStore.get()));
				}
				catch (PbRestorationException e) {
					// Ignore.
				}
			}
			PbOptional<PbStore> destinationAddressStore = store.getStore(MstelOptions.Stores.DESTINATION_ADDRESS.getAddress());
			if (destinationAddressStore.isPresent()) {
				try {
					builder.setDestinationAddress(TelAddress.restore(destinationAddressStore.get()));
				}
				catch (PbRestorationException e) {
					// Ignore.
				}
			}
			// Set last, after all known keys have been stripped from the copy.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}
		
		/**
		 * The optional TEL stack name.
		 */
		private PbOptional<CsObjectRecordName> telStackName;
		
		/**
		 * The optional source address.
		 */
		private PbOptional<TelAddress> sourceAddress;
		
		/**
		 * The optional destination address.
		 */
		private PbOptional<TelAddress> destinationAddress;
		
		/**
		 * The unknown configuration options.
		 */
		private PbStore unknownOptions;
		
		/**
		 * Initializes a newly created {@code Builder} with default values.
		 */
		private Builder() {
			this.telStackName = PbOptional.empty();
			this.sourceAddress = PbOptional.empty();
			this.destinationAddress = PbOptional.empty();
			// The default for unknown options is the empty store, so store() merges nothing.
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		/**
		 * Initializes a newly created {@code Builder} with the attributes of the given {@code MstelOptions}.
		 * 
		 * @param source The MSTEL configuration options.
		 */
		private Builder(MstelOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.telStackName = source.telStackName;
			this.sourceAddress = source.sourceAddress;
			this.destinationAddress = source.destinationAddress;
			this.unknownOptions = source.unknownOptions;
		}
		
		/**
		 * Returns the optional TEL stack name.
		 * 
		 * @return The optional TEL stack name.
		 */
		public PbOptional<CsObjectRecordName> getTelStackName() {
			return telStackName;
		}
		
		/**
		 * Sets the optional TEL stack name.
		 * 
		 * @param telStackName The optional TEL stack name.
		 * @return This builder.
		 */
		public Builder setTelStackName(PbOptional<CsObjectRecordName> telStackName) {
			PbArguments.checkNotNull(telStackName, "telStackName");
			this.telStackName = telStackName;
			return this;
		}
		
		/**
		 * Sets the optional TEL stack name.
		 * 
		 * @note See {@link #setTelStackName(PbOptional)}.
		 * 
		 * @param telStackName The optional TEL stack name.
		 * @return This builder.
		 */
		public Builder setTelStackName(CsObjectRecordName telStackName) {
			return setTelStackName(PbOptional.of(telStackName));
		}
		
		/**
		 * Sets the TEL stack name.
		 * 
		 * @note See {@link CsObjectRecordName#newInstance(String)}
		 *       and {@link #setTelStackName(CsObjectRecordName)}.
		 * 
		 * @param telStackName The name of the object.
		 * @return This builder.
		 */
		public Builder setTelStackName(String telStackName) {
			// Goes through CsObjectRecordName.newInstance, so that method's validation of the
			// string applies here.
			return setTelStackName(CsObjectRecordName.newInstance(telStackName));
		}
		
		/**
		 * Returns the optional source address.
		 * 
		 * @return The optional source address.
		 */
		public PbOptional<TelAddress> getSourceAddress() {
			return sourceAddress;
		}
		
		/**
		 * Sets the optional source address.
		 * 
		 * @param sourceAddress The optional source address.
		 * @return This builder.
		 */
		public Builder setSourceAddress(PbOptional<TelAddress> sourceAddress) {
			PbArguments.checkNotNull(sourceAddress, "sourceAddress");
			this.sourceAddress = sourceAddress;
			return this;
		}
		
		/**
		 * Sets the optional source address.
		 * 
		 * @note See {@link #setSourceAddress(PbOptional)}.
		 * 
		 * @param sourceAddress The optional source address.
		 * @return This builder.
		 */
		public Builder setSourceAddress(TelAddress sourceAddress) {
			// Convenience overload that wraps the address and reuses the null check of the
			// optional variant.
			return setSourceAddress(PbOptional.of(sourceAddress));
		}
		
		/**
		 * Returns the optional destination address.
		 * 
		 * @return The optional destination address.
		 */
		public PbOptional<TelAddress> getDestinationAddress() {
			return destinationAddress;
		}
		
		/**
		 * Sets the optional destination address.
		 * 
		 * @param destinationAddress The optional destination address.
		 * @return This builder.
		 */
		public Builder setDestinationAddress(PbOptional<TelAddress> destinationAddress) {
			PbArguments.checkNotNull(destinationAddress, "destinationAddress");
			this.destinationAddress = destinationAddress;
			return this;
		}
		
		/**
		 * Sets the optional destination address.
		 * 
		 * @note See {@link #setDestinationAddress(PbOptional)}.
		 * 
		 * @param destinationAddress The optional destination address.
		 * @return This builder.
		 */
		public Builder setDestinationAddress(TelAddress destinationAddress) {
			return setDestinationAddress(PbOptional.of(destinationAddress));
		}
		
		/**
		 * Returns the unknown configuration options.
		 * 
		 * @return The unknown configuration options.
		 */
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}
		
		/**
		 * Sets the unknown configuration options.
		 * 
		 * @param unknownOptions The unknown configuration options.
		 * @return This builder.
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		/**
		 * Returns the newly created MSTEL configuration options.
		 * 
		 * @return The MSTEL configuration options which are immutable.
		 */
		public MstelOptions build() {
			return new MstelOptions(this);
		}
		
		/**
		 * Returns the information on this MSTEL configuration options in container form.
		 * 
		 * @return The information on this MSTEL configuration options in container form.
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Hash and equality follow the built options, so a modified builder changes its hash.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Container field descriptors.
	 */
	private enum Values implements PbStoreField {
		/**
		 * The optional TEL stack name.
		 */
		TEL_STACK_NAME("telStackName");
		
		/**
		 * The store address.
		 */
		private final PbStoreAddress address;
		
		/**
		 * Initializes a newly created {@code Values} with the {@code address}.
		 * 
		 * @param address The address.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Container field descriptors.
	 */
	private enum Stores implements PbStoreField {
		/**
		 * The optional source address.
		 */
		SOURCE_ADDRESS("sourceAddress"),
		
		/**
		 * The optional destination address.
		 */
		DESTINATION_ADDRESS("destinationAddress");
		
		/**
		 * The store address.
		 */
		private final PbStoreAddress address;
		
		/**
		 * Initializes a newly created {@code Stores} with the {@code address}.
		 * 
		 * @param address The address.
		 */
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
