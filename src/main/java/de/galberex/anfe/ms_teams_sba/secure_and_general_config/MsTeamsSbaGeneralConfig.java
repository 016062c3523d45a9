/*
 * Holds the general settings for the SBA as an immutable value: an optional identity, an optional
 * tenant ID and a nested logger configuration. Instances are created only through the nested
 * Builder, which starts from defaults, from a copy, from a PbStore or from a JsonObject. The same
 * data can be written back with store() or toJson(). Absent optionals are left out of the store
 * but written as JSON null. The logger is always written as a nested store or object. Equality and
 * hashing cover all three fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe.ms_teams_sba.secure_and_general_config;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * MS Teams SBA general configuration
 */
public final class MsTeamsSbaGeneralConfig {
	
	/**
	 * Shared result of building with no setters called: both optionals empty and the logger set to
	 * the logger's own default.
	 */
	private static final MsTeamsSbaGeneralConfig DEFAULT_INSTANCE;
	private static final MsTeamsSbaLoggerConfig LOGGER_DEFAULT;
	
	static {
		// The builder constructor fetches MsTeamsSbaLoggerConfig.getDefaultInstance() itself
		// rather than reading LOGGER_DEFAULT, so this line does not depend on the assignment below
		// having run yet.
		DEFAULT_INSTANCE = new MsTeamsSbaGeneralConfig(Builder.newInstance());
		LOGGER_DEFAULT = MsTeamsSbaLoggerConfig.getDefaultInstance();
	}
	
	public static MsTeamsSbaLoggerConfig getLoggerDefault() {
		return LOGGER_DEFAULT;
	}

	public static MsTeamsSbaGeneralConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store keep the builder defaults, so an empty store yields a config
	 * equal to getDefaultInstance().
	 */
	public static MsTeamsSbaGeneralConfig restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Delegates to Builder.fromJson. A missing identity or tenant key becomes whatever empty value
	 * getString returns, not a failure.
	 */
	public static MsTeamsSbaGeneralConfig fromJson(final JsonObject jsonObject) {
		return Builder.fromJson(jsonObject).build();
	}
	
	
	
	/*
	 * ===================================
	 *     Members & Initialization
	 * ===================================
	 */

	private final PbOptional<String> identity;
	private final PbOptional<String> tenantId;
	private final MsTeamsSbaLoggerConfig logger;
	
	/**
	 * No validation happens here beyond the null check, because every Builder setter already
	 * rejects null, so each field copied below holds a non-null value.
	 */
	private MsTeamsSbaGeneralConfig(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.identity = builder.identity;
		this.tenantId = builder.tenantId;
		this.logger = builder.logger;
	}
	
	
	
	/*
	 * ===================================
	 *             Getter
	 * ===================================
	 */
	
	public PbOptional<String> getIdentity() {
		return this.identity;
	}

	public PbOptional<String> getTenantId() {
		return this.tenantId;
	}
	
	public MsTeamsSbaLoggerConfig getLogger() {
		return this.logger;
	}

	
	
	/*
	 * ===================================
	 *         Store and Serialize
	 * ===================================
	 */
	
	private enum Values implements PbStoreField {
		
