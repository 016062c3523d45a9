/*
 * Immutable options value passed to restore factories, built through its nested Builder and
 * convertible to a Store. Instances carry no option fields, so store writes an empty Store and
 * every instance compares equal to every other. The shared instances, the static restore and the
 * lambda factory all end in the private constructor through Builder.build.
 */
package de.galberex.base;

import de.galberex.base.deprecated.StoreField;

public final class RestoreOptions {

	/**
	 * Lambda adapter so the static restore can be passed wherever a RestoreFactory of this type is
	 * expected.
	 */
	public static final RestoreFactory<RestoreOptions> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Both shared instances come from an empty builder, so they are equal to each other and to any
	 * built instance.
	 */
	public static final RestoreOptions SERIALIZATION_INSTANCE = new RestoreOptions(Builder.newInstance());

	private static final RestoreOptions DEFAULT_INSTANCE = new RestoreOptions(Builder.newInstance());

	public static RestoreOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static RestoreOptions restore(final Store store, final RestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private enum Values implements StoreField {

		;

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

	private enum Stores implements StoreField {

		;

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	private RestoreOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
	}

	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where zero marks "not computed yet"; hashCode stores 1 on its first call, so the
	 * field is nonzero from then on.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = 1;
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RestoreOptions)) {
			return false;
		}
		final RestoreOptions other = (RestoreOptions) obj;
		// The cached hashes only give a quick reject when both are computed; with no fields both
		// are 1 and the check passes, so any two instances are equal.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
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

		public static Builder copyOf(final RestoreOptions source) {
			return new Builder(source);
		}

		/**
		 * Only store is checked; options is accepted to match the factory signature but not read,
		 * and the result is an empty builder.
		 */
		public static Builder restore(final Store store, final RestoreOptions options) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			return builder;
		}

		private Builder() {
		}

		private Builder(final RestoreOptions source) {
			Arguments.checkNotNull(source, "source");
		}

		/**
		 * Each call makes a new instance; the builder holds no state to carry over.
		 */
		public RestoreOptions build() {
			return new RestoreOptions(this);
		}

		public Store store() {
			return build().store();
		}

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

}
