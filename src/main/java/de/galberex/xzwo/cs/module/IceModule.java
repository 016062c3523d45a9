/*
 * Ties the ice module's config and info types into the generic Module, with a fixed name and
 * expected version, and supplies the hooks that read and write those two parts. Instances come
 * from the nested Builder, which starts empty, from an existing module or from a store. The
 * builder turns config and info stores into typed objects through IceModuleConfig.restore and
 * IceModuleInfo.restore, and the module turns them back through storeConfig and storeInfo. The
 * setter overrides only narrow the return type, so chained calls stay on this builder.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * ice module
 */
public final class IceModule extends Module<IceModuleConfig, IceModuleInfo> {
	/** the name */
	public static final PbModuleName NAME = PbModuleName.newInstance("ice");

	/** the expected version */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

	/**
	 * Built once during class initialization from an empty builder; it is declared after NAME and
	 * EXPECTED_VERSION, so both constants are already set when it is created.
	 */
	private static final IceModule DEFAULT_INSTANCE = Builder.newInstance().build();

	/**
	 * returns the default instance
	 */
	public static IceModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * create from plain bulletin board store
	 */
	public static IceModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private IceModule(final Builder builder) {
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

	@Override
	protected PbStore storeConfig(final IceModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(config, "config");
		// Forwards includeDefaults to IceModuleConfig.store, which merges the config's unknown
		// options into a fresh store.
		return config.store(includeDefaults);
	}

	@Override
	protected PbStore storeInfo(final IceModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(info, "info");
		return info.store();
	}

	/** ice module builder */
	public static final class Builder extends de.galberex.xzwo.cs.module.Module.Builder<IceModuleConfig, IceModuleInfo> {
		/** creates a new builder */
		public static Builder newInstance() {
			return new Builder();
		}

		/** creates a new builder from an existing instance */
		public static Builder copyOf(final IceModule source) {
			return new Builder(source);
		}

		/** creates a new builder from plain bulletin board store data */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			super();
		}

		private Builder(final IceModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		IceModuleConfig restoreConfig(final PbStore store) {
			// IceModuleConfig declares no known values or stores, so its restore keeps the whole
			// given store as unknown options.
			return IceModuleConfig.restore(store);
		}

		@Override
		IceModuleInfo restoreInfo(final PbStore store) {
			return IceModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			// Casts the base result back to this Builder, so a chain such as
			// setVersion(v).setConfig(c).build() still ends in an IceModule.
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<IceModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final IceModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<IceModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final IceModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		/** build the new module */
		@Override
		public IceModule build() {
			return new IceModule(this);
		}
	}
}
