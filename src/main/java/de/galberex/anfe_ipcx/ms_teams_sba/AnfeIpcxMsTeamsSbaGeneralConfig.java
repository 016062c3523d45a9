/*
 * Holds an immutable configuration with optional identity and tenant id strings and an optional
 * nested logger configuration, and converts it to and from a PbStore. The two strings are stored
 * as values under the addresses in Values. The logger configuration is stored as a nested store
 * under the Stores address and read back through AnfeIpcxMsTeamsSbaLoggerConfig.restore. A Builder
 * creates every instance: it starts empty, can copy an existing instance or be restored from a
 * store, and build takes a snapshot of its current values. The Builder's equality, hashing and
 * text go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Meets the PbToStoreConvertible contract through store(PbStoreOptions).
 */
public class AnfeIpcxMsTeamsSbaGeneralConfig implements PbToStoreConvertible
{
	// static fields -----------------------------------------------------------------------------------------------------------

	private static final AnfeIpcxMsTeamsSbaGeneralConfig DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaGeneralConfig(Builder.newInstance());

	// instance fields ---------------------------------------------------------------------------------------------------------

	private final PbOptional<String> identity;
	private final PbOptional<String> tenantId;
	private final PbOptional<AnfeIpcxMsTeamsSbaLoggerConfig> log;

	/**
	 * Lazily computed hash cache where 0 means not yet computed; a real hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;

	// static methods ----------------------------------------------------------------------------------------------------------

	public static AnfeIpcxMsTeamsSbaGeneralConfig getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxMsTeamsSbaGeneralConfig restore(PbStore store)
	{
		// Same as Builder.restore followed by build, so a nested log store is restored too.
		return Builder.restore(store).build();
	}

	// constructors ------------------------------------------------------------------------------------------------------------

	public AnfeIpcxMsTeamsSbaGeneralConfig(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		// Copies the builder's current references; later setter calls on that builder assign new
		// ones there and leave this instance unchanged.
		this.identity = builder.identity;
		this.tenantId = builder.tenantId;
		this.log = builder.log;
	}

	// getters -----------------------------------------------------------------------------------------------------------------

	public PbOptional<String> getIdentity()
	{
		return identity;
	}

	public PbOptional<String> getTenantId()
	{
		return tenantId;
	}

	public PbOptional<AnfeIpcxMsTeamsSbaLoggerConfig> getLog()
	{
		return log;
	}

	// methods -----------------------------------------------------------------------------------------------------------------

	public PbStore store(PbStoreOptions options)
	{
		// Builds a fresh store on each call; absent fields write nothing, so restoring the result
		// leaves them empty.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if(identity.isPresent()) storeBuilder.setValue(Values.IDENTITY.getAddress(), identity.get());
		if(tenantId.isPresent()) storeBuilder.setValue(Values.TENANT_ID.getAddress(), tenantId.get());
		// The logger configuration is turned into its own store and nested under the log address
		// rather than merged into this level, which is why restore reads it with getStore instead
		// of getValue.
		if(log.isPresent()) storeBuilder.setStore(Stores.LOG.getAddress(), log.get().store());

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	// Object ------------------------------------------------------------------------------------------------------------------

	@Override
	public int hashCode()
	{
		int result = hash;
		if(result == 0)
		{
			// Combines identity, tenantId and log with the usual multiplier of 31, in the same
			// order equals compares them, and caches the result.
			final int prime = 31; // NOSONAR
			result = 1;
			result = prime * result + identity.hashCode();
			result = prime * result + tenantId.hashCode();
			result = prime * result + log.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(!(obj instanceof AnfeIpcxMsTeamsSbaGeneralConfig)) return false;

		final AnfeIpcxMsTeamsSbaGeneralConfig other = (AnfeIpcxMsTeamsSbaGeneralConfig) obj;

		// optimize for different hash values
		if(hash != 0 && other.hash != 0 && hash != other.hash) return false;

		// Reached when either side has no cached hash yet or both hashes match, so the three field
		// comparisons decide.
		if(!identity.equals(other.identity)) return false;
		if(!tenantId.equals(other.tenantId)) return false;
		if(!log.equals(other.log)) return false;

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the stored form, so only present fields appear in it.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// enums -------------------------------------------------------------------------------------------------------------------

	static private enum Values implements PbStoreField
	{
		// values ------------------------------------------------------------------------------------------------------------------

		IDENTITY("identity"),
		/**
		 * These strings are the keys for plain values; renaming one makes stores written under the
		 * old key restore that field as empty.
		 */
		TENANT_ID("tenantId");

