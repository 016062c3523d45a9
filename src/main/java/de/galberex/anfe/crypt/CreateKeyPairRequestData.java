/*
 * Carries the key size for a key-pair request as an immutable value, stored in a PbStore as a
 * single int under "keySize". restore reads that int and maps it through CertKeySize.fromInt,
 * while store writes it back through intValue, so the two must agree on the numeric form.
 * Instances come only from the Builder, whose setKeySize null check keeps the field non-null. The
 * hash is computed lazily and cached, and equals uses the cached values to reject unequal objects
 * early.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cert.CertKeySize;

public final class CreateKeyPairRequestData {

	public static CreateKeyPairRequestData restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CertKeySize keySize;

	/**
	 * Cached hash code; 0 means not yet computed.
	 */
	private int hash;

	private CreateKeyPairRequestData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.keySize = builder.keySize;
	}

	public CertKeySize getKeySize() {
		return this.keySize;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueInt(Values.KEY_SIZE.getAddress(), this.keySize.intValue());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// A hash that really works out to 0 is never cached and is simply recomputed on each call,
		// with the same result.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// For a key size hash of 4 this gives 31 * 1 + 4 = 35.
			result = (prime * result) + this.keySize.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CreateKeyPairRequestData)) {
			return false;
		}
		final CreateKeyPairRequestData other = (CreateKeyPairRequestData) obj;
		// Equal objects have equal hashes, so two cached hashes that differ prove inequality
		// without comparing key sizes. If either side is uncached, the check falls through to the
		// full comparison.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.keySize.equals(other.keySize)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final CertKeySize keySize) {
			return new Builder(keySize);
		}

		public static Builder copyOf(final CreateKeyPairRequestData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<CertKeySize> keySize = CertKeySize.fromInt(store.getValueInt(Values.KEY_SIZE.getAddress()));
			if (!keySize.isPresent()) {
				// An empty result from fromInt is reported as a missing address, whatever value
				// was read.
				throw PbRestorationException.newMissingAddressInstance(Values.KEY_SIZE.getAddress());
			}

			return Builder.newInstance(keySize.get());
		}

		private CertKeySize keySize;

		private Builder(final CertKeySize keySize) {
			this.setKeySize(keySize);
		}

		private Builder(final CreateKeyPairRequestData source) {
			PbArguments.checkNotNull(source, "source");

			this.keySize = source.keySize;
		}

		public CertKeySize getKeySize() {
			return this.keySize;
		}

		public Builder setKeySize(final CertKeySize keySize) {
			PbArguments.checkNotNull(keySize, "keySize");

			this.keySize = keySize;

			return this;
		}

		public Builder setKeySize(final int keySize) {
			// Converts through CertKeySize.valueOf and then applies the same null check as the
			// other overload.
			return this.setKeySize(CertKeySize.valueOf(keySize));
		}

		public CreateKeyPairRequestData build() {
			return new CreateKeyPairRequestData(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	private static enum Values implements PbStoreField {
		KEY_SIZE("keySize");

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
