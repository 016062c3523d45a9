package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Optionen für die Verbindung, über die Dateien hochgeladen werden.
 *
 */
public final class FileUploadConnectionOptions {

    //
    // Statische Felder
    //

    private static final FileUploadConnectionOptions DEFAULT_INSTANCE;

    static {
        // The default instance is built once from a fresh Builder, so it carries exactly the
        // Builder constructor defaults; changing those defaults changes this shared instance too.
        DEFAULT_INSTANCE = new FileUploadConnectionOptions(Builder.newInstance());
    }

    //
    // Standard-Methoden
    //

    /**
     * Liefert ein Objekt mit Default-Werten für alle Optionen.
     *
     * @return Liefert ein Objekt mit Default-Werten für alle Optionen.
     */
    public static FileUploadConnectionOptions getDefaultInstance() {
        // Always the same object; the class is immutable apart from the cached hash, so sharing it
        // is harmless.
        return DEFAULT_INSTANCE;
    }

    /**
     * Erzeugt ein Objekt auf Basis der übergebenen Werte.
     *
     * @param store Enthält die Werte, aus denen das Objekt erzeugt werden soll.
     * @return Liefert das erzeugte Objekt.
     */
    public static FileUploadConnectionOptions restore(final PbStore store) {
        // Addresses missing from the store keep the Builder defaults rather than failing, so a
        // partial or empty store still yields complete options.
        return Builder.restore(store).build();
    }

    //
    // Felder
    //

    /** Gibt die Limitierung der gleichzeitig hochgeladenen Bytes vor. */
    private final PbLongPositive maxUploadSize;

    /** Gibt die Limitierung der Upload-Größe pro Datei vor. */
    private final PbLongPositive maxFileSize;

    /** Gibt die Größe der Puffer an, in denen die Daten transferiert werden. */
    private final PbIntPositive bufferSize;

    /** Gibt die Limitierung der Anzahl gleichzeitig hochzuladender Dateien vor. */
    private final PbIntPositive maxFileCount;

    /** Optimierungsfeld für die Berechnung des Hashcodes. */
    private int hash;

    //
    // Konstruktoren
    //

    private FileUploadConnectionOptions(final Builder builder) {
        // The builder's values are copied into final fields, so later changes to the builder do
        // not affect an object already built.
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.maxUploadSize = builder.maxUploadSize;
        this.maxFileSize = builder.maxFileSize;
        this.bufferSize = builder.bufferSize;
        this.maxFileCount = builder.maxFileCount;
    }

    //
    // Hilfe
    //

    /**
     * Die Enumeration {@code Values} listet alle vorhandenen {@link StoreField}-Felder auf.
     *
     */
    private enum Values implements PbStoreField {

        //
        // Enum-Werte
        //

        MAX_UPLOAD_SIZE("maxUploadSize"), //
        /**
         * The strings become the store addresses; renaming one makes stored data written under the
         * old name fall back to the default on restore.
         */
        MAX_FILE_SIZE("maxFileSize"), //
        BUFFER_SIZE("bufferSize"), //
        MAX_FILE_COUNT("maxFileCount");

        //
        // Felder
        //

        /** Die Adresse, unter der der Wert gespeichert werden soll. */
        private final PbStoreAddress address;

        //
        // Konstruktoren
        //

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        //
        // StoreField
        //

        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    //
    // Klassen
    //

    /**
     * Der {@code Builder} baut Objekte der Klasse {@link FileUploadConnectionOptions}.
     *
     */
    public static final class Builder {

        //
        // Statische Methoden
        //

        /**
         * Erzeugt ein neues {@code Builder}-Objekt mit Default-Werten.
         *
         * @return Liefert das neue {@code Builder}-Objekt.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Erzeugt einen {@code Builder} auf Basis der übergebenen Optionen.
         *
         * @param source Enthält die Default-Werte des zu erzeugenden {@code Builder}s.
         * @return Liefert den erzeugten {@code Builder}.
         */
        public static Builder copyOf(final FileUploadConnectionOptions source) {
            return new Builder(source);
        }

