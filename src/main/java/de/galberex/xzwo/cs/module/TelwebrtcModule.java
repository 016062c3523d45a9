/*
 * Declares the module named "telwebrtc", binding the generic Module and Module.Builder to
 * TelwebrtcModuleConfig and TelwebrtcModuleInfo. Its Builder overrides the base restore hooks so
 * stored config and info become these typed objects. It also re-declares each setter to return
 * this subclass for chaining. When the module is written out, storeConfig and storeInfo delegate
 * to each object's own store(). restore, copyOf and newInstance all reach the base builder through
 * private constructors, and build() wraps the result in a new TelwebrtcModule.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * TelwebrtcModule
 */
public final class TelwebrtcModule extends Module <TelwebrtcModuleConfig, TelwebrtcModuleInfo> {

	/** Name of the module */
	public static final PbModuleName NAME = PbModuleName.newInstance("telwebrtc");

	/**
	 * Expected version of the module
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

	/**
	 * Narrows the generic base builder to this module's config and info types.
	 */
	public static final class Builder extends Module.Builder<TelwebrtcModuleConfig, TelwebrtcModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelwebrtcModule source) {
			return new Builder(source);
		}

		/**
		 * Gives the whole store to the base builder constructor rather than restoring fields here.
		 */
		public static Builder restore(final PbStore store) {
			return new Builder(store);
		}

		/**
		 * Overrides the base hook so a stored config becomes a TelwebrtcModuleConfig, which keeps
		 * all of its options as unknown.
		 */
		@Override
		TelwebrtcModuleConfig restoreConfig(final PbStore store) {
			return TelwebrtcModuleConfig.restore(store);
		}

		@Override
		TelwebrtcModuleInfo restoreInfo(final PbStore store) {
			return TelwebrtcModuleInfo.restore(store);
		}

		@Override
		public Builder setVersion(final PbModuleVersion version) {
			// The cast only succeeds when the base setter returns this same builder; it narrows
			// the type so that chained calls keep the subclass methods.
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(final PbOptional<TelwebrtcModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(final TelwebrtcModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(final PbOptional<TelwebrtcModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(final TelwebrtcModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		/**
		 * Builds an instance of type TelwebrtcModule
		 * 
		 * @return TelwebrtcModule instance
		 */
		@Override
		public TelwebrtcModule build() {
			// Lets the base builder's build contract return this concrete type.
			return new TelwebrtcModule(this);
		}

		private Builder() {
		}

		private Builder(final TelwebrtcModule source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

	}

	/**
	 * Returns the default instance of type TelwebrtcModule
	 * 
	 * @return TelwebrtcModule default instance
	 */
	public static TelwebrtcModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelwebrtcModule restore(final PbStore store) {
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
	protected PbStore storeConfig(final TelwebrtcModuleConfig config, final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		// Both flags are ignored, so the output is the same whatever defaults or private-data
		// setting is asked for.
		return config.store();
	}

	@Override
	protected PbStore storeInfo(final TelwebrtcModuleInfo info, final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		// As with config, the flags do not affect the stored info.
		return info.store();
	}

	private TelwebrtcModule(final Builder builder) {
		super(builder);
	}

	/**
	 * Static init runs in declaration order, so NAME and EXPECTED_VERSION are already set when
	 * this default module is built.
	 */
	private static final TelwebrtcModule DEFAULT_INSTANCE = Builder.newInstance().build();

}
