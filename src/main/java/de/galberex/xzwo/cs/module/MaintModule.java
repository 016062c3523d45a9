/*
 * Binds the generic Module to the maint config and info types, under the name "maint" with
 * EXPECTED_VERSION. The nested Builder's restoreConfig and restoreInfo turn stores into
 * MaintModuleConfig and MaintModuleInfo. In the other direction, storeConfig and storeInfo
 * delegate to those objects' own store methods. Each setter override only narrows the return type,
 * so a call chain keeps MaintModule.Builder and its build() yields a MaintModule.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MaintModule extends Module<MaintModuleConfig, MaintModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("maint");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

	public static MaintModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Created at class initialisation from a builder with nothing set.
	 */
	private static final MaintModule DEFAULT_INSTANCE = MaintModule.Builder.newInstance().build();

	public static MaintModule restore(final PbStore store) {
		return MaintModule.Builder.restore(store).build();
	}

	private MaintModule(final MaintModule.Builder builder) {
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
	public MaintModule.Builder newBuilder() {
		return MaintModule.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final MaintModuleConfig config,
			final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		// The null check runs first, so a missing config fails with the argument name "config"
		// rather than inside config.store().
		return config.store();
	}

	@Override
	protected PbStore storeInfo(
			final MaintModuleInfo info,
			final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		// Same pattern as storeConfig: null check, then the info's own store() output.
		return info.store();
	}

	public static final class Builder
			extends
			Module.Builder<MaintModuleConfig, MaintModuleInfo> {

		public static MaintModule.Builder newInstance() {
			return new MaintModule.Builder();
		}

		private Builder() {
			super();
		}

		public static MaintModule.Builder copyOf(final MaintModule source) {
			return new MaintModule.Builder(source);
		}

		private Builder(final MaintModule source) {
			super(source);
		}

		public static MaintModule.Builder restore(final PbStore store) {
			// Goes through the private store constructor, which passes the store to the base
			// builder.
			return new MaintModule.Builder(store);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		MaintModuleConfig restoreConfig(final PbStore store) {
			// Delegates to MaintModuleConfig.restore, which keeps every entry as unknown options
			// because its field enums are empty.
			return MaintModuleConfig.restore(store);
		}

		@Override
		MaintModuleInfo restoreInfo(final PbStore store) {
			return MaintModuleInfo.restore(store);
		}

		@Override
		public MaintModule.Builder setVersion(final PbModuleVersion version) {
			// Each override below calls the base setter and casts the result to this builder type.
			// That lets a chain such as setVersion(...).setConfig(...).build() produce a
			// MaintModule without a cast at the call site.
			return (MaintModule.Builder) super.setVersion(version);
		}

		@Override
		public MaintModule.Builder setConfig(
				final PbOptional<MaintModuleConfig> config) {
			return (MaintModule.Builder) super.setConfig(config);
		}

		@Override
		public MaintModule.Builder setConfig(final MaintModuleConfig config) {
			return (MaintModule.Builder) super.setConfig(config);
		}

		@Override
		public MaintModule.Builder setInfo(
				final PbOptional<MaintModuleInfo> info) {
			return (MaintModule.Builder) super.setInfo(info);
		}

		@Override
		public MaintModule.Builder setInfo(final MaintModuleInfo info) {
			return (MaintModule.Builder) super.setInfo(info);
		}

		@Override
		public MaintModule.Builder delInfo() {
			return (MaintModule.Builder) super.delInfo();
		}

		@Override
		public MaintModule build() {
			// Hands this builder to the private constructor, which passes it to the Module
			// constructor.
			return new MaintModule(this);
		}
	}
}
