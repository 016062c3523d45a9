package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.lic.LicConstraintSet;
import de.galberex.xzwo.lic.LicFacilityTable;
import de.galberex.xzwo.lic.system.LicSystemIdSet;

/**
 * Optionen für eine Lizenz.
 * <br><br>
 * Inhalt:
 * <ul>
 * <li><b>identifier:</b></li> Kennung der Lizenz
 * <li><b>[comment]:</b></li> Kommentar zur Lizenz
 * <li><b>[classes]:</b></li> &lt;Liste der Lizenzklassen&gt;
 * <li><b>[sequences]:</b></li> &lt;Tabelle der Lizenzsequenzen&gt;
 * <li><b>[systemIds]:</b></li> &lt;Liste der Systemkennungen&gt;
 * <li><b>[invalidatedLicences]:</b></li> &lt;Liste der invalidierten Lizenzen&gt;
 * <li><b>[products]:</b></li> &lt;Liste der Produkte&gt;
 * <li><b>[applications]:</b></li> &lt;Liste der Anwendungen&gt;
 * <li><b>[facilities]:</b></li> &lt;Tabelle der Funktionen&gt;
 * <li><b>[constraints]:</b></li> &lt;Beschraenkungen der Lizenz&gt;
 * <li><b>[rates]:</b></li> &lt;Gueltigkeitszeiten der Lizenztypen&gt;
 * <li><b>[validFrom]:</b></li> Gueltigkeit der Lizenz ab
 * <li><b>[validUntil]:</b></li> Gueltigkeit der Lizenz bis
 * <li><b>[susUntil]:</b></li> Suspension der Lizenz bis
 * <li><b>[metaData]:</b></li> &lt;Verwaltungsdaten&gt;
 * <li><b>[signingCertificate]:</b></li> Signaturzertifikat
 * <li><b>[additionalCertificates]:</b></li> &lt;Liste weiterer Zertifikate&gt;
 * <li><b>[signature]:</b></li> Signatur
 * </ul>
 */
public final class LicLicenceOptions {
    
    /**
     * Enthält die Feldadressen für Schlüssel-Wert-Paare.
     */
    private enum Values implements PbStoreField {
        
        /**
         * Kennung: {@code identifier}
         */
        IDENTIFIER("identifier"),
        
        /**
         * Kommentar: {@code comment}
         */
        COMMENT("comment"),
        
        /**
         * Gueltigkeit ab: {@code validFrom}
         */
        VALID_FROM("validFrom"),
        
        /**
         * Gueltigkeit bis: {@code validUntil}
         */
        VALID_UNTIL("validUntil"),
        
        /**
         * Suspendierung bis: {@code susUntil}
         */
        SUS_UNTIL("susUntil");
        
        /**
         * Enthaelt die Feldadresse.
         */
        private final PbStoreAddress address;
        
        
        /**
         * Erzeugt eine Feldadresse.
         * @param address Feldadresse
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each constant's address string is turned into a store address once, when the enum is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }
    
    /**
     * Enthält die Feldadressen für Vektoren und Speicher.
     */
    private enum Stores implements PbStoreField {
        
        /**
         * Liste der Lizenzklassen: {@code classes}
         */
        CLASSES("classes"),
        
        /**
         * Tabelle der Lizenzsequenzen: {@code sequences}
         */
        SEQUENCES("sequences"),
        
        /**
         * Liste der Systemkennungen: {@code systemIds}
         */
        SYSTEM_IDS("systemIds"),
        
        /**
         * Liste der invalidierten Lizenzen: {@code invalidatedLicences}
         */
        INVALIDATED_LICENCES("invalidatedLicences"),
        
        /**
         * Liste der Produkte: {@code products}
         */
        PRODUCTS("products"),
        
        /**
         * Liste der Anwendungen: {@code applications}
         */
        APPLICATIONS("applications"),
        
        /**
         * Tabelle der Funktionen: {@code facilities}
         */
        FACILITIES("facilities"),
        
        /**
         * Beschraenkungen der Lizenz: {@code constraints}
         */
        CONSTRAINTS("constraints"),
        
        /**
         * Gueltigkeitszeiten der Lizenztypen: {@code rates}
         */
        RATES("rates"),
        
        /**
         * Metadaten: {@code metaData}
         */
        META_DATA("metaData"),
        
        /**
         * Signaturzertifikat: {@code signingCertificate}
         */
        SIGNING_CERTIFICATE("signingCertificate"),
        
        /**
         * Liste weiterer Zertifikate: {@code additionalCertificates}
         */
        ADDITIONAL_CERTIFICATES("additionalCertificates"),
        
        /**
         * Signatur: {@code signature}
         */
        SIGNATURE("signature");
        
        /**
         * Enthaelt die Feldadresse.
         */
        private final PbStoreAddress address;
        
        
        /**
         * Erzeugt eine Feldadresse.
         * @param address Feldadresse
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each constant's address string is turned into a store address once, when the enum is
            // initialised.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }
    
    /**
     * Enthaelt die Kennung der Lizenz.
     */
    private final String identifier;
    
    /**
     * Enthaelt den optionalen Kommentar zur Lizenz.
     */
    private final PbOptional<String> comment;
    
