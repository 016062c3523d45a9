package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configures a session's behaviour.
 */
public final class SessionOptions
{
	/**
	 * Built from a fresh builder, so the default instance has an empty timeout. This initializer
	 * must stay below nothing it depends on, since the builder's defaults are plain field
	 * assignments.
	 */
	private static final SessionOptions DEFAULT_INSTANCE = new SessionOptions(SessionOptions.Builder.newInstance());

	/**
	 * Returns an instance with all defaults set.
	 *
	 * @return an instance with all defaults set
	 */
	public static SessionOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an instance from a given {@link Store}.
	 *
	 * @param store the store to restore from
	 * @return an instance with values found in the store
	 */
	public static SessionOptions restore(final PbStore store)
	{
		return SessionOptions.Builder.restore(store).build();
	}


	// attributes:
	//
	private final PbOptional<PbIntPositive> timeoutMinutes;

	//
	// :attributes

	/**
	 * Creates a new instance from the given {@link SessionOptions.Builder}.
	 *
	 * @param builder the builder
	 */
	private SessionOptions(final SessionOptions.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.timeoutMinutes = builder.timeoutMinutes;
	}

	// getters:
	//

	/**
	 * Returns the session's timeout interval in minutes.
	 *
	 * @return the timeout interval
	 */
	public PbOptional<PbIntPositive> getTimeoutMinutes()
	{
		return this.timeoutMinutes;
	}

	//
	// :getters

	// store-operations:
	//

	/**
	 * Returns a {@link Store} containing the values assigned to the instance.<br />
	 * Use {@link SessionOptions#restore(de.galberex.base.Store)} to restore the instance from this store.
	 *
	 * @return a store holding this instance's values
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty timeout writes no entry at all, so restoring from this store yields an empty
		// timeout again rather than some sentinel number.
		if (this.timeoutMinutes.isPresent()) {
			storeBuilder.setValueInt
					(SessionOptions.Values.SESSION_TIMEOUT.getAddress(), this.timeoutMinutes.get().intValue());
		}

		return storeBuilder.build();
	}

	//
	// :store-operations

	// instantiation:
	//

	/**
	 * Returns a new {@link SessionOptions.Builder} instance, pre-filled with all values from this instance.
	 *
	 * @return the new builder
	 */
	public SessionOptions.Builder newBuilder()
	{
		return SessionOptions.Builder.copyOf(this);
	}

	//
	// :instantiation

	// Object's methods:
	//

	@Override
	public int hashCode()
	{
		// As this is an immutable value-object, the calculation result is cached lazily.

		int result = this.hash;

		// A hash that truly computes to 0 is never cached and is recomputed on every call. The
		// unsynchronized write is tolerable because every thread computes the same value.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = (prime * result) + this.timeoutMinutes.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof SessionOptions))
			return false;

		final SessionOptions other = (SessionOptions) obj;

		// Cached hashes are compared only when both are already computed, so a mismatch rejects
		// early without forcing a computation. Equal hashes still fall through to the field
		// comparison.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash)
				return false;
		}