        /**
         * Erzeugt einen {@code Builder} auf Basis der übergebenen Store-Daten.
         *
         * @param store Enthält die Werte, aus denen der {@code Builder} erzeugt werden soll.
         * @return Liefert den {@code Builder} auf Basis der übergebenen Store-Daten.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // benötigte Variablen bereitstellen //

            final Builder builder;

            // Builder erzeugen //

            builder = Builder.newInstance();

            // Werte einlesen //

            final PbOptional<PbLongPositive> maxUploadSize;
            // Only a present value that Increment64.fromLong accepts replaces the default; an
            // absent value leaves 1_073_741_824 in place.
            maxUploadSize = PbLongPositive.fromLong(store.getValueLong(Values.MAX_UPLOAD_SIZE.getAddress()));
            if (maxUploadSize.isPresent()) {
                builder.setMaxUploadSize(maxUploadSize.get());
            }

            final PbOptional<PbLongPositive> maxFileSize;
            maxFileSize = PbLongPositive.fromLong(store.getValueLong(Values.MAX_FILE_SIZE.getAddress()));
            if (maxFileSize.isPresent()) {
                builder.setMaxFileSize(maxFileSize.get());
            }

            final PbOptional<PbIntPositive> bufferSize;
            // Buffer size and file count are stored as int, unlike the two size limits, which are
            // stored as long; store() writes them with the same types.
            bufferSize = PbIntPositive.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
            if (bufferSize.isPresent()) {
                builder.setBufferSize(bufferSize.get());
            }

            final PbOptional<PbIntPositive> maxFileCount;
            maxFileCount = PbIntPositive.fromInt(store.getValueInt(Values.MAX_FILE_COUNT.getAddress()));
            if (maxFileCount.isPresent()) {
                builder.setMaxFileCount(maxFileCount.get());
            }

            // Builder zurückgeben //

            return builder;
        }

        //
        // Felder
        //

        /** Gibt die Limitierung der gleichzeitig hochgeladenen Bytes vor. */
        private PbLongPositive maxUploadSize;

        /** Gibt die Limitierung der Upload-Größe pro Datei vor. */
        private PbLongPositive maxFileSize;

        /** Gibt die Größe der Puffer an, in denen die Daten transferiert werden. */
        private PbIntPositive bufferSize;

        /** Gibt die Limitierung der Anzahl gleichzeitig hochzuladender Dateien vor. */
        private PbIntPositive maxFileCount;

        //
        // Konstruktoren
        //

        private Builder() {
            super();

            // Felder initialisieren //

            this.maxUploadSize = PbLongPositive.valueOf(1_073_741_824L);
            // 1_073_741_824 bytes is 1024 * 1024 * 1024, so both the total and the per-file limit
            // default to 1 GiB; the buffer default of 65_536 is 64 KiB.
            this.maxFileSize = PbLongPositive.valueOf(1_073_741_824L);
            this.bufferSize = PbIntPositive.valueOf(65_536);
            this.maxFileCount = PbIntPositive.valueOf(1000);
        }

        /**
         * Copies the references of an existing object, which is what newBuilder() uses to derive a
         * modified variant.
         */
        private Builder(final FileUploadConnectionOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.maxUploadSize = source.maxUploadSize;
            this.maxFileSize = source.maxFileSize;
            this.bufferSize = source.bufferSize;
            this.maxFileCount = source.maxFileCount;
        }

        //
        // Setter/Getter-Methoden
        //

        /**
         * Liefert die Limitierung der gleichzeitig hochgeladenen Bytes.
         *
         * @return Liefert die Limitierung der gleichzeitig hochgeladenen Bytes.
         */
        public PbLongPositive getMaxUploadSize() {
            return this.maxUploadSize;
        }


