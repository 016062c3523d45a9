/*
 * Holds one optional service identifier for a wizard page as an immutable value, edited through a
 * mutable Builder. It can be persisted to and recovered from a PbStore. restore runs
 * Builder.restore and then build against the single Values address. store writes that address only
 * when the identifier is present. newBuilder seeds a Builder with the current value. The Builder's
 * equality, hash and text all delegate to a freshly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class AcmeServicePageOptions {
	/**
	 * Made from a fresh Builder, so its service identifier is empty; every getDefaultInstance call
	 * returns this one object.
	 */
	private static final AcmeServicePageOptions DEFAULT_INSTANCE = new AcmeServicePageOptions(Builder.newInstance());

	public static AcmeServicePageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AcmeServicePageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> serviceIdentifier;

	// Caching
	private int hash;

	private AcmeServicePageOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		// Copies the builder's reference as it stands; setters assign new references, so edits
		// made after build do not reach this instance.
		this.serviceIdentifier = builder.serviceIdentifier;
	}

	public PbOptional<PbIdentifier> getServiceIdentifier() {
		return this.serviceIdentifier;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.serviceIdentifier.isPresent()) {
			// An empty identifier adds nothing, so the store then has no entry at this address.
			storeBuilder.setValue(Values.SERVICE_IDENTIFIER.getAddress(), this.serviceIdentifier.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed lazily and cached, zero meaning not yet computed. A value whose formula
		// produces zero is recomputed each call. The one field gives 31 plus the identifier's
		// hash, e.g. 33 when that hash is 2.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.serviceIdentifier.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeServicePageOptions)) {
			return false;
		}
		final AcmeServicePageOptions other = (AcmeServicePageOptions) obj;
		// The cached-hash shortcut applies only when both hashes are nonzero; differing hashes
		// prove inequality, otherwise the identifiers decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.serviceIdentifier.equals(other.serviceIdentifier)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeServicePageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The entry at the service address is parsed, and only a present result reaches the
			// builder; an empty one keeps the default empty identifier.
			final PbOptional<PbIdentifier> serviceIdentifier = PbIdentifier
			    .fromString(store.getValue(Values.SERVICE_IDENTIFIER.getAddress()));
			if (serviceIdentifier.isPresent()) {
				builder.setServiceIdentifier(serviceIdentifier);
			}
			return builder;
		}

		private PbOptional<PbIdentifier> serviceIdentifier = PbOptional.empty();

		private Builder() {
		}

		private Builder(final AcmeServicePageOptions source) {
			checkNotNull(source, "source");
			this.serviceIdentifier = source.serviceIdentifier;
		}

		public PbOptional<PbIdentifier> getServiceIdentifier() {
			return this.serviceIdentifier;
		}

		public Builder setServiceIdentifier(final PbOptional<PbIdentifier> serviceIdentifier) {
			checkNotNull(serviceIdentifier, "serviceIdentifier");
			this.serviceIdentifier = serviceIdentifier;
			return this;
		}

		public Builder setServiceIdentifier(final PbIdentifier serviceIdentifier) {
			return setServiceIdentifier(PbOptional.of(serviceIdentifier));
		}

		public AcmeServicePageOptions build() {
			return new AcmeServicePageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds anew on each call, so the hash follows the builder's current field and
			// changes once a setter runs.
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
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each stored field to a PbStoreAddress created once per constant from its key string;
	 * store and restore share these addresses, so changing a key changes where saved data is read
	 * from.
	 */
	private static enum Values implements PbStoreField {
		SERVICE_IDENTIFIER("serviceIdentifier");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
