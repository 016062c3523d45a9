/*
 * Immutable value holding the settings of a remote SIP domain page: two sets of SIP
 * interconnection types, an auto-adjustment mode, an optional description and nested SIP domain
 * options. Instances are made only through the nested Builder, whose field initializers supply the
 * defaults, and the private constructor takes the builder's current field values, so later builder
 * changes leave a built object untouched. store() flattens the object into a PbStore under the
 * keys named in Values and Stores. restore() reads those keys back through Builder.restore and
 * keeps the builder default for any key that is absent. Equality and hashing cover all five
 * fields, and the hash is computed lazily and cached.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RemoteSipDomainPageOptions
{
	/**
	 * Built from an untouched builder, so it equals Builder.newInstance().build(): both
	 * interconnection sets hold TRUNK and REGISTRATION, the adjustment is NONE, there is no
	 * description and the SIP domain is the default one.
	 */
	private static final RemoteSipDomainPageOptions DEFAULT_INSTANCE =
	    new RemoteSipDomainPageOptions(Builder.newInstance());

	public static RemoteSipDomainPageOptions getDefaultInstance()
	{
		return (DEFAULT_INSTANCE);
	}

	public static RemoteSipDomainPageOptions restore(final PbStore store)
	{
		return (Builder.restore(store).build());
	}

	private RemoteSipDomainPageOptions(final Builder builder)
	{
		// Every builder setter rejects null, and hashCode and equals dereference each field
		// without a null test.
		PbArguments.checkNotNull(builder, "builder");

		this.visibleForSipInterconnections = builder.visibleForSipInterconnections;
		this.applyForSipInterconnections = builder.applyForSipInterconnections;
		this.sipDomainAutoAdjustment = builder.sipDomainAutoAdjustment;
		this.sipDomainDescription = builder.sipDomainDescription;
		this.sipDomain = builder.sipDomain;
	}

	public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections()
	{
		return (this.visibleForSipInterconnections);
	}

	public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections()
	{
		return (this.applyForSipInterconnections);
	}

	public RemoteSipDomainAutoAdjustment getSipDomainAutoAdjustment()
	{
		return (this.sipDomainAutoAdjustment);
	}

	public PbOptional<String> getSipDomainDescription()
	{
		return (this.sipDomainDescription);
	}

	public SipDomainOptions getSipDomain()
	{
		return (this.sipDomain);
	}

	/**
	 * Both interconnection sets and the adjustment mode are always written, even when they equal
	 * the defaults; the SIP domain goes in as a nested store under its own address.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(
		    Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(),
		    PbIdEnumSets.toString(this.visibleForSipInterconnections));

		storeBuilder.setValue(
		    Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(),
		    PbIdEnumSets.toString(this.applyForSipInterconnections));

		storeBuilder.setValue(
		    Values.SIP_DOMAIN_AUTO_ADJUSTMENT.getAddress(),
		    this.sipDomainAutoAdjustment);

		// An empty description leaves the key out, and restore then keeps the builder's empty
		// default, so the absence survives a round trip.
		if (this.sipDomainDescription.isPresent())
		{
			storeBuilder.setValue(
			    Values.SIP_DOMAIN_DESCRIPTION.getAddress(),
			    this.sipDomainDescription.get());
		}

		storeBuilder.setStore(
		    Stores.SIP_DOMAIN.getAddress(), this.sipDomain.store());

		return (storeBuilder.build());
	}

	/**
	 * Returns a fresh object of this same class that keeps only the SIP domain; the
	 * interconnection sets, the adjustment mode and the description are not copied and take the
	 * builder defaults.
	 */
	public de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions
	        toNodeWizardOptions()
	{
		return (
		    de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions.Builder.newInstance()
		        .setSipDomain(
		            this.sipDomain)
		        .build());
	}

	public Builder newBuilder()
	{
		return (Builder.copyOf(this));
	}

	/**
	 * Cache for hashCode, where 0 means not yet computed; a combined hash that happens to be 0 is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = this.hash;

		if (result == 0)
		{
			// Each step is result = 31 * result + fieldHash, starting at 1, and int overflow
			// wraps; if all five field hashes were 0, the result would be 31^5 = 28629151.
			final int prime = 31;
			result = 1;

			result = prime * result + this.visibleForSipInterconnections.hashCode();
			result = prime * result + this.applyForSipInterconnections.hashCode();
			result = prime * result + this.sipDomainAutoAdjustment.hashCode();
			result = prime * result + this.sipDomainDescription.hashCode();
			result = prime * result + this.sipDomain.hashCode();

			this.hash = result;
		}

		return (result);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return (true);
		} else if (!(obj instanceof RemoteSipDomainPageOptions))
		{
			return (false);
		} else
		{
			final RemoteSipDomainPageOptions other = (RemoteSipDomainPageOptions)obj;

			// Two differing cached hashes prove inequality and skip the field comparisons; if
			// either side has not computed its hash yet, all fields are compared.
			if ((this.hash != 0) && (other.hash != 0))
			{
				if (this.hash != other.hash)
				{
					return (false);
				}
			}

			if (!this.visibleForSipInterconnections.equals(other.visibleForSipInterconnections))
			{
				return (false);
			}

			if (!this.applyForSipInterconnections.equals(other.applyForSipInterconnections))
			{
				return (false);
			}

			if (!this.sipDomainAutoAdjustment.equals(other.sipDomainAutoAdjustment))
			{
				return (false);
			}

			if (!this.sipDomainDescription.equals(other.sipDomainDescription))
			{
				return (false);
			}

			if (!this.sipDomain.equals(other.sipDomain))
			{
				return (false);
			}

			return (true);
		}
	}

	@Override
	public String toString()
	{
		// Shows exactly what store() writes, including the omission of an absent description.
		return (store().toString());
	}

	public final static class Builder
	{
		public static Builder newInstance()
		{
			return (new Builder());
		}

		public static Builder copyOf(final RemoteSipDomainPageOptions source)
		{
			return (new Builder(source));
		}

		/**
		 * Each key is read on its own and applied only if present, so a partial store overrides
		 * just the fields it contains and leaves the rest at the builder defaults.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> visibleForSipInterconnectionsStr =
			    store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());

			if (visibleForSipInterconnectionsStr.isPresent())
			{
				final ImmutableSet<SipInterconnectionType> visibleForSipInterconnectionTypes =
				    PbIdEnumSets.parseEnums(
				        visibleForSipInterconnectionsStr,
				        SipInterconnectionType.values(),
				        SipInterconnectionType.class);

				builder.setVisibleForSipInterconnections(visibleForSipInterconnectionTypes);
			}

			final PbOptional<String> applyForSipInterconnectionsStr =
			    store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());

			if (applyForSipInterconnectionsStr.isPresent())
			{
				final ImmutableSet<SipInterconnectionType> applyForSipInterconnectionTypes =
				    PbIdEnumSets.parseEnums(
				        applyForSipInterconnectionsStr,
				        SipInterconnectionType.values(),
				        SipInterconnectionType.class);

				builder.setApplyForSipInterconnections(applyForSipInterconnectionTypes);
			}

			// The raw optional is handed to fromString even when the key is absent; only a present
			// result replaces the NONE default.
			final PbOptional<RemoteSipDomainAutoAdjustment> sipDomainAutoAdjustment =
			    RemoteSipDomainAutoAdjustment.fromString(
			        store.getValue(Values.SIP_DOMAIN_AUTO_ADJUSTMENT.getAddress()));

			if (sipDomainAutoAdjustment.isPresent())
			{
				builder.setSipDomainAutoAdjustment(sipDomainAutoAdjustment.get());
			}

			final PbOptional<String> sipDomainDescription =
			    store.getValue(Values.SIP_DOMAIN_DESCRIPTION.getAddress());

			if (sipDomainDescription.isPresent())
			{
				builder.setSipDomainDescription(sipDomainDescription.get());
			}

			final PbOptional<PbStore> sipDomainStore =
			    store.getStore(Stores.SIP_DOMAIN.getAddress());

			if (sipDomainStore.isPresent())
			{
				// The nested store is restored by SipDomainOptions itself; without that store the
				// default SIP domain stays in place.
				builder.setSipDomain(SipDomainOptions.restore(sipDomainStore.get()));
			}

			return (builder);
		}

		/**
		 * Both sets default to TRUNK and REGISTRATION rather than to an empty set, and restore
		 * relies on these defaults whenever a key is missing.
		 */
		private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections =
		    Sets.immutableEnumSet(
		        SipInterconnectionType.TRUNK,
		        SipInterconnectionType.REGISTRATION);

		private ImmutableSet<SipInterconnectionType> applyForSipInterconnections =
		    Sets.immutableEnumSet(
		        SipInterconnectionType.TRUNK,
		        SipInterconnectionType.REGISTRATION);

		private RemoteSipDomainAutoAdjustment sipDomainAutoAdjustment =
		    RemoteSipDomainAutoAdjustment.NONE;

		private PbOptional<String> sipDomainDescription = PbOptional.empty();

		private SipDomainOptions sipDomain = SipDomainOptions.getDefaultInstance();

		private Builder()
		{}

		/**
		 * Takes the source's field values as they are, so building without any setter call gives
		 * an object equal to the source.
		 */
		private Builder(final RemoteSipDomainPageOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.visibleForSipInterconnections = source.visibleForSipInterconnections;
			this.applyForSipInterconnections = source.applyForSipInterconnections;
			this.sipDomainAutoAdjustment = source.sipDomainAutoAdjustment;
			this.sipDomainDescription = source.sipDomainDescription;
			this.sipDomain = source.sipDomain;
		}

		public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections()
		{
			return (this.visibleForSipInterconnections);
		}

		public Builder setVisibleForSipInterconnections(
		    final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    visibleForSipInterconnections, "visibleForSipInterconnections");

			this.visibleForSipInterconnections = visibleForSipInterconnections;
			return (this);
		}

		/**
		 * Guava's immutableEnumSet drops duplicates and orders the elements by enum declaration,
		 * so passing TRUNK twice stores a one-element set.
		 */
		public Builder setVisibleForSipInterconnections(
		    final Iterable<SipInterconnectionType> visibleForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    visibleForSipInterconnections, "visibleForSipInterconnections");

			return (setVisibleForSipInterconnections(
			    Sets.immutableEnumSet(visibleForSipInterconnections)));
		}

		/**
		 * A first element is required, so this overload cannot express an empty set; use the
		 * Iterable or ImmutableSet overload for that.
		 */
		public Builder setVisibleForSipInterconnections(
		    final SipInterconnectionType visibleForSipInterconnections0,
		    final SipInterconnectionType... otherVisibleForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    visibleForSipInterconnections0, "visibleForSipInterconnections0");

			PbArguments.checkNotNull(
			    otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");

			return (setVisibleForSipInterconnections(
			    Sets.immutableEnumSet(
			        visibleForSipInterconnections0,
			        otherVisibleForSipInterconnections)));
		}

		public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections()
		{
			return (this.applyForSipInterconnections);
		}

		public Builder setApplyForSipInterconnections(
		    final ImmutableSet<SipInterconnectionType> applyForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    applyForSipInterconnections, "applyForSipInterconnections");

			this.applyForSipInterconnections = applyForSipInterconnections;
			return (this);
		}

		public Builder setApplyForSipInterconnections(
		    final Iterable<SipInterconnectionType> applyForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    applyForSipInterconnections, "applyForSipInterconnections");

			return (setApplyForSipInterconnections(
			    Sets.immutableEnumSet(applyForSipInterconnections)));
		}

		public Builder setApplyForSipInterconnections(
		    final SipInterconnectionType applyForSipInterconnections0,
		    final SipInterconnectionType... otherApplyForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    applyForSipInterconnections0, "applyForSipInterconnections0");

			PbArguments.checkNotNull(
			    otherApplyForSipInterconnections, "otherApplyForSipInterconnections");

			return (setApplyForSipInterconnections(
			    Sets.immutableEnumSet(
			        applyForSipInterconnections0,
			        otherApplyForSipInterconnections)));
		}

		public RemoteSipDomainAutoAdjustment getSipDomainAutoAdjustment()
		{
			return (this.sipDomainAutoAdjustment);
		}

		public Builder setSipDomainAutoAdjustment(
		    final RemoteSipDomainAutoAdjustment sipDomainAutoAdjustment)
		{
			PbArguments.checkNotNull(sipDomainAutoAdjustment, "sipDomainAutoAdjustment");
			this.sipDomainAutoAdjustment = sipDomainAutoAdjustment;
			return (this);
		}

		public PbOptional<String> getSipDomainDescription()
		{
			return (this.sipDomainDescription);
		}

		public Builder setSipDomainDescription(final PbOptional<String> sipDomainDescription)
		{
			PbArguments.checkNotNull(sipDomainDescription, "sipDomainDescription");
			this.sipDomainDescription = sipDomainDescription;
			return (this);
		}

		/**
		 * Wraps the text as a present description; to clear it, pass PbOptional.empty() to the
		 * other overload.
		 */
		public Builder setSipDomainDescription(final String sipDomainDescription)
		{
			return (setSipDomainDescription(PbOptional.of(sipDomainDescription)));
		}

		public SipDomainOptions getSipDomain()
		{
			return (this.sipDomain);
		}

		public Builder setSipDomain(final SipDomainOptions sipDomain)
		{
			PbArguments.checkNotNull(sipDomain, "sipDomain");
			this.sipDomain = sipDomain;
			return (this);
		}

		public RemoteSipDomainPageOptions build()
		{
			return (new RemoteSipDomainPageOptions(this));
		}

		public PbStore store()
		{
			return (build().store());
		}

		/**
		 * Builds a new object on every call, so the value is never cached and changes whenever a
		 * setter changes a field.
		 */
		@Override
		public int hashCode()
		{
			return (build().hashCode());
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return (true);
			} else if (!(obj instanceof Builder))
			{
				return (false);
			} else
			{
				final Builder other = (Builder)obj;

				// Two builders are equal when the objects they would build are equal.
				return (this.build().equals(other.build()));
			}
		}

		@Override
		public String toString()
		{
			return (build().toString());
		}
	}

	/**
	 * Each constant's string is the key that store() writes and restore() reads; if one is
	 * changed, earlier stores no longer restore that field and it falls back to its default.
	 */
	private enum Values
	    implements
	    PbStoreField
	{
		VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
		APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections"),
		SIP_DOMAIN_AUTO_ADJUSTMENT("sipDomainAutoAdjustment"),
		SIP_DOMAIN_DESCRIPTION("sipDomainDescription");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return (this.address);
		}
	}

	/**
	 * Kept apart from Values because the SIP domain is written and read with setStore and getStore
	 * as a nested store, not as a single value.
	 */
	private enum Stores
	    implements
	    PbStoreField
	{
		SIP_DOMAIN("sipDomain");

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return (this.address);
		}
	}

	private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
	private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;
	private final RemoteSipDomainAutoAdjustment sipDomainAutoAdjustment;
	private final PbOptional<String> sipDomainDescription;
	private final SipDomainOptions sipDomain;
}
