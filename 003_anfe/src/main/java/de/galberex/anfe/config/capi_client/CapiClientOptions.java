package de.galberex.anfe.config.capi_client;

import de.galberex.base.Arguments;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable option set for a CAPI client. Fields not mapped to a named value are kept in
 * unknownOptions, so a restore followed by a store gives the same entries back.
 */
public final class CapiClientOptions
{
	public static CapiClientOptions getDefaultInstance()
	{
		return defaultInstance;
	}

	public static CapiClientOptions restore(final Store store)
	{
		return Builder.restore(store).build();
	}

	private final Optional<String> deviceName;
	private final Optional<Increment> controllerIndex;

	private final Store unknownOptions;

	private CapiClientOptions(final Builder builder)
	{
		Arguments.checkNotNull(builder, "builder");

		this.deviceName = builder.deviceName;
		this.controllerIndex = builder.controllerIndex;

		this.unknownOptions = builder.unknownOptions;
	}

	public Optional<String> getDeviceName()
	{
		return this.deviceName;
	}

	public Optional<Increment> getControllerIndex()
	{
		return this.controllerIndex;
	}

	public Store getUnknownOptions()
	{
		return this.unknownOptions;
	}

	/**
	 * includeDefaults is not read here; absent optionals are simply left out, so the result is the
	 * same for true and false.
	 */
	public Store store(final boolean includeDefaults)
	{
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		if (this.deviceName.isPresent())
			storeBuilder.setValue(Values.DEVICE_NAME.getAddress(), this.deviceName.get());

		if (this.controllerIndex.isPresent())
			storeBuilder.setValueInt(Values.CONTROLLER_INDEX.getAddress(), this.controllerIndex.get().intValue());

		// Unknown options are merged after the known values. The true flag is passed through to
		// Store.Builder.merge.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// The hash is cached lazily in a non-volatile field. A racing thread at worst recomputes
		// the same value. A real hash of 0 is recomputed on every call.
		int ret = this.hash;

		if (ret == 0)
		{
			final int prime = 31;
			ret = 1;

			ret = prime * ret + this.deviceName.hashCode();
			ret = prime * ret + this.controllerIndex.hashCode();

			ret = prime * ret + this.unknownOptions.hashCode();

			this.hash = ret;
		}

		return ret;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;

		if ( !(obj instanceof CapiClientOptions))
			return false;

		final CapiClientOptions other = (CapiClientOptions) obj;

		// Cached hashes are compared only when both sides have already computed theirs. A zero
		// hash means not yet known, so it cannot rule out equality.
		if (this.hash != 0 && other.hash != 0)
		{
			if (this.hash != other.hash)
				return false;
		}

		if ( !this.deviceName.equals(other.deviceName))
			return false;

		if ( !this.controllerIndex.equals(other.controllerIndex))
			return false;

		if ( !this.unknownOptions.equals(other.unknownOptions))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		return store(false).toString();
	}

	/**
	 * This enum has no constants, so the delStore loop in restore removes nothing. It is kept so
	 * nested stores can be added as constants later.
	 */
	private static enum Stores implements StoreField
	{
		;

		private StoreAddress address;

		private Stores(final String address)
		{
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress()
		{
			return this.address;
		}
	}

	private static enum Values implements StoreField
	{
		DEVICE_NAME("deviceName"),
		CONTROLLER_INDEX("controllerIndex");

		private StoreAddress address;

		private Values(final String address)
		{
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress()
		{
			return this.address;
		}
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final CapiClientOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Copies the whole store, then deletes every known address from the copy. What remains
		 * becomes unknownOptions, so known keys are never stored twice.
		 */
		public static Builder restore(final Store store)
		{
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Store.Builder unknownOptionsBuilder = store.newBuilder();

			for (StoreField field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());

			for (StoreField field : Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());

			{
				final Optional<String> deviceName = store.getValue(Values.DEVICE_NAME.getAddress());

				if (deviceName.isPresent())
					builder.setDeviceName(deviceName);
			}

			{
				// An absent value passes an empty Optional through Increment.fromInt. The
				// builder's empty default is then kept.
				final Optional<Increment> controllerIndex = Increment.fromInt(store.getValueInt(Values.CONTROLLER_INDEX
					.getAddress()));

				if (controllerIndex.isPresent())
					builder.setControllerIndex(controllerIndex);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private Optional<String> deviceName;
		private Optional<Increment> controllerIndex;

		private Store unknownOptions;

		private Builder()
		{
			this.deviceName = Optional.empty();
			this.controllerIndex = Optional.empty();

			this.unknownOptions = Store.getEmptyInstance();
		}

		private Builder(final CapiClientOptions source)
		{
			Arguments.checkNotNull(source, "source");

			this.deviceName = source.deviceName;
			this.controllerIndex = source.controllerIndex;

			this.unknownOptions = source.unknownOptions;
		}

		public Optional<String> getDeviceName()
		{
			return this.deviceName;
		}

		public Builder setDeviceName(final Optional<String> deviceName)
		{
			Arguments.checkNotNull(deviceName, "deviceName");

			this.deviceName = deviceName;

			return this;
		}

		public Builder setDeviceName(final String deviceName)
		{
			return setDeviceName(Optional.of(deviceName));
		}

		public Optional<Increment> getControllerIndex()
		{
			return this.controllerIndex;
		}

		public Builder setControllerIndex(final Optional<Increment> controllerIndex)
		{
			Arguments.checkNotNull(controllerIndex, "controllerIndex");

			this.controllerIndex = controllerIndex;

			return this;
		}

		public Builder setControllerIndex(final Increment controllerIndex)
		{
			return setControllerIndex(Optional.of(controllerIndex));
		}

		public Builder setControllerIndex(final int controllerIndex)
		{
			return setControllerIndex(Increment.valueOf(controllerIndex));
		}

		public Store getUnknownOptions()
		{
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final Store unknownOptions)
		{
			Arguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public CapiClientOptions build()
		{
			return new CapiClientOptions(this);
		}

		public Store store(final boolean includeDefaults)
		{
			return build().store(includeDefaults);
		}

		/**
		 * Equality and hashing go through build(), so two builders are equal exactly when the
		 * options they would build are equal.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;

			if ( !(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	/**
	 * Declared after the nested enums and Builder. This static runs once the class initializes; it
	 * uses only Builder.newInstance, which needs no other statics of this class.
	 */
	private static final CapiClientOptions defaultInstance = new CapiClientOptions(Builder.newInstance());

	/**
	 * 0 means the hash has not been computed yet; see hashCode.
	 */
	private int hash;
}
