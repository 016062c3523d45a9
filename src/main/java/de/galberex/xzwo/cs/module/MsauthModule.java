/*
 * Defines the module registered under the name "msauth", which pairs an MsauthModuleConfig with an
 * MsauthModuleInfo over the generic Module base. Instances are made only through the nested
 * Builder, either empty, copied from another module or restored from a PbStore. The builder
 * overrides restoreConfig and restoreInfo to turn stores into the typed config and info.
 * storeConfig and storeInfo hand serialisation to those objects' own store() methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MsauthModule extends Module<MsauthModuleConfig, MsauthModuleInfo> {

	public static final PbModuleName NAME = PbModuleName
			.newInstance("msauth");
	
	/**
	 * Reported by getExpectedVersion as major 0, minor 0.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion
			.newInstance(0, 0);

	/**
	 * Created once at class load from an empty builder, so getDefaultInstance always hands back
	 * this single object.
	 */
	private static final MsauthModule DEFAULT_INSTANCE = Builder.newInstance()
			.build();

	public static MsauthModule getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	/**
	 * Same as Builder.restore(store).build(); the builder's store constructor does all the
	 * reading.
	 */
	public static MsauthModule restore(PbStore store) {

		return Builder.restore(store).build();
	}

	private MsauthModule(Builder builder) {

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
	
	/**
	 * Starts a builder from this module; build() on it yields a new module with any changes
	 * applied.
	 */
	@Override
	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(MsauthModuleConfig config, boolean includeDefaults, boolean includePrivateData) {

		// A null config is rejected before it is written; the output is exactly
		// MsauthModuleConfig.store().
		PbArguments.checkNotNull(config, "config");

		return config.store();
	}
	
	@Override
	protected PbStore storeInfo(MsauthModuleInfo info, boolean includeDefaults, boolean includePrivateData) {

		// Rejects a null info the same way, then delegates to MsauthModuleInfo.store().
		PbArguments.checkNotNull(info, "info");

		return info.store();
	}

	public static final class Builder extends Module.Builder<MsauthModuleConfig, MsauthModuleInfo> {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(MsauthModule source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {

			return new Builder(store);
		}

		private Builder() {

			super();
		}

		private Builder(MsauthModule source) {

			super(source);
		}

		private Builder(PbStore store) {

			super(store);
		}

		/**
		 * Turns a store into the typed config through MsauthModuleConfig.restore, which keeps
		 * unrecognised entries as unknown options.
		 */
		@Override
		MsauthModuleConfig restoreConfig(PbStore store) {

			return MsauthModuleConfig.restore(store);
		}

		@Override
		MsauthModuleInfo restoreInfo(PbStore store) {

			return MsauthModuleInfo.restore(store);
		}

		/**
		 * This and the following setters only narrow the return type for chaining; the cast works
		 * only while the base method returns this same builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {

			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(PbOptional<MsauthModuleConfig> config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(MsauthModuleConfig config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(PbOptional<MsauthModuleInfo> info) {

			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(MsauthModuleInfo info) {

			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {

			return (Builder) super.delInfo();
		}

		@Override
		public MsauthModule build() {

			return new MsauthModule(this);
		}

	}

}
