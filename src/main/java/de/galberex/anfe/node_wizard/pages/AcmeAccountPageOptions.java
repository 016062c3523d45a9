/*
 * Holds one optional account identifier for a wizard page as an immutable value. Edits go through
 * the mutable Builder, and the value can be saved to and read back from a PbStore. restore parses
 * the store through Builder.restore and then build. store writes the identifier under the single
 * Values address only when it is present. newBuilder copies the current value into a Builder. The
 * Builder's equality, hash and text each delegate to a freshly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class AcmeAccountPageOptions {
	/**
	 * Built from a fresh Builder, so its identifier is empty; every caller of getDefaultInstance
	 * shares this one object.
	 */
	private static final AcmeAccountPageOptions DEFAULT_INSTANCE = new AcmeAccountPageOptions(Builder.newInstance());

	public static AcmeAccountPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AcmeAccountPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> accountIdentifier;

	// Caching
	private int hash;

	private AcmeAccountPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		// Copies the builder's current reference; the setters assign new references rather than
		// altering the held one, so later builder edits do not reach this instance.
		this.accountIdentifier = builder.accountIdentifier;
	}

	public PbOptional<PbIdentifier> getAccountIdentifier() {
		return this.accountIdentifier;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.accountIdentifier.isPresent()) {
			// An empty identifier writes nothing, so the resulting store has no entry at this
			// address.
			storeBuilder.setValue(Values.ACCOUT_IDENTIFIER.getAddress(), this.accountIdentifier.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed lazily and cached, with zero meaning not yet computed. A value whose formula
		// yields zero is recomputed on every call. With one field the result is 31 plus the
		// identifier's hash, e.g. 36 when that hash is 5.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.accountIdentifier.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeAccountPageOptions)) {
			return false;
		}
		final AcmeAccountPageOptions other = (AcmeAccountPageOptions) obj;
		// Cached hashes are compared only when both sides already hold a nonzero one; unequal
		// hashes then prove the values differ, and otherwise the field comparison decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.accountIdentifier.equals(other.accountIdentifier)) {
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

		public static Builder copyOf(final AcmeAccountPageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The entry at the account address is parsed, and only a present result is copied into
			// the builder; an empty result leaves the builder's default empty identifier.
			final PbOptional<PbIdentifier> accountIdentifier = PbIdentifier
			    .fromString(store.getValue(Values.ACCOUT_IDENTIFIER.getAddress()));
			if (accountIdentifier.isPresent()) {
				builder.setAccountIdentifier(accountIdentifier);
			}
			return builder;
		}

		private PbOptional<PbIdentifier> accountIdentifier = PbOptional.empty();

		private Builder() {
		}

		private Builder(final AcmeAccountPageOptions source) {
			checkNotNull(source, "source");
			this.accountIdentifier = source.accountIdentifier;
		}

		public PbOptional<PbIdentifier> getAccountIdentifier() {
			return this.accountIdentifier;
		}

		public Builder setAccountIdentifier(final PbOptional<PbIdentifier> accountIdentifier) {
			checkNotNull(accountIdentifier, "accountIdentifier");
			this.accountIdentifier = accountIdentifier;
			return this;
		}

		public Builder setAccountIdentifier(final PbIdentifier accountIdentifier) {
			return setAccountIdentifier(PbOptional.of(accountIdentifier));
		}

		public AcmeAccountPageOptions build() {
			return new AcmeAccountPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new instance per call, so the hash follows the builder's current field and
		 * changes after a setter runs.
		 */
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
	 * store and restore both use these addresses, so changing a key changes where saved data is
	 * read from.
	 */
	private static enum Values implements PbStoreField {
		ACCOUT_IDENTIFIER("accountIdentifier");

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
