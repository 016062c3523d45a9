/*
 * Holds one immutable set of whitelist options: an entry list, an optional stack name, a flag and
 * a positive rebuild interval. These options are converted to and from a PbStore. Builder.restore
 * reads the known addresses out of a store and keeps every other key as unknown options. store()
 * merges those unknown options back in, so keys this class does not model survive a
 * restore-then-store round trip. Instances are made only through the Builder, which starts in the
 * default state or copies an existing instance field by field.
 */
package de.galberex.anfe.config.network_peer_whitelist;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.filter.InFilterOptions;

public final class NetworkPeerWhitelistOptions {

	/**
	 * Built from a fresh Builder, so every field is empty or default; this initializer runs before
	 * REBUILD_INTERVAL_DEFAULT is assigned, which works only because the Builder constructor never
	 * reads that constant.
	 */
	private static final NetworkPeerWhitelistOptions DEFAULT_INSTANCE = new NetworkPeerWhitelistOptions(Builder.newInstance());
	/**
	 * Substituted by store() when rebuildInterval holds no explicit value and includeDefaults is
	 * true.
	 */
	private static final PbIntPositive REBUILD_INTERVAL_DEFAULT = PbIntPositive.valueOf(600);

	public static NetworkPeerWhitelistOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkPeerWhitelistOptions restore(PbStore s) {
		return Builder.restore(s).build();
	}

	/**
	 * Delegates so this class reports the same default as InFilterOptions.
	 */
	public static boolean getStackAddressPermittedDefault() {
		return InFilterOptions.getStackAddressPermittedDefault();
	}

	public static PbIntPositive getRebuildIntervalDefault() {
		return REBUILD_INTERVAL_DEFAULT;
	}

	private final InFilterEntryList entries;
	private final PbOptional<CsObjectRecordName> stackName;
	private final PbDefaultable<Boolean> stackAddressPermitted;
	private final PbDefaultable<PbIntPositive> rebuildInterval;
	private final PbStore unknownOptions;

	private NetworkPeerWhitelistOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		entries = builder.entries;
		stackName = builder.stackName;
		stackAddressPermitted = builder.stackAddressPermitted;
		rebuildInterval = builder.rebuildInterval;
		unknownOptions = builder.unknownOptions;
	}

	public InFilterEntryList getEntries() {
		return entries;
	}

	public PbOptional<CsObjectRecordName> getStackName() {
		return stackName;
	}

	public PbDefaultable<Boolean> getStackAddressPermitted() {
		return stackAddressPermitted;
	}

	public PbDefaultable<PbIntPositive> getRebuildInterval() {
		return rebuildInterval;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * The entries store is always written, even for an empty list, and stackName only when
	 * present; the flag and the interval are written when explicitly set or when includeDefaults
	 * is true, in which case the class default fills in. For example, a builder left untouched
	 * stored with includeDefaults true yields rebuildInterval 600.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder b = PbStore.Builder.newInstance();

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

		// Merged after the known fields so keys kept aside by Builder.restore are written back;
		// restore removed every known address from them, so normally nothing overlaps.
		b.merge(unknownOptions, true);

		return b.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash where 0 means not yet computed, so an instance whose real hash is 0
	 * recomputes it on every call.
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

		// Shortcut that applies only when both hashes are already cached: differing cached hashes
		// mean the objects cannot be equal; a 0 on either side skips the check.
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
		// Uses store(false, false), so the text shows only present or explicitly set fields plus
		// unknown options, never filled-in defaults.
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
		 * A field missing from the store leaves the builder's default in place rather than
		 * failing.
		 */
		public static Builder restore(PbStore s) {
			PbArguments.checkNotNull(s, "store");

			Builder b = newInstance();

			// Starts from a copy of the whole store and deletes every address named in Values and
			// Stores, leaving only the keys this class does not model.
			PbStore.Builder unknownOptsBuilder = s.newBuilder();
			for (PbStoreField value : Values.values()) {
				unknownOptsBuilder.delValue(value.getAddress());
			}
			for (PbStoreField store : Stores.values()) {
				unknownOptsBuilder.delStore(store.getAddress());
			}

			{
				PbOptional<PbStore> opt = s.getStore(Stores.ENTRIES.getAddress());
				if (opt.isPresent()) {
					b.setEntries(InFilterEntryList.restore(opt.get()));
				}
			}
			{
				// The name is taken only when fromString yields a present value; otherwise
				// stackName stays empty.
				PbOptional<CsObjectRecordName> opt = CsObjectRecordName.fromString(s.getValue(Values.STACK_NAME.getAddress()));
				if (opt.isPresent()) {
					b.setStackName(opt);
				}
			}
			{
				PbOptional<Boolean> opt = s.getValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress());
				if (opt.isPresent()) {
					b.setStackAddressPermitted(opt.get());
				}
			}
			{
				// The stored int is kept only if PbIntPositive.fromInt turns it into a present
				// value; otherwise the interval stays default.
				PbOptional<PbIntPositive> opt = PbIntPositive.fromInt(s.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
				if (opt.isPresent()) {
					b.setRebuildInterval(opt.get());
				}
			}

			b.setUnknownOptions(unknownOptsBuilder.build());

			return b;
		}

		private InFilterEntryList entries;
		private PbOptional<CsObjectRecordName> stackName;
		private PbDefaultable<Boolean> stackAddressPermitted;
		private PbDefaultable<PbIntPositive> rebuildInterval;
		private PbStore unknownOptions;

		/**
		 * This starting state is exactly what store() treats as absent or default, so a fresh
		 * builder stores only the empty entries store.
		 */
		private Builder() {
			entries = InFilterEntryList.getEmptyInstance();
			stackName = PbOptional.empty();
			stackAddressPermitted = PbDefaultable.getDefault();
			rebuildInterval = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies references, not values; the new builder and the source share the same field
		 * objects until a setter replaces one.
		 */
		private Builder(NetworkPeerWhitelistOptions source) {
			PbArguments.checkNotNull(source, "source");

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
			PbArguments.checkNotNull(entries, "entries");

			this.entries = entries;
			return this;
		}

		public PbOptional<CsObjectRecordName> getStackName() {
			return stackName;
		}

		public Builder setStackName(PbOptional<CsObjectRecordName> stackName) {
			PbArguments.checkNotNull(stackName, "stackName");

			this.stackName = stackName;
			return this;
		}

		public Builder setStackName(CsObjectRecordName stackName) {
			return setStackName(PbOptional.of(stackName));
		}

		public Builder setStackName(String stackName) {
			return setStackName(CsObjectRecordName.newInstance(stackName));
		}

		public PbDefaultable<Boolean> getStackAddressPermitted() {
			return stackAddressPermitted;
		}

		public Builder setStackAddressPermitted(PbDefaultable<Boolean> stackAddressPermitted) {
			PbArguments.checkNotNull(stackAddressPermitted, "stackAddressPermitted");

			this.stackAddressPermitted = stackAddressPermitted;
			return this;
		}

		public Builder setStackAddressPermitted(Boolean stackAddressPermitted) {
			return setStackAddressPermitted(PbDefaultable.of(stackAddressPermitted));
		}

		public Builder setStackAddressPermitted(boolean stackAddressPermitted) {
			return setStackAddressPermitted(Boolean.valueOf(stackAddressPermitted));
		}

		public PbDefaultable<PbIntPositive> getRebuildInterval() {
			return rebuildInterval;
		}

		public Builder setRebuildInterval(PbDefaultable<PbIntPositive> rebuildInterval) {
			PbArguments.checkNotNull(rebuildInterval, "rebuildInterval");

			this.rebuildInterval = rebuildInterval;
			return this;
		}

		public Builder setRebuildInterval(PbIntPositive rebuildInterval) {
			return setRebuildInterval(PbDefaultable.of(rebuildInterval));
		}

		/**
		 * Any value set here becomes explicit, not default, so even 600 is written by store()
		 * without includeDefaults, unlike an untouched interval.
		 */
		public Builder setRebuildInterval(int rebuildInterval) {
			return setRebuildInterval(PbIntPositive.valueOf(rebuildInterval));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;
			return this;
		}

		public NetworkPeerWhitelistOptions build() {
			return new NetworkPeerWhitelistOptions(this);
		}

		/**
		 * Builds a new options object on each call, so the result reflects the builder's current
		 * fields.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Derived from a freshly built instance, so the value changes after any setter changes a
		 * field.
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
	 * Builder.restore iterates this enum and Values to strip known keys, so a new field needs a
	 * constant here or in Values, or its key also lands in unknownOptions and is written twice.
	 */
	private static enum Stores implements PbStoreField {

		ENTRIES("entries");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of the scalar fields; each constant is read and written by restore() and store()
	 * under the string given here.
	 */
	public static enum Values implements PbStoreField {

		STACK_NAME("stackName"),
		STACK_ADDRESS_PERMITTED("stackAddressPermitted"),
		REBUILD_INTERVAL("rebuildInterval");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
