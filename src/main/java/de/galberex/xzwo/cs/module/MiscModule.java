/*
 * Defines the module named "misc" on the generic Module base, typed with MiscModuleConfig and
 * MiscModuleInfo, and expecting version 1.0. Its Builder supplies MiscModuleConfig.restore and
 * MiscModuleInfo.restore to the base builder for rebuilding parts from a PbStore, and re-declares
 * the base setters only to return the concrete Builder. storeConfig and storeInfo pass through to
 * each part's store() regardless of the includeDefaults and includePrivateData flags.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MiscModule extends Module<MiscModuleConfig, MiscModuleInfo> {

	public final static PbModuleName NAME = PbModuleName.newInstance("misc");
	public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

	public final static MiscModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public final static MiscModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Declared after NAME and EXPECTED_VERSION, so both are initialised before this shared default
	 * is built.
	 */
	private final static MiscModule DEFAULT_INSTANCE = Builder.newInstance().build();

	private MiscModule(final Builder builder) {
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
		return MiscModule.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final MiscModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final MiscModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

	public final static class Builder extends Module.Builder<MiscModuleConfig, MiscModuleInfo> {

		public final static Builder newInstance() {
			return new Builder();
		}

		public final static Builder copyOf(final MiscModule source) {
			return new Builder(source);
		}

		public final static Builder restore(final PbStore store) {
			// Hands the whole store to the base builder's store constructor.
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final MiscModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		MiscModuleConfig restoreConfig(final PbStore store) {
			return MiscModuleConfig.restore(store);
		}

		@Override
		MiscModuleInfo restoreInfo(final PbStore store) {
			return MiscModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			// Narrows the return type for chaining. The cast holds only when the base method
			// returns an instance of this Builder.
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<MiscModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final MiscModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<MiscModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final MiscModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public MiscModule build() {
			// Each call creates a new MiscModule, and the base constructor reads the builder's
			// fields.
			return new MiscModule(this);
		}

	}

}
