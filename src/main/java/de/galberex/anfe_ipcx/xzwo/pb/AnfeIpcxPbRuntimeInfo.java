package de.galberex.anfe_ipcx.xzwo.pb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Struktur RUNTIME_INFO.
 */
public class AnfeIpcxPbRuntimeInfo {

    /** default instance */
    private static final AnfeIpcxPbRuntimeInfo DEFAULT_INSTANCE = new AnfeIpcxPbRuntimeInfo(Builder.newInstance());

    /**
     * Gibt die Vorgabeinstanz zurück.
     * 
     * @return die Vorgabeinstanz
     */
    public static AnfeIpcxPbRuntimeInfo getDefaultInstance() {
        // The shared default has all three version parts empty, and the same instance is returned
        // each time.
        return DEFAULT_INSTANCE;
    }

    /**
     * Stellt das unveränderliche Objekt wieder her.
     * 
     * @param store der Speicher des Objekts
     * @return das wiederhergestellte Objekt
     */
    public static AnfeIpcxPbRuntimeInfo restore(PbStore store) {
        // A store missing an entry yields an empty part, so a store with no entries restores to an
        // object equal to the default instance.
        return Builder.restore(store).build();
    }

    /**
     * Baut eine neue unveränderliche Objektinstanz.
     * 
     * @param builder der Baumeister der Objektinstanz
     */
    public AnfeIpcxPbRuntimeInfo(Builder builder) {
        // Unlike the port range, this constructor is public. It takes the builder's current
        // optionals, and later builder changes leave the new object untouched.
        PbArguments.checkNotNull(builder, "builder");

        // Initialisiere Attribute bei Bedarf
        versionMajor = builder.versionMajor;
        // Each part is independent, so for example minor may be present while major is absent. No
        // combination is rejected here.
        versionMinor = builder.versionMinor;
        versionRelease = builder.versionRelease;
    }

    /** Versionsnummer */
    private final PbOptional<PbIntUnsigned> versionMajor;

    /**
     * Gibt die {@code versionMajor} liefernde Eigenschaft zurück.
     * 
     * @return die {@code versionMajor} liefernde Eigenschaft
     * @see #versionMajor
     */
    public PbOptional<PbIntUnsigned> getVersionMajor() {
        return versionMajor;
    }

    private final PbOptional<PbIntUnsigned> versionMinor;

    /**
     * Gibt den Wert der Eigenschaft {@code versionMinor} zurück.
     * 
     * @return der Wert der Eigenschaft {@code versionMinor}
     * @see #versionMinor
     */
    public PbOptional<PbIntUnsigned> getVersionMinor() {
        return versionMinor;
    }

    private final PbOptional<PbIntUnsigned> versionRelease;

    /**
     * Gibt den Wert der Eigenschaft {@code versionRelease} zurück.
     * 
     * @return der Wert der Eigenschaft {@code versionRelease}
     * @see #versionRelease
     */
    public PbOptional<PbIntUnsigned> getVersionRelease() {
        return versionRelease;
    }

    /**
     * Stellt das Objekt als ein temporäres {@link PbStore}-Objekt dar.
     * 
     * @return das Objekt als ein temporäres {@link PbStore}-Objekt
     */
    public PbStore store() {
        // Only present parts are written. A runtime info with only versionMajor 2 stores the
        // single entry versionMajor = 2, and restore gives back minor and release as empty.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Speichere Attribute bei Bedarf
        if (versionMajor.isPresent())
            storeBuilder.setValueInt(Values.VERSION_MAJOR.getAddress(), versionMajor.get().intValue());

        // Values go out through intValue(), and restore reads them back through
        // PbIntUnsigned.fromInt.
        if (versionMinor.isPresent())
            storeBuilder.setValueInt(Values.VERSION_MINOR.getAddress(), versionMinor.get().intValue());

        if (versionRelease.isPresent())
            storeBuilder.setValueInt(Values.VERSION_RELEASE.getAddress(), versionRelease.get().intValue());

        return storeBuilder.build();
    }

    /**
     * Erzeugt neuen Baumeister der Objektinstanz, der mit den Eigenschaftswerten dieses Objekts
     * initialisiert ist.
     * 
     * @return ein neuer Baumeister
     */
    public Builder newBuilder() {
        return AnfeIpcxPbRuntimeInfo.Builder.copyOf(this);
    }

    // Vergleichsdaten
    private int hash; // Zwischenspeicher für den Hashwert

