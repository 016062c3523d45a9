package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTagDefinitionSet;

public final class TelModuleConfig
{

	/**
	 * Built through the same Builder path as every other instance, so the defaults in the private
	 * Builder constructor also define what getDefaultInstance returns; changing those defaults
	 * changes this shared instance.
	 */
	private static final TelModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

	/**
	 * Holt die statische Instanz, die alle konfigurierbaren Eigenschaften auf den Standard-Wert
	 * gesetzt hat.
	 *
	 * @return Statische Standard-Instanz for {@code TelModuleConfig}.
	 */
	public static TelModuleConfig getDefaultInstance() { return DEFAULT_INSTANCE; }

	/**
	 * Stellt ein Objekt als {@code TelModuleConfig} wieder her, das zuvor mit der
	 * {@link #store()}-Operation serialisiert wurde.
	 *
	 * @param store {@code store}-Instanz als Basis f&uuml;r die Wiederherstellung des
	 *              {@code TelModuleConfig}-Objektes
	 * @return Neue Instanz von {@code TelModuleConfig}
	 */
	public static TelModuleConfig restore(final PbStore store) { return Builder.restore(store).build(); }


	/* Instance fields */

	private int hash;
	/**
	 * Each tag set is wrapped in PbDefaultable so store() can tell "left at default" from
	 * "explicitly set", and only writes the explicit ones; an explicitly set set equal to the
	 * default content is still written.
	 */
	private final PbDefaultable<PbTagDefinitionSet> addressTags;
	private final PbDefaultable<PbTagDefinitionSet> reasonTags;
	private final PbDefaultable<PbTagDefinitionSet> sessionTags;
	/**
	 * Holds every entry of a restored store that none of the Values or Stores addresses claimed,
	 * so store() can write them back unchanged and a round trip loses nothing this module does not
	 * know.
	 */
	private final PbStore unknownOptions;

	/**
	 * Fields are copied by reference from the builder; the builder keeps no link to the result, so
	 * later setter calls on the same builder do not change an already built object.
	 */
	private TelModuleConfig(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.addressTags = builder.addressTags;
		this.reasonTags = builder.reasonTags;
		this.sessionTags = builder.sessionTags;
		this.unknownOptions = builder.unknownOptions;
	}

	/**
	 * Holt das Set der Tags, die die Adresse eines Telefongespr&auml;chspartners nicher
	 * beschreiben.
	 *
	 * @return Das Tag-Set; siehe {@link PbDefaultable}
	 */
	public PbDefaultable<PbTagDefinitionSet> getAddressTags() { return addressTags; }

	/**
	 * Holt eine {@code PbStore}-Instanz, die alle ungenutzten Optionen enth&auml;lt; diese
	 * Behelfskonstruktion dient dem System zum Identifizieren von Konfiguration aus neuereren
	 * Versionen, wenn mit &auml;lteren Modulversionen gearbeitet wird.
	 * <p>
	 * Beachten Sie, dass diese Werte von diesem Modul nur belassen, jedoch nicht behandelt
	 * werden.
	 *
	 * @return {@code PbStore}-Instanz
	 */
	public PbStore getUnknownOptions() { return unknownOptions; }

	/**
	 * Holt die Menge von Tags, die einen Session als Ganzes betreffen.
	 *
	 * @return Das Tag-Set; siehe {@link PbDefaultable}
	 */
	public PbDefaultable<PbTagDefinitionSet> getSessionTags() { return sessionTags; }

	/**
	 * Reason tags, with the same default semantics as the address and session tags: only a
	 * non-default value is serialized by store().
	 */
	public PbDefaultable<PbTagDefinitionSet> getReasonTags() { return reasonTags; }


