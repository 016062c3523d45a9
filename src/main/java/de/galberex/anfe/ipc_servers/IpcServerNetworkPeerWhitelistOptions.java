/*
 * Immutable options value for a network peer whitelist: an optional record name, a list of filter
 * entries, a stack-address flag, a rebuild interval, and any store fields it does not recognize.
 * Instances come only from the nested Builder, which starts from defaults, copies an existing
 * instance, or restores from a PbStore. store() writes the value back, so restore followed by
 * store also keeps unknown fields. equals, hashCode and compareTo cover all five fields in the
 * same order.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIterables;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.filter.InFilterOptions;

public final class IpcServerNetworkPeerWhitelistOptions implements Comparable<IpcServerNetworkPeerWhitelistOptions> {
	/**
	 * Shared instance built from a fresh Builder, so every field holds its builder default: empty
	 * name, empty entry list, both defaultables unset, and an empty unknown store.
	 */
	private static final IpcServerNetworkPeerWhitelistOptions DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new IpcServerNetworkPeerWhitelistOptions(Builder.newInstance());
	}

	public static IpcServerNetworkPeerWhitelistOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcServerNetworkPeerWhitelistOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Used when the flag is unset; store() writes this value for an unset flag only when
	 * includeDefaults is true.
	 */
	public static boolean getStackAddressPermittedDefault() {
		return true;
	}

	/**
	 * Delegates to the filter options, so both classes report the same default interval.
	 */
	public static PbIntPositive getRebuildIntervalDefault() {
		return InFilterOptions.getRebuildIntervalDefault();
	}

	private final PbOptional<CsObjectRecordName> xzwoName;
	public PbOptional<CsObjectRecordName> getXzwoName() {
		return xzwoName;
	}

	private final InFilterEntryList entries;
	public InFilterEntryList getEntries() {
		return entries;
	}

	private final PbDefaultable<Boolean> stackAddressPermitted;
	public PbDefaultable<Boolean> getStackAddressPermitted() {
		return stackAddressPermitted;
	}

	private final PbDefaultable<PbIntPositive> rebuildInterval;
	public PbDefaultable<PbIntPositive> getRebuildInterval() {
		return rebuildInterval;
	}

	private final PbStore unknownOptions;
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Copies the builder's references as they are; the builder's constructors and setters never
	 * leave a field null, so no field here is null.
	 */
	private IpcServerNetworkPeerWhitelistOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		xzwoName = builder.xzwoName;
		entries = builder.entries;
		stackAddressPermitted = builder.stackAddressPermitted;
		rebuildInterval = builder.rebuildInterval;
		unknownOptions = builder.unknownOptions;
	}

	/**
	 * Entries are always written, even when empty, while the name is written only when present.
	 * The two defaultables are written only when explicitly set or when includeDefaults is true.
	 * Example: the default instance with includeDefaults false yields just the entries sub-store;
	 * with true it also gains stackAddressPermitted=true and the default rebuild interval.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (xzwoName.isPresent()) storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName.get());
		storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
		if (!stackAddressPermitted.isDefault() || includeDefaults) storeBuilder.setValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress(), stackAddressPermitted.orDefault(getStackAddressPermittedDefault()));
		if (!rebuildInterval.isDefault() || includeDefaults) storeBuilder.setValueInt(Values.REBUILD_INTERVAL.getAddress(), rebuildInterval.orDefault(getRebuildIntervalDefault()).intValue());
		// Unknown options are merged last, after every known field has been set.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash, where 0 means not yet computed; a field set whose real hash is 0 is
	 * recomputed on each call. The fields are final, so a cached value never goes stale.
	 */
	private int hash;

	@Override
	public int hashCode() {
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
			// Cheap early exit, taken only when both hashes are already cached and differ; a zero
			// on either side means uncomputed and falls through to the field checks.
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
		// Orders by name first, then entries, flag, interval and unknown options; the first
		// nonzero comparison decides.
		int result = PbOptional.compare(xzwoName, other.xzwoName);
		if (result != 0) return result;
		result = PbIterables.compare(entries, other.entries);
		if (result != 0) return result;
		result = PbDefaultable.compare(stackAddressPermitted, other.stackAddressPermitted);
		if (result != 0) return result;
		result = PbDefaultable.compare(rebuildInterval, other.rebuildInterval);
		if (result != 0) return result;
		result = unknownOptions.compareTo(other.unknownOptions);
		if (result != 0) return result;
		return 0;
	}

	@Override
	public String toString() {
		// Text form is the store without defaults, so unset defaultables do not appear.
		return store(false).toString();
	}

	/**
	 * Store keys for the scalar fields; restore deletes these and the Stores keys from its copy to
	 * isolate unknown options.
	 */
	public enum Values implements PbStoreField {
		XZWO_NAME("xzwoName"),
		STACK_ADDRESS_PERMITTED("stackAddressPermitted"),
		REBUILD_INTERVAL("rebuildInterval");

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

	public enum Stores implements PbStoreField {
		ENTRIES("entries");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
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
		 * Starts from a copy of the whole store and deletes every known value and sub-store
		 * address; whatever remains becomes unknownOptions. Each known field is set only when it
		 * is present and converts, otherwise the builder default stays.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			/* Gather unknown fields: */
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (PbStoreField field : Values.values()) unknownOptionsBuilder.delValue(field.getAddress());
			for (PbStoreField field : Stores.values()) unknownOptionsBuilder.delStore(field.getAddress());
			/* Restore values: */
			{
				// An empty result from fromString leaves the name at its empty default.
				PbOptional<CsObjectRecordName> value_xzwoName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
				if (value_xzwoName.isPresent()) builder.setXzwoName(value_xzwoName);
			}
			/* Sub-store restore: */
			{
				PbOptional<PbStore> subStore_entries = store.getStore(Stores.ENTRIES.getAddress());
				if (subStore_entries.isPresent()) {
					builder.setEntries(InFilterEntryList.restore(subStore_entries.get()));
				}
			}
			{
				PbOptional<Boolean> value_stackAddressPermitted = store.getValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress());
				if (value_stackAddressPermitted.isPresent()) builder.setStackAddressPermitted(value_stackAddressPermitted.get());
			}
			{
				// When fromInt yields no value, the interval stays unset rather than failing the
				// restore.
				PbOptional<PbIntPositive> value_rebuildInterval = PbIntPositive.fromInt(store.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
				if (value_rebuildInterval.isPresent()) builder.setRebuildInterval(value_rebuildInterval.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbOptional<CsObjectRecordName> xzwoName;
		public PbOptional<CsObjectRecordName> getXzwoName() {
			return xzwoName;
		}

		public Builder setXzwoName(PbOptional<CsObjectRecordName> xzwoName) {
			PbArguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		public Builder setXzwoName(CsObjectRecordName xzwoName) {
			return setXzwoName(PbOptional.of(xzwoName));
		}

		/**
		 * The String overload goes through CsObjectRecordName.newInstance and then the PbOptional
		 * setter, which does the null check.
		 */
		public Builder setXzwoName(String xzwoName) {
			return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
		}

		private InFilterEntryList entries;
		public InFilterEntryList getEntries() {
			return entries;
		}

		public Builder setEntries(InFilterEntryList entries) {
			PbArguments.checkNotNull(entries, "entries");
			this.entries = entries;
			return this;
		}

		private PbDefaultable<Boolean> stackAddressPermitted;
		public PbDefaultable<Boolean> getStackAddressPermitted() {
			return stackAddressPermitted;
		}

		public Builder setStackAddressPermitted(PbDefaultable<Boolean> stackAddressPermitted) {
			PbArguments.checkNotNull(stackAddressPermitted, "stackAddressPermitted");
			this.stackAddressPermitted = stackAddressPermitted;
			return this;
		}

		/**
		 * Wrapping with PbDefaultable.of marks the flag as explicitly set even when the value
		 * equals the default. Example: setting true still makes store(false) write
		 * stackAddressPermitted=true.
		 */
		public Builder setStackAddressPermitted(Boolean stackAddressPermitted) {
			return setStackAddressPermitted(PbDefaultable.of(stackAddressPermitted));
		}

		public Builder setStackAddressPermitted(boolean stackAddressPermitted) {
			return setStackAddressPermitted(Boolean.valueOf(stackAddressPermitted));
		}

		private PbDefaultable<PbIntPositive> rebuildInterval;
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
		 * The int is converted by PbIntPositive.valueOf before being wrapped as an explicit
		 * setting.
		 */
		public Builder setRebuildInterval(int rebuildInterval) {
			return setRebuildInterval(PbIntPositive.valueOf(rebuildInterval));
		}

		private PbStore unknownOptions;
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * These defaults are the ones DEFAULT_INSTANCE carries.
		 */
		private Builder() {
			xzwoName = PbOptional.empty();
			entries = InFilterEntryList.getEmptyInstance();
			stackAddressPermitted = PbDefaultable.getDefault();
			rebuildInterval = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Shares the source's references, so building without changes gives an instance equal to
		 * the source.
		 */
		private Builder(IpcServerNetworkPeerWhitelistOptions source) {
			PbArguments.checkNotNull(source, "source");
			xzwoName = source.xzwoName;
			entries = source.entries;
			stackAddressPermitted = source.stackAddressPermitted;
			rebuildInterval = source.rebuildInterval;
			unknownOptions = source.unknownOptions;
		}

		public IpcServerNetworkPeerWhitelistOptions build() {
			return new IpcServerNetworkPeerWhitelistOptions(this);
		}

		/**
		 * store, hashCode, equals and toString each build a fresh instance and delegate to it, so
		 * they reflect the current builder state. Nothing is cached here, so the hash is
		 * recomputed on every call.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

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
