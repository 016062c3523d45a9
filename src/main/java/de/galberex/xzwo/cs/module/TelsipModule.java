/*
 * Defines the module named "telsip", with a version, a config and an info set through its nested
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

public final class TelsipModule extends Module<TelsipModuleConfig, TelsipModuleInfo> {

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
	public static final PbModuleName NAME = PbModuleName.newInstance("telsip");

	/**
	 * Die Version auf der diese Klasse basiert.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(21, 0);

	/**
	 * Declared after NAME and EXPECTED_VERSION because static fields initialize in textual order.
	 * Placed above them, any read of those constants while this instance is built would see null.
	 */
	private final static TelsipModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TelsipModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Works in two steps: Builder.restore wraps the store in a builder, then build() creates the
	 * module through the same private constructor as every other path.
	 */
	public static TelsipModule restore(PbStore store) {
		return Builder.restore(store).build();
	}

	// ------------------------------------------------------------------------
	// constructor + newBuilder()
	// ------------------------------------------------------------------------

	private TelsipModule(Builder builder) {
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

	public static final class Builder extends Module.Builder<TelsipModuleConfig, TelsipModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelsipModule source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			super();
		}

		private Builder(TelsipModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * A generic base builder cannot call a static restore on its type parameters, so these
		 * overrides name TelsipModuleConfig and TelsipModuleInfo directly.
		 */
		@Override
		TelsipModuleConfig restoreConfig(PbStore store) {
			return TelsipModuleConfig.restore(store);
		}

		@Override
		TelsipModuleInfo restoreInfo(PbStore store) {
			return TelsipModuleInfo.restore(store);
		}

		/**
		 * Setzt die Version
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			// Each setter narrows the return type to this Builder so chained calls reach the
			// build() that returns TelsipModule. The cast holds only if the base setter returns
			// this same builder.
			return (Builder) super.setVersion(version);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(PbOptional<TelsipModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(TelsipModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(PbOptional<TelsipModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(TelsipModuleInfo info) {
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
		public TelsipModule build() {
			return new TelsipModule(this);
		}

	}

	// ------------------------------------------------------------------------
	// store
	// ------------------------------------------------------------------------

	@Override
	protected PbStore storeConfig(TelsipModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		// A null config fails this argument check before store() is reached. The stored form is
		// whatever config.store() returns.
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(TelsipModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

}
