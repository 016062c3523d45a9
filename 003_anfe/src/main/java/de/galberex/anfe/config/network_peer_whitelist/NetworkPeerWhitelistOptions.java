package de.galberex.anfe.config.network_peer_whitelist;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.filter.InFilterOptions;

/**
 * Immutable set of whitelist options. Fields left at their default are kept as Defaultable so that
 * store can tell an explicit value from an unset one, and keys this class does not recognise are
 * carried along in unknownOptions.
 */
public final class NetworkPeerWhitelistOptions {

	/**
	 * Built from an untouched Builder, so it has empty entries, no stack name, both defaultables
	 * unset and no unknown options.
	 */
	private static final NetworkPeerWhitelistOptions DEFAULT_INSTANCE = new NetworkPeerWhitelistOptions(Builder.newInstance());
	private static final Increment REBUILD_INTERVAL_DEFAULT = Increment.valueOf(600);

	public static NetworkPeerWhitelistOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkPeerWhitelistOptions restore(Store s) {
		return Builder.restore(s).build();
	}

	public static boolean getStackAddressPermittedDefault() {
		return InFilterOptions.getStackAddressPermittedDefault();
	}

	public static Increment getRebuildIntervalDefault() {
		return REBUILD_INTERVAL_DEFAULT;
	}

	private final InFilterEntryList entries;
	private final Optional<CsObjectRecordName> stackName;
	private final Defaultable<Boolean> stackAddressPermitted;
	private final Defaultable<Increment> rebuildInterval;
	private final Store unknownOptions;

	private NetworkPeerWhitelistOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		entries = builder.entries;
		stackName = builder.stackName;
		stackAddressPermitted = builder.stackAddressPermitted;
		rebuildInterval = builder.rebuildInterval;
		unknownOptions = builder.unknownOptions;
	}

	public InFilterEntryList getEntries() {
		return entries;
	}

	public Optional<CsObjectRecordName> getStackName() {
		return stackName;
	}

	public Defaultable<Boolean> getStackAddressPermitted() {
		return stackAddressPermitted;
	}

	public Defaultable<Increment> getRebuildInterval() {
		return rebuildInterval;
	}

	public Store getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Entries are always written, even when empty. The stack name is written only when present.
	 * The two defaultables are written when explicitly set or when includeDefaults is true.
	 * includePrivateData has no effect on the result.
	 */
	public Store store(boolean includeDefaults, boolean includePrivateData) {
		Store.Builder b = Store.Builder.newInstance();

		b.setStore(Stores.ENTRIES.getAddress(), entries.store());
		if (stackName.isPresent()) {
			b.setValue(Values.STACK_NAME.getAddress(), stackName.get());
		}
		if (!stackAddressPermitted.isDefault() || includeDefaults) {
			b.setValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress(), stackAddressPermitted.orDefault(getStackAddressPermittedDefault()));
		}
		if (!rebuildInterval.isDefault() || includeDefaults) {
			b.setValueInt(Values.REBUILD_INTERVAL.getAddress(), rebuildInterval.orDefault(getRebuildIntervalDefault()).intValue());
		}

		// Unknown keys are merged in last. Restore strips every known address out of them, so in
		// normal use they do not clash with the fields written above.
		b.merge(unknownOptions, true);

		return b.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash. Zero means not yet computed, so a hash that really is zero is recomputed on
	 * each call. The race is harmless because every thread computes the same value from final
	 * fields.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			int prime = 31;
			h = 1;
			h = prime * h + entries.hashCode();
			h = prime * h + stackName.hashCode();
			h = prime * h + stackAddressPermitted.hashCode();
			h = prime * h + rebuildInterval.hashCode();
			h = prime * h + unknownOptions.hashCode();
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof NetworkPeerWhitelistOptions)) { return false; }

		NetworkPeerWhitelistOptions other = (NetworkPeerWhitelistOptions) obj;

		// This is only a quick rejection when both hashes are already cached and they differ. The
		// field comparisons below still decide the result.
		if (hash != 0 && other.hash != 0 && hash != other.hash) { return false; }

		if (!entries.equals(other.entries)) { return false; }
		if (!stackName.equals(other.stackName)) { return false; }
		if (!stackAddressPermitted.equals(other.stackAddressPermitted)) { return false; }
		if (!rebuildInterval.equals(other.rebuildInterval)) { return false; }
		if (!unknownOptions.equals(other.unknownOptions)) { return false; }

		return true;
	}

	@Override
	public String toString() {
		// Omits defaults, so two instances that differ only in whether a default was set
		// explicitly can print differently.
		return store(false, false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(NetworkPeerWhitelistOptions source) {
			return new Builder(source);
		}

		/**
		 * Missing or unparsable values leave the builder defaults in place. For example, a
		 * rebuildInterval that Increment.fromInt rejects stays unset instead of failing.
		 */
		public static Builder restore(Store s) {
			Arguments.checkNotNull(s, "store");

			Builder b = newInstance();

			// Starts from a copy of the whole store and deletes each known value and store
			// address. Whatever is left becomes unknownOptions. A new constant added to Values or
			// Stores is therefore excluded from the unknown options automatically.
			Store.Builder unknownOptsBuilder = s.newBuilder();
			for (StoreField value : Values.values()) {
				unknownOptsBuilder.delValue(value.getAddress());
			}
			for (StoreField store : Stores.values()) {
				unknownOptsBuilder.delStore(store.getAddress());
			}

			{
				Optional<Store> opt = s.getStore(Stores.ENTRIES.getAddress());
				if (opt.isPresent()) {
					b.setEntries(InFilterEntryList.restore(opt.get()));
				}
			}
			{
				// setStackName is called with the Optional itself, not its contents, so the
				// Optional overload is chosen.
				Optional<CsObjectRecordName> opt = CsObjectRecordName.fromString(s.getValue(Values.STACK_NAME.getAddress()));
				if (opt.isPresent()) {
					b.setStackName(opt);
				}
			}
			{
				Optional<Boolean> opt = s.getValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress());
				if (opt.isPresent()) {
					b.setStackAddressPermitted(opt.get());
				}
			}
			{
				Optional<Increment> opt = Increment.fromInt(s.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
				if (opt.isPresent()) {
					b.setRebuildInterval(opt.get());
				}
			}

			b.setUnknownOptions(unknownOptsBuilder.build());

			return b;
		}

		private InFilterEntryList entries;
		private Optional<CsObjectRecordName> stackName;
		private Defaultable<Boolean> stackAddressPermitted;
		private Defaultable<Increment> rebuildInterval;
		private Store unknownOptions;

		private Builder() {
			entries = InFilterEntryList.getEmptyInstance();
			stackName = Optional.empty();
			stackAddressPermitted = Defaultable.getDefault();
			rebuildInterval = Defaultable.getDefault();
			unknownOptions = Store.getEmptyInstance();
		}

		/**
		 * Shares the source's field objects instead of copying them. This relies on those values
		 * being immutable.
		 */
		private Builder(NetworkPeerWhitelistOptions source) {
			Arguments.checkNotNull(source, "source");

			entries = source.entries;
			stackName = source.stackName;
			stackAddressPermitted = source.stackAddressPermitted;
			rebuildInterval = source.rebuildInterval;
			unknownOptions = source.unknownOptions;
		}

		public InFilterEntryList getEntries() {
			return entries;
		}

		public Builder setEntries(InFilterEntryList entries) {
			Arguments.checkNotNull(entries, "entries");

			this.entries = entries;
			return this;
		}

		public Optional<CsObjectRecordName> getStackName() {
			return stackName;
		}

		public Builder setStackName(Optional<CsObjectRecordName> stackName) {
			Arguments.checkNotNull(stackName, "stackName");

			this.stackName = stackName;
			return this;
		}

		public Builder setStackName(CsObjectRecordName stackName) {
			return setStackName(Optional.of(stackName));
		}

		public Builder setStackName(String stackName) {
			return setStackName(CsObjectRecordName.newInstance(stackName));
		}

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

		public Store getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;
			return this;
		}

		public NetworkPeerWhitelistOptions build() {
			return new NetworkPeerWhitelistOptions(this);
		}

		public Store store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Equality and hashing go through build(), so two builders compare by the options they
		 * would produce, and a new instance is built on every call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (!(obj instanceof Builder)) { return false; }

			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Private because nested stores are only read and written here. Values is public so callers
	 * can address individual keys.
	 */
	private static enum Stores implements StoreField {

		ENTRIES("entries");

		private final StoreAddress address;

		Stores(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	public static enum Values implements StoreField {

		STACK_NAME("stackName"),
		STACK_ADDRESS_PERMITTED("stackAddressPermitted"),
		REBUILD_INTERVAL("rebuildInterval");

		private final StoreAddress address;

		Values(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

}
