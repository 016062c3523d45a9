/*
 * An immutable bundle of options for a numberValidation route supervision probe. It holds nested
 * route supervision, HTTP client, network security profile and network controller options, a
 * telephone address and a maximum duration in seconds. Instances come only from the Builder, whose
 * fields start at defaults (an empty TelAddress and a duration of 3), can be filled from a
 * PbStore, and are handed to the private constructor. store writes each nested option as a
 * sub-store plus the duration value, while toXzwoBuilder turns each nested part into its xzwo
 * counterpart. equals and hashCode cover all six fields, and the hash is cached after it is first
 * computed.
 */
package de.galberex.anfe.route_supervision;

import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * numberValidation route supervision probe options.
 * 
 * @see Store
 * @see StoreAddress
 */
public class NumberValidationRouteSupervisionProbeOptions
{
	/**
	 * This is a shared instance built from a fresh Builder, so every field holds its default.
	 */
	public static NumberValidationRouteSupervisionProbeOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Entries missing from the store fall back to the Builder defaults instead of failing.
	 */
	public static NumberValidationRouteSupervisionProbeOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Fields are copied by reference. The Builder starts each field non-null and every setter
	 * rejects null, so none of these fields can be null.
	 */
	private NumberValidationRouteSupervisionProbeOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.numberValidationRouteSupervisionOptions = builder.numberValidationRouteSupervisionOptions;
		this.httpClientOptions = builder.httpClientOptions;
		this.insStackOptions = builder.insStackOptions;
		this.inOptions = builder.inOptions;
		this.telAddress = builder.telAddress;
		this.maxDurationSeconds = builder.maxDurationSeconds;
	}

	/**
	 * Only the network security profile options receive includePrivateData, while the other nested
	 * options get only includeDefaults. The telephone address and the duration are written every
	 * time, even when they hold their defaults.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.NUMVALRT_OPTIONS.getAddress(), this.numberValidationRouteSupervisionOptions.store(includeDefaults));
		storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), this.httpClientOptions.store(includeDefaults));
		storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.store(includeDefaults, includePrivateData));
		storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), this.inOptions.store(includeDefaults));
		storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), this.telAddress.store());

		storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(), maxDurationSeconds.intValue());

		return storeBuilder.build();
	}

	public NumvalrtRouteSvProbeOptions toXzwo()
	{
		return toXzwoBuilder().build();
	}

	/**
	 * The builder is returned unbuilt so that callers can change xzwo settings before calling
	 * build. toXzwo builds it directly.
	 */
	public NumvalrtRouteSvProbeOptions.Builder toXzwoBuilder()
	{
		final NumvalrtRouteSvProbeOptions.Builder builder = NumvalrtRouteSvProbeOptions.Builder.newInstance();
		builder.setNumvalrtOptions(this.numberValidationRouteSupervisionOptions.toXzwo());
		builder.setHttpClientOptions(this.httpClientOptions.toXzwo());
		builder.setInsStackOptions(this.insStackOptions.toXzwo());
		builder.setInOptions(this.inOptions.toXzwo());
		// The telephone address and duration are passed on unchanged, because they are already the
		// types the xzwo builder takes. The other four parts are converted with toXzwo.
		builder.setTelAddress(this.telAddress);
		builder.setMaxDurationSeconds(this.maxDurationSeconds);
		return builder;
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// A cached value of 0 means the hash has not been computed yet. A hash that really comes
		// out as 0 is therefore recomputed on every call.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.numberValidationRouteSupervisionOptions.hashCode();
			result = prime * result + this.httpClientOptions.hashCode();
			result = prime * result + this.insStackOptions.hashCode();
			result = prime * result + this.inOptions.hashCode();
			result = prime * result + this.telAddress.hashCode();
			result = prime * result + this.maxDurationSeconds.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof NumberValidationRouteSupervisionProbeOptions))
		{
			return false;
		}

		final NumberValidationRouteSupervisionProbeOptions other = (NumberValidationRouteSupervisionProbeOptions) obj;
		// This is a shortcut that applies only when both hashes are already cached: differing
		// hashes prove the objects are unequal without comparing fields. When either hash is 0,
		// the field-by-field comparison decides.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}

		if (!this.numberValidationRouteSupervisionOptions.equals(other.numberValidationRouteSupervisionOptions))
		{
			return false;
		}

		if (!this.httpClientOptions.equals(other.httpClientOptions))
		{
			return false;
		}

		if (!this.insStackOptions.equals(other.insStackOptions))
		{
			return false;
		}

		if (!this.inOptions.equals(other.inOptions))
		{
			return false;
		}

		if (!this.telAddress.equals(other.telAddress))
		{
			return false;
		}

		if (!this.maxDurationSeconds.equals(other.maxDurationSeconds))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The text is the store form without defaults and without private data, so it leaves out
		// the private data of the network security profile options.
		return this.store(false, false).toString();
	}

	/**
	 * These are the store addresses of the scalar values, which are written with setValueInt.
	 */
	private enum Values implements PbStoreField
	{
		MAX_DURATION_SECONDS("maxDurationSeconds"),
		;

		private final PbStoreAddress address;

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

	/**
	 * These are the store addresses of the nested sub-stores. The INS_STACK_OPTIONS and IN_OPTIONS
	 * entries hold the network security profile options and the network controller options.
	 */
	private enum Stores implements PbStoreField
	{
		NUMVALRT_OPTIONS("numberValidationRouteSupervisionOptions"),
		HTTP_CLIENT_OPTIONS("httpClientOptions"),
		INS_STACK_OPTIONS("insStackOptions"),
		IN_OPTIONS("inOptions"),
		TEL_ADDRESS("telAddress"),
		;

		private final PbStoreAddress address;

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

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * The copy shares the source's nested option objects instead of duplicating them.
		 */
		public static Builder copyOf(final NumberValidationRouteSupervisionProbeOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Each entry is restored on its own, and an absent sub-store or value leaves that field at
		 * its Builder default.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> numberValidationRouteSupervisionOptionsStore = store.getStore(Stores.NUMVALRT_OPTIONS.getAddress());
			if (numberValidationRouteSupervisionOptionsStore.isPresent())
			{
				builder.setNumberValidationRouteSupervisionOptions(NumberValidationRouteSupervisionOptions.restore(numberValidationRouteSupervisionOptionsStore.get()));
			}

			final PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
			if (httpClientOptionsStore.isPresent())
			{
				builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
			}

			final PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (insStackOptionsStore.isPresent())
			{
				// The "insStackOptions" sub-store is restored as NetworkSecurityProfileOptions,
				// and the "inOptions" sub-store below as NetworkControllerOptions.
				builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(insStackOptionsStore.get()));
			}

			final PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptionsStore.isPresent())
			{
				builder.setNetworkControllerOptions(NetworkControllerOptions.restore(inOptionsStore.get()));
			}

			final PbOptional<PbStore> telAddressStore = store.getStore(Stores.TEL_ADDRESS.getAddress());
			if (telAddressStore.isPresent())
			{
				// If TelAddress.restore throws, the exception is ignored and the field stays at
				// the empty telephone address.
				try
				{
					builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
				}
				catch (PbRestorationException renderedUnreachable)
				{
				}
			}

			// When fromInt yields no value, the duration stays at its default of 3.
			final PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
			if (maxDurationSeconds.isPresent())
			{
				builder.setMaxDurationSeconds(maxDurationSeconds.get());
			}

			return builder;
		}

		private Builder()
		{
		}

		private Builder(final NumberValidationRouteSupervisionProbeOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.numberValidationRouteSupervisionOptions = source.numberValidationRouteSupervisionOptions;
			this.httpClientOptions = source.httpClientOptions;
			this.insStackOptions = source.insStackOptions;
			this.inOptions = source.inOptions;
			this.telAddress = source.telAddress;
			this.maxDurationSeconds = source.maxDurationSeconds;
		}

		public NumberValidationRouteSupervisionOptions getNumberValidationRouteSupervisionOptions()
		{
			return this.numberValidationRouteSupervisionOptions;
		}

		/**
		 * option for numberValidation route supervision.
		 * 
		 * @param numberValidationRouteSupervisionOptions
		 *            the numberValidation route supervision options.
		 */
		public Builder setNumberValidationRouteSupervisionOptions(final NumberValidationRouteSupervisionOptions numberValidationRouteSupervisionOptions)
		{
			PbArguments.checkNotNull(numberValidationRouteSupervisionOptions, "numberValidationRouteSupervisionOptions");
			this.numberValidationRouteSupervisionOptions = numberValidationRouteSupervisionOptions;
			return this;
		}

		public HttpClientOptions getHttpClientOptions()
		{
			return this.httpClientOptions;
		}

		/**
		 * the HTTP client options
		 * 
		 * @param httpClientOptions
		 *            the HTTP client options
		 * @return this
		 */
		public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions)
		{
			PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
			this.httpClientOptions = httpClientOptions;
			return this;
		}

		public NetworkSecurityProfileOptions getNetworkSecurityProfileOptions()
		{
			return this.insStackOptions;
		}

		/**
		 * the ins stack options
		 * 
		 * @param insStackOptions
		 *            the ins stack options
		 * @return this
		 */
		public Builder setNetworkSecurityProfileOptions(final NetworkSecurityProfileOptions insStackOptions)
		{
			PbArguments.checkNotNull(insStackOptions, "insStackOptions");
			this.insStackOptions = insStackOptions;
			return this;
		}

		public NetworkControllerOptions getNetworkControllerOptions()
		{
			return this.inOptions;
		}

		/**
		 * the in options
		 * 
		 * @param inOptions
		 *            the in options
		 * @return this
		 */
		public Builder setNetworkControllerOptions(final NetworkControllerOptions inOptions)
		{
			PbArguments.checkNotNull(inOptions, "inOptions");
			this.inOptions = inOptions;
			return this;
		}

		public TelAddress getTelAddress()
		{
			return this.telAddress;
		}

		public Builder setTelAddress(final TelAddress telAddress)
		{
			PbArguments.checkNotNull(telAddress, "telAddress");
			this.telAddress = telAddress;
			return this;
		}

		public PbIntUnsigned getMaxDurationSeconds()
		{
			return maxDurationSeconds;
		}

		public Builder setMaxDurationSeconds(final PbIntUnsigned maxDurationSeconds)
		{
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}

		public NumberValidationRouteSupervisionProbeOptions build()
		{
			return new NumberValidationRouteSupervisionProbeOptions(this);
		}

		/**
		 * This builds a snapshot and stores that, so the result reflects the current builder
		 * state.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData)
		{
			return this.build().store(includeDefaults, includePrivateData);
		}

		@Override
		public int hashCode()
		{
			// hashCode, equals and toString each build a fresh instance, so two builders are equal
			// when they would build equal options. A builder's hash changes after any setter call.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			if (!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}

		/**
		 * These are the defaults for a new Builder. A value that restore or a setter does not
		 * replace ends up in the built instance.
		 */
		private NumberValidationRouteSupervisionOptions numberValidationRouteSupervisionOptions = NumberValidationRouteSupervisionOptions.getDefaultInstance();
		private HttpClientOptions httpClientOptions = HttpClientOptions.getDefaultInstance();
		private NetworkSecurityProfileOptions insStackOptions = NetworkSecurityProfileOptions.getDefaultInstance();
		private NetworkControllerOptions inOptions = NetworkControllerOptions.getDefaultInstance();
		private TelAddress telAddress = TelAddress.getEmptyInstance();
		/**
		 * The probe's maximum duration defaults to 3 seconds.
		 */
		private PbIntUnsigned maxDurationSeconds = PbIntUnsigned.valueOf(3);
	}

	/**
	 * This instance is created through the private constructor from a fresh Builder, so it carries
	 * only defaults.
	 */
	private static final NumberValidationRouteSupervisionProbeOptions DEFAULT_INSTANCE = new NumberValidationRouteSupervisionProbeOptions(Builder
			.newInstance());

	private final NumberValidationRouteSupervisionOptions numberValidationRouteSupervisionOptions;
	private final HttpClientOptions httpClientOptions;
	private final NetworkSecurityProfileOptions insStackOptions;
	private final NetworkControllerOptions inOptions;
	private final TelAddress telAddress;
	private final PbIntUnsigned maxDurationSeconds;

	// cached hash code, 0 until first computed
	private int hash;
}
