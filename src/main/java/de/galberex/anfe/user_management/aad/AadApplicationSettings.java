/*
 * Keeps an application's optional application ID and directory ID and its client secret as one
 * immutable value, and moves it to and from a PbStore. The Builder starts with both IDs empty and
 * an empty secret; restore overwrites only the keys present in the store, and build copies the
 * builder's fields into a new instance. store writes the IDs that are present but the secret only
 * when the options ask for private data, so storing without private data and restoring gives back
 * an empty secret. hashCode caches its value in a mutable field that equals uses to reject early.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * The application the frontend is registered as in Azure Active Directory: the application
 * (client) ID, the directory (tenant) ID and the client secret. Immutable.
 */
public final class AadApplicationSettings {

	/**
	 * Holds no IDs and an empty secret, taken from the Builder's field initializers.
	 */
	private static final AadApplicationSettings DEFAULT_INSTANCE = new AadApplicationSettings(Builder.newInstance());

	public static AadApplicationSettings getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys absent from the store keep the defaults: no IDs and an empty secret.
	 */
	public static AadApplicationSettings restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<String> applicationId;
	private final PbOptional<String> directoryId;
	private final String clientSecret;

	/**
	 * Zero means not yet computed; hashCode fills it in.
	 */
	private int hash;

	private AadApplicationSettings(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.applicationId = builder.applicationId;
		this.directoryId = builder.directoryId;
		this.clientSecret = builder.clientSecret;
	}

	public PbOptional<String> getApplicationId() {
		return this.applicationId;
	}

	public PbOptional<String> getDirectoryId() {
		return this.directoryId;
	}

	/**
	 * Empty when no secret is set.
	 */
	public String getClientSecret() {
		return this.clientSecret;
	}

	/**
	 * The client secret is private data and is written only when the options include it.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// An absent ID writes no key at all, which restore reads back as empty; a present ID is
		// written as its string.
		if (this.applicationId.isPresent()) {
			storeBuilder.setValue(Values.APPLICATION_ID.getAddress(), this.applicationId.get());
		}
		if (this.directoryId.isPresent()) {
			storeBuilder.setValue(Values.DIRECTORY_ID.getAddress(), this.directoryId.get());
		}
		// With private data excluded the key is left out rather than blanked, so a store made this
		// way restores to an empty secret whatever secret the object held.
		if (storeOptions.isIncludePrivateData()) {
			storeBuilder.setValue(Values.CLIENT_SECRET.getAddress(), this.clientSecret);
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// All three fields are non-null by construction, because the field initializers and
			// setters never leave null, so no null check is needed here.
			result = prime * result + this.applicationId.hashCode();
			result = prime * result + this.directoryId.hashCode();
			result = prime * result + this.clientSecret.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AadApplicationSettings)) {
			return false;
		}
		final AadApplicationSettings other = (AadApplicationSettings) obj;
		// Only two already computed hashes can reject early; otherwise the three fields decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		return this.applicationId.equals(other.applicationId)
				&& this.directoryId.equals(other.directoryId)
				&& this.clientSecret.equals(other.clientSecret);
	}

	/**
	 * Leaves the client secret out.
	 */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AadApplicationSettings source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			final PbOptional<String> applicationId = store.getValue(Values.APPLICATION_ID.getAddress());
			if (applicationId.isPresent()) {
				// The optional read from the store is handed on as it is, having just been checked
				// present.
				builder.setApplicationId(applicationId);
			}
			final PbOptional<String> directoryId = store.getValue(Values.DIRECTORY_ID.getAddress());
			if (directoryId.isPresent()) {
				builder.setDirectoryId(directoryId);
			}
			final PbOptional<String> clientSecret = store.getValue(Values.CLIENT_SECRET.getAddress());
			if (clientSecret.isPresent()) {
				builder.setClientSecret(clientSecret.get());
			}
			return builder;
		}

		/**
		 * Defaults: no application ID, no directory ID and an empty secret; restore and the
		 * setters replace them.
		 */
		private PbOptional<String> applicationId = PbOptional.empty();
		private PbOptional<String> directoryId = PbOptional.empty();
		private String clientSecret = "";

		private Builder() {
		}

		private Builder(final AadApplicationSettings source) {
			PbArguments.checkNotNull(source, "source");

			this.applicationId = source.applicationId;
			this.directoryId = source.directoryId;
			this.clientSecret = source.clientSecret;
		}

		public PbOptional<String> getApplicationId() {
			return this.applicationId;
		}

		public Builder setApplicationId(final PbOptional<String> applicationId) {
			PbArguments.checkNotNull(applicationId, "applicationId");
			this.applicationId = applicationId;
			return this;
		}

		public PbOptional<String> getDirectoryId() {
			return this.directoryId;
		}

		public Builder setDirectoryId(final PbOptional<String> directoryId) {
			PbArguments.checkNotNull(directoryId, "directoryId");
			this.directoryId = directoryId;
			return this;
		}

		public String getClientSecret() {
			return this.clientSecret;
		}

		public Builder setClientSecret(final String clientSecret) {
			// Only null is refused; an empty string is accepted and means no secret is set.
			PbArguments.checkNotNull(clientSecret, "clientSecret");
			this.clientSecret = clientSecret;
			return this;
		}

		public AadApplicationSettings build() {
			return new AadApplicationSettings(this);
		}
	}

	private enum Values implements PbStoreField {
		APPLICATION_ID("applicationId"),
		DIRECTORY_ID("directoryId"),
		CLIENT_SECRET("clientSecret");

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
}
