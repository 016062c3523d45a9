/*
 * Holds an immutable set of routing options and converts it to and from a PbStore. Each option is
 * either a PbOptional, which is absent unless set, or a PbDefaultable, which stays default unless
 * set and is read through orDefault with a static default from this class. Builder collects values
 * from its setters, from copyOf on an existing instance, or from Builder.restore on a store, and
 * build hands the builder to the private constructor, which takes over every field reference.
 * store writes the known fields under the addresses in the Values and Stores enums and then merges
 * unknownOptions, the part of a restored store that no known address claimed, so a restore
 * followed by store carries unrecognised entries along.
 */
package de.galberex.xzwo.siprt.plain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnStatusCode;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;

/**
 * Represents immutable plain options of a SIP routing module.
 *
 * <p>
 * A machine-readable representation of plain options must always be a
 * <em>PbStore</em> instance. To convert from that representation to an instance
 * of this type, use the <code>restore</code> method.
 * </p>
 */
public final class SiprtPlainOptions {

    /**
     * The static defaults below are never placed in instance fields: an unset PbDefaultable field
     * stays default, and store or a caller substitutes these constants through orDefault at read
     * time, so changing a constant changes what every default-valued instance reports without
     * touching stored data that omitted the field.
     */
    private static final PbFlagSet<SiprtPlainFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

    /**
     * Unsigned defaults for the three options settings; restore reads these fields through
     * PbIntUnsigned.fromInt, while the retry settings further down are PbIntPositive.
     */
    private static final PbIntUnsigned OPTIONS_MAX_FORWARDS_DEFAULT = PbIntUnsigned.valueOf(70);

    private static final PbIntUnsigned OPTIONS_INTERVAL_DEFAULT = PbIntUnsigned.valueOf(10000);

    private static final PbIntUnsigned OPTIONS_LOAD_INTERVAL_DEFAULT = PbIntUnsigned.valueOf(3000);

    /**
     * The options error default holds DOWN alone, while the timeout and transport defaults below
     * hold DOWN together with FAILOVER.
     */
    private static final PbFlagSet<SiprtPlainErrorFlag> OPTIONS_ERROR_FLAGS_DEFAULT = PbFlagSet.of(SiprtPlainErrorFlag.DOWN);

    private static final PbFlagSet<SiprtPlainErrorFlag> TIMEOUT_ERROR_FLAGS_DEFAULT = PbFlagSet.of(SiprtPlainErrorFlag.DOWN, SiprtPlainErrorFlag.FAILOVER);

    private static final PbFlagSet<SiprtPlainErrorFlag> TRANSPORT_ERROR_FLAGS_DEFAULT = PbFlagSet.of(SiprtPlainErrorFlag.DOWN, SiprtPlainErrorFlag.FAILOVER);

    /**
     * Left unassigned here because the map has to be assembled through its Builder in the static
     * block that follows.
     */
    private static final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap STATUS_CODE_ERROR_FLAGS_DEFAULT;

    private static final PbIntPositive RETRY_TIMEOUT_DEFAULT = PbIntPositive.valueOf(30000);

    private static final PbIntPositive RETRY_AFTER_MIN_DEFAULT = PbIntPositive.valueOf(10000);

    private static final PbIntPositive RETRY_AFTER_MAX_DEFAULT = PbIntPositive.valueOf(3600000);

