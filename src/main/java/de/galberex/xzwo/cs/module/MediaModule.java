/*
 * Binds the generic Module to the media config and info types, with name "media" and
 * EXPECTED_VERSION. The nested Builder's restoreConfig and restoreInfo map stores onto
 * MediaModuleConfig and MediaModuleInfo through their restore methods. storeConfig and storeInfo
 * map them back by calling each object's store(). The typed setter overrides keep chained calls on
 * MediaModule.Builder, so build() at the end returns a MediaModule.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MediaModule extends Module<MediaModuleConfig, MediaModuleInfo> {

	public static final PbModuleName NAME = PbModuleName.newInstance("media");
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(2, 0);

	public static MediaModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Created during class initialisation from a builder with no settings applied.
	 */
	private static final MediaModule DEFAULT_INSTANCE = MediaModule.Builder.newInstance().build();

	public static MediaModule restore(final PbStore store) {
		return MediaModule.Builder.restore(store).build();
	}

	private MediaModule(final MediaModule.Builder builder) {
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
	public MediaModule.Builder newBuilder() {
		return MediaModule.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
			final MediaModuleConfig config,
			final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		// Rejects a null config by name before calling config.store().
		return config.store();
	}

	@Override
	protected PbStore storeInfo(
			final MediaModuleInfo info,
			final boolean includeDefaults,
			final boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		// Mirrors storeConfig for info: null check by name, then info.store().
		return info.store();
	}

	public static final class Builder
			extends
			Module.Builder<MediaModuleConfig, MediaModuleInfo> {

		public static MediaModule.Builder newInstance() {
			return new MediaModule.Builder();
		}

		private Builder() {
			super();
		}

		public static MediaModule.Builder copyOf(final MediaModule source) {
			return new MediaModule.Builder(source);
		}

		private Builder(final MediaModule source) {
			super(source);
		}

		public static MediaModule.Builder restore(final PbStore store) {
			// Uses the private store constructor, which forwards the store to the base builder.
			return new MediaModule.Builder(store);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		@Override
		MediaModuleConfig restoreConfig(final PbStore store) {
			// Delegates to MediaModuleConfig.restore to produce the typed config from the store.
			return MediaModuleConfig.restore(store);
		}

		@Override
		MediaModuleInfo restoreInfo(final PbStore store) {
			return MediaModuleInfo.restore(store);
		}

		@Override
		public MediaModule.Builder setVersion(final PbModuleVersion version) {
			// Each override below calls the base method and casts the result to this builder type.
			// That keeps chains like setConfig(...).setInfo(...).build() typed as MediaModule.
			return (MediaModule.Builder) super.setVersion(version);
		}

		@Override
		public MediaModule.Builder setConfig(
				final PbOptional<MediaModuleConfig> config) {
			return (MediaModule.Builder) super.setConfig(config);
		}

		@Override
		public MediaModule.Builder setConfig(final MediaModuleConfig config) {
			return (MediaModule.Builder) super.setConfig(config);
		}

		@Override
		public MediaModule.Builder setInfo(
				final PbOptional<MediaModuleInfo> info) {
			return (MediaModule.Builder) super.setInfo(info);
		}

		@Override
		public MediaModule.Builder setInfo(final MediaModuleInfo info) {
			return (MediaModule.Builder) super.setInfo(info);
		}

		@Override
		public MediaModule.Builder delInfo() {
			return (MediaModule.Builder) super.delInfo();
		}

		@Override
		public MediaModule build() {
			// Passes this builder to the private constructor, which forwards it to the Module
			// constructor.
			return new MediaModule(this);
		}
	}
}
