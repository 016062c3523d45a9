package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for the Azure Active Directory Authority Service Authorization.
 * <p>
 * Instances of this class are unmodifiable.
 * </p>
 */
public final class AadAuthorityServiceAuthorizationOptions {
	/**
	 * Built from a fresh builder, so it holds the builder defaults: users are added automatically
	 * and both filter maps are empty.
	 */
	private static final AadAuthorityServiceAuthorizationOptions DEFAULT_INSTANCE =
			new AadAuthorityServiceAuthorizationOptions(Builder.newInstance());

	public static AadAuthorityServiceAuthorizationOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AadAuthorityServiceAuthorizationOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean addUsersAutomatically;
	private final RoleBuiltInToAadDirectoryObjectIdMap roleBuiltInFilters;
	private final RoleIdToAadDirectoryObjectIdMap roleFilters;

	/**
	 * Holds 0 until hashCode first runs. This is safe to race because every thread computes the
	 * same value. A true hash of 0 is simply recomputed on each call.
	 */
	private int hash;

	private AadAuthorityServiceAuthorizationOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.addUsersAutomatically = builder.addUsersAutomatically;
		this.roleBuiltInFilters = builder.roleBuiltInFilters;
		this.roleFilters = builder.roleFilters;
	}

	/**
	 * Returns true if a new user should be added automatically.
	 *
	 * @return true if a new user should be added automatically
	 */
	public boolean isAddUsersAutomatically() {
		return addUsersAutomatically;
	}

	/**
	 * Returns a map of mapping filters from built in roles to aad directory object ids.
	 *
	 * @return a map of role filters
	 */
	public RoleBuiltInToAadDirectoryObjectIdMap getRoleBuiltInFilters() {
		return roleBuiltInFilters;
	}

	/**
	 * Returns a map of mappings filters from roles to aad directory object ids.
	 *
	 * @return a map of role filters
	 */
	public RoleIdToAadDirectoryObjectIdMap getRoleFilters() {
		return roleFilters;
	}

	/**
	 * Returns a store of these options.
	 *
	 * @return a store
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The field names in the Values and Stores enums are the persisted keys that restore reads
		// back. Renaming one breaks restoring existing stores.
		storeBuilder.setValueBool(Values.ADD_USERS_AUTOMATICALLY.getAddress(), this.addUsersAutomatically);

		storeBuilder.setStore(Stores.ROLE_BUILT_IN_FILTERS.getAddress(), this.roleBuiltInFilters.store());

		storeBuilder.setStore(Stores.ROLE_FILTERS.getAddress(), this.roleFilters.store());

		return storeBuilder.build();
	}

	/**
	 * Returns a builder with the values of these options.
	 *
	 * @return a builder with the values of these options
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Lazily cached. The fields are final, so the value never changes once computed.
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + Booleans.hashCode(this.addUsersAutomatically);
			result = prime * result + this.roleBuiltInFilters.hashCode();
			result = prime * result + this.roleFilters.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AadAuthorityServiceAuthorizationOptions)) {
			return false;
		}

		AadAuthorityServiceAuthorizationOptions other = (AadAuthorityServiceAuthorizationOptions) obj;
		// This shortcut is used only when both hashes are already cached. A cached value of 0
		// means "not computed" and cannot be compared.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		if (this.addUsersAutomatically != other.addUsersAutomatically) {
			return false;
		}

		if (!this.roleBuiltInFilters.equals(other.roleBuiltInFilters)) {
			return false;
		}

		if (!this.roleFilters.equals(other.roleFilters)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private enum Values implements PbStoreField {
		ADD_USERS_AUTOMATICALLY("addUsersAutomatically");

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

	private enum Stores implements PbStoreField {
		ROLE_BUILT_IN_FILTERS("roleBuiltInFilters"),

		ROLE_FILTERS("roleFilters");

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

	/**
	 * Builder for a Azure Active Directory Authority Service Authorization Options instance.
	 */
	public static final class Builder {
		// Creates a new builder.
		public static Builder newInstance() {
			return new Builder();
		}

		// Creates a new builder with the values of the given options.
		public static Builder copyOf(final AadAuthorityServiceAuthorizationOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing key leaves the builder default in place. For example, a store without
			// addUsersAutomatically restores as true.
			final PbOptional<Boolean> addUsersAutomatically = store.getValueBool(Values.ADD_USERS_AUTOMATICALLY.getAddress());
			if (addUsersAutomatically.isPresent()) {
				builder.setAddUsersAutomatically(addUsersAutomatically.get());
			}

			final PbOptional<PbStore> roleBuiltInFiltersStore = store.getStore(Stores.ROLE_BUILT_IN_FILTERS.getAddress());
			if (roleBuiltInFiltersStore.isPresent()) {
				builder.setRoleBuiltInFilters(RoleBuiltInToAadDirectoryObjectIdMap.restore(roleBuiltInFiltersStore.get()));
			}

			final PbOptional<PbStore> roleFiltersStore = store.getStore(Stores.ROLE_FILTERS.getAddress());
			if (roleFiltersStore.isPresent()) {
				builder.setRoleFilters(RoleIdToAadDirectoryObjectIdMap.restore(roleFiltersStore.get()));
			}

			return builder;
		}

		private boolean addUsersAutomatically = true;

		/**
		 * Defaults start as the shared empty maps, so a builder never holds null. The setters
		 * reject null to keep it that way.
		 */
		private RoleBuiltInToAadDirectoryObjectIdMap roleBuiltInFilters = RoleBuiltInToAadDirectoryObjectIdMap.getEmptyInstance();

		private RoleIdToAadDirectoryObjectIdMap roleFilters = RoleIdToAadDirectoryObjectIdMap.getEmptyInstance();

		private Builder() {
			// default instance without parameters
		}

		private Builder(final AadAuthorityServiceAuthorizationOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.addUsersAutomatically = source.addUsersAutomatically;
			this.roleBuiltInFilters = source.roleBuiltInFilters;
			this.roleFilters = source.roleFilters;
		}

		/**
		 * Returns true if a new user should be added automatically.
		 *
		 * @return true if a new user should be added automatically
		 */
		public boolean isAddUsersAutomatically() {
			return this.addUsersAutomatically;
		}

		/**
		 * Sets whether a new user should be added automatically.
		 * <p>
		 * The default is <code>true</code>.
		 * </p>
		 *
		 * @param addUsersAutomatically true if a new user should be added automatically
		 * @return this builder
		 */
		public Builder setAddUsersAutomatically(final boolean addUsersAutomatically) {
			this.addUsersAutomatically = addUsersAutomatically;
			return this;
		}

		/**
		 * Returns a map of mappings filters from built in roles to aad directory object ids
		 *
		 * @return the map of filters
		 */
		public RoleBuiltInToAadDirectoryObjectIdMap getRoleBuiltInFilters() {
			return this.roleBuiltInFilters;
		}

		/**
		 * Sets a map of mappings filters from built in roles to aad directory object ids.
		 * <p>
		 * The default is an empty map.
		 * </p>
		 *
		 * @param roleBuiltInFilters the map of filters
		 * @return this builder
		 */
		public Builder setRoleBuiltInFilters(final RoleBuiltInToAadDirectoryObjectIdMap roleBuiltInFilters) {
			PbArguments.checkNotNull(roleBuiltInFilters, "roleBuiltInFilters");

			this.roleBuiltInFilters = roleBuiltInFilters;
			return this;
		}

		/**
		 * Returns a map of mappings filters from roles to aad directory object ids
		 *
		 * @return the map of filters
		 */
		public RoleIdToAadDirectoryObjectIdMap getRoleFilters() {
			return this.roleFilters;
		}

		/**
		 * Sets a map of mappings filters from roles to aad directory object ids.
		 * <p>
		 * The default is an empty map.
		 * </p>
		 *
		 * @param roleFilters the map of filters
		 * @return this builder
		 */
		public Builder setRoleFilters(final RoleIdToAadDirectoryObjectIdMap roleFilters) {
			PbArguments.checkNotNull(roleFilters, "roleFilters");

			this.roleFilters = roleFilters;
			return this;
		}

		/**
		 * Builds an instance of Aad Options with the current state of this builder.
		 *
		 * @return the built instance
		 */
		public AadAuthorityServiceAuthorizationOptions build() {
			return new AadAuthorityServiceAuthorizationOptions(this);
		}

		/**
		 * Returns a store of the built options.
		 *
		 * @return a store
		 */
		public PbStore store() {
			return build().store();
		}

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
			// Two builders with equal settings are equal even though they are different objects.
			// Changing either builder afterwards changes the result.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
