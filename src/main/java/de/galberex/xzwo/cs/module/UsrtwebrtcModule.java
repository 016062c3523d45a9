/*
 * Binds the module named "usrtwebrtc" to its typed config and info classes on top of the generic
 * Module base. The nested Builder creates every instance: empty, copied from another module, or
 * restored from a PbStore. storeConfig and storeInfo return the config's or info's own store()
 * when the module is written out. The expected version is fixed at 0.0.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtwebrtcModule extends Module<UsrtwebrtcModuleConfig, UsrtwebrtcModuleInfo> {
	public final static PbModuleName NAME = PbModuleName.newInstance("usrtwebrtc");
	public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
	
	/**
	 * Created once at class load from an empty builder; getDefaultInstance always returns this one
	 * object.
	 */
	private final static UsrtwebrtcModule DEFAULT_INSTANCE = Builder.newInstance().build();
	
	public static UsrtwebrtcModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	/**
	 * Only forwards to Builder.restore; reading the store is done by the inherited constructor
	 * that Builder(PbStore) calls.
	 */
	public static UsrtwebrtcModule restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private UsrtwebrtcModule(final Builder builder) {
		super(builder);
	}	
	
	
	@Override
	public final PbModuleName getName() {
		return NAME;
	}
	
	
	@Override
	public PbModuleVersion getExpectedVersion() {
		return EXPECTED_VERSION;
	}
	
	
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * includeDefaults and includePrivateData are not used, and the config's complete store() is
	 * returned. A null config fails the argument check.
	 */
	@Override
	protected PbStore storeConfig(UsrtwebrtcModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		
		return config.store();
	}
	
	
	/**
	 * The same applies to the info: both flags are ignored, and null is rejected.
	 */
	@Override
	protected PbStore storeInfo(UsrtwebrtcModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		
		return info.store();
	}
	
	
	public static final class Builder extends Module.Builder<UsrtwebrtcModuleConfig, UsrtwebrtcModuleInfo> {
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(final UsrtwebrtcModule source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			return new Builder(store);
		}
		
		
		private Builder() { }
		
		
		private Builder(UsrtwebrtcModule source) {
			super(source);
		}
		
		
		private Builder(PbStore store) {
			super(store);
		}
		
		
		/**
		 * When the inherited builder calls this hook, the nested store becomes a
		 * UsrtwebrtcModuleConfig. That class has no known fields, so the whole store is kept as
		 * unknown options.
		 */
		@Override
		 UsrtwebrtcModuleConfig restoreConfig(PbStore store) {
			return UsrtwebrtcModuleConfig.restore(store);
		}
		
		
		@Override
		 UsrtwebrtcModuleInfo restoreInfo(PbStore store) {
			return UsrtwebrtcModuleInfo.restore(store);
		}
		
		
		/**
		 * These overrides only change the declared return type to this Builder for chaining. The
		 * cast assumes the inherited method returns this same builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}
		
		
		@Override
		public Builder setConfig(PbOptional<UsrtwebrtcModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}
		
		
		@Override
		public Builder setConfig(UsrtwebrtcModuleConfig config) {
			return (Builder) super.setConfig(config);
		}
		
		
		@Override
		public Builder setInfo(PbOptional<UsrtwebrtcModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}
		
		
		@Override
		public Builder setInfo(UsrtwebrtcModuleInfo info) {
			return (Builder) super.setInfo(info);
		}
		
		
		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}
		
		
		@Override
		public UsrtwebrtcModule build() {
			return new UsrtwebrtcModule(this);
		}
	}
}
