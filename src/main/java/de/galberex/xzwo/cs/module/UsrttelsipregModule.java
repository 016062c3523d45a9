/*
 * Binds the module named "usrttelsipreg" to its typed config and info classes on top of the
 * generic Module base. Instances come only from the nested Builder: built from scratch, copied
 * from an existing module, or restored from a PbStore. For output, storeConfig and storeInfo hand
 * back the config's or info's own store(). The expected version is fixed at 0.0.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrttelsipregModule extends Module<UsrttelsipregModuleConfig, UsrttelsipregModuleInfo> {
	public final static PbModuleName NAME = PbModuleName.newInstance("usrttelsipreg");
	public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
	
	/**
	 * Built once when the class loads, from an empty builder; getDefaultInstance returns this same
	 * shared object on every call.
	 */
	private final static UsrttelsipregModule DEFAULT_INSTANCE = Builder.newInstance().build();
	
	public static UsrttelsipregModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	
	/**
	 * Delegates to Builder.restore, so all reading of the store is left to the inherited builder
	 * constructor that Builder(PbStore) calls.
	 */
	public static UsrttelsipregModule restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	private UsrttelsipregModule(final Builder builder) {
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
	 * Both flags are ignored here, and the config's full store() output is returned. A null config
	 * fails the argument check instead of producing an empty store.
	 */
	@Override
	protected PbStore storeConfig(UsrttelsipregModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		
		return config.store();
	}
	
	
	/**
	 * As with storeConfig, includeDefaults and includePrivateData have no effect, and a null info
	 * is rejected.
	 */
	@Override
	protected PbStore storeInfo(UsrttelsipregModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		
		return info.store();
	}
	
	
	public static final class Builder extends Module.Builder<UsrttelsipregModuleConfig, UsrttelsipregModuleInfo> {
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf(final UsrttelsipregModule source) {
			return new Builder(source);
		}
		
		
		public static Builder restore(PbStore store) {
			return new Builder(store);
		}
		
		
		private Builder() { }
		
		
		private Builder(UsrttelsipregModule source) {
			super(source);
		}
		
		
		private Builder(PbStore store) {
			super(store);
		}
		
		
		/**
		 * Whenever the inherited builder calls this hook, the nested store becomes a
		 * UsrttelsipregModuleConfig. That class lists no known fields, so every entry ends up
		 * among its unknown options.
		 */
		@Override
		 UsrttelsipregModuleConfig restoreConfig(PbStore store) {
			return UsrttelsipregModuleConfig.restore(store);
		}
		
		
		@Override
		 UsrttelsipregModuleInfo restoreInfo(PbStore store) {
			return UsrttelsipregModuleInfo.restore(store);
		}
		
		
		/**
		 * Each setter override only narrows the return type so chained calls keep this Builder
		 * type. The cast relies on the inherited method returning this same builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}
		
		
		@Override
		public Builder setConfig(PbOptional<UsrttelsipregModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}
		
		
		@Override
		public Builder setConfig(UsrttelsipregModuleConfig config) {
			return (Builder) super.setConfig(config);
		}
		
		
		@Override
		public Builder setInfo(PbOptional<UsrttelsipregModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}
		
		
		@Override
		public Builder setInfo(UsrttelsipregModuleInfo info) {
			return (Builder) super.setInfo(info);
		}
		
		
		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}
		
		
		@Override
		public UsrttelsipregModule build() {
			return new UsrttelsipregModule(this);
		}
	}
}
