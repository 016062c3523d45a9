/*
 * Holds an immutable set of 27 DetailLevel values, one general level plus one for each SIP area,
 * and converts it to and from a PbStore. Instances are made only through the nested Builder, which
 * starts every level at LOW, copies an existing instance, or reads levels back from a store.
 * setGeneral on the builder overwrites every level, so callers set the general level first and
 * then refine single areas. store() writes each level under the address held by the matching
 * Values constant, and Builder.restore reads the same addresses back. equals, hashCode and
 * toString compare or print the full set of levels, and the builder versions of these work on a
 * freshly built instance.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Value object whose fields are all final and set once from a Builder, so an instance can be
 * shared freely; the only mutable state is the lazily cached hash.
 */
public class SipUserAgentDetailLevels {
    /**
     * Built from a fresh Builder, so every one of its 27 levels is LOW; isDefault compares against
     * this instance, and getDefaultInstance hands out this one shared object.
     */
    private static final SipUserAgentDetailLevels DEFAULT_INSTANCE = new SipUserAgentDetailLevels(Builder.newInstance());
    /**
     * None of the level fields can be null: the Builder constructors set LOW or copy from an
     * instance, and every builder setter rejects null, which is why hashCode and equals call
     * methods on the fields without null checks.
     */
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel rfc3261Sip;
    private final DetailLevel rfc3261SipAuthentication;
    private final DetailLevel rfc3261SipIri;
    private final DetailLevel rfc3261Registration;
    private final DetailLevel media;
    private final DetailLevel rfc3262;
    private final DetailLevel rfc3311;
    private final DetailLevel rfc3323;
    private final DetailLevel rfc3325;
    private final DetailLevel rfc3326;
    private final DetailLevel rfc3327;
    private final DetailLevel rfc3455;
    private final DetailLevel rfc3515;
    private final DetailLevel rfc3608;
    private final DetailLevel rfc3891;
    private final DetailLevel rfc3892;
    private final DetailLevel rfc4028;
    private final DetailLevel rfc4412;
    private final DetailLevel rfc4916;
    private final DetailLevel rfc5806;
    private final DetailLevel rfc6442;
    private final DetailLevel rfc7044;
    private final DetailLevel rfc7433;
    private final DetailLevel vendorSpecific;
    private final DetailLevel replication;

    /**
     * Cached result of hashCode, where 0 means not computed yet. If the computed hash is itself 0,
     * nothing is cached and it is worked out again on every call, which gives the same answer but
     * does not save the work.
     */
    private int hash;

