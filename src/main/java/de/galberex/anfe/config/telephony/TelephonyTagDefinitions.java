/*
 * Holds six telephony tag definition sets plus any store entries it does not recognise. The three
 * configurable sets are PbDefaultable and are written to a store only when not default. The three
 * builtin sets are always written. Builder.extractFrom moves the sets out of a
 * ModuleTable.Builder's tel module and clears them there. Builder.restore reads a PbStore and
 * keeps leftover entries in unknownOptions, which store() merges back. The hash is computed on
 * first use and cached.
 */
package de.galberex.anfe.config.telephony;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.module.TelModule;
import de.galberex.xzwo.cs.module.TelModuleConfig;
import de.galberex.xzwo.cs.module.TelModuleInfo;
import de.galberex.pb.tag.PbTagDefinitionSet;

public final class TelephonyTagDefinitions {
	public static TelephonyTagDefinitions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyTagDefinitions extractFrom(final ModuleTable.Builder modules) {
		return Builder.extractFrom(modules).build();
	}

	public static TelephonyTagDefinitions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Built from a fresh Builder: configurable sets default, builtin sets empty, unknownOptions
	 * empty. The static methods above only read it when called, after class initialization.
	 */
	private static final TelephonyTagDefinitions DEFAULT_INSTANCE = Builder.newInstance().build();

	/**
	 * A default value here is omitted by store(), and restore leaves it default when its address
	 * is absent.
	 */
	private final PbDefaultable<PbTagDefinitionSet> addressTags;
	private final PbDefaultable<PbTagDefinitionSet> reasonTags;
	private final PbDefaultable<PbTagDefinitionSet> sessionTags;
	/**
	 * Builder setters reject null, so these are never null and start as the empty set.
	 */
	private final PbTagDefinitionSet builtinAddressTags;
	private final PbTagDefinitionSet builtinReasonTags;
	private final PbTagDefinitionSet builtinSessionTags;
	/**
	 * The entries of a restored store whose addresses match none of Values or Stores.
	 */
	private final PbStore unknownOptions;

