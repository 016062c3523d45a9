/*
 * Defines the module named "telpol", with a version, a config and an info set through its nested
 * Builder. A module comes from one of three builders: an empty one, a copy of an existing module
 * via newBuilder, or a PbStore via restore. Each path ends in build(). storeConfig and storeInfo
 * turn the typed parts back into PbStore objects.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelpolModule extends Module<TelpolModuleConfig, TelpolModuleInfo> {

	@Override
	public final PbModuleName getName() {
		return NAME;
	}

	@Override
	public PbModuleVersion getExpectedVersion() {
		return EXPECTED_VERSION;
	}

	/**
	 * Der Modulname.
	 */
	public static final PbModuleName NAME = PbModuleName.newInstance("telpol");

	/**
	 * Die Version auf der diese Klasse basiert.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(2, 0);

	/**
	 * Declared after NAME and EXPECTED_VERSION because static fields initialize in textual order.
	 * Placed above them, any read of those constants while this instance is built would see null.
	 */
	private final static TelpolModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TelpolModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Works in two steps: Builder.restore wraps the store in a builder, then build() creates the
	 * module through the same private constructor as every other path.
	 */
	public static TelpolModule restore(PbStore store) {
		return Builder.restore(store).build();
	}

	// ------------------------------------------------------------------------
	// constructor + newBuilder()
	// ------------------------------------------------------------------------

	private TelpolModule(Builder builder) {
		super(builder);
	}

	@Override
	public Builder newBuilder() {
		// Starts a builder from this module. Edits on that builder produce a new module, because
		// build() always calls the constructor and never returns this one.
		return Builder.copyOf(this);
	}

	// ------------------------------------------------------------------------
	// Builder
	// ------------------------------------------------------------------------

	public static final class Builder extends Module.Builder<TelpolModuleConfig, TelpolModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelpolModule source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			super();
		}

		private Builder(TelpolModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * A generic base builder cannot call a static restore on its type parameters, so these
		 * overrides name TelpolModuleConfig and TelpolModuleInfo directly.
		 */
		@Override
		TelpolModuleConfig restoreConfig(PbStore store) {
			return TelpolModuleConfig.restore(store);
		}

		@Override
		TelpolModuleInfo restoreInfo(PbStore store) {
			return TelpolModuleInfo.restore(store);
		}

		/**
		 * Setzt die Version
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			// Each setter narrows the return type to this Builder so chained calls reach the
			// build() that returns TelpolModule. The cast holds only if the base setter returns
			// this same builder.
			return (Builder) super.setVersion(version);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(PbOptional<TelpolModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(TelpolModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(PbOptional<TelpolModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(TelpolModuleInfo info) {
			return (Builder) super.setInfo(info);
		}

		/**
		 * Löscht die Information
		 */
		@Override
		public Builder delInfo() {
			return (Builder) super.delInfo();
		}

		@Override
		public TelpolModule build() {
			return new TelpolModule(this);
		}

	}

	// ------------------------------------------------------------------------
	// store
	// ------------------------------------------------------------------------

	@Override
	protected PbStore storeConfig(TelpolModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		// A null config fails this argument check before store() is reached. The stored form is
		// whatever config.store() returns.
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(TelpolModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

}
