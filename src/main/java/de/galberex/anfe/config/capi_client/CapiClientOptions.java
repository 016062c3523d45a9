/*
 * Holds the client options of a CAPI connection: an optional device name, an optional positive
 * controller index, and a store of every other option it does not recognise. The class is
 * immutable and is created only through its nested Builder, either field by field or with restore,
 * which reads a PbStore. The known addresses are removed from the restored store and the rest is
 * kept as unknown options. store writes the known values and then merges the unknown ones back, so
 * restoring and then storing keeps entries this class never reads. The hash code is computed on
 * first use and cached.
 */
package de.galberex.anfe.config.capi_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiClientOptions
{
	public static CapiClientOptions getDefaultInstance()
	{
		return defaultInstance;
	}

	public static CapiClientOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<String> deviceName;
	private final PbOptional<PbIntPositive> controllerIndex;

	/**
	 * Holds every entry of the restored store except the addresses listed in Values and Stores. It
	 * is empty for instances built from scratch and is written back in store, so options this
	 * class does not model survive a round trip.
	 */
	private final PbStore unknownOptions;

	private CapiClientOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.deviceName = builder.deviceName;
		this.controllerIndex = builder.controllerIndex;

		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<String> getDeviceName()
	{
		return this.deviceName;
	}

	public PbOptional<PbIntPositive> getControllerIndex()
	{
		return this.controllerIndex;
	}

	public PbStore getUnknownOptions()
	{
		return this.unknownOptions;
	}

	/**
	 * Writes a value only for a present optional, so an empty device name or controller index
	 * leaves no entry at all. In the shown code includeDefaults does not change what is written.
	 */
	public PbStore store(final boolean includeDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.deviceName.isPresent())
			storeBuilder.setValue(Values.DEVICE_NAME.getAddress(), this.deviceName.get());

		if (this.controllerIndex.isPresent())
			storeBuilder.setValueInt(Values.CONTROLLER_INDEX.getAddress(), this.controllerIndex.get().intValue());

		// Unknown options are merged after the known values are set. If the stored entries are
		// unchanged, the merged data comes from the same addresses restore removed, so known
		// values and unknown options share no address.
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
		// Zero means "not yet computed". The first call fills the cache. A hash that really is
		// zero is recomputed on every call, but the result stays the same because every field is
		// final.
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

		// The cached hashes are compared only when both objects already computed theirs. Two
		// differing hashes prove the objects differ; equal hashes still need the field-by-field
		// check below.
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
		// Renders the stored form, so the text shows the known values and the unknown options in
		// one store.
		return store(false).toString();
	}

	/**
	 * Has no constants, so the delStore loop in restore runs zero times. Nested stores are
	 * therefore always kept among the unknown options.
	 */
	private static enum Stores implements PbStoreField
	{
		;

		private PbStoreAddress address;

		private Stores(final String address)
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

	/**
	 * These two constants are the addresses this class recognises. restore removes them from the
	 * unknown options, and store writes them.
	 */
	private static enum Values implements PbStoreField
	{
		DEVICE_NAME("deviceName"),
		CONTROLLER_INDEX("controllerIndex");

		private PbStoreAddress address;

		private Values(final String address)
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

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Copies the whole input store and then deletes the recognised addresses from the
			// copy. The input store itself is only read.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (PbStoreField field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());

			for (PbStoreField field : Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());

			{
				final PbOptional<String> deviceName = store.getValue(Values.DEVICE_NAME.getAddress());

				if (deviceName.isPresent())
					builder.setDeviceName(deviceName);
			}

			{
				// The int read from the store is converted to a positive value. The builder field
				// is set only when the conversion yields a value; otherwise it keeps its empty
				// default, and nothing at that address goes to the unknown options, because that
				// address was deleted above.
				final PbOptional<PbIntPositive> controllerIndex = PbIntPositive.fromInt(store.getValueInt(Values.CONTROLLER_INDEX
					.getAddress()));

				if (controllerIndex.isPresent())
					builder.setControllerIndex(controllerIndex);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbOptional<String> deviceName;
		private PbOptional<PbIntPositive> controllerIndex;

		private PbStore unknownOptions;

		/**
		 * A fresh builder has both options empty and no unknown options, which is exactly what the
		 * default instance holds.
		 */
		private Builder()
		{
			this.deviceName = PbOptional.empty();
			this.controllerIndex = PbOptional.empty();

			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes over the source's field references directly. Every field holds an immutable value,
		 * so builder and source can share them.
		 */
		private Builder(final CapiClientOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.deviceName = source.deviceName;
			this.controllerIndex = source.controllerIndex;

			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<String> getDeviceName()
		{
			return this.deviceName;
		}

		public Builder setDeviceName(final PbOptional<String> deviceName)
		{
			PbArguments.checkNotNull(deviceName, "deviceName");

			this.deviceName = deviceName;

			return this;
		}

		/**
		 * Wraps a plain value with PbOptional.of and routes it through the null-checked optional
		 * setter.
		 */
		public Builder setDeviceName(final String deviceName)
		{
			return setDeviceName(PbOptional.of(deviceName));
		}

		public PbOptional<PbIntPositive> getControllerIndex()
		{
			return this.controllerIndex;
		}

		public Builder setControllerIndex(final PbOptional<PbIntPositive> controllerIndex)
		{
			PbArguments.checkNotNull(controllerIndex, "controllerIndex");

			this.controllerIndex = controllerIndex;

			return this;
		}

		public Builder setControllerIndex(final PbIntPositive controllerIndex)
		{
			return setControllerIndex(PbOptional.of(controllerIndex));
		}

		/**
		 * Goes int → PbIntPositive.valueOf → PbOptional, so this overload accepts an int only as
		 * far as PbIntPositive.valueOf accepts it.
		 */
		public Builder setControllerIndex(final int controllerIndex)
		{
			return setControllerIndex(PbIntPositive.valueOf(controllerIndex));
		}

		public PbStore getUnknownOptions()
		{
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		public CapiClientOptions build()
		{
			return new CapiClientOptions(this);
		}

		public PbStore store(final boolean includeDefaults)
		{
			return build().store(includeDefaults);
		}

		/**
		 * Each call builds a temporary instance. Builder equality and hashing therefore follow the
		 * current field values and change as setters are called.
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
	 * Built from an empty builder: both options are empty and the unknown options are the empty
	 * store.
	 */
	private static final CapiClientOptions defaultInstance = new CapiClientOptions(Builder.newInstance());

	/**
	 * This is the lazily filled cache read by hashCode and equals. It is the only non-final field.
	 */
	private int hash;
}