    /**
     * Enthaelt die optionale Liste der Lizenzklassen.
     */
    private final PbStringSet classes;
    
    /**
     * Enthaelt die optionale Tabelle der Lizenzsequenzen.
     */
    private final LicSequenceTable sequences;
    
    /**
     * Enthaelt die optionale Liste der Systemkennungen.
     */
    private final LicSystemIdSet systemIds;
    
    /**
     * Enthaelt die optionale Liste der invalidierten Lizenzen.
     */
    private final PbStringSet invalidatedLicences;
    
    /**
     * Enthaelt die optionale Liste der Produkte.
     */
    private final PbStringSet products;
    
    /**
     * Enthaelt die optionale Liste der Anwendungen.
     */
    private final PbStringSet applications;
    
    /**
     * Enthaelt die optionale Tabelle der Funktionen.
     */
    private final LicFacilityTable facilities;
    
    /**
     * Enthaelt die optionalen Beschraenkungen der Lizenz.
     */
    private final LicConstraintSet constraints;
    
    /**
     * Enthaelt die optionalen Gueltigkeitszeiten der Lizenztypen.
     */
    private final LicLicenceRateMap rates;
    
    /**
     * Enthaelt den optionalen Zeitpunkt, ab dem die Lizenz gilt.
     */
    private final PbOptional<DateTime> validFrom;
    
    /**
     * Enthaelt den optionalen Zeitpunkt, bis zu dem die Lizenz gilt.
     */
    private final PbOptional<DateTime> validUntil;
    
    /**
     * Enthaelt den optionalen Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
     */
    private final PbOptional<DateTime> susUntil;
    
    /**
     * Enthaelt die Metadaten.
     */
    private final PbStore metaData;
    
    /**
     * Enthaelt das optionale Signaturzertifikat.
     */
    private final PbOptional<CryX509Certificate> signingCertificate;
    
    /**
     * Enthaelt die optionale Liste weiterer Zertifikate.
     */
    private final CryX509CertificateSet additionalCertificates;
    
    /**
     * Enthaelt die optionale Signatur.
     */
    private final PbOptional<LicSignature> signature;
    
    /**
     * Enthaelt die Liste unbekannter Optionen.
     */
    private final PbStore unknownOptions;
    
    /**
     * Enthaelt den Hashcode.
     */
    private int hash = 0;
    
    /**
     * Baut eine Optionsliste neu auf.
     * @param store externe Repraesentation
     * @throws PbRestorationException
     *             im Fehlerfall
     */
    public static LicLicenceOptions restore(final PbStore store)
        throws PbRestorationException {
        // Restores through the Builder, so the same null checks and defaults apply as for
        // hand-built options.
        return Builder.restore(store).build();
    }
    
    /**
     * Erzeugt eine Liste von Optionen.
     * @param builder Modifikator
     * @throws NullPointerException falls {@code null} uebergeben wurde
     */
    private LicLicenceOptions(final Builder builder) {
        // The fields are taken over by reference. Each Builder setter rejects null, so no field
        // here is ever null, and store(), equals and hashCode rely on that.
        PbArguments.checkNotNull(builder, "builder"); 
        identifier = builder.identifier;
        comment = builder.comment;
        classes = builder.classes;
        sequences = builder.sequences;
        systemIds = builder.systemIds;
        invalidatedLicences = builder.invalidatedLicences;
        products = builder.products;
        applications = builder.applications;
        facilities = builder.facilities;
        constraints = builder.constraints;
        rates = builder.rates;
        validFrom = builder.validFrom;
        validUntil = builder.validUntil;
        susUntil = builder.susUntil;
        metaData = builder.metaData;
        signingCertificate = builder.signingCertificate;
        additionalCertificates = builder.additionalCertificates;
        signature = builder.signature;
        unknownOptions = builder.unknownOptions;
    }
    
    /**
     * Liefert die Kennung der Lizenz.
     * @return Kennung der Lizenz
     */
    public String getIdentifier() {
        return identifier;
    }
    
    /**
     * Liefert einen optionalen Kommentar zur Lizenz.
     * @return optionale Kommentar zur Lizenz
     */
    public PbOptional<String> getComment() {
        return comment;
    }
    
    /**
     * Liefert eine optionale Liste der Lizenzklassen.
     * @return optionale Liste der Lizenzklassen
     */
    public PbStringSet getClasses() {
        return classes;
    }
    
    /**
     * Liefert eine optionale Tabelle der Lizenzsequenzen.
     * @return optionale Tabelle der Lizenzsequenzen
     */
    public LicSequenceTable getSequences() {
        return sequences;
    }
    
    /**
     * Liefert eine optionale Liste der Systemkennungen.
     * @return optionale Liste der Systemkennungen
     */
    public LicSystemIdSet getSystemIds() {
        return systemIds;
    }
    
    /**
     * Liefert eine optionale Liste der invalidierten Lizenzen.
     * @return Liste der invalidierten Lizenzen
     */
    public PbStringSet getInvalidatedLicences() {
        return invalidatedLicences;
    }
    
    /**
     * Liefert eine optionale Liste der Produkte.
     * @return optionale Liste der Produkte
     */
    public PbStringSet getProducts() {
        return products;
    }
    
