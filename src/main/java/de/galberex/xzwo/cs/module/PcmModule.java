/*
 * Defines the module named "pcm" with expected version 0.0, whose config part is PcmModuleConfig
 * and whose info part is PcmModuleInfo. Modules are made only through the nested Builder: fresh,
 * copied from an existing module, or restored from a PbStore. Saving hands each part's own store()
 * result to the superclass, and the builder's restore hooks turn stores back into the two part
 * types.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class PcmModule extends Module<PcmModuleConfig, PcmModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("pcm");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	/**
	 * Built once at class load from an empty builder, so getDefaultInstance returns this same
	 * object on every call.
	 */
	private static final PcmModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static PcmModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PcmModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private PcmModule(final Builder builder) {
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
	protected PbStore storeConfig(final PcmModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final PcmModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(info, "info");
		return info.store();
	}

	public static final class Builder extends Module.Builder<PcmModuleConfig, PcmModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PcmModule source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {}

		private Builder(final PcmModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		PcmModuleConfig restoreConfig(final PbStore store) {
			return PcmModuleConfig.restore(store);
		}

		@Override
		PcmModuleInfo restoreInfo(final PbStore store) {
			return PcmModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<PcmModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final PcmModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<PcmModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final PcmModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public PcmModule build() {
			return new PcmModule(this);
		}
	}
}
