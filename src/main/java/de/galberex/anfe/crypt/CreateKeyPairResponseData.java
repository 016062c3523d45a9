/*
 * Wraps a generated key pair as an immutable value that serializes into a PbStore under the
 * "keyPair" address; CreateKeyPairHandler sends it back to the caller. store nests the key pair's
 * own store. restore looks for that nested store and throws a missing-address exception if it is
 * absent; otherwise it rebuilds the pair via CertKeyPair.restore and the Builder. The Builder's
 * null check keeps the key pair non-null for store, equals and hashCode. Unlike the request types,
 * the hash is recomputed on every call.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cert.CertKeyPair;

public final class CreateKeyPairResponseData {

	public static CreateKeyPairResponseData restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CertKeyPair keyPair;

	private CreateKeyPairResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.keyPair = builder.keyPair;
	}

	public CertKeyPair getKeyPair() {
		return this.keyPair;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Nested as a sub-store, matching the getStore lookup in Builder.restore.
		storeBuilder.setStore(Stores.KEY_PAIR.getAddress(), this.keyPair.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a key pair hash of 9 this yields 31 * 1 + 9 = 40.
		result = (prime * result) + this.keyPair.hashCode();

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CreateKeyPairResponseData)) {
			return false;
		}
		final CreateKeyPairResponseData other = (CreateKeyPairResponseData) obj;
		if (!this.keyPair.equals(other.keyPair)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final CertKeyPair keyPair) {
			return new Builder(keyPair);
		}

		public static Builder copyOf(final CreateKeyPairResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<PbStore> keyPairStore = store.getStore(Stores.KEY_PAIR.getAddress());
			if (!keyPairStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.KEY_PAIR.getAddress());
			}

			return Builder.newInstance(CertKeyPair.restore(keyPairStore.get()));
		}

		private CertKeyPair keyPair;

		private Builder(final CertKeyPair keyPair) {
			this.setKeyPair(keyPair);
		}

		private Builder(final CreateKeyPairResponseData source) {
			PbArguments.checkNotNull(source, "source");

			// Copies the reference without a check, since a built source already passed
			// setKeyPair.
			this.keyPair = source.keyPair;
		}

		public CertKeyPair getKeyPair() {
			return this.keyPair;
		}

		public Builder setKeyPair(final CertKeyPair keyPair) {
			PbArguments.checkNotNull(keyPair, "keyPair");

			this.keyPair = keyPair;

			return this;
		}

		public CreateKeyPairResponseData build() {
			return new CreateKeyPairResponseData(this);
		}

		/**
		 * The Builder's store, hashCode, equals and toString build a new instance on each call.
		 * They therefore reflect the builder's current key pair and always carry a non-null value.
		 */
		public final PbStore store() {
			return this.build().store();
		}

		@Override
		public final int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, matching
			// hashCode.
			return this.build().equals(other.build());
		}

		@Override
		public final String toString() {
			return this.build().toString();
		}
	}

	private static enum Stores implements PbStoreField {
		KEY_PAIR("keyPair");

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
