/*
 * Holds one optional order identifier for a wizard page as an immutable value, edited through a
 * mutable Builder. It can be saved to and restored from a PbStore. restore goes through
 * Builder.restore and then build, reading the single Values address. store writes that address
 * only when an identifier is present. newBuilder copies the value into a Builder. The Builder's
 * equality, hash and text each delegate to a newly built instance.
 */
package de.galberex.anfe.node_wizard.pages;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class AcmeOrderPageOptions {
	/**
	 * Created from a fresh Builder, so its order identifier is empty; getDefaultInstance hands
	 * this same object to every caller.
	 */
	private static final AcmeOrderPageOptions DEFAULT_INSTANCE = new AcmeOrderPageOptions(Builder.newInstance());

	public static AcmeOrderPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AcmeOrderPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> orderIdentifier;

	// Caching
	private int hash;

	private AcmeOrderPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		// Takes the builder's current reference; the setters assign new references, so builder
		// changes after build leave this instance untouched.
		this.orderIdentifier = builder.orderIdentifier;
	}

	public PbOptional<PbIdentifier> getOrderIdentifier() {
		return this.orderIdentifier;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.orderIdentifier.isPresent()) {
			// With no identifier present nothing is written, and the store ends up with no entry
			// at this address.
			storeBuilder.setValue(Values.ORDER_IDENTIFIER.getAddress(), this.orderIdentifier.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed lazily and cached, with zero meaning not yet computed. A value whose formula
		// gives zero is recomputed on every call. The single field yields 31 plus the identifier's
		// hash, e.g. 38 for a hash of 7.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.orderIdentifier.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeOrderPageOptions)) {
			return false;
		}
		final AcmeOrderPageOptions other = (AcmeOrderPageOptions) obj;
		// Cached hashes decide early only when both are nonzero; unequal hashes mean unequal
		// values, and otherwise the identifiers are compared.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.orderIdentifier.equals(other.orderIdentifier)) {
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

		public static Builder copyOf(final AcmeOrderPageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// Parses the entry at the order address, and only a present result is applied; an
			// empty one keeps the builder's default empty identifier.
			final PbOptional<PbIdentifier> orderIdentifier = PbIdentifier
			    .fromString(store.getValue(Values.ORDER_IDENTIFIER.getAddress()));
			if (orderIdentifier.isPresent()) {
				builder.setOrderIdentifier(orderIdentifier);
			}
			return builder;
		}

		private PbOptional<PbIdentifier> orderIdentifier = PbOptional.empty();

		private Builder() {
		}

		private Builder(final AcmeOrderPageOptions source) {
			checkNotNull(source, "source");
			this.orderIdentifier = source.orderIdentifier;
		}

		public PbOptional<PbIdentifier> getOrderIdentifier() {
			return this.orderIdentifier;
		}

		public Builder setOrderIdentifier(final PbOptional<PbIdentifier> orderIdentifier) {
			checkNotNull(orderIdentifier, "orderIdentifier");
			this.orderIdentifier = orderIdentifier;
			return this;
		}

		public Builder setOrderIdentifier(final PbIdentifier orderIdentifier) {
			return setOrderIdentifier(PbOptional.of(orderIdentifier));
		}

		public AcmeOrderPageOptions build() {
			return new AcmeOrderPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// A new instance is built on each call, so the hash reflects the builder's current
			// field and changes after a setter.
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
	 * both store and restore rely on it, so a changed key moves where saved data is read from.
	 */
	private static enum Values implements PbStoreField {
		ORDER_IDENTIFIER("orderIdentifier");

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
