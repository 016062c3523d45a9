package de.galberex.xzwo.msgraph.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.msgraph.MsgraphVersion;

/**
 * The options specific to the MSGraph client.
 */
public final class MsgraphClientOptions {

	/**
	 * The default msgraph API version
	 */
	private static final MsgraphVersion VERSION_DEFAULT = MsgraphVersion.BETA;

	/**
	 * The default page size when querying results
	 */
	private static final PbIntUnsigned PAGE_SIZE_DEFAULT = PbIntUnsigned.valueOf(0);

	/**
	 * The common default instance
	 */
	private static final MsgraphClientOptions DEFAULT_INSTANCE = new MsgraphClientOptions(Builder.newInstance());

	/**
	 * @return the common default instance
	 */
	public static MsgraphClientOptions getDefaultInstance() {
		// Shared by every caller. It is built from an empty builder, so every defaultable option
		// is in its default state and every optional option is empty.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restore options from given store.
	 * 
	 * @param store the store
	 * @return the restored options
	 */
	public static MsgraphClientOptions restore(PbStore store) {
		// Unknown keys in the store are kept, not dropped, so a restore followed by store(false)
		// gives the original keys back.
		return Builder.restore(store).build();
	}

	/**
	 * @return the default for the auto-refresh of access tokens
	 */
	public static boolean getOauthAutoRefreshDefault() {
		// Applied only when the option is still in its default state. An explicitly stored false
		// overrides it.
		return true;
	}

	/**
	 * @return {@link #VERSION_DEFAULT}
	 */
	public static MsgraphVersion getVersionDefault() {
		return VERSION_DEFAULT;
	}

	/**
	 * @return {@link #PAGE_SIZE_DEFAULT}
	 */
	public static PbIntUnsigned getPageSizeDefault() {
		// A page size of 0 is the default. This class does not give 0 any special meaning; it only
		// passes the value on.
		return PAGE_SIZE_DEFAULT;
	}

	/** Immutable option values */
	private final PbOptional<CsObjectRecordName> httpClientName;

	private final PbOptional<CsObjectRecordName> oauthClientName;
	private final PbOptional<String> tenantId;
	private final PbDefaultable<Boolean> oauthAutoRefresh;
	private final PbDefaultable<MsgraphVersion> version;
	private final PbDefaultable<PbIntUnsigned> pageSize;

	/**
	 * Holds the keys from a restored store that are not one of the Values addresses. store()
	 * writes them back so options set by other code are not lost.
	 */
	private final PbStore unknownOptions;

	/** Lazily computed hash code, or 0 */
	private int hash;

	/**
	 * Values are copied by reference. Later changes to the builder therefore do not affect an
	 * instance that is already built.
	 */
	private MsgraphClientOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.httpClientName = builder.httpClientName;
		this.oauthClientName = builder.oauthClientName;
		this.tenantId = builder.tenantId;
		this.oauthAutoRefresh = builder.oauthAutoRefresh;
		this.version = builder.version;
		this.pageSize = builder.pageSize;
		this.unknownOptions = builder.unknownOptions;
	}

	/**
	 * @return the name of the object holding the HTTP client options
	 */
	public PbOptional<CsObjectRecordName> getHttpClientName() {
		return this.httpClientName;
	}

	/**
	 * @return the name of the object holding the oauth2 descriptor
	 */
	public PbOptional<CsObjectRecordName> getOauthClientName() {
		return this.oauthClientName;
	}

	/**
	 * @return the tenant id to use
	 */
	public PbOptional<String> getTenantId() {
		return this.tenantId;
	}

	/**
	 * @return True if the access token will automatically be refreshed
	 */
	public PbDefaultable<Boolean> getOauthAutoRefresh() {
		return this.oauthAutoRefresh;
	}

	/**
	 * @return the requested API version
	 */
	public PbDefaultable<MsgraphVersion> getVersion() {
		return version;
	}

	/**
	 * @return the page size to use when retrieving results
	 */
	public PbDefaultable<PbIntUnsigned> getPageSize() {
		return pageSize;
	}

