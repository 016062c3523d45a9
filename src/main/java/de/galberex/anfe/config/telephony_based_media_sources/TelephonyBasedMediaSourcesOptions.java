/*
 * Holds the options of a telephony-based media source: two optional record names, two optional
 * telephone addresses, and a store of keys it does not recognise. Data arrives through restore
 * from a store, through fromXzwo from MstelOptions, or through direct setter calls. Each of these
 * paths fills a mutable Builder, whose build() copies the fields into a final instance. store()
 * and toXzwo() send an instance back out. The Values and Stores enums fix the store addresses, and
 * restore also iterates over them to split the known keys from the unknown ones.
 */
package de.galberex.anfe.config.telephony_based_media_sources;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Immutable media-source options that round-trip through a Store and convert to and from
 * MstelOptions; unrecognised keys survive in unknownOptions.
 */
public final class TelephonyBasedMediaSourcesOptions {	
	/**
	 * Built from a fresh Builder, so every Optional is empty and unknownOptions is the empty
	 * store; getDefaultInstance hands out this one shared object.
	 */
	private static final TelephonyBasedMediaSourcesOptions DEFAULT_INSTANCE = new TelephonyBasedMediaSourcesOptions(Builder.newInstance());

	/**
	 * Entries here are plain values, read and written with getValue/setValue and removed with
	 * delValue. A constant added here is deleted from the unknown options by restore, so unless
	 * store and restore also handle it, its content is lost on a round trip.
	 */
	public enum Values implements PbStoreField {
		XZWO_PROVIDER_NAME("xzwoProviderName"),
		TELEPHONY_STACK_NAME("telephonyStackName"),
		;
		
		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Entries here are nested stores, each holding a TelAddress in its own stored form; restore
	 * removes them with delStore rather than delValue.
	 */
	public enum Stores implements PbStoreField {
		SOURCE_ADDRESS("sourceAddress"),
		DESTINATION_ADDRESS("destinationAddress"),
		;
		
		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	public static TelephonyBasedMediaSourcesOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyBasedMediaSourcesOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * fromXzwo does not read the unknown options, so converting through toXzwo() and back with
	 * getXzwoProviderName() keeps the named fields but leaves unknownOptions empty.
	 */
	public static TelephonyBasedMediaSourcesOptions fromXzwo(MstelOptions options, PbOptional<CsObjectRecordName> xzwoProviderName) {
		return Builder.fromXzwo(options, xzwoProviderName).build();
	}
	
	private final PbOptional<CsObjectRecordName> xzwoProviderName;

	private final PbOptional<CsObjectRecordName> telephonyStackName;

	private final PbOptional<TelAddress> sourceAddress;

	private final PbOptional<TelAddress> destinationAddress;

	/**
	 * Holds everything from a restored store except the four known addresses. It is never null,
	 * because the constructor takes it from the builder, whose default is the empty store and
	 * whose setter checks for null.
	 */
	private final PbStore unknownOptions;
	
	/**
	 * Cached hash; 0 means not computed, so a real hash of 0 is recomputed each call. Safe to
	 * cache because all fields are final.
	 */
	private int hash;
	
	private TelephonyBasedMediaSourcesOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		xzwoProviderName = builder.xzwoProviderName;
		telephonyStackName = builder.telephonyStackName;
		sourceAddress = builder.sourceAddress;
		destinationAddress = builder.destinationAddress;
		unknownOptions = builder.unknownOptions;
	}
	
	public PbOptional<CsObjectRecordName> getXzwoProviderName() {
		return xzwoProviderName;
	}

	public PbOptional<CsObjectRecordName> getTelephonyStackName() {
		return telephonyStackName;
	}

	public PbOptional<TelAddress> getSourceAddress() {
		return sourceAddress;
	}

	public PbOptional<TelAddress> getDestinationAddress() {
		return destinationAddress;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Absent Optionals write no key, so restoring the result gives empty fields again; an instance
	 * with no fields set and no unknown options writes nothing before the merge.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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
		// The Optional fields are passed on as they are, empty ones included, and each call starts
		// from a new MstelOptions builder.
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
		// Starts at 1 and folds in the five field hashes with multiplier 31, in the same order as
		// equals. For example, if every field hashed to 0, the result would be 31^5 = 28629151.
		// Two threads may both compute the hash, but they store the same value.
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
		// unknownOptions takes part in the comparison, so two instances with the same named fields
		// but different leftover keys are not equal.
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
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			// The reads below all use the original store argument, while the deletions only touch
			// this separate builder.
			final Builder builder = newInstance();
			// Copy of the full store with all Values and Stores addresses deleted below; the
			// remainder becomes unknownOptions.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			
			for (PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A missing or unparsable name leaves the field empty rather than failing.
			final PbOptional<CsObjectRecordName> xzwoProviderName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_PROVIDER_NAME.getAddress()));
			if (xzwoProviderName.isPresent()) {
				builder.setXzwoProviderName(xzwoProviderName);
			}
			final PbOptional<CsObjectRecordName> telephonyStackName = CsObjectRecordName.fromString(store.getValue(Values.TELEPHONY_STACK_NAME.getAddress()));
			if (telephonyStackName.isPresent()) {
				builder.setTelephonyStackName(telephonyStackName);
			}

