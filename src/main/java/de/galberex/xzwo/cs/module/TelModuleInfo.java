package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTagDefinitionSet;

public final class TelModuleInfo
{

    private static final TelModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Holt die statische Instanz, die alle konfigurierbaren Eigenschaften auf den Standard-Wert
     * gesetzt hat.
     *
     * @return Statische Standard-Instanz for {@code TelModuleInfo}.
     */
    public static TelModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Stellt ein Objekt als {@code TelModuleInfo} wieder her, das zuvor mit der
     * {@link #store()}-Operation serialisiert wurde.
     *
     * @param store {@code store}-Instanz als Basis f&uuml;r die Wiederherstellung des
     *              {@code TelModuleInfo}-Objektes
     * @return Neue Instanz von {@code TelModuleInfo}
     */
    public static TelModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Registriert die Menge von aktuell verf&uuml;gbaren Storewerten f&uuml;r
     * {@code PbStoreField}-Rollen innerhalb des Moduls.
     *
     * @implNote Dieses {@code PbStoreField} folgt der Konventionen f&uuml;r Moduldaten-Felder,
     * 		 je keine lokalen Storenamen zu besitzen.
     */
    public enum Values
            implements PbStoreField {

        /*
         * ================================================================
		 *
		 * 	 Momentan gibt dieses Modul keine Werte weiter
		 *
		 * ================================================================
		 */
        ;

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
            implements PbStoreField {

        /**
         * verf&uuml;gbare builtinTelTags
         */
        BUILTIN_ADDRESS_TAGS("builtinAddressTags"),
        BUILTIN_REASON_TAGS("builtinReasonTags"),
        BUILTIN_SESSION_TAGS("builtinSessionTags");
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


    /* ******************************************************************************
     * Instance fields
	 ******************************************************************************/

    private int hash;
    /**
     * Declared in address, session, reason order, but constructor, store, hashCode and equals all
     * use address, reason, session; only the names matter, not this order.
     */
    private final PbTagDefinitionSet builtinAddressTags;
    private final PbTagDefinitionSet builtinSessionTags;
    private final PbTagDefinitionSet builtinReasonTags;
    /**
     * Entries from a restored store that no Values or Stores address claims; they are kept and
     * written back by store() but not interpreted here.
     */
    private final PbStore unknownOptions;

    private TelModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.builtinAddressTags = builder.builtinAddressTags;
        this.builtinReasonTags = builder.builtinReasonTags;
        this.builtinSessionTags = builder.builtinSessionTags;
        this.unknownOptions = builder.unknownOptions;
    }


    /**
     * Holt die vom Modul deklarierten Tags, welche die Adr. eines Gespr&auml;chsparnters naher bestimmen.
     *
     * @return Holt die Tagmenge.
     */
    public PbTagDefinitionSet getBuiltinAddressTags() {
        return builtinAddressTags;
    }

    public PbTagDefinitionSet getBuiltinReasonTags() {
        return builtinReasonTags;
    }

    public PbTagDefinitionSet getBuiltinSessionTags() {
        return builtinSessionTags;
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
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    /**
     * Serializes the {@code TelModuleInfo} into a new {@code PbStore}-object.
     *
     * @return The serialized form of this info.
     */
    public PbStore store() {
        // All three tag sets are written every time, even when empty, so a serialized info always
        // carries the three builtin addresses.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(TelModuleInfo.Stores.BUILTIN_ADDRESS_TAGS.getAddress(), builtinAddressTags.store());
        storeBuilder.setStore(TelModuleInfo.Stores.BUILTIN_REASON_TAGS.getAddress(), builtinReasonTags.store());
        storeBuilder.setStore(TelModuleInfo.Stores.BUILTIN_SESSION_TAGS.getAddress(), builtinSessionTags.store());
        // Unknown options are merged after the known stores, so the merge flag decides what
        // happens if a foreign entry shares one of the builtin addresses.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Erzeugt einen neuen Builder aus dem aktuellen {@code TelModuleInfo}-Objekt.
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
        // Lazily cached in a non-volatile field with 0 meaning "not computed"; a real hash of 0 is
        // simply recomputed each call, which is harmless since every field is final.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + builtinAddressTags.hashCode();
            result = prime * result + builtinReasonTags.hashCode();
            result = prime * result + builtinSessionTags.hashCode();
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
        if (!(obj instanceof TelModuleInfo)) return false;
        // Hashwerte berechnet?
        final TelModuleInfo other = (TelModuleInfo) obj;
        // Only when both hashes are cached and nonzero can a mismatch reject early; otherwise the
        // full comparison below decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
        // OK - dann den vollen Vergleich machen
        if (!this.builtinAddressTags.equals(other.builtinAddressTags)) return false;
        if (!this.builtinReasonTags.equals(other.builtinReasonTags)) return false;
        if (!this.builtinSessionTags.equals(other.builtinSessionTags)) return false;
        if (!this.unknownOptions.equals(other.unknownOptions)) return false;
        // Diese Klasse ist gleich
        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }


    /**
     * Inbetriebschalten von {@code TelModuleInfo}-Objekten
     */
    public static final class Builder
    {

        /**
         * Erzeugt ein neues {@link Builder}-Objekt (mit initial allen Defaults).
         *
         * @return Neue Instanz von {@link Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Erzeugt ein neues {@link Builder}-Objekt aus einem bestehenden {@code TelModuleInfo}-Objekt.
         *
         * @param source Quelle f&uuml;r die Daten des neuen Builders
         * @return Neue Instanz von {@link Builder}
         */
        public static Builder copyOf(final TelModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Erzeugt ein neues {@link Builder}-Objekt und setzt dessen Daten
         * auf Basis eines gegebenen {@code store}-Verzeichnisses wiederher.
         *
         * @param store Quelle der wiederherzustellenden Daten
         * @return Neue Instanz von {@link Builder}
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Starting from newInstance() means a builtin address missing from the store yields an
            // empty tag set rather than failing.
            final Builder builder = newInstance();
            // Erstelle Store mit unbekannten Optionen
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // The unknown options start as a copy of the whole input with every address this class
            // owns removed; Values is empty, so only the three Stores addresses are removed.
            for (final TelModuleInfo.Values field : TelModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final TelModuleInfo.Stores field : TelModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // builtinAddressTags verarbeiten

            PbOptional<PbStore> builtinAddressTagsStore = store.getStore(TelModuleInfo.Stores.BUILTIN_ADDRESS_TAGS.getAddress());
            if (builtinAddressTagsStore.isPresent()) {
                builder.setBuiltinAddressTags(PbTagDefinitionSet.restore(builtinAddressTagsStore.get()));
            }
            // builtinReasonTags verarbeiten
            PbOptional<PbStore> builtinReasonTagsStore = store.getStore(TelModuleInfo.Stores.BUILTIN_REASON_TAGS.getAddress());
            if (builtinReasonTagsStore.isPresent()) {
                builder.setBuiltinReasonTags(PbTagDefinitionSet.restore(builtinReasonTagsStore.get()));
            }
            // builtinSessionTags verarbeiten
            PbOptional<PbStore> builtinSessionTagsStore = store.getStore(TelModuleInfo.Stores.BUILTIN_SESSION_TAGS.getAddress());
            if (builtinSessionTagsStore.isPresent()) {
                builder.setBuiltinSessionTags(PbTagDefinitionSet.restore(builtinSessionTagsStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }


        /* ******************************************************************************
         * Builder fields
         ******************************************************************************/

        private PbTagDefinitionSet builtinAddressTags;
        private PbTagDefinitionSet builtinReasonTags;
        private PbTagDefinitionSet builtinSessionTags;
        private PbStore unknownOptions;

        private Builder() {
            // The defaults are empty tag sets, not a default marker, so the default instance
            // serializes to three empty stores.
            builtinAddressTags = PbTagDefinitionSet.getEmptyInstance();
            builtinReasonTags = PbTagDefinitionSet.getEmptyInstance();
            builtinSessionTags = PbTagDefinitionSet.getEmptyInstance();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's values by reference; later setter calls replace fields on the
         * builder only and leave the source unchanged.
         */
        private Builder(final TelModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            this.builtinAddressTags = source.builtinAddressTags;
            this.builtinReasonTags = source.builtinReasonTags;
            this.builtinSessionTags = source.builtinSessionTags;
            this.unknownOptions = source.unknownOptions;
        }


        /**
         * Holt die vom Modul deklarierten Adress-Tags.
         *
         * @return Die Tagmenge
         */
        public PbTagDefinitionSet getBuiltinAddressTags() {
            return builtinAddressTags;
        }

        /**
         * Setzt die vom Modul deklarierten Adress-Tags.
         *
         * @param builtinAddressTags neue Definition
         * @return Diese Builderinstanz.
         */
        public Builder setBuiltinAddressTags(final PbTagDefinitionSet builtinAddressTags) {
            PbArguments.checkNotNull(builtinAddressTags, "builtinAddressTags");
            this.builtinAddressTags = builtinAddressTags;
            return this;
        }


        /**
         * Holt die vom Modul deklarierten Reason-Tags.
         *
         * @return eine Menge von builtinReasonTags
         */
        public PbTagDefinitionSet getBuiltinReasonTags() {
            return builtinReasonTags;
        }

        /**
         * Setzt eine neue Menge von builtinReasonTags
         *
         * @param builtinReasonTags neue Definition
         * @return Diese Builderinstanz.
         */
        public TelModuleInfo.Builder setBuiltinReasonTags(final PbTagDefinitionSet builtinReasonTags) {
            PbArguments.checkNotNull(builtinReasonTags, "builtinReasonTags");
            this.builtinReasonTags = builtinReasonTags;
            return this;
        }

        /**
         * Holt die vom Modul deklarierten Session-Tags.
         *
         * @return Die Tagmenge
         */
        public PbTagDefinitionSet getBuiltinSessionTags() {
            return builtinSessionTags;
        }

        /**
         * Setzt die vom Modul deklarierten builtinSessionTags.
         *
         * @param builtinSessionTags neue Definition
         * @return Diese Builderinstanz.
         */
        public Builder setBuiltinSessionTags(final PbTagDefinitionSet builtinSessionTags) {
            PbArguments.checkNotNull(builtinSessionTags, "builtinSessionTags");
            this.builtinSessionTags = builtinSessionTags;
            return this;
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
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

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
         * Erzeugt eine neue Instanz von {@code TelModuleInfo} auf Basis des jetzigen
         * Builderzustandes.
         *
         * @return Neue Instanz von {@code TelModuleInfo}
         */
        public TelModuleInfo build() {
            return new TelModuleInfo(this);
        }


        /**
         * Erzeugt einen serialisieren Zustand eines {@code TelModuleInfo}-Objektes auf Basis
         * des jetzigen Builderzustandes ({@code build().store()}).
         *
         * @return Serialisierter Zustand eines {@code TelModuleInfo}-Objektes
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
            // Builds a new instance on every call, so a builder hashes and compares like the info
            // it would produce and changes with each setter call.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            // Gleiches mit Gleichem vergleichen
            if (this == obj) return true;
            // Null und andere Klassen sind ungleich
            if (!(obj instanceof TelModuleInfo.Builder)) return false;
            // OK - dann den Vergleich machen
            final TelModuleInfo.Builder other = (TelModuleInfo.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }
}