    /**
     * {@inheritDoc}
     * <p>
     * <b>Wichtig:</b> Die Implementierung ist so gestaltet, dass der Wert wiederholbar errechnet
     * werden kann.
     */
    @Override
    public int hashCode() {
        // Zero is the "not computed" marker. If the combined hash happens to be 0, it is
        // recomputed on each call, always with the same result.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Einbeziehen der Attribute bei Bedarf.
            result = prime * result + versionMajor.hashCode();
            // The fields are mixed in the order major, minor, release with factor 31. Swapping
            // minor and release therefore changes the hash, for example (1, 2, 3) hashes
            // differently from (1, 3, 2).
            result = prime * result + versionMinor.hashCode();
            result = prime * result + versionRelease.hashCode();

            // The write is not synchronized. Threads that race here store the same value because
            // all inputs are final.
            hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * <b>Wichtig:</b> Die Implementierung ist so gestaltet, dass bei Gleichheit der Wert
     * {@code true} ergibt.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxPbRuntimeInfo)) {
            return false;
        }

        AnfeIpcxPbRuntimeInfo other = (AnfeIpcxPbRuntimeInfo) obj;
        // A mismatch is decided early only when both hashes are already cached and nonzero.
        // Otherwise equality falls through to the field comparisons.
        if (hash != 0 && other.hash != 0 && hash != other.hash) { // Ende bei ungleichem Hashwert
            return false;
        }

        // Beachte Attribute bei Bedarf.
        if (!versionMajor.equals(other.versionMajor)) {
            return false;
        }
        // Part order matters: a version of 1.2.3 and one of 1.3.2 are different.
        if (!versionMinor.equals(other.versionMinor)) {
            return false;
        }
        if (!versionRelease.equals(other.versionRelease)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The text form is the store form, so absent parts do not appear in it.
        return store().toString();
    }

    /**
     * Baumeister einer unveränderlichen Objektinstanz.
     * 
     * <p>
     * Der Baumeister ist nicht threadsicher und sollte nicht nebenläufig verwendet werden.
     * </p>
     */
    public final static class Builder {

        /**
         * Erzeugt einen neuen Baumeister mit Werten entsprechend ihrer Vorgabewerte.
         * 
         * @return der neue Baumeister
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Erzeugt einen neuen Baumeister mit Eigenschaftswerten des gegebenen Objekts.
         * 
         * @param source das gegebene Objekt
         * @return der neue Baumeister
         */
        public static Builder copyOf(AnfeIpcxPbRuntimeInfo source) {
            return new Builder(source);
        }

        /**
         * Stellt das unveränderliche Objekt als ein Baumeister wieder her.
         * 
         * @param store der Speicher des Objekts
         * @return der Baumeister des wiederhergestellten Objekts
         */
        public static Builder restore(PbStore store) {
            // A part is set only when fromInt yields a value. Otherwise it stays empty from
            // newInstance, so missing entries never become zero.
            PbArguments.checkNotNull(store, "store");

            // Erzeuge Baumeister und initialisiere mit Vorgabewerten
            Builder builder = Builder.newInstance();

            // Stelle Vorgabewerte wieder her oder ignoriere sie
            PbOptional<PbIntUnsigned> versionMajor = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.VERSION_MAJOR.getAddress()));
            // The unwrapped value goes to the single-value setter, which wraps it again in
            // PbOptional.of.
            if (versionMajor.isPresent())
                builder.setVersionMajor(versionMajor.get());

            PbOptional<PbIntUnsigned> versionMinor = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.VERSION_MINOR.getAddress()));
            if (versionMinor.isPresent())
                builder.setVersionMinor(versionMinor.get());

            PbOptional<PbIntUnsigned> versionRelease = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.VERSION_RELEASE.getAddress()));
            if (versionRelease.isPresent())
                builder.setVersionRelease(versionRelease.get());

            return builder;
        }

        /**
         * Erzeugt einen neuen Baumeister mit Vorgabewerten.
         */
        private Builder() {
            // Setze Attribute auf Vorgabewerte
            versionMajor = PbOptional.empty();
            // All parts start empty, matching the default instance.
            versionMinor = PbOptional.empty();
            versionRelease = PbOptional.empty();
        }

        /**
         * Erzeugt einen neuen Baumeister mit Eigenschaftswerten des gegebenen Objekts.
         * 
         * @param source das gegebene Objekt
         */
        private Builder(AnfeIpcxPbRuntimeInfo source) {
            // The source's optionals are shared rather than copied. Setters only replace them, so
            // the source object stays unchanged.
            PbArguments.checkNotNull(source, "source");

            // Übernimm Attribute des gegebenen Objekts
            versionMajor = source.versionMajor;
            versionMinor = source.versionMinor;
            versionRelease = source.versionRelease;
        }

        /** Versionsnummer */
        private PbOptional<PbIntUnsigned> versionMajor;

        /**
         * Gibt den Wert der Eigenschaft {@code versionMajor} zurück.
         * 
         * @return der Wert der Eigenschaft {@code versionMajor}
         * @see #versionMajor
         */
        public PbOptional<PbIntUnsigned> getVersionMajor() {
            return versionMajor;
        }

        /**
         * Setzt die Versionsnummer.
         * 
         * @param versionMajor die Versionsnummer
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #versionMajor
         */
        public Builder setVersionMajor(PbOptional<PbIntUnsigned> versionMajor) {
            // Null is rejected. An absent part must be given as PbOptional.empty().
            PbArguments.checkNotNull(versionMajor, "versionMajor");
            this.versionMajor = versionMajor;
            return this;
        }

        /**
         * Setzt die Versionsnummer.
         * 
         * @param versionMajor die Versionsnummer
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #setVersionMajor(PbOptional)
         */
        public Builder setVersionMajor(PbIntUnsigned versionMajor) {
            return setVersionMajor(PbOptional.of(versionMajor));
        }

        private PbOptional<PbIntUnsigned> versionMinor;

        /**
         * Gibt den Wert der Eigenschaft {@code versionMinor} zurück.
         * 
         * @return der Wert der Eigenschaft {@code versionMinor}
         * @see #versionMinor
         */
        public PbOptional<PbIntUnsigned> getVersionMinor() {
            return versionMinor;
        }

        /**
         * Setzt den Wert der Eigenschaft {@code versionMinor}.
         * 
         * @param versionMinor der Wert der Eigenschaft {@code versionMinor}
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #versionMinor
         */
        public Builder setVersionMinor(PbOptional<PbIntUnsigned> versionMinor) {
            PbArguments.checkNotNull(versionMinor, "versionMinor");
            this.versionMinor = versionMinor;
            return this;
        }

        /**
         * Setzt den Wert der Eigenschaft {@code versionMinor}.
         * 
         * @param versionMinor der Wert der Eigenschaft {@code versionMinor}
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #setVersionMinor(PbOptional)
         */
        public Builder setVersionMinor(PbIntUnsigned versionMinor) {
            return setVersionMinor(PbOptional.of(versionMinor));
        }

        private PbOptional<PbIntUnsigned> versionRelease;

        /**
         * Gibt den Wert der Eigenschaft {@code versionRelease} zurück.
         * 
         * @return der Wert der Eigenschaft {@code versionRelease}
         * @see #versionRelease
         */
        public PbOptional<PbIntUnsigned> getVersionRelease() {
            return versionRelease;
        }

        /**
         * Setzt den Wert der Eigenschaft {@code versionRelease}.
         * 
         * @param versionRelease der Wert der Eigenschaft {@code versionRelease}
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #versionRelease
         */
        public Builder setVersionRelease(PbOptional<PbIntUnsigned> versionRelease) {
            PbArguments.checkNotNull(versionRelease, "versionRelease");
            this.versionRelease = versionRelease;
            return this;
        }

        /**
         * Setzt den Wert der Eigenschaft {@code versionRelease}.
         * 
         * @param versionRelease der Wert der Eigenschaft {@code versionRelease}
         * @return der Baumeister zum Anketten weiterer Aufrufe
         * @see #setVersionRelease(PbOptional)
         */
        public Builder setVersionRelease(PbIntUnsigned versionRelease) {
            return setVersionRelease(PbOptional.of(versionRelease));
        }

        /**
         * Erzeugt ein neues, unveränderliches Objekt aus diesem Baumeister.
         * 
         * @return das neue unveränderliche Objekt
         */
        public AnfeIpcxPbRuntimeInfo build() {
            return new AnfeIpcxPbRuntimeInfo(this);
        }

        /**
         * Stellt den Baumeister als ein temporäres {@link PbStore}-Objekt dar.
         * 
         * @return der Baumeister als ein temporäres {@link PbStore}-Objekt
         * @see AnfeIpcxPbRuntimeInfo#store()
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * {@inheritDoc}
         * <p>
         * <b>Wichtig:</b> Die Implementierung ist so gestaltet, dass der Wert wiederholbar errechnet
         * werden kann.
         */
        @Override
        public int hashCode() {
            // Every call builds a new object. The value therefore changes when the builder is
            // changed, so a builder should not be kept in a hash set or used as a map key while it
            // is being changed.
            return build().hashCode();
        }

        /**
         * {@inheritDoc}
         * <p>
         * <b>Wichtig:</b> Die Implementierung ist so gestaltet, dass bei Gleichheit der Wert
         * {@code true} ergibt.
         * </p>
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AnfeIpcxPbRuntimeInfo.Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            // Builders are compared by the objects they would build, so two separately filled
            // builders with the same parts are equal.
            return build().equals(other.build());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Feldadressen.
     */
    private enum Values implements PbStoreField {

        /**
         * Versionsnummer
         */
        VERSION_MAJOR("versionMajor"),

        VERSION_MINOR("versionMinor"),

        VERSION_RELEASE("versionRelease");

        /**
         * This enum is private, so these addresses are used only by store() and restore() in this
         * class. Changing a string makes earlier stores read back as empty for that part.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        public PbStoreAddress getAddress() {
            return address;
        }

    }
}