			// An address store that cannot be restored raises PbRestorationException, which is
			// swallowed: the address stays empty and, since its key was already deleted from the
			// unknown options, its content is not kept anywhere.
			final PbOptional<PbStore> sourceAddressStore = store.getStore(Stores.SOURCE_ADDRESS.getAddress());
			if (sourceAddressStore.isPresent()) {
				try {
					builder.setSourceAddress(TelAddress.restore(sourceAddressStore.get()));
				} catch (PbRestorationException e) {
				}
			}
			final PbOptional<PbStore> destinationAddressStore = store.getStore(Stores.DESTINATION_ADDRESS.getAddress());
			if (destinationAddressStore.isPresent()) {
				try {
					builder.setDestinationAddress(TelAddress.restore(destinationAddressStore.get()));
				} catch (PbRestorationException e) {
				}
			}
	
			// Set last, once every known address has been deleted from the copy.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		/**
		 * Unknown options from the MstelOptions are not copied, so they start empty; the provider
		 * name comes from the caller and may be empty but not null.
		 */
		public static Builder fromXzwo(MstelOptions options, PbOptional<CsObjectRecordName> xzwoProviderName) {
			PbArguments.checkNotNull(options, "options");

			// The provider name is set first, so a null Optional fails the null check before any
			// getter of options is called.
			final Builder builder = newInstance()
				.setXzwoProviderName(xzwoProviderName)
				.setTelephonyStackName(options.getTelStackName())
				.setSourceAddress(options.getSourceAddress())
				.setDestinationAddress(options.getDestinationAddress())
			;
			
			return builder;
		}

		private PbOptional<CsObjectRecordName> xzwoProviderName;
		private PbOptional<CsObjectRecordName> telephonyStackName;
		private PbOptional<TelAddress> sourceAddress;
		private PbOptional<TelAddress> destinationAddress;
		private PbStore unknownOptions;
		
		/**
		 * All fields start empty; restore and fromXzwo both begin from these defaults and
		 * overwrite only what they find.
		 */
		private Builder() {
			this.xzwoProviderName = PbOptional.empty();
			this.telephonyStackName = PbOptional.empty();
			this.sourceAddress = PbOptional.empty();
			this.destinationAddress = PbOptional.empty();
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		/**
		 * Assigns the source's field references directly; setters on the builder replace
		 * references and leave the source instance unchanged.
		 */
		private Builder(TelephonyBasedMediaSourcesOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.xzwoProviderName = source.xzwoProviderName;
			this.telephonyStackName = source.telephonyStackName;
			this.sourceAddress = source.sourceAddress;
			this.destinationAddress = source.destinationAddress;
			this.unknownOptions = source.unknownOptions;
		}
		
		public PbOptional<CsObjectRecordName> getXzwoProviderName() {
			return xzwoProviderName;
		}

		public Builder setXzwoProviderName(PbOptional<CsObjectRecordName> xzwoProviderName) {
			PbArguments.checkNotNull(xzwoProviderName, "xzwoProviderName");
			this.xzwoProviderName = xzwoProviderName;
			return this;
		}

		public Builder setXzwoProviderName(CsObjectRecordName xzwoProviderName) {
			return setXzwoProviderName(PbOptional.of(xzwoProviderName));
		}

		/**
		 * Convenience overloads wrap a single value as present; passing an Optional is the only
		 * way to clear a field.
		 */
		public Builder setXzwoProviderName(String xzwoProviderName) {
			// The string goes through CsObjectRecordName.newInstance, so its handling of a bad
			// name decides what this call does, unlike restore, which parses through fromString.
			return setXzwoProviderName(CsObjectRecordName.newInstance(xzwoProviderName));
		}

		public PbOptional<CsObjectRecordName> getTelephonyStackName() {
			return telephonyStackName;
		}

		public Builder setTelephonyStackName(PbOptional<CsObjectRecordName> telephonyStackName) {
			PbArguments.checkNotNull(telephonyStackName, "telephonyStackName");
			this.telephonyStackName = telephonyStackName;
			return this;
		}

		public Builder setTelephonyStackName(CsObjectRecordName telephonyStackName) {
			return setTelephonyStackName(PbOptional.of(telephonyStackName));
		}

		public Builder setTelephonyStackName(String telephonyStackName) {
			return setTelephonyStackName(CsObjectRecordName.newInstance(telephonyStackName));
		}

		public PbOptional<TelAddress> getSourceAddress() {
			return sourceAddress;
		}

		public Builder setSourceAddress(PbOptional<TelAddress> sourceAddress) {
			PbArguments.checkNotNull(sourceAddress, "sourceAddress");
			this.sourceAddress = sourceAddress;
			return this;
		}

		public Builder setSourceAddress(TelAddress sourceAddress) {
			return setSourceAddress(PbOptional.of(sourceAddress));
		}

		public PbOptional<TelAddress> getDestinationAddress() {
			return destinationAddress;
		}

		public Builder setDestinationAddress(PbOptional<TelAddress> destinationAddress) {
			PbArguments.checkNotNull(destinationAddress, "destinationAddress");
			this.destinationAddress = destinationAddress;
			return this;
		}

		public Builder setDestinationAddress(TelAddress destinationAddress) {
			return setDestinationAddress(PbOptional.of(destinationAddress));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * The new instance takes the current field references. Later setter calls only reassign
		 * the builder's own fields, so one builder can be changed and built again without altering
		 * instances already built.
		 */
		public TelephonyBasedMediaSourcesOptions build() {
			return new TelephonyBasedMediaSourcesOptions(this);
		}
		
		/**
		 * Builds a throwaway instance on each call, just to produce its store.
		 */
		public PbStore store() {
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

			// Both sides are freshly built, so their cached hashes are still 0 and the hash
			// short-cut in equals is never taken; the fields are always compared in full.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Gives the string form of the store that build().store() would write.
			return build().toString();
		}
	}
}