        /**
         * Setzt die Limitierung der gleichzeitig hochgeladenen Bytes.
         *
         * @param maxUploadSize Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxUploadSize(final PbLongPositive maxUploadSize) {
            // All setters reject null, so build() never sees a null field and hashCode/equals can
            // dereference every field without checks.
            PbArguments.checkNotNull(maxUploadSize, "maxUploadSize");
            this.maxUploadSize = maxUploadSize;
            return this;
        }

        /**
         * Setzt die Limitierung der gleichzeitig hochgeladenen Bytes.
         *
         * @param maxUploadSize Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxUploadSize(final long maxUploadSize) {
            // Converts through Increment64.valueOf, so any range rule of that type applies to the
            // primitive overload as well.
            return this.setMaxUploadSize(PbLongPositive.valueOf(maxUploadSize));
        }

        /**
         * Liefert die Limitierung der Upload-Größe pro Datei.
         *
         * @return Liefert die Limitierung der Upload-Größe pro Datei.
         */
        public PbLongPositive getMaxFileSize() {
            return this.maxFileSize;
        }


        /**
         * Setzt die Limitierung der Upload-Größe pro Datei.
         *
         * @param maxFileSize Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxFileSize(final PbLongPositive maxFileSize) {
            PbArguments.checkNotNull(maxFileSize, "maxFileSize");
            this.maxFileSize = maxFileSize;
            return this;
        }

        /**
         * Setzt die Limitierung der Upload-Größe pro Datei.
         *
         * @param maxFileSize Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxFileSize(final long maxFileSize) {
            return this.setMaxFileSize(PbLongPositive.valueOf(maxFileSize));
        }


        /**
         * Liefert die Größe der Puffer, in denen die Daten transferiert werden.
         *
         * @return Liefert die Größe der Puffer, in denen die Daten transferiert werden.
         */
        public PbIntPositive getBufferSize() {
            return this.bufferSize;
        }


        /**
         * Setzt die Größe der Puffer, in denen die Daten transferiert werden.
         *
         * @param bufferSize Gibt die Puffergröße vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setBufferSize(final PbIntPositive bufferSize) {
            PbArguments.checkNotNull(bufferSize, "bufferSize");
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * Setzt die Größe der Puffer, in denen die Daten transferiert werden.
         *
         * @param bufferSize Gibt die Puffergröße vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setBufferSize(final int bufferSize) {
            return this.setBufferSize(PbIntPositive.valueOf(bufferSize));
        }


        /**
         * Liefert die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
         *
         * @return Liefert die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
         */
        public PbIntPositive getMaxFileCount() {
            return this.maxFileCount;
        }


        /**
         * Setzt die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
         *
         * @param maxFileCount Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxFileCount(final PbIntPositive maxFileCount) {
            PbArguments.checkNotNull(maxFileCount, "maxFileCount");
            this.maxFileCount = maxFileCount;
            return this;
        }

        /**
         * Setzt die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
         *
         * @param maxFileCount Gibt die Limitierung vor.
         * @return Liefert den Builder zurück.
         */
        public Builder setMaxFileCount(final int maxFileCount) {
            return this.setMaxFileCount(PbIntPositive.valueOf(maxFileCount));
        }

        //
        // Standard-Methoden
        //

        /**
         * Erzeugt ein Objekt auf Basis des Builders.
         *
         * @return Liefert das erzeugte Objekt.
         */
        public FileUploadConnectionOptions build() {
            // Each call creates a new object; the Builder stays usable and can build further
            // variants.
            return new FileUploadConnectionOptions(this);
        }

        /**
         * Erzeugt ein {@link Store}-Objekt, das die Daten des erzeugten Objektes enthält.
         *
         * @return Liefert ein {@link Store}-Objekt, das die Daten des erzeugten Objektes enthält.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Liefert den Hash-Code des erzeugten Objektes zurück.
         *
         * @return Liefert den Hash-Code.
         */
        @Override
        public int hashCode() {
            // Hash and equality are delegated to a freshly built object, so two builders with
            // equal values are equal; since a builder is mutable, it should not be kept in a hash
            // container while it is being changed.
            return build().hashCode();
        }

