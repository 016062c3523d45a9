/*
 * Binds the generic Module base to the opus name and to OpusModuleConfig and OpusModuleInfo. The
 * nested Builder is the only way to create a module, starting blank, from a copy of an existing
 * module, or from a PbStore. When starting from a store, restoreConfig and restoreInfo build the
 * typed config and info from nested stores. storeConfig and storeInfo reverse that step by calling
 * each value's store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class OpusModule extends Module<OpusModuleConfig, OpusModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("opus");
	/**
	 * Differs from the openssl module's expected version and is returned unchanged by
	 * getExpectedVersion.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

	/**
	 * Built after NAME and EXPECTED_VERSION because static initialisers run top to bottom.
	 */
	private static final OpusModule DEFAULT_INSTANCE = Builder
			.newInstance()
			.build();

	public static OpusModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static OpusModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private OpusModule(final Builder builder) {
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
	protected PbStore storeConfig(final OpusModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final OpusModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

	/**
	 * Setter overrides add no logic; they cast the inherited result so chains stay typed as this
	 * Builder. The cast works only while the inherited setter returns this same object.
	 */
	public static final class Builder extends Module.Builder<OpusModuleConfig, OpusModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final OpusModule source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final OpusModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		OpusModuleConfig restoreConfig(final PbStore store) {
			return OpusModuleConfig.restore(store);
		}

		@Override
		OpusModuleInfo restoreInfo(final PbStore store) {
			return OpusModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			return (Builder)super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<OpusModuleConfig> config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setConfig(final OpusModuleConfig config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<OpusModuleInfo> info) {
			return (Builder)super.setInfo(info);
		}

		@Override
		public Builder setInfo(final OpusModuleInfo info) {
			return (Builder)super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder)super.delInfo();
		}

		@Override
		public OpusModule build() {
			return new OpusModule(this);
		}

	}

}