	private TelephonyTagDefinitions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.addressTags = builder.addressTags;
		this.reasonTags = builder.reasonTags;
		this.sessionTags = builder.sessionTags;
		this.builtinAddressTags = builder.builtinAddressTags;
		this.builtinReasonTags = builder.builtinReasonTags;
		this.builtinSessionTags = builder.builtinSessionTags;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbDefaultable<PbTagDefinitionSet> getAddressTags() {
		return this.addressTags;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbDefaultable<PbTagDefinitionSet> getReasonTags() {
		return reasonTags;
	}

	public PbDefaultable<PbTagDefinitionSet> getSessionTags() {
		return sessionTags;
	}

	public PbTagDefinitionSet getBuiltinAddressTags() {
		return builtinAddressTags;
	}

	public PbTagDefinitionSet getBuiltinReasonTags() {
		return builtinReasonTags;
	}

	public PbTagDefinitionSet getBuiltinSessionTags() {
		return builtinSessionTags;
	}

	/**
	 * For a default instance the result holds only the three builtin stores, each from an empty
	 * set. unknownOptions is merged last, after the known entries.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!this.addressTags.isDefault()) {
			storeBuilder.setStore(Stores.ADDRESS_TAGS.getAddress(), this.addressTags.get().store());
		}
		if (!this.reasonTags.isDefault()) {
			storeBuilder.setStore(Stores.REASON_TAGS.getAddress(), this.reasonTags.get().store());
		}
		if (!this.sessionTags.isDefault()) {
			storeBuilder.setStore(Stores.SESSION_TAGS.getAddress(), this.sessionTags.get().store());
		}
		storeBuilder.setStore(Stores.BUILTIN_ADDRESS_TAGS.getAddress(), this.builtinAddressTags.store());
		storeBuilder.setStore(Stores.BUILTIN_REASON_TAGS.getAddress(), this.builtinReasonTags.store());
		storeBuilder.setStore(Stores.BUILTIN_SESSION_TAGS.getAddress(), this.builtinSessionTags.store());
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Zero means not yet computed. An instance whose computed hash really is 0 recomputes it on
	 * every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.addressTags.hashCode();
			result = prime * result + this.sessionTags.hashCode();
			result = prime * result + this.reasonTags.hashCode();
			result = prime * result + this.builtinAddressTags.hashCode();
			result = prime * result + this.builtinReasonTags.hashCode();
			result = prime * result + this.builtinSessionTags.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyTagDefinitions)) {
			return false;
		}
		TelephonyTagDefinitions other = (TelephonyTagDefinitions) obj;
		// This is a fast rejection that runs only when both hashes are cached and differ.
		// Otherwise the comparison falls through to a field-by-field check.
		if (this.hash != 0) {
			if (other.hash != 0) {
				if (this.hash != other.hash) {
					return false;
				}
			}
		}
		if (!this.addressTags.equals(other.addressTags)) {
			return false;
		}
		if (!this.reasonTags.equals(other.reasonTags)) {
			return false;
		}
		if (!this.sessionTags.equals(other.sessionTags)) {
			return false;
		}
		if (!this.builtinAddressTags.equals(other.builtinAddressTags)) {
			return false;
		}
		if (!this.builtinReasonTags.equals(other.builtinReasonTags)) {
			return false;
		}
		if (!this.builtinSessionTags.equals(other.builtinSessionTags)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses the store form, so configurable sets that are default do not appear in the text.
		return this.store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelephonyTagDefinitions source) {
			return new Builder(source);
		}

		/**
		 * Mutates the passed builder. If the tel module is absent, it returns an empty builder and
		 * leaves modules untouched. Otherwise it copies the three configurable and three builtin
		 * sets into the result. It then writes back a tel module whose config sets are default and
		 * whose builtin sets are empty, with the other config and info content kept. A missing
		 * config or info is replaced by the default instance and is then set explicitly on the
		 * written module.
		 */
		public static Builder extractFrom(final ModuleTable.Builder modules) {
			PbArguments.checkNotNull(modules, "modules");
			Builder builder = newInstance();
			if (!modules.getTel().isPresent()) {
				return builder;
			}
			TelModule telModule = modules.getTel().get();
			TelModuleConfig telModuleConfig = telModule.getConfig().orElse(TelModuleConfig.getDefaultInstance());
			TelModuleInfo telModuleInfo = telModule.getInfo().orElse(TelModuleInfo.getDefaultInstance());
			// This must run before telModuleConfig and telModuleInfo are reassigned to their
			// cleared copies, or only defaults would be extracted.
			builder.setAddressTags(telModuleConfig.getAddressTags())
					.setReasonTags(telModuleConfig.getReasonTags())
					.setSessionTags(telModuleConfig.getSessionTags())
					.setBuiltinAddressTags(telModuleInfo.getBuiltinAddressTags())
					.setBuiltinReasonTags(telModuleInfo.getBuiltinReasonTags())
					.setBuiltinSessionTags(telModuleInfo.getBuiltinSessionTags());
			telModuleConfig = telModuleConfig.newBuilder()
					.setAddressTags(PbDefaultable.getDefault())
					.setReasonTags(PbDefaultable.getDefault())
					.setSessionTags(PbDefaultable.getDefault())
					.build();
			telModuleInfo = telModuleInfo.newBuilder()
					.setBuiltinAddressTags(PbTagDefinitionSet.getEmptyInstance())
					.setBuiltinReasonTags(PbTagDefinitionSet.getEmptyInstance())
					.setBuiltinSessionTags(PbTagDefinitionSet.getEmptyInstance())
					.build();
			telModule = telModule.newBuilder()
					.setConfig(telModuleConfig)
					.setInfo(telModuleInfo)
					.build();
			// Replaces the caller's tel module, so a second extractFrom on the same modules yields
			// default and empty sets.
			modules.setTel(telModule);
			return builder;
		}

		/**
		 * unknownOptions starts as the whole store minus every Values and Stores address. For
		 * example, a store holding addressTags and an unrelated entry gives addressTags set, that
		 * entry kept in unknownOptions, and the other five fields at their builder defaults.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			PbOptional<PbStore> addressTagsStore = store.getStore(Stores.ADDRESS_TAGS.getAddress());
			if (addressTagsStore.isPresent()) {
				builder.setAddressTags(PbTagDefinitionSet.restore(addressTagsStore.get()));
			}
			PbOptional<PbStore> reasonTagsStore = store.getStore(Stores.REASON_TAGS.getAddress());
			if (reasonTagsStore.isPresent()) {
				builder.setReasonTags(PbTagDefinitionSet.restore(reasonTagsStore.get()));
			}
			PbOptional<PbStore> sessionTagsStore = store.getStore(Stores.SESSION_TAGS.getAddress());
			if (sessionTagsStore.isPresent()) {
				builder.setSessionTags(PbTagDefinitionSet.restore(sessionTagsStore.get()));
			}
			PbOptional<PbStore> builtinAddressTagsStore = store.getStore(Stores.BUILTIN_ADDRESS_TAGS.getAddress());
			if (builtinAddressTagsStore.isPresent()) {
				builder.setBuiltinAddressTags(PbTagDefinitionSet.restore(builtinAddressTagsStore.get()));
			}
			PbOptional<PbStore> builtinReasonTagsStore = store.getStore(Stores.BUILTIN_REASON_TAGS.getAddress());
			if (builtinReasonTagsStore.isPresent()) {
				builder.setBuiltinReasonTags(PbTagDefinitionSet.restore(builtinReasonTagsStore.get()));
			}
			PbOptional<PbStore> builtinSessionTagsStore = store.getStore(Stores.BUILTIN_SESSION_TAGS.getAddress());
			if (builtinSessionTagsStore.isPresent()) {
				builder.setBuiltinSessionTags(PbTagDefinitionSet.restore(builtinSessionTagsStore.get()));
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private Builder() {
			// Default Constructor
		}

		/**
		 * Takes over the source's references directly. The Builder fields are initialised to the
		 * same defaults as a new builder, but every one is overwritten here.
		 */
		private Builder(final TelephonyTagDefinitions source) {
			PbArguments.checkNotNull(source, "source");
			// Copy Constructor
			this.addressTags = source.addressTags;
			this.reasonTags = source.reasonTags;
			this.sessionTags = source.sessionTags;
			this.builtinAddressTags = source.builtinAddressTags;
			this.builtinReasonTags = source.builtinReasonTags;
			this.builtinSessionTags = source.builtinSessionTags;
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * These initial values make a fresh builder build an instance equal to DEFAULT_INSTANCE.
		 */
		private PbDefaultable<PbTagDefinitionSet> addressTags = PbDefaultable.getDefault();
		private PbDefaultable<PbTagDefinitionSet> reasonTags = PbDefaultable.getDefault();
		private PbDefaultable<PbTagDefinitionSet> sessionTags = PbDefaultable.getDefault();
		private PbTagDefinitionSet builtinAddressTags = PbTagDefinitionSet.getEmptyInstance();
		private PbTagDefinitionSet builtinReasonTags = PbTagDefinitionSet.getEmptyInstance();
		private PbTagDefinitionSet builtinSessionTags = PbTagDefinitionSet.getEmptyInstance();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		public PbDefaultable<PbTagDefinitionSet> getAddressTags() {
			return this.addressTags;
		}

		public Builder setAddressTags(final PbDefaultable<PbTagDefinitionSet> tagDefinitionSet) {
			PbArguments.checkNotNull(tagDefinitionSet, "tagDefinitionSet");
			this.addressTags = tagDefinitionSet;
			return this;
		}

		/**
		 * The null check in the other overload applies to the PbDefaultable wrapper produced by
		 * PbDefaultable.of, not to the raw set.
		 */
		public Builder setAddressTags(final PbTagDefinitionSet tagDefinitionSet) {
			return setAddressTags(PbDefaultable.of(tagDefinitionSet));
		}

		public PbDefaultable<PbTagDefinitionSet> getReasonTags() {
			return reasonTags;
		}

		public Builder setReasonTags(final PbDefaultable<PbTagDefinitionSet> reasonTags) {
			PbArguments.checkNotNull(reasonTags, "reasonTags");
			this.reasonTags = reasonTags;
			return this;
		}

		public Builder setReasonTags(final PbTagDefinitionSet reasonTags) {
			return this.setReasonTags(PbDefaultable.of(reasonTags));
		}

		public PbDefaultable<PbTagDefinitionSet> getSessionTags() {
			return sessionTags;
		}

		public Builder setSessionTags(final PbDefaultable<PbTagDefinitionSet> sessionTags) {
			PbArguments.checkNotNull(sessionTags, "sessionTags");
			this.sessionTags = sessionTags;
			return this;
		}

		public Builder setSessionTags(final PbTagDefinitionSet sessionTags) {
			return this.setSessionTags(PbDefaultable.of(sessionTags));
		}

		public PbTagDefinitionSet getBuiltinAddressTags() {
			return this.builtinAddressTags;
		}

		public Builder setBuiltinAddressTags(final PbTagDefinitionSet builtinAddressTags) {
			PbArguments.checkNotNull(builtinAddressTags, "builtinAddressTags");
			this.builtinAddressTags = builtinAddressTags;
			return this;
		}

		public PbTagDefinitionSet getBuiltinReasonTags() {
			return builtinReasonTags;
		}

		public Builder setBuiltinReasonTags(final PbTagDefinitionSet builtinReasonTags) {
			PbArguments.checkNotNull(builtinReasonTags, "builtinReasonTags");
			this.builtinReasonTags = builtinReasonTags;
			return this;
		}

		public PbTagDefinitionSet getBuiltinSessionTags() {
			return builtinSessionTags;
		}

		public Builder setBuiltinSessionTags(final PbTagDefinitionSet builtinSessionTags) {
			PbArguments.checkNotNull(builtinSessionTags, "builtinSessionTags");
			this.builtinSessionTags = builtinSessionTags;
			return this;
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * restore fills this field, and store() merges it back after the known entries.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TelephonyTagDefinitions build() {
			return new TelephonyTagDefinitions(this);
		}

		/**
		 * Each call builds a new instance from the current state, so results change after any
		 * setter.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Hash and equality follow the built instance. A Builder equals only another Builder,
		 * never a TelephonyTagDefinitions.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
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
	 * Empty, so the Values loop in restore deletes nothing.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * These strings are the persisted keys. If one is renamed, restore no longer recognises
	 * entries under the old key and keeps them in unknownOptions instead.
	 */
	public enum Stores implements PbStoreField {
		ADDRESS_TAGS("addressTags"),
		REASON_TAGS("reasonTags"),
		SESSION_TAGS("sessionTags"),
		BUILTIN_ADDRESS_TAGS("builtinAddressTags"),
		BUILTIN_REASON_TAGS("builtinReasonTags"),
		BUILTIN_SESSION_TAGS("builtinSessionTags");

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