    /**
     * Liefert eine optionale Liste der Anwendungen.
     * @return optionale Liste der Anwendungen
     */
    public PbStringSet getApplications() {
        return applications;
    }
    
    /**
     * Liefert eine optionale Tabelle der Funktionen.
     * @return Tabelle der Funktionen
     */
    public LicFacilityTable getFacilities() {
        return facilities;
    }
    
    /**
     * Liefert die optionalen Beschraenkungen der Lizenz.
     * @return optionale Beschraenkungen der Lizenz
     */
    public LicConstraintSet getConstraints() {
        return constraints;
    }
    
    /**
     * Liefert die optionalen Gueltigkeitszeiten der Lizenztypen.
     * @return optionale Gueltigkeitszeiten der Lizenztypen
     */
    public LicLicenceRateMap getRates() {
        return rates;
    }
    
    /**
     * Liefert einen optionalen Zeitpunkt, ab dem die Lizenz gilt.
     * @return optionaler Zeitpunkt, ab dem die Lizenz gilt
     */
    public PbOptional<DateTime> getValidFrom() {
        return validFrom;
    }
    
    /**
     * Liefert einen optionalen Zeitpunkt, bis zu dem die Lizenz gilt.
     * @return optionaler Zeitpunkt, bis zu dem die Lizenz gilt
     */
    public PbOptional<DateTime> getValidUntil() {
        return validUntil;
    }
    
    /**
     * Liefert einen optionalen Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
     * @return optionaler Zeitpunkt, bis zu dem die Lizenz suspendiert ist
     */
    public PbOptional<DateTime> getSusUntil() {
        return susUntil;
    }
    
    /**
     * Liefert die Metadaten.
     * @return Metadaten
     */
    public PbStore getMetaData() {
        return metaData;
    }
    
    /**
     * Liefert das optionale Signaturzertifikat.
     * @return optionales Signaturzertifikat
     */
    public PbOptional<CryX509Certificate> getSigningCertificate() {
        return signingCertificate;
    }
    
    /**
     * Liefert die optionale Liste weiterer Zertifikate.
     * @return optionale Liste weiterer Zertifikate
     */
    public CryX509CertificateSet getAdditionalCertificates() {
        return additionalCertificates;
    }
    
    /**
     * Liefert die optionale Signatur.
     * @return optionale Signatur
     */
    public PbOptional<LicSignature> getSignature() {
        return signature;
    }
    
