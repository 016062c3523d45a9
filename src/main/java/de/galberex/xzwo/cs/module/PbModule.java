/*
 * Defines the module named "pb" with expected version 0.0, whose config part is PbModuleConfig and
 * whose info part is PbModuleInfo. Modules are made only through the nested Builder: fresh, copied
 * from an existing module, or restored from a PbStore. Saving hands each part's own store() result
 * to the superclass, and the builder's restore hooks turn stores back into the two part types.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class PbModule extends Module<PbModuleConfig, PbModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("pb");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	/**
	 * Built once at class load from an empty builder, so getDefaultInstance returns this same
	 * object on every call.
	 */
	private static final PbModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static PbModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private PbModule(final Builder builder) {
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
	protected PbStore storeConfig(final PbModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final PbModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		checkNotNull(info, "info");
		return info.store();
	}

	public static final class Builder extends Module.Builder<PbModuleConfig, PbModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbModule source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {}

		private Builder(final PbModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		PbModuleConfig restoreConfig(final PbStore store) {
			return PbModuleConfig.restore(store);
		}

		@Override
		PbModuleInfo restoreInfo(final PbStore store) {
			return PbModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<PbModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final PbModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<PbModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final PbModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public PbModule build() {
			return new PbModule(this);
		}
	}
}