		// instance fields ---------------------------------------------------------------------------------------------------------

		private final PbStoreAddress address;

		// constructors ------------------------------------------------------------------------------------------------------------

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		// getters -----------------------------------------------------------------------------------------------------------------

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Holds addresses of nested stores, kept apart from Values because they are written with
	 * setStore and read with getStore.
	 */
	static private enum Stores implements PbStoreField
	{
		// values ------------------------------------------------------------------------------------------------------------------

		LOG("log");

		// instance fields ---------------------------------------------------------------------------------------------------------

		private final PbStoreAddress address;

		// constructors ------------------------------------------------------------------------------------------------------------

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		// getters -----------------------------------------------------------------------------------------------------------------

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	// builders ----------------------------------------------------------------------------------------------------------------

	static public final class Builder
	{
		// static methods ------------------------------------------------------------------------------------------------------

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxMsTeamsSbaGeneralConfig source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			// Reads only the known keys: a missing key keeps the empty default, and any other
			// content of the store is ignored.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> identity = store.getValue(Values.IDENTITY.getAddress());
			if(identity.isPresent()) builder.setIdentity(identity.get());

			final PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
			if(tenantId.isPresent()) builder.setTenantId(tenantId.get());

			final PbOptional<PbStore> logValue = store.getStore(Stores.LOG.getAddress());
			// A nested store under log is turned into a logger configuration by that class's own
			// restore before it is set here.
			if(logValue.isPresent()) builder.setLog(AnfeIpcxMsTeamsSbaLoggerConfig.restore(logValue.get()));

			return builder;
		}

		// instance fields -----------------------------------------------------------------------------------------------------

		private PbOptional<String> identity;
		private PbOptional<String> tenantId;
		private PbOptional<AnfeIpcxMsTeamsSbaLoggerConfig> log;

		// constructors --------------------------------------------------------------------------------------------------------

		private Builder()
		{
			this.identity = PbOptional.empty();
			this.tenantId = PbOptional.empty();
			this.log = PbOptional.empty();
		}

		private Builder(AnfeIpcxMsTeamsSbaGeneralConfig source)
		{
			PbArguments.checkNotNull(source, "source");

			// Shares the source's references, including the logger configuration object itself, so
			// the copy and the source hold the same logger instance.
			this.identity = source.identity;
			this.tenantId = source.tenantId;
			this.log = source.log;
		}

		// getters -------------------------------------------------------------------------------------------------------------

		public PbOptional<String> getIdentity()
		{
			return identity;
		}

		public Builder setIdentity(PbOptional<String> identity)
		{
			PbArguments.checkNotNull(identity, "identity");
			this.identity = identity;
			return this;
		}

		public Builder setIdentity(String identity)
		{
			return setIdentity(PbOptional.of(identity));
		}

		public PbOptional<String> getTenantId()
		{
			return tenantId;
		}

		public Builder setTenantId(PbOptional<String> tenantId)
		{
			PbArguments.checkNotNull(tenantId, "tenantId");
			this.tenantId = tenantId;
			return this;
		}

		public Builder setTenantId(String tenantId)
		{
			return setTenantId(PbOptional.of(tenantId));
		}

		public PbOptional<AnfeIpcxMsTeamsSbaLoggerConfig> getLog()
		{
			return log;
		}

		/**
		 * Passing an empty optional removes the logger configuration, and store then writes no
		 * nested log store.
		 */
		public Builder setLog(PbOptional<AnfeIpcxMsTeamsSbaLoggerConfig> log)
		{
			PbArguments.checkNotNull(log, "log");
			this.log = log;
			return this;
		}

		public Builder setLog(AnfeIpcxMsTeamsSbaLoggerConfig log)
		{
			return setLog(PbOptional.of(log));
		}

		// methods -------------------------------------------------------------------------------------------------------------

		public AnfeIpcxMsTeamsSbaGeneralConfig build()
		{
			return new AnfeIpcxMsTeamsSbaGeneralConfig(this);
		}

		public PbStore store(PbStoreOptions options)
		{
			// Builds an instance first, so the stored result matches what build would return at
			// this moment.
			return build().store(options);
		}

		// Object --------------------------------------------------------------------------------------------------------------

		@Override
		public int hashCode()
		{
			// Builds a new instance on each call, so the builder's hash is never cached and
			// follows its current values.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if(this == obj) return true;
			if(!(obj instanceof Builder)) return false;

			final Builder other = (Builder) obj;
			// Two builders are equal when their current values are, however each was created.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