    /**
     * Liefert die Liste unbekannter Optionen.
     * @return Liste unbekannter Optionen
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    /**
     * Serialisiert die Menge in einer externen Repraesentation.
     * @return externe Repraesentation
     */
    public PbStore store() {
        // Empty collections and absent optionals are left out of the output. restore() turns a
        // missing address back into the Builder's empty default, so the round trip gives an equal
        // object. Only the identifier is always written.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        if (comment.isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
        }
        if (!classes.isEmpty()) {
            storeBuilder.setStore(Stores.CLASSES.getAddress(), classes.store());
        }
        if (!sequences.isEmpty()) {
            storeBuilder.setStore(Stores.SEQUENCES.getAddress(), sequences.store());
        }
        if (!systemIds.isEmpty()) {
            storeBuilder.setStore(Stores.SYSTEM_IDS.getAddress(), systemIds.store());
        }
        if (!invalidatedLicences.isEmpty()) {
            storeBuilder.setStore(
                Stores.INVALIDATED_LICENCES.getAddress(),
                invalidatedLicences.store()
            );
        }
        if (!products.isEmpty()) {
            storeBuilder.setStore(Stores.PRODUCTS.getAddress(), products.store());
        }
        if (!applications.isEmpty()) {
            storeBuilder.setStore(Stores.APPLICATIONS.getAddress(), applications.store());
        }
        if (!facilities.isEmpty()) {
            storeBuilder.setStore(Stores.FACILITIES.getAddress(), facilities.store());
        }
        if (!constraints.isEmpty()) {
            // The flag passed here matches the one restore() passes to LicConstraintSet.restore.
            // Changing one without the other breaks reading back stored constraints.
            storeBuilder.setStore(Stores.CONSTRAINTS.getAddress(), constraints.store(true));
        }
        if (!rates.isEmpty()) {
            storeBuilder.setStore(Stores.RATES.getAddress(), rates.store());
        }
        if (validFrom.isPresent()) {
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), validFrom.get());
        }
        if (validUntil.isPresent()) {
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), validUntil.get());
        }
        if (susUntil.isPresent()) {
            storeBuilder.setValue(Values.SUS_UNTIL.getAddress(), susUntil.get());
        }
        if (!metaData.isEmpty()) {
            // Metadata is written as-is, without a conversion step, which mirrors how restore()
            // reads it back.
            storeBuilder.setStore(Stores.META_DATA.getAddress(), metaData);
        }
        if (signingCertificate.isPresent()) {
            storeBuilder.setStore(
                Stores.SIGNING_CERTIFICATE.getAddress(),
                signingCertificate.get().store()
            );
        }
        if (!additionalCertificates.isEmpty()) {
            storeBuilder.setStore(
                Stores.ADDITIONAL_CERTIFICATES.getAddress(),
                additionalCertificates.store()
            );
        }
        if (signature.isPresent()) {
            storeBuilder.setStore(
                Stores.SIGNATURE.getAddress(),
                signature.get().store()
            );
        }
        // Unknown options are merged in last, after every known field. restore() strips all known
        // addresses from this store, so for restored objects it adds only the entries this class
        // does not model, and a store/restore round trip keeps them.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }
    
    /**
     * Liefert einen Bauplan, der diese Optionen modifiziert.
     * @return Bauplan, der diese Optionen modifiziert.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // The hash is computed lazily and cached, with 0 meaning "not yet computed". Every field
        // is final, so the cached value stays valid for the object's lifetime. A combination that
        // actually hashes to 0 is recomputed on each call but stays correct.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + identifier.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + classes.hashCode();
            result = prime * result + sequences.hashCode();
            result = prime * result + systemIds.hashCode();
            result = prime * result + invalidatedLicences.hashCode();
            result = prime * result + products.hashCode();
            result = prime * result + applications.hashCode();
            result = prime * result + facilities.hashCode();
            result = prime * result + constraints.hashCode();
            result = prime * result + rates.hashCode();
            result = prime * result + validFrom.hashCode();
            result = prime * result + validUntil.hashCode();
            result = prime * result + susUntil.hashCode();
            result = prime * result + metaData.hashCode();
            result = prime * result + signingCertificate.hashCode();
            result = prime * result + additionalCertificates.hashCode();
            result = prime * result + signature.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicLicenceOptions)) {
            return false;
        }
        final LicLicenceOptions other = (LicLicenceOptions) obj;
        // This shortcut applies only when both hashes are already cached and differ. An uncached
        // hash is 0, so it never causes a false mismatch.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (!classes.equals(other.classes)) {
            return false;
        }
        if (!sequences.equals(other.sequences)) {
            return false;
        }
        if (!systemIds.equals(other.systemIds)) {
            return false;
        }
        if (!invalidatedLicences.equals(other.invalidatedLicences)) {
            return false;
        }
        if (!products.equals(other.products)) {
            return false;
        }
        if (!applications.equals(other.applications)) {
            return false;
        }
        if (!facilities.equals(other.facilities)) {
            return false;
        }
        if (!constraints.equals(other.constraints)) {
            return false;
        }
        if (!rates.equals(other.rates)) {
            return false;
        }
        if (!validFrom.equals(other.validFrom)) {
            return false;
        }
        if (!validUntil.equals(other.validUntil)) {
            return false;
        }
        if (!susUntil.equals(other.susUntil)) {
            return false;
        }
        if (!metaData.equals(other.metaData)) {
            return false;
        }
        if (!signingCertificate.equals(other.signingCertificate)) {
            return false;
        }
        if (!additionalCertificates.equals(other.additionalCertificates)) {
            return false;
        }
        if (!signature.equals(other.signature)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // The text form is the serialized store, so it shows exactly what store() would write,
        // including unknown options.
        return store().toString();
    }
    
    /**
     * Ein Bauplan fuer eine Liste von Optionen.
     */
    public static final class Builder {
        
        /**
         * Erzeugt einen Bauplan fuer eine Liste von Optionen.
         * @param identifier Kennung der Lizenz
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public static Builder newInstance(final String identifier) {
            return new Builder(identifier);
        }
        
        /**
         * Erzeugt einen Bauplan fuer eine Optionenliste, der eine andere
         * Optionenliste modifiziert.
         * @param source Optionenliste
         * @return Bauplan, der diese Optionenliste kopiert
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public static Builder copyOf(final LicLicenceOptions source) {
            return new Builder(source);
        }
        
        /**
         * Erzeugt einen Bauplan aus der Serialisierung einer
         * Optionenliste.
         * @param store Serialisierung einer Optionenliste
         * @return Bauplan
         * @throws PbRestorationException
         *             falls die uebergebene Repraesentation nicht der
         *             Klassenspezifikation entspricht
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public static Builder restore(final PbStore store)
            throws PbRestorationException {
            // Ueberpruefen der Parameter
            PbArguments.checkNotNull(store, "store");
            // Nachladen der Kennung
            final PbOptional<String> identifier =
                store.getValue(Values.IDENTIFIER.getAddress());
            // The identifier is the only mandatory entry, and a missing one is reported with its
            // address. Every other field falls back to the Builder default when absent.
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                    Values.IDENTIFIER.getAddress()
                );
            }
            // Initialisieren des Baumeisters
            final Builder builder = Builder.newInstance(identifier.get());
            // Erzeugen eines Schnappschuss-Baumeisters
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Tilgen bekannter Schluessel-Wert-Paare und Speicher aus dem
            // Schnappschuss-Baumeister; entstehen unbekannte Optionen
            for (final PbStoreField field : Values.values()) {
                // Key-value pairs are removed with delValue and nested stores with delStore, so
                // each enum is cleared with the matching call.
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Nachladen des optionalen Kommentars
            final PbOptional<String>
                comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment);
            }
            // Nachladen der optionalen Liste der Lizenzklassen
            final PbOptional<PbStore>
                classesStore = store.getStore(Stores.CLASSES.getAddress());
            if (classesStore.isPresent()) {
                builder.setClasses(PbStringSet.restore(classesStore.get()));
            }
            // Nachladen der optionalen Tabelle der Lizenzsequenzen
            final PbOptional<PbStore>
                sequencesStore = store.getStore(Stores.SEQUENCES.getAddress());
            if (sequencesStore.isPresent()) {
                builder.setSequences(LicSequenceTable.restore(sequencesStore.get()));
            }
            // Nachladen der optionalen Liste der Systemkennungen
            final PbOptional<PbStore>
                systemIdsStore = store.getStore(Stores.SYSTEM_IDS.getAddress());
            if (systemIdsStore.isPresent()) {
                builder.setSystemIds(LicSystemIdSet.restore(systemIdsStore.get()));
            }
            // Nachladen der optionalen Liste der invalidierten Lizenzen
            final PbOptional<PbStore>
                invalidatedLicencesStore = store.getStore(Stores.INVALIDATED_LICENCES.getAddress());
            if (invalidatedLicencesStore.isPresent()) {
                builder.setInvalidatedLicences(PbStringSet.restore(invalidatedLicencesStore.get()));
            }
            // Nachladen der optionalen Liste der Produkte
            final PbOptional<PbStore>
                productsStore = store.getStore(Stores.PRODUCTS.getAddress());
            if (productsStore.isPresent()) {
                builder.setProducts(PbStringSet.restore(productsStore.get()));
            }
            // Nachladen der optionalen Liste der Anwendungen
            final PbOptional<PbStore>
                applicationsStore = store.getStore(Stores.APPLICATIONS.getAddress());
            if (applicationsStore.isPresent()) {
                builder.setApplications(PbStringSet.restore(applicationsStore.get()));
            }
            // Nachladen der optionalen Tabelle der Funktionen
            final PbOptional<PbStore>
                facilitiesStore = store.getStore(Stores.FACILITIES.getAddress());
            if (facilitiesStore.isPresent()) {
                builder.setFacilities(LicFacilityTable.restore(facilitiesStore.get()));
            }
            // Nachladen der optionalen Beschraenkungen der Lizenz
            final PbOptional<PbStore>
                constrainsStore = store.getStore(Stores.CONSTRAINTS.getAddress());
            if (constrainsStore.isPresent()) {
                // The flag must match the one store() passes to constraints.store().
                builder.setConstraints(LicConstraintSet.restore(constrainsStore.get(), true));
            }
            // Nachladen der optionalen Gueltigkeitszeiten der Lizenztypen
            final PbOptional<PbStore>
                ratesStore = store.getStore(Stores.RATES.getAddress());
            if (ratesStore.isPresent()) {
                builder.setRates(LicLicenceRateMap.restore(ratesStore.get()));
            }
            // Nachladen des optionalen Zeitpunktes, ab dem die Lizenz gilt
            final PbOptional<DateTime>
                validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }
            // Nachladen des optionalen Zeitpunktes, bis zu dem die Lizenz gilt
            final PbOptional<DateTime>
                validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }
            // Nachladen des optionalen Zeitpunktes, bis zu dem die Lizenz suspendiert ist
            final PbOptional<DateTime>
                susUntil = DateTime.fromString(store.getValue(Values.SUS_UNTIL.getAddress()));
            if (susUntil.isPresent()) {
                builder.setSusUntil(susUntil);
            }
            // Nachladen der Metadaten
            final PbOptional<PbStore>
                metaDataStore = store.getStore(Stores.META_DATA.getAddress());
            // Metadata is taken over as a raw store without any parsing.
            if (metaDataStore.isPresent()) {
                builder.setMetaData(metaDataStore.get());
            }
            // Nachladen des optionalen Signaturzertifikats
            final PbOptional<PbStore>
                signingCertificateStore = store.getStore(
                    Stores.SIGNING_CERTIFICATE.getAddress()
                );
            if (signingCertificateStore.isPresent()) {
                builder.setSigningCertificate(
                    CryX509Certificate.restore(signingCertificateStore.get())
                );
            }
            // Nachladen der optionalen Liste weiterer Zertifikate
            final PbOptional<PbStore>
                additionalCertificatesStore = store.getStore(
                    Stores.ADDITIONAL_CERTIFICATES.getAddress()
                );
            if (additionalCertificatesStore.isPresent()) {
                builder.setAdditionalCertificates(
                    CryX509CertificateSet.restore(additionalCertificatesStore.get())
                );
            }
            // Nachladen der Signatur
            final PbOptional<PbStore>
                signatureStore = store.getStore(Stores.SIGNATURE.getAddress());
            if (signatureStore.isPresent()) {
                builder.setSignature(LicSignature.restore(signatureStore.get()));
            }
            // Uebernehmen unbekannter Optionen
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }
        
        /**
         * Kennung der Lizenz.
         */
        private String identifier;
        
        /**
         * Optionaler Kommentar zur Lizenz.
         */
        private PbOptional<String> comment = PbOptional.empty();
        
        /**
         * Optionale Liste der Lizenzklassen.
         */
        private PbStringSet classes = PbStringSet.getEmptyInstance();
        
        /**
         * Optionale Tabelle der Lizenzsequenzen.
         */
        private LicSequenceTable sequences = LicSequenceTable.getEmptyInstance();
        
        /**
         * Optionale Liste der Systemkennungen.
         */
        private LicSystemIdSet systemIds = LicSystemIdSet.getEmptyInstance();
        
        /**
         * Optionale Liste invalidierter Lizenzen.
         */
        private PbStringSet invalidatedLicences = PbStringSet.getEmptyInstance();
        
        /**
         * Optionale Liste der Produkte.
         */
        private PbStringSet products = PbStringSet.getEmptyInstance();
        
        /**
         * Optionale Liste der Anwendungen.
         */
        private PbStringSet applications = PbStringSet.getEmptyInstance();
        
        /**
         * Optionale Tabelle der Funktionen.
         */
        private LicFacilityTable facilities = LicFacilityTable.getEmptyInstance();
        
        /**
         * Optionale Beschraenkungen der Lizenz.
         */
        private LicConstraintSet constraints = LicConstraintSet.getEmptyInstance();
        
        /**
         * Optionale Gueltigkeitszeiten der Lizenztypen.
         */
        private LicLicenceRateMap rates = LicLicenceRateMap.getEmptyInstance();
        
        /**
         * Optionaler Zeitpunkt, ab dem die Lizenz gilt.
         */
        private PbOptional<DateTime> validFrom = PbOptional.empty();
        
        /**
         * Optionaler Zeitpunkt, bis zu dem die Lizenz gilt.
         */
        private PbOptional<DateTime> validUntil = PbOptional.empty();
        
        /**
         * Optionaler Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
         */
        private PbOptional<DateTime> susUntil = PbOptional.empty();
        
        /**
         * Optionale Metadaten.
         */
        private PbStore metaData = PbStore.getEmptyInstance();
        
        /**
         * Optionales Signaturzertifikat.
         */
        private PbOptional<CryX509Certificate> signingCertificate = PbOptional.empty();
        
        /**
         * Optionale Liste weiterer Zertifikate.
         */
        private CryX509CertificateSet additionalCertificates = CryX509CertificateSet.getEmptyInstance();
        
        /**
         * Optionale Signatur.
         */
        private PbOptional<LicSignature> signature = PbOptional.empty();
        
        /**
         * Liste unbekannter Optionen.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
        /**
         * Erzeugt einen Bauplan fuer eine Liste von Optionen.
         * @param identifier Kennung der Lizenz
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        private Builder(final String identifier) {
            // Routed through the setter so the null check on the identifier also applies at
            // construction.
            setIdentifier(identifier);
        }
        
        /**
         * Erzeugt einen Bauplan fuer eine Liste von Optionen.
         * @param source Optionsliste
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        private Builder(final LicLicenceOptions source) {
            // References are shared with the source rather than deep-copied. Setters replace whole
            // values, so changing the Builder does not change the source object.
            PbArguments.checkNotNull(source, "source");
            identifier = source.identifier;
            comment = source.comment;
            classes = source.classes;
            sequences = source.sequences;
            systemIds = source.systemIds;
            invalidatedLicences = source.invalidatedLicences;
            products = source.products;
            applications = source.applications;
            facilities = source.facilities;
            constraints = source.constraints;
            rates = source.rates;
            validFrom = source.validFrom;
            validUntil = source.validUntil;
            susUntil = source.susUntil;
            metaData = source.metaData;
            signingCertificate = source.signingCertificate;
            additionalCertificates = source.additionalCertificates;
            signature = source.signature;
            unknownOptions = source.unknownOptions;
        }
        
        /**
         * Liefert die Kennung der Lizenz.
         * @return Kennung der Lizenz
         */
        public String getIdentifier() {
            return identifier;
        }
        
        /**
         * Setzt die Kennung der Lizenz.
         * @param identifier Kennung der Lizenz
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }
        
        /**
         * Liefert einen optionalen Kommentar zur Lizenz.
         * @return optionale Kommentar zur Lizenz
         */
        public PbOptional<String> getComment() {
            return comment;
        }
        
        /**
         * Setzt einen optionalen Kommentar zur Lizenz.
         * @param comment optionale Kommentar zur Lizenz
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setComment(final PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }
        
        /**
         * Setzt einen optionalen Kommentar zur Lizenz.
         * @param comment optionale Kommentar zur Lizenz
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setComment(final String comment) {
            // A plain value is wrapped with PbOptional.of. To clear the comment, use the overload
            // that takes an empty PbOptional.
            return setComment(PbOptional.of(comment));
        }
        
        /**
         * Liefert die optionale Liste der Lizenzklassen.
         * @return optionale Liste der Lizenzklassen
         */
        public PbStringSet getClasses() {
            return classes;
        }
        
        /**
         * Setzt die optionale Liste der Lizenzklassen.
         * @param classes optionale Liste der Lizenzklassen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setClasses(final PbStringSet classes) {
            PbArguments.checkNotNull(classes, "classes");
            this.classes = classes;
            return this;
        }
        
        /**
         * Liefert die optionale Tabelle der Lizenzsequenzen.
         * @return optionale Tabelle der Lizenzsequenzen
         */
        public LicSequenceTable getSequences() {
            return sequences;
        }
        
        /**
         * Setzt die optionale Tabelle der Lizenzsequenzen.
         * @param sequences optionale Tabelle der Lizenzsequenzen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSequences(final LicSequenceTable sequences) {
            PbArguments.checkNotNull(sequences, "sequences");
            this.sequences = sequences;
            return this;
        }
        
        /**
         * Liefert die optionale Liste der Systemkennungen.
         * @return optionale Liste der Systemkennungen
         */
        public LicSystemIdSet getSystemIds() {
            return systemIds;
        }
        
        /**
         * Setzt die optionale Liste der Systemkennungen.
         * @param systemIds optionale Liste der Systemkennungen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSystemIds(final LicSystemIdSet systemIds) {
            PbArguments.checkNotNull(systemIds, "systemIds");
            this.systemIds = systemIds;
            return this;
        }
        
        /**
         * Liefert die optionale Liste invalidierter Lizenzen.
         * @return optionale Liste invalidierter Lizenzen
         */
        public PbStringSet getInvalidatedLicences() {
            return invalidatedLicences;
        }
        
        /**
         * Setzt die optionale Liste invalidierter Lizenzen.
         * @param invalidatedLicences optionale Liste invalidierter Lizenzen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setInvalidatedLicences(final PbStringSet invalidatedLicences) {
            PbArguments.checkNotNull(invalidatedLicences, "invalidatedLicences");
            this.invalidatedLicences = invalidatedLicences;
            return this;
        }
        
        /**
         * Liefert die optionale Liste der Produkte.
         * @return optionale Liste der Produkte
         */
        public PbStringSet getProducts() {
            return products;
        }
        
        /**
         * Setzt die optionale Liste der Produkte.
         * @param products optionale Liste der Produkte
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setProducts(final PbStringSet products) {
            PbArguments.checkNotNull(products, "products");
            this.products = products;
            return this;
        }
        
        /**
         * Liefert die optionale Liste der Anwendungen.
         * @return optionale Liste der Anwendungen
         */
        public PbStringSet getApplications() {
            return applications;
        }
        
        /**
         * Setzt die optionale Liste der Anwendungen.
         * @param applications optionale Liste der Anwendungen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setApplications(final PbStringSet applications) {
            PbArguments.checkNotNull(applications, "applications");
            this.applications = applications;
            return this;
        }
        
        /**
         * Liefert die optionale Tabelle der Funktionen.
         * @return optionale Tabelle der Funktionen
         */
        public LicFacilityTable getFacilities() {
            return facilities;
        }
        
        /**
         * Setzt die optionale Tabelle der Funktionen.
         * @param facilities optionale Tabelle der Funktionen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setFacilities(final LicFacilityTable facilities) {
            PbArguments.checkNotNull(facilities, "facilities");
            this.facilities = facilities;
            return this;
        }
        
        /**
         * Liefert die optionalen Beschraenkungen der Lizenz.
         * @return optionale Beschraenkungen der Lizenz
         */
        public LicConstraintSet getConstraints() {
            return constraints;
        }
        
        /**
         * Setzt die optionalen Beschraenkungen der Lizenz.
         * @param constraints optionale Beschraenkungen der Lizenz
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setConstraints(final LicConstraintSet constraints) {
            PbArguments.checkNotNull(constraints, "constraints");
            this.constraints = constraints;
            return this;
        }
        
        /**
         * Liefert die optionalen Gueltigkeitszeiten der Lizenztypen.
         * @return optionale Gueltigkeitszeiten der Lizenztypen
         */
        public LicLicenceRateMap getRates() {
            return rates;
        }
        
        /**
         * Setzt die optionale Gueltigkeitszeiten der Lizenztypen.
         * @param rates optionale Gueltigkeitszeiten der Lizenztypen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setRates(final LicLicenceRateMap rates) {
            PbArguments.checkNotNull(rates, "rates");
            this.rates = rates;
            return this;
        }
        
        /**
         * Liefert einen optionalen Zeitpunkt, ab dem die Lizenz gilt.
         * @return optionaler Zeitpunkt, ab dem die Lizenz gilt
         */
        public PbOptional<DateTime> getValidFrom() {
            return validFrom;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, ab dem die Lizenz gilt.
         * @param validFrom optionaler Zeitpunkt, ab dem die Lizenz gilt
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setValidFrom(final PbOptional<DateTime> validFrom) {
            PbArguments.checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return this;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, ab dem die Lizenz gilt.
         * @param validFrom optionaler Zeitpunkt, ab dem die Lizenz gilt
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setValidFrom(final DateTime validFrom) {
            // A plain value is wrapped with PbOptional.of. Use the PbOptional overload to clear
            // the date.
            return setValidFrom(PbOptional.of(validFrom));
        }
        
        /**
         * Liefert einen optionalen Zeitpunkt, bis zu dem die Lizenz gilt.
         * @return optionaler Zeitpunkt, bis zu dem die Lizenz gilt
         */
        public PbOptional<DateTime> getValidUntil() {
            return validUntil;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, bis zu dem die Lizenz gilt.
         * @param validUntil optionaler Zeitpunkt, bis zu dem die Lizenz gilt
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setValidUntil(final PbOptional<DateTime> validUntil) {
            PbArguments.checkNotNull(validUntil, "validUntil");
            this.validUntil = validUntil;
            return this;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, bis zu dem die Lizenz gilt.
         * @param validUntil optionaler Zeitpunkt, bis zu dem die Lizenz gilt
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setValidUntil(final DateTime validUntil) {
            // A plain value is wrapped with PbOptional.of. Use the PbOptional overload to clear
            // the date.
            return setValidUntil(PbOptional.of(validUntil));
        }
        
        /**
         * Liefert einen optionalen Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
         * @return optionaler Zeitpunkt, bis zu dem die Lizenz suspendiert ist
         */
        public PbOptional<DateTime> getSusUntil() {
            return susUntil;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
         * @param susUntil optionaler Zeitpunkt, bis zu dem die Lizenz suspendiert ist
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSusUntil(final PbOptional<DateTime> susUntil) {
            PbArguments.checkNotNull(susUntil, "susUntil");
            this.susUntil = susUntil;
            return this;
        }
        
        /**
         * Setzt einen optionalen Zeitpunkt, bis zu dem die Lizenz suspendiert ist.
         * @param susUntil optionaler Zeitpunkt, bis zu dem die Lizenz suspendiert ist
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSusUntil(final DateTime susUntil) {
            // A plain value is wrapped with PbOptional.of. Use the PbOptional overload to clear
            // the date.
            return setSusUntil(PbOptional.of(susUntil));
        }
        
        /**
         * Liefert die Metadaten.
         * @return Metadaten
         */
        public PbStore getMetaData() {
            return metaData;
        }
        
        /**
         * Setzt die Metadaten.
         * @param metaData Metadaten
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setMetaData(final PbStore metaData) {
            PbArguments.checkNotNull(metaData, "metaData");
            this.metaData = metaData;
            return this;
        }
        
        /**
         * Liefert das optionale Signaturzertifikat.
         * @return optionales Signaturzertifikat
         */
        public PbOptional<CryX509Certificate> getSigningCertificate() {
            return signingCertificate;
        }
        
        /**
         * Setzt das optionale Signaturzertifikat.
         * @param signingCertificate optionales Signaturzertifikat
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSigningCertificate(final PbOptional<CryX509Certificate> signingCertificate) {
            PbArguments.checkNotNull(signingCertificate, "signingCertificate");
            this.signingCertificate = signingCertificate;
            return this;
        }
        
        /**
         * Setzt das optionale Signaturzertifikat.
         * @param signingCertificate optionales Signaturzertifikat
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSigningCertificate(final CryX509Certificate signingCertificate) {
            // A plain value is wrapped with PbOptional.of. Use the PbOptional overload to clear
            // the certificate.
            return setSigningCertificate(PbOptional.of(signingCertificate));
        }
        
        /**
         * Liefert die optionale Liste weiterer Zertifikate.
         * @return optionale Liste weiterer Zertifikate
         */
        public CryX509CertificateSet getAdditionalCertificates() {
            return additionalCertificates;
        }
        
        /**
         * Setzt die optionale Liste weiterer Zertifikate.
         * @param additionalCertificates Liste weiterer Zertifikate
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setAdditionalCertificates(final CryX509CertificateSet additionalCertificates) {
            PbArguments.checkNotNull(additionalCertificates, "additionalCertificates");
            this.additionalCertificates = additionalCertificates;
            return this;
        }
        
        /**
         * Liefert die optionale Signatur.
         * @return optionale Signatur
         */
        public PbOptional<LicSignature> getSignature() {
            return signature;
        }
        
        /**
         * Setzt die optionale Signatur.
         * @param signature optionale Signatur
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSignature(final PbOptional<LicSignature> signature) {
            PbArguments.checkNotNull(signature, "signature");
            this.signature = signature;
            return this;
        }
        
        /**
         * Setzt die optionale Signatur.
         * @param signature optionale Signatur
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setSignature(final LicSignature signature) {
            // A plain value is wrapped with PbOptional.of. Use the PbOptional overload to clear
            // the signature.
            return setSignature(PbOptional.of(signature));
        }
        
        /**
         * Liefert die Liste unbekannter Optionen.
         * @return Liste unbekannter Optionen
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        /**
         * Setzt die Liste unbekannter Optionen.
         * @param unknownOptions Liste unbekannter Optionen
         * @return Bauplan
         * @throws NullPointerException falls {@code null} uebergeben wurde
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // The given store replaces any earlier unknown options. It is merged into the output
            // only when store() runs.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        /**
         * Liefert eine Liste von Optionen.
         * @return Liste von Optionen
         */
        public LicLicenceOptions build() {
            return new LicLicenceOptions(this);
        }
        
        /**
         * Serialisiert die Liste von Optionen in einer externen
         * Repraesentation.
         * @return externe Repraesentation
         */
        public PbStore store() {
            // This builds a snapshot first, so it reflects the Builder's state at the moment of
            // the call.
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // A new options object is built on every call, so the Builder's hash follows its
            // current content and changes after any setter call.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builders are equal when the options they would build are equal, not when they are
            // the same instance.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
        
    }
    
}
