package de.galberex.anfe.config.telephony;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.config.dtmf_via_sip_info.DtmfViaSipInfoOptions;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.counter.CsCounterLimits;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.rate.CsRateLimits;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.tel.TelOptions;

/**
 * Optionen des Telephony-Producers (z.B. ALS).
 */
public final class TelephonyOptions {
    
    /**
     * Shared default built from an empty Builder: every Optional is empty, the rate limits are
     * CsRateLimits.getDefaultInstance() and the unknown options are the empty Store.
     */
    private static final TelephonyOptions DEFAULT_INSTANCE = new TelephonyOptions(Builder.newInstance());
    

    /**
     * Liefert die Telephony-Default-{@link TelephonyOptions}.
     * 
     * @return Telephony-Default-{@link TelephonyOptions}
     */
    public static TelephonyOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    
    /**
     * Erzeugt eine {@link TelephonyOptions}-Instanz unter Verwendung des übergebenen {@link Store}s.
     * 
     * @param options 
     *   Referenz auf den {@link Store}
     *   
     * @return 
     *   {@link TelephonyOptions}-Instanz
     */
    public static TelephonyOptions restore(final PbStore options) {
        // Unknown keys in the Store are kept in the unknown options; see Builder.restore.
        return Builder.restore(options).build();
    }
    
    
    /**
     * Erzeugt eine {@link TelephonyOptions}-Instanz unter Verwendung der übergebenen XZWO-{@link TelOptions}.
     * 
     * @param options 
     *   Referenz auf die XZWO-{@link TelOptions}
     *   
     * @return 
     *   {@link TelephonyOptions}-Instanz
     */
    public static TelephonyOptions fromXzwo(final TelOptions options) {
        // Limits rejected by Count.isOk are dropped; see Builder.fromXzwo.
        return Builder.fromXzwo(options).build();
    }
    
    
    /**
     * Copies the builder's references. Every builder setter rejects null, so no field of the
     * instance is null.
     */
    private TelephonyOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier                    = builder.identifier;
        this.backendStackName              = builder.backendStackName;
        this.sessionsMaxValue              = builder.sessionsMaxValue;
        this.sessionsIncomingMaxValue      = builder.sessionsIncomingMaxValue;
        this.sessionsOutgoingMaxValue      = builder.sessionsOutgoingMaxValue;
        this.sessionsRateLimits            = builder.sessionsRateLimits;
        this.telephonyPolicy               = builder.telephonyPolicy;
        this.telephonyMediaSources         = builder.telephonyMediaSources;
        this.telephonyElin                 = builder.telephonyElin;
        this.telephonyStir                 = builder.telephonyStir;
        this.dtmfViaSipInfo                = builder.dtmfViaSipInfo;
        this.unknownOptions                = builder.unknownOptions;
    }

    
    /**
     * 
     * @return
     *   Eindeutiger Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss; wird i.d.R. 
     *   automatisch erzeugt
     */
    public PbOptional<PbIdentifier> getIdentifier() {
        return this.identifier;
    }

    
    /**
     * 
     * @return
     *   Verwendeter ALS 
     */
    public PbOptional<CsObjectRecordName> getBackendStackName() {
        return this.backendStackName;
    }

    
    /**
     * 
     * @return
     *   Maximal zu führende zeitgleiche Anrufe (gesamt)
     */
    public PbOptional<PbIntUnsigned> getSessionsMaxValue() {
        return this.sessionsMaxValue;
    }
    
    
    /**
     * 
     * @return
     *   Maximal zu führende zeitgleiche eingehende Anrufe
     */
    public PbOptional<PbIntUnsigned> getSessionsIncomingMaxValue() {
        return this.sessionsIncomingMaxValue;
    }
    
    
    /**
     * 
     * @return
     *   Maximal zu führende zeitgleiche ausgehende Anrufe
     */
    public PbOptional<PbIntUnsigned> getSessionsOutgoingMaxValue() {
        return this.sessionsOutgoingMaxValue;
    }
    
    
    /**
     * 
     * @return
     *   Maximaler Anrufaufkommen
     */
    public CsRateLimits getSessionsRateLimits() {
        return this.sessionsRateLimits;
    }
    
    
    /**
     * Ermittelt die zu verwendende Mandanten-Strategie.
     *
     * @return Telephony-Policy (optional)
     */
    public PbOptional<TelephonyPolicyOptions> getTelephonyPolicy() {
        return this.telephonyPolicy;
    }


    /**
     * Ermittelt die wahrzunehmenden Rollen und die für die entsprechenden Rollen zur verwendenden Rufe-Strategie.
     *
     * @return Parameter für Endgeräte-Rolle (optional)
     */
    public PbOptional<TelephonyMediaSourcesOptions> getTelephonyMediaSources() {
        return this.telephonyMediaSources;
    }

    
    /**
     * 
     * @return
     *   Telephony-ELIN-Configuration
     */
    public PbOptional<TelephonyElinOptions> getTelephonyElin() {
        return this.telephonyElin;
    }
    
    public PbOptional<TelephonyStirOptions> getTelephonyStir() {
        return this.telephonyStir;
    }
    
    
    /**
     * Ermittelt die DTMF-Konfiguration.
     *
     * @return DTMF-Konfiguration (optional)
     */
    public PbOptional<DtmfViaSipInfoOptions> getDtmfViaSipInfo() {
        return this.dtmfViaSipInfo;
    }


    /**
     * 
     * @return
     *   Unbekannte Optionen (read-only)
     */
    public PbStore getUnknownOptions() {
        // The Store is returned as held, without a copy.
        return this.unknownOptions;
    }
    
    
    /**
     * Erzeugt ein {@link Store}-Objekt, welches alle Optionen der {@link TelephonyOptions}-Instanz enthält.
     * 
     * @param storeOptions
     *   {@link StoreOptions} (werden an Unter-Stores weitergereicht)
     * @return
     *   {@link Store}-Objekt
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        // Only present optional values get a key, so an absent option round-trips through
        // restore() as absent. TELEPHONY_ELIN_DOMAIN_NAME is never written here.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());
        }
        
        if (this.backendStackName.isPresent()) {
            storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), this.backendStackName.get());
        }
        
        if (this.sessionsMaxValue.isPresent()) {
            // Count is written as a plain int. restore() reads it back through Count.fromInt,
            // which returns an Optional.
            storeBuilder.setValueInt(Values.SESSIONS_MAX_VALUE.getAddress(), this.sessionsMaxValue.get().intValue());
        }
        if (this.sessionsIncomingMaxValue.isPresent()) {
            storeBuilder.setValueInt(Values.SESSIONS_INCOMING_MAX_VALUE.getAddress(), this.sessionsIncomingMaxValue.get().intValue());
        }
        if (this.sessionsOutgoingMaxValue.isPresent()) {
            storeBuilder.setValueInt(Values.SESSIONS_OUTGOING_MAX_VALUE.getAddress(), this.sessionsOutgoingMaxValue.get().intValue());
        }
        // The rate limits are always written, even when they equal the default, because this field
        // is never Optional.
        storeBuilder.setStore(Stores.SESSIONS_RATE_LIMITS.getAddress(), this.sessionsRateLimits.store());
        
        if (this.telephonyPolicy.isPresent()) {
            storeBuilder.setStore(
                Stores.TELEPHONY_POLICY.getAddress(), 
                this.telephonyPolicy.get().store(storeOptions));
        }

        if (this.telephonyMediaSources.isPresent()) {
            storeBuilder.setStore(
                Stores.TELEPHONY_MEDIA_SOURCES.getAddress(), 
                this.telephonyMediaSources.get().store(storeOptions));
        }
        
        // ELIN is the only sub-store written without passing storeOptions on.
        if (this.telephonyElin.isPresent()) {
            storeBuilder.setStore(
                Stores.TELEPHONY_ELIN.getAddress(), 
                this.telephonyElin.get().store());
        }
        if (this.telephonyStir.isPresent()) {
            storeBuilder.setStore(
                Stores.TELEPHONY_STIR.getAddress(), 
                this.telephonyStir.get().store());
        }
        
        if (this.dtmfViaSipInfo.isPresent()) {
            storeBuilder.setStore(Stores.DTMF_VIA_SIP_INFO.getAddress(), this.dtmfViaSipInfo.get().store(storeOptions));
        }
        
        // Unknown options are merged after all known fields have been written. restore() strips
        // every Values and Stores address from the unknown Store, so a restored instance normally
        // has no overlapping keys. A Store set by hand through setUnknownOptions may still
        // overlap, and then the merge flag decides which value wins.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }
    
    
    /**
     * Erzeugt einen neuen XZWO-{@link TelOptions.Builder}, welche alle Optionen der {@link TelephonyOptions}-Instanz enthält. Es werden
     * dabei nur die relevanten Optionen übertragen, welche für ALS, MCML und andere Homer-Komponenten relevant sind; andere Optionen 
     * verbleiben innerhalb der im {@link #getUnknownOptions()} enthaltenen {@link Store} verzeichnet.<br>
     * Sollte kein expliziter {@link PbIdentifier} definiert sein, so wird dieser, da für das Protocol-Buffer benötigt, initial erzeugt.
     * 
     * @return
     *   XZWO-{@link TelOptions.Builder}
     */
    @GwtIncompatible
    public TelOptions.Builder toXzwoBuilder() {
        // Only the identifier, the backend stack name, the rate limits, the three session limits
        // and the unknown options are transferred. The policy, media sources, ELIN and DTMF
        // settings are not set on this builder, so fromXzwo(toXzwo()) does not bring them back.
        final TelOptions.Builder builder = 
            TelOptions.Builder.newInstance()
            .setBackendStackName(this.backendStackName)
            .setSessionsRateLimits(this.sessionsRateLimits)
            .setUnknownOptions(this.unknownOptions);
        
        // With no identifier set, every call creates a new random identifier, and it is not kept
        // in this instance. Two calls on the same instance therefore give different identifiers.
        // Callers that need a stable identifier must set one, or keep the result.
        if (this.identifier.isPresent()) {
            builder.setIdentifier(this.identifier);
        }
        else {
            // Bei Homer ist der Producer-Identifier erstmalig beim Push in die ProtoBuf zu setzen! 
            builder.setIdentifier(PbIdentifier.newRandomInstance());
        }
        
        // An absent limit becomes an empty max value in CsCounterLimits, not zero.
        final PbOptional<Integer> maxCalls;
        if (this.sessionsMaxValue.isPresent()) {
            // Example: a Count holding 50 is passed on as Integer 50.
            maxCalls = PbOptional.of(Integer.valueOf(this.sessionsMaxValue.get().intValue()));
        }
        else {
            maxCalls = PbOptional.empty();
        }
        
        final PbOptional<Integer> maxINCalls;
        if (this.sessionsIncomingMaxValue.isPresent()) {
            maxINCalls = PbOptional.of(Integer.valueOf(this.sessionsIncomingMaxValue.get().intValue()));
        }
        else {
            maxINCalls = PbOptional.empty();
        }
        
        final PbOptional<Integer> maxOUTCalls;
        if (this.sessionsOutgoingMaxValue.isPresent()) {
            maxOUTCalls = PbOptional.of(Integer.valueOf(this.sessionsOutgoingMaxValue.get().intValue()));
        }
        else {
            maxOUTCalls = PbOptional.empty();
        }
        
        // All three counter limits are always set, empty ones included, so the XZWO builder
        // carries no limits left from an earlier call.
        builder
            .setSessionsCounterLimits(
                CsCounterLimits.Builder
                .newInstance()
                .setMaxValue(maxCalls)
                .build())
            .setSessionsIncomingCounterLimits(
                CsCounterLimits.Builder
                .newInstance()
                .setMaxValue(maxINCalls)
                .build())
            .setSessionsOutgoingCounterLimits(
                CsCounterLimits.Builder
                .newInstance()
                .setMaxValue(maxOUTCalls)
                .build());

        return builder;
    }
    
    
    /**
     * Erzeugt eine XZWO-{@link TelOptions}, welche alle Optionen der {@link TelephonyOptions}-Instanz enthält. Es werden
     * dabei nur die relevanten Optionen übertragen, welche für ALS, MCML und andere Homer-Komponenten relevant sind; andere Optionen 
     * verbleiben innerhalb der im {@link #getUnknownOptions()} eingetragenen {@link Store}.<br>
     * Sollte kein expliziter {@link PbIdentifier} definiert sein, so wird dieser, da für das Protocol-Buffer benötigt, initial erzeugt.
     * 
     * @return
     *   XZWO-{@link TelOptions}
     */
    @GwtIncompatible
    public TelOptions toXzwo() {
        // Inherits the random identifier from toXzwoBuilder when none is set.
        return this.toXzwoBuilder().build();
    }
    
    
    /**
     * Erzeugt einen {@link Builder} mit allen aktuell gesetzten Optionen der {@link TelephonyOptions}-Instanz.
     * 
     * @return {@link Builder}
     */
    public Builder newBuilder() {
        // The new builder starts with the same references, so changing it leaves this instance
        // unchanged.
        return Builder.copyOf(this);
    }

    
    /* Cache des hashCode(). */
    private int hash;


    @Override
    public int hashCode() {
        // A zero cache means not yet computed. If the real hash is 0, it is simply recomputed on
        // each call. This is sound only because every field is final. Concurrent first calls may
        // both compute, but they store the same int value.
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            // The fields are combined in the same order that equals compares them. A field added
            // to one of the two methods must be added to the other.
            h = prime * h + this.identifier.hashCode();
            h = prime * h + this.backendStackName.hashCode();
            h = prime * h + this.sessionsMaxValue.hashCode();
            h = prime * h + this.sessionsIncomingMaxValue.hashCode();
            h = prime * h + this.sessionsOutgoingMaxValue.hashCode();
            h = prime * h + this.sessionsRateLimits.hashCode();            
            h = prime * h + this.telephonyPolicy.hashCode();
            h = prime * h + this.telephonyMediaSources.hashCode();
            h = prime * h + this.telephonyElin.hashCode();
            h = prime * h + this.telephonyStir.hashCode();
            h = prime * h + this.dtmfViaSipInfo.hashCode();
            h = prime * h + this.unknownOptions.hashCode();
            this.hash = h;
        }
        return h;
    }

    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyOptions)) {
            return false;
        }
        final TelephonyOptions other = (TelephonyOptions) obj;
        // Shortcut that uses the cached hash codes only when both sides have already computed
        // them. A zero cache means "not computed yet", so it is never used to reject a match.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }        
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.backendStackName.equals(other.backendStackName)) {
            return false;
        }
        if (!this.sessionsMaxValue.equals(other.sessionsMaxValue)) {
            return false;
        }
        if (!this.sessionsIncomingMaxValue.equals(other.sessionsIncomingMaxValue)) {
            return false;
        }
        if (!this.sessionsOutgoingMaxValue.equals(other.sessionsOutgoingMaxValue)) {
            return false;
        }
        if (!this.sessionsRateLimits.equals(other.sessionsRateLimits)) {
            return false;
        }
        if (!this.telephonyPolicy.equals(other.telephonyPolicy)) {
            return false;
        }
        if (!this.telephonyMediaSources.equals(other.telephonyMediaSources)) {
            return false;
        }
        if (!this.telephonyElin.equals(other.telephonyElin)) {
            return false;
        }
        if (!this.telephonyStir.equals(other.telephonyStir)) {
            return false;
        }
        if (!this.dtmfViaSipInfo.equals(other.dtmfViaSipInfo)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }
    
    
    @Override
    public String toString() {
        // The text form is the Store serialisation with TO_STRING_INSTANCE. It therefore lists
        // only present options plus the unknown ones.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    private final PbOptional<PbIdentifier> identifier;
    
    
    private final PbOptional<CsObjectRecordName> backendStackName;

    
    private final PbOptional<PbIntUnsigned> sessionsMaxValue;
    
    
    private final PbOptional<PbIntUnsigned> sessionsIncomingMaxValue;
    
    
    private final PbOptional<PbIntUnsigned> sessionsOutgoingMaxValue;
    
    
    private final CsRateLimits sessionsRateLimits;
    
    
    private final PbOptional<TelephonyPolicyOptions> telephonyPolicy;
    
    
    private final PbOptional<TelephonyMediaSourcesOptions> telephonyMediaSources;
    
    
    private final PbOptional<TelephonyElinOptions> telephonyElin;
    private final PbOptional<TelephonyStirOptions> telephonyStir;
    
    
    private final PbOptional<DtmfViaSipInfoOptions> dtmfViaSipInfo;
    
    
    private final PbStore unknownOptions;
    
    
    /**
     * Definiert {@link StoreField}s, welche die direkten Options der {@link TelephonyOptions} repräsentieren.
     * 
     * @see #store(StoreOptions)
     * @see #restore(Store)
     */
    public static enum Values implements PbStoreField {
        /**
         * Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss. Wird e.h. 
         * automatisch erzeugt; muss {@code null}/nicht vorhanden sein, wenn es keinen Producer des Typs mehr geben wird!
         */
        IDENTIFIER("identifier"),
        
        /**
         * ALS, der verwendet werden soll.
         */
        BACKEND_STACK_NAME("backendStackName"),
        /**
         * Maximal zu führende zeitgleiche Anrufe (GESAMT über alle {@link CallRole}s!)
         */
        SESSIONS_MAX_VALUE("sessionsMaxValue"),
        /**
         * Maximal zu führende zeitgleiche eingehende Anrufe (GESAMT über alle {@link CallRole}s!)
         */
        SESSIONS_INCOMING_MAX_VALUE("sessionsIncomingMaxValue"),
        /**
         * Maximal zu führende zeitgleiche ausgehende Anrufe (GESAMT über alle {@link CallRole}s!)
         */
        SESSIONS_OUTGOING_MAX_VALUE("sessionsOutgoingMaxValue"),
        
        /*
         *  sessionsRateLimits wird als Sub-Store gemappt!
         */
        
        /*
         *  telephonyPolicy wird als Sub-Store gemappt!
         */
        
        /*
         *  telephonyMediaSources wird als Sub-Store gemappt!
         */
        
        /**
         * Domain-Name für die Telephony-ELIN-Konfiguration; diese Option ist deprecated. Sie wird beim
         * {@link #restore(Store)} lediglich aus den unbekannten Optionen entfernt und beim {@link #store(StoreOptions)} nicht geschrieben.
         * @deprecated
         */
        TELEPHONY_ELIN_DOMAIN_NAME("telephonyElinDomainName")
        
    
        
        ;
        
        private final PbStoreAddress address;
        
        /**
         * The key text is wrapped once at class initialisation. A null name fails when the enum is
         * loaded.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
    
    /**
     * Definiert {@link StoreField}s, welche Sub-Stores der {@link TelephonyOptions} repräsentieren.
     * 
     * @see #store(StoreOptions)
     * @see #restore(Store)
     */
    public static enum Stores implements PbStoreField {
        /**
         * Maximal generierbare Anrufaufkommen in Anrufer/Angerufen-Richtung.
         */
        SESSIONS_RATE_LIMITS("sessionsRateLimits"),
        /**
         * Verzeichnis, welches Mapping für die zum Producer gehörenden {@link TelephonyPolicyGroup}s enthält.
         */
        TELEPHONY_POLICY("telephonyPolicy"),
        /**
         * Verzeichnis, welches Mapping für "Medienquellen"-Rollenions-Parametrisierungen enthält.
         */
        TELEPHONY_MEDIA_SOURCES("telephonyMediaSources"),
        /**
         * Telephony-ELIN-Konfiguration.
         */
        TELEPHONY_ELIN("telephonyElin"),
        TELEPHONY_STIR("telephonyStir"),
        /**
         * Info für DTMF-via-SIP-INFO.
         */
        DTMF_VIA_SIP_INFO("dtmfViaSipInfo")
        
    
    
    
        ;
        
        private final PbStoreAddress address;
        
        /**
         * Same pattern as Values. These addresses name whole sub-stores, and restore() deletes
         * them with delStore.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        
    }
    
    
    /**
     * {@link Builder} zur Erzeugung von {@link TelephonyOptions}-Instanzen.<br>
     * Wurde bei der Initialisierung des {@link Builder}s keine eigene {@link Store} mit unbekannten Optionen gesetzt, so wird automatisch 
     * eine leere {@link Store} verwendet.<br>
     */
    public static final class Builder {
      
        /**
         * 
         * @return
         *   {@link Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        
        /**
         * 
         * @param source
         *   Referenz auf eine {@link TelephonyOptions}-Instanz, deren Daten übernommen werden sollen
         *   
         * @return
         *   {@link Builder}
         */
        public static Builder copyOf(final TelephonyOptions source) {
            return new Builder(source);
        }
        
        
        /**
         * 
         * @param store
         *   Referenz auf eine {@link Store}
         * @return
         *   {@link Builder}
         */
        public static Builder restore(final PbStore store) {
            // Start from a full copy of the input and delete every known address. What is left
            // becomes the unknown options, so keys this class does not know are kept and written
            // again by store().
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values includes the deprecated TELEPHONY_ELIN_DOMAIN_NAME. Deleting it here drops
            // that key for good, because store() never writes it.
            for(final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Known sub-stores are removed as whole stores, not as single values.
            for(final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            
            // A missing or unparsable identifier leaves the builder default, which is empty.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }
            
            final PbOptional<CsObjectRecordName> backendStackName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_STACK_NAME.getAddress()));
            if (backendStackName.isPresent()) {
                builder.setBackendStackName(backendStackName);
            }
            
            // A missing key, or a value Count.fromInt rejects, keeps the session limit absent, and
            // no error is raised.
            final PbOptional<PbIntUnsigned> sessionsMaxValue = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_MAX_VALUE.getAddress()));
            if (sessionsMaxValue.isPresent()) {
                builder.setSessionsMaxValue(sessionsMaxValue);
            }
            
            final PbOptional<PbIntUnsigned> sessionsIncomingMaxValue = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_INCOMING_MAX_VALUE.getAddress()));
            if (sessionsIncomingMaxValue.isPresent()) {
                builder.setSessionsIncomingMaxValue(sessionsIncomingMaxValue);
            }
            
            final PbOptional<PbIntUnsigned> sessionsOutgoingMaxValue = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS_OUTGOING_MAX_VALUE.getAddress()));
            if (sessionsOutgoingMaxValue.isPresent()) {
                builder.setSessionsOutgoingMaxValue(sessionsOutgoingMaxValue);
            }
            
            // Without a stored sub-store the builder keeps CsRateLimits.getDefaultInstance().
            final PbOptional<PbStore> sessionsRateLimitsStore = store.getStore(Stores.SESSIONS_RATE_LIMITS.getAddress());
            if (sessionsRateLimitsStore.isPresent()) {
                builder.setSessionsRateLimits(CsRateLimits.restore(sessionsRateLimitsStore.get()));
            }
            
            final PbOptional<PbStore> telephonyPolicyStore = store.getStore(Stores.TELEPHONY_POLICY.getAddress());
            if (telephonyPolicyStore.isPresent()) {
                builder.setTelephonyPolicy(TelephonyPolicyOptions.restore(telephonyPolicyStore.get()));
            }

            final PbOptional<PbStore> telephonyMediaSourcesStore = store.getStore(Stores.TELEPHONY_MEDIA_SOURCES.getAddress());
            if (telephonyMediaSourcesStore.isPresent()) {
                builder.setTelephonyMediaSources(TelephonyMediaSourcesOptions.restore(telephonyMediaSourcesStore.get()));
            }

            final PbOptional<PbStore> telephonyElinStore = store.getStore(Stores.TELEPHONY_ELIN.getAddress());
            if (telephonyElinStore.isPresent()) {
                builder.setTelephonyElin(TelephonyElinOptions.restore(telephonyElinStore.get()));
            }
            final PbOptional<PbStore> telephonyStirStore = store.getStore(Stores.TELEPHONY_STIR.getAddress());
            if (telephonyStirStore.isPresent()) {
                builder.setTelephonyStir(TelephonyStirOptions.restore(telephonyStirStore.get()));
            }
            
            final PbOptional<PbStore> dtmfViaSipInfoStore = store.getStore(Stores.DTMF_VIA_SIP_INFO.getAddress());
            if (dtmfViaSipInfoStore.isPresent()) {
                builder.setDtmfViaSipInfo(DtmfViaSipInfoOptions.restore(dtmfViaSipInfoStore.get()));
            }

            // Set last, once all known addresses have been removed from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }

        
        /**
         * 
         * @param options
         *   Referenz auf eine {@link TelOptions}
         * @return
         *   {@link Builder}
         */
        public static Builder fromXzwo(final TelOptions options) {
            // The identifier, backend stack name and unknown options are taken as the XZWO object
            // hands them over. Unlike restore(), nothing is stripped from the unknown options
            // here.
            PbArguments.checkNotNull(options, "options");
            final Builder builder =
                Builder.newInstance()
                .setIdentifier(options.getIdentifier())
                .setBackendStackName(options.getBackendStackName())
                .setSessionsRateLimits(options.getSessionsRateLimits())
                .setUnknownOptions(options.getUnknownOptions());

            // A max value is taken only when it is present and Count.isOk accepts it. Other values
            // are dropped silently, and the limit stays absent.
            if (options.getSessionsCounterLimits().getMaxValue().isPresent() && PbIntUnsigned.isOk(options.getSessionsCounterLimits().getMaxValue().get())) {
                // Example: a limit of 50 becomes Count.valueOf(50) through the int setter.
                final int c = options.getSessionsCounterLimits().getMaxValue().get().intValue();
                builder.setSessionsMaxValue(c);
            }
            
            if (options.getSessionsIncomingCounterLimits().getMaxValue().isPresent() && PbIntUnsigned.isOk(options.getSessionsIncomingCounterLimits().getMaxValue().get())) {
                final int c = options.getSessionsIncomingCounterLimits().getMaxValue().get().intValue();
                builder.setSessionsIncomingMaxValue(c);
            }
            
            if (options.getSessionsOutgoingCounterLimits().getMaxValue().isPresent() && PbIntUnsigned.isOk(options.getSessionsOutgoingCounterLimits().getMaxValue().get())) {
                final int c = options.getSessionsOutgoingCounterLimits().getMaxValue().get().intValue();
                builder.setSessionsOutgoingMaxValue(c);
            }
            
            return builder;
        }
        
        
        private Builder() {
        }
 
        
        /**
         * Field references are shared with the source and not copied. This is sound as long as the
         * held values are not changed.
         */
        private Builder(final TelephonyOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.identifier                = source.identifier;
            this.backendStackName          = source.backendStackName;
            this.sessionsMaxValue          = source.sessionsMaxValue;
            this.sessionsIncomingMaxValue  = source.sessionsIncomingMaxValue;
            this.sessionsOutgoingMaxValue  = source.sessionsOutgoingMaxValue;
            this.sessionsRateLimits        = source.sessionsRateLimits;
            this.telephonyPolicy           = source.telephonyPolicy;
            this.telephonyMediaSources     = source.telephonyMediaSources;
            this.telephonyElin             = source.telephonyElin;
            this.telephonyStir             = source.telephonyStir;
            this.dtmfViaSipInfo            = source.dtmfViaSipInfo;
            this.unknownOptions            = source.unknownOptions;
        }
        
        
        /**
         * 
         * @return
         *   Eindeutiger Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss; wird i.d.R. 
         *   automatisch erzeugt
         */
        public PbOptional<PbIdentifier> getIdentifier() {
            return this.identifier;
        }

        
        /**
         * 
         * @param identifier
         *   Eindeutiger Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss; wird i.d.R. 
         *   automatisch erzeugt
         * @return
         *   {@link Builder}
         */
        public Builder setIdentifier(final PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        
        /**
         * 
         * @param identifier
         *   Eindeutiger Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss; wird i.d.R. 
         *   automatisch erzeugt
         * @return
         *   {@link Builder}
         */
        public Builder setIdentifier(final PbIdentifier identifier) {
            // Wraps the argument with Optional.of. Passing null is left to that call to handle.
            return this.setIdentifier(PbOptional.of(identifier));
        }
        
        
        /**
         * 
         * @param identifier
         *   Eindeutiger Bezeichner des Producers, der innerhalb der Anlage (bzw. innerhalb des Cluster) eindeutig sein muss; wird i.d.R. 
         *   automatisch erzeugt
         * @return
         *   {@link Builder}
         */
        public Builder setIdentifier(final String identifier) {
            // Parses through PbIdentifier.newInstance. Rejection of malformed text happens there.
            return this.setIdentifier(PbIdentifier.newInstance(identifier));
        }

        
        /**
         * 
         * @return
         *   Verwendeter ALS 
         */
        public PbOptional<CsObjectRecordName> getBackendStackName() {
            return this.backendStackName;
        }

        
        /**
         * 
         * @param backendStackName
         *   Verwendeter ALS 
         * @return
         *   {@link Builder}
         */
        public Builder setBackendStackName(final PbOptional<CsObjectRecordName> backendStackName) {
            PbArguments.checkNotNull(backendStackName, "backendStackName");
            this.backendStackName = backendStackName;
            return this;
        }
        

        /**
         * 
         * @param backendStackName
         *   Verwendeter ALS 
         * @return
         *   {@link Builder}
         */
        public Builder setBackendStackName(final CsObjectRecordName backendStackName) {
            return this.setBackendStackName(
                PbOptional.of(backendStackName));
        }
        
        
        /**
         * 
         * @param backendStackName
         *   Verwendeter ALS 
         * @return
         *   {@link Builder}
         */
        public Builder setBackendStackName(final String backendStackName) {
            return setBackendStackName(
                    CsObjectRecordName.newInstance(backendStackName));
        }

        
        /**
         * 
         * @return
         *   Maximal zu führende zeitgleiche Anrufe (gesamt)
         */
        public PbOptional<PbIntUnsigned> getSessionsMaxValue() {
            return this.sessionsMaxValue;
        }
        
        
        /**
         * 
         * @param sessionsMaxValue
         *   Maximal zu führende zeitgleiche Anrufe (gesamt)
         */
        public Builder setSessionsMaxValue(final PbOptional<PbIntUnsigned> sessionsMaxValue) {
            PbArguments.checkNotNull(sessionsMaxValue, "sessionsMaxValue");
            this.sessionsMaxValue = sessionsMaxValue;
            return this;
        }
        
        
        /**
         * 
         * @param sessionsMaxValue
         *   Maximal zu führende zeitgleiche Anrufe (gesamt)
         */
        public Builder setSessionsMaxValue(final PbIntUnsigned sessionsMaxValue) {
            return this.setSessionsMaxValue(PbOptional.of(sessionsMaxValue));
        }
        
        
        /**
         * 
         * @param sessionsMaxValue
         *   Maximal zu führende zeitgleiche Anrufe (gesamt)
         */
        public Builder setSessionsMaxValue(final int sessionsMaxValue) {
            // Goes through Count.valueOf, so range checks on the int are done by Count.
            return this.setSessionsMaxValue(PbIntUnsigned.valueOf(sessionsMaxValue));
        }

        
        /**
         * 
         * @return
         *   Maximal zu führende zeitgleiche eingehende Anrufe
         */
        public PbOptional<PbIntUnsigned> getSessionsIncomingMaxValue() {
            return this.sessionsIncomingMaxValue;
        }
        
        
        /**
         * 
         * @param sessionsIncomingMaxValue
         *   Maximal zu führende zeitgleiche eingehende Anrufe
         */
        public Builder setSessionsIncomingMaxValue(final PbOptional<PbIntUnsigned> sessionsIncomingMaxValue) {
            PbArguments.checkNotNull(sessionsIncomingMaxValue, "sessionsIncomingMaxValue");
            this.sessionsIncomingMaxValue = sessionsIncomingMaxValue;
            return this;
        }
        
        
        /**
         * 
         * @param sessionsIncomingMaxValue
         *   Maximal zu führende zeitgleiche eingehende Anrufe
         */
        public Builder setSessionsIncomingMaxValue(final PbIntUnsigned sessionsIncomingMaxValue) {
            return this.setSessionsIncomingMaxValue(PbOptional.of(sessionsIncomingMaxValue));
        }
        
        
        /**
         * 
         * @param sessionsIncomingMaxValue
         *   Maximal zu führende zeitgleiche eingehende Anrufe
         */
        public Builder setSessionsIncomingMaxValue(final int sessionsIncomingMaxValue) {
            return this.setSessionsIncomingMaxValue(PbIntUnsigned.valueOf(sessionsIncomingMaxValue));
        }

        
        /**
         * 
         * @return
         *   Maximal zu führende zeitgleiche ausgehende Anrufe
         */
        public PbOptional<PbIntUnsigned> getSessionsOutgoingMaxValue() {
            return this.sessionsOutgoingMaxValue;
        }
        
        
        /**
         * 
         * @param sessionsOutgoingMaxValue
         *   Maximal zu führende zeitgleiche ausgehende Anrufe
         */
        public Builder setSessionsOutgoingMaxValue(final PbOptional<PbIntUnsigned> sessionsOutgoingMaxValue) {
            PbArguments.checkNotNull(sessionsOutgoingMaxValue, "sessionsOutgoingMaxValue");
            this.sessionsOutgoingMaxValue = sessionsOutgoingMaxValue;
            return this;
        }
        
        
        /**
         * 
         * @param sessionsOutgoingMaxValue
         *   Maximal zu führende zeitgleiche ausgehende Anrufe
         */
        public Builder setSessionsOutgoingMaxValue(final PbIntUnsigned sessionsOutgoingMaxValue) {
            return this.setSessionsOutgoingMaxValue(PbOptional.of(sessionsOutgoingMaxValue));
        }
        
        
        /**
         * 
         * @param sessionsOutgoingMaxValue
         *   Maximal zu führende zeitgleiche ausgehende Anrufe
         */
        public Builder setSessionsOutgoingMaxValue(final int sessionsOutgoingMaxValue) {
            return this.setSessionsOutgoingMaxValue(PbIntUnsigned.valueOf(sessionsOutgoingMaxValue));
        }

        
        /**
         * 
         * @return
         *   Maximaler Anrufaufkommen
         */
        public CsRateLimits getSessionsRateLimits() {
            return this.sessionsRateLimits;
        }
        
        
        /**
         * 
         * @param sessionsRateLimits
         *   Maximaler Anrufaufkommen (readonly)
         */
        public Builder setSessionsRateLimits(final CsRateLimits sessionsRateLimits) {
            PbArguments.checkNotNull(sessionsRateLimits, "sessionsRateLimits");
            this.sessionsRateLimits = sessionsRateLimits;
            return this;
        }
        
        
        /**
         * Ermittelt die zu verwendende Mandanten-Strategie.
         *
         * @return Telephony-Policy (optional)
         */
        public PbOptional<TelephonyPolicyOptions> getTelephonyPolicy() {
            return this.telephonyPolicy;
        }
        
        
        /**
         * Definiert die zur verwendende Mandanten-Strategie.
         *
         * @param telephonyPolicy
         *   Telephony-Policy (optional)
         *
         * @return Builder
         */
        public Builder setTelephonyPolicy(
                final PbOptional<TelephonyPolicyOptions> telephonyPolicy) {
            
            PbArguments.checkNotNull(telephonyPolicy, "telephonyPolicy");
            this.telephonyPolicy = telephonyPolicy;
            return this;
        }
        
        
        /**
         * Definiert die zur verwendende Mandanten-Strategie.
         *
         * @param telephonyPolicy
         *   Telephony-Policy
         *
         * @return Builder
         */
        public Builder setTelephonyPolicy(final TelephonyPolicyOptions telephonyPolicy) {
            return this.setTelephonyPolicy(PbOptional.of(telephonyPolicy));
        }
        

        /**
         * Ermittelt die wahrzunehmenden Rollen und die für die entsprechenden Rollen zur verwendenden Rufe-Strategie.
         *
         * @return Parameter für Endgeräte-Rolle (optional)
         */
        public PbOptional<TelephonyMediaSourcesOptions> getTelephonyMediaSources() {
            return this.telephonyMediaSources;
        }


        /**
         * Definiert die wahrzunehmenden Rollen und die für die entsprechenden Rollen zur verwendenden Rufe-Strategie.
         *
         * @param telephonyMediaSources
         *   Parameter für Endgeräte-Rolle (optional)
         *
         * @return Builder
         */
        public Builder setTelephonyMediaSources(
                final PbOptional<TelephonyMediaSourcesOptions> telephonyMediaSources) {

            PbArguments.checkNotNull(telephonyMediaSources, "telephonyMediaSources");

            this.telephonyMediaSources = telephonyMediaSources;
            return this;
        }


        /**
         * Definiert die wahrzunehmenden Rollen und die für die entsprechenden Rollen zur verwendenden Rufe-Strategie.
         *
         * @param telephonyMediaSources
         *   Parameter für Endgeräte-Rolle
         *
         * @return Builder
         */
        public Builder setTelephonyMediaSources(
                final TelephonyMediaSourcesOptions telephonyMediaSources) {

            return this.setTelephonyMediaSources(
                PbOptional.of(telephonyMediaSources));
        }

        
        /**
         * Liefert die Telephony-ELIN-Konfiguration.
         *
         * @return
         *   Telephony-ELIN-Konfiguration (optional)
         */
        public PbOptional<TelephonyElinOptions> getTelephonyElin() {
            return this.telephonyElin;
        }

        
        /**
         * Setzt die Telephony-ELIN-Konfiguration.
         *
         * @param telephonyElin
         *   Telephony-ELIN-Konfiguration (optional)
         * 
         * @return
         *   {@link Builder}
         */
        public Builder setTelephonyElin(final PbOptional<TelephonyElinOptions> telephonyElin) {
            PbArguments.checkNotNull(telephonyElin, "telephonyElin");
            this.telephonyElin = telephonyElin;
            return this;
        }

        
        /**
         * Setzt die Telephony-ELIN-Konfiguration.
         *   
         * @param telephonyElin
         *   Telephony-ELIN-Konfiguration
         * 
         * @return
         *   {@link Builder}
         */
        public Builder setTelephonyElin(final TelephonyElinOptions telephonyElin) {
            return this.setTelephonyElin(PbOptional.of(telephonyElin));
        }

        public PbOptional<TelephonyStirOptions> getTelephonyStir() {
            return this.telephonyStir;
        }

        /**
         * Sets the STIR settings of the telephony stack (optional).
         */
        public Builder setTelephonyStir(final PbOptional<TelephonyStirOptions> telephonyStir) {
            PbArguments.checkNotNull(telephonyStir, "telephonyStir");
            this.telephonyStir = telephonyStir;
            return this;
        }

        public Builder setTelephonyStir(final TelephonyStirOptions telephonyStir) {
            return this.setTelephonyStir(PbOptional.of(telephonyStir));
        }

        
        /**
         * Ermittelt die DTMF-Konfiguration.
         *
         * @return DTMF-Konfiguration (optional)
         */
        public PbOptional<DtmfViaSipInfoOptions> getDtmfViaSipInfo() {
            return this.dtmfViaSipInfo;
        }


        /**
         * Definiert die DTMF-Konfiguration.
         *
         * @param dtmfViaSipInfo
         *   DTMF-Konfiguration (optional)
         *
         * @return Builder
         */
        public Builder setDtmfViaSipInfo(
                final PbOptional<DtmfViaSipInfoOptions> dtmfViaSipInfo) {

            PbArguments.checkNotNull(dtmfViaSipInfo, "dtmfViaSipInfo");

            this.dtmfViaSipInfo = dtmfViaSipInfo;
            return this;
        }


        /**
         * Definiert die DTMF-Konfiguration.
         *
         * @param dtmfViaSipInfo
         *   DTMF-Konfiguration
         *
         * @return Builder
         */
        public Builder setDtmfViaSipInfo(final DtmfViaSipInfoOptions dtmfViaSipInfo) {
            return this.setDtmfViaSipInfo(
                PbOptional.of(dtmfViaSipInfo));
        }

        
        /**
         * 
         * @return
         *   Unbekannte Optionen
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }
        
        
        /**
         * 
         * @param unknownOptions
         *   Unbekannte Optionen
         * @return
         *   {@link Builder}
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        
        /**
         * Erzeugt eine {@link TelephonyOptions}-Instanz mit den aktuell gesetzten Optionen.
         *
         * @return {@link TelephonyOptions}-Instanz
         */
        public TelephonyOptions build() {
            // Each call creates a new instance from the current state. Later setter calls do not
            // affect instances already built.
            return new TelephonyOptions(this);
        }
        
        
        /**
         * Erzeugt ein {@link Store}-Objekt mit den aktuell gesetzten Optionen.
         *
         * @param storeOptions {@link StoreOptions}
         *
         * @return {@link Store}
         *
         * @see TelephonyOptions#store(StoreOptions)
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds a temporary instance first, so the output matches TelephonyOptions.store for
            // the same state.
            return build().store(storeOptions);
        }


        /**
         * Erzeugt einen neuen XZWO-{@link TelOptions.Builder}, welche alle Optionen der {@link TelephonyOptions}-Instanz enthält. Es werden
         * dabei nur die relevanten Optionen übertragen, welche für ALS, MCML und andere Homer-Komponenten relevant sind; andere Optionen 
         * verbleiben innerhalb der im {@link #getUnknownOptions()} enthaltenen {@link Store} verzeichnet.<br>
         * Sollte kein expliziter {@link PbIdentifier} definiert sein, so wird dieser, da für das Protocol-Buffer benötigt, initial erzeugt.
         * 
         * @return
         *   XZWO-{@link TelOptions.Builder}
         */
        @GwtIncompatible
        public TelOptions.Builder toXzwoBuilder() {
            // Each call builds anew, so an absent identifier gets a new random value each time.
            return this.build().toXzwoBuilder();
        }
        
        
        /**
         * Erzeugt eine XZWO-{@link TelOptions}, welche alle Optionen der {@link TelephonyOptions}-Instanz enthält. Es werden
         * dabei nur die relevanten Optionen übertragen, welche für ALS, MCML und andere Homer-Komponenten relevant sind; andere Optionen 
         * verbleiben innerhalb der im {@link #getUnknownOptions()} eingetragenen {@link Store}.<br>
         * Sollte kein expliziter {@link PbIdentifier} definiert sein, so wird dieser, da für das Protocol-Buffer benötigt, initial erzeugt.
         * 
         * @return
         *   XZWO-{@link TelOptions}
         */
        @GwtIncompatible
        public TelOptions toXzwo() {
            return this.build().toXzwo();
        }
        
        
        /**
         * {@inheritDoc}
         *
         * @return {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // The hash follows the builder's current state and changes with every setter call. A
            // Builder must not be kept as a key in a hash-based collection while it is still being
            // changed.
            return this.build().hashCode();
        }

        
        /**
         * {@inheritDoc}
         *
         * @return {@inheritDoc}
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
            // Two builders are equal when the instances they would build are equal. Each
            // comparison builds two instances.
            return this.build().equals(other.build());
        }
        

        /**
         * {@inheritDoc}
         *
         * @return {@link TelephonyOptions#toString()}
         */
        @Override
        public String toString() {
            return this.build().toString();
        }
        
        
        private PbOptional<PbIdentifier> identifier = PbOptional.empty();
        
        
        private PbOptional<CsObjectRecordName> backendStackName = PbOptional.empty();

        
        private PbOptional<PbIntUnsigned> sessionsMaxValue = PbOptional.empty();
        
        
        private PbOptional<PbIntUnsigned> sessionsIncomingMaxValue = PbOptional.empty();
        
        
        private PbOptional<PbIntUnsigned> sessionsOutgoingMaxValue = PbOptional.empty();
        
        
        /**
         * Non-Optional default, so store() and toXzwoBuilder() always have rate limits to write.
         */
        private CsRateLimits sessionsRateLimits = CsRateLimits.getDefaultInstance();
        
        
        private PbOptional<TelephonyPolicyOptions> telephonyPolicy = PbOptional.empty();
        
        
        private PbOptional<TelephonyMediaSourcesOptions> telephonyMediaSources = PbOptional.empty();
        
        
        private PbOptional<TelephonyElinOptions> telephonyElin = PbOptional.empty();
        private PbOptional<TelephonyStirOptions> telephonyStir = PbOptional.empty();


        private PbOptional<DtmfViaSipInfoOptions> dtmfViaSipInfo = PbOptional.empty();
        
        
        /**
         * Empty by default, so store() always has a Store to merge.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        
    }

    
}
