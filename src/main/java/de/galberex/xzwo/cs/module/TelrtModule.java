/*
 * Defines the module named "telrt", with a version, a config and an info set through its nested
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

public final class TelrtModule extends Module<TelrtModuleConfig, TelrtModuleInfo> {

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
	public static final PbModuleName NAME = PbModuleName.newInstance("telrt");

	/**
	 * Die Version auf der diese Klasse basiert.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(11, 0);

	/**
	 * Declared after NAME and EXPECTED_VERSION because static fields initialize in textual order.
	 * Placed above them, any read of those constants while this instance is built would see null.
	 */
	private final static TelrtModule DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TelrtModule getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Works in two steps: Builder.restore wraps the store in a builder, then build() creates the
	 * module through the same private constructor as every other path.
	 */
	public static TelrtModule restore(PbStore store) {
		return Builder.restore(store).build();
	}

	// ------------------------------------------------------------------------
	// constructor + newBuilder()
	// ------------------------------------------------------------------------

	private TelrtModule(Builder builder) {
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

	public static final class Builder extends Module.Builder<TelrtModuleConfig, TelrtModuleInfo> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelrtModule source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			super();
		}

		private Builder(TelrtModule source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * A generic base builder cannot call a static restore on its type parameters, so these
		 * overrides name TelrtModuleConfig and TelrtModuleInfo directly.
		 */
		@Override
		TelrtModuleConfig restoreConfig(PbStore store) {
			return TelrtModuleConfig.restore(store);
		}

		@Override
		TelrtModuleInfo restoreInfo(PbStore store) {
			return TelrtModuleInfo.restore(store);
		}

		/**
		 * Setzt die Version
		 */
		@Override
		public Builder setVersion(PbModuleVersion version) {
			// Each setter narrows the return type to this Builder so chained calls reach the
			// build() that returns TelrtModule. The cast holds only if the base setter returns
			// this same builder.
			return (Builder) super.setVersion(version);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(PbOptional<TelrtModuleConfig> config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Konfiguration
		 */
		@Override
		public Builder setConfig(TelrtModuleConfig config) {
			return (Builder) super.setConfig(config);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(PbOptional<TelrtModuleInfo> info) {
			return (Builder) super.setInfo(info);
		}

		/**
		 * Setzt die Information
		 */
		@Override
		public Builder setInfo(TelrtModuleInfo info) {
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
		public TelrtModule build() {
			return new TelrtModule(this);
		}

	}

	// ------------------------------------------------------------------------
	// store
	// ------------------------------------------------------------------------

	@Override
	protected PbStore storeConfig(TelrtModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
		// A null config fails this argument check before store() is reached. The stored form is
		// whatever config.store() returns.
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}

	@Override
	protected PbStore storeInfo(TelrtModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}

}
