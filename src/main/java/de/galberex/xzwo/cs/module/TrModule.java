/*
 * Declares the module named "tr" on top of the generic Module base, typed to TrModuleConfig and
 * TrModuleInfo. Its Builder supplies the restore hooks that turn stored config and info into these
 * types, and narrows every setter to return TrModule.Builder. build() creates a TrModule. The
 * storeConfig and storeInfo overrides write each part out through its own store() method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * TrModule
 */
public final class TrModule extends Module <TrModuleConfig, TrModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("tr");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	/**
	 * Binds the base builder to TrModuleConfig and TrModuleInfo so the inherited setters and hooks
	 * use these types.
	 */
	public static final class Builder extends Module.Builder<TrModuleConfig, TrModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TrModule source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			// Restoring happens in the base builder constructor, which receives the whole store.
			return new Builder(store);
		}

		@Override
		TrModuleConfig restoreConfig(final PbStore store) {
			// Base hook override: the given store is turned into a TrModuleConfig.
			return TrModuleConfig.restore(store);
		}

		@Override
		TrModuleInfo restoreInfo(final PbStore store) {
			return TrModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			// The cast depends on the base setter returning this builder, and it keeps chained
			// calls typed as TrModule.Builder.
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<TrModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final TrModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<TrModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final TrModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			// Narrowed like the setters so that removing the info can be chained.
			return (Builder) super.delInfo();
		}

		/**
		 * Builds an instance of type TrModule
		 * 
		 * @return TrModule instance
		 */
		@Override
		public TrModule build() {
			// Covariant override, so callers get a TrModule without casting.
			return new TrModule(this);
		}

		private Builder() {
		}

		private Builder(final TrModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

	}

	/**
	 * Returns the default instance of type TrModule
	 * 
	 * @return TrModule default instance
	 */
	public static TrModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TrModule restore(final PbStore store) {
		return Builder.restore(store).build();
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
	 * @return new Builder
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final TrModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		// includeDefaults and includePrivateData are ignored; the config is always written in
		// full.
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final TrModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		// The flags are ignored here too, and the info's own store() is the whole output.
		return info.store();
	}

	private TrModule(final Builder builder) {
		super(builder);
	}

	/**
	 * Built during static initialisation after NAME and EXPECTED_VERSION, which are declared
	 * earlier in the class.
	 */
	private static final TrModule DEFAULT_INSTANCE = Builder.newInstance().build();

}
