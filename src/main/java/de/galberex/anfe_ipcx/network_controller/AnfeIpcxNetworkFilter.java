/*
 * Holds five optional network criteria (interface, address version, address, prefix length, flags)
 * in final fields and converts them to and from a PbStore. Values are gathered in the nested
 * Builder, and build() copies them into a new filter; newBuilder() goes the other way for edits.
 * store() writes only the criteria that are set, under the keys of the Values enum.
 * Builder.restore reads the same keys back, so the two must stay in step. Equality and hashing
 * compare all five criteria, and the hash is cached after first use.
 */
package de.galberex.anfe_ipcx.network_controller;

import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.in.InFlag;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxNetworkFilter {
	
	/*
	 * Static
	 */
	
	private static final AnfeIpcxNetworkFilter DEFAULT_INSTANCE = new AnfeIpcxNetworkFilter(Builder.newInstance());

	/**
	 * Shared filter built from an untouched builder: every optional is empty and the flag set is
	 * the empty instance, so store() on it writes no keys.
	 */
	public static AnfeIpcxNetworkFilter getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Rebuilds a filter from a store written by store(); Builder.restore explains how each key is
	 * read.
	 */
	public static AnfeIpcxNetworkFilter restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/*
	 * Object
	 */

	private final PbOptional<InInterfaceIdentifierFilter> interfaceFilter;
	private final PbOptional<InAddressVersionFilter> addressVersion;
	private final PbOptional<InAddressFilter> addressFilter;
	private final PbOptional<PbIntUnsigned> prefixLength;
	private final PbFlagSet<InFlag> flags;

	/**
	 * Cached hash code, filled lazily by hashCode(); 0 means not yet computed.
	 */
	private int hash;
	
	/*
	 * Constructors
	 */

	private AnfeIpcxNetworkFilter(Builder builder) {
		// Copies the builder's current values, so later setter calls on the same builder do not
		// change this filter.
		PbArguments.checkNotNull(builder, "builder");
		this.interfaceFilter = builder.interfaceFilter;
		this.addressVersion = builder.addressVersion;
		this.addressFilter = builder.addressFilter;
		this.prefixLength = builder.prefixLength;
		this.flags = builder.flags;
	}

	/*
	 * Methods
	 */

	public PbStore store() {
		// Each criterion is written only when present, so an absent value leaves no key rather
		// than an empty one. Optionals are stored via toString() and read back by the matching
		// fromString in Builder.restore.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if(interfaceFilter.isPresent()) {
			storeBuilder.setValue(Values.INTERFACE_FILTER.getAddress(), interfaceFilter.get().toString());
		}
		if(addressVersion.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), addressVersion.get().toString());
		}
		if(addressFilter.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS_FILTER.getAddress(), addressFilter.get().toString());
		}
		if(prefixLength.isPresent()) {
			// Prefix length is stored as an int rather than text, and restore reads it back with
			// getValueInt.
			storeBuilder.setValueInt(Values.PREFIX.getAddress(), prefixLength.get().intValue());
		}
		// Flags are written only when at least one is set; an empty set leaves the key out.
		if(!flags.isEmpty()) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.toString());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Returns a builder preloaded with this filter's values, for deriving a modified copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// A computed hash that happens to be 0 cannot be told apart from "not computed", so such a
		// filter recomputes it on every call. Otherwise the result is the usual 31-based
		// combination of the five fields in declaration order.
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + interfaceFilter.hashCode();
			result = prime * result + addressVersion.hashCode();
			result = prime * result + addressFilter.hashCode();
			result = prime * result + prefixLength.hashCode();
			result = prime * result + flags.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof AnfeIpcxNetworkFilter)) {
			return false;
		}
		final AnfeIpcxNetworkFilter other = (AnfeIpcxNetworkFilter) obj;
		// When both hashes are already cached and differ, the fields cannot all be equal, so the
		// field comparison is skipped. This relies on hashCode() covering the same fields compared
		// below.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if(!interfaceFilter.equals(other.interfaceFilter)) {
			return false;
		}
		if(!addressVersion.equals(other.addressVersion)) {
			return false;
		}
		if(!addressFilter.equals(other.addressFilter)) {
			return false;
		}
		if(!prefixLength.equals(other.prefixLength)) {
			return false;
		}
		if(!flags.equals(other.flags)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text form is the store form, so it shows only the criteria that are set.
		return store().toString();
	}

	/*
	 * Builder
	 */
	
	public static final class Builder {
		/*
		 * Static
		 */
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(AnfeIpcxNetworkFilter source){
			return new Builder(source);
		}

		/**
		 * Reads each key written by store(). Criteria whose value or conversion yields nothing
		 * stay at the builder defaults: empty optionals and the empty flag set.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<String> interfaceFilterStr = store.getValue(Values.INTERFACE_FILTER.getAddress());
			if(interfaceFilterStr.isPresent()) {
				builder.setInterfaceFilter(InInterfaceIdentifierFilter.fromString(interfaceFilterStr));
			}
			final PbOptional<String> addressVersionStr = store.getValue(Values.ADDRESS_VERSION.getAddress());
			if(addressVersionStr.isPresent()) {
				builder.setAddressVersion(InAddressVersionFilter.fromString(addressVersionStr));
			}
			final PbOptional<String> addressFilter = store.getValue(Values.ADDRESS_FILTER.getAddress());
			if(addressFilter.isPresent()) {
				builder.setAddressFilter(InAddressFilter.fromString(addressFilter.get()));
			}
			// The stored int is passed through PbIntUnsigned.fromInt, and only a present result is
			// set.
			final PbOptional<PbIntUnsigned> prefixLength = PbIntUnsigned.fromInt(store.getValueInt(Values.PREFIX.getAddress()));
			if(prefixLength.isPresent()) {
				builder.setPrefixLength(prefixLength);
			}
			// Flags text is parsed against every InFlag constant; the set is applied only when
			// parsing yields a value.
			final PbOptional<PbFlagSet<InFlag>> flags = PbFlagSet.parseOptional(
					store.getValue(Values.FLAGS.getAddress()), InFlag.values(), InFlag.class);
			if(flags.isPresent()) {
				builder.setFlags(flags.get());
			}
			return builder;
		}

		/**
		 * Defaults: every criterion empty, matching the default instance.
		 */
		private PbOptional<InInterfaceIdentifierFilter> interfaceFilter = PbOptional.empty();
		private PbOptional<InAddressVersionFilter> addressVersion = PbOptional.empty();
		private PbOptional<InAddressFilter> addressFilter = PbOptional.empty();
		private PbOptional<PbIntUnsigned> prefixLength = PbOptional.empty();
		private PbFlagSet<InFlag> flags = PbFlagSet.getEmptyInstance();
		
		/*
		 * Constructors
		 */

		private Builder() {
			super();
		}

		/**
		 * Shares the source's field values by reference. Setters replace fields rather than modify
		 * them, so edits here never reach the source.
		 */
		private Builder(AnfeIpcxNetworkFilter source) {
			super();
			PbArguments.checkNotNull(source, "source");
			interfaceFilter = source.interfaceFilter;
			addressVersion = source.addressVersion;
			addressFilter = source.addressFilter;
			prefixLength = source.prefixLength;
			flags = source.flags;
		}

		/*
		 * Methods
		 */

		public PbOptional<InInterfaceIdentifierFilter> getInterfaceFilter() {
			return interfaceFilter;
		}

		/**
		 * Takes the optional itself, so passing PbOptional.empty() clears the criterion; null is
		 * rejected. The other optional setters follow the same rule.
		 */
		public Builder setInterfaceFilter(PbOptional<InInterfaceIdentifierFilter> interfaceFilter) {
			PbArguments.checkNotNull(interfaceFilter, "interfaceFilter");
			this.interfaceFilter = interfaceFilter;
			return this;
		}

		/**
		 * Convenience overload that wraps a concrete value with PbOptional.of before delegating.
		 */
		public Builder setInterfaceFilter(InInterfaceIdentifierFilter value) {
			return setInterfaceFilter(PbOptional.of(value));
		}

		public PbOptional<InAddressVersionFilter> getAddressVersion() {
			return addressVersion;
		}

		public Builder setAddressVersion(PbOptional<InAddressVersionFilter> addressVersion) {
			PbArguments.checkNotNull(addressVersion, "addressVersion");
			this.addressVersion = addressVersion;
			return this;
		}

		public Builder setAddressVersion(InAddressVersionFilter value) {
			return setAddressVersion(PbOptional.of(value));
		}

		public PbOptional<InAddressFilter> getAddressFilter() {
			return addressFilter;
		}

		public Builder setAddressFilter(PbOptional<InAddressFilter> addressFilter) {
			PbArguments.checkNotNull(addressFilter, "addressFilter");
			this.addressFilter = addressFilter;
			return this;
		}

		public Builder setAddressFilter(InAddressFilter value) {
			return setAddressFilter(PbOptional.of(value));
		}

		public PbOptional<PbIntUnsigned> getPrefixLength() {
			return prefixLength;
		}

		public Builder setPrefixLength(PbOptional<PbIntUnsigned> prefixLength) {
			PbArguments.checkNotNull(prefixLength, "prefixLength");
			this.prefixLength = prefixLength;
			return this;
		}

		public Builder setPrefixLength(PbIntUnsigned value) {
			return setPrefixLength(PbOptional.of(value));
		}

		public PbFlagSet<InFlag> getFlags() {
			return flags;
		}

		/**
		 * Null is rejected; clear the flags with an empty set instead.
		 */
		public Builder setFlags(PbFlagSet<InFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Each call creates a new filter with its hash cache at 0, so repeated builds do not share
		 * a cached hash.
		 */
		public AnfeIpcxNetworkFilter build() {
			return new AnfeIpcxNetworkFilter(this);
		}

		/**
		 * Builds a filter first, then stores it.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a throwaway filter on every call, so the builder's hash follows the values it
		 * would build and changes whenever a setter changes a field.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when the filters they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/*
	 * Storage
	 */

	private static enum Values implements PbStoreField {

		/**
		 * These strings are the store keys; changing one makes restore miss that value in stores
		 * written under the old key.
		 */
		INTERFACE_FILTER("interfaceFilter"), //
		ADDRESS_VERSION("addressVersion"), //
		ADDRESS_FILTER("addressFilter"), //
		PREFIX("prefixLength"), //
		FLAGS("flags"), //
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
