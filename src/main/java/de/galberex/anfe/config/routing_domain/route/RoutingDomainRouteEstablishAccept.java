/*
 * Holds an immutable set of optional route-accept settings (five rewrites, two record names, two
 * status matches, a forwarding flag and an FQDN) and converts it to and from both a PbStore and
 * the TelrtRouteEstablishAccept type. Every instance comes from the nested Builder. The builder's
 * fields start empty, with the flag false, and the private constructor copies them into final
 * fields. store() writes each present setting under an address from one of the two private enums,
 * and Builder.restore reads the same addresses back, so both must agree on the keys. hashCode
 * caches its result in a mutable field, which equals also uses as a shortcut.
 */
package de.galberex.anfe.config.routing_domain.route;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishAccept;
import de.galberex.xzwo.telrt.route.TelrtRouteStatusMatch;

/**
 * Instances have no setters; to get a changed copy, call newBuilder(), edit the builder, then call
 * build().
 */
public class RoutingDomainRouteEstablishAccept {

    /**
     * Built from an untouched Builder, so every optional is empty and forwardTeamsTenantFqdn is
     * false; its store() therefore holds only the boolean entry.
     */
    private static final RoutingDomainRouteEstablishAccept DEFAULT_INSTANCE =
            new RoutingDomainRouteEstablishAccept(Builder.newInstance());

    /**
     * Each PbOptional field is empty when the setting was never given; store() skips empty ones
     * rather than writing a marker for them.
     */
    private final PbOptional<TelrtRewrite> sourceRewrite;
    private final PbOptional<TelrtRewrite> assertedRewrite;
    private final PbOptional<TelrtRewrite> destinationRewrite;
    private final PbOptional<TelrtRewrite> transferrerRewrite;
    private final PbOptional<TelrtRewrite> elinRewrite;
    private final PbOptional<CsObjectRecordName> telephonyStackName;
    private final PbOptional<CsObjectRecordName> forwarderDomainName;
    private final PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch;
    private final PbOptional<TelrtRouteStatusMatch> failoverStatusMatch;
    /**
     * A plain Boolean rather than an optional: the builder defaults it to false and rejects null,
     * so hashCode, equals and store use it without a presence check.
     */
    private final Boolean forwardTeamsTenantFqdn;
    private final PbOptional<TeamssnFqdn> teamsTenantFqdn;
    /**
     * Cached hashCode result, where 0 means not yet computed. It is the only non-final field, so a
     * hash that happens to come out as 0 is recomputed on every call.
     */
    private int hash;

    public static RoutingDomainRouteEstablishAccept getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so keys missing from the store give the same defaults as a
     * fresh builder; a null store is rejected there.
     */
    public static RoutingDomainRouteEstablishAccept restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Field-by-field copy from the TelrtRouteEstablishAccept type; toXzwo performs the reverse
     * mapping.
     */
    public static RoutingDomainRouteEstablishAccept fromXzwo(TelrtRouteEstablishAccept xzwo) {
        return Builder.fromXzwo(xzwo).build();
    }

    /**
     * Private, so every instance passes through a Builder. The builder's field references are
     * copied here, and the builder's setters later replace its own references, so editing the
     * builder does not alter an already built object.
     */
    private RoutingDomainRouteEstablishAccept(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sourceRewrite = builder.sourceRewrite;
        this.assertedRewrite = builder.assertedRewrite;
        this.destinationRewrite = builder.destinationRewrite;
        this.transferrerRewrite = builder.transferrerRewrite;
        this.elinRewrite = builder.elinRewrite;
        this.telephonyStackName = builder.telephonyStackName;
        this.forwarderDomainName = builder.forwarderDomainName;
        this.busyOnBusyStatusMatch = builder.busyOnBusyStatusMatch;
        this.failoverStatusMatch = builder.failoverStatusMatch;
        this.forwardTeamsTenantFqdn = builder.forwardTeamsTenantFqdn;
        this.teamsTenantFqdn = builder.teamsTenantFqdn;
    }