        /**
         * Prüft, ob das übergebene Objekt bzw. das aus dem {@code Builder} erzeugte Objekt zu diesem Objekt identisch
         * sind.
         *
         * @param obj Enthält das Objekt, das mit diesem Objekt verglichen werden soll.
         * @return Liefert, ob die Objekte übereinstimmen.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Erzeugt eine Text-Darstellung des {@link Builder}s.
         *
         * @return Liefert den erzeugten Text.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }


    //
    // Getter-Methoden
    //

    /**
     * Liefert die Limitierung der gleichzeitig hochgeladenen Bytes.
     *
     * @return Liefert die Limitierung der gleichzeitig hochgeladenen Bytes.
     */
    public PbLongPositive getMaxUploadSize() {
        return this.maxUploadSize;
    }

    /**
     * Liefert die Limitierung der Upload-Größe pro Datei.
     *
     * @return Liefert die Limitierung der Upload-Größe pro Datei.
     */
    public PbLongPositive getMaxFileSize() {
        return this.maxFileSize;
    }

    /**
     * Liefert die Größe der Puffer, in denen die Daten transferiert werden.
     *
     * @return Liefert die Größe der Puffer, in denen die Daten transferiert werden.
     */
    public PbIntPositive getBufferSize() {
        return this.bufferSize;
    }

    /**
     * Liefert die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
     *
     * @return Liefert die Limitierung der Anzahl gleichzeitig hochzuladender Dateien.
     */
    public PbIntPositive getMaxFileCount() {
        return this.maxFileCount;
    }

    //
    // Standard-Methoden
    //

    /**
     * Erzeugt ein {@link Store}-Objekt, das die Daten dieses Objektes enthält.
     *
     * @return Liefert ein {@link Store}-Objekt, das die Daten dieses Objektes enthält.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder;
        storeBuilder = PbStore.Builder.newInstance();
        // Must write the same addresses and value types that Builder.restore reads, otherwise a
        // store/restore round trip loses values.
        storeBuilder.setValueLong(Values.MAX_UPLOAD_SIZE.getAddress(), this.maxUploadSize.longValue());
        storeBuilder.setValueLong(Values.MAX_FILE_SIZE.getAddress(), this.maxFileSize.longValue());
        storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), this.bufferSize.intValue());
        storeBuilder.setValueInt(Values.MAX_FILE_COUNT.getAddress(), this.maxFileCount.intValue());
        return storeBuilder.build();
    }

    /**
     * Erzeugt einen neuen {@code Builder} auf Basis dieses Objektes.
     *
     * @return Liefert den neuen {@code Builder} auf Basis dieses Objektes.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Liefert den Hash-Code dieses Objektes zurück.
     *
     * @return Liefert den Hash-Code des Objektes.
     */
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in the field; 0 means "not yet computed", so an
        // object whose real hash is 0 recomputes it on every call, which is still correct.
        int result;
        result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.maxUploadSize.hashCode();
            result = prime * result + this.maxFileSize.hashCode();
            result = prime * result + this.bufferSize.hashCode();
            result = prime * result + this.maxFileCount.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Prüft, ob das übergebene Objekt zu diesem Objekt identisch ist.
     *
     * @param obj Enthält das Objekt, das mit diesem Objekt verglichen werden soll.
     * @return Liefert, ob das übergebene Objekt zu diesem Objekt identisch ist.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileUploadConnectionOptions)) {
            return false;
        }
        final FileUploadConnectionOptions other = (FileUploadConnectionOptions) obj;
        // Shortcut: if both cached hashes are present and differ, the objects cannot be equal; a
        // hash of 0 skips this check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.maxUploadSize.equals(other.maxUploadSize)) {
            return false;
        }
        if (!this.maxFileSize.equals(other.maxFileSize)) {
            return false;
        }
        if (!this.bufferSize.equals(other.bufferSize)) {
            return false;
        }
        if (!this.maxFileCount.equals(other.maxFileCount)) {
            return false;
        }
        return true;
    }

    /**
     * Erzeugt eine Text-Darstellung des Objektes.
     *
     * @return Liefert den erzeugten Text.
     */
    @Override
    public String toString() {
        // The text form is the store representation, so it lists the same four fields under their
        // store addresses.
        return store().toString();
    }

}
