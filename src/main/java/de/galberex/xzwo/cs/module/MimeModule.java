/*
 * Defines the module named "mime" on the generic Module base, typed with MimeModuleConfig and
 * MimeModuleInfo. Its Builder plugs MimeModuleConfig.restore and MimeModuleInfo.restore into the
 * base builder for rebuilding from a PbStore, and overrides the base setters only to return the
 * concrete Builder type. storeConfig and storeInfo delegate to each part's own store() and ignore
 * the includeDefaults and includePrivateData flags.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MimeModule extends Module<MimeModuleConfig, MimeModuleInfo> {

	public final static PbModuleName NAME = PbModuleName.newInstance("mime");
	public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	public final static MimeModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public final static MimeModule restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Static fields initialise in order, so NAME and EXPECTED_VERSION are already set when this
	 * shared default is built.
	 */
	private final static MimeModule DEFAULT_INSTANCE = Builder.newInstance().build();

	private MimeModule(final Builder builder) {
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
		return MimeModule.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final MimeModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final MimeModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

	public final static class Builder extends Module.Builder<MimeModuleConfig, MimeModuleInfo> {

		public final static Builder newInstance() {
			return new Builder();
		}

		public final static Builder copyOf(final MimeModule source) {
			return new Builder(source);
		}

		public final static Builder restore(final PbStore store) {
			// Passes the whole store to the base builder's store constructor.
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(final MimeModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		MimeModuleConfig restoreConfig(final PbStore store) {
			return MimeModuleConfig.restore(store);
		}

		@Override
		MimeModuleInfo restoreInfo(final PbStore store) {
			return MimeModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			// The cast narrows the return type so chained calls stay on this Builder. It succeeds
			// only if the base method returns an instance of this Builder.
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<MimeModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final MimeModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<MimeModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final MimeModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public MimeModule build() {
			// Creates a new MimeModule on each call, with the base constructor reading the
			// builder's state.
			return new MimeModule(this);
		}

	}

}