		IDENTITY ("identity"),
		TENANT_ID ("tenantId");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	private enum Stores implements PbStoreField {

		LOGGER ("logger");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
	private enum Json {

    IDENTITY ("identity"),
    TENANT_ID ("tenantId"),
    LOGGER ("logger");

		private final String key;

		private Json(final String key) {
			PbArguments.checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	}
	

	
	/**
	 * An absent identity or tenant ID adds no entry at all, which restore reads back as empty. The
	 * logger is always nested under its own address.
	 */
	public PbStore store() {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.identity.isPresent()) {storeBuilder.setValue(Values.IDENTITY.getAddress(), this.identity.get());}
		if (this.tenantId.isPresent()) {storeBuilder.setValue(Values.TENANT_ID.getAddress(), this.tenantId.get());}
		
		storeBuilder.setStore(Stores.LOGGER.getAddress(), this.logger.store());
		
		return storeBuilder.build();
	}
	
	/**
	 * Unlike store(), absent optionals are written as explicit JSON null, so the identity and
	 * tenantId keys are always present in the output.
	 */
	public JsonObject toJson() {
		
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();
		
		if (this.identity.isPresent()) {builder.putString(Json.IDENTITY.getKey(), identity.get().toString());} else {builder.putNull(Json.IDENTITY.getKey());}
		if (this.tenantId.isPresent()) {builder.putString(Json.TENANT_ID.getKey(), tenantId.get().toString());} else {builder.putNull(Json.TENANT_ID.getKey());}
		
		builder.putObject(Json.LOGGER.getKey(), this.logger.toJson());
    
		return builder.build();
	}
	
	/**
	 * The returned builder starts with this instance's three values, so changing it and calling
	 * build() leaves this instance untouched.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	
	
	/*
	 * ===================================
	 *    Comparison and Representation
	 * ===================================
	 */
	
	private int hash;
	
	/**
	 * A zero in hash means "not computed yet". All fields are final, so the cached value stays
	 * valid. A result that happens to be 0 is simply recomputed on each call.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
		    result = 1;
		    result = prime*result + this.identity.hashCode();
		    result = prime*result + this.tenantId.hashCode();
		    result = prime*result + this.logger.hashCode();
		    this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof MsTeamsSbaGeneralConfig)) {
			return false;
		}
		
		final MsTeamsSbaGeneralConfig other = (MsTeamsSbaGeneralConfig) obj;
		// A quick reject that is only valid because equal configs always produce equal hashes. It
		// applies only when both sides have already cached a nonzero hash.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.identity.equals(other.identity)) {return false;}
		if (!this.tenantId.equals(other.tenantId)) {return false;}
		if (!this.logger.equals(other.logger)) {return false;}
		
		return true;
	}
	
	/**
	 * The text form is the PbStore rendering, so absent optionals do not appear in it.
	 */
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	
	
	
	
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * The builder shares the source's field objects rather than copying them. The source stays
		 * unchanged, since setters replace fields and never mutate them.
		 */
		public static Builder copyOf(final MsTeamsSbaGeneralConfig source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from the defaults and overrides only the keys that are present. For example, a
		 * store with only tenantId set keeps an empty identity and the default logger.
		 */
		public static Builder restore(final PbStore store) {
			
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> identity = store.getValue(Values.IDENTITY.getAddress());
			if (identity.isPresent()) {builder.setIdentity(identity.get());}
			
			final PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
			if (tenantId.isPresent()) {builder.setTenantId(tenantId.get());}
			
			final PbOptional<PbStore> logger = store.getStore(Stores.LOGGER.getAddress());
			if (logger.isPresent()) {builder.setLogger(MsTeamsSbaLoggerConfig.restore(logger.get()));}

			return builder;
		}
		
	/**
	 * Unlike restore, the identity and tenant results are passed to the setters unconditionally,
	 * so whatever getString returns replaces the defaults.
	 */
	public static Builder fromJson(final JsonObject jsonObject) {
		
		PbArguments.checkNotNull(jsonObject, "jsonObject");
		
		final Builder builder = newInstance();
		
		// MS Identity
		
    PbOptional<String> identity = jsonObject.getString(Json.IDENTITY.getKey());
    builder.setIdentity(identity);

  	// MS Tenant ID
  	
    PbOptional<String> tenantId = jsonObject.getString(Json.TENANT_ID.getKey());
    builder.setTenantId(tenantId);

  	// SBA Logger
		
    MsTeamsSbaLoggerConfig logger = MsTeamsSbaLoggerConfig.fromJson(jsonObject.getObject(Json.LOGGER.getKey()));
    // The logger value comes entirely from MsTeamsSbaLoggerConfig.fromJson for the nested "logger"
    // entry.
    builder.setLogger(logger);
		
		return builder;
	}
		
		private PbOptional<String> identity;
		private PbOptional<String> tenantId;
		private MsTeamsSbaLoggerConfig logger;
		
		/**
		 * Defaults: both optionals empty and the logger at its default instance.
		 */
		private Builder() {
			super();
			this.identity = PbOptional.empty();
			this.tenantId = PbOptional.empty();
			this.logger = MsTeamsSbaLoggerConfig.getDefaultInstance();
		}
		
		private Builder(final MsTeamsSbaGeneralConfig source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.identity = source.identity;
			this.tenantId = source.tenantId;
			this.logger = source.logger;
		}

		public PbOptional<String> getIdentity() {
			return this.identity;
		}

		public Builder setIdentity(final PbOptional<String> identity) {
			PbArguments.checkNotNull(identity, "identity");
			this.identity = identity;
			return this;
		}

		/**
		 * Convenience overload that wraps the plain string with PbOptional.of before the
		 * null-checked setter stores it.
		 */
		public Builder setIdentity(final String identity) {
			return setIdentity(PbOptional.of(identity));
		}

		public PbOptional<String> getTenantId() {
			return this.tenantId;
		}

		public Builder setTenantId(final PbOptional<String> tenantId) {
			PbArguments.checkNotNull(tenantId, "tenantId");
			this.tenantId = tenantId;
			return this;
		}

		public Builder setTenantId(final String tenantId) {
			return setTenantId(PbOptional.of(tenantId));
		}
		
		public MsTeamsSbaLoggerConfig getLogger() {
			return this.logger;
		}

		public Builder setLogger(final MsTeamsSbaLoggerConfig logger) {
			PbArguments.checkNotNull(logger, "logger");
			this.logger = logger;
			return this;
		}

		public MsTeamsSbaGeneralConfig build() {
			return new MsTeamsSbaGeneralConfig(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a fresh config on every call, so the result follows the builder's current state.
		 * A builder whose hash is used as a key in a hash set or map must not be changed
		 * afterwards.
		 */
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
			
			// Two builders are equal when they would build equal configs, regardless of how each
			// reached its state.
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
}
