/*
 * Defines the module registered under the name "ms", which pairs an MsModuleConfig with an
 * MsModuleInfo on top of the generic Module base. Every instance comes from the nested Builder,
 * which starts empty, copies an existing module or restores one from a PbStore. The builder's
 * restoreConfig and restoreInfo overrides turn stores into the typed config and info. On the way
 * out, storeConfig and storeInfo pass serialisation back to those two objects.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MsModule extends Module<MsModuleConfig, MsModuleInfo> {

	public static final PbModuleName NAME = PbModuleName
			.newInstance("ms");
	
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion
			.newInstance(2, 0);

	/**
	 * Built once when the class loads, from a builder with nothing set, so every call to
	 * getDefaultInstance returns this same object.
	 */
	private static final MsModule DEFAULT_INSTANCE = Builder.newInstance()
			.build();

	public static MsModule getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	/**
	 * Shorthand for Builder.restore(store).build(); all parsing of the store happens in the
	 * builder's store constructor.
	 */
	public static MsModule restore(PbStore store) {

		return Builder.restore(store).build();
	}

	private MsModule(Builder builder) {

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
	 * Returns a builder seeded from this module, so changes are made on the builder and turned
	 * into a new module by build().
	 */
	@Override
	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(MsModuleConfig config, boolean includeDefaults, boolean includePrivateData) {

		// A null config is rejected here, before serialising; the stored form is whatever
		// MsModuleConfig.store() builds.
		PbArguments.checkNotNull(config, "config");

		return config.store();
	}
	
	@Override
	protected PbStore storeInfo(MsModuleInfo info, boolean includeDefaults, boolean includePrivateData) {

		// Same null rule for info; the stored form comes from MsModuleInfo.store().
		PbArguments.checkNotNull(info, "info");

		return info.store();
	}

	public static final class Builder extends Module.Builder<MsModuleConfig, MsModuleInfo> {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(MsModule source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {

			return new Builder(store);
		}

		private Builder() {

			super();
		}

		private Builder(MsModule source) {

			super(source);
		}

		private Builder(PbStore store) {

			super(store);
		}

		/**
		 * Turns a store into the typed config through MsModuleConfig.restore, so entries it does
		 * not recognise are kept as unknown options.
		 */
		@Override
		MsModuleConfig restoreConfig(PbStore store) {

			return MsModuleConfig.restore(store);
		}

		@Override
		MsModuleInfo restoreInfo(PbStore store) {

			return MsModuleInfo.restore(store);
		}

		/**
		 * This and the setters below only narrow the return type so chained calls stay on this
		 * Builder; the cast holds only while the base setter returns this same builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {

			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(PbOptional<MsModuleConfig> config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(MsModuleConfig config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(PbOptional<MsModuleInfo> info) {

			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(MsModuleInfo info) {

			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {

			return (Builder) super.delInfo();
		}

		@Override
		public MsModule build() {

			return new MsModule(this);
		}

	}

}