	/**
	 * @return stored options not known to this class
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Stores the instance in a store (e.g. for use in {@link #toString()}).
	 * 
	 * @param includeDefaults if True, defaulted values are included as they are
	 * @return the stored data
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Empty optionals are left out entirely. Restoring from the result gives the same empty
		// value back.
		if (this.httpClientName.isPresent()) {
			storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get());
		}
		if (this.oauthClientName.isPresent()) {
			storeBuilder.setValue(Values.OAUTH_CLIENT_NAME.getAddress(), this.oauthClientName.get());
		}
		if (this.tenantId.isPresent()) {
			storeBuilder.setValue(Values.TENANT_ID.getAddress(), this.tenantId.get());
		}
		// Without includeDefaults, a value still in its default state is not written. A later
		// restore then keeps it in its default state, and it does not become pinned to today's
		// default. With includeDefaults, the effective value is written.
		if (!this.oauthAutoRefresh.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.OAUTH_AUTO_REFRESH.getAddress(), this.oauthAutoRefresh.orDefault(getOauthAutoRefreshDefault()));
		}
		if (!this.version.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.VERSION.getAddress(), this.version.orDefault(getVersionDefault()));
		}
		if (!this.pageSize.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.PAGE_SIZE.getAddress(), this.pageSize.orDefault(getPageSizeDefault()));
		}
		// Unknown options are merged after the known ones. The true flag is passed on without its
		// effect being shown here. Because restore removed the known addresses from
		// unknownOptions, the two sets normally do not overlap.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * @return a builder with the current properties set
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed". If the computed hash really is 0, it is recomputed
		// on every call; the result is still correct. The race on this field is harmless because
		// every thread computes the same value.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.httpClientName.hashCode();
			result = prime * result + this.oauthClientName.hashCode();
			result = prime * result + this.tenantId.hashCode();
			result = prime * result + this.oauthAutoRefresh.hashCode();
			result = prime * result + this.version.hashCode();
			result = prime * result + this.pageSize.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsgraphClientOptions)) {
			return false;
		}
		MsgraphClientOptions other = (MsgraphClientOptions)obj;
		// This is only a shortcut: two hashes that are both cached and differ prove the objects
		// are unequal. A hash that is not cached yet is not used.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.httpClientName.equals(other.httpClientName)) {
			return false;
		}
		if (!this.oauthClientName.equals(other.oauthClientName)) {
			return false;
		}
		if (!this.tenantId.equals(other.tenantId)) {
			return false;
		}
		if (!this.oauthAutoRefresh.equals(other.oauthAutoRefresh)) {
			return false;
		}
		if (!this.version.equals(other.version)) {
			return false;
		}
		if (!this.pageSize.equals(other.pageSize)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Defaults are left out, so the text shows only the values that were set explicitly.
		return store(false).toString();
	}

	/**
	 * @see MsgraphClientOptions
	 */
	public static final class Builder {

		/**
		 * @return a default builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @param source the instance to copy from
		 * @return a builder with the current properties set
		 */
		public static Builder copyOf(MsgraphClientOptions source) {
			return new Builder(source);
		}

