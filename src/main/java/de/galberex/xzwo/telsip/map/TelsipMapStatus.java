/*
 * Holds one immutable setting that pairs a choice of built-in tables with two explicit maps. The
 * incoming map goes from SIP failure status codes to telephony no-success statuses, and the
 * outgoing map goes the other way. Instances come from the nested Builder, which starts fresh,
 * copies an instance or restores from a PbStore, and build() hands its current fields to the
 * private constructor. The explicit maps start empty, and the built-in tables named by the
 * defaults field are merged in only when store is called with options that include defaults. store
 * and Builder.restore use the same addresses from the Values and Stores enums, so the two must
 * stay in step.
 */
package de.galberex.xzwo.telsip.map;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom300To699;
import de.galberex.xzwo.tel.SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.tel.TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map;

public final class TelsipMapStatus {
    // $CHECKSTYLE:OFF
    private static final ImmutableMap<TelsipMapStatusDefaults, SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap> INCOMING_DEFAULTS;
    /**
     * Built-in tables for each direction, keyed by defaults choice. Both are assigned once in the
     * static block below and are only read afterwards, through getIncomingDefault and
     * getOutgoingDefault.
     */
    private static final ImmutableMap<TelsipMapStatusDefaults, TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map> OUTGOING_DEFAULTS;

