package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * User of an anfe telephone network.
 */
public class AnfeIpcxUsrtwebrtcUser {

	/**
	 * Returns the default instance of an anfe telephone network user.
	 */
	public static AnfeIpcxUsrtwebrtcUser getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an anfe telephone network user from a data store.
	 */
	public static AnfeIpcxUsrtwebrtcUser restore(PbStore store) throws PbRestorationException {
		// Fails with PbRestorationException if a nested address store cannot be restored.
		return Builder.restore(store).build();
	}

	/**
	 * Address of an anfe telephone network user.
	 */
	private final PbOptional<AnfeIpcxUsrtwebrtcAddress> address;

	/**
	 * Credentials of an anfe telephone network user.
	 */
	private final PbOptional<AnfeIpcxUsrtwebrtcUserCredentials> credentials;

	/**
	 * Constructs an anfe telephone network user from a builder.
	 */
	public AnfeIpcxUsrtwebrtcUser(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Both fields share the builder's optionals; later setter calls on the builder replace the
		// builder's references and do not change this instance.
		address = builder.address;
		credentials = builder.credentials;
	}

	/**
	 * Gets the address of an anfe telephone network user.
	 */
	public PbOptional<AnfeIpcxUsrtwebrtcAddress> getAddress() {
		return address;
	}

	/**
	 * Gets the credentials of an anfe telephone network user.
	 */
	public PbOptional<AnfeIpcxUsrtwebrtcUserCredentials> getCredentials() {
		return credentials;
	}

	/**
	 * Returns a data store representation of this instance.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Absent fields are left out of the store entirely, so restore() sees them as missing and
		// keeps them empty.
		if (address.isPresent()) {
			storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.get().store());
		}
		if (credentials.isPresent()) {
			storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Creates a new anfe telephone network user builder from this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily in a non-final field; if the computed value is zero it is
		// recomputed on every call, which gives the same result.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + address.hashCode();
			result = prime * result + credentials.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxUsrtwebrtcUser)) {
			return false;
		}
		AnfeIpcxUsrtwebrtcUser other = (AnfeIpcxUsrtwebrtcUser) obj;
		// Two cached hashes that differ prove inequality early; a zero hash means not yet
		// computed, so the check is skipped then.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!address.equals(other.address)) {
			return false;
		}
		if (!credentials.equals(other.credentials)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (address.isPresent()) {
			storeBuilder.setStore(Stores.ADDRESS.getAddress(), address.get().store());
		}
		if (credentials.isPresent()) {
			// Strips the password from a copy of the credentials so the string form never carries
			// it; the address part is written as in store().
			storeBuilder.setStore(Stores.CREDENTIALS.getAddress(),
					credentials.get().newBuilder().setPassword(PbOptional.<String>empty()).build().store());
		}
		return storeBuilder.build().toString();
	}

	/**
	 * Builder for {@link AnfeIpcxUsrtwebrtcUser}.
	 */
	public static final class Builder {

		/**
		 * Creates a new anfe telephone network user builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates an anfe telephone network user builder from a user instance.
		 */
		public static Builder copyOf(AnfeIpcxUsrtwebrtcUser source) {
			return new Builder(source);
		}

		/**
		 * Restores an anfe telephone network user builder from a data store.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<PbStore> addressStore = store.getStore(Stores.ADDRESS.getAddress());
			// A missing address store leaves the builder's address empty rather than failing.
			if (addressStore.isPresent()) {
				builder.setAddress(AnfeIpcxUsrtwebrtcAddress.restore(addressStore.get()));
			}
			PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
			if (credentialsStore.isPresent()) {
				builder.setCredentials(AnfeIpcxUsrtwebrtcUserCredentials.restore(credentialsStore.get()));
			}
			return builder;
		}

		/**
		 * Address of an anfe telephone network user.
		 */
		private PbOptional<AnfeIpcxUsrtwebrtcAddress> address = PbOptional.empty();

		/**
		 * Credentials of an anfe telephone network user.
		 */
		private PbOptional<AnfeIpcxUsrtwebrtcUserCredentials> credentials = PbOptional.empty();

		/**
		 * Constructs a new anfe telephone network user builder.
		 */
		private Builder() {
			super();
		}

		/**
		 * Constructs an anfe telephone network user builder from a user instance.
		 */
		private Builder(AnfeIpcxUsrtwebrtcUser source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// Copies the optionals by reference, which is enough because this class never mutates
			// them.
			address = source.address;
			credentials = source.credentials;
		}

		/**
		 * Gets the address of an anfe telephone network user.
		 */
		public PbOptional<AnfeIpcxUsrtwebrtcAddress> getAddress() {
			return address;
		}

		/**
		 * Sets the address of an anfe telephone network user.
		 */
		public Builder setAddress(PbOptional<AnfeIpcxUsrtwebrtcAddress> address) {
			PbArguments.checkNotNull(address, "address");
			this.address = address;
			return this;
		}

		/**
		 * Sets the address of an anfe telephone network user.
		 */
		public Builder setAddress(AnfeIpcxUsrtwebrtcAddress address) {
			return setAddress(PbOptional.of(address));
		}

		/**
		 * Gets the credentials of an anfe telephone network user.
		 */
		public PbOptional<AnfeIpcxUsrtwebrtcUserCredentials> getCredentials() {
			return credentials;
		}

		/**
		 * Sets the credentials of an anfe telephone network user.
		 */
		public Builder setCredentials(PbOptional<AnfeIpcxUsrtwebrtcUserCredentials> credentials) {
			PbArguments.checkNotNull(credentials, "credentials");
			this.credentials = credentials;
			return this;
		}

		/**
		 * Sets the credentials of an anfe telephone network user.
		 */
		public Builder setCredentials(AnfeIpcxUsrtwebrtcUserCredentials credentials) {
			return setCredentials(PbOptional.of(credentials));
		}

		/**
		 * Returns an anfe telephone network user instance from this builder.
		 */
		public AnfeIpcxUsrtwebrtcUser build() {
			return new AnfeIpcxUsrtwebrtcUser(this);
		}

		/**
		 * Returns a data store representation of these builder values.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on each call, so the hash reflects the builder's current
			// values and is never cached.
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
			// Two builders are equal exactly when the users they would currently build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Enumerates the data store fields of an anfe telephone network user.
	 */
	private static enum Stores implements PbStoreField {
		/**
		 * These strings are the keys in the data store; renaming one makes stores written earlier
		 * unreadable for that field.
		 */
		ADDRESS("address"), CREDENTIALS("credentials");

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;
	}

	/**
	 * Built from an empty builder, so both address and credentials are absent.
	 */
	private static final AnfeIpcxUsrtwebrtcUser DEFAULT_INSTANCE = new AnfeIpcxUsrtwebrtcUser(Builder.newInstance());

	/**
	 * Instance hash code.
	 */
	private int hash;
}
