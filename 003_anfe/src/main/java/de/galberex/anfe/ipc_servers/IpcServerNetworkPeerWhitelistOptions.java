package de.galberex.anfe.ipc_servers;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Iterables;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.filter.InFilterOptions;

public final class IpcServerNetworkPeerWhitelistOptions implements Comparable<IpcServerNetworkPeerWhitelistOptions> {
	private static final IpcServerNetworkPeerWhitelistOptions DEFAULT_INSTANCE;
	static {
		// Built from a fresh builder: no name, empty entries, both flags at default and no unknown
		// options.
		DEFAULT_INSTANCE = new IpcServerNetworkPeerWhitelistOptions(Builder.newInstance());
	}

	public static IpcServerNetworkPeerWhitelistOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcServerNetworkPeerWhitelistOptions restore(Store store) {
		return Builder.restore(store).build();
	}

	/**
	 * Applies when stackAddressPermitted is left at default; used when storing with
	 * includeDefaults.
	 */
	public static boolean getStackAddressPermittedDefault() {
		return true;
	}

	/**
	 * The rebuild interval default is shared with the input filter options, so changing it there
	 * changes it here too.
	 */
	public static Increment getRebuildIntervalDefault() {
		return InFilterOptions.getRebuildIntervalDefault();
	}

	private final Optional<CsObjectRecordName> xzwoName;
	public Optional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	private final InFilterEntryList entries;
	public InFilterEntryList getEntries() {
		return entries;
	}

	private final Defaultable<Boolean> stackAddressPermitted;
	public Defaultable<Boolean> getStackAddressPermitted() {
		return stackAddressPermitted;
	}

	private final Defaultable<Increment> rebuildInterval;
	public Defaultable<Increment> getRebuildInterval() {
		return rebuildInterval;
	}

	private final Store unknownOptions;
	public Store getUnknownOptions() {
		return unknownOptions;
	}

	private IpcServerNetworkPeerWhitelistOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		xzwoName = builder.xzwoName;
		entries = builder.entries;
		stackAddressPermitted = builder.stackAddressPermitted;
		rebuildInterval = builder.rebuildInterval;
		unknownOptions = builder.unknownOptions;
	}

	public Store store(boolean includeDefaults) {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		if (xzwoName.isPresent()) storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		// Entries are always written, even when empty, unlike the optional and defaultable fields.
		storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
		// A default value is written only when includeDefaults is set; otherwise the key is
		// omitted so a later restore again yields "default" rather than an explicit value equal to
		// it.
		if (!stackAddressPermitted.isDefault() || includeDefaults) storeBuilder.setValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress(), stackAddressPermitted.orDefault(getStackAddressPermittedDefault()));
		// The interval is stored as its int value; restore turns it back through
		// Increment.fromInt, and if that yields nothing the field stays default.
		if (!rebuildInterval.isDefault() || includeDefaults) storeBuilder.setValueInt(Values.REBUILD_INTERVAL.getAddress(), rebuildInterval.orDefault(getRebuildIntervalDefault()).intValue());
		// Unknown options are merged last with overwrite enabled; restore strips all known
		// addresses from them, so a collision only arises if a caller sets unknown options holding
		// a known key.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private int hash;

	@Override
	public int hashCode() {
		// The hash is cached lazily; 0 doubles as "not computed yet", so a real hash of 0 is
		// recomputed on every call, which is harmless because all fields are final.
		int result_ = hash;
		if (result_ == 0) {
			final int prime = 31;
			result_ = 1;
			result_ = prime * result_ + xzwoName.hashCode();
			result_ = prime * result_ + entries.hashCode();
			result_ = prime * result_ + stackAddressPermitted.hashCode();
			result_ = prime * result_ + rebuildInterval.hashCode();
			result_ = prime * result_ + unknownOptions.hashCode();
			hash = result_;
		}
		return result_;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof IpcServerNetworkPeerWhitelistOptions)) return false;
		IpcServerNetworkPeerWhitelistOptions other = (IpcServerNetworkPeerWhitelistOptions) obj;
		{
			// Shortcut only when both hashes are already cached and differ; an uncached side (0)
			// falls through to the field comparison.
			if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
			if (!xzwoName.equals(other.xzwoName)) return false;
			if (!entries.equals(other.entries)) return false;
			if (!stackAddressPermitted.equals(other.stackAddressPermitted)) return false;
			if (!rebuildInterval.equals(other.rebuildInterval)) return false;
			if (!unknownOptions.equals(other.unknownOptions)) return false;
		}
		return true;
	}

	@Override
	public int compareTo(IpcServerNetworkPeerWhitelistOptions other) {
		// Ordering follows the field order of equals, so compareTo returns 0 exactly for
		// field-wise equal instances as long as each component compare agrees with its equals.
		int result = Optional.compare(xzwoName, other.xzwoName);
		if (result != 0) return result;
		result = Iterables.compare(entries, other.entries);
		if (result != 0) return result;
		result = Defaultable.compare(stackAddressPermitted, other.stackAddressPermitted);
		if (result != 0) return result;
		result = Defaultable.compare(rebuildInterval, other.rebuildInterval);
		if (result != 0) return result;
		result = unknownOptions.compareTo(other.unknownOptions);
		if (result != 0) return result;
		return 0;
	}

	@Override
	public String toString() {
		// Shows only explicitly set values, so defaults do not clutter the output.
		return store(false).toString();
	}

	public enum Values implements StoreField {
		XZWO_NAME("xzwoName"),
		STACK_ADDRESS_PERMITTED("stackAddressPermitted"),
		REBUILD_INTERVAL("rebuildInterval");

		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	public enum Stores implements StoreField {
		ENTRIES("entries");

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(IpcServerNetworkPeerWhitelistOptions source) {
			return new Builder(source);
		}

		/**
		 * Missing keys leave the builder's initial values in place, so an empty store restores to
		 * the default instance's field values.
		 */
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			/* Gather unknown fields: */
			Store.Builder unknownOptionsBuilder = store.newBuilder();
			// Every known key is removed from a copy of the input, so only keys this class does
			// not understand remain and survive a restore/store round trip.
			for (StoreField field : Values.values()) unknownOptionsBuilder.delValue(field.getAddress());
			for (StoreField field : Stores.values()) unknownOptionsBuilder.delStore(field.getAddress());
			/* Restore values: */
			{
				// An absent or unparsable name leaves the builder's empty Optional untouched
				// instead of failing the restore.
				Optional<CsObjectRecordName> value_xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
				if (value_xzwoName.isPresent()) builder.setXzwoName(value_xzwoName);
			}
			/* Sub-store restore: */
			{
				Optional<Store> subStore_entries = store.getStore(Stores.ENTRIES.getAddress());
				if (subStore_entries.isPresent()) {
					builder.setEntries(InFilterEntryList.restore(subStore_entries.get()));
				}
			}
			{
				Optional<Boolean> value_stackAddressPermitted = store.getValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress());
				if (value_stackAddressPermitted.isPresent()) builder.setStackAddressPermitted(value_stackAddressPermitted.get());
			}
			{
				Optional<Increment> value_rebuildInterval = Increment.fromInt(store.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
				if (value_rebuildInterval.isPresent()) builder.setRebuildInterval(value_rebuildInterval.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private Optional<CsObjectRecordName> xzwoName;
		public Optional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		public Builder setXzwoName(Optional<CsObjectRecordName> xzwoName) {
			Arguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(Optional.of(xzwoName));
		}

		/**
		 * Accepts the textual form and converts it into a record name; the Optional overload is
		 * the one that can clear the name.
		 */
		public Builder setXzwoName(String xzwoName) {
			return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
		}

		private InFilterEntryList entries;
		public InFilterEntryList getEntries() {
			return entries;
		}

		public Builder setEntries(InFilterEntryList entries) {
			Arguments.checkNotNull(entries, "entries");
			this.entries = entries;
			return this;
		}

		private Defaultable<Boolean> stackAddressPermitted;
		public Defaultable<Boolean> getStackAddressPermitted() {
			return stackAddressPermitted;
		}

		public Builder setStackAddressPermitted(Defaultable<Boolean> stackAddressPermitted) {
			Arguments.checkNotNull(stackAddressPermitted, "stackAddressPermitted");
			this.stackAddressPermitted = stackAddressPermitted;
			return this;
		}

		public Builder setStackAddressPermitted(Boolean stackAddressPermitted) {
			return setStackAddressPermitted(Defaultable.of(stackAddressPermitted));
		}

		public Builder setStackAddressPermitted(boolean stackAddressPermitted) {
			return setStackAddressPermitted(Boolean.valueOf(stackAddressPermitted));
		}

		private Defaultable<Increment> rebuildInterval;
		public Defaultable<Increment> getRebuildInterval() {
			return rebuildInterval;
		}

		public Builder setRebuildInterval(Defaultable<Increment> rebuildInterval) {
			Arguments.checkNotNull(rebuildInterval, "rebuildInterval");
			this.rebuildInterval = rebuildInterval;
			return this;
		}

		public Builder setRebuildInterval(Increment rebuildInterval) {
			return setRebuildInterval(Defaultable.of(rebuildInterval));
		}

		public Builder setRebuildInterval(int rebuildInterval) {
			return setRebuildInterval(Increment.valueOf(rebuildInterval));
		}

		private Store unknownOptions;
		public Store getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Every field starts non-null, and all setters reject null, so build never sees a null
		 * field.
		 */
		private Builder() {
			xzwoName = Optional.empty();
			entries = InFilterEntryList.getEmptyInstance();
			stackAddressPermitted = Defaultable.getDefault();
			rebuildInterval = Defaultable.getDefault();
			unknownOptions = Store.getEmptyInstance();
		}

		/**
		 * Copies references only; fields are immutable-typed values shared with the source.
		 */
		private Builder(IpcServerNetworkPeerWhitelistOptions source) {
			Arguments.checkNotNull(source, "source");
			xzwoName = source.xzwoName;
			entries = source.entries;
			stackAddressPermitted = source.stackAddressPermitted;
			rebuildInterval = source.rebuildInterval;
			unknownOptions = source.unknownOptions;
		}

		public IpcServerNetworkPeerWhitelistOptions build() {
			return new IpcServerNetworkPeerWhitelistOptions(this);
		}

		public Store store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Hashing and equality go through a fresh build each call, so two builders with the same
		 * settings compare equal; a builder used as a map key must not be changed afterwards.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
