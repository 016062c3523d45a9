package de.galberex.anfe.node_wizard.pages;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.pb.PbIdentifier;

/**
 * Immutable options of the ACME account page, created only through Builder. store() and
 * restore(Store) convert between this object and a Store, and an empty identifier is never
 * written.
 */
public class AcmeAccountPageOptions {
	/**
	 * Shared value for a fresh page, with no account identifier.
	 */
	private static final AcmeAccountPageOptions DEFAULT_INSTANCE = new AcmeAccountPageOptions(Builder.newInstance());

	public static AcmeAccountPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Reads a Store written by store(). A Store without the account identifier key gives the same
	 * value as the default instance.
	 */
	public static AcmeAccountPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final Optional<PbIdentifier> accountIdentifier;

	// Caching
	private int hash;

	private AcmeAccountPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		this.accountIdentifier = builder.accountIdentifier;
	}

	public Optional<PbIdentifier> getAccountIdentifier() {
		return this.accountIdentifier;
	}

	/**
	 * Writes the identifier only when present, so an empty option gives an empty Store and
	 * restore() maps it back to empty.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		if (this.accountIdentifier.isPresent()) {
			storeBuilder.setValue(Values.ACCOUT_IDENTIFIER.getAddress(), this.accountIdentifier.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Zero means not computed yet. The field is unsynchronized, and a race only recomputes the
		// same value.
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
		// A quick mismatch check that uses cached hashes only when both are already computed. Zero
		// stands for "unknown", so a real hash of zero is simply recomputed each time.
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
		// Shows the stored key/value form, so empty fields do not appear.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AcmeAccountPageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The key may be absent or unparsable, and both give an empty Optional, which leaves
			// the builder's empty default in place.
			final Optional<PbIdentifier> accountIdentifier = PbIdentifier
			    .fromString(store.getValue(Values.ACCOUT_IDENTIFIER.getAddress()));
			if (accountIdentifier.isPresent()) {
				builder.setAccountIdentifier(accountIdentifier);
			}
			return builder;
		}

		private Optional<PbIdentifier> accountIdentifier = Optional.empty();

		private Builder() {
		}

		private Builder(final AcmeAccountPageOptions source) {
			checkNotNull(source, "source");
			this.accountIdentifier = source.accountIdentifier;
		}

		public Optional<PbIdentifier> getAccountIdentifier() {
			return this.accountIdentifier;
		}

		/**
		 * Accepts an empty Optional to clear the identifier. Null is rejected.
		 */
		public Builder setAccountIdentifier(final Optional<PbIdentifier> accountIdentifier) {
			checkNotNull(accountIdentifier, "accountIdentifier");
			this.accountIdentifier = accountIdentifier;
			return this;
		}

		public Builder setAccountIdentifier(final PbIdentifier accountIdentifier) {
			return setAccountIdentifier(Optional.of(accountIdentifier));
		}

		public AcmeAccountPageOptions build() {
			return new AcmeAccountPageOptions(this);
		}

		public Store store() {
			return build().store();
		}

		/**
		 * Builders compare and hash by the options they would build now, so the result changes
		 * when a setter is called.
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
	 * Store keys. The constant is spelled ACCOUT, but its key string is "accountIdentifier".
	 * Renaming the string would orphan values already stored.
	 */
	private static enum Values implements StoreField {
		ACCOUT_IDENTIFIER("accountIdentifier");

		private final StoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}
