/*
 * Binds the module named "in" to InModuleConfig and InModuleInfo on top of the generic Module
 * base. Its Builder provides the restore hooks that turn a given store into those typed parts, and
 * it narrows every setter's return type so chained calls stay on this Builder. Instances come only
 * from Builder.build or the static restore. storeConfig passes the includeDefaults flag on to the
 * config, while storeInfo writes the info without flags.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class InModule extends Module<InModuleConfig, InModuleInfo> {
	public static final class Builder extends Module.Builder<InModuleConfig, InModuleInfo> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(InModule source) {
			return new Builder(source);
		}

		/**
		 * Hands the store unchanged to the base builder constructor; the only parsing defined here
		 * is in the two restore hooks.
		 */
		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(InModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * Overrides the base builder's hook and delegates to InModuleConfig.restore.
		 */
		@Override
		InModuleConfig restoreConfig(PbStore store) {
			return InModuleConfig.restore(store);
		}

		@Override
		InModuleInfo restoreInfo(PbStore store) {
			return InModuleInfo.restore(store);
		}

		/**
		 * Each setter override casts the base result to this Builder, so a chain like
		 * newInstance().setVersion(v).setInfo(i) keeps the InModule.Builder type.
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			return (Builder) super.setVersion(version);
		}

		@Override
		public Builder setConfig(PbOptional<InModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setConfig(InModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setInfo(PbOptional<InModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder setInfo(InModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public InModule build() {
			return new InModule(this);
		}
	}

	/**
	 * The fixed name returned by getName.
	 */
	public static final PbModuleName NAME = PbModuleName.newInstance("in");

	/**
	 * The version returned by getExpectedVersion.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(17, 0);

	/**
	 * Built from an empty builder, so it holds the base builder's starting state.
	 */
	private static final InModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static InModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static InModule restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private InModule(Builder builder) {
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
	protected PbStore storeConfig(InModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(config, "config");
		// Forwards includeDefaults to the config's own store method; includePrivateData is not
		// passed on.
		return config.store(includeDefaults);
	}

	@Override
	protected PbStore storeInfo(InModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		// The info is written with the no-argument store, so neither flag affects it here.
		return info.store();
	}
}