    static {
        // Builds the default status code map with exactly one entry: the Service Unavailable
        // status code maps to a flag set containing only FAILOVER. Every other code from 400 to
        // 999 has no entry in this default map.
        final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder flagsBuilder;

        flagsBuilder = SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.newInstance();
        // The status code is wrapped by SipsnStatusCodeFrom400To999.newInstance because the map is
        // keyed by that range type rather than by SipsnStatusCode itself.
        flagsBuilder.put(SipsnStatusCodeFrom400To999.newInstance(SipsnStatusCode.SERVICE_UNAVAILABLE), PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER));
        STATUS_CODE_ERROR_FLAGS_DEFAULT = flagsBuilder.build();
    }

    /**
     * Declared after the static block, so all default constants are assigned before it is created.
     * Built from a fresh builder, it has every optional field empty, every defaultable field
     * default and an empty unknownOptions; store on it without includeDefaults writes no known
     * field.
     */
    private static final SiprtPlainOptions DEFAULT_INSTANCE = new SiprtPlainOptions(Builder.newInstance());

    /**
     * Returns the same shared instance on every call; since the type is immutable, callers can
     * start a builder from it with newBuilder.
     */
    public static SiprtPlainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore and builds at once, so the lenient handling there applies:
     * unparseable addresses are dropped, while exceptions from the auth policy, route set or
     * status code map restores reach the caller.
     */
    public static SiprtPlainOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Returns the input minus every value address in Values and every sub-store address in Stores.
     * Example: a store holding flags and an entry "foo" yields a store holding only "foo". Unlike
     * Builder.restore, it does not carry over unknown entries nested inside the clientAuthPolicy
     * or clientProxyAuthPolicy sub-stores, so for a store whose policies hold such entries the two
     * results differ.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        final PbStore.Builder unknownOptionsBuilder;

        PbArguments.checkNotNull(store, "store");

        // Starts from a builder copy of the whole input, so deleting the known addresses leaves
        // exactly the entries this type does not read at the top level.
        unknownOptionsBuilder = store.newBuilder();

        // Scalar entries are removed with delValue and nested stores with delStore; both loops are
        // needed because the two enums list disjoint address sets of different kinds.
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Each static getter returns the constant that store passes to orDefault for the matching
     * field; code reading a PbDefaultable field should use the same getter to get the same
     * effective value that store would write.
     */
    public static PbFlagSet<SiprtPlainFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    public static PbIntUnsigned getOptionsMaxForwardsDefault() {
        return OPTIONS_MAX_FORWARDS_DEFAULT;
    }

    public static PbIntUnsigned getOptionsIntervalDefault() {
        return OPTIONS_INTERVAL_DEFAULT;
    }

    public static PbIntUnsigned getOptionsLoadIntervalDefault() {
        return OPTIONS_LOAD_INTERVAL_DEFAULT;
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getOptionsErrorFlagsDefault() {
        return OPTIONS_ERROR_FLAGS_DEFAULT;
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getTimeoutErrorFlagsDefault() {
        return TIMEOUT_ERROR_FLAGS_DEFAULT;
    }

    public static PbFlagSet<SiprtPlainErrorFlag> getTransportErrorFlagsDefault() {
        return TRANSPORT_ERROR_FLAGS_DEFAULT;
    }

    /**
     * Returns the map built in the static block, with its single Service Unavailable entry.
     */
    public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getStatusCodeErrorFlagsDefault() {
        return STATUS_CODE_ERROR_FLAGS_DEFAULT;
    }

    /**
     * The three retry defaults are positive, not merely unsigned: retryTimeout 30000,
     * retryAfterMin 10000 and retryAfterMax 3600000.
     */
    public static PbIntPositive getRetryTimeoutDefault() {
        return RETRY_TIMEOUT_DEFAULT;
    }

    public static PbIntPositive getRetryAfterMinDefault() {
        return RETRY_AFTER_MIN_DEFAULT;
    }

    public static PbIntPositive getRetryAfterMaxDefault() {
        return RETRY_AFTER_MAX_DEFAULT;
    }

    /**
     * store decides whether to write a PbDefaultable field by asking isDefault, not by comparing
     * with the static default, so the state of the wrapper rather than its value controls whether
     * the field appears in the output.
     */
    private final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;

    /**
     * Restored leniently: when the address sub-store fails SipbnAddress.restore, this stays empty
     * and the sub-store is not kept in unknownOptions either, because its address was deleted
     * beforehand.
     */
    private final PbOptional<SipbnAddress> address;

    private final PbOptional<SipbnAddress> assertedAddress;

    /**
     * clientAuthPolicy and clientProxyAuthPolicy share the type SipdiClientAuthPolicy, are stored
     * under separate addresses, and are the only sub-stores whose nested unknown entries restore
     * preserves.
     */
    private final PbOptional<SipdiClientAuthPolicy> clientAuthPolicy;

    private final PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy;

    private final PbOptional<SipdiRouteSet> initialRouteSet;

    /**
     * Kept as a typed name; store writes it as a plain value and restore turns that value back
     * with CsObjectRecordName.fromString.
     */
    private final PbOptional<CsObjectRecordName> sipstStackName;

    /**
     * flowIri and optionsIri are both SipsnIri values, written with setValue and read back through
     * SipsnIri.fromString.
     */
    private final PbOptional<SipsnIri> flowIri;

    private final PbOptional<SipsnIri> optionsIri;

    private final PbDefaultable<PbIntUnsigned> optionsMaxForwards;

    private final PbDefaultable<PbIntUnsigned> optionsInterval;

    private final PbDefaultable<PbIntUnsigned> optionsLoadInterval;

    /**
     * Written as a plain value and restored through IdnaDomainName.fromString; remains empty when
     * the stored text yields no domain name.
     */
    private final PbOptional<IdnaDomainName> lyncMasterDomainName;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

    private final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

    /**
     * The only PbDefaultable field that is written as a nested store rather than a value, through
     * the map's own store method.
     */
    private final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

    private final PbDefaultable<PbIntPositive> retryTimeout;

    private final PbDefaultable<PbIntPositive> retryAfterMin;

    private final PbDefaultable<PbIntPositive> retryAfterMax;

    /**
     * Entries of a restored store that no known address claimed, plus the non-empty nested unknown
     * entries of the two auth policies under their own addresses; empty for a builder from
     * newInstance.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily filled cache for hashCode; 0 means not yet computed. It is the only mutable field,
     * derived solely from the final fields, so a thread that still sees 0 just computes the same
     * value again.
     */
    private int hash;

    /**
     * Takes over the builder's references without cross-checks between fields, so any combination
     * the builder holds, for instance retryAfterMin greater than retryAfterMax, produces an
     * instance.
     */
    private SiprtPlainOptions(final Builder builder) {
        super();

        PbArguments.checkNotNull(builder, "builder");

        // Each field is an immutable wrapper, so sharing the references with the builder is
        // enough; later setter calls on the builder replace its references and leave this instance
        // unchanged.
        this.flags = builder.flags;
        this.address = builder.address;
        this.assertedAddress = builder.assertedAddress;
        this.clientAuthPolicy = builder.clientAuthPolicy;
        this.clientProxyAuthPolicy = builder.clientProxyAuthPolicy;
        this.initialRouteSet = builder.initialRouteSet;
        this.sipstStackName = builder.sipstStackName;
        this.flowIri = builder.flowIri;
        this.optionsIri = builder.optionsIri;
        this.optionsMaxForwards = builder.optionsMaxForwards;
        this.optionsInterval = builder.optionsInterval;
        this.optionsLoadInterval = builder.optionsLoadInterval;
        this.lyncMasterDomainName = builder.lyncMasterDomainName;
        this.optionsErrorFlags = builder.optionsErrorFlags;
        this.timeoutErrorFlags = builder.timeoutErrorFlags;
        this.transportErrorFlags = builder.transportErrorFlags;
        this.statusCodeErrorFlags = builder.statusCodeErrorFlags;
        this.retryTimeout = builder.retryTimeout;
        this.retryAfterMin = builder.retryAfterMin;
        this.retryAfterMax = builder.retryAfterMax;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Getters hand out the wrappers themselves rather than resolved values; a caller needing the
     * effective setting applies orDefault with the matching static getter, as store does.
     */
    public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
        return this.flags;
    }

    public PbOptional<SipbnAddress> getAddress() {
        return this.address;
    }

    public PbOptional<SipbnAddress> getAssertedAddress() {
        return this.assertedAddress;
    }

    public PbOptional<SipdiClientAuthPolicy> getClientAuthPolicy() {
        return this.clientAuthPolicy;
    }

    public PbOptional<SipdiClientAuthPolicy> getClientProxyAuthPolicy() {
        return this.clientProxyAuthPolicy;
    }

    public PbOptional<SipdiRouteSet> getInitialRouteSet() {
        return this.initialRouteSet;
    }

    public PbOptional<CsObjectRecordName> getSipstStackName() {
        return this.sipstStackName;
    }

    public PbOptional<SipsnIri> getFlowIri() {
        return this.flowIri;
    }

    public PbOptional<SipsnIri> getOptionsIri() {
        return this.optionsIri;
    }

    /**
     * The numeric getters return PbDefaultable wrappers, so a default field reads as default here
     * and only becomes 70, 10000 or 3000 once a caller resolves it.
     */
    public PbDefaultable<PbIntUnsigned> getOptionsMaxForwards() {
        return this.optionsMaxForwards;
    }

    public PbDefaultable<PbIntUnsigned> getOptionsInterval() {
        return this.optionsInterval;
    }

    public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval() {
        return this.optionsLoadInterval;
    }

    public PbOptional<IdnaDomainName> getLyncMasterDomainName() {
        return this.lyncMasterDomainName;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
        return this.optionsErrorFlags;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
        return this.timeoutErrorFlags;
    }

    public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
        return this.transportErrorFlags;
    }

    public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
        return this.statusCodeErrorFlags;
    }

    public PbDefaultable<PbIntPositive> getRetryTimeout() {
        return this.retryTimeout;
    }

    public PbDefaultable<PbIntPositive> getRetryAfterMin() {
        return this.retryAfterMin;
    }

    public PbDefaultable<PbIntPositive> getRetryAfterMax() {
        return this.retryAfterMax;
    }

    /**
     * Returns what restore could not attribute to a known field, or whatever a builder set
     * explicitly through setUnknownOptions.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Serialises into a fresh store. A PbOptional field is written only when present; a
     * PbDefaultable field is written when it is not default or when storeOptions asks to include
     * defaults, with orDefault filling in the static default. Example: the default instance with
     * includeDefaults yields flags as the empty set, optionsMaxForwards 70, optionsInterval 10000,
     * optionsLoadInterval 3000, optionsErrorFlags DOWN, timeout and transport flags DOWN and
     * FAILOVER, the one-entry status code map and the three retry numbers, but no address, IRI or
     * name entries.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder;

        // Rejects a null storeOptions before any output is built.
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        // A fresh builder rather than a copy of unknownOptions, so known fields are written first
        // and unknown entries arrive only through the merge at the end.
        storeBuilder = PbStore.Builder.newInstance();

        // Flag sets are handed to setValue as PbFlagSet objects, whereas the numeric fields go
        // through setValueInt; restore reads flag sets back with PbFlagSet.parseDefaultable.
        if ((!this.flags.isDefault()) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(SiprtPlainOptions.getFlagsDefault()));
        }

        // Addresses and the route set serialise through store() without options, while the two
        // auth policies receive storeOptions, so the includeDefaults choice also reaches inside
        // them.
        if (this.address.isPresent()) {
            storeBuilder.setStore(Stores.ADDRESS.getAddress(), this.address.get().store());
        }

        if (this.assertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), this.assertedAddress.get().store());
        }

        if (this.clientAuthPolicy.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_AUTH_POLICY.getAddress(), this.clientAuthPolicy.get().store(storeOptions));
        }

        if (this.clientProxyAuthPolicy.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress(), this.clientProxyAuthPolicy.get().store(storeOptions));
        }

        if (this.initialRouteSet.isPresent()) {
            storeBuilder.setStore(Stores.INITIAL_ROUTE_SET.getAddress(), this.initialRouteSet.get().store());
        }

        if (this.sipstStackName.isPresent()) {
            // The name, IRI and domain fields are written with setValue as objects; restore reads
            // them as values and rebuilds them through the matching fromString.
            storeBuilder.setValue(Values.SIPST_STACK_NAME.getAddress(), this.sipstStackName.get());
        }

        if (this.flowIri.isPresent()) {
            storeBuilder.setValue(Values.FLOW_IRI.getAddress(), this.flowIri.get());
        }

        if (this.optionsIri.isPresent()) {
            storeBuilder.setValue(Values.OPTIONS_IRI.getAddress(), this.optionsIri.get());
        }

        if ((this.optionsMaxForwards.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            // intValue unwraps the PbIntUnsigned for setValueInt; restore reverses this with
            // getValueInt and PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.OPTIONS_MAX_FORWARDS.getAddress(), this.optionsMaxForwards.orDefault(SiprtPlainOptions.getOptionsMaxForwardsDefault()).intValue());
        }

        if ((this.optionsInterval.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.OPTIONS_INTERVAL.getAddress(), this.optionsInterval.orDefault(SiprtPlainOptions.getOptionsIntervalDefault()).intValue());
        }

        if ((this.optionsLoadInterval.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress(), this.optionsLoadInterval.orDefault(SiprtPlainOptions.getOptionsLoadIntervalDefault()).intValue());
        }

        if (this.lyncMasterDomainName.isPresent()) {
            storeBuilder.setValue(Values.LYNC_MASTER_DOMAIN_NAME.getAddress(), this.lyncMasterDomainName.get());
        }

        if ((this.optionsErrorFlags.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.OPTIONS_ERROR_FLAGS.getAddress(), this.optionsErrorFlags.orDefault(SiprtPlainOptions.getOptionsErrorFlagsDefault()));
        }

        if ((this.timeoutErrorFlags.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.TIMEOUT_ERROR_FLAGS.getAddress(), this.timeoutErrorFlags.orDefault(SiprtPlainOptions.getTimeoutErrorFlagsDefault()));
        }

        if ((this.transportErrorFlags.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.TRANSPORT_ERROR_FLAGS.getAddress(), this.transportErrorFlags.orDefault(SiprtPlainOptions.getTransportErrorFlagsDefault()));
        }

        if ((this.statusCodeErrorFlags.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            // The default or explicit map becomes a sub-store at the statusCodeErrorFlags address;
            // restore hands that sub-store back to the map's restore.
            storeBuilder.setStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress(), this.statusCodeErrorFlags.orDefault(SiprtPlainOptions.getStatusCodeErrorFlagsDefault()).store());
        }

        if ((this.retryTimeout.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.RETRY_TIMEOUT.getAddress(), this.retryTimeout.orDefault(SiprtPlainOptions.getRetryTimeoutDefault()).intValue());
        }

        if ((this.retryAfterMin.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.RETRY_AFTER_MIN.getAddress(), this.retryAfterMin.orDefault(SiprtPlainOptions.getRetryAfterMinDefault()).intValue());
        }

        if ((this.retryAfterMax.isDefault() == false) || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.RETRY_AFTER_MAX.getAddress(), this.retryAfterMax.orDefault(SiprtPlainOptions.getRetryAfterMaxDefault()).intValue());
        }

        // Runs after every known field is written. A store produced by restore has no top-level
        // known addresses in unknownOptions, but it can hold clientAuthPolicy or
        // clientProxyAuthPolicy sub-stores with nested unknown entries, which meet the policy
        // stores written above at the same address; how they combine is decided by merge with its
        // true argument.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding the same references; changes made through it never affect this
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the hashes of all 21 fields with the multiplier 31 in declaration order, letting
     * int arithmetic wrap on overflow, and caches the result in hash.
     */
    @Override
    public int hashCode() {
        int result;

        result = this.hash;

        // A computed result of exactly 0 cannot be told apart from the empty cache, so such an
        // instance recomputes on every call and still returns the same value.
        if (result == 0) {
            final int prime;

            prime = 31;
            result = 1;
            // The field order here matches equals; any new field has to be added to hashCode,
            // equals, both constructors, store and Builder.restore alike.
            result = (prime * result) + this.flags.hashCode();
            result = (prime * result) + this.address.hashCode();
            result = (prime * result) + this.assertedAddress.hashCode();
            result = (prime * result) + this.clientAuthPolicy.hashCode();
            result = (prime * result) + this.clientProxyAuthPolicy.hashCode();
            result = (prime * result) + this.initialRouteSet.hashCode();
            result = (prime * result) + this.sipstStackName.hashCode();
            result = (prime * result) + this.flowIri.hashCode();
            result = (prime * result) + this.optionsIri.hashCode();
            result = (prime * result) + this.optionsMaxForwards.hashCode();
            result = (prime * result) + this.optionsInterval.hashCode();
            result = (prime * result) + this.optionsLoadInterval.hashCode();
            result = (prime * result) + this.lyncMasterDomainName.hashCode();
            result = (prime * result) + this.optionsErrorFlags.hashCode();
            result = (prime * result) + this.timeoutErrorFlags.hashCode();
            result = (prime * result) + this.transportErrorFlags.hashCode();
            result = (prime * result) + this.statusCodeErrorFlags.hashCode();
            result = (prime * result) + this.retryTimeout.hashCode();
            result = (prime * result) + this.retryAfterMin.hashCode();
            result = (prime * result) + this.retryAfterMax.hashCode();
            result = (prime * result) + this.unknownOptions.hashCode();

            // Writing the cache is a single int store, so another thread sees either 0 or the
            // finished value.
            this.hash = result;
        }

        return result;
    }

    /**
     * Two instances are equal only when all 21 fields are equal, including unknownOptions; an
     * explicitly set value and a default field differ here even when store would write the same
     * number.
     */
    @Override
    public boolean equals(final Object obj) {
        final SiprtPlainOptions other;

        // The instanceof check also rejects null and a Builder, since Builder is not a subtype.
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof SiprtPlainOptions)) {
            return false;
        }
        else {
            other = (SiprtPlainOptions) obj;
        }

        // Only a mismatch of two filled caches proves inequality; when either cache is still 0, or
        // the hashes match, the field comparison below decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.flags.equals(other.flags)) {
            return false;
        }

        if (!this.address.equals(other.address)) {
            return false;
        }

        if (!this.assertedAddress.equals(other.assertedAddress)) {
            return false;
        }

        if (!this.clientAuthPolicy.equals(other.clientAuthPolicy)) {
            return false;
        }

        if (!this.clientProxyAuthPolicy.equals(other.clientProxyAuthPolicy)) {
            return false;
        }

        if (!this.initialRouteSet.equals(other.initialRouteSet)) {
            return false;
        }

        if (!this.sipstStackName.equals(other.sipstStackName)) {
            return false;
        }

        if (!this.flowIri.equals(other.flowIri)) {
            return false;
        }

        if (!this.optionsIri.equals(other.optionsIri)) {
            return false;
        }

        if (!this.optionsMaxForwards.equals(other.optionsMaxForwards)) {
            return false;
        }

        if (!this.optionsInterval.equals(other.optionsInterval)) {
            return false;
        }

        if (!this.optionsLoadInterval.equals(other.optionsLoadInterval)) {
            return false;
        }

        if (!this.lyncMasterDomainName.equals(other.lyncMasterDomainName)) {
            return false;
        }

        if (!this.optionsErrorFlags.equals(other.optionsErrorFlags)) {
            return false;
        }

        if (!this.timeoutErrorFlags.equals(other.timeoutErrorFlags)) {
            return false;
        }

        if (!this.transportErrorFlags.equals(other.transportErrorFlags)) {
            return false;
        }

        if (!this.statusCodeErrorFlags.equals(other.statusCodeErrorFlags)) {
            return false;
        }

        if (!this.retryTimeout.equals(other.retryTimeout)) {
            return false;
        }

        if (!this.retryAfterMin.equals(other.retryAfterMin)) {
            return false;
        }

        if (!this.retryAfterMax.equals(other.retryAfterMax)) {
            return false;
        }

        // unknownOptions is compared last; two instances restored from stores that differ only in
        // unrecognised entries are therefore not equal.
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the store produced with PbStoreOptions.TO_STRING_INSTANCE, so the text shows
     * whichever fields that options instance selects, and each call runs a full store.
     */
    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Addresses of entries kept as plain values in the store. The string literals are the keys in
     * stored data; renaming one means data stored under the old key is no longer read and instead
     * lands in unknownOptions.
     */
    private enum Values implements PbStoreField {

        /**
         * Read by restoreUnknownOptions and Builder.restore through values(), so adding a constant
         * here removes that key from unknownOptions automatically, but store and restore still
         * need their own handling for it.
         */
        FLAGS("flags"),

        SIPST_STACK_NAME("sipstStackName"),

        FLOW_IRI("flowIri"),

        OPTIONS_IRI("optionsIri"),

        OPTIONS_MAX_FORWARDS("optionsMaxForwards"),

        OPTIONS_INTERVAL("optionsInterval"),

        OPTIONS_LOAD_INTERVAL("optionsLoadInterval"),

        LYNC_MASTER_DOMAIN_NAME("lyncMasterDomainName"),

        OPTIONS_ERROR_FLAGS("optionsErrorFlags"),

        TIMEOUT_ERROR_FLAGS("timeoutErrorFlags"),

        TRANSPORT_ERROR_FLAGS("transportErrorFlags"),

        RETRY_TIMEOUT("retryTimeout"),

        RETRY_AFTER_MIN("retryAfterMin"),

        RETRY_AFTER_MAX("retryAfterMax");

        /**
         * Built once per constant when the enum is initialised and then reused on every store and
         * restore call.
         */
        private final PbStoreAddress address;

        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of entries kept as nested stores; store writes these with setStore and restore
     * reads them with getStore, never as plain values.
     */
    private enum Stores implements PbStoreField {

        ADDRESS("address"),

        ASSERTED_ADDRESS("assertedAddress"),

        CLIENT_AUTH_POLICY("clientAuthPolicy"),

        CLIENT_PROXY_AUTH_POLICY("clientProxyAuthPolicy"),

        INITIAL_ROUTE_SET("initialRouteSet"),

        /**
         * The default-capable status code map sits here rather than in Values because it
         * serialises as a sub-store.
         */
        STATUS_CODE_ERROR_FLAGS("statusCodeErrorFlags");

        private final PbStoreAddress address;

        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable collector for the options. Every typed setter funnels into the setter taking the
     * wrapper type, which alone checks for null and assigns, and all setters return this so calls
     * can be chained.
     */
    public static final class Builder {

        /**
         * A builder in the same state as the one behind getDefaultInstance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Seeds a builder with the references of an existing instance; the source stays unchanged
         * because the builder only replaces references.
         */
        public static Builder copyOf(final SiprtPlainOptions source) {
            return new Builder(source);
        }

        /**
         * Reads a store into a builder. First it derives unknownOptions from the input by deleting
         * every known address; then, field by field, it converts the stored entry and sets the
         * builder only when the conversion yields something, so missing or unconvertible values
         * leave the builder's empty or default state. Finally the collected unknown entries,
         * including nested ones from the auth policies, are attached.
         */
        public static Builder restore(final PbStore store) {
            final Builder builder;
            final PbStore.Builder unknownOptionsBuilder;
            final PbOptional<PbStore> addressStore;
            final PbOptional<PbStore> assertedAddressStore;
            final PbOptional<PbStore> clientAuthPolicyStore;
            final PbOptional<PbStore> clientProxyAuthPolicyStore;
            final PbOptional<PbStore> initialRouteSetStore;
            final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;
            final PbOptional<CsObjectRecordName> sipstStackName;
            final PbOptional<SipsnIri> flowIri;
            final PbOptional<SipsnIri> optionsIri;
            final PbOptional<PbIntUnsigned> optionsMaxForwards;
            final PbOptional<PbIntUnsigned> optionsInterval;
            final PbOptional<PbIntUnsigned> optionsLoadInterval;
            final PbOptional<IdnaDomainName> lyncMasterDomainName;
            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;
            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;
            final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;
            final PbOptional<PbStore> statusCodeErrorFlagsStore;
            final PbOptional<PbIntPositive> retryTimeout;
            final PbOptional<PbIntPositive> retryAfterMin;
            final PbOptional<PbIntPositive> retryAfterMax;

            // A null store fails here before any work is done.
            PbArguments.checkNotNull(store, "store");

            builder = newInstance();

            // The unknown-entry builder starts as a copy of the whole input and shrinks as known
            // addresses are removed; later it gains the auth policies' nested unknown entries.
            unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // parseDefaultable gets the enum's values and class to map the stored flags; when it
            // reports default, the builder keeps its own default, so an absent value and a default
            // parse end in the same state.
            flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SiprtPlainFlag.values(), SiprtPlainFlag.class);

            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            // Addresses are read as sub-stores, not values, matching how store writes them with
            // setStore.
            addressStore = store.getStore(Stores.ADDRESS.getAddress());

            if (addressStore.isPresent()) {
                // A PbRestorationException from SipbnAddress.restore is caught and dropped,
                // leaving address empty while restore goes on with the other fields; the
                // assertedAddress block below follows the same rule.
                try {
                    builder.setAddress(SipbnAddress.restore(addressStore.get()));
                }
                catch (PbRestorationException ex) {
                }
            }

            assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());

            if (assertedAddressStore.isPresent()) {
                try {
                    builder.setAssertedAddress(SipbnAddress.restore(assertedAddressStore.get()));
                }
                catch (PbRestorationException ex) {
                }
            }

            clientAuthPolicyStore = store.getStore(Stores.CLIENT_AUTH_POLICY.getAddress());

            if (clientAuthPolicyStore.isPresent()) {
                final SipdiClientAuthPolicy clientAuthPolicy;
                final PbStore clientAuthPolicyUnknownOptionsStore;

                // Unlike the address blocks, this restore is not wrapped in a try, so anything
                // SipdiClientAuthPolicy.restore throws ends the whole restore.
                clientAuthPolicy = SipdiClientAuthPolicy.restore(clientAuthPolicyStore.get());
                builder.setClientAuthPolicy(clientAuthPolicy);

                // Asks the policy type which of its own nested entries it did not recognise, so
                // they can survive a later store.
                clientAuthPolicyUnknownOptionsStore = SipdiClientAuthPolicy.restoreUnknownOptions(clientAuthPolicyStore.get());

                // Only a non-empty remainder is recorded, under the same address the policy store
                // occupies, so a policy without unknown entries adds nothing to unknownOptions;
                // clientProxyAuthPolicy below follows the same pattern.
                if (!clientAuthPolicyUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.CLIENT_AUTH_POLICY.getAddress(), clientAuthPolicyUnknownOptionsStore);
                }
            }

            clientProxyAuthPolicyStore = store.getStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress());

            if (clientProxyAuthPolicyStore.isPresent()) {
                final SipdiClientAuthPolicy clientProxyAuthPolicy;
                final PbStore clientProxyAuthPolicyUnknownOptionsStore;

                clientProxyAuthPolicy = SipdiClientAuthPolicy.restore(clientProxyAuthPolicyStore.get());
                builder.setClientProxyAuthPolicy(clientProxyAuthPolicy);

                clientProxyAuthPolicyUnknownOptionsStore = SipdiClientAuthPolicy.restoreUnknownOptions(clientProxyAuthPolicyStore.get());

                if (!clientProxyAuthPolicyUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress(), clientProxyAuthPolicyUnknownOptionsStore);
                }
            }

            initialRouteSetStore = store.getStore(Stores.INITIAL_ROUTE_SET.getAddress());

            if (initialRouteSetStore.isPresent()) {
                // Not wrapped in a try, so a failure in SipdiRouteSet.restore ends the whole
                // restore.
                builder.setInitialRouteSet(SipdiRouteSet.restore(initialRouteSetStore.get()));
            }

            // getValue may yield nothing when the key is missing; fromString then gives an empty
            // optional and the builder keeps its empty default. The IRI and domain name fields
            // below follow the same pattern.
            sipstStackName = CsObjectRecordName.fromString(store.getValue(Values.SIPST_STACK_NAME.getAddress()));

            if (sipstStackName.isPresent()) {
                builder.setSipstStackName(sipstStackName);
            }

            flowIri = SipsnIri.fromString(store.getValue(Values.FLOW_IRI.getAddress()));

            if (flowIri.isPresent()) {
                builder.setFlowIri(flowIri);
            }

            optionsIri = SipsnIri.fromString(store.getValue(Values.OPTIONS_IRI.getAddress()));

            if (optionsIri.isPresent()) {
                builder.setOptionsIri(optionsIri);
            }

            // Integer entries go through getValueInt and PbIntUnsigned.fromInt; for example a
            // stored optionsInterval of 5000 sets an explicit 5000, while a missing entry leaves
            // the field default, so store omits it unless defaults are included.
            optionsMaxForwards = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_MAX_FORWARDS.getAddress()));

            if (optionsMaxForwards.isPresent()) {
                builder.setOptionsMaxForwards(optionsMaxForwards.get());
            }

            optionsInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_INTERVAL.getAddress()));

            if (optionsInterval.isPresent()) {
                builder.setOptionsInterval(optionsInterval.get());
            }

            optionsLoadInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.OPTIONS_LOAD_INTERVAL.getAddress()));

            if (optionsLoadInterval.isPresent()) {
                builder.setOptionsLoadInterval(optionsLoadInterval.get());
            }

            lyncMasterDomainName = IdnaDomainName.fromString(store.getValue(Values.LYNC_MASTER_DOMAIN_NAME.getAddress()));

            if (lyncMasterDomainName.isPresent()) {
                builder.setLyncMasterDomainName(lyncMasterDomainName);
            }

            // The three error flag sets are parsed like flags, against the SiprtPlainErrorFlag
            // values, and only a non-default parse is set.
            optionsErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.OPTIONS_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

            if (!optionsErrorFlags.isDefault()) {
                builder.setOptionsErrorFlags(optionsErrorFlags);
            }

            timeoutErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TIMEOUT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

            if (!timeoutErrorFlags.isDefault()) {
                builder.setTimeoutErrorFlags(timeoutErrorFlags);
            }

            transportErrorFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_ERROR_FLAGS.getAddress()), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class);

            if (!transportErrorFlags.isDefault()) {
                builder.setTransportErrorFlags(transportErrorFlags);
            }

            // Read as a sub-store; when present its map restore is not wrapped in a try, so its
            // exceptions reach the caller.
            statusCodeErrorFlagsStore = store.getStore(Stores.STATUS_CODE_ERROR_FLAGS.getAddress());

            if (statusCodeErrorFlagsStore.isPresent()) {
                builder.setStatusCodeErrorFlags(SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.restore(statusCodeErrorFlagsStore.get()));
            }

            // The retry settings convert through PbIntPositive.fromInt rather than PbIntUnsigned,
            // so the retry and options numbers may accept different ranges of stored integers.
            retryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_TIMEOUT.getAddress()));

            if (retryTimeout.isPresent()) {
                builder.setRetryTimeout(retryTimeout.get());
            }

            retryAfterMin = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MIN.getAddress()));

            if (retryAfterMin.isPresent()) {
                builder.setRetryAfterMin(retryAfterMin.get());
            }

            retryAfterMax = PbIntPositive.fromInt(store.getValueInt(Values.RETRY_AFTER_MAX.getAddress()));

            if (retryAfterMax.isPresent()) {
                builder.setRetryAfterMax(retryAfterMax.get());
            }

            // Set last so that the nested unknown entries of both auth policies, added above, are
            // included.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Mirror of the instance fields; build hands each of them over by reference.
         */
        private PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags;

        private PbOptional<SipbnAddress> address;

        private PbOptional<SipbnAddress> assertedAddress;

        private PbOptional<SipdiClientAuthPolicy> clientAuthPolicy;

        private PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy;

        private PbOptional<SipdiRouteSet> initialRouteSet;

        private PbOptional<CsObjectRecordName> sipstStackName;

        private PbOptional<SipsnIri> flowIri;

        private PbOptional<SipsnIri> optionsIri;

        private PbDefaultable<PbIntUnsigned> optionsMaxForwards;

        private PbDefaultable<PbIntUnsigned> optionsInterval;

        private PbDefaultable<PbIntUnsigned> optionsLoadInterval;

        private PbOptional<IdnaDomainName> lyncMasterDomainName;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags;

        private PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags;

        private PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags;

        private PbDefaultable<PbIntPositive> retryTimeout;

        private PbDefaultable<PbIntPositive> retryAfterMin;

        private PbDefaultable<PbIntPositive> retryAfterMax;

        /**
         * Never null: the constructors initialise it and setUnknownOptions rejects null.
         */
        private PbStore unknownOptions;

        /**
         * Every optional starts empty, every defaultable starts default and unknownOptions starts
         * as the empty store, which is the state that store with no defaults turns into an empty
         * output.
         */
        private Builder() {
            super();

            this.flags = PbDefaultable.getDefault();
            this.address = PbOptional.empty();
            this.assertedAddress = PbOptional.empty();
            this.clientAuthPolicy = PbOptional.empty();
            this.clientProxyAuthPolicy = PbOptional.empty();
            this.initialRouteSet = PbOptional.empty();
            this.sipstStackName = PbOptional.empty();
            this.flowIri = PbOptional.empty();
            this.optionsIri = PbOptional.empty();
            this.optionsMaxForwards = PbDefaultable.getDefault();
            this.optionsInterval = PbDefaultable.getDefault();
            this.optionsLoadInterval = PbDefaultable.getDefault();
            this.lyncMasterDomainName = PbOptional.empty();
            this.optionsErrorFlags = PbDefaultable.getDefault();
            this.timeoutErrorFlags = PbDefaultable.getDefault();
            this.transportErrorFlags = PbDefaultable.getDefault();
            this.statusCodeErrorFlags = PbDefaultable.getDefault();
            this.retryTimeout = PbDefaultable.getDefault();
            this.retryAfterMin = PbDefaultable.getDefault();
            this.retryAfterMax = PbDefaultable.getDefault();
            // The shared empty PbStore instance rather than a new store, so default builders share
            // one empty value.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references, which is enough because every field value is immutable
         * and setters replace rather than mutate them.
         */
        private Builder(final SiprtPlainOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.address = source.address;
            this.assertedAddress = source.assertedAddress;
            this.clientAuthPolicy = source.clientAuthPolicy;
            this.clientProxyAuthPolicy = source.clientProxyAuthPolicy;
            this.initialRouteSet = source.initialRouteSet;
            this.sipstStackName = source.sipstStackName;
            this.flowIri = source.flowIri;
            this.optionsIri = source.optionsIri;
            this.optionsMaxForwards = source.optionsMaxForwards;
            this.optionsInterval = source.optionsInterval;
            this.optionsLoadInterval = source.optionsLoadInterval;
            this.lyncMasterDomainName = source.lyncMasterDomainName;
            this.optionsErrorFlags = source.optionsErrorFlags;
            this.timeoutErrorFlags = source.timeoutErrorFlags;
            this.transportErrorFlags = source.transportErrorFlags;
            this.statusCodeErrorFlags = source.statusCodeErrorFlags;
            this.retryTimeout = source.retryTimeout;
            this.retryAfterMin = source.retryAfterMin;
            this.retryAfterMax = source.retryAfterMax;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<PbFlagSet<SiprtPlainFlag>> getFlags() {
            return this.flags;
        }

        /**
         * The only flags setter that can return the field to default, by passing
         * PbDefaultable.getDefault(); the other overloads always wrap an explicit set, even an
         * empty one.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<SiprtPlainFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;

            return this;
        }

        /**
         * Wraps the set with PbDefaultable.of, so the result counts as an explicit value that
         * store writes even without includeDefaults.
         */
        public Builder setFlags(final PbFlagSet<SiprtPlainFlag> flags) {
            return this.setFlags(PbDefaultable.of(flags));
        }

        /**
         * Converts the iterable through PbFlagSet.of without a null check of its own before
         * delegating.
         */
        public Builder setFlags(final Iterable<SiprtPlainFlag> flags) {
            return this.setFlags(PbFlagSet.of(flags));
        }

        /**
         * flag0 and otherFlags are checked here because PbFlagSet.of is called with them before
         * the wrapper setter's null check is reached.
         */
        public Builder setFlags(final SiprtPlainFlag flag0, final SiprtPlainFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<SipbnAddress> getAddress() {
            return this.address;
        }

        /**
         * Passing PbOptional.empty() clears the field; the overload taking SipbnAddress always
         * makes it present.
         */
        public Builder setAddress(final PbOptional<SipbnAddress> address) {
            PbArguments.checkNotNull(address, "address");

            this.address = address;

            return this;
        }

        /**
         * Wraps with PbOptional.of, so the field becomes present; whatever PbOptional.of does with
         * null decides what a null argument does here.
         */
        public Builder setAddress(final SipbnAddress address) {
            return this.setAddress(PbOptional.of(address));
        }

        public PbOptional<SipbnAddress> getAssertedAddress() {
            return this.assertedAddress;
        }

        public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress) {
            PbArguments.checkNotNull(assertedAddress, "assertedAddress");

            this.assertedAddress = assertedAddress;

            return this;
        }

        public Builder setAssertedAddress(final SipbnAddress assertedAddress) {
            return this.setAssertedAddress(PbOptional.of(assertedAddress));
        }

        public PbOptional<SipdiClientAuthPolicy> getClientAuthPolicy() {
            return this.clientAuthPolicy;
        }

        public Builder setClientAuthPolicy(final PbOptional<SipdiClientAuthPolicy> clientAuthPolicy) {
            PbArguments.checkNotNull(clientAuthPolicy, "clientAuthPolicy");

            this.clientAuthPolicy = clientAuthPolicy;

            return this;
        }

        public Builder setClientAuthPolicy(final SipdiClientAuthPolicy clientAuthPolicy) {
            return this.setClientAuthPolicy(PbOptional.of(clientAuthPolicy));
        }

        public PbOptional<SipdiClientAuthPolicy> getClientProxyAuthPolicy() {
            return this.clientProxyAuthPolicy;
        }

        public Builder setClientProxyAuthPolicy(final PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy) {
            PbArguments.checkNotNull(clientProxyAuthPolicy, "clientProxyAuthPolicy");

            this.clientProxyAuthPolicy = clientProxyAuthPolicy;

            return this;
        }

        public Builder setClientProxyAuthPolicy(final SipdiClientAuthPolicy clientProxyAuthPolicy) {
            return this.setClientProxyAuthPolicy(PbOptional.of(clientProxyAuthPolicy));
        }

        public PbOptional<SipdiRouteSet> getInitialRouteSet() {
            return this.initialRouteSet;
        }

        public Builder setInitialRouteSet(final PbOptional<SipdiRouteSet> initialRouteSet) {
            PbArguments.checkNotNull(initialRouteSet, "initialRouteSet");

            this.initialRouteSet = initialRouteSet;

            return this;
        }

        public Builder setInitialRouteSet(final SipdiRouteSet initialRouteSet) {
            return this.setInitialRouteSet(PbOptional.of(initialRouteSet));
        }

        public PbOptional<CsObjectRecordName> getSipstStackName() {
            return this.sipstStackName;
        }

        public Builder setSipstStackName(final PbOptional<CsObjectRecordName> sipstStackName) {
            PbArguments.checkNotNull(sipstStackName, "sipstStackName");

            this.sipstStackName = sipstStackName;

            return this;
        }

        public Builder setSipstStackName(final CsObjectRecordName sipstStackName) {
            return this.setSipstStackName(PbOptional.of(sipstStackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance before wrapping, so text the
         * conversion rejects fails here rather than at build.
         */
        public Builder setSipstStackName(final String sipstStackName) {
            return this.setSipstStackName(CsObjectRecordName.newInstance(sipstStackName));
        }

        public PbOptional<SipsnIri> getFlowIri() {
            return this.flowIri;
        }

        public Builder setFlowIri(final PbOptional<SipsnIri> flowIri) {
            PbArguments.checkNotNull(flowIri, "flowIri");

            this.flowIri = flowIri;

            return this;
        }

        public Builder setFlowIri(final SipsnIri flowIri) {
            return this.setFlowIri(PbOptional.of(flowIri));
        }

        public Builder setFlowIri(final String flowIri) {
            return this.setFlowIri(SipsnIri.newInstance(flowIri));
        }

        public PbOptional<SipsnIri> getOptionsIri() {
            return this.optionsIri;
        }

        public Builder setOptionsIri(final PbOptional<SipsnIri> optionsIri) {
            PbArguments.checkNotNull(optionsIri, "optionsIri");

            this.optionsIri = optionsIri;

            return this;
        }

        public Builder setOptionsIri(final SipsnIri optionsIri) {
            return this.setOptionsIri(PbOptional.of(optionsIri));
        }

        public Builder setOptionsIri(final String optionsIri) {
            return this.setOptionsIri(SipsnIri.newInstance(optionsIri));
        }

        public PbDefaultable<PbIntUnsigned> getOptionsMaxForwards() {
            return this.optionsMaxForwards;
        }

        public Builder setOptionsMaxForwards(final PbDefaultable<PbIntUnsigned> optionsMaxForwards) {
            PbArguments.checkNotNull(optionsMaxForwards, "optionsMaxForwards");

            this.optionsMaxForwards = optionsMaxForwards;

            return this;
        }

        public Builder setOptionsMaxForwards(final PbIntUnsigned optionsMaxForwards) {
            return this.setOptionsMaxForwards(PbDefaultable.of(optionsMaxForwards));
        }

        /**
         * The int overload goes through PbIntUnsigned.valueOf, so the range check of that type
         * applies at the time of the call.
         */
        public Builder setOptionsMaxForwards(final int optionsMaxForwards) {
            return this.setOptionsMaxForwards(PbIntUnsigned.valueOf(optionsMaxForwards));
        }

        public PbDefaultable<PbIntUnsigned> getOptionsInterval() {
            return this.optionsInterval;
        }

        public Builder setOptionsInterval(final PbDefaultable<PbIntUnsigned> optionsInterval) {
            PbArguments.checkNotNull(optionsInterval, "optionsInterval");

            this.optionsInterval = optionsInterval;

            return this;
        }

        public Builder setOptionsInterval(final PbIntUnsigned optionsInterval) {
            return this.setOptionsInterval(PbDefaultable.of(optionsInterval));
        }

        public Builder setOptionsInterval(final int optionsInterval) {
            return this.setOptionsInterval(PbIntUnsigned.valueOf(optionsInterval));
        }

        public PbDefaultable<PbIntUnsigned> getOptionsLoadInterval() {
            return this.optionsLoadInterval;
        }

        public Builder setOptionsLoadInterval(final PbDefaultable<PbIntUnsigned> optionsLoadInterval) {
            PbArguments.checkNotNull(optionsLoadInterval, "optionsLoadInterval");

            this.optionsLoadInterval = optionsLoadInterval;

            return this;
        }

        public Builder setOptionsLoadInterval(final PbIntUnsigned optionsLoadInterval) {
            return this.setOptionsLoadInterval(PbDefaultable.of(optionsLoadInterval));
        }

        public Builder setOptionsLoadInterval(final int optionsLoadInterval) {
            return this.setOptionsLoadInterval(PbIntUnsigned.valueOf(optionsLoadInterval));
        }

        public PbOptional<IdnaDomainName> getLyncMasterDomainName() {
            return this.lyncMasterDomainName;
        }

        public Builder setLyncMasterDomainName(final PbOptional<IdnaDomainName> lyncMasterDomainName) {
            PbArguments.checkNotNull(lyncMasterDomainName, "lyncMasterDomainName");

            this.lyncMasterDomainName = lyncMasterDomainName;

            return this;
        }

        public Builder setLyncMasterDomainName(final IdnaDomainName lyncMasterDomainName) {
            return this.setLyncMasterDomainName(PbOptional.of(lyncMasterDomainName));
        }

        public Builder setLyncMasterDomainName(final String lyncMasterDomainName) {
            return this.setLyncMasterDomainName(IdnaDomainName.newInstance(lyncMasterDomainName));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getOptionsErrorFlags() {
            return this.optionsErrorFlags;
        }

        /**
         * As with flags, passing PbDefaultable.getDefault() is the way back to the DOWN-only
         * default; the other overloads make the value explicit.
         */
        public Builder setOptionsErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> optionsErrorFlags) {
            PbArguments.checkNotNull(optionsErrorFlags, "optionsErrorFlags");

            this.optionsErrorFlags = optionsErrorFlags;

            return this;
        }

        public Builder setOptionsErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> optionsErrorFlags) {
            return this.setOptionsErrorFlags(PbDefaultable.of(optionsErrorFlags));
        }

        public Builder setOptionsErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
            return this.setOptionsErrorFlags(PbFlagSet.of(flags));
        }

        public Builder setOptionsErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return this.setOptionsErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTimeoutErrorFlags() {
            return this.timeoutErrorFlags;
        }

        public Builder setTimeoutErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> timeoutErrorFlags) {
            PbArguments.checkNotNull(timeoutErrorFlags, "timeoutErrorFlags");

            this.timeoutErrorFlags = timeoutErrorFlags;

            return this;
        }

        public Builder setTimeoutErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> timeoutErrorFlags) {
            return this.setTimeoutErrorFlags(PbDefaultable.of(timeoutErrorFlags));
        }

        public Builder setTimeoutErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
            return this.setTimeoutErrorFlags(PbFlagSet.of(flags));
        }

        public Builder setTimeoutErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return this.setTimeoutErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> getTransportErrorFlags() {
            return this.transportErrorFlags;
        }

        public Builder setTransportErrorFlags(final PbDefaultable<PbFlagSet<SiprtPlainErrorFlag>> transportErrorFlags) {
            PbArguments.checkNotNull(transportErrorFlags, "transportErrorFlags");

            this.transportErrorFlags = transportErrorFlags;

            return this;
        }

        public Builder setTransportErrorFlags(final PbFlagSet<SiprtPlainErrorFlag> transportErrorFlags) {
            return this.setTransportErrorFlags(PbDefaultable.of(transportErrorFlags));
        }

        public Builder setTransportErrorFlags(final Iterable<SiprtPlainErrorFlag> flags) {
            return this.setTransportErrorFlags(PbFlagSet.of(flags));
        }

        public Builder setTransportErrorFlags(final SiprtPlainErrorFlag flag0, final SiprtPlainErrorFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return this.setTransportErrorFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> getStatusCodeErrorFlags() {
            return this.statusCodeErrorFlags;
        }

        public Builder setStatusCodeErrorFlags(final PbDefaultable<SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> statusCodeErrorFlags) {
            PbArguments.checkNotNull(statusCodeErrorFlags, "statusCodeErrorFlags");

            this.statusCodeErrorFlags = statusCodeErrorFlags;

            return this;
        }

        /**
         * Any map given here, even one equal to the static default, becomes an explicit value that
         * store writes as a sub-store.
         */
        public Builder setStatusCodeErrorFlags(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap statusCodeErrorFlags) {
            return this.setStatusCodeErrorFlags(PbDefaultable.of(statusCodeErrorFlags));
        }

        public PbDefaultable<PbIntPositive> getRetryTimeout() {
            return this.retryTimeout;
        }

        public Builder setRetryTimeout(final PbDefaultable<PbIntPositive> retryTimeout) {
            PbArguments.checkNotNull(retryTimeout, "retryTimeout");

            this.retryTimeout = retryTimeout;

            return this;
        }

        public Builder setRetryTimeout(final PbIntPositive retryTimeout) {
            return this.setRetryTimeout(PbDefaultable.of(retryTimeout));
        }

        /**
         * Goes through PbIntPositive.valueOf, so the value must satisfy that type; the two
         * retryAfter int setters below work the same way.
         */
        public Builder setRetryTimeout(final int retryTimeout) {
            return this.setRetryTimeout(PbIntPositive.valueOf(retryTimeout));
        }

        public PbDefaultable<PbIntPositive> getRetryAfterMin() {
            return this.retryAfterMin;
        }

        public Builder setRetryAfterMin(final PbDefaultable<PbIntPositive> retryAfterMin) {
            PbArguments.checkNotNull(retryAfterMin, "retryAfterMin");

            this.retryAfterMin = retryAfterMin;

            return this;
        }

        public Builder setRetryAfterMin(final PbIntPositive retryAfterMin) {
            return this.setRetryAfterMin(PbDefaultable.of(retryAfterMin));
        }

        public Builder setRetryAfterMin(final int retryAfterMin) {
            return this.setRetryAfterMin(PbIntPositive.valueOf(retryAfterMin));
        }

        public PbDefaultable<PbIntPositive> getRetryAfterMax() {
            return this.retryAfterMax;
        }

        public Builder setRetryAfterMax(final PbDefaultable<PbIntPositive> retryAfterMax) {
            PbArguments.checkNotNull(retryAfterMax, "retryAfterMax");

            this.retryAfterMax = retryAfterMax;

            return this;
        }

        public Builder setRetryAfterMax(final PbIntPositive retryAfterMax) {
            return this.setRetryAfterMax(PbDefaultable.of(retryAfterMax));
        }

        public Builder setRetryAfterMax(final int retryAfterMax) {
            return this.setRetryAfterMax(PbIntPositive.valueOf(retryAfterMax));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Accepts any store, including one holding known addresses; store merges it after the
         * known fields, so its entries meet whatever store wrote there.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Creates a new instance on each call; the builder stays usable, and later changes to it
         * do not reach instances already built.
         */
        public SiprtPlainOptions build() {
            return new SiprtPlainOptions(this);
        }

        /**
         * Builds a throwaway instance to serialise, so the output matches what build followed by
         * store would give.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * Builds an instance on each call, so the result follows the builder's current fields and
         * changes with every setter that changes a value; don't mutate a builder while it is a key
         * in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal; a builder is never
         * equal to a SiprtPlainOptions.
         */
        @Override
        public boolean equals(final Object obj) {
            final Builder other;

            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            else {
                other = (Builder) obj;
            }

            // Builds both sides, so each comparison constructs two fresh instances whose hash
            // caches start empty and cannot shortcut the field checks.
            return this.build().equals(other.build());
        }

        /**
         * Text of the instance the builder would currently build, produced by the same store call
         * as the instance toString.
         */
        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
