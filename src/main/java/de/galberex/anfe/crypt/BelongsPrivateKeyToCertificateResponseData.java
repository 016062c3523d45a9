/*
 * Holds the single yes-or-no answer to whether a private key matches a certificate's public key.
 * The handler fills a Builder with setBelongsTo and calls store() to produce the reply payload,
 * and a client turns that payload back into an instance with restore, which goes through
 * Builder.restore. Instances and builders compare and hash on the flag alone.
 */
package de.galberex.anfe.crypt;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable response carrying one flag; restoring never fails, and a missing flag reads as false.
 */
public final class BelongsPrivateKeyToCertificateResponseData {

	/**
	 * The default instance has belongsTo false, the field default of a fresh builder.
	 */
	private static final BelongsPrivateKeyToCertificateResponseData DEFAULT_INSTANCE =
			new BelongsPrivateKeyToCertificateResponseData(Builder.newInstance());

	/**
	 * Returns the same shared object on every call; by equals it matches whatever restore yields
	 * for an empty store.
	 */
	public static BelongsPrivateKeyToCertificateResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike the request, this declares no exception: every field is optional.
	 */
	public static BelongsPrivateKeyToCertificateResponseData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean belongsTo;

	private BelongsPrivateKeyToCertificateResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		belongsTo = builder.belongsTo;
	}

	public boolean getBelongsTo() {
		return belongsTo;
	}

	/**
	 * The flag is written even when false, so a stored response always carries the address and
	 * restore reads back exactly the value that was stored.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.BELONGS_TO.getAddress(), belongsTo);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This works out to 31 plus Booleans.hashCode(belongsTo), so only two hash values can
		// occur, one for each flag value.
		result = prime * result + Booleans.hashCode(belongsTo);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BelongsPrivateKeyToCertificateResponseData)) {
			return false;
		}

		final BelongsPrivateKeyToCertificateResponseData other =
				(BelongsPrivateKeyToCertificateResponseData) obj;
		// Only the flag is compared, which keeps equals consistent with hashCode.
		if (belongsTo != other.belongsTo) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Both store and restore look up the one address here, so the key written and the key read can
	 * never drift apart.
	 */
	private static enum Values implements PbStoreField {

		BELONGS_TO("belongsTo");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final BelongsPrivateKeyToCertificateResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// An absent value leaves the builder's default false, so an empty store restores to
			// the default instance.
			final PbOptional<Boolean> belongsTo = store.getValueBool(Values.BELONGS_TO.getAddress());
			if (belongsTo.isPresent()) {
				builder.setBelongsTo(belongsTo.get());
			}

			return builder;
		}

		private boolean belongsTo;

		private Builder() {}

		/**
		 * Used by newBuilder; the primitive flag is copied, so changing the builder later leaves
		 * the source instance untouched.
		 */
		private Builder(final BelongsPrivateKeyToCertificateResponseData source) {
			PbArguments.checkNotNull(source, "source");
			this.belongsTo = source.belongsTo;
		}

		public boolean getBelongsTo() {
			return belongsTo;
		}

		public Builder setBelongsTo(final boolean belongsTo) {
			// The primitive is autoboxed and is never null, so this check never fails.
			PbArguments.checkNotNull(belongsTo, "belongsTo");
			this.belongsTo = belongsTo;
			return this;
		}

		public BelongsPrivateKeyToCertificateResponseData build() {
			return new BelongsPrivateKeyToCertificateResponseData(this);
		}

		/**
		 * Each call builds a new immutable instance first, so the store always reflects the
		 * builder's current flag.
		 */
		public final PbStore store() {
			return build().store();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public final int hashCode() {
			// Two builders holding the same flag hash alike; each call allocates a throwaway
			// instance to get there.
			return build().hashCode();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public final boolean equals(final Object obj) {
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
		public final String toString() {
			return build().toString();
		}
	}
}