	/**
	 * Serializes the {@code TelModuleConfig} into a new {@code PbStore}-object.
	 *
	 * @return The serialized form of this configuration.
	 */
	public PbStore store() {
		// Default tag sets are skipped, so a freshly built default config serializes to just its
		// unknown options, which for the default instance is an empty store.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!addressTags.isDefault()) {
			storeBuilder.setStore(Stores.ADDRESS_TAGS.getAddress(), addressTags.get().store());
		}
		if (!reasonTags.isDefault()) {
			storeBuilder.setStore(Stores.REASON_TAGS.getAddress(), reasonTags.get().store());
		}
		if (!sessionTags.isDefault()) {
			storeBuilder.setStore(Stores.SESSION_TAGS.getAddress(), sessionTags.get().store());
		}
		// The unknown options are merged after the known stores; the second argument decides how a
		// key collision with an already set known store is resolved, so the order of these steps
		// matters if an unknown entry ever shares an address with a known one.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * Erzeugt einen neuen Builder aus dem aktuellen {@code TelModuleConfig}-Objekt.
	 *
	 * @return Neue Instanz von {@link Builder}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/*
	 * %%% Das folgenbe Zeug sollte eigentlich nicht nötig sein; eine
	 * spezielle @unboxed@ Annotation könnte hier sehr viel weiter helfen. :)
	 */
	@Override
	public int hashCode()
	{
		// The hash is cached lazily in a non-volatile field; zero means "not yet computed", so an
		// object whose real hash is 0 recomputes it every time, which is harmless because all
		// fields are final.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// The mix order here is address, session, reason, unlike equals; this is fine for
			// correctness, since only equal objects must give equal hashes, but two configs
			// differing only by swapped session and reason sets can collide.
			result = prime * result + addressTags.hashCode();
			result = prime * result + sessionTags.hashCode();
			result = prime * result + reasonTags.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		// Gleiches mit Gleichem vergleichen
		if (this == obj) return true;
		// Null und andere Klassen sind ungleich
		if (!(obj instanceof TelModuleConfig)) return false;
		// Hashwerte berechnet?
		final TelModuleConfig other = (TelModuleConfig) obj;
		// Shortcut that only applies when both hashes are already cached and nonzero: different
		// hashes prove inequality, while equal or missing hashes fall through to the full field
		// comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		// OK - dann den vollen Vergleich machen
		// Addresstags vergleichen
		if (!addressTags.equals(other.addressTags)) return false;
		if (!reasonTags.equals(other.reasonTags)) return false;
		// Sessiontags vergleichen
		if (!sessionTags.equals(other.sessionTags)) return false;
		// Unhandled Werte vergleichen
		if (!unknownOptions.equals(other.unknownOptions)) return false;
		// Diese Klasse ist gleich
		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the serialized form, so default tag sets do not appear in it and two
		// configs that print the same compare equal only if their default flags also match.
		return store().toString();
	}


	/**
	 * Definiert die Menge von aktuell verf&uuml;gbaren statischen Storewerten f&uuml;r
	 * {@link PbStoreField}-Rollen innerhalb des Moduls.
	 *
	 * @implNote Dieses {@code PbStoreField} folgt der Konventionen f&uuml;r Moduldaten-Felder,
	 * 		 je keine lokalen Storenamen zu besitzen.
	 */
	public enum Values
		implements PbStoreField
	{

		/*
		 * Momentan beherbergt dieses Modul keine Storewerte.
		 *
		 * Bitte die Konventionen beachten, in denen die einzelnen
		 * Felder bezeichnet werden sollen.
		 *
		 */

		;

		/**
		 * The enum has no constants, so this field and constructor never run; they keep the same
		 * shape as Stores for when value fields are added.
		 */
		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}


