/*
 * Wraps a single X.509 certificate signing request as an immutable value that can be written to
 * and read from a PbStore. store nests the request's own store under the "csr" address. restore
 * reverses this through Builder.restore and fails with a missing-address exception when that
 * nested store is absent. Instances come only from the Builder, whose null check in setCsr keeps
 * the field non-null, so the other methods dereference it without checks. Builder equality,
 * hashing and text all go through a freshly built instance.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Csr;

public final class CreateCsrResponseData {

	public static CreateCsrResponseData restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final CryX509Csr csr;

	private CreateCsrResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.csr = builder.csr;
	}

	public CryX509Csr getCsr() {
		return this.csr;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The request is nested as a sub-store rather than flattened, so restore must read it back
		// with getStore at the same address.
		storeBuilder.setStore(Stores.CSR.getAddress(), this.csr.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Seeded with 1 and prime 31, so a csr hash of 7 gives 31 * 1 + 7 = 38; int overflow
		// simply wraps.
		result = (prime * result) + this.csr.hashCode();

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CreateCsrResponseData)) {
			return false;
		}
		final CreateCsrResponseData other = (CreateCsrResponseData) obj;
		if (!this.csr.equals(other.csr)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the serialized form, so each call builds a new store.
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final CryX509Csr csr) {
			return new Builder(csr);
		}

		public static Builder copyOf(final CreateCsrResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			final PbOptional<PbStore> csrStore = store.getStore(Stores.CSR.getAddress());
			if (!csrStore.isPresent()) {
				// Only the absence of the nested store is checked here; parsing its content is
				// left to CryX509Csr.restore, and the result still passes setCsr's null check.
				throw PbRestorationException.newMissingAddressInstance(Stores.CSR.getAddress());
			}

			return Builder.newInstance(CryX509Csr.restore(csrStore.get()));
		}

		private CryX509Csr csr;

		private Builder(final CryX509Csr csr) {
			this.setCsr(csr);
		}

		private Builder(final CreateCsrResponseData source) {
			PbArguments.checkNotNull(source, "source");

			// No null check on the field: source was built through setCsr, so its csr is already
			// non-null.
			this.csr = source.csr;
		}

		public CryX509Csr getCsr() {
			return this.csr;
		}

		public Builder setCsr(final CryX509Csr csr) {
			PbArguments.checkNotNull(csr, "csr");

			this.csr = csr;

			return this;
		}

		public CreateCsrResponseData build() {
			return new CreateCsrResponseData(this);
		}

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

			return this.build().equals(other.build());
		}

		@Override
		public final String toString() {
			return this.build().toString();
		}
	}

	private static enum Stores implements PbStoreField {
		CSR("csr");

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
