/*
 * Holds a role's display name and permissions map as an immutable pair that round-trips through a
 * PbStore. store writes the name as a value at "displayName" and the map as a nested store at
 * "permissions". Builder.restore reads them back; it requires the name and keeps the empty default
 * map when the nested store is absent. Changes go through a Builder from newInstance or
 * newBuilder, whose build copies both references into a new instance. The hash is computed lazily
 * and cached, and equals uses the cached values to reject mismatches early.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents user role options, which include an unique user role display name
 * and an permission map.
 *
 */
public final class UsrRoleOptions implements PbToStoreConvertible {

	public static UsrRoleOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		return Builder.restore(store, options).build();
	}

	private final UsrRoleDisplayName displayName;
	private final UsrPermissionsMap permissions;

	/**
	 * Cached hash, where 0 means not yet computed. A pair whose real hash is 0 is therefore
	 * recomputed on every call.
	 */
	private int hash;

	private UsrRoleOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.displayName = builder.displayName;
		this.permissions = builder.permissions;
	}

	public UsrRoleDisplayName getDisplayName() {
		return displayName;
	}

	public UsrPermissionsMap getPermissions() {
		return permissions;
	}

	public PbStore store(PbStoreOptions options) {
		PbStore.Builder builder = PbStore.Builder.newInstance();

		builder.setValue(UsrRoleOptions.Values.DISPLAY_NAME.getAddress(), displayName.toString());

		builder.setStore(UsrRoleOptions.Stores.PERMISSIONS.getAddress(), permissions.store(options));

		return builder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Example: starting from 1, result becomes 31 + d, then 31 × (31 + d) + p, where d and
			// p are the name and map hashes. int overflow simply wraps.
			result = prime * result + displayName.hashCode();
			result = prime * result + permissions.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrRoleOptions)) {
			return false;
		}
		UsrRoleOptions other = (UsrRoleOptions) obj;

		// Differing hashes prove inequality only when both sides have already cached theirs.
		// Otherwise the field comparison below decides.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!displayName.equals(other.displayName)) {
			return false;
		}

		if (!permissions.equals(other.permissions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text is derived from the store built with TO_STRING_INSTANCE rather than formatted
		// separately.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements PbToStoreConvertible {

		public static Builder newInstance(UsrRoleDisplayName displayName) {
			return new Builder(displayName);
		}

		public static Builder copyOf(UsrRoleOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// An absent value and a blank value both yield an empty optional here, and both are
			// reported as a missing display name address.
			PbOptional<UsrRoleDisplayName> displayName = UsrRoleDisplayName.fromString(store
					.getValue(UsrRoleOptions.Values.DISPLAY_NAME.getAddress()));
			if (!displayName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(UsrRoleOptions.Values.DISPLAY_NAME.getAddress());
			}

			Builder builder = UsrRoleOptions.Builder.newInstance(displayName.get());

			{
				// When the permissions store is absent, the builder keeps its default empty map.
				PbOptional<PbStore> permissionsStore = store.getStore(UsrRoleOptions.Stores.PERMISSIONS.getAddress());
				if (permissionsStore.isPresent()) {
					builder.setPermissions(UsrPermissionsMap.restore(permissionsStore.get(), options));
				}
			}

			return builder;
		}

		private UsrRoleDisplayName displayName;
		/**
		 * The shared empty map is the default, so build never receives a null permissions field.
		 */
		private UsrPermissionsMap permissions = UsrPermissionsMap.getEmptyInstance();

		private Builder(UsrRoleDisplayName displayName) {
			setDisplayName(displayName);
		}

		private Builder(UsrRoleOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.displayName = source.displayName;
			this.permissions = source.permissions;
		}

		public UsrRoleDisplayName getDisplayName() {
			return displayName;
		}

		public Builder setDisplayName(UsrRoleDisplayName displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		/**
		 * A blank string makes UsrRoleDisplayName.newInstance throw before the assignment, so the
		 * current name stays unchanged.
		 */
		public Builder setDisplayName(String displayName) {
			return setDisplayName(UsrRoleDisplayName.newInstance(displayName));
		}

		public UsrPermissionsMap getPermissions() {
			return permissions;
		}

		public Builder setPermissions(UsrPermissionsMap permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			this.permissions = permissions;
			return this;
		}

		public UsrRoleOptions build() {
			return new UsrRoleOptions(this);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Each call builds a fresh UsrRoleOptions. Two builders are equal exactly when their
			// current fields would build equal options.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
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

	private enum Stores implements PbStoreField {
		PERMISSIONS("permissions");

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
