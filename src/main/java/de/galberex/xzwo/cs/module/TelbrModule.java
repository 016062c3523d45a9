package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelbrModule
		extends Module<TelbrModuleConfig, TelbrModuleInfo> {

	/**
	 * Beschreibt den eindeutigen Namen des Moduls als statische Konstante.
	 */
	public static final PbModuleName NAME = PbModuleName.newInstance("telbr");

	/**
	 * Beschreibt die zuletzt finalisierte ModulVersion als statische Konstante.
	 */
	public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(4, 0);

	/**
	 * Built through the normal Builder path, so its contents are whatever Module.Builder's
	 * no-argument constructor sets up.
	 */
	private static final TelbrModule DEFAULT_INSTANCE = TelbrModule.Builder.newInstance().build();

	/**
	 * Holt die statische Instanz, die alle konfigurierbaren Eigenschaften auf den Standard-Wert
	 * gesetzt hat.
	 * 
	 * @return Statische Standard-Instanz for {@code TelbrModule}.
	 */
	public static TelbrModule getDefaultInstance() { return DEFAULT_INSTANCE; }

	/**
	 * Stellt ein Objekt als {@code TelbrModule} wieder her, das zuvor mit der {@link #store()}-Operation serialisiert
	 * wurde.
	 * 
	 * @param store {@code store}-Instanz als Basis für die Wiederherstellung des {@code TelbrModule}-Objektes
	 * @return Neue Instanz von {@code TelbrModule}
	 */
	public static TelbrModule restore(final PbStore store) { return TelbrModule.Builder.restore(store).build(); }


	/**
	 * All state is held and checked by Module; this class adds only the module name, the expected
	 * version and the Telbr-specific types.
	 */
	private TelbrModule(final TelbrModule.Builder builder) {
		super(builder);
	}

	/*
	 * (non-Javadoc)
	 * @see Module#getName()
	 */
	@Override
	public final PbModuleName getName() {
		return NAME;
	}

	/*
	 * (non-Javadoc)
	 * @see Module#getExpectedVersion()
	 */
	@Override
	public PbModuleVersion getExpectedVersion() {
		return EXPECTED_VERSION;
	}

	/**
	 * Erzeugt einen neuen Builder aus dem aktuellen {@code TelbrModule}-Objekt.
	 * 
	 * @return Neue Instanz von {@link TelbrModule.Builder}
	 */
	@Override
	public TelbrModule.Builder newBuilder() {
		return TelbrModule.Builder.copyOf(this);
	}

	/**
	 * Serializes the {@code TelbrModuleConfig} into a new {@code PbStore}-object.
	 *
	 * @param config Die zu serialisierende {@code TelbrModuleConfig}-Instanz
	 * @param includeDefaults {@code true}, damit Objekte mit deren Default-Werte auch explizit gespeichert werden;
	 * 	{@code false} wenn nur nichtdefaultwerte gespeichert werden sollen
	 * @param includePrivateData Zum Export mit {@code true} angeben, damit Passwörter etc. mitgespeichert werden; sonst
	 * 	mit {@code false} angeben
	 * @return The serialized form of this config.
	 */
	@Override
	protected PbStore storeConfig(final TelbrModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
		// Both flags are ignored here: the config's own store() already writes only non-default
		// tag sets and has no private data to hide.
		PbArguments.checkNotNull(config, "config");
		return config.store();
	}


	/**
	 * Serializes the {@code TelbrModuleInfo} into a new {@code PbStore}-object.
	 *
	 * @param info Die zu serialisierende {@code TelbrModuleInfo}-Instanz
	 * @param includeDefaults {@code true}, damit Objekte mit deren Default-Werte auch explizit gespeichert werden;
	 * 	{@code false} wenn nur nichtdefaultwerte gespeichert werden sollen
	 * @param includePrivateData Zum Export mit {@code true} angeben, damit Passwörter etc. mitgespeichert werden; sonst
	 * 	mit {@code false} angeben
	 * @return The serialized form of this info.
	 */
	@Override
	protected PbStore storeInfo(final TelbrModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
		// Both flags are ignored; the info's own store() always writes every builtin tag set
		// regardless of includeDefaults.
		PbArguments.checkNotNull(info, "info");
		return info.store();
	}


	public final static class Builder
			extends Module.Builder<TelbrModuleConfig, TelbrModuleInfo> {

		/**
		 * Erzeugt ein neues {@link TelbrModule.Builder}-Objekt (mit initial allen Defaults).
		 * 
		 * @return Neue Instanz von {@link TelbrModule.Builder}
		 */
		public static TelbrModule.Builder newInstance() { return new TelbrModule.Builder(); }

		/**
		 * Erzeugt ein neues {@link TelbrModule.Builder}-Objekt aus einem bestehenden {@link TelbrModule}-Objekt.
		 * 
		 * @param source Quelle für die Daten des neuen Builders
		 * @return Neue Instanz von {@link TelbrModule.Builder}
		 */
		public static TelbrModule.Builder copyOf(final TelbrModule source) { return new TelbrModule.Builder(source); }

		/**
		 * Erzeugt ein neues {@link TelbrModule.Builder}-Objekt und setzt dessen Daten auf Basis eines gegebenen
		 * {@code store}-Verzeichnisses wiederher.
		 * 
		 * @param store Quelle der wiederherzustellenden Daten
		 * @return Neue Instanz von {@link TelbrModule.Builder}
		 */
		public static TelbrModule.Builder restore(final PbStore store) { return new TelbrModule.Builder(store); }


		/**
		 * Empty on purpose: all defaults come from Module.Builder's no-argument constructor.
		 */
		private Builder() { }

		private Builder(final TelbrModule source) {
			super(source);
		}

		/**
		 * The restore work is done by Module.Builder, which calls back restoreConfig and
		 * restoreInfo below to turn the nested stores into the Telbr types.
		 */
		private Builder(final PbStore store) {
			super(store);
		}

		/*
		 * (non-Javadoc)
		 * @see Module.Builder#restoreConfig(de.galberex.pb.PbStore)
		 */
		@Override
		TelbrModuleConfig restoreConfig(final PbStore store) {
			return TelbrModuleConfig.restore(store);
		}

		/*
		 * (non-Javadoc)
		 * @see Module.Builder#restoreInfo(de.galberex.pb.PbStore)
		 */
		@Override
		TelbrModuleInfo restoreInfo(final PbStore store) {
			return TelbrModuleInfo.restore(store);
		}

		@Override
		public TelbrModule.Builder setVersion(final PbModuleVersion version) {
			// Narrows the return type so chained calls keep returning TelbrModule.Builder; the
			// cast holds because super returns this.
			return (TelbrModule.Builder) super.setVersion(version);
		}

		@Override
		public TelbrModule.Builder setConfig(final PbOptional<TelbrModuleConfig> config) {
			return (TelbrModule.Builder) super.setConfig(config);
		}

		@Override
		public TelbrModule.Builder setConfig(final TelbrModuleConfig config) {
			return (TelbrModule.Builder) super.setConfig(config);
		}

		@Override
		public TelbrModule.Builder setInfo(final PbOptional<TelbrModuleInfo> info) {
			return (TelbrModule.Builder) super.setInfo(info);
		}

		@Override
		public TelbrModule.Builder setInfo(final TelbrModuleInfo info) {
			return (TelbrModule.Builder) super.setInfo(info);
		}

		@Override
		public TelbrModule.Builder delInfo() {
			return (TelbrModule.Builder) super.delInfo();
		}

		/**
		 * Erzeugt eine neue Instanz von {@code TelbrModule} auf Basis des jetzigen Builderzustandes.
		 * 
		 * @return Neue Instanz von {@code TelbrModule}
		 */
		@Override
		public TelbrModule build() {
			return new TelbrModule(this);
		}

	}
}