    public PbOptional<TelrtRewrite> getSourceRewrite() {
        return sourceRewrite;
    }

    public PbOptional<TelrtRewrite> getAssertedRewrite() {
        return assertedRewrite;
    }

    public PbOptional<TelrtRewrite> getDestinationRewrite() {
        return destinationRewrite;
    }

    public PbOptional<TelrtRewrite> getTransferrerRewrite() {
        return transferrerRewrite;
    }

    public PbOptional<TelrtRewrite> getElinRewrite() {
        return elinRewrite;
    }

    public PbOptional<CsObjectRecordName> getTelephonyStackName() {
        return telephonyStackName;
    }

    public PbOptional<CsObjectRecordName> getForwarderDomainName() {
        return forwarderDomainName;
    }

    public PbOptional<TelrtRouteStatusMatch> getBusyOnBusyStatusMatch() {
        return busyOnBusyStatusMatch;
    }

    public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
        return failoverStatusMatch;
    }

    public Boolean getForwardTeamsTenantFqdn() {
        return forwardTeamsTenantFqdn;
    }

    public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
        return teamsTenantFqdn;
    }

    /**
     * Serializes into a fresh PbStore. The five rewrites and two status matches become nested
     * stores made by their own store(), and the record names, flag and FQDN become values. For
     * example, the default instance yields a store whose only entry is forwardTeamsTenantFqdn =
     * false.
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        // Absent settings are left out entirely, so Builder.restore finds the address missing and
        // keeps its empty default.
        if (this.sourceRewrite.isPresent()) {
            builder.setStore(Stores.SOURCE_REWRITE.getAddress(), this.sourceRewrite.get().store());
        }

        if (this.assertedRewrite.isPresent()) {
            builder.setStore(
                    Stores.ASSERTED_REWRITE.getAddress(), this.assertedRewrite.get().store());
        }

        if (this.destinationRewrite.isPresent()) {
            builder.setStore(
                    Stores.DESTINATION_REWRITE.getAddress(), this.destinationRewrite.get().store());
        }

        if (this.transferrerRewrite.isPresent()) {
            builder.setStore(
                    Stores.TRANSFERRER_REWRITE.getAddress(), this.transferrerRewrite.get().store());
        }

        if (this.elinRewrite.isPresent()) {
            builder.setStore(Stores.ELIN_REWRITE.getAddress(), this.elinRewrite.get().store());
        }

        // Record names are written as a value, not a nested store, and restore reads them back
        // through CsObjectRecordName.fromString.
        if (this.telephonyStackName.isPresent()) {
            builder.setValue(Values.TEL_STACK_NAME.getAddress(), this.telephonyStackName.get());
        }

        if (this.forwarderDomainName.isPresent()) {
            builder.setValue(Values.FORWARDER_DOMAIN_NAME.getAddress(), this.forwarderDomainName.get());
        }

        if (this.busyOnBusyStatusMatch.isPresent()) {
            builder.setStore(
                    Stores.BUSY_ON_BUSY_STATUS_MATCH.getAddress(),
                    this.busyOnBusyStatusMatch.get().store());
        }

        if (this.failoverStatusMatch.isPresent()) {
            builder.setStore(
                    Stores.FAILOVER_STATUS_MATCH.getAddress(), this.failoverStatusMatch.get().store());
        }
        // Written unconditionally, unlike every other setting, because the flag is never absent on
        // this class.
        builder.setValueBool(Values.FORWARD_TEAMS_TENANT_FQDN.getAddress(), this.forwardTeamsTenantFqdn);
        // Stored as the FQDN's toString() text and parsed back with TeamssnFqdn.fromString in
        // restore, so those two must stay inverse to each other for a round trip to give an equal
        // object.
        if (teamsTenantFqdn.isPresent()) {
            builder.setValue(Values.TEAMS_TEANANT_FQDN.getAddress(), this.teamsTenantFqdn.get().toString());
        }

        return builder.build();
    }

    /**
     * Builds the TelrtRouteEstablishAccept counterpart by handing over each PbOptional as it is,
     * empty ones included; telephonyStackName is passed to that type's setTelStackName.
     */
    public TelrtRouteEstablishAccept toXzwo() {
        TelrtRouteEstablishAccept.Builder builder = TelrtRouteEstablishAccept.Builder.newInstance();
        builder
                .setSourceRewrite(this.getSourceRewrite())
                .setAssertedRewrite(this.getAssertedRewrite())
                .setDestinationRewrite(this.getDestinationRewrite())
                .setTransferrerRewrite(this.getTransferrerRewrite())
                .setElinRewrite(this.getElinRewrite())
                .setTelStackName(this.getTelephonyStackName())
                .setForwarderDomainName(this.getForwarderDomainName())
                .setBusyOnBusyStatusMatch(this.busyOnBusyStatusMatch)
                .setFailoverStatusMatch(this.getFailoverStatusMatch())
                .setForwardTeamsTenantFqdn(this.forwardTeamsTenantFqdn)
                .setTeamsTenantFqdn(this.teamsTenantFqdn);

        return builder.build();
    }

    /**
     * Starts a builder pre-filled with this object's values; this object itself stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all eleven fields in declaration order with multiplier 31, computing once and
     * caching. Starting from 1, after the first field the running value is 31 +
     * sourceRewrite.hashCode(), after the second it is 31 times that plus
     * assertedRewrite.hashCode(), and so on, with int overflow wrapping around.
     */
    @Override
    public int hashCode() {
        int hash = this.hash;

        // Works on a local copy so the cached field is read once and written once per call.
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + this.sourceRewrite.hashCode();
            hash = prime * hash + this.assertedRewrite.hashCode();
            hash = prime * hash + this.destinationRewrite.hashCode();
            hash = prime * hash + this.transferrerRewrite.hashCode();
            hash = prime * hash + this.elinRewrite.hashCode();
            hash = prime * hash + this.telephonyStackName.hashCode();
            hash = prime * hash + this.forwarderDomainName.hashCode();
            hash = prime * hash + this.busyOnBusyStatusMatch.hashCode();
            hash = prime * hash + this.failoverStatusMatch.hashCode();
            hash = prime * hash + this.forwardTeamsTenantFqdn.hashCode();
            hash = prime * hash + this.teamsTenantFqdn.hashCode();
            // A field added to the class needs a step here as well as in equals, both
            // constructors, store, restore and the two Xzwo conversions.
            this.hash = hash;
        }

        return hash;
    }

    /**
     * Compares all eleven fields, so two objects that differ only in forwardTeamsTenantFqdn are
     * unequal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof RoutingDomainRouteEstablishAccept)) {
            return false;
        }

        RoutingDomainRouteEstablishAccept other = (RoutingDomainRouteEstablishAccept) object;

        // Shortcut only when both hashes are already cached: differing cached hashes prove
        // inequality, while equal ones still fall through to the field checks.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.sourceRewrite.equals(other.sourceRewrite)) {
            return false;
        }

        if (!this.assertedRewrite.equals(other.assertedRewrite)) {
            return false;
        }

        if (!this.destinationRewrite.equals(other.destinationRewrite)) {
            return false;
        }

        if (!this.transferrerRewrite.equals(other.transferrerRewrite)) {
            return false;
        }

        if (!this.elinRewrite.equals(other.elinRewrite)) {
            return false;
        }

        if (!this.telephonyStackName.equals(other.telephonyStackName)) {
            return false;
        }

        if (!this.forwarderDomainName.equals(other.forwarderDomainName)) {
            return false;
        }

        if (!this.busyOnBusyStatusMatch.equals(other.busyOnBusyStatusMatch)) {
            return false;
        }

        if (!this.failoverStatusMatch.equals(other.failoverStatusMatch)) {
            return false;
        }

        // forwardTeamsTenantFqdn is not null here, since the builder starts it at false and its
        // setter rejects null.
        if (!forwardTeamsTenantFqdn.equals(other.forwardTeamsTenantFqdn)) {
            return false;
        }


        if (!teamsTenantFqdn.equals(other.teamsTenantFqdn)) {
            return false;
        }


        return true;
    }

    /**
     * Uses the store's text form, so it shows only the settings that store() writes.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Mutable counterpart used by every creation path: newInstance for defaults, copyOf for an
     * existing object, and fromXzwo and restore for the two external forms.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies each getter of the Telrt type into the matching builder setter; getTelStackName
         * feeds setTelephonyStackName.
         */
        public static Builder fromXzwo(TelrtRouteEstablishAccept routeEstablishAccept) {
            Builder builder = Builder.newInstance();
            builder
                    .setSourceRewrite(routeEstablishAccept.getSourceRewrite())
                    .setAssertedRewrite(routeEstablishAccept.getAssertedRewrite())
                    .setDestinationRewrite(routeEstablishAccept.getDestinationRewrite())
                    .setTransferrerRewrite(routeEstablishAccept.getTransferrerRewrite())
                    .setElinRewrite(routeEstablishAccept.getElinRewrite())
                    .setTelephonyStackName(routeEstablishAccept.getTelStackName())
                    .setForwarderDomainName(routeEstablishAccept.getForwarderDomainName())
                    .setBusyOnBusyStatusMatch(routeEstablishAccept.getBusyOnBusyStatusMatch())
                    .setFailoverStatusMatch(routeEstablishAccept.getFailoverStatusMatch())
                    .setForwardTeamsTenantFqdn(routeEstablishAccept.getForwardTeamsTenantFqdn())
                    .setTeamsTenantFqdn(routeEstablishAccept.getTeamsTenantFqdn());
            return builder;
        }

        /**
         * Same result as calling newBuilder() on src; a null src is rejected by the private
         * constructor.
         */
        public static Builder copyOf(RoutingDomainRouteEstablishAccept src) {
            return new Builder(src);
        }

        /**
         * Reads each address in its own block and sets the builder only when something was found,
         * otherwise keeping the builder default. A store with none of the known keys therefore
         * gives a builder that builds an object equal to the default instance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();

            {
                // Nested stores are turned back into TelrtRewrite by its restore, mirroring the
                // store() call used when writing.
                PbOptional<PbStore> optional = store.getStore(Stores.SOURCE_REWRITE.getAddress());
                if (optional.isPresent()) {
                    TelrtRewrite sourceRewrite = TelrtRewrite.restore(optional.get());
                    builder.setSourceRewrite(sourceRewrite);
                }
            }

            {
                PbOptional<PbStore> optional = store.getStore(Stores.ASSERTED_REWRITE.getAddress());
                if (optional.isPresent()) {
                    TelrtRewrite assertedRewrite = TelrtRewrite.restore(optional.get());
                    builder.setAssertedRewrite(assertedRewrite);
                }
            }

            {
                PbOptional<PbStore> optional = store.getStore(Stores.DESTINATION_REWRITE.getAddress());
                if (optional.isPresent()) {
                    TelrtRewrite destinationRewrite = TelrtRewrite.restore(optional.get());
                    builder.setDestinationRewrite(destinationRewrite);
                }
            }

            {
                PbOptional<PbStore> optional = store.getStore(Stores.TRANSFERRER_REWRITE.getAddress());
                if (optional.isPresent()) {
                    TelrtRewrite transferrerRewrite = TelrtRewrite.restore(optional.get());
                    builder.setTransferrerRewrite(transferrerRewrite);
                }
            }

            {
                PbOptional<PbStore> optional = store.getStore(Stores.ELIN_REWRITE.getAddress());
                if (optional.isPresent()) {
                    TelrtRewrite elinRewrite = TelrtRewrite.restore(optional.get());
                    builder.setElinRewrite(elinRewrite);
                }
            }

            {
                // The raw value is handed to CsObjectRecordName.fromString, and only a present
                // result is set, through the PbOptional overload; otherwise telephonyStackName
                // stays empty.
                PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
                if (optional.isPresent()) {
                    builder.setTelephonyStackName(optional);
                }
            }

            {
                PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.FORWARDER_DOMAIN_NAME.getAddress()));
                if (optional.isPresent()) {
                    builder.setForwarderDomainName(optional);
                }
            }

            {
                // Status matches are rebuilt from a nested store in the same way as the rewrites.
                PbOptional<PbStore> optional = store.getStore(Stores.BUSY_ON_BUSY_STATUS_MATCH.getAddress());
                if (optional.isPresent()) {
                    builder.setBusyOnBusyStatusMatch(TelrtRouteStatusMatch.restore(optional.get()));
                }
            }

            {
                PbOptional<PbStore> optional = store.getStore(Stores.FAILOVER_STATUS_MATCH.getAddress());
                if (optional.isPresent()) {
                    builder.setFailoverStatusMatch(TelrtRouteStatusMatch.restore(optional.get()));
                }
            }

            {
                // When the flag is missing the builder keeps false, which matches what store()
                // writes for a default object.
                PbOptional<Boolean> optional = store.getValueBool(Values.FORWARD_TEAMS_TENANT_FQDN.getAddress());
                if (optional.isPresent()) {
                    builder.setForwardTeamsTenantFqdn(optional.get());
                }
            }

            {
                // Parses the text that store() wrote; a result that is not present leaves
                // teamsTenantFqdn empty.
                PbOptional<TeamssnFqdn> optional = TeamssnFqdn.fromString(store.getValue(Values.TEAMS_TEANANT_FQDN.getAddress()));
                if (optional.isPresent()) {
                    builder.setTeamsTenantFqdn(optional);
                }
            }

            // The builder is returned unbuilt so callers can adjust values before build().
            return builder;
        }

        /**
         * Builder defaults: every optional starts empty, which is also what getDefaultInstance and
         * restore of an empty store end up with.
         */
        private PbOptional<TelrtRewrite> sourceRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> assertedRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> destinationRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> transferrerRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> elinRewrite = PbOptional.empty();
        private PbOptional<CsObjectRecordName> telephonyStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> forwarderDomainName = PbOptional.empty();
        private PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch = PbOptional.empty();
        private PbOptional<TelrtRouteStatusMatch> failoverStatusMatch = PbOptional.empty();
        /**
         * Defaults to false rather than null because the class treats this flag as always set.
         */
        private Boolean forwardTeamsTenantFqdn = false;
        private PbOptional<TeamssnFqdn> teamsTenantFqdn = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the references of source's fields; the setters replace these references rather
         * than change them, so editing the builder leaves source's fields as they were.
         */
        private Builder(RoutingDomainRouteEstablishAccept source) {
            PbArguments.checkNotNull(source, "source");
            this.sourceRewrite = source.sourceRewrite;
            this.assertedRewrite = source.assertedRewrite;
            this.destinationRewrite = source.destinationRewrite;
            this.transferrerRewrite = source.transferrerRewrite;
            this.elinRewrite = source.elinRewrite;
            this.telephonyStackName = source.telephonyStackName;
            this.forwarderDomainName = source.forwarderDomainName;
            this.busyOnBusyStatusMatch = source.busyOnBusyStatusMatch;
            this.failoverStatusMatch = source.failoverStatusMatch;
            this.forwardTeamsTenantFqdn = source.forwardTeamsTenantFqdn;
            this.teamsTenantFqdn = source.teamsTenantFqdn;
        }

        public PbOptional<TelrtRewrite> getSourceRewrite() {
            return this.sourceRewrite;
        }

        /**
         * Null is rejected; pass PbOptional.empty() to clear the setting.
         */
        public Builder setSourceRewrite(PbOptional<TelrtRewrite> sourceRewrite) {
            PbArguments.checkNotNull(sourceRewrite, "sourceRewrite");
            this.sourceRewrite = sourceRewrite;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of; every optional setting
         * below follows the same pattern.
         */
        public Builder setSourceRewrite(TelrtRewrite sourceRewrite) {
            return this.setSourceRewrite(PbOptional.of(sourceRewrite));
        }

        public PbOptional<TelrtRewrite> getAssertedRewrite() {
            return this.assertedRewrite;
        }

        public Builder setAssertedRewrite(PbOptional<TelrtRewrite> assertedRewrite) {
            PbArguments.checkNotNull(assertedRewrite, "assertedRewrite");
            this.assertedRewrite = assertedRewrite;
            return this;
        }

        public Builder setAssertedRewrite(TelrtRewrite assertedRewrite) {
            return this.setAssertedRewrite(PbOptional.of(assertedRewrite));
        }

        public PbOptional<TelrtRewrite> getDestinationRewrite() {
            return this.destinationRewrite;
        }

        public Builder setDestinationRewrite(PbOptional<TelrtRewrite> destinationRewrite) {
            PbArguments.checkNotNull(destinationRewrite, "destinationRewrite");
            this.destinationRewrite = destinationRewrite;
            return this;
        }

        public Builder setDestinationRewrite(TelrtRewrite destinationRewrite) {
            return this.setDestinationRewrite(PbOptional.of(destinationRewrite));
        }

        public PbOptional<TelrtRewrite> getTransferrerRewrite() {
            return this.transferrerRewrite;
        }

        public Builder setTransferrerRewrite(PbOptional<TelrtRewrite> transferrerRewrite) {
            PbArguments.checkNotNull(transferrerRewrite, "transferrerRewrite");
            this.transferrerRewrite = transferrerRewrite;
            return this;
        }

        public Builder setTransferrerRewrite(TelrtRewrite transferrerRewrite) {
            return this.setTransferrerRewrite(PbOptional.of(transferrerRewrite));
        }

        public PbOptional<TelrtRewrite> getElinRewrite() {
            return this.elinRewrite;
        }

        public Builder setElinRewrite(PbOptional<TelrtRewrite> elinRewrite) {
            PbArguments.checkNotNull(elinRewrite, "elinRewrite");
            this.elinRewrite = elinRewrite;
            return this;
        }

        public Builder setElinRewrite(TelrtRewrite elinRewrite) {
            return this.setElinRewrite(PbOptional.of(elinRewrite));
        }

        public PbOptional<CsObjectRecordName> getTelephonyStackName() {
            return this.telephonyStackName;
        }

        /**
         * The parameter is named telStackName after the Telrt field and the store key, but it sets
         * telephonyStackName.
         */
        public Builder setTelephonyStackName(PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telephonyStackName = telStackName;
            return this;
        }

        public Builder setTelephonyStackName(CsObjectRecordName telStackName) {
            return this.setTelephonyStackName(PbOptional.of(telStackName));
        }

        public PbOptional<CsObjectRecordName> getForwarderDomainName() {
            return this.forwarderDomainName;
        }

        public Builder setForwarderDomainName(
                PbOptional<CsObjectRecordName> forwarderDomainName) {
            PbArguments.checkNotNull(forwarderDomainName, "forwarderDomainName");
            this.forwarderDomainName = forwarderDomainName;
            return this;
        }

        public Builder setForwarderDomainName(CsObjectRecordName forwarderDomainName) {
            return this.setForwarderDomainName(PbOptional.of(forwarderDomainName));
        }

        public PbOptional<TelrtRouteStatusMatch> getBusyOnBusyStatusMatch() {
            return this.busyOnBusyStatusMatch;
        }

        public Builder setBusyOnBusyStatusMatch(
                PbOptional<TelrtRouteStatusMatch> busyOnBusyStatusMatch) {
            PbArguments.checkNotNull(busyOnBusyStatusMatch, "busyOnBusyStatusMatch");
            this.busyOnBusyStatusMatch = busyOnBusyStatusMatch;
            return this;
        }

        public Builder setBusyOnBusyStatusMatch(TelrtRouteStatusMatch busyOnBusyStatusMatch) {
            return this.setBusyOnBusyStatusMatch(PbOptional.of(busyOnBusyStatusMatch));
        }

        public PbOptional<TelrtRouteStatusMatch> getFailoverStatusMatch() {
            return this.failoverStatusMatch;
        }

        public Builder setFailoverStatusMatch(PbOptional<TelrtRouteStatusMatch> failoverStatusMatch) {
            PbArguments.checkNotNull(failoverStatusMatch, "failoverStatusMatch");
            this.failoverStatusMatch = failoverStatusMatch;
            return this;
        }

        public Builder setFailoverStatusMatch(TelrtRouteStatusMatch failoverStatusMatch) {
            return this.setFailoverStatusMatch(PbOptional.of(failoverStatusMatch));
        }

        public Boolean getForwardTeamsTenantFqdn() {
            return forwardTeamsTenantFqdn;
        }

        /**
         * Null is rejected, which keeps the non-null rule that hashCode, equals and store rely on.
         */
        public Builder setForwardTeamsTenantFqdn(Boolean forwardTeamsTenantFqdn) {
            PbArguments.checkNotNull(forwardTeamsTenantFqdn, "forwardTeamsTenantFqdn");
            this.forwardTeamsTenantFqdn = forwardTeamsTenantFqdn;
            return this;
        }

        public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
            return teamsTenantFqdn;
        }

        /**
         * Null is rejected; PbOptional.empty() removes the FQDN so that store() omits its key.
         */
        public Builder setTeamsTenantFqdn(PbOptional<TeamssnFqdn> teamsTenantFqdn) {
            PbArguments.checkNotNull(teamsTenantFqdn, "teamsTenantFqdn");
            this.teamsTenantFqdn = teamsTenantFqdn;
            return this;
        }

        public Builder setTeamsTenantFqdn(TeamssnFqdn teamsTenantFqdn) {
            return setTeamsTenantFqdn(PbOptional.of(teamsTenantFqdn));
        }

        /**
         * Each call creates a new immutable snapshot of the current builder state, and the builder
         * can still be edited afterwards.
         */
        public RoutingDomainRouteEstablishAccept build() {
            return new RoutingDomainRouteEstablishAccept(this);
        }

        /**
         * Builds a snapshot only to serialize it, so the result reflects the builder's state at
         * the moment of the call.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a freshly built object and caches nothing, so the value changes whenever a
         * setter changes the builder.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the objects they would build right now are equal; comparing
         * a builder with a built object returns false because that object is not a Builder.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (!(object instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) object;
            return this.build().equals(other.build());
        }

        /**
         * Same text as build().toString(), that is, the store text of the current state.
         */
        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Addresses of settings kept as nested PbStores, each used once by store() and once by
     * Builder.restore. Renaming an address string changes the stored format, and restore then
     * falls back to the default for stores written under the old name.
     */
    private enum Stores implements PbStoreField {
        SOURCE_REWRITE("sourceRewrite"),
        ASSERTED_REWRITE("assertedRewrite"),
        DESTINATION_REWRITE("destinationRewrite"),
        TRANSFERRER_REWRITE("transferrerRewrite"),
        ELIN_REWRITE("elinRewrite"),
        BUSY_ON_BUSY_STATUS_MATCH("busyOnBusyStatusMatch"),
        FAILOVER_STATUS_MATCH("failoverStatusMatch");

        private final PbStoreAddress address;

        /**
         * Each constant wraps its address text into a PbStoreAddress once, when the enum is
         * initialized.
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Addresses of settings stored as plain values rather than nested stores; the same
     * write-and-read pairing applies here as for Stores.
     */
    private enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName"),
        FORWARDER_DOMAIN_NAME("forwarderDomainName"),
        FORWARD_TEAMS_TENANT_FQDN("forwardTeamsTenantFqdn"),
        TEAMS_TEANANT_FQDN("teamsTenantFqdn");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