		if (!this.timeoutMinutes.equals(other.timeoutMinutes))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		// The text form mirrors the store, so an empty timeout prints as an empty store.
		return this.store().toString();
	}

	//
	// :Object's methods

	private int hash; // cache for hashCode

	/**
	 * Mutable builder for {@link SessionOptions} instances.
	 */
	public static final class Builder
	{
		/**
		 * Returns a new {@link SessionOptions.Builder} instance, prefilled with all default values, see
		 * {@link SessionOptions#getDefaultInstance()}.
		 *
		 * @return the new builder
		 */
		public static SessionOptions.Builder newInstance()
		{
			return new SessionOptions.Builder();
		}

		/**
		 * Returns a new {@link SessionOptions.Builder} instance, pre-filled with all values from the given
		 * {@link SessionOptions} instance.
		 *
		 * @param source the {@link SessionOptions} instance to be copied in this builder
		 * @return the new builder
		 */
		public static SessionOptions.Builder copyOf(final SessionOptions source)
		{
			return new SessionOptions.Builder(source);
		}

		/**
		 * Returns a new {@link SessionOptions.Builder} instance, pre-filled with all values from the given
		 * {@link Store}.
		 *
		 * @param store the store containing all values to be restored
		 * @return the new builder
		 */
		public static SessionOptions.Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final SessionOptions.Builder builder = SessionOptions.Builder.newInstance();
			// Whatever Increment.fromInt returns for the stored int decides presence; when it is
			// empty the builder keeps its empty default.
			final PbOptional<PbIntPositive> timeout = PbIntPositive.fromInt(store.getValueInt(SessionOptions.Values.SESSION_TIMEOUT.getAddress()));

			// The check only skips a redundant assignment, because the builder already holds an
			// empty timeout.
			if (timeout.isPresent()) {
				builder.setTimeoutMinutes(timeout);
			}

			return builder;
		}


		// attributes:
		//
		private PbOptional<PbIntPositive> timeoutMinutes;

		//
		// :attributes

		/**
		 * Creates a new instance.
		 */
		private Builder()
		{
			this.timeoutMinutes = PbOptional.empty();
		}

		/**
		 * Creates a new instance, pre-filled with the given {@link SessionOptions} instance's values.
		 *
		 * @param source the {@link SessionOptions} instance to be copied in this builder
		 */
		private Builder(final SessionOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			// The Optional is shared rather than rebuilt; this relies on the immutable instance
			// never changing its field.
			this.timeoutMinutes = source.timeoutMinutes;
		}

		// getters:
		//

		/**
		 * Returns the value for {@link SessionOptions#getTimeoutMinutes()}.
		 *
		 * @return the value for {@link SessionOptions#getTimeoutMinutes()}
		 */
		public PbOptional<PbIntPositive> getTimeoutMinutes()
		{
			return this.timeoutMinutes;
		}

		//
		// :getters

		// setters:
		//

		/**
		 * Sets the value for {@link SessionOptions#getTimeoutMinutes()}.
		 *
		 * @param timeoutMinutes the value for {@link SessionOptions#getTimeoutMinutes()}
		 * @return this builder instance
		 */
		public SessionOptions.Builder setTimeoutMinutes(final PbOptional<PbIntPositive> timeoutMinutes)
		{
			// Null is rejected here; absence must be expressed as an empty Optional so that the
			// getters, store() and equals() can rely on a non-null field.
			PbArguments.checkNotNull(timeoutMinutes, "timeoutMinutes");
			this.timeoutMinutes = timeoutMinutes;
			return this;
		}

		/**
		 * Sets the value for {@link SessionOptions#getTimeoutMinutes()}.
		 *
		 * @param timeoutMinutes the value for {@link SessionOptions#getTimeoutMinutes()}
		 * @return this builder instance
		 */
		public SessionOptions.Builder setTimeoutMinutes(final PbIntPositive timeoutMinutes)
		{
			return this.setTimeoutMinutes(PbOptional.of(timeoutMinutes));
		}

		/**
		 * Sets the value for {@link SessionOptions#getTimeoutMinutes()}.
		 *
		 * @param timeoutMinutes the value for {@link SessionOptions#getTimeoutMinutes()}
		 * @return this builder instance
		 */
		public SessionOptions.Builder setTimeoutMinutes(final int timeoutMinutes)
		{
			// The int is converted by Increment.valueOf, so any range rule on the minutes is
			// enforced there, not in this builder.
			return this.setTimeoutMinutes(PbIntPositive.valueOf(timeoutMinutes));
		}

		//
		// :setters

		// Builder's methods:
		//

		/**
		 * Configures a new {@link SessionOptions} instance with the values currently set on the builder.
		 *
		 * @return the new instance
		 */
		public SessionOptions build()
		{
			return new SessionOptions(this);
		}

		/**
		 * Returns a {@link Store} containing the values currently set on the builder.<br />
		 * Use {@link SessionOptions#restore(de.galberex.base.Store)} to restore a {@link SessionOptions} instance from
		 * this store.
		 *
		 * @return a store holding this instance's values
		 */
		public PbStore store()
		{
			// Builder store, hashCode, equals and toString all go through build(), so two builders
			// compare by their current values and results change as setters are called. Each call
			// creates a new instance.
			return this.build().store();
		}

		//
		// :Builder's methods

		// Object's methods:
		//

		@Override
		public int hashCode()
		{
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;

			if (!(obj instanceof SessionOptions.Builder))
				return false;

			final SessionOptions.Builder other = (SessionOptions.Builder) obj;

			// Builders are equal only to builders, never to a SessionOptions with the same values,
			// because of the instanceof check above.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}

		//
		// :Object's methods
	}

	/**
	 * Store addresses for the values of {@link SessionOptions}.
	 */
	private enum Values implements PbStoreField
	{

		/**
		 * The key string is persisted in stores; renaming it makes earlier stores restore with an
		 * empty timeout.
		 */
		SESSION_TIMEOUT("sessionTimeout");

		private final PbStoreAddress address;

		/**
		 * Associates the given {@code address} with the instance.
		 *
		 * @param address the value's address
		 */
		Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