    public static SipUserAgentDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); levels missing from the store come out as LOW,
     * or as the stored general level if one is present.
     */
    public static SipUserAgentDetailLevels restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Only reachable through Builder.build and the DEFAULT_INSTANCE initializer, so every instance
     * reflects a builder's state at the moment build was called; later builder changes do not
     * reach an already built instance.
     */
    private SipUserAgentDetailLevels(final Builder builder) {
        // The values are copied field by field below; the null check on the builder makes the
        // failure point the argument itself rather than the first field access.
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.rfc3261Sip = builder.rfc3261Sip;
        this.rfc3261SipAuthentication = builder.rfc3261SipAuthentication;
        this.rfc3261SipIri = builder.rfc3261SipIri;
        this.rfc3261Registration = builder.rfc3261Registration;
        this.media = builder.media;
        this.rfc3262 = builder.rfc3262;
        this.rfc3311 = builder.rfc3311;
        this.rfc3323 = builder.rfc3323;
        this.rfc3325 = builder.rfc3325;
        this.rfc3326 = builder.rfc3326;
        this.rfc3327 = builder.rfc3327;
        this.rfc3455 = builder.rfc3455;
        this.rfc3515 = builder.rfc3515;
        this.rfc3608 = builder.rfc3608;
        this.rfc3891 = builder.rfc3891;
        this.rfc3892 = builder.rfc3892;
        this.rfc4028 = builder.rfc4028;
        this.rfc4412 = builder.rfc4412;
        this.rfc4916 = builder.rfc4916;
        this.rfc5806 = builder.rfc5806;
        this.rfc6442 = builder.rfc6442;
        this.rfc7044 = builder.rfc7044;
        this.rfc7433 = builder.rfc7433;
        this.vendorSpecific = builder.vendorSpecific;
        this.replication = builder.replication;
    }

    // General

    public DetailLevel getGeneral() {
        // The getters on this class return the stored level as is; there is no fallback to the
        // general level here, because setGeneral in the Builder has already copied it into every
        // field.
        return this.general;
    }

    // Object

    public DetailLevel getObject() {
        return this.object;
    }


    // RFC3261 Sip

    public DetailLevel getRfc3261Sip() {
        return this.rfc3261Sip;
    }

    // RFC3261 Sip Authentication

    public DetailLevel getRfc3261SipAuthentication() {
        return this.rfc3261SipAuthentication;
    }

    // RFC3261 Sip IRI

    public DetailLevel getRfc3261SipIri() {
        return this.rfc3261SipIri;
    }

    // RFC3261 Register

    public DetailLevel getRfc3261Registration() {
        return this.rfc3261Registration;
    }

    // Media

    public DetailLevel getMedia() {
        return this.media;
    }

    // RFC3262

    public DetailLevel getRfc3262() {
        return this.rfc3262;
    }

    // RFC3311

    public DetailLevel getRfc3311() {
        return this.rfc3311;
    }

    // RFC3323

    public DetailLevel getRfc3323() {
        return this.rfc3323;
    }

    // RFC3325

    public DetailLevel getRfc3325() {
        return this.rfc3325;
    }

    // RFC3326

    public DetailLevel getRfc3326() {
        return this.rfc3326;
    }

    // RFC3327

    public DetailLevel getRfc3327() {
        return this.rfc3327;
    }

    // RFC3455

    public DetailLevel getRfc3455() {
        return this.rfc3455;
    }

    // RFC3515

    public DetailLevel getRfc3515() {
        return this.rfc3515;
    }

    // RFC3608

    public DetailLevel getRfc3608() {
        return this.rfc3608;
    }

    // RFC3891

    public DetailLevel getRfc3891() {
        return this.rfc3891;
    }

    // RFC3892

    public DetailLevel getRfc3892() {
        return this.rfc3892;
    }

    // RFC4028

    public DetailLevel getRfc4028() {
        return this.rfc4028;
    }

    // RFC4412

    public DetailLevel getRfc4412() {
        return this.rfc4412;
    }

    // RFC4916

    public DetailLevel getRfc4916() {
        return this.rfc4916;
    }

    // RFC5806

    public DetailLevel getRfc5806() {
        return this.rfc5806;
    }

    // RFC6442

    public DetailLevel getRfc6442() {
        return this.rfc6442;
    }

    // RFC7044

    public DetailLevel getRfc7044() {
        return this.rfc7044;
    }

    // RFC7433

    public DetailLevel getRfc7433() {
        return this.rfc7433;
    }

    // Vendor Specific

    public DetailLevel getVendorSpecific() {
        return this.vendorSpecific;
    }

    // Replication

    public DetailLevel getReplication() {
        return this.replication;
    }

    // Other

    public boolean isDefault() {
        // True only when all 27 levels equal LOW, since DEFAULT_INSTANCE is built from an
        // untouched Builder; an instance restored from an empty store also counts as default.
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all 27 levels, including ones that equal the default, so the resulting store always
     * carries a full set of keys. Builder.restore reads exactly these addresses, so any new level
     * needs an entry here, in restore, and in the Values enum to survive a round trip.
     */
    public PbStore store() {
        // A new store builder is made on each call, so nothing is shared between two stores
        // produced from the same instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The general level is written like any other field here; on restore it is read first and
        // spread to all fields before the specific keys override it, so a stored instance comes
        // back with the same values.
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.RFC_3261_SIP.getAddress(), this.rfc3261Sip);
        storeBuilder.setValue(Values.RFC_3261_SIP_AUTHENTICATION.getAddress(), this.rfc3261SipAuthentication);
        storeBuilder.setValue(Values.RFC_3261_SIP_IRI.getAddress(), this.rfc3261SipIri);
        storeBuilder.setValue(Values.RFC_3261_REGISTRATION.getAddress(), this.rfc3261Registration);
        storeBuilder.setValue(Values.MEDIA.getAddress(), this.media);
        storeBuilder.setValue(Values.RFC_3262.getAddress(), this.rfc3262);
        storeBuilder.setValue(Values.RFC_3311.getAddress(), this.rfc3311);
        storeBuilder.setValue(Values.RFC_3323.getAddress(), this.rfc3323);
        storeBuilder.setValue(Values.RFC_3325.getAddress(), this.rfc3325);
        storeBuilder.setValue(Values.RFC_3326.getAddress(), this.rfc3326);
        storeBuilder.setValue(Values.RFC_3327.getAddress(), this.rfc3327);
        storeBuilder.setValue(Values.RFC_3455.getAddress(), this.rfc3455);
        storeBuilder.setValue(Values.RFC_3515.getAddress(), this.rfc3515);
        storeBuilder.setValue(Values.RFC_3608.getAddress(), this.rfc3608);
        storeBuilder.setValue(Values.RFC_3891.getAddress(), this.rfc3891);
        storeBuilder.setValue(Values.RFC_3892.getAddress(), this.rfc3892);
        storeBuilder.setValue(Values.RFC_4028.getAddress(), this.rfc4028);
        storeBuilder.setValue(Values.RFC_4412.getAddress(), this.rfc4412);
        storeBuilder.setValue(Values.RFC_4916.getAddress(), this.rfc4916);
        storeBuilder.setValue(Values.RFC_5806.getAddress(), this.rfc5806);
        storeBuilder.setValue(Values.RFC_6442.getAddress(), this.rfc6442);
        storeBuilder.setValue(Values.RFC_7044.getAddress(), this.rfc7044);
        storeBuilder.setValue(Values.RFC_7433.getAddress(), this.rfc7433);
        storeBuilder.setValue(Values.VENDOR_SPECIFIC.getAddress(), this.vendorSpecific);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        // The built store is also what toString prints, so changes to the keys here change the
        // text form too.
        return storeBuilder.build();
    }

    /**
     * Returns a mutable builder pre-filled with this instance's levels, which is the way to derive
     * a changed copy; the instance itself is not affected by anything done to the builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Object methods

    @Override
    public int hashCode() {
        // Reads the cache first; any non-zero value was computed earlier from the same final
        // fields, so it can be returned without recomputing.
        int result = this.hash;
        if (result == 0) {
            // Standard 31-multiplier combination in field order, so swapping two fields' levels
            // usually gives a different hash. For example, with two fields a and b the result is
            // 31 * (31 * 1 + a) + b, and int overflow simply wraps around.
            final int prime = 31;
            result = 1;
            // Field order here must match nothing else, but every field that equals compares has
            // to be folded in, or equal instances could still hash alike while unequal ones
            // collide more often.
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.rfc3261Sip.hashCode();
            result = prime * result + this.rfc3261SipAuthentication.hashCode();
            result = prime * result + this.rfc3261SipIri.hashCode();
            result = prime * result + this.rfc3261Registration.hashCode();
            result = prime * result + this.media.hashCode();
            result = prime * result + this.rfc3262.hashCode();
            result = prime * result + this.rfc3311.hashCode();
            result = prime * result + this.rfc3323.hashCode();
            result = prime * result + this.rfc3325.hashCode();
            result = prime * result + this.rfc3326.hashCode();
            result = prime * result + this.rfc3327.hashCode();
            result = prime * result + this.rfc3455.hashCode();
            result = prime * result + this.rfc3515.hashCode();
            result = prime * result + this.rfc3608.hashCode();
            result = prime * result + this.rfc3891.hashCode();
            result = prime * result + this.rfc3892.hashCode();
            result = prime * result + this.rfc4028.hashCode();
            result = prime * result + this.rfc4412.hashCode();
            result = prime * result + this.rfc4916.hashCode();
            result = prime * result + this.rfc5806.hashCode();
            result = prime * result + this.rfc6442.hashCode();
            result = prime * result + this.rfc7044.hashCode();
            result = prime * result + this.rfc7433.hashCode();
            result = prime * result + this.vendorSpecific.hashCode();
            result = prime * result + this.replication.hashCode();
            // Storing into the cache is a single int write, so a thread that sees the old 0 just
            // computes the same value again.
            this.hash = result;
        }
        // Returns the local copy rather than re-reading the field, so the answer is the value read
        // or computed in this call.
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same object means equal without looking at any field; this also covers comparing
        // DEFAULT_INSTANCE with itself in isDefault.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false; a Builder is never equal to
        // an instance of this class even when its levels match.
        if (!(obj instanceof SipUserAgentDetailLevels)) {
            return false;
        }

        final SipUserAgentDetailLevels other = (SipUserAgentDetailLevels) obj;

        // Shortcut only when both hashes are already cached: different hashes prove the objects
        // differ. If either hash is still 0 the check is skipped and all fields are compared, so a
        // missing cache never gives a wrong answer.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared one at a time and the first difference returns false; the order
        // follows the field declarations and matches hashCode.
        if (!this.general.equals(other.general)) {
            return false;
        }
        if (!this.object.equals(other.object)) {
            return false;
        }
        if (!this.rfc3261Sip.equals(other.rfc3261Sip)) {
            return false;
        }
        if (!this.rfc3261SipAuthentication.equals(other.rfc3261SipAuthentication)) {
            return false;
        }
        if (!this.rfc3261SipIri.equals(other.rfc3261SipIri)) {
            return false;
        }
        if (!this.rfc3261Registration.equals(other.rfc3261Registration)) {
            return false;
        }
        if (!this.media.equals(other.media)) {
            return false;
        }
        if (!this.rfc3262.equals(other.rfc3262)) {
            return false;
        }
        if (!this.rfc3311.equals(other.rfc3311)) {
            return false;
        }
        if (!this.rfc3323.equals(other.rfc3323)) {
            return false;
        }
        if (!this.rfc3325.equals(other.rfc3325)) {
            return false;
        }
        if (!this.rfc3326.equals(other.rfc3326)) {
            return false;
        }
        if (!this.rfc3327.equals(other.rfc3327)) {
            return false;
        }
        if (!this.rfc3455.equals(other.rfc3455)) {
            return false;
        }
        if (!this.rfc3515.equals(other.rfc3515)) {
            return false;
        }
        if (!this.rfc3608.equals(other.rfc3608)) {
            return false;
        }
        if (!this.rfc3891.equals(other.rfc3891)) {
            return false;
        }
        if (!this.rfc3892.equals(other.rfc3892)) {
            return false;
        }
        if (!this.rfc4028.equals(other.rfc4028)) {
            return false;
        }
        if (!this.rfc4412.equals(other.rfc4412)) {
            return false;
        }
        if (!this.rfc4916.equals(other.rfc4916)) {
            return false;
        }
        if (!this.rfc5806.equals(other.rfc5806)) {
            return false;
        }
        if (!this.rfc6442.equals(other.rfc6442)) {
            return false;
        }
        if (!this.rfc7044.equals(other.rfc7044)) {
            return false;
        }
        if (!this.rfc7433.equals(other.rfc7433)) {
            return false;
        }
        if (!this.vendorSpecific.equals(other.vendorSpecific)) {
            return false;
        }
        if (!this.replication.equals(other.replication)) {
            return false;
        }
        // Reached only when all 27 levels match, which is the same condition under which both
        // objects produce the same hash.
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store's own text, so two equal instances print the same and the
        // printed keys are the addresses from Values.
        return this.store().toString();
    }

    // Builder

    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        /**
         * Mutable counterparts of the instance fields; they start at LOW or at a source's values
         * and are never null because every setter checks its argument.
         */
        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel rfc3261Sip;
        private DetailLevel rfc3261SipAuthentication;
        private DetailLevel rfc3261SipIri;
        private DetailLevel rfc3261Registration;
        private DetailLevel media;
        private DetailLevel rfc3262;
        private DetailLevel rfc3311;
        private DetailLevel rfc3323;
        private DetailLevel rfc3325;
        private DetailLevel rfc3326;
        private DetailLevel rfc3327;
        private DetailLevel rfc3455;
        private DetailLevel rfc3515;
        private DetailLevel rfc3608;
        private DetailLevel rfc3891;
        private DetailLevel rfc3892;
        private DetailLevel rfc4028;
        private DetailLevel rfc4412;
        private DetailLevel rfc4916;
        private DetailLevel rfc5806;
        private DetailLevel rfc6442;
        private DetailLevel rfc7044;
        private DetailLevel rfc7433;
        private DetailLevel vendorSpecific;
        private DetailLevel replication;

        /**
         * A fresh builder with every level at LOW; building it straight away gives an instance
         * equal to the default.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies all levels of source into a new builder; the source must not be null, which the
         * private constructor checks.
         */
        public static Builder copyOf(final SipUserAgentDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Starts from a LOW builder and applies each stored level in turn. The general level is
         * applied first because setGeneral overwrites all fields; the specific keys that follow
         * then override it one by one. For example, a store holding general A and rfc3262 B yields
         * every level A except rfc3262, which is B. Any key whose value gives an empty optional
         * from DetailLevel.fromString leaves that field as it was, either LOW or the general
         * level.
         */
        public static Builder restore(final PbStore store) {
            // The store is checked before any lookups so a null store fails here instead of inside
            // getValue.
            PbArguments.checkNotNull(store, "store");
            // LOW is the value for every level that the store does not supply or that cannot be
            // turned into a DetailLevel.
            final Builder builder = Builder.newInstance();

            // Must stay the first lookup: moving it after the specific keys would make setGeneral
            // wipe out the levels already restored for them.
            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            // From here on each setter changes only its own field, so the order of these remaining
            // blocks does not matter.
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<DetailLevel> rfc3261Sip = DetailLevel.fromString(store.getValue(Values.RFC_3261_SIP.getAddress()));
            if (rfc3261Sip.isPresent()) {
                builder.setRfc3261Sip(rfc3261Sip.get());
            }

            final PbOptional<DetailLevel> rfc3261SipAuthentication = DetailLevel.fromString(store.getValue(Values.RFC_3261_SIP_AUTHENTICATION.getAddress()));
            if (rfc3261SipAuthentication.isPresent()) {
                builder.setRfc3261SipAuthentication(rfc3261SipAuthentication.get());
            }

            final PbOptional<DetailLevel> rfc3261SipIri = DetailLevel.fromString(store.getValue(Values.RFC_3261_SIP_IRI.getAddress()));
            if (rfc3261SipIri.isPresent()) {
                builder.setRfc3261SipIri(rfc3261SipIri.get());
            }

            final PbOptional<DetailLevel> rfc3261Registration = DetailLevel.fromString(store.getValue(Values.RFC_3261_REGISTRATION.getAddress()));
            if (rfc3261Registration.isPresent()) {
                builder.setRfc3261Registration(rfc3261Registration.get());
            }

            final PbOptional<DetailLevel> media = DetailLevel.fromString(store.getValue(Values.MEDIA.getAddress()));
            if (media.isPresent()) {
                builder.setMedia(media.get());
            }

            final PbOptional<DetailLevel> rfc3262 = DetailLevel.fromString(store.getValue(Values.RFC_3262.getAddress()));
            if (rfc3262.isPresent()) {
                builder.setRfc3262(rfc3262.get());
            }

            final PbOptional<DetailLevel> rfc3311 = DetailLevel.fromString(store.getValue(Values.RFC_3311.getAddress()));
            if (rfc3311.isPresent()) {
                builder.setRfc3311(rfc3311.get());
            }

            final PbOptional<DetailLevel> rfc3323 = DetailLevel.fromString(store.getValue(Values.RFC_3323.getAddress()));
            if (rfc3323.isPresent()) {
                builder.setRfc3323(rfc3323.get());
            }

            final PbOptional<DetailLevel> rfc3325 = DetailLevel.fromString(store.getValue(Values.RFC_3325.getAddress()));
            if (rfc3325.isPresent()) {
                builder.setRfc3325(rfc3325.get());
            }

            final PbOptional<DetailLevel> rfc3326 = DetailLevel.fromString(store.getValue(Values.RFC_3326.getAddress()));
            if (rfc3326.isPresent()) {
                builder.setRfc3326(rfc3326.get());
            }

            final PbOptional<DetailLevel> rfc3327 = DetailLevel.fromString(store.getValue(Values.RFC_3327.getAddress()));
            if (rfc3327.isPresent()) {
                builder.setRfc3327(rfc3327.get());
            }

            final PbOptional<DetailLevel> rfc3455 = DetailLevel.fromString(store.getValue(Values.RFC_3455.getAddress()));
            if (rfc3455.isPresent()) {
                builder.setRfc3455(rfc3455.get());
            }

            final PbOptional<DetailLevel> rfc3515 = DetailLevel.fromString(store.getValue(Values.RFC_3515.getAddress()));
            if (rfc3515.isPresent()) {
                builder.setRfc3515(rfc3515.get());
            }

            final PbOptional<DetailLevel> rfc3608 = DetailLevel.fromString(store.getValue(Values.RFC_3608.getAddress()));
            if (rfc3608.isPresent()) {
                builder.setRfc3608(rfc3608.get());
            }

            final PbOptional<DetailLevel> rfc3891 = DetailLevel.fromString(store.getValue(Values.RFC_3891.getAddress()));
            if (rfc3891.isPresent()) {
                builder.setRfc3891(rfc3891.get());
            }

            final PbOptional<DetailLevel> rfc3892 = DetailLevel.fromString(store.getValue(Values.RFC_3892.getAddress()));
            if (rfc3892.isPresent()) {
                builder.setRfc3892(rfc3892.get());
            }

            final PbOptional<DetailLevel> rfc4028 = DetailLevel.fromString(store.getValue(Values.RFC_4028.getAddress()));
            if (rfc4028.isPresent()) {
                builder.setRfc4028(rfc4028.get());
            }

            final PbOptional<DetailLevel> rfc4412 = DetailLevel.fromString(store.getValue(Values.RFC_4412.getAddress()));
            if (rfc4412.isPresent()) {
                builder.setRfc4412(rfc4412.get());
            }

            final PbOptional<DetailLevel> rfc4916 = DetailLevel.fromString(store.getValue(Values.RFC_4916.getAddress()));
            if (rfc4916.isPresent()) {
                builder.setRfc4916(rfc4916.get());
            }

            final PbOptional<DetailLevel> rfc5806 = DetailLevel.fromString(store.getValue(Values.RFC_5806.getAddress()));
            if (rfc5806.isPresent()) {
                builder.setRfc5806(rfc5806.get());
            }

            final PbOptional<DetailLevel> rfc6442 = DetailLevel.fromString(store.getValue(Values.RFC_6442.getAddress()));
            if (rfc6442.isPresent()) {
                builder.setRfc6442(rfc6442.get());
            }

            final PbOptional<DetailLevel> rfc7044 = DetailLevel.fromString(store.getValue(Values.RFC_7044.getAddress()));
            if (rfc7044.isPresent()) {
                builder.setRfc7044(rfc7044.get());
            }

            final PbOptional<DetailLevel> rfc7433 = DetailLevel.fromString(store.getValue(Values.RFC_7433.getAddress()));
            if (rfc7433.isPresent()) {
                builder.setRfc7433(rfc7433.get());
            }

            final PbOptional<DetailLevel> vendorSpecific = DetailLevel.fromString(store.getValue(Values.VENDOR_SPECIFIC.getAddress()));
            if (vendorSpecific.isPresent()) {
                builder.setVendorSpecific(vendorSpecific.get());
            }

            // Last field of the set; after it the builder reflects the store and the caller can
            // change it further before building.
            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            // The builder is returned rather than an instance so callers can adjust the restored
            // levels; restore on the outer class just builds it.
            return builder;
        }

        /**
         * All 27 levels start at LOW, which defines what the default instance and an empty restore
         * produce.
         */
        private Builder() {
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.rfc3261Sip = DetailLevel.LOW;
            this.rfc3261SipAuthentication = DetailLevel.LOW;
            this.rfc3261SipIri = DetailLevel.LOW;
            this.rfc3261Registration = DetailLevel.LOW;
            this.media = DetailLevel.LOW;
            this.rfc3262 = DetailLevel.LOW;
            this.rfc3311 = DetailLevel.LOW;
            this.rfc3323 = DetailLevel.LOW;
            this.rfc3325 = DetailLevel.LOW;
            this.rfc3326 = DetailLevel.LOW;
            this.rfc3327 = DetailLevel.LOW;
            this.rfc3455 = DetailLevel.LOW;
            this.rfc3515 = DetailLevel.LOW;
            this.rfc3608 = DetailLevel.LOW;
            this.rfc3891 = DetailLevel.LOW;
            this.rfc3892 = DetailLevel.LOW;
            this.rfc4028 = DetailLevel.LOW;
            this.rfc4412 = DetailLevel.LOW;
            this.rfc4916 = DetailLevel.LOW;
            this.rfc5806 = DetailLevel.LOW;
            this.rfc6442 = DetailLevel.LOW;
            this.rfc7044 = DetailLevel.LOW;
            this.rfc7433 = DetailLevel.LOW;
            this.vendorSpecific = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        /**
         * Reads the private fields of source directly; since they are final and non-null, the
         * builder starts with a full, valid set of levels.
         */
        private Builder(final SipUserAgentDetailLevels source) {
            // Checked here so that both copyOf and newBuilder reject a null source in one place.
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.rfc3261Sip = source.rfc3261Sip;
            this.rfc3261SipAuthentication = source.rfc3261SipAuthentication;
            this.rfc3261SipIri = source.rfc3261SipIri;
            this.rfc3261Registration = source.rfc3261Registration;
            this.media = source.media;
            this.rfc3262 = source.rfc3262;
            this.rfc3311 = source.rfc3311;
            this.rfc3323 = source.rfc3323;
            this.rfc3325 = source.rfc3325;
            this.rfc3326 = source.rfc3326;
            this.rfc3327 = source.rfc3327;
            this.rfc3455 = source.rfc3455;
            this.rfc3515 = source.rfc3515;
            this.rfc3608 = source.rfc3608;
            this.rfc3891 = source.rfc3891;
            this.rfc3892 = source.rfc3892;
            this.rfc4028 = source.rfc4028;
            this.rfc4412 = source.rfc4412;
            this.rfc4916 = source.rfc4916;
            this.rfc5806 = source.rfc5806;
            this.rfc6442 = source.rfc6442;
            this.rfc7044 = source.rfc7044;
            this.rfc7433 = source.rfc7433;
            this.vendorSpecific = source.vendorSpecific;
            this.replication = source.replication;
        }

        // General

        public DetailLevel getGeneral() {
            return this.general;
        }

        /**
         * Sets the general level and copies it into every other level, so it acts as a reset to
         * one common value. Calling it after a specific setter discards that setting:
         * setRfc3262(B) followed by setGeneral(A) leaves rfc3262 at A.
         */
        public Builder setGeneral(final DetailLevel general) {
            // The null check comes before any assignment, so a rejected call leaves the builder
            // unchanged.
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
            this.rfc3261Sip = general;
            this.rfc3261SipAuthentication = general;
            this.rfc3261SipIri = general;
            this.rfc3261Registration = general;
            this.media = general;
            this.rfc3262 = general;
            this.rfc3311 = general;
            this.rfc3323 = general;
            this.rfc3325 = general;
            this.rfc3326 = general;
            this.rfc3327 = general;
            this.rfc3455 = general;
            this.rfc3515 = general;
            this.rfc3608 = general;
            this.rfc3891 = general;
            this.rfc3892 = general;
            this.rfc4028 = general;
            this.rfc4412 = general;
            this.rfc4916 = general;
            this.rfc5806 = general;
            this.rfc6442 = general;
            this.rfc7044 = general;
            this.rfc7433 = general;
            this.vendorSpecific = general;
            // Every field, the general one included, now holds the same level; callers then use
            // the specific setters to make exceptions.
            this.replication = general;
            return this;
        }

        // Object

        public DetailLevel getObject() {
            return this.object;
        }

        /**
         * Like the other specific setters, this changes only its own field and leaves the general
         * level and all other areas untouched; it returns the builder so calls can be chained.
         */
        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        // RFC3261 Sip

        public DetailLevel getRfc3261Sip() {
            return this.rfc3261Sip;
        }

        public Builder setRfc3261Sip(final DetailLevel rfc3261Sip) {
            PbArguments.checkNotNull(rfc3261Sip, "rfc3261Sip");
            this.rfc3261Sip = rfc3261Sip;
            return this;
        }

        // RFC3261 Sip Authentication

        public DetailLevel getRfc3261SipAuthentication() {
            return this.rfc3261SipAuthentication;
        }

        public Builder setRfc3261SipAuthentication(final DetailLevel rfc3261SipAuthentication) {
            PbArguments.checkNotNull(rfc3261SipAuthentication, "rfc3261SipAuthentication");
            this.rfc3261SipAuthentication = rfc3261SipAuthentication;
            return this;
        }

        // RFC3261 Sip IRI

        public DetailLevel getRfc3261SipIri() {
            return this.rfc3261SipIri;
        }

        public Builder setRfc3261SipIri(final DetailLevel rfc3261SipIri) {
            PbArguments.checkNotNull(rfc3261SipIri, "rfc3261SipIri");
            this.rfc3261SipIri = rfc3261SipIri;
            return this;
        }

        // RFC3261 Register

        public DetailLevel getRfc3261Registration() {
            return this.rfc3261Registration;
        }

        public Builder setRfc3261Registration(final DetailLevel rfc3261Registration) {
            PbArguments.checkNotNull(rfc3261Registration, "rfc3261Registration");
            this.rfc3261Registration = rfc3261Registration;
            return this;
        }

        // Media

        public DetailLevel getMedia() {
            return this.media;
        }

        public Builder setMedia(final DetailLevel media) {
            PbArguments.checkNotNull(media, "media");
            this.media = media;
            return this;
        }

        // RFC3262

        public DetailLevel getRfc3262() {
            return this.rfc3262;
        }

        public Builder setRfc3262(final DetailLevel rfc3262) {
            PbArguments.checkNotNull(rfc3262, "rfc3262");
            this.rfc3262 = rfc3262;
            return this;
        }

        // RFC3311

        public DetailLevel getRfc3311() {
            return this.rfc3311;
        }

        public Builder setRfc3311(final DetailLevel rfc3311) {
            PbArguments.checkNotNull(rfc3311, "rfc3311");
            this.rfc3311 = rfc3311;
            return this;
        }

        // RFC3323

        public DetailLevel getRfc3323() {
            return this.rfc3323;
        }

        public Builder setRfc3323(final DetailLevel rfc3323) {
            PbArguments.checkNotNull(rfc3323, "rfc3323");
            this.rfc3323 = rfc3323;
            return this;
        }

        // RFC3325

        public DetailLevel getRfc3325() {
            return this.rfc3325;
        }

        public Builder setRfc3325(final DetailLevel rfc3325) {
            PbArguments.checkNotNull(rfc3325, "rfc3325");
            this.rfc3325 = rfc3325;
            return this;
        }

        // RFC3326

        public DetailLevel getRfc3326() {
            return this.rfc3326;
        }

        public Builder setRfc3326(final DetailLevel rfc3326) {
            PbArguments.checkNotNull(rfc3326, "rfc3326");
            this.rfc3326 = rfc3326;
            return this;
        }

        // RFC3327

        public DetailLevel getRfc3327() {
            return this.rfc3327;
        }

        public Builder setRfc3327(final DetailLevel rfc3327) {
            PbArguments.checkNotNull(rfc3327, "rfc3327");
            this.rfc3327 = rfc3327;
            return this;
        }

        // RFC3455

        public DetailLevel getRfc3455() {
            return this.rfc3455;
        }

        public Builder setRfc3455(final DetailLevel rfc3455) {
            PbArguments.checkNotNull(rfc3455, "rfc3455");
            this.rfc3455 = rfc3455;
            return this;
        }

        // RFC3515

        public DetailLevel getRfc3515() {
            return this.rfc3515;
        }

        public Builder setRfc3515(final DetailLevel rfc3515) {
            PbArguments.checkNotNull(rfc3515, "rfc3515");
            this.rfc3515 = rfc3515;
            return this;
        }

        // RFC3608

        public DetailLevel getRfc3608() {
            return this.rfc3608;
        }

        public Builder setRfc3608(final DetailLevel rfc3608) {
            PbArguments.checkNotNull(rfc3608, "rfc3608");
            this.rfc3608 = rfc3608;
            return this;
        }

        // RFC3891

        public DetailLevel getRfc3891() {
            return this.rfc3891;
        }

        public Builder setRfc3891(final DetailLevel rfc3891) {
            PbArguments.checkNotNull(rfc3891, "rfc3891");
            this.rfc3891 = rfc3891;
            return this;
        }

        // RFC3892

        public DetailLevel getRfc3892() {
            return this.rfc3892;
        }

        public Builder setRfc3892(final DetailLevel rfc3892) {
            PbArguments.checkNotNull(rfc3892, "rfc3892");
            this.rfc3892 = rfc3892;
            return this;
        }

        // RFC4028

        public DetailLevel getRfc4028() {
            return this.rfc4028;
        }

        public Builder setRfc4028(final DetailLevel rfc4028) {
            PbArguments.checkNotNull(rfc4028, "rfc4028");
            this.rfc4028 = rfc4028;
            return this;
        }

        // RFC4412

        public DetailLevel getRfc4412() {
            return this.rfc4412;
        }

        public Builder setRfc4412(final DetailLevel rfc4412) {
            PbArguments.checkNotNull(rfc4412, "rfc4412");
            this.rfc4412 = rfc4412;
            return this;
        }

        // RFC4916

        public DetailLevel getRfc4916() {
            return this.rfc4916;
        }

        public Builder setRfc4916(final DetailLevel rfc4916) {
            PbArguments.checkNotNull(rfc4916, "rfc4916");
            this.rfc4916 = rfc4916;
            return this;
        }

        // RFC5806

        public DetailLevel getRfc5806() {
            return this.rfc5806;
        }

        public Builder setRfc5806(final DetailLevel rfc5806) {
            PbArguments.checkNotNull(rfc5806, "rfc5806");
            this.rfc5806 = rfc5806;
            return this;
        }

        // RFC6442

        public DetailLevel getRfc6442() {
            return this.rfc6442;
        }

        public Builder setRfc6442(final DetailLevel rfc6442) {
            PbArguments.checkNotNull(rfc6442, "rfc6442");
            this.rfc6442 = rfc6442;
            return this;
        }

        // RFC7044

        public DetailLevel getRfc7044() {
            return this.rfc7044;
        }

        public Builder setRfc7044(final DetailLevel rfc7044) {
            PbArguments.checkNotNull(rfc7044, "rfc7044");
            this.rfc7044 = rfc7044;
            return this;
        }

        // RFC7433

        public DetailLevel getRfc7433() {
            return this.rfc7433;
        }

        public Builder setRfc7433(final DetailLevel rfc7433) {
            PbArguments.checkNotNull(rfc7433, "rfc7433");
            this.rfc7433 = rfc7433;
            return this;
        }

        // Vendor Specific

        public DetailLevel getVendorSpecific() {
            return this.vendorSpecific;
        }

        public Builder setVendorSpecific(final DetailLevel vendorSpecific) {
            PbArguments.checkNotNull(vendorSpecific, "vendorSpecific");
            this.vendorSpecific = vendorSpecific;
            return this;
        }

        // Replication

        public DetailLevel getReplication() {
            return this.replication;
        }

        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        // Other

        public SipUserAgentDetailLevels build() {
            // Each call makes a new instance from the builder's current levels; the builder stays
            // usable and later changes do not affect instances built earlier.
            return new SipUserAgentDetailLevels(this);
        }

        /**
         * Builds a temporary instance and stores that, so the builder's store output always
         * matches what build().store() would give at this moment.
         */
        public PbStore store() {
            return this.build().store();
        }

        // Object methods

        @Override
        public int hashCode() {
            // Hashes a freshly built instance, so the value follows the builder's current levels
            // and changes whenever a setter changes a field; the temporary instance's cache is not
            // kept.
            return this.build().hashCode();
        }

        /**
         * Builders compare by their current levels rather than by identity, which matches how the
         * built instances compare.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // Only another Builder can be equal; a built instance with the same levels is not,
            // mirroring the check in the outer equals.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Both builders are built anew for the comparison, so their cached hashes are still 0
            // and the outer equals compares all fields.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Prints the same text as the instance this builder would build right now.
            return this.build().toString();
        }
    }

    /**
     * Store keys for the 27 levels, one constant per field. store() writes and Builder.restore
     * reads through these addresses, so changing a key string means previously stored data is no
     * longer found for that level and it falls back to LOW or the general level.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        RFC_3261_SIP("rfc3261Sip"),
        RFC_3261_SIP_AUTHENTICATION("rfc3261SipAuthentication"),
        RFC_3261_SIP_IRI("rfc3261SipIri"),
        RFC_3261_REGISTRATION("rfc3261Registration"),
        MEDIA("media"),
        RFC_3262("rfc3262"),
        RFC_3311("rfc3311"),
        RFC_3323("rfc3323"),
        RFC_3325("rfc3325"),
        RFC_3326("rfc3326"),
        RFC_3327("rfc3327"),
        RFC_3455("rfc3455"),
        RFC_3515("rfc3515"),
        RFC_3608("rfc3608"),
        RFC_3891("rfc3891"),
        RFC_3892("rfc3892"),
        RFC_4028("rfc4028"),
        RFC_4412("rfc4412"),
        RFC_4916("rfc4916"),
        RFC_5806("rfc5806"),
        RFC_6442("rfc6442"),
        RFC_7044("rfc7044"),
        RFC_7433("rfc7433"),
        VENDOR_SPECIFIC("vendorSpecific"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        /**
         * Each constant's key string is turned into an address once, when the enum is initialized,
         * and the same address object is then used for every store and restore.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Returns the address made in the constructor, so getAddress on a constant always
            // gives the same object.
            return this.address;
        }
    }
}
