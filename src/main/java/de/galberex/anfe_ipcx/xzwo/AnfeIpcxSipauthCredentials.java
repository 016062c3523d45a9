/*
 * Holds an immutable pair of an optional username and an optional password, and converts it to and
 * from a PbStore under the keys "username" and "password". Instances come from the nested Builder,
 * which can start empty, copy an existing instance or restore from a store. The constructor takes
 * the builder's two fields as they are at that moment, so later builder changes don't reach an
 * instance already built. Absent values are left out of the store. The builder's equality, hash
 * and text each build a temporary instance and delegate to it.
 */
package de.galberex.anfe_ipcx.xzwo;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxSipauthCredentials {

	/**
	 * Shared instance with both fields empty, built from a fresh builder; getDefaultInstance
	 * returns this same object on every call.
	 */
	private static final AnfeIpcxSipauthCredentials DEFAULT_INSTANCE =
		new AnfeIpcxSipauthCredentials(Builder.newInstance());

	private final PbOptional<String> username;
	private final PbOptional<String> password;

	/**
	 * Cached hash code, where 0 means not yet computed, so credentials whose hash really is 0 are
	 * recomputed on each call.
	 */
	private int hash;

	public static AnfeIpcxSipauthCredentials getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Goes through Builder.restore, so a store that lacks either key yields that field empty.
	 */
	public static AnfeIpcxSipauthCredentials restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public AnfeIpcxSipauthCredentials(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		username = builder.username;
		password = builder.password;
	}

	public PbOptional<String> getUsername() {
		return username;
	}

	public PbOptional<String> getPassword() {
		return password;
	}

	/**
	 * Writes only the present fields, so with both fields empty the result is a store with no
	 * values set.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
		}

		if (password.isPresent()) {
			storeBuilder.setValue(Values.PASSWORD.getAddress(), password.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The first call computes 31 * (31 * 1 + username hash) + password hash and caches it in
		// hash for later calls.
		int result = hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;

			result = prime * result + username.hashCode();
			result = prime * result + password.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxSipauthCredentials)) {
			return false;
		}

		final AnfeIpcxSipauthCredentials other = (AnfeIpcxSipauthCredentials) obj;

		// Quick reject that applies only when both sides have already cached a hash and the hashes
		// differ; otherwise the field comparison below decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!username.equals(other.username)) {
			return false;
		}

		if (!password.equals(other.password)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text comes from store(), with a present password masked.
		final AnfeIpcxSipauthCredentials masked = password.isPresent() ? newBuilder().setPassword("****").build() : this;
		// The copy keeps the username unchanged and replaces only the password value; when the
		// password is absent, no password key is stored, so the text shows none.
		return masked.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxSipauthCredentials source) {
			return new Builder(source);
		}

		/**
		 * Starts from an empty builder and sets each field only if its key is present in the
		 * store; a null store is rejected by checkNotNull.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			if (username.isPresent()) {
				builder.setUsername(username.get());
			}

			PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
			if (password.isPresent()) {
				builder.setPassword(password.get());
			}

			return builder;
		}

		private PbOptional<String> username;
		private PbOptional<String> password;

		private Builder() {
			username = PbOptional.empty();
			password = PbOptional.empty();
		}

		/**
		 * Takes over the source's optionals directly, so a copied builder starts out equal to its
		 * source.
		 */
		private Builder(AnfeIpcxSipauthCredentials source) {
			PbArguments.checkNotNull(source, "source");

			username = source.username;
			password = source.password;
		}

		public PbOptional<String> getUsername() {
			return username;
		}

		/**
		 * Passing an empty optional clears the field; null is rejected.
		 */
		public Builder setUsername(PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");

			this.username = username;
			return this;
		}

		/**
		 * Convenience form that wraps the value with PbOptional.of before delegating to the
		 * optional setter.
		 */
		public Builder setUsername(String username) {
			return setUsername(PbOptional.of(username));
		}

		public PbOptional<String> getPassword() {
			return password;
		}

		public Builder setPassword(PbOptional<String> password) {
			PbArguments.checkNotNull(password, "password");

			this.password = password;
			return this;
		}

		public Builder setPassword(String password) {
			return setPassword(PbOptional.of(password));
		}

		public AnfeIpcxSipauthCredentials build() {
			return new AnfeIpcxSipauthCredentials(this);
		}

		/**
		 * Builds a fresh instance on each call, as do hashCode, equals and toString below, so a
		 * builder never caches a hash.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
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

			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, which compares
			// the username and password values.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Maps each field to its store key, and both store and restore read the addresses from here,
	 * so renaming a key changes the stored format in both directions.
	 */
	private static enum Values implements PbStoreField {

		USERNAME("username"),
		PASSWORD("password");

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
