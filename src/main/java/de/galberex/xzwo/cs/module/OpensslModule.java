/*
 * Binds the generic Module base to the openssl name and to its own config and info types.
 * Instances come only from the nested Builder, which has three starting points: newInstance starts
 * blank, copyOf starts from an existing module, and restore starts from a PbStore. When starting
 * from a store, restoreConfig and restoreInfo turn nested stores into typed values. Writing a
 * module back out goes the other way through storeConfig and storeInfo, which hand off to each
 * value's own store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class OpensslModule extends Module<OpensslModuleConfig, OpensslModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("openssl");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	/**
	 * Static fields initialise in textual order, so NAME and EXPECTED_VERSION are already set when
	 * this default instance is built once at class load.
	 */
	private static final OpensslModule DEFAULT_INSTANCE = Builder
			.newInstance()
			.build();

	public static OpensslModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static OpensslModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private OpensslModule(final Builder builder) {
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
	protected PbStore storeConfig(final OpensslModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final OpensslModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

	/**
	 * Each setter override only narrows the inherited return type so that chained calls keep the
	 * Builder type. The cast holds only while the inherited setter returns this same object.
	 */
	public static final class Builder extends Module.Builder<OpensslModuleConfig, OpensslModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final OpensslModule source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final OpensslModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		OpensslModuleConfig restoreConfig(final PbStore store) {
			return OpensslModuleConfig.restore(store);
		}

		@Override
		OpensslModuleInfo restoreInfo(final PbStore store) {
			return OpensslModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			return (Builder)super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<OpensslModuleConfig> config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setConfig(final OpensslModuleConfig config) {
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<OpensslModuleInfo> info) {
			return (Builder)super.setInfo(info);
		}

		@Override
		public Builder setInfo(final OpensslModuleInfo info) {
			return (Builder)super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder)super.delInfo();
		}

		@Override
		public OpensslModule build() {
			return new OpensslModule(this);
		}

	}

}
