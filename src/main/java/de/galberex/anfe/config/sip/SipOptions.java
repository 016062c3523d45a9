package de.galberex.anfe.config.sip;

import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnReason;
import de.galberex.xzwo.sipdi.SipdiOptions;
import de.galberex.xzwo.sipst.SipstFlag;
import de.galberex.xzwo.sipst.SipstOptions;
import de.galberex.xzwo.sipst.SipstUpConditionMode;
import de.galberex.xzwo.sipta.SiptaOptions;

/**
 * Ein {@code SipOptions}-Objekt repräsentiert die Einstellungen zum Senden
 * bzw. Empfangen einer SIP-Nachricht über eine bestimmte Instanz der
 * Transportschicht.
 *
 */
public final class SipOptions {

    /**
     * Defaultinstanz von {@code SipOptions}.
     */
    private static final SipOptions DEFAULT_INSTANCE = new SipOptions(Builder.newInstance());

    /**
     * Liefert die Defaultinstanz von {@code SipOptions}.
     *
     * @return Defaultinstanz von {@code SipOptions}
     */
    public static SipOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Liefert ein Objekt der Klasse {@code SipOptions}, welches aus den als
     * Parameter übergebenen Store-Objekt wiederhergestellt wird.
     *
     * @param store
     *            Store-Objekt, welches das {@code SipOptions}-Objekt zu
     *            speichern hat
     * @return {@code SipOptions}-Objekt
     * @throws NullPointerException
     *             wenn der übergebene Parameter {@code null}
     * @see #store(boolean)
     */
    public static SipOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Liefert ein {@code SipOptions}-Objekt, welches die als Parameter
     * übergebenen, von der SIP-Schnittstelle verwendeten,
     * Transportschicht-Optionen repräsentiert.
     *
     * @param options
     *            von der SIP-Schnittstelle verwendete Transportschicht-Optionen
     * @return {@code SipOptions}-Instanz
     * @throws NullPointerException
     *             wenn der übergebene Parameter {@code null} ist
     */
    public static SipOptions fromXzwo(SipstOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>flags</i>.
     *
     * @return PbFlagSet&lt;SipstFlag&gt;
     */
    public static PbFlagSet<SipstFlag> getFlagsDefault() {
        return SipstOptions.getFlagsDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>upConditionMode</i>.
     *
     * @return SipstUpConditionMode
     */
    public static SipstUpConditionMode getUpConditionModeDefault() {
        return SipstOptions.getUpConditionModeDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>transactionOptions</i>.
     *
     * @return SiptaOptions
     */
    public static SiptaOptions getTransactionOptionsDefault() {
        return SipstOptions.getTransactionOptionsDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>dialogOptions</i>.
     *
     * @return SipdiOptions
     */
    public static SipdiOptions getDialogOptionsDefault() {
        return SipstOptions.getDialogOptionsDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>proposalMaxQueueLength</i>.
     *
     * @return maximale Anzahl einzuspeichernder Proposals
     */
    public static PbOptional<PbIntUnsigned> getProposalMaxQueueLengthDefault() {
        return SipstOptions.getProposalMaxQueueLengthDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>proposalRejectReason</i>.
     *
     * @return YT_PARAM_REJECT_*
     */
    public static SipbnReason getProposalRejectReasonDefault() {
        return SipstOptions.getProposalRejectReasonDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>proposalDiscardReason</i>.
     *
     * @return YT_PARAM_DISCARD_*
     */
    public static SipbnReason getProposalDiscardReasonDefault() {
        return SipstOptions.getProposalDiscardReasonDefault();
    }

    /**
     * Liefert den Defaultwert des Feldes <i>reportLoad</i>.
     *
     * @return {@code true}, falls Lastinformationen Dritten gegenüber gemeldet
     *         werden
     */
    public static boolean getReportLoadDefault() {
        return SipstOptions.getReportLoadDefault();
    }

    /**
     * Konstruktor zum Erzeugen eines {@link SipOptions SipOptions}-Objekts.
     *
     * @param builder
     *            {@link Builder Builder}
     */
    private SipOptions(Builder builder) {
        // The fields are copied by reference from the builder. Later builder changes do not reach
        // this instance because the builder's setters replace references rather than change them.
        PbArguments.checkNotNull(builder, "builder");
        // Datenfelder initialisieren
        this.flags = builder.flags;
        this.upConditionName = builder.upConditionName;
        this.upConditionMode = builder.upConditionMode;
        this.transportOptions = builder.transportOptions;
        this.transactionOptions = builder.transactionOptions;
        this.dialogOptions = builder.dialogOptions;
        this.proposalMaxQueueLength = builder.proposalMaxQueueLength;
        this.proposalRejectReason = builder.proposalRejectReason;
        this.proposalDiscardReason = builder.proposalDiscardReason;
        this.reportLoad = builder.reportLoad;
        this.loadMediumConditionName = builder.loadMediumConditionName;
        this.loadHighConditionName = builder.loadHighConditionName;
        this.unknownOptions = builder.unknownOptions;
        // hash lazy initializen
    }

    /**
     * These are explicit-or-default wrappers. Getters return them unresolved, so callers use
     * orDefault with the static getXxxDefault methods.
     */
    private final PbDefaultable<PbFlagSet<SipstFlag>> flags;

    private final PbOptional<CsObjectRecordName> upConditionName;

    private final PbDefaultable<SipstUpConditionMode> upConditionMode;

    /**
     * Unlike most fields, this one always holds a concrete value; its default is
     * SipTransportLayerOptions.getDefaultInstance().
     */
    private final SipTransportLayerOptions transportOptions;

    private final PbDefaultable<SiptaOptions> transactionOptions;

    private final PbDefaultable<SipdiOptions> dialogOptions;

    private final PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength;

    private final PbDefaultable<SipbnReason> proposalRejectReason;

    private final PbDefaultable<SipbnReason> proposalDiscardReason;

    private final PbDefaultable<Boolean> reportLoad;

    private final PbOptional<CsObjectRecordName> loadMediumConditionName;

    private final PbOptional<CsObjectRecordName> loadHighConditionName;

    /**
     * Holds every store entry that restore did not recognise, so a load-then-save round trip keeps
     * them.
     */
    private final PbStore unknownOptions;

    /**
     * Hash-Wert.
     */
    private int hash;

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Einstellungen Transport
     * schicht</i>.
     *
     * @return {@link SipTransportLayerOptions SipTransportLayerOptions}
     * @see SipTransportLayerOptions#getDefaultInstance()
     */
    public SipTransportLayerOptions getTransportOptions() {
        return transportOptions;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Einstellungen
     * Vorgangsschicht</i>.
     *
     * @return {@link SiptaOptions}
     * @see SipOptions#getTransactionOptionsDefault()
     * @see #getTransportOptions()
     */
    public PbDefaultable<SiptaOptions> getTransactionOptions() {
        return transactionOptions;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Einstellungen
     * Dialogschicht</i>.
     *
     * @return {@link SipdiOptions}
     * @see #getDialogOptionsDefault()
     */
    public PbDefaultable<SipdiOptions> getDialogOptions() {
        return dialogOptions;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Proposal-Initial
     * Schlange Ignorierte</i>.
     *
     * @return Anzahl maximal einzuspeichender Proposals
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getProposalMaxQueueLength() {
        return proposalMaxQueueLength;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Default Rückweisungsgrund
     * </i>.
     *
     * @return Default-, bzw. konfigurierter Rückweisungsgrund
     */
    public PbDefaultable<SipbnReason> getProposalRejectReason() {
        return proposalRejectReason;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Defaultgrund für das
     * Verwerfen</i>.
     *
     * @return Default-Verwerfungsgründe
     */
    public PbDefaultable<SipbnReason> getProposalDiscardReason() {
        return proposalDiscardReason;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Lastinformationen Dritten
     * gegenüber melden</i>.
     *
     * @return {@code true}, falls Lastinformationen Dritten gegenüber gemeldet werden
     *         sollen
     */
    public PbDefaultable<Boolean> getReportLoad() {
        return reportLoad;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Communication Object
     * Objekttyp "Bedingung" Überlastzustand mittel</i>.
     *
     * @return Name des Communication Object Record
     */
    public PbOptional<CsObjectRecordName> getLoadMediumConditionName() {
        return loadMediumConditionName;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Communication Object
     * Objekttyp "Bedingung" Überlastzustand hoch</i>.
     *
     * @return Name des Communication Object Record
     */
    public PbOptional<CsObjectRecordName> getLoadHighConditionName() {
        return loadHighConditionName;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Communication Object
     * Objekttyp "Bedingung" bis true</i>.
     *
     * @return CsObjectRecordName
     */
    public PbOptional<CsObjectRecordName> getUpConditionName() {
        return upConditionName;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Communication Object
     * Parameter Speichermodus bis true</i>.
     *
     * @return SipstUpConditionMode
     */
    public PbDefaultable<SipstUpConditionMode> getUpConditionMode() {
        return upConditionMode;
    }

    /**
     * Liefert Default-, bzw. konfigurierten Wert für <i>Parameter</i>.
     *
     * @return Zusammenfassung verschiedener Parameter in einem
     *         {@link PbFlagSet PbFlagSet}
     */
    public PbDefaultable<PbFlagSet<SipstFlag>> getFlags() {
        return flags;
    }

    /**
     * Liefert eine Menge von unbekannten Optionen in Form eines {@link Store
     * Store}-Objekts.
     * <p>
     * Die erkannten Optionen werden mit den jeweils korrespondierenden Methoden
     * dieser Klasse erhalten.
     *
     * @return Menge von unbekannten Optionen in Form eines {@link Store
     *         Store}-Objekts
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Liefert ein {@link Store Store Objekt}, welches als Parameter auch wieder zum
     * Erzeugen eines {@link SipOptions SipOptions}-Objekts genutzt werden kann.
     * <p>
     * Optionen mit Default-Werten werden nur gespeichert, wenn
     * {@code includeDefaults} gesetzt ist.
     *
     * @param includeDefaults
     *            true, wenn auch Defaultwerte gespeichert werden sollen
     * @return {@link Store Store-Objekt}, welches alle
     *         {@link SipOptions SipOptions} enthält
     * @see #toXzwo()
     * @see #restore(Store)
     */
    public PbStore store(boolean includeDefaults) {
        // Store erstellen
        PbStore.Builder storeBuilder;
        storeBuilder = PbStore.Builder.newInstance();

        // Parameter
        if ((!flags.isDefault()) || includeDefaults) {
            // Defaultable fields are written only when set explicitly or when includeDefaults is
            // true. In the second case the effective default from SipstOptions is written out as a
            // concrete value.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }

        // Communication Object Objekttyp "Bedingung" bis true
        if (upConditionName.isPresent()) {
            // Optional names have no default. They are written exactly when present, whatever
            // includeDefaults says.
            storeBuilder.setValue(Values.UP_CONDITION_NAME.getAddress(), upConditionName.get());
        }

        // Communication Object Parameter Speichermodus bis true
        if ((!upConditionMode.isDefault()) || includeDefaults) {
            storeBuilder.setValue(Values.UP_CONDITION_MODE.getAddress(), upConditionMode.orDefault(getUpConditionModeDefault()));
        }

        // Einstellungen der Transportschicht
        storeBuilder.setStore(Stores.TRANSPORT_OPTIONS.getAddress(), transportOptions.store(includeDefaults));

        // Einstellungen der Vorgangsschicht
        if ((!transactionOptions.isDefault()) || includeDefaults) {
            // The sub-options are serialised with the same includeDefaults, so a full dump stays
            // full at every nesting level.
            storeBuilder.setStore(Stores.TRANSACTION_OPTIONS.getAddress(), transactionOptions.orDefault(getTransactionOptionsDefault()).store(includeDefaults));
        }

        // Einstellungen der Dialogschicht
        if ((!dialogOptions.isDefault()) || includeDefaults) {
            storeBuilder.setStore(Stores.DIALOG_OPTIONS.getAddress(), dialogOptions.orDefault(getDialogOptionsDefault()).store(includeDefaults));
        }

        // Max. einzuspeichernde Proposals
        if ((!proposalMaxQueueLength.isDefault()) || includeDefaults) {
            PbOptional<PbIntUnsigned> value = proposalMaxQueueLength.orDefault(getProposalMaxQueueLengthDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress(), value.get().intValue());
            } else {
                // An empty queue length is written as the int -1, because the store holds plain
                // ints and has no empty marker. Restore reads -1 back as Optional.empty(), so
                // these two places must agree on the value.
                storeBuilder.setValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress(), -1);
            }
        }

        // Default Rückweisungsgrund
        if ((!proposalRejectReason.isDefault()) || includeDefaults) {
            storeBuilder.setStore(Stores.PROPOSAL_REJECT_REASON.getAddress(),
                    proposalRejectReason.orDefault(getProposalRejectReasonDefault()).store(includeDefaults));
        }

        // Defaultgrund für das Verwerfen
        if ((!proposalDiscardReason.isDefault()) || includeDefaults) {
            storeBuilder.setStore(Stores.PROPOSAL_DISCARD_REASON.getAddress(),
                    proposalDiscardReason.orDefault(getProposalDiscardReasonDefault()).store(includeDefaults));
        }

        // Lastinformationen Dritten gegenüber melden
        if ((!reportLoad.isDefault()) || includeDefaults) {
            storeBuilder.setValueBool(Values.REPORT_LOAD.getAddress(), reportLoad.orDefault(getReportLoadDefault()));
        }

        // Communication Object Objekttyp "Bedingung" Überlastzustand mittel
        if (loadMediumConditionName.isPresent()) {
            storeBuilder.setValue(Values.LOAD_MEDIUM_CONDITION_NAME.getAddress(), loadMediumConditionName.get());
        }

        // Communication Object Objekttyp "Bedingung" Überlastzustand hoch
        if (loadHighConditionName.isPresent()) {
            storeBuilder.setValue(Values.LOAD_HIGH_CONDITION_NAME.getAddress(), loadHighConditionName.get());
        }

        // nicht erkannte Parameter
        storeBuilder.merge(unknownOptions, true);

        // The result can be handed to restore(Store) to rebuild an equal object. Unknown entries
        // are carried along in that round trip.
        return storeBuilder.build();

    }

    /**
     * Liefert einen {@link SipstOptions.Builder}, welcher wiederum ein Objekt der
     * Klasse {@link SipstOptions SipstOptions} erzeugen kann.
     *
     * @return {@link Builder} zum Bau eines Objekts der Klasse {@link SipstOptions}
     * @see #toXzwo()
     */
    public SipstOptions.Builder toXzwoBuilder() {
        final SipstOptions.Builder Builder = SipstOptions.Builder.newInstance();
        Builder
                // Parameter
                .setFlags(flags)
                // Communication Object Objekttyp "Bedingung" bis true
                .setUpConditionName(upConditionName)
                // Communication Object Parameter Speichermodus bis true
                .setUpConditionMode(upConditionMode)
                // Einstellungen der Transportschicht
                .setTransportOptions(transportOptions.toXzwo())
                // Einstellungen der Vorgangsschicht
                .setTransactionOptions(transactionOptions)
                // Einstellungen der Dialogschicht
                .setDialogOptions(dialogOptions)
                // Proposal-Initial Schlange Ignorierte
                .setProposalMaxQueueLength(proposalMaxQueueLength)
                // Default Rückweisungsgrund
                .setProposalRejectReason(proposalRejectReason)
                // Defaultgrund für das Verwerfen
                .setProposalDiscardReason(proposalDiscardReason)
                // Lastinformationen Dritten gegenüber melden
                .setReportLoad(reportLoad)
                // Communication Object Objekttyp "Bedingung" Überlastzustand mittel
                .setLoadMediumConditionName(loadMediumConditionName)
                // Communication Object Objekttyp "Bedingung" Überlastzustand hoch
                .setLoadHighConditionName(loadHighConditionName)
                // nicht erkannte Parameter
                .setUnknownOptions(unknownOptions)
                // Objekt bauen
                .build();
        return Builder;
    }

    /**
     * Liefert ein Objekt der Klasse {@link SipstOptions SipstOptions}.
     *
     * @return {@link SipstOptions} der aktuellen Instanz
     * @see #toXzwoBuilder()
     */
    public SipstOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Liefert einen {@link Builder}, welcher wiederum ein Objekt der Klasse
     * {@link SipOptions SipOptions} erzeugen kann.
     * <p>
     * Die Werte der neuen Instanz des {@link Builder}s entspricht dabei der
     * aktuellen Instanz.
     *
     * @return {@link Builder}
     * @see Builder
     */
    public Builder newBuilder() {
        // The new builder starts with this instance's values. Changing it never alters this
        // object.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // hash is 0 until the first call. A value computed as 0 is never cached and is recomputed
        // on every call.
        int Result = hash;

        if (Result == 0) {
            final int Prime = 31;

            Result = 1;
            Result = Prime * Result + flags.hashCode();
            Result = Prime * Result + upConditionName.hashCode();
            Result = Prime * Result + upConditionMode.hashCode();
            Result = Prime * Result + transportOptions.hashCode();
            Result = Prime * Result + transactionOptions.hashCode();
            Result = Prime * Result + dialogOptions.hashCode();
            Result = Prime * Result + proposalMaxQueueLength.hashCode();
            Result = Prime * Result + proposalRejectReason.hashCode();
            Result = Prime * Result + proposalDiscardReason.hashCode();
            Result = Prime * Result + reportLoad.hashCode();
            Result = Prime * Result + loadMediumConditionName.hashCode();
            Result = Prime * Result + loadHighConditionName.hashCode();
            Result = Prime * Result + unknownOptions.hashCode();

            // The cache write is an unsynchronised single int store. Threads that race can only
            // compute the same value, so none of them can see a wrong one.
            hash = Result;
        }

        return Result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipOptions)) {
            return false;
        }

        SipOptions other = (SipOptions) obj;

        // Guardclauses für negatives Ergebnis
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // The fields are compared in their Defaultable form, so an explicit value equal to the
        // default does not equal an unset field.
        if (!flags.equals(other.flags)) {
            return false;
        }

        if (!upConditionName.equals(other.upConditionName)) {
            return false;
        }

        if (!upConditionMode.equals(other.upConditionMode)) {
            return false;
        }

        if (!transportOptions.equals(other.transportOptions)) {
            return false;
        }

        if (!transactionOptions.equals(other.transactionOptions)) {
            return false;
        }

        if (!dialogOptions.equals(other.dialogOptions)) {
            return false;
        }

        if (!proposalMaxQueueLength.equals(other.proposalMaxQueueLength)) {
            return false;
        }

        if (!proposalRejectReason.equals(other.proposalRejectReason)) {
            return false;
        }

        if (!proposalDiscardReason.equals(other.proposalDiscardReason)) {
            return false;
        }

        if (!reportLoad.equals(other.reportLoad)) {
            return false;
        }

        if (!loadMediumConditionName.equals(other.loadMediumConditionName)) {
            return false;
        }

        if (!loadHighConditionName.equals(other.loadHighConditionName)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Defaults are left out, so the text shows only explicitly set fields, names that are
        // present, and unknown options.
        return store(false).toString();
    }

    /**
     * Builder-Klasse zum Bau von Instanzen der Klasse {@link SipOptions}.
     *
     */
    public static final class Builder {

        /**
         * Builder mit Defaultwerten und ohne unbekannte Optionen erzeugen.
         *
         * @return Builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Builder-Objekt erzeugen, welches Builder-Objekt mit denselben Werten enthält
         *
         * @param source
         *            {@link SipOptions}, von welchem die Werte übernommen werden
         * @return {@link Builder}
         * @throws NullPointerException
         *             wenn der Parameter {@code null}
         */
        public static Builder copyOf(SipOptions source) {
            return new Builder(source);
        }

        /**
         * Objekt der Klasse {@link SipOptions SipOptions} wiederherstellen
         *
         * @param store
         *            {@link Store}, welcher bei der letzten Serialisierung des
         *            {@link SipOptions}-Objekt erzeugt wurde
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null}
         * @return {@link Builder}
         * @see SipOptions#store(boolean)
         * @see SipOptions#restore(Store)
         */
        public static Builder restore(PbStore store) {
            // The store must not be null. Missing or unreadable entries inside it only leave the
            // matching field at its default.
            PbArguments.checkNotNull(store, "store");

            final Builder Result;
            Result = newInstance();

            // erkannte Felder aus "store" löschen
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Every known address is deleted from a copy of the input, so only unrecognised
            // entries remain as unknown options. A new field needs an entry in Values or Stores,
            // or it will appear both as a parsed value and again among the unknown options.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbDefaultable<PbFlagSet<SipstFlag>> Flags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()),
                    SipstFlag.values(), SipstFlag.class);
            // A flags value that parses as default is not set, so the builder keeps its own
            // default marker.
            if (!Flags.isDefault()) {
                Result.setFlags(Flags);
            }

            PbOptional<CsObjectRecordName> upConditionName;
            upConditionName = CsObjectRecordName.fromString(store.getValue(Values.UP_CONDITION_NAME.getAddress()));
            // An absent or unparsable name leaves the field empty.
            if (upConditionName.isPresent()) {
                Result.setUpConditionName(upConditionName);
            }

            PbOptional<SipstUpConditionMode> UpConditionMode = SipstUpConditionMode.fromString(
                    store.getValue(Values.UP_CONDITION_MODE.getAddress()));
            // An unknown mode string yields no value, and the field stays default without an
            // error.
            if (UpConditionMode.isPresent()) {
                Result.setUpConditionMode(UpConditionMode.get());
            }

            // Einstellungen der Transportschicht

            PbOptional<PbStore> transportOptionsStore;
            transportOptionsStore = store.getStore(Stores.TRANSPORT_OPTIONS.getAddress());

            if (transportOptionsStore.isPresent()) {
                // The nested restore is fed the whole sub-store. Its leftover entries are
                // collected separately just below.
                Result.setTransportOptions(SipTransportLayerOptions.restore(transportOptionsStore.get()));

                PbStore TransportOptionsUnknownOptionsStore;
                TransportOptionsUnknownOptionsStore = SipTransportLayerOptions.restoreUnknownOptions(transportOptionsStore.get());

                if (!TransportOptionsUnknownOptionsStore.isEmpty()) {
                    // Unknown entries from inside the transport sub-store are put back under the
                    // same sub-store address. Store then writes them out again at that address on
                    // the next round trip.
                    unknownOptionsBuilder.setStore(Stores.TRANSPORT_OPTIONS.getAddress(), TransportOptionsUnknownOptionsStore);
                }
            }

            // Einstellungen der Vorgangsschicht

            PbOptional<PbStore> transactionOptionsStore;
            transactionOptionsStore = store.getStore(Stores.TRANSACTION_OPTIONS.getAddress());
            if (transactionOptionsStore.isPresent()) {
                Result.setTransactionOptions(SiptaOptions.restore(transactionOptionsStore.get()));

                PbStore TransactionOptionsUnknownOptionsStore;
                TransactionOptionsUnknownOptionsStore = SiptaOptions.restoreUnknownOptions(transactionOptionsStore.get());

                if (!TransactionOptionsUnknownOptionsStore.isEmpty()) {
                    // As with the transport options, nested unknown entries keep their sub-store
                    // address.
                    unknownOptionsBuilder.setStore(Stores.TRANSACTION_OPTIONS.getAddress(), TransactionOptionsUnknownOptionsStore);
                }
            }

            // Einstellungen der Dialogschicht

            PbOptional<PbStore> dialogOptionsStore;
            dialogOptionsStore = store.getStore(Stores.DIALOG_OPTIONS.getAddress());
            if (dialogOptionsStore.isPresent()) {
                Result.setDialogOptions(SipdiOptions.restore(dialogOptionsStore.get()));

                PbStore DialogOptionsUnknownOptionsStore;
                DialogOptionsUnknownOptionsStore = SipdiOptions.restoreUnknownOptions(dialogOptionsStore.get());

                if (!DialogOptionsUnknownOptionsStore.isEmpty()) {
                    // As with the transport options, nested unknown entries keep their sub-store
                    // address.
                    unknownOptionsBuilder.setStore(Stores.DIALOG_OPTIONS.getAddress(), DialogOptionsUnknownOptionsStore);
                }
            }

            PbOptional<Integer> proposalMaxQueueLengthInt = store.getValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress());
            if (proposalMaxQueueLengthInt.isPresent()) {
                // -1 is the marker that store(boolean) writes for an empty queue length. It
                // restores as an explicit empty value, not as the default.
                if (proposalMaxQueueLengthInt.get().intValue() == -1) {
                    Result.setProposalMaxQueueLength(PbOptional.empty());
                } else {
                    // Any other int goes through Count.fromInt. If that yields nothing, the field
                    // silently stays at its default instead of raising an error.
                    PbOptional<PbIntUnsigned> proposalMaxQueueLength = PbIntUnsigned.fromInt(proposalMaxQueueLengthInt);
                    if (proposalMaxQueueLength.isPresent()) {
                        Result.setProposalMaxQueueLength(proposalMaxQueueLength);
                    }
                }
            }

            PbOptional<PbStore> proposalRejectReasonStore;
            proposalRejectReasonStore = store.getStore(Stores.PROPOSAL_REJECT_REASON.getAddress());
            if (proposalRejectReasonStore.isPresent()) {
                Result.setProposalRejectReason(SipbnReason.restore(proposalRejectReasonStore.get()));

                PbStore proposalRejectReasonUnknownOptionsStore;
                proposalRejectReasonUnknownOptionsStore = SipbnReason.restoreUnknownOptions(proposalRejectReasonStore.get());

                if (!proposalRejectReasonUnknownOptionsStore.isEmpty()) {
                    // As with the transport options, nested unknown entries keep their sub-store
                    // address.
                    unknownOptionsBuilder.setStore(Stores.PROPOSAL_REJECT_REASON.getAddress(), proposalRejectReasonUnknownOptionsStore);
                }
            }

            PbOptional<PbStore> proposalDiscardReasonStore;
            proposalDiscardReasonStore = store.getStore(Stores.PROPOSAL_DISCARD_REASON.getAddress());
            if (proposalDiscardReasonStore.isPresent()) {
                Result.setProposalDiscardReason(SipbnReason.restore(proposalDiscardReasonStore.get()));

                PbStore proposalDiscardReasonUnknownOptionsStore;
                proposalDiscardReasonUnknownOptionsStore = SipbnReason.restoreUnknownOptions(proposalDiscardReasonStore.get());

                if (!proposalDiscardReasonUnknownOptionsStore.isEmpty()) {
                    // As with the transport options, nested unknown entries keep their sub-store
                    // address.
                    unknownOptionsBuilder.setStore(Stores.PROPOSAL_DISCARD_REASON.getAddress(), proposalDiscardReasonUnknownOptionsStore);
                }
            }

            PbOptional<Boolean> reportLoad = store.getValueBool(Values.REPORT_LOAD.getAddress());
            if (reportLoad.isPresent()) {
                Result.setReportLoad(reportLoad.get());
            }

            PbOptional<CsObjectRecordName> loadMediumConditionName;
            loadMediumConditionName = CsObjectRecordName.fromString(store.getValue(Values.LOAD_MEDIUM_CONDITION_NAME.getAddress()));
            if (loadMediumConditionName.isPresent()) {
                Result.setLoadMediumConditionName(loadMediumConditionName);
            }

            PbOptional<CsObjectRecordName> loadHighConditionName;
            loadHighConditionName = CsObjectRecordName.fromString(store.getValue(Values.LOAD_HIGH_CONDITION_NAME.getAddress()));
            if (loadHighConditionName.isPresent()) {
                Result.setLoadHighConditionName(loadHighConditionName);
            }

            // The input store minus all known addresses, plus any nested leftovers, becomes the
            // unknown options.
            Result.setUnknownOptions(unknownOptionsBuilder.build());

            return Result;
        }

        /**
         * Erzeugt ein {@link Builder Builder} zum Bau eines {@link SipOptions}-Objekts,
         * welches den als Parameter übergebenen, von der SIP-Schnittstelle
         * benutzte, Transportschicht-Optionen repräsentiert.
         *
         * @param options
         *            von der SIP-Schnittstelle benutzte
         *            Transportschicht-Optionen
         * @return {@link Builder} zum Bau eines {@link SipOptions}-Objekts
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see SipstOptions#getUnknownOptions()
         */
        public static Builder fromXzwo(SipstOptions options) {
            // options must not be null. Every field, including the unknown options, is taken over
            // from it.
            PbArguments.checkNotNull(options, "options");
            final Builder Result;

            Result = newInstance();

            // Standardparameter
            Result
                    // Parameter
                    .setFlags(options.getFlags())
                    // Communication Object Objekttyp "Bedingung" bis true
                    .setUpConditionName(options.getUpConditionName())
                    // Communication Object Parameter Speichermodus bis true
                    .setUpConditionMode(options.getUpConditionMode())
                    // Einstellungen der Transportschicht
                    .setTransportOptions(SipTransportLayerOptions.fromXzwo(options.getTransportOptions()))
                    // Einstellungen der Vorgangsschicht
                    .setTransactionOptions(options.getTransactionOptions())
                    // Einstellungen der Dialogschicht
                    .setDialogOptions(options.getDialogOptions())
                    // Proposal-Initial Schlange Ignorierte
                    .setProposalMaxQueueLength(options.getProposalMaxQueueLength())
                    // Default Rückweisungsgrund
                    .setProposalRejectReason(options.getProposalRejectReason())
                    // Default Verwerfungsgrund
                    .setProposalDiscardReason(options.getProposalDiscardReason())
                    // Lastinformationen Dritten gegenüber melden
                    .setReportLoad(options.getReportLoad())
                    // Communication Object Objekttyp "Bedingung" Überlastzustand mittel
                    .setLoadMediumConditionName(options.getLoadMediumConditionName())
                    // Communication Object Objekttyp "Bedingung" Überlastzustand hoch
                    .setLoadHighConditionName(options.getLoadHighConditionName())
                    // nicht erkannte Parameter
                    .setUnknownOptions(options.getUnknownOptions())
                    // Objekt bauen
                    .build();
            return Result;
        }

        /**
         * Defaultwert für <i>Parameter</i>.
         *
         * @see SipstOptions#getFlagsDefault()
         */
        private PbDefaultable<PbFlagSet<SipstFlag>> flags = PbDefaultable.getDefault();

        /**
         * Defaultwert für <i>Communication Object Objekttyp "Bedingung" bis true</i>.
         */
        private PbOptional<CsObjectRecordName> upConditionName = PbOptional.empty();

        /**
         * Defaultwert für <i>Communication Object Parameter Speichermodus bis
         * true</i>.
         */
        private PbDefaultable<SipstUpConditionMode> upConditionMode = PbDefaultable.getDefault();

        /**
         * Defaultwerte für <i>Transportschicht</i>.
         */
        private SipTransportLayerOptions transportOptions = SipTransportLayerOptions.getDefaultInstance();

        /**
         * Default-Wert für <i>Vorgangsschicht</i>.
         */
        private PbDefaultable<SiptaOptions> transactionOptions = PbDefaultable.getDefault();

        /**
         * Default-Wert für <i>Dialogschicht</i>.
         */
        private PbDefaultable<SipdiOptions> dialogOptions = PbDefaultable.getDefault();

        /**
         * Default: unset. An explicit Optional.empty() is a distinct, explicit setting, and store
         * writes it as -1.
         */
        private PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength = PbDefaultable.getDefault();

        /**
         * Default-Wert für <i>Rückweisungsgrund</i>.
         */
        private PbDefaultable<SipbnReason> proposalRejectReason = PbDefaultable.getDefault();

        /**
         * Default-Wert für <i>Verwerfungsgrund</i>.
         */
        private PbDefaultable<SipbnReason> proposalDiscardReason = PbDefaultable.getDefault();

        /**
         * Default-Wert für <i>Lastinformationen Dritten gegenüber melden</i>.
         */
        private PbDefaultable<Boolean> reportLoad = PbDefaultable.getDefault();

        /**
         * Defaultwert für <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * mittel</i>.
         */
        private PbOptional<CsObjectRecordName> loadMediumConditionName = PbOptional.empty();

        /**
         * Defaultwert für <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * hoch</i>.
         */
        private PbOptional<CsObjectRecordName> loadHighConditionName = PbOptional.empty();

        /**
         * unbekannte Optionen
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Konstruktor für Objekt der Klasse {@link Builder}
         */
        private Builder() {
            // noop
        }

        /**
         * Builder-Objekt erzeugen, welches Builder-Objekt mit denselben Werten enthält
         *
         * @param source
         *            {@link SipOptions}, von welchem die Werte übernommen werden
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #copyOf(SipOptions)
         */
        private Builder(SipOptions source) {
            // Copies references only. The copied values are replaced, never changed, by the
            // setters.
            PbArguments.checkNotNull(source, "source");
            flags = source.flags;
            upConditionName = source.upConditionName;
            upConditionMode = source.upConditionMode;
            transportOptions = source.transportOptions;
            transactionOptions = source.transactionOptions;
            dialogOptions = source.dialogOptions;
            proposalMaxQueueLength = source.proposalMaxQueueLength;
            proposalRejectReason = source.proposalRejectReason;
            proposalDiscardReason = source.proposalDiscardReason;
            reportLoad = source.reportLoad;
            loadMediumConditionName = source.loadMediumConditionName;
            loadHighConditionName = source.loadHighConditionName;
            unknownOptions = source.unknownOptions;
        }

        /**
         * Liefert den Wert des Feldes <i>flags</i>.
         *
         * @return Zusammenfassung verschiedener Parameter in einem
         *         {@link PbFlagSet PbFlagSet}
         */
        public PbDefaultable<PbFlagSet<SipstFlag>> getFlags() {
            return flags;
        }

        /**
         * Setzen von <i>flags</i>.
         *
         * @param flags
         *            {@link PbFlagSet PbFlagSet}&lt;{@link SipstFlag}&gt;
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setFlags(PbFlagSet)
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<SipstFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Setzen von <i>flags</i>.
         *
         * @param flags
         *            Set von Flags
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setFlags(Defaultable)
         */
        public Builder setFlags(PbFlagSet<SipstFlag> flags) {
            // The plain-value overloads wrap the value with Defaultable.of, marking it as explicit
            // even if it equals the default.
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Setzen von <i>flags</i>.
         *
         * @param flags
         *            die zu setzenden Flags
         * @return die aktuelle {@code Builder}-Instanz
         */
        public Builder setFlags(Iterable<SipstFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * Setzen von <i>flags</i>.
         *
         * @param flag0
         *            das erste zu setzende Flag
         * @param otherFlags
         *            die weiteren zu setzenden Flags
         * @return die aktuelle {@code Builder}-Instanz
         */
        public Builder setFlags(SipstFlag flag0, SipstFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        /**
         * Liefert den Wert des Feldes <i>upConditionName</i>.
         *
         * @return Name des Communication Object Record
         */
        public PbOptional<CsObjectRecordName> getUpConditionName() {
            return upConditionName;
        }

        /**
         * Setzen von <i>upConditionName</i>.
         *
         * @param upConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setUpConditionName(CsObjectRecordName)
         */
        public Builder setUpConditionName(PbOptional<CsObjectRecordName> upConditionName) {
            PbArguments.checkNotNull(upConditionName, "upConditionName");
            this.upConditionName = upConditionName;
            return this;
        }

        /**
         * Setzen von <i>upConditionName</i>.
         *
         * @param upConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         */
        public Builder setUpConditionName(CsObjectRecordName upConditionName) {
            // Optional.of rejects null, so a null name fails here rather than being stored as
            // empty.
            return setUpConditionName(PbOptional.of(upConditionName));
        }

        /**
         * Setzen von <i>upConditionName</i>.
         *
         * @param upConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setUpConditionName(CsObjectRecordName)
         * @see #setUpConditionName(Optional)
         */
        public Builder setUpConditionName(String upConditionName) {
            // The string is converted through CsObjectRecordName.newInstance, so any check that
            // class makes happens at set time.
            return setUpConditionName(CsObjectRecordName.newInstance(upConditionName));
        }

        /**
         * Liefert den Wert des Feldes <i>upConditionMode</i>.
         *
         * @return SipstUpConditionMode
         */
        public PbDefaultable<SipstUpConditionMode> getUpConditionMode() {
            return upConditionMode;
        }

        /**
         * Setzen von <i>upConditionMode</i>.
         *
         * @param upConditionMode
         *            SipstUpConditionMode
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setUpConditionMode(SipstUpConditionMode)
         */
        public Builder setUpConditionMode(PbDefaultable<SipstUpConditionMode> upConditionMode) {
            PbArguments.checkNotNull(upConditionMode, "upConditionMode");
            this.upConditionMode = upConditionMode;
            return this;
        }

        /**
         * Setzen von <i>upConditionMode</i>.
         *
         * @param upConditionMode
         *            SipstUpConditionMode
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         */
        public Builder setUpConditionMode(SipstUpConditionMode upConditionMode) {
            return setUpConditionMode(PbDefaultable.of(upConditionMode));
        }

        /**
         * Liefert den Defaultwert von <i>Einstellungen Transportschicht</i>.
         *
         * @return {@link SipTransportLayerOptions SipTransportLayerOptions}
         * @see #setTransportOptions(SipTransportLayerOptions)
         * @see SipTransportLayerOptions#getDefaultInstance()
         */
        public SipTransportLayerOptions getTransportOptions() {
            return transportOptions;
        }

        /**
         * Setzen von Defaultwert für <i>Einstellungen Transportschicht</i>.
         *
         * @param transportOptions
         *            {@link SipTransportLayerOptions SipTransportLayerOptions}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getTransportOptions()
         * @see #getTransactionOptions()
         * @see SipTransportLayerOptions#getDefaultInstance()
         */
        public Builder setTransportOptions(SipTransportLayerOptions transportOptions) {
            PbArguments.checkNotNull(transportOptions, "transportOptions");
            this.transportOptions = transportOptions;
            return this;
        }

        /**
         * Liefert den Defaultwert von <i>Einstellungen Vorgangsschicht</i>.
         *
         * @return {@link SiptaOptions SiptaOptions}
         * @see #setTransactionOptions(SiptaOptions)
         * @see #getTransportOptions()
         */
        public PbDefaultable<SiptaOptions> getTransactionOptions() {
            return transactionOptions;
        }

        /**
         * Setzen von <i>Einstellungen Vorgangsschicht</i>.
         *
         * @param transactionOptions
         *            {@link SiptaOptions}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getTransactionOptions()
         * @see #setTransportOptions(SipTransportLayerOptions)
         */
        public Builder setTransactionOptions(PbDefaultable<SiptaOptions> transactionOptions) {
            PbArguments.checkNotNull(transactionOptions, "transactionOptions");
            this.transactionOptions = transactionOptions;
            return this;
        }

        /**
         * Setzen von <i>Einstellungen Vorgangsschicht</i>.
         *
         * @param transactionOptions
         *            {@link SiptaOptions}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setTransactionOptions(Defaultable)
         * @see #getTransactionOptions()
         */
        public Builder setTransactionOptions(SiptaOptions transactionOptions) {
            return setTransactionOptions(PbDefaultable.of(transactionOptions));
        }

        /**
         * Liefert den Defaultwert von <i>Einstellungen Dialogschicht</i>.
         *
         * @return {@link SipdiOptions SipdiOptions}
         * @see #setDialogOptions(SipdiOptions)
         * @see #getTransactionOptions()
         */
        public PbDefaultable<SipdiOptions> getDialogOptions() {
            return dialogOptions;
        }

        /**
         * Setzen von <i>Einstellungen Dialogschicht</i>.
         *
         * @param dialogOptions
         *            {@link SipdiOptions SipdiOptions}-Objekt
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getDialogOptions()
         * @see #setTransactionOptions(SiptaOptions)
         * @see #setTransportOptions(SipTransportLayerOptions)
         */
        public Builder setDialogOptions(PbDefaultable<SipdiOptions> dialogOptions) {
            PbArguments.checkNotNull(dialogOptions, "dialogOptions");
            this.dialogOptions = dialogOptions;
            return this;
        }

        /**
         * Setzen von <i>Einstellungen Dialogschicht</i>.
         *
         * @param dialogOptions
         *            {@link SipdiOptions SipdiOptions}-Objekt
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setDialogOptions(Defaultable)
         * @see #getDialogOptions()
         */
        public Builder setDialogOptions(SipdiOptions dialogOptions) {
            return setDialogOptions(PbDefaultable.of(dialogOptions));
        }

        /**
         * Liefert den Wert von <i>Proposal-Initial Schlange Ignorierte</i>.
         *
         * @return maximal einzuspeichernde Proposals
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getProposalMaxQueueLength() {
            return proposalMaxQueueLength;
        }

        /**
         * Setzen von <i>Proposal-Initial Schlange Ignorierte</i>.
         *
         * @param proposalMaxQueueLength
         *            maximal einzuspeichernde Proposals
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getProposalMaxQueueLength()
         * @see #setProposalRejectReason(SipbnReason)
         */
        public Builder setProposalMaxQueueLength(PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength) {
            PbArguments.checkNotNull(proposalMaxQueueLength, "proposalMaxQueueLength");
            this.proposalMaxQueueLength = proposalMaxQueueLength;
            return this;
        }

        /**
         * Setzen von <i>Proposal-Initial Schlange Ignorierte</i>.
         *
         * @param proposalMaxQueueLength
         *            maximal einzuspeichernde Proposals
         * @return die aktuelle {@code Builder}-Instanz
         * @see #setProposalMaxQueueLength(Defaultable)
         * @see #getProposalMaxQueueLength()
         */
        public Builder setProposalMaxQueueLength(PbOptional<PbIntUnsigned> proposalMaxQueueLength) {
            return setProposalMaxQueueLength(PbDefaultable.of(proposalMaxQueueLength));
        }

        /**
         * Setzen von <i>Proposal-Initial Schlange Ignorierte</i>.
         *
         * @param proposalMaxQueueLength
         *            maximal einzuspeichernde Proposals
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setProposalMaxQueueLength(Defaultable)
         * @see #setProposalMaxQueueLength(Optional)
         * @see #getProposalMaxQueueLength()
         */
        public Builder setProposalMaxQueueLength(PbIntUnsigned proposalMaxQueueLength) {
            // An explicit count is stored as present. Use the Optional overload with an empty
            // value for the -1 "no limit value" case.
            return setProposalMaxQueueLength(PbOptional.of(proposalMaxQueueLength));
        }

        /**
         * Setzen von <i>Proposal-Initial Schlange Ignorierte</i>.
         *
         * @param proposalMaxQueueLength
         *            maximal einzuspeichernde Proposals
         * @return die aktuelle {@code Builder}-Instanz
         * @see #setProposalMaxQueueLength(Optional)
         * @see #getProposalMaxQueueLength()
         */
        public Builder setProposalMaxQueueLength(int proposalMaxQueueLength) {
            // The int goes through Count.valueOf. Any range rule on counts is enforced there.
            return setProposalMaxQueueLength(PbIntUnsigned.valueOf(proposalMaxQueueLength));
        }

        /**
         * Liefert den Wert von <i>Default Rückweisungsgrund</i>.
         *
         * @return YT_PARAM_REJECT_*
         */
        public PbDefaultable<SipbnReason> getProposalRejectReason() {
            return proposalRejectReason;
        }

        /**
         * Setzen von <i>Default Rückweisungsgrund</i>.
         *
         * @param proposalRejectReason
         *            Rückweisungsgrund
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getProposalRejectReason()
         * @see #setProposalMaxQueueLength(Optional)
         */
        public Builder setProposalRejectReason(PbDefaultable<SipbnReason> proposalRejectReason) {
            PbArguments.checkNotNull(proposalRejectReason, "proposalRejectReason");
            this.proposalRejectReason = proposalRejectReason;
            return this;
        }

        /**
         * Setzen von <i>Default Rückweisungsgrund</i>.
         *
         * @param proposalRejectReason
         *            YT_PARAM_REJECT_*
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setProposalRejectReason(Defaultable)
         * @see #getProposalRejectReason()
         */
        public Builder setProposalRejectReason(SipbnReason proposalRejectReason) {
            return setProposalRejectReason(PbDefaultable.of(proposalRejectReason));
        }

        /**
         * Liefert den Wert von <i>Defaultgrund für das Verwerfen</i>.
         *
         * @return YT_PARAM_DISCARD_*
         */
        public PbDefaultable<SipbnReason> getProposalDiscardReason() {
            return proposalDiscardReason;
        }

        /**
         * Setzen von <i>Defaultgrund für das Verwerfen</i>.
         *
         * @param proposalDiscardReason
         *            {@link SipbnReason SipbnReason}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getProposalDiscardReason()
         */
        public Builder setProposalDiscardReason(PbDefaultable<SipbnReason> proposalDiscardReason) {
            PbArguments.checkNotNull(proposalDiscardReason, "proposalDiscardReason");
            this.proposalDiscardReason = proposalDiscardReason;
            return this;
        }

        /**
         * Setzen von <i>Defaultgrund für das Verwerfen</i>.
         *
         * @param proposalDiscardReason
         *            {@link SipbnReason SipbnReason}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setProposalDiscardReason(Defaultable)
         * @see #getProposalDiscardReason()
         */
        public Builder setProposalDiscardReason(SipbnReason proposalDiscardReason) {
            return setProposalDiscardReason(PbDefaultable.of(proposalDiscardReason));
        }

        /**
         * Liefert den Wert von <i>Lastinformationen Dritten gegenüber melden</i>.
         *
         * @return Defaultable.of(true), falls Lastinformationen Dritten gegenüber gemeldet
         *         werden sollen
         */
        public PbDefaultable<Boolean> getReportLoad() {
            return reportLoad;
        }

        /**
         * Setzen von <i>Lastinformationen Dritten gegenüber melden</i>.
         *
         * @param reportLoad
         *            {@link Defaultable Defaultable&lt;Boolean&gt;}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getReportLoad()
         */
        public Builder setReportLoad(PbDefaultable<Boolean> reportLoad) {
            PbArguments.checkNotNull(reportLoad, "reportLoad");
            this.reportLoad = reportLoad;
            return this;
        }

        /**
         * Setzen von <i>Lastinformationen Dritten gegenüber melden</i>.
         *
         * @param reportLoad
         *            boolean
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setReportLoad(Defaultable)
         * @see #getReportLoad()
         */
        public Builder setReportLoad(Boolean reportLoad) {
            // A null Boolean passed here reaches Defaultable.of.
            return setReportLoad(PbDefaultable.of(reportLoad));
        }

        /**
         * Setzen von <i>Lastinformationen Dritten gegenüber melden</i>.
         *
         * @param reportLoad
         *            boolean
         * @return die aktuelle {@code Builder}-Instanz
         * @see #setReportLoad(Boolean)
         * @see #getReportLoad()
         */
        public Builder setReportLoad(boolean reportLoad) {
            return setReportLoad(Boolean.valueOf(reportLoad));
        }

        /**
         * Liefert den Wert von <i>Communication Object Objekttyp "Bedingung"
         * Überlastzustand mittel</i>.
         *
         * @return Name des Communication Object Record
         */
        public PbOptional<CsObjectRecordName> getLoadMediumConditionName() {
            return loadMediumConditionName;
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * mittel</i>.
         *
         * @param loadMediumConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadMediumConditionName(CsObjectRecordName)
         */
        public Builder setLoadMediumConditionName(PbOptional<CsObjectRecordName> loadMediumConditionName) {
            PbArguments.checkNotNull(loadMediumConditionName, "loadMediumConditionName");
            this.loadMediumConditionName = loadMediumConditionName;
            return this;
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * mittel</i>.
         *
         * @param loadMediumConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadMediumConditionName(Optional)
         */
        public Builder setLoadMediumConditionName(CsObjectRecordName loadMediumConditionName) {
            return setLoadMediumConditionName(PbOptional.of(loadMediumConditionName));
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * mittel</i>.
         *
         * @param loadMediumConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadMediumConditionName(Optional)
         */
        public Builder setLoadMediumConditionName(String loadMediumConditionName) {
            return setLoadMediumConditionName(CsObjectRecordName.newInstance(loadMediumConditionName));
        }

        /**
         * Liefert den Wert von <i>Communication Object Objekttyp "Bedingung"
         * Überlastzustand hoch</i>.
         *
         * @return Name des Communication Object Record
         */
        public PbOptional<CsObjectRecordName> getLoadHighConditionName() {
            return loadHighConditionName;
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * hoch</i>.
         *
         * @param loadHighConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadHighConditionName(CsObjectRecordName)
         */
        public Builder setLoadHighConditionName(PbOptional<CsObjectRecordName> loadHighConditionName) {
            PbArguments.checkNotNull(loadHighConditionName, "loadHighConditionName");
            this.loadHighConditionName = loadHighConditionName;
            return this;
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * hoch</i>.
         *
         * @param loadHighConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadHighConditionName(Optional)
         */
        public Builder setLoadHighConditionName(CsObjectRecordName loadHighConditionName) {
            return setLoadHighConditionName(PbOptional.of(loadHighConditionName));
        }

        /**
         * Setzen von <i>Communication Object Objekttyp "Bedingung" Überlastzustand
         * hoch</i>.
         *
         * @param loadHighConditionName
         *            Name des Communication Object Record
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #setLoadHighConditionName(Optional)
         */
        public Builder setLoadHighConditionName(String loadHighConditionName) {
            return setLoadHighConditionName(CsObjectRecordName.newInstance(loadHighConditionName));
        }

        /**
         * Liefert eine Menge von unbekannten Optionen in Form eines {@link Store
         * Store}-Objekts.
         * <p>
         * Die erkannten Optionen werden mit den jeweils korrespondierenden Methoden
         * dieser Klasse erhalten.
         *
         * @return Menge von unbekannten Optionen in Form eines {@link Store
         *         Store}-Objekts
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Setzt Menge von unbekannten Optionen in Form eines {@link Store Store}-Objekts.
         *
         * @param unknownOptions
         *            {@link Store}
         * @return die aktuelle {@code Builder}-Instanz
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null} ist
         * @see #getUnknownOptions()
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Liefert ein neues Objekt der Klasse {@link SipOptions SipOptions}, wobei
         * die aktuell eingestellten Werte mit verwendet werden.
         *
         * @return {@link SipOptions}
         */
        public SipOptions build() {
            // No validation happens here. Each setter has already rejected null, so every field is
            // non-null.
            return new SipOptions(this);
        }

        /**
         * Liefert ein {@link Store}, welches für das durch {@link #build()}
         * gebildete {@link SipOptions} der aktuellen Instanz des {@link Builder}s
         * erzeugt wird.
         *
         * @param includeDefaults
         *            true, wenn Defaultwerte gleiche als explizite Werte abgespeichert
         *            werden sollen
         * @return {@link Store}
         * @see #build()
         */
        public PbStore store(boolean includeDefaults) {
            // Builds a throwaway instance on every call. The builder itself is not changed.
            return build().store(includeDefaults);
        }

        /**
         * Liefert durch {@link #build()} ein {@link SipstOptions.Builder SipstOptions.Builder}-Objekt,
         * welches auf dem {@link SipOptions} der aktuellen Instanz des
         * {@link Builder}s gebildet wird.
         * <p>
         * <strong>Beachten Sie: </strong><em>Weder der {@link Builder Builder} noch das
         * durch ihn gebaute {@link SipOptions}-Objekt werden verändert.</em>
         *
         * @return {@link SipstOptions.Builder} für {@link SipstOptions}
         * @see #build()
         */
        public SipstOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * Liefert durch {@link #build()} ein {@link SipstOptions SipstOptions}-Objekt,
         * welches auf dem {@link SipOptions} der aktuellen Instanz des {@link Builder}s
         * gebildet wird.
         * <p>
         * <strong>Beachten Sie: </strong><em>Weder der {@link Builder Builder} noch das
         * durch ihn gebaute {@link SipOptions}-Objekt werden verändert.</em>
         *
         * @return {@link SipstOptions}
         * @see #build()
         */
        public SipstOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Hash-Code der aktuellen Instanz des {@link Builder Builder} ist gleich dem
         * Hash-Code des Objekts der Klasse {@link SipOptions SipOptions} welches
         * mit den in den {@link Builder Builder} gesetzten Werten erzeugt werden
         * würde.
         *
         * @return Hash-Code
         * @see Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The builder is mutable, so this hash changes after each setter call. Do not keep a
            // builder as a key in a hash-based collection while still changing it.
            return build().hashCode();
        }

        /**
         * Überprüft die Gleichheit der als Parameter übergebenen Instanz mit der
         * aktuellen Instanz von {@link Builder Builder}.
         * <p>
         * <strong>Beachten Sie: </strong><em>Nur andere {@link Builder Builder}
         * werden als gleich erkannt; verglichen werden dabei die von beiden
         * Buildern erzeugten {@link SipOptions SipOptions}-Objekte.</em>
         *
         *
         * @param obj
         *            Objekt, dessen Gleichheit mit der aktuellen Instanz
         *            überprüft werden soll
         * @return {@code true}, falls die Objekte gleich sind, {@code false} sonst
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal exactly when the objects they would build are equal. Any
            // other type, including a SipOptions, is never equal.
            return build().equals(other.build());
        }

        /**
         * Liefert {@link SipOptions SipOptions#toString() } des Objektes, welches
         * durch die aktuelle Instanz von {@link Builder Builder} gebildet wird.
         * <p>
         * <strong>Beachten Sie: </strong><em>Weder das Objekt der Klasse
         * {@link SipOptions SipOptions} noch der {@link Builder Builder} werden
         * dabei verändert.</em>
         *
         * @return String-Repräsentation des durch den {@link Builder Builder} zu
         *         bauenden {@link Store Store}-Objekts
         * @see SipOptions#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Adressen der einfachen Werte im {@link Store Store}.
     */
    public enum Values implements PbStoreField {

        /**
         * These names are the keys in the persisted store. Renaming one makes older stores restore
         * that field as an unknown option.
         */
        FLAGS("flags"),

        UP_CONDITION_NAME("upConditionName"),

        UP_CONDITION_MODE("upConditionMode"),

        PROPOSAL_MAX_QUEUE_LENGTH("proposalMaxQueueLength"),

        REPORT_LOAD("reportLoad"),

        LOAD_MEDIUM_CONDITION_NAME("loadMediumConditionName"),

        LOAD_HIGH_CONDITION_NAME("loadHighConditionName");

        /**
         * {@link StoreAddress StoreAddress}
         */
        private final PbStoreAddress address;

        /**
         * Konstruktor für Objekt der Enumeration {@code Values}.
         *
         * @param address
         *            {@link String String} mit {@link StoreField StoreField}
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null}
         */
        private Values(String address) {
            // The address string is required. The enum constant fails to initialise if it is null.
            PbArguments.checkNotNull(address, "address");
            // Adresse umwandeln
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Adressen der Unter-Stores im {@link Store Store}.
     */
    public enum Stores implements PbStoreField {

        /**
         * These are the sub-store keys. Renaming one has the same effect on older stores as
         * renaming a value key.
         */
        TRANSPORT_OPTIONS("transportOptions"),

        TRANSACTION_OPTIONS("transactionOptions"),

        DIALOG_OPTIONS("dialogOptions"),

        PROPOSAL_REJECT_REASON("proposalRejectReason"),

        PROPOSAL_DISCARD_REASON("proposalDiscardReason");

        /**
         * {@link StoreAddress StoreAddress}
         */
        private final PbStoreAddress address;

        /**
         * Konstruktor für Objekt der Enumeration {@code Stores}.
         *
         * @param address
         *            {@link String String} mit {@link StoreField StoreField}
         * @throws NullPointerException
         *             wenn der übergebene Parameter {@code null}
         */
        private Stores(String address) {
            // The address string is required. The enum constant fails to initialise if it is null.
            PbArguments.checkNotNull(address, "address");
            // Adresse umwandeln
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
