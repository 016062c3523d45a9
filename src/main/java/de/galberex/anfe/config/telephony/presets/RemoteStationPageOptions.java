/*
 * Immutable value holding the settings of a remote station page: two sets of SIP interconnection
 * types and an optional SipsnHost. Instances are made only through the nested Builder, whose
 * initializers give empty sets and no host. store() writes the fields under the keys in Values,
 * and restore() reads them back through Builder.restore. A default stays in place for any key that
 * is absent or, for the host, for any value that SipsnHost.fromString does not turn into a present
 * result. Equality and hashing cover the three fields, and the hash is cached after its first
 * computation.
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
import de.galberex.xzwo.sipsn.SipsnHost;

public final class RemoteStationPageOptions
{
	/**
	 * Equals Builder.newInstance().build(): both interconnection sets are empty and there is no
	 * host.
	 */
	private static final RemoteStationPageOptions DEFAULT_INSTANCE =
	    new RemoteStationPageOptions(Builder.newInstance());

	public static RemoteStationPageOptions getDefaultInstance()
	{
		return (DEFAULT_INSTANCE);
	}

	public static RemoteStationPageOptions restore(final PbStore store)
	{
		return (Builder.restore(store).build());
	}

	private RemoteStationPageOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.visibleForSipInterconnections = builder.visibleForSipInterconnections;
		this.applyForSipInterconnections = builder.applyForSipInterconnections;
		this.host = builder.host;
	}

	public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections()
	{
		return (this.visibleForSipInterconnections);
	}

	public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections()
	{
		return (this.applyForSipInterconnections);
	}

	public PbOptional<SipsnHost> getHost()
	{
		return (this.host);
	}

	/**
	 * Both sets are written even when empty, so an empty set is stored explicitly rather than left
	 * out.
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

		// The host key appears only when a host is set; restore then leaves the host empty,
		// matching the builder default.
		if (this.host.isPresent())
		{
			storeBuilder.setValue(Values.HOST.getAddress(), this.host.get());
		}

		return (storeBuilder.build());
	}

	/**
	 * Returns a new object of this same class that keeps only the host; both interconnection sets
	 * revert to the builder's empty defaults.
	 */
	public de.galberex.anfe.config.telephony.presets.RemoteStationPageOptions
	        toNodeWizardOptions()
	{
		return (
			de.galberex.anfe.config.telephony.presets.RemoteStationPageOptions.Builder.newInstance()
				.setHost(
					this.host)
				.build());
	}

	public Builder newBuilder()
	{
		return (Builder.copyOf(this));
	}

	/**
	 * Cache for hashCode, where 0 means not yet computed; a combined hash of 0 is recomputed on
	 * each call.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = this.hash;

		if (result == 0)
		{
			// Fold starting at 1: for set hashes v and a and host hash h the result is 31*(31*(31
			// + v) + a) + h; with two empty sets (hash 0 by the Set contract) and h = 5 this gives
			// 29791 + 5 = 29796.
			final int prime = 31;
			result = 1;

			result = prime * result + this.visibleForSipInterconnections.hashCode();
			result = prime * result + this.applyForSipInterconnections.hashCode();
			result = prime * result + this.host.hashCode();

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
		} else if (!(obj instanceof RemoteStationPageOptions))
		{
			return (false);
		} else
		{
			final RemoteStationPageOptions other = (RemoteStationPageOptions)obj;

			// Differing cached hashes end the comparison early; otherwise every field is compared.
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

			if (!this.host.equals(other.host))
			{
				return (false);
			}

			return (true);
		}
	}

	@Override
	public String toString()
	{
		return (store().toString());
	}

	public final static class Builder
	{
		public static Builder newInstance()
		{
			return (new Builder());
		}

		public static Builder copyOf(final RemoteStationPageOptions source)
		{
			return (new Builder(source));
		}

		/**
		 * Each key is applied only when present, and the host text is parsed by
		 * SipsnHost.fromString, so a missing key or an empty parse result leaves the host empty.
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

			final PbOptional<SipsnHost> host =
			    SipsnHost.fromString(
			        store.getValue(Values.HOST.getAddress()));

			if (host.isPresent())
			{
				// The optional itself is passed, which selects the PbOptional overload of setHost.
				builder.setHost(host);
			}

			return (builder);
		}

		/**
		 * Unlike the SIP domain page, both sets default to empty, so a store without these keys
		 * restores to no interconnection types.
		 */
		private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections =
		    ImmutableSet.of();

		private ImmutableSet<SipInterconnectionType> applyForSipInterconnections =
		    ImmutableSet.of();

		private PbOptional<SipsnHost> host = PbOptional.empty();

		private Builder()
		{}

		private Builder(final RemoteStationPageOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.visibleForSipInterconnections = source.visibleForSipInterconnections;
			this.applyForSipInterconnections = source.applyForSipInterconnections;
			this.host = source.host;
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

		public Builder setVisibleForSipInterconnections(
		    final Iterable<SipInterconnectionType> visibleForSipInterconnections)
		{
			PbArguments.checkNotNull(
			    visibleForSipInterconnections, "visibleForSipInterconnections");

			return (setVisibleForSipInterconnections(
			    Sets.immutableEnumSet(visibleForSipInterconnections)));
		}

		/**
		 * At least one element is required here; for an empty set, pass ImmutableSet.of() to the
		 * ImmutableSet overload.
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

		public PbOptional<SipsnHost> getHost()
		{
			return (this.host);
		}

		public Builder setHost(final PbOptional<SipsnHost> host)
		{
			PbArguments.checkNotNull(host, "host");

			this.host = host;
			return (this);
		}

		/**
		 * Wraps the host as present; to clear it, pass PbOptional.empty() to the optional
		 * overload.
		 */
		public Builder setHost(final SipsnHost host)
		{
			return (setHost(PbOptional.of(host)));
		}

		/**
		 * Converts the text with SipsnHost.newInstance and stores the result as a present host.
		 */
		public Builder setHost(final String host)
		{
			return (setHost(SipsnHost.newInstance(host)));
		}

		public RemoteStationPageOptions build()
		{
			return (new RemoteStationPageOptions(this));
		}

		public PbStore store()
		{
			return (build().store());
		}

		/**
		 * Builds a new object on each call, so the value follows every setter change and is not
		 * cached.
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

				// Builders compare equal when the objects they would build are equal.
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
	 * Each constant's string is the key used by both store() and restore(); changing one stops
	 * earlier stores from restoring that field.
	 */
	private enum Values
	    implements
	    PbStoreField
	{
		VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
		APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections"),
		HOST("host");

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

	private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
	private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;
	private final PbOptional<SipsnHost> host;
}
