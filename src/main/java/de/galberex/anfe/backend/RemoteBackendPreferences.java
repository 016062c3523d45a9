/*
 * Holds the preferences for one remote backend: a display name and three nested preference groups,
 * on top of the fields inherited from BackendPreferences. Instances are only made through Builder,
 * which starts from defaults, from a PbStore (restore) or from a RemoteBackendOptions
 * (fromBackendOptions). store and applyTo go the other way, writing the values into a PbStore or
 * onto an options builder. newBuilder copies an instance so one field can be changed and rebuilt,
 * and the hash code is cached lazily and reused by equals as a quick reject.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimezone;

public final class RemoteBackendPreferences extends BackendPreferences {
	/**
	 * Built from a fresh Builder, so it has an empty display name, the default instance of each
	 * nested group and the base Builder's defaults.
	 */
	private static final RemoteBackendPreferences DEFAULT_INSTANCE = new RemoteBackendPreferences(
			Builder.newInstance());

	public static RemoteBackendPreferences getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields missing from the store keep their Builder defaults, so an empty store yields an
	 * instance equal to the default one.
	 */
	public static RemoteBackendPreferences restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static RemoteBackendPreferences fromBackendOptions(RemoteBackendOptions options) {
		return Builder.fromBackendOptions(options).build();
	}

	private final String displayName;
	private final AnynodeRemoteBackendPreferences anynode;
	private final AnynodeadRemoteBackendPreferences anynodead;
	private final AnynodemonRemoteBackendPreferences anynodemon;

	private RemoteBackendPreferences(Builder builder) {
		super(builder);
		this.displayName = builder.displayName;
		this.anynode = builder.anynode;
		this.anynodead = builder.anynodead;
		this.anynodemon = builder.anynodemon;
	}

	public String getDisplayName() {
		return displayName;
	}

	public AnynodeRemoteBackendPreferences getAnynode() {
		return anynode;
	}

	public AnynodeadRemoteBackendPreferences getAnynodead() {
		return anynodead;
	}

	public AnynodemonRemoteBackendPreferences getAnynodemon() {
		return anynodemon;
	}

	/**
	 * includeDefaults is passed down to the base fields and to each nested group's own store call.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeImpl(storeBuilder, includeDefaults);
		return storeBuilder.build();
	}

	/**
	 * Rejects null, copies the options into their builder, applies this object's values over them
	 * and builds new options.
	 */
	public RemoteBackendOptions applyTo(RemoteBackendOptions options) {
		PbArguments.checkNotNull(options, "options");
		return applyTo(options.newBuilder()).build();
	}

	/**
	 * The three nested groups are applied first, then the inherited service preferences. Each
	 * service preference receives the builder's current service value through its applyTo and the
	 * result is stored back, so the preference decides what survives from the current value.
	 * pkiUpdate, lastSetTimezone, productUpdate and userExperienceProgram are inherited fields.
	 */
	public RemoteBackendOptions.Builder applyTo(RemoteBackendOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		anynode.applyTo(builder);
		anynodead.applyTo(builder);
		anynodemon.applyTo(builder);
		builder.setPkiUpdateService(pkiUpdate.applyTo(builder.getPkiUpdateService()));
		return builder.setDisplayName(displayName).setLastSetTimezone(lastSetTimezone)
				.setProductUpdatesRefreshService(
						productUpdate.applyTo(builder.getProductUpdatesRefreshService()))
				.setUserExperienceProgramService(
						userExperienceProgram.applyTo(builder.getUserExperienceProgramService()));
	}

	// cached hash code, 0 until first computed
	private int hash;

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * 0 marks "not yet computed", so a computed value of 0 is simply recomputed on every call.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = hashCodeImpl(prime, result);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class is final, so only another RemoteBackendPreferences can pass this check.
		if (!(obj instanceof RemoteBackendPreferences)) {
			return false;
		}
		RemoteBackendPreferences other = (RemoteBackendPreferences) obj;
		// Only used when both hashes are already cached: differing hashes prove inequality, equal
		// ones still fall through to the full comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!equalsImpl(other)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// store(false) makes the text show what store writes without forced defaults.
		return store(false).toString();
	}

	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
		super.storeImpl(storeBuilder, includeDefaults);
		// An empty name is never written, even with includeDefaults set; restore then keeps the
		// Builder's "" default, so the round trip still gives "".
		if (!displayName.isEmpty()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
		}
		// The nested stores are always written, even for default groups; only their contents
		// depend on includeDefaults.
		storeBuilder.setStore(Stores.ANYNODE.getAddress(), anynode.store(includeDefaults));
		storeBuilder.setStore(Stores.ANYNODEAD.getAddress(), anynodead.store(includeDefaults));
		storeBuilder.setStore(Stores.ANYNODEMON.getAddress(), anynodemon.store(includeDefaults));
	}

	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = prime * result + displayName.hashCode();
		result = prime * result + anynode.hashCode();
		result = prime * result + anynodead.hashCode();
		result = prime * result + anynodemon.hashCode();
		return result;
	}

	/**
	 * Compares exactly the fields that hashCodeImpl mixes in, so equal objects always get equal
	 * hash codes.
	 */
	protected boolean equalsImpl(RemoteBackendPreferences other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!anynode.equals(other.anynode)) {
			return false;
		}
		if (!anynodead.equals(other.anynodead)) {
			return false;
		}
		if (!anynodemon.equals(other.anynodemon)) {
			return false;
		}
		return true;
	}

	/**
	 * Mutable counterpart of RemoteBackendPreferences; its setters reject null, and each build
	 * call creates a new instance from the current values.
	 */
	public static final class Builder extends BackendPreferences.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(RemoteBackendPreferences source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			restoreImpl(builder, store);
			return builder;
		}

		/**
		 * Base fields are restored first, then each own field is set only when its entry is
		 * present, so absent entries leave the constructor's defaults in place.
		 */
		protected static void restoreImpl(Builder builder, PbStore store) {
			BackendPreferences.Builder.restoreImpl(builder, store);
			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
			if (anynodeStore.isPresent()) {
				builder.setAnynode(AnynodeRemoteBackendPreferences.restore(anynodeStore.get()));
			}
			PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
			if (anynodeadStore.isPresent()) {
				builder.setAnynodead(AnynodeadRemoteBackendPreferences.restore(anynodeadStore.get()));
			}
			PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
			if (anynodemonStore.isPresent()) {
				builder.setAnynodemon(AnynodemonRemoteBackendPreferences.restore(anynodemonStore.get()));
			}
		}

		/**
		 * Derives every field from the options; a null options argument is rejected before
		 * anything is read.
		 */
		public static Builder fromBackendOptions(RemoteBackendOptions options) {
			PbArguments.checkNotNull(options, "options");
			Builder builder = newInstance();
			builder
					.setDisplayName(options.getDisplayName())
					.setAnynode(AnynodeRemoteBackendPreferences.fromBackendOptions(options))
					.setAnynodead(AnynodeadRemoteBackendPreferences.fromBackendOptions(options))
					.setAnynodemon(AnynodemonRemoteBackendPreferences.fromBackendOptions(options))
					.setLastSetTimezone(options.getLastSetTimezone())
					.setProductUpdate(
							ProductUpdatePreferences.fromServiceOptions(options.getProductUpdatesRefreshService()))
					.setUserExperienceProgram(UserExperienceProgramBackendPreferences
							.fromServiceOptions(options.getUserExperienceProgramService()));
			builder.setPkiUpdate(PkiUpdateBackendPreferences.fromServiceOptions(options.getPkiUpdateService()));
			return builder;
		}

		private String displayName;
		private AnynodeRemoteBackendPreferences anynode;
		private AnynodeadRemoteBackendPreferences anynodead;
		private AnynodemonRemoteBackendPreferences anynodemon;

		/**
		 * Defaults: an empty display name and the default instance of each nested group.
		 */
		private Builder() {
			super();
			this.displayName = "";
			this.anynode = AnynodeRemoteBackendPreferences.getDefaultInstance();
			this.anynodead = AnynodeadRemoteBackendPreferences.getDefaultInstance();
			this.anynodemon = AnynodemonRemoteBackendPreferences.getDefaultInstance();
		}

		/**
		 * Shares the source's nested objects rather than copying them.
		 */
		private Builder(RemoteBackendPreferences source) {
			super(source);
			this.displayName = source.displayName;
			this.anynode = source.anynode;
			this.anynodead = source.anynodead;
			this.anynodemon = source.anynodemon;
		}

		/**
		 * These overrides only narrow the return type to this Builder, so chained calls keep
		 * access to the setters declared here.
		 */
		@Override
		public Builder setLastSetTimezone(PbOptional<PbTimezone.Iana> iana) {
			return (Builder) super.setLastSetTimezone(iana);
		}

		@Override
		public Builder setLastSetTimezone(PbTimezone.Iana iana) {
			return (Builder) super.setLastSetTimezone(iana);
		}

		@Override
		public Builder setProductUpdate(ProductUpdatePreferences productUpdate) {
			return (Builder) super.setProductUpdate(productUpdate);
		}

		@Override
		public Builder setUserExperienceProgram(
				UserExperienceProgramBackendPreferences userExperienceProgram) {
			return (Builder) super.setUserExperienceProgram(userExperienceProgram);
		}

		public String getDisplayName() {
			return displayName;
		}

		public Builder setDisplayName(String displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public AnynodeRemoteBackendPreferences getAnynode() {
			return anynode;
		}

		public Builder setAnynode(AnynodeRemoteBackendPreferences anynode) {
			PbArguments.checkNotNull(anynode, "anynode");
			this.anynode = anynode;
			return this;
		}

		public AnynodeadRemoteBackendPreferences getAnynodead() {
			return anynodead;
		}

		public Builder setAnynodead(AnynodeadRemoteBackendPreferences anynodead) {
			PbArguments.checkNotNull(anynodead, "anynodead");
			this.anynodead = anynodead;
			return this;
		}

		public AnynodemonRemoteBackendPreferences getAnynodemon() {
			return anynodemon;
		}

		public Builder setAnynodemon(AnynodemonRemoteBackendPreferences anynodemon) {
			PbArguments.checkNotNull(anynodemon, "anynodemon");
			this.anynodemon = anynodemon;
			return this;
		}

		@Override
		public RemoteBackendPreferences build() {
			return new RemoteBackendPreferences(this);
		}

		/**
		 * Builds a snapshot first, so it costs a full build on each call.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
	}

	/**
	 * The address strings are the keys used in stored data; changing one means stores written with
	 * the old key no longer restore that field.
	 */
	private enum Values implements PbStoreField {
		DISPLAY_NAME("displayName");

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

	/**
	 * Keys for the three nested sub-stores, with the same rule as Values: renaming one breaks
	 * reading of stores written under the old name.
	 */
	private enum Stores implements PbStoreField {
		ANYNODE("anynode"), ANYNODEAD("anynodead"), ANYNODEMON("anynodemon");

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
}