    /**
     * Static fields initialize in textual order, so this instance is built while both default
     * tables are still null. That works only because the constructor and the Builder's initial
     * values never read those tables.
     */
    private static final TelsipMapStatus DEFAULT_INSTANCE = new TelsipMapStatus(Builder.newInstance());
    static {
        // Collects the standard incoming table, mapping each SIP failure status to a telephony
        // no-success status. Several SIP codes share a target, e.g. BUSY_HERE and BUSY_EVERYWHERE
        // both become USER_BUSY, so this table is not the inverse of the outgoing one.
        de.galberex.xzwo.tel.SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder incoming_Standard = SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder.newInstance();
        
        {
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.NOT_FOUND), 
                TelStatusNoSuccess.DIAL_STRING
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.FORBIDDEN), 
                TelStatusNoSuccess.NETWORK_PERMISSION
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.SERVICE_UNAVAILABLE), 
                TelStatusNoSuccess.NETWORK_CONGESTION
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.INTERNAL_SERVER_ERROR), 
                TelStatusNoSuccess.NETWORK_EQUIPMENT
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.BUSY_HERE), 
                TelStatusNoSuccess.USER_BUSY
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.BUSY_EVERYWHERE), 
                TelStatusNoSuccess.USER_BUSY
            );
                    
                    
            // Both redirect responses collapse to USER_REDIRECTED, and the outgoing table sends
            // USER_REDIRECTED as MOVED_TEMPORARILY. So a received MOVED_PERMANENTLY leaves again
            // as MOVED_TEMPORARILY after a round trip.
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.MOVED_TEMPORARILY), 
                TelStatusNoSuccess.USER_REDIRECTED
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.MOVED_PERMANENTLY), 
                TelStatusNoSuccess.USER_REDIRECTED
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.TEMPORARILY_NOT_AVAILABLE), 
                TelStatusNoSuccess.USER_NOT_RESPONDING
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.REQUEST_TERMINATED), 
                TelStatusNoSuccess.USER_TERMINATED
            );
                    
                    
            // All three not-acceptable variants become MEDIA_NEGOTIATION, while the outgoing table
            // sends MEDIA_NEGOTIATION only as NOT_ACCEPTABLE_HERE.
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.NOT_ACCEPTABLE), 
                TelStatusNoSuccess.MEDIA_NEGOTIATION
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.NOT_ACCEPTABLE_HERE), 
                TelStatusNoSuccess.MEDIA_NEGOTIATION
            );
                    
                    
            incoming_Standard.put(
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.GLOBALLY_NOT_ACCEPTABLE), 
                TelStatusNoSuccess.MEDIA_NEGOTIATION
            );
        }
        
        // STANDARD is the only key given a table here. Any other TelsipMapStatusDefaults constant
        // without an entry makes getIncomingDefault fail its assertion.
        INCOMING_DEFAULTS = PbEnumMaps.<TelsipMapStatusDefaults, SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap>immutableMapBuilder(TelsipMapStatusDefaults.class)
            .put(TelsipMapStatusDefaults.STANDARD, incoming_Standard.build())
            .build();
        
        // Standard outgoing table, one SIP status per telephony status. It also covers
        // USER_NOT_SELECTED and USER_REJECTED, which the incoming table never produces, and sends
        // both as BUSY_HERE, the same code as USER_BUSY.
        de.galberex.xzwo.tel.TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder outgoing_Standard = TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder.newInstance();
        
        {
            outgoing_Standard.put(
                TelStatusNoSuccess.DIAL_STRING,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.NOT_FOUND) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.NETWORK_PERMISSION,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.FORBIDDEN) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.NETWORK_CONGESTION,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.SERVICE_UNAVAILABLE) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.NETWORK_EQUIPMENT,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.INTERNAL_SERVER_ERROR) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_BUSY,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.BUSY_HERE) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_REDIRECTED,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.MOVED_TEMPORARILY) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_NOT_RESPONDING,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.TEMPORARILY_NOT_AVAILABLE) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_NOT_SELECTED,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.BUSY_HERE) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_REJECTED,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.BUSY_HERE) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.USER_TERMINATED,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.REQUEST_TERMINATED) 
            );
                    
                    
            outgoing_Standard.put(
                TelStatusNoSuccess.MEDIA_NEGOTIATION,
                SipsnStatusCodeFrom300To699.newInstance(de.galberex.xzwo.sipsn.SipsnStatusCode.NOT_ACCEPTABLE_HERE) 
            );
        }
        
        // As with incoming, STANDARD is the only key, so getOutgoingDefault depends on every
        // constant in use having an entry here.
        OUTGOING_DEFAULTS = PbEnumMaps.<TelsipMapStatusDefaults, TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map>immutableMapBuilder(TelsipMapStatusDefaults.class)
            .put(TelsipMapStatusDefaults.STANDARD, outgoing_Standard.build())
            .build();
    }
    // $CHECKSTYLE:ON
    
    public static TelsipMapStatus getDefaultInstance() {
        // Same state as a freshly built Builder: STANDARD defaults and empty explicit maps. One
        // instance is shared by all callers, which the final fields allow.
        return DEFAULT_INSTANCE;
    }
    
    public static TelsipMapStatus restore(final PbStore store) {
        // Shorthand for Builder.restore followed by build, so anything missing from the store
        // keeps the Builder's initial value.
        return Builder.restore(store).build();
    }
    
    public static SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap getIncomingDefault(
            final TelsipMapStatusDefaults defaults) {
        // ImmutableMap.get yields null for an absent or null key, and the assertion turns that
        // into a failure instead of handing null to the caller.
        final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap result = INCOMING_DEFAULTS.get(defaults);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }
    
    public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map getOutgoingDefault(
            final TelsipMapStatusDefaults defaults) {
        // Same lookup and assertion as getIncomingDefault, run against the outgoing table.
        final TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map result = OUTGOING_DEFAULTS.get(defaults);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }
    
    /**
     * Address of the scalar defaults entry in the stored form. store writes it and Builder.restore
     * reads it, so changing the string stops stores written under the old name from restoring
     * their defaults choice.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults");
        
        private final PbStoreAddress address;
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Addresses of the nested stores that hold the two maps. Each is written only when its map,
     * after any merge with defaults, is non-empty.
     */
    private enum Stores implements PbStoreField {
        INCOMING("incoming"),
        OUTGOING("outgoing")
                ;
        
        private final PbStoreAddress address;
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
    /**
     * Mutable counterpart used to assemble instances; every setter rejects null and returns the
     * builder for chaining.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final TelsipMapStatus source) {
            return new Builder(source);
        }
        
        /**
         * Starts from newInstance, then overwrites only what the store holds. If fromString yields
         * no constant for the defaults value, the builder keeps STANDARD, and a missing incoming
         * or outgoing sub-store leaves that map empty. A store written with defaults included
         * comes back with the merged tables as explicit maps, so the restored instance need not
         * equal the one stored.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = Builder.newInstance();
            // $CHECKSTYLE:OFF
            final PbOptional<TelsipMapStatusDefaults> defaults = TelsipMapStatusDefaults.fromString(
                store.<String>getValue(Values.DEFAULTS.getAddress())
            );
            // $CHECKSTYLE:ON
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            
            {
                final PbOptional<PbStore> incoming = store.getStore(Stores.INCOMING.getAddress());
                if (incoming.isPresent()) {
                    builder.setIncoming(SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.restore(incoming.get()));
                }
            }
            
            {
                final PbOptional<PbStore> outgoing = store.getStore(Stores.OUTGOING.getAddress());
                if (outgoing.isPresent()) {
                    builder.setOutgoing(TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.restore(outgoing.get()));
                }
            }
            
            return builder;
        }
        
        /**
         * Initial state of every new builder: standard defaults and no explicit entries.
         */
        private TelsipMapStatusDefaults defaults = TelsipMapStatusDefaults.STANDARD;
        private SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap incoming = SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.getEmptyInstance();
        private TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map outgoing = TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.getEmptyInstance();
        
        private Builder() { }

        /**
         * Takes over the source's field references, so a builder from newBuilder starts out equal
         * to its source.
         */
        private Builder(final TelsipMapStatus source) {
            PbArguments.checkNotNull(source, "source");
            
            this.defaults = source.defaults;
            this.incoming = source.incoming;
            this.outgoing = source.outgoing;
        }
        
        public TelsipMapStatusDefaults getDefaults() {
            return defaults;
        }
        
        public Builder setDefaults(final TelsipMapStatusDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            
            this.defaults = defaults;
            return this;
        }
        
        public SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap getIncoming() {
            return incoming;
        }
        
        public Builder setIncoming(final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap incoming) {
            PbArguments.checkNotNull(incoming, "incoming");
            
            this.incoming = incoming;
            return this;
        }
        
        public TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map getOutgoing() {
            return outgoing;
        }
        
        public Builder setOutgoing(final TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map outgoing) {
            PbArguments.checkNotNull(outgoing, "outgoing");
            
            this.outgoing = outgoing;
            return this;
        }
        
        /**
         * Each call creates a new instance from the current fields, so later setter calls leave
         * instances already built unchanged.
         */
        public TelsipMapStatus build() {
            return new TelsipMapStatus(this);
        }
        
        /**
         * Builds a snapshot first, so the stored form matches what build would return at this
         * moment.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a snapshot per call. The hash therefore
            // follows the builder's current fields and changes after any setter, and two builders
            // are equal when their built instances are equal.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;
            
            if (!this.build().equals(other.build())) return false;
            
            return true;
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    private final TelsipMapStatusDefaults defaults;
    private final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap incoming;
    private final TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map outgoing;
    
    /**
     * Cached result of hashCode, where 0 means not yet computed, so a state whose hash really is 0
     * is recomputed on every call. Concurrent callers may each compute it, but they all store the
     * same value.
     */
    private int hash;
    
    private TelsipMapStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.defaults = builder.defaults;
        this.incoming = builder.incoming;
        this.outgoing = builder.outgoing;
    }
    
    public TelsipMapStatusDefaults getDefaults() {
        return defaults;
    }
    
    public SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap getIncoming() {
        return incoming;
    }
    
    public TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map getOutgoing() {
        return outgoing;
    }
    
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The defaults choice is always written, even when both maps end up empty, so restore can
        // recover it.
        storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        
        {
            // $CHECKSTYLE:OFF
            SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap incoming = this.incoming;
            // With defaults included, this instance's entries are put onto a builder seeded with
            // the selected default table. For example, an empty incoming map under STANDARD stores
            // all 13 standard entries.
            if (storeOptions.isIncludeDefaults()) {
                final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder incomingBuilder = getIncomingDefault(defaults).newBuilder();
                incomingBuilder.putMap(incoming);
                incoming = incomingBuilder.build();
            }
            // $CHECKSTYLE:ON
            if (!incoming.isEmpty()) {
                // An empty map writes no sub-store, and restore reads that back as an empty map.
                storeBuilder.setStore(Stores.INCOMING.getAddress(), incoming.store());
            }
        }
        
        {
            // $CHECKSTYLE:OFF
            TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map outgoing = this.outgoing;
            // Same merge for the outgoing direction; under STANDARD an empty outgoing map stores
            // the 11 standard entries.
            if (storeOptions.isIncludeDefaults()) {
                final TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder outgoingBuilder = getOutgoingDefault(defaults).newBuilder();
                outgoingBuilder.putMap(outgoing);
                outgoing = outgoingBuilder.build();
            }
            // $CHECKSTYLE:ON
            if (!outgoing.isEmpty()) {
                storeBuilder.setStore(Stores.OUTGOING.getAddress(), outgoing.store());
            }
        }
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        
        // Combines the three fields with the usual multiplier of 31. None of them is null, since
        // the builder starts with non-null values and its setters reject null.
        if (result == 0) {
            // $CHECKSTYLE:OFF
            final int prime = 31;
            
            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + incoming.hashCode();
            result = prime * result + outgoing.hashCode();
            // $CHECKSTYLE:ON
            
            hash = result;
        }
        
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        
        if (!(obj instanceof TelsipMapStatus)) return false;
        final TelsipMapStatus other = (TelsipMapStatus) obj;
        
        // When both hashes are already cached and they differ, the objects cannot be equal, so the
        // field comparisons are skipped. A hash of 0 means not yet computed and gives no shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
        
        {
            // $CHECKSTYLE:OFF
            if (!defaults.equals(other.defaults)) return false;
            // $CHECKSTYLE:ON
        }
        
        if (!incoming.equals(other.incoming)) return false;
        
        if (!outgoing.equals(other.outgoing)) return false;
        
        return true;
    }
    
    @Override
    public String toString() {
        // Renders through store with TO_STRING_INSTANCE, so whether the default tables appear
        // merged in depends on those options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
