/*
 * An immutable record of one transport connection's optional target IRI, up flag, name and load,
 * created only through the nested mutable Builder because the constructor is private. Values come
 * from a SipProxyTransportConnectionState, from a PbStore written by store(), or from the builder
 * defaults. store() writes each field under the address of its Values constant, and
 * Builder.restore reads them back, keeping a default for any entry that yields nothing. hashCode
 * is computed lazily and cached in hash, and equals uses two cached hashes as a quick reject
 * before comparing fields.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.SipProxyTransportConnectionLoad;
import de.galberex.anynodemon.status.SipProxyTransportConnectionState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class MonitorRequestRouterTransportConnectionState
{
	/**
	 * Built from a fresh builder, so it holds an empty IRI, transportUp false, an empty name and
	 * load UNKNOWN.
	 */
	private static final MonitorRequestRouterTransportConnectionState DEFAULT_INSTANCE = new MonitorRequestRouterTransportConnectionState(Builder.newInstance());

	public static MonitorRequestRouterTransportConnectionState getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static MonitorRequestRouterTransportConnectionState restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	public static MonitorRequestRouterTransportConnectionState newInstance(SipProxyTransportConnectionState status)
	{
		return Builder.newInstance(status).build();
	}

	// ----------------------------------------------------------------------------------

	private enum Values implements PbStoreField
	{
		/**
		 * Written to a store only when the IRI is present, so a stored record may lack this key.
		 */
		TRANSPORT_TARGET_IRI("transportTargetIri"),

		TRANSPORT_UP("transportUp"),
		TRANSPORT_NAME("transportName"),
		TRANSPORT_LOAD("transportLoad");

		private final PbStoreAddress address;

		/**
		 * Each constant turns its key string into a PbStoreAddress once, when the enum is
		 * initialized; a null key is rejected.
		 */
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	// ----------------------------------------------------------------------------------

	private final PbOptional<SipsnIri> transportTargetIri;

	private final Boolean transportUp;
	private final String transportName;
	private final SipProxyTransportConnectionLoad transportLoad;

	/**
	 * Cache for hashCode; 0 means not yet computed. A real hash of 0 is recomputed on each call
	 * but is still correct, since all fields are final.
	 */
	private int hash;

	private MonitorRequestRouterTransportConnectionState(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.transportTargetIri = builder.transportTargetIri;
		this.transportUp = builder.transportUp;
		this.transportName = builder.transportName;
		this.transportLoad = builder.transportLoad;
	}

	// ----------------------------------------------------------------------------------

	public PbOptional<SipsnIri> getTransportTargetIri()
	{
		return transportTargetIri;
	}

	public Boolean getTransportUp()
	{
		return transportUp;
	}

	public String getTransportName()
	{
		return transportName;
	}

	public SipProxyTransportConnectionLoad getTransportLoad()
	{
		return transportLoad;
	}

	// ----------------------------------------------------------------------------------

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Skipping an absent IRI lets restore leave the builder's empty default in place, so an
		// empty IRI survives a store and restore round trip.
		if (transportTargetIri.isPresent())
			storeBuilder.setValue(Values.TRANSPORT_TARGET_IRI.getAddress(), (Object) transportTargetIri.get());

		storeBuilder.setValueBool(Values.TRANSPORT_UP.getAddress(), transportUp);
		storeBuilder.setValue(Values.TRANSPORT_NAME.getAddress(), transportName);
		storeBuilder.setValue(Values.TRANSPORT_LOAD.getAddress(), transportLoad);

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		int result = hash;

		// The 0 sentinel triggers the computation on the first call and on every call whose true
		// hash is 0.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;

			// No null check is needed here: the builder defaults and every setter keep all four
			// fields non-null.
			result = prime * result + transportTargetIri.hashCode();

			result = prime * result + transportUp.hashCode();
			result = prime * result + transportName.hashCode();
			result = prime * result + transportLoad.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof MonitorRequestRouterTransportConnectionState))
			return false;

		final MonitorRequestRouterTransportConnectionState other = (MonitorRequestRouterTransportConnectionState) obj;
		// Equal values always have equal hashes, so two computed hashes that differ prove
		// inequality without comparing fields; a 0 means not computed, so the shortcut is skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!transportTargetIri.equals(other.transportTargetIri))
			return false;

		if (!transportUp.equals(other.transportUp))
			return false;

		if (!transportName.equals(other.transportName))
			return false;

		if (!transportLoad.equals(other.transportLoad))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		// Builds a full PbStore on every call, so the text shows the same keys that store()
		// writes.
		return store().toString();
	}

	// ----------------------------------------------------------------------------------

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Copies the four fields through the setters, so a null from any status getter is rejected
		 * by that setter's null check.
		 */
		public static Builder newInstance(SipProxyTransportConnectionState status)
		{
			final Builder builder = newInstance();

			builder.setTransportTargetIri(status.getTransportTargetIri())
					.setTransportUp(status.getTransportUp())
					.setTransportName(status.getTransportName())
					.setTransportLoad(status.getTransportLoad());

			return builder;
		}

		public static Builder copyOf(MonitorRequestRouterTransportConnectionState source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The stored string, if any, goes to SipsnIri.fromString; when that yields no IRI, the
			// builder keeps its empty default.
			PbOptional<SipsnIri> transportTargetIri = SipsnIri.fromString(store.getValue(Values.TRANSPORT_TARGET_IRI.getAddress()));
			if (transportTargetIri.isPresent())
				builder.setTransportTargetIri(transportTargetIri);

			// A missing boolean keeps the FALSE default.
			PbOptional<Boolean> transportUp = store.getValueBool(Values.TRANSPORT_UP.getAddress());
			if (transportUp.isPresent())
				builder.setTransportUp(transportUp.get());

			PbOptional<String> transportName = store.getValue(Values.TRANSPORT_NAME.getAddress());
			if (transportName.isPresent())
				builder.setTransportName(transportName.get());

			// A missing entry, or one that fromString does not turn into a load, keeps UNKNOWN.
			PbOptional<SipProxyTransportConnectionLoad> transportLoad = SipProxyTransportConnectionLoad.fromString(store.getValue(Values.TRANSPORT_LOAD.getAddress()));
			if (transportLoad.isPresent())
				builder.setTransportLoad(transportLoad.get());

			return builder;
		}

		private PbOptional<SipsnIri> transportTargetIri;

		private Boolean transportUp;
		private String transportName;
		private SipProxyTransportConnectionLoad transportLoad;

		/**
		 * These defaults keep every field non-null, which hashCode and equals on the built value
		 * depend on.
		 */
		private Builder()
		{
			this.transportTargetIri = PbOptional.empty();
			this.transportUp = Boolean.FALSE;
			this.transportName = "";
			this.transportLoad = SipProxyTransportConnectionLoad.UNKNOWN;
		}

		/**
		 * Copies the field references; later setter calls replace the builder's fields only and
		 * never touch the source, whose fields are final.
		 */
		private Builder(MonitorRequestRouterTransportConnectionState source)
		{
			PbArguments.checkNotNull(source, "source");

			this.transportTargetIri = source.transportTargetIri;
			this.transportUp = source.transportUp;
			this.transportName = source.transportName;
			this.transportLoad = source.transportLoad;
		}

		// ----------------------------------------------------------------------------------

		public PbOptional<SipsnIri> getTransportTargetIri()
		{
			return transportTargetIri;
		}

		public Builder setTransportTargetIri(PbOptional<SipsnIri> transportTargetIri)
		{
			PbArguments.checkNotNull(transportTargetIri, "transportTargetIri");

			this.transportTargetIri = transportTargetIri;
			return this;
		}

		public Builder setTransportTargetIri(SipsnIri transportTargetIri)
		{
			// Wraps the IRI as a present optional and passes it to the overload above, which makes
			// the null check.
			return setTransportTargetIri(PbOptional.of(transportTargetIri));
		}

		public Boolean getTransportUp()
		{
			return transportUp;
		}

		public Builder setTransportUp(Boolean transportUp)
		{
			PbArguments.checkNotNull(transportUp, "transportUp");

			this.transportUp = transportUp;
			return this;
		}

		public String getTransportName()
		{
			return transportName;
		}

		public Builder setTransportName(String transportName)
		{
			PbArguments.checkNotNull(transportName, "transportName");

			this.transportName = transportName;
			return this;
		}

		public SipProxyTransportConnectionLoad getTransportLoad()
		{
			return transportLoad;
		}

		public Builder setTransportLoad(SipProxyTransportConnectionLoad transportLoad)
		{
			PbArguments.checkNotNull(transportLoad, "transportLoad");

			this.transportLoad = transportLoad;
			return this;
		}

		// ----------------------------------------------------------------------------------

		public MonitorRequestRouterTransportConnectionState build()
		{
			// Each call makes a new value, so the builder can be changed and built again without
			// affecting earlier results.
			return new MonitorRequestRouterTransportConnectionState(this);
		}

		// ----------------------------------------------------------------------------------

		public PbStore store()
		{
			return build().store();
		}

		// ----------------------------------------------------------------------------------

		@Override
		public int hashCode()
		{
			// Builds a value on each call, so the hash is never cached here and follows the
			// current fields, changing after any setter call.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			// Two builders are equal exactly when the values they would build now are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