		/**
		 * Builds a new instance from a store.
		 * 
		 * @param store the store
		 * @return builder with restored options
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			/* Remember current unknown options, removing our own known values */
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// Values that are missing or cannot be parsed leave the builder field at its empty or
			// default state. They do not cause a failure.
			PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
			if (httpClientName.isPresent()) {
				builder.setHttpClientName(httpClientName);
			}
			PbOptional<CsObjectRecordName> oauthClientName = CsObjectRecordName.fromString(store.getValue(Values.OAUTH_CLIENT_NAME.getAddress()));
			if (oauthClientName.isPresent()) {
				builder.setOauthClientName(oauthClientName);
			}
			PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
			if (tenantId.isPresent()) {
				builder.setTenantId(tenantId);
			}
			PbOptional<Boolean> oauthAutoRefresh = store.getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
			if (oauthAutoRefresh.isPresent()) {
				builder.setOauthAutoRefresh(oauthAutoRefresh.get());
			}
			PbOptional<MsgraphVersion> version = MsgraphVersion.fromString(store.getValue(Values.VERSION.getAddress()));
			if (version.isPresent()) {
				builder.setVersion(version.get());
			}
			// An int that is absent, or that PbIntUnsigned.fromInt rejects, leaves pageSize in its
			// default state.
			PbOptional<PbIntUnsigned> pageSize = PbIntUnsigned.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
			if (pageSize.isPresent()) {
				builder.setPageSize(pageSize.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		/**
		 * A new builder starts with empty optionals, defaultable values in their default state and
		 * no unknown options.
		 */
		private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
		private PbOptional<CsObjectRecordName> oauthClientName = PbOptional.empty();
		private PbOptional<String> tenantId = PbOptional.empty();
		private PbDefaultable<Boolean> oauthAutoRefresh = PbDefaultable.getDefault();
		private PbDefaultable<MsgraphVersion> version = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> pageSize = PbDefaultable.getDefault();
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder() {}

		private Builder(MsgraphClientOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.httpClientName = source.httpClientName;
			this.oauthClientName = source.oauthClientName;
			this.tenantId = source.tenantId;
			this.oauthAutoRefresh = source.oauthAutoRefresh;
			this.version = source.version;
			this.pageSize = source.pageSize;
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * @return field content
		 */
		public PbOptional<CsObjectRecordName> getHttpClientName() {
			return this.httpClientName;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setHttpClientName(PbOptional<CsObjectRecordName> value) {
			PbArguments.checkNotNull(value, "httpClientName");
			this.httpClientName = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setHttpClientName(CsObjectRecordName value) {
			return setHttpClientName(PbOptional.of(value));
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setHttpClientName(final String value) {
			// The string is turned into a name by CsObjectRecordName.newInstance. Any rules on
			// which names are valid are applied there, not here.
			return setHttpClientName(CsObjectRecordName.newInstance(value));
		}

		/**
		 * @return field content
		 */
		public PbOptional<CsObjectRecordName> getoauthClientName() {
			return this.oauthClientName;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthClientName(PbOptional<CsObjectRecordName> value) {
			PbArguments.checkNotNull(value, "oauthClientName");
			this.oauthClientName = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthClientName(CsObjectRecordName value) {
			return setOauthClientName(PbOptional.of(value));
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthClientName(final String value) {
			return setOauthClientName(CsObjectRecordName.newInstance(value));
		}

		/**
		 * @return field content
		 */
		public PbOptional<String> getTenantId() {
			return this.tenantId;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setTenantId(PbOptional<String> value) {
			PbArguments.checkNotNull(value, "tenantId");
			this.tenantId = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setTenantId(String value) {
			return setTenantId(PbOptional.of(value));
		}

		/**
		 * @return field content
		 */
		public PbDefaultable<Boolean> getOauthAutoRefresh() {
			return this.oauthAutoRefresh;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthAutoRefresh(PbDefaultable<Boolean> value) {
			PbArguments.checkNotNull(value, "oauthAutoRefresh");
			this.oauthAutoRefresh = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthAutoRefresh(Boolean value) {
			// The value becomes explicit even when it equals the default. It is then always
			// written by store(false).
			return setOauthAutoRefresh(PbDefaultable.of(value));
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setOauthAutoRefresh(final boolean value) {
			return setOauthAutoRefresh(Boolean.valueOf(value));
		}

		/**
		 * @return field content
		 */
		public PbDefaultable<MsgraphVersion> getVersion() {
			return this.version;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setVersion(PbDefaultable<MsgraphVersion> value) {
			PbArguments.checkNotNull(value, "version");
			this.version = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setVersion(MsgraphVersion value) {
			return setVersion(PbDefaultable.of(value));
		}

		/**
		 * @return field content
		 */
		public PbDefaultable<PbIntUnsigned> getPageSize() {
			return pageSize;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setPageSize(PbDefaultable<PbIntUnsigned> value) {
			PbArguments.checkNotNull(value, "pageSize");
			this.pageSize = value;
			return this;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setPageSize(PbIntUnsigned value) {
			return setPageSize(PbDefaultable.of(value));
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setPageSize(final int value) {
			// The int is converted by PbIntUnsigned.valueOf. What happens to negative values is
			// decided there.
			return setPageSize(PbIntUnsigned.valueOf(value));
		}

		/**
		 * @return field content
		 */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * @param value new field content
		 * @return fluid reference
		 */
		public Builder setUnknownOptions(PbStore value) {
			PbArguments.checkNotNull(value, "unknownOptions");
			this.unknownOptions = value;
			return this;
		}

		/**
		 * Builds a new {@link MsgraphClientOptions} instance from current field values.
		 * 
		 * @return a new, immutable instance
		 */
		public MsgraphClientOptions build() {
			return new MsgraphClientOptions(this);
		}

		/**
		 * Produces a store representation of current field values.
		 * 
		 * @param includeDefaults if True, defaulted values are included as they are
		 * @return a store representation
		 */
		public PbStore store(boolean includeDefaults) {
			// Each call builds a new immutable instance. The builder itself holds no cached store.
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Two builders are equal exactly when they would build equal instances. Their hashes
			// follow from the same rule.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static enum Values implements PbStoreField {
		HTTP_CLIENT_NAME("httpClientName"),
		OAUTH_CLIENT_NAME("oauthClientName"),
		TENANT_ID("tenantId"),
		OAUTH_AUTO_REFRESH("oauthAutoRefresh"),
		VERSION("version"),
		PAGE_SIZE("pageSize");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
