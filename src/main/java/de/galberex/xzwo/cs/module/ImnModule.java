/*
 * Binds the module named "imn" to its typed config and info classes on top of the generic Module
 * base. The nested Builder supplies the two restore hooks, which turn a given store into
 * ImnModuleConfig and ImnModuleInfo, and it re-declares each setter so that chained calls keep
 * returning this Builder. Instances come only from Builder.build or the static restore.
 * storeConfig and storeInfo turn the typed parts back into PbStores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class ImnModule extends Module<ImnModuleConfig, ImnModuleInfo> {
	public static final class Builder extends Module.Builder<ImnModuleConfig, ImnModuleInfo> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ImnModule source) {
			return new Builder(source);
		}

		/**
		 * Passes the store straight to the base builder constructor; this class parses nothing
		 * itself beyond the two restore hooks.
		 */
		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(ImnModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * Overrides the base builder's hook and delegates to ImnModuleConfig.restore.
		 */
		@Override
		ImnModuleConfig restoreConfig(PbStore store) {
			return ImnModuleConfig.restore(store);
		}

		@Override
		ImnModuleInfo restoreInfo(PbStore store) {
			return ImnModuleInfo.restore(store);
		}

		/**
		 * Each setter override calls the base method and casts its result to this Builder, so a
		 * chain such as newInstance().setVersion(v).setConfig(c) stays typed as ImnModule.Builder.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(PbOptional<ImnModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(ImnModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(PbOptional<ImnModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(ImnModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public ImnModule build() {
			return new ImnModule(this);
		}
	}

	/**
	 * The fixed name returned by getName.
	 */
	public static final PbModuleName NAME = PbModuleName.newInstance("imn");

	/**
	 * The version reported by getExpectedVersion.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(2, 0);

	/**
	 * Built from an empty builder, so it holds whatever the base builder starts with.
	 */
	private static final ImnModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static ImnModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ImnModule restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private ImnModule(Builder builder) {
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

	/**
	 * ImnModuleConfig.store takes no arguments, so neither includeDefaults nor includePrivateData
	 * changes the result.
	 */
	@Override
	protected PbStore storeConfig(ImnModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	/**
	 * The same holds for info: both flags are accepted but not passed on.
	 */
	@Override
	protected PbStore storeInfo(ImnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}
}
