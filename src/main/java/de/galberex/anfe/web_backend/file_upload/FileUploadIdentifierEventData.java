package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Die {@code FileUploadIdentifierEventData} enthält die Nutzdaten für ein Ereignis, das einen Identifier
 * enthält.
 *
 */
public final class FileUploadIdentifierEventData {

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

        IDENTIFIER("identifier"), //

        /**
         * The lone semicolon ends the constant list, so further constants can be added above it
         * without touching the separator.
         */
        ;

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
    // Felder
    //

    /** Enthält den Identifier, der übergeben werden soll. */
    private final int identifier;

    /** Optimierungsfeld für die Berechnung des Hashcodes. */
    private int hash;

    //
    // Konstruktoren
    //

    private FileUploadIdentifierEventData(final int identifier) {
        // identifier is a primitive int and is autoboxed for the null check, so that check can
        // never fail; every int value is accepted.
        super();

        // Parameter prüfen //

        PbArguments.checkNotNull(identifier, "identifier");

        // Felder initialisieren //

        this.identifier = identifier;
    }

    //
    // Statische Methoden
    //

    /**
     * Erzeugt ein Objekt auf Basis des übergebenen Identifiers.
     *
     * @param identifier Enthält den Identifier, der übergeben werden soll.
     * @return Liefert das erzeugte Objekt.
     */
    public static FileUploadIdentifierEventData newInstance(final int identifier) {
        return new FileUploadIdentifierEventData(identifier);
    }

    /**
     * Erzeugt ein Objekt auf Basis der übergebenen Store-Daten.
     *
     * @param store Enthält die Werte, aus denen das Objekt erzeugt werden soll.
     * @return Liefert das erzeugte Objekt.
     * @throws PbRestorationException Diese Ausnahmesituation tritt auf, wenn das übergebene
     *         {@link Store}-Objekt die benötigten Felder nicht enthält.
     */
    public static FileUploadIdentifierEventData restore(final PbStore store) throws PbRestorationException {
        // Parameter prüfen //

        PbArguments.checkNotNull(store, "store");

        // Werte einlesen //

        final PbOptional<Integer> identifier;

        // Unlike the options class, there is no default here: a missing identifier causes
        // PbRestorationException.
        identifier = store.getValueInt(Values.IDENTIFIER.getAddress());
        if (!identifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
        }

        // Objekt erzeugen und zurückgeben //

        return newInstance(identifier.get());
    }

    //
    // Getter-Methoden
    //

    /**
     * Liefert den Identifier, der übergeben werden soll.
     *
     * @return Liefert den Identifier, der übergeben werden soll.
     */
    public int getIdentifier() {
        return this.identifier;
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
        storeBuilder.setValueInt(Values.IDENTIFIER.getAddress(), this.identifier);
        return storeBuilder.build();
    }

    /**
     * Liefert den Hash-Code dieses Objektes zurück.
     *
     * @return Liefert den Hash-Code des Objektes.
     */
    @Override
    public int hashCode() {
        int result;
        result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // For example, identifier 5 gives 31 * 1 + 5 = 36; identifier -31 gives 0, which is
            // not cached and is recomputed each time.
            result = prime * result + this.identifier;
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
        if (!(obj instanceof FileUploadIdentifierEventData)) {
            return false;
        }
        final FileUploadIdentifierEventData other = (FileUploadIdentifierEventData) obj;
        // Differing cached hashes prove inequality; 0 means a hash has not been computed yet.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (this.identifier != other.identifier) {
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
        return store().toString();
    }

}