	/**
	 * Definiert die Menge von aktuell verf&uuml;gbaren Storewerten f&uuml;r
	 * {@link PbStoreField}-Rollen innerhalb des Moduls.
	 *
	 * @implNote Dieses {@code PbStoreField} folgt der Konventionen, je keine
	 * 		 lokalen Storenamen zu besitzen.
	 */
	public enum Stores
		implements PbStoreField
	{

		/**
		 * Das Tagset f&uuml;r die besonderen Telefoniedaten wie Rufnummer,
		 * Name und eigene Kennungen.
		 */
		ADDRESS_TAGS("addressTags"),
		/**
		 * Das Tagset f&uuml;r den Grund eines Telefongespr&auml;chs wie
		 * Anruf, Auskunft, Empfang oder Team.
		 */
		REASON_TAGS("reasonTags"),
		/**
		 * Das Tagset f&uuml;r die besonderen Telefongespr&auml;chsdaten wie
		 * Aufzeichnung, Flags oder weitere Kennungen.
		 */
		SESSION_TAGS("sessionTags");

		/**
		 * Each address is also the key under which restore looks the set up and under which it is
		 * removed from the unknown options, so renaming a constant's string breaks reading stores
		 * written before.
		 */
		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/*
		 * (non-Javadoc)
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}


	/**
	 * Inbetriebschalten von {@code TelModuleConfig}-Objekten
	 */
	public static final class Builder
	{

		/**
		 * Erzeugt ein neues {@link Builder}-Objekt (mit initial allen Defaults).
		 * 
		 * @return Neue Instanz von {@link Builder}
		 */
		public static Builder newInstance() { return new Builder(); }

		/**
		 * Erzeugt ein neues {@link Builder}-Objekt aus einem bestehenden {@code TelModuleConfig}-Objekt.
		 * 
		 * @param source Quelle f&uuml;r die Daten des neuen Builders
		 * @return Neue Instanz von {@link Builder}
		 */
		public static Builder copyOf(final TelModuleConfig source) { return new Builder(source); }

		/**
		 * Erzeugt ein neues {@link Builder}-Objekt und setzt dessen Daten
		 * auf Basis eines gegebenen {@code store}-Verzeichnisses wiederher.
		 * 
		 * @param store Quelle der wiederherzustellenden Daten
		 * @return Neue Instanz von {@link Builder}
		 */
		public static Builder restore(final PbStore store) {
			// Starts from an all-default builder, so an address missing from the store leaves that
			// tag set at its default rather than an empty explicit set.
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			// Erstelle Store mit unbekannten Optionen
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// The unknown options begin as a full copy of the input and every address this module
			// owns is removed from them, so only foreign entries remain; a new constant in Values
			// or Stores is excluded automatically.
			for (final Values field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final Stores field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// Addresstags verarbeiten
			final PbOptional<PbStore> addressTagsStore = store.getStore(Stores.ADDRESS_TAGS.getAddress());
			if (addressTagsStore.isPresent()) {
				builder.setAddressTags(PbTagDefinitionSet.restore(addressTagsStore.get()));
			}
			// Reasontags verarbeiten
			final PbOptional<PbStore> reasonTagsStore = store.getStore(Stores.REASON_TAGS.getAddress());
			if (reasonTagsStore.isPresent()) {
				builder.setReasonTags(PbTagDefinitionSet.restore(reasonTagsStore.get()));
			}
			
			// Sessiontags verarbeiten
			final PbOptional<PbStore> sessionTagsStore = store.getStore(Stores.SESSION_TAGS.getAddress());
			if (sessionTagsStore.isPresent()) {
				builder.setSessionTags(PbTagDefinitionSet.restore(sessionTagsStore.get()));
			}

			// Set last so the foreign entries travel with the config and are written back by
			// store().
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}


		/* Builder fields */

		private PbDefaultable<PbTagDefinitionSet> addressTags;
		private PbDefaultable<PbTagDefinitionSet> reasonTags;
		private PbDefaultable<PbTagDefinitionSet> sessionTags;
		private PbStore unknownOptions;

		/**
		 * A new builder has all tag sets at default and an empty unknown-options store; build() on
		 * it equals getDefaultInstance().
		 */
		private Builder() {
			addressTags = PbDefaultable.getDefault();
			reasonTags = PbDefaultable.getDefault();
			sessionTags = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Shares, not copies, the source's values; this relies on them being treated as immutable.
		 */
		private Builder(final TelModuleConfig source) {
			PbArguments.checkNotNull(source, "source");
			this.addressTags = source.addressTags;
			this.reasonTags = source.reasonTags;
			this.sessionTags = source.sessionTags;
			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * Holt das Set der Tags, die die Adresse eines Telefongespr&auml;chspartners nicher
		 * beschreiben.
		 *
		 * @return Das Tag-Set; siehe {@link PbDefaultable}
		 */
		public PbDefaultable<PbTagDefinitionSet> getAddressTags() { return addressTags; }

		/**
		 * Setzt das Set der Tags, die die Adresse eines Telefongespr&auml;chspartners nicher
		 * beschreiben.
		 *
		 * @param tagDefinitionSet Das neue Tag-Set; siehe {@link PbDefaultable}
		 * @return Aktuelle Instanz von {@code Builder}
		 */
		public Builder setAddressTags(final PbDefaultable<PbTagDefinitionSet> tagDefinitionSet) {
			PbArguments.checkNotNull(tagDefinitionSet, "tagDefinitionSet");
			this.addressTags = tagDefinitionSet;
			return this;
		}

		/**
		 * Convenience overload that marks the given set as explicit, so store() will write it even
		 * if its content is empty.
		 */
		public Builder setAddressTags(final PbTagDefinitionSet tagDefinitionSet) {
			return setAddressTags(PbDefaultable.of(tagDefinitionSet));
		}

		/**
		 * Holt das Set der Reasons
		 *
		 * @return Das Reason Tag Set; siehe {@link PbDefaultable}
		 */
		public PbDefaultable<PbTagDefinitionSet> getReasonTags() { return reasonTags; }

		/**
		 * Setzt das Reason Tag Set
		 *
		 * @param reasonTags Das neue Reason Tag Set; siehe {@link PbDefaultable}
		 * @return Aktuelle Instanz von {@code Builder}
		 */
		public Builder setReasonTags(final PbDefaultable<PbTagDefinitionSet> reasonTags) {
			PbArguments.checkNotNull(reasonTags, "reasonTags");
			this.reasonTags = reasonTags;
			return this;
		}

		public Builder setReasonTags(final PbTagDefinitionSet reasonTags) {
			return setReasonTags(PbDefaultable.of(reasonTags));
		}

		/**
		 * Holt das Session Tag Set.
		 *
		 * @return Das Session Tag Set
		 */
		public PbDefaultable<PbTagDefinitionSet> getSessionTags() { return sessionTags; }

		/**
		 * Setzt das Session Tag Set
		 *
		 * @param sessionTags Das neue Session Tag Set; siehe {@link PbDefaultable}
		 * @return Aktuelle Instanz von {@code Builder}
		 */
		public Builder setSessionTags(final PbDefaultable<PbTagDefinitionSet> sessionTags) {
			PbArguments.checkNotNull(sessionTags, "sessionTags");
			this.sessionTags = sessionTags;
			return this;
		}

		public Builder setSessionTags(final PbTagDefinitionSet sessionTags) {
			return setSessionTags(PbDefaultable.of(sessionTags));
		}

		/**
		 * Holt eine {@code PbStore}-Instanz, die alle ungenutzten Optionen enth&auml;lt; diese
		 * Behelfskonstruktion dient dem System zum Identifizieren von Konfiguration aus neuereren
		 * Versionen, wenn mit &auml;lteren Modulversionen gearbeitet wird.
		 * <p>
		 * Beachten Sie, dass diese Werte von diesem Modul nur belassen, jedoch nicht behandelt
		 * werden.
		 *
		 * @return {@code PbStore}-Instanz
		 */
		public PbStore getUnknownOptions() { return unknownOptions; }

		/**
		 * Setzt eine {@code PbStore}-Instanz, die alle ungenutzten Optionen enth&auml;lt; diese
		 * Behelfskonstruktion dient dem System zum Identifizieren von Konfiguration aus neuereren
		 * Versionen, wenn mit &auml;lteren Modulversionen gearbeitet wird.
		 *
		 * @param unknownOptions Neue {@code PbStore}-Instanz
		 * @return Aktuelle Instanz von {@code Builder}
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}


		/**
		 * Erzeugt eine neue Instanz von {@code TelModuleConfig} auf Basis des jetzigen
		 * Builderzustandes.
		 *
		 * @return Neue Instanz von {@code TelModuleConfig}
		 */
		public TelModuleConfig build() {
			// Each call makes a new object, so the Builder's hashCode, equals and toString below
			// build a full instance every time they run.
			return new TelModuleConfig(this);
		}

		/**
		 * Erzeugt einen serialisieren Zustand eines {@code TelModuleConfig}-Objektes auf Basis
		 * des jetzigen Builderzustandes ({@code build().store()}).
		 *
		 * @return Serialisierter Zustand eines {@code TelModuleConfig}-Objektes
		 */
		public PbStore store() {
			return build().store();
		}

		/*
		 * %%% Das folgenbe Zeug sollte eigentlich nicht nötig sein; eine
		 * spezielle @unboxed@ Annotation könnte hier sehr viel weiter helfen. :)
		 */

		@Override
		public int hashCode()
		{
			// Delegates to a freshly built instance so a builder hashes and compares exactly like
			// the config it would produce; the value changes whenever a setter is called, so a
			// builder used as a map key must not be changed afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			// Gleiches mit Gleichem vergleichen
			if (this == obj) return true;
			// Null und andere Klassen sind ungleich
			if (!(obj instanceof Builder)) return false;
			// OK - dann den Vergleich machen
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

	}
}
