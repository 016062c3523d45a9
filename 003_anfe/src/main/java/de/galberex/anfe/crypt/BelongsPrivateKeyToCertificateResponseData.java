package de.galberex.anfe.crypt;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable response carrying one flag; restoring never fails, and a missing flag reads as false.
 */
public final class BelongsPrivateKeyToCertificateResponseData {

	/**
	 * The default instance has belongsTo false, the field default of a fresh builder.
	 */
	private static final BelongsPrivateKeyToCertificateResponseData DEFAULT_INSTANCE =
			new BelongsPrivateKeyToCertificateResponseData(Builder.newInstance());

	public static BelongsPrivateKeyToCertificateResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike the request, this declares no exception: every field is optional.
	 */
	public static BelongsPrivateKeyToCertificateResponseData restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final boolean belongsTo;

	private BelongsPrivateKeyToCertificateResponseData(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		belongsTo = builder.belongsTo;
	}

	public boolean getBelongsTo() {
		return belongsTo;
	}

	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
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
		if (belongsTo != other.belongsTo) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private static enum Values implements StoreField {

		BELONGS_TO("belongsTo");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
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

		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// An absent value leaves the builder's default false, so an empty store restores to
			// the default instance.
			final Optional<Boolean> belongsTo = store.getValueBool(Values.BELONGS_TO.getAddress());
			if (belongsTo.isPresent()) {
				builder.setBelongsTo(belongsTo.get());
			}

			return builder;
		}

		private boolean belongsTo;

		private Builder() {}

		private Builder(final BelongsPrivateKeyToCertificateResponseData source) {
			Arguments.checkNotNull(source, "source");
			this.belongsTo = source.belongsTo;
		}

		public boolean getBelongsTo() {
			return belongsTo;
		}

		public Builder setBelongsTo(final boolean belongsTo) {
			// The primitive is autoboxed and is never null, so this check never fails.
			Arguments.checkNotNull(belongsTo, "belongsTo");
			this.belongsTo = belongsTo;
			return this;
		}

		public BelongsPrivateKeyToCertificateResponseData build() {
			return new BelongsPrivateKeyToCertificateResponseData(this);
		}

		public final Store store() {
			return build().store();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public final int hashCode() {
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
