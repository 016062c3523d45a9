/*
 * Holds routing options for two route kinds, named cloud and SBA in the code, plus one flag and a
 * store of unrecognized keys, and converts them between three forms: a key-value PbStore, the
 * TelteamsStackOptions type and this class. Values are gathered in the nested Builder, which
 * starts from defaults, a copy, a store or a TelteamsStackOptions; build() then snapshots the
 * builder's fields into a new instance with final fields. The Values enum supplies the store
 * address for each key, and both store() and Builder.restore() go through it, so the two must stay
 * in step. Equality and hashing cover all ten fields, including the unknown options.
 */
package de.galberex.anfe.config.ms_teams_connectivity;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.telteams.stack.TelteamsStackCloudEnvironment;
import de.galberex.xzwo.telteams.stack.TelteamsStackCloudRoute;
import de.galberex.xzwo.telteams.stack.TelteamsStackOptions;
import de.galberex.xzwo.telteams.stack.TelteamsStackSbaRoute;

public final class MsTeamsConnectivityOptions {

    /**
     * Built from a fresh Builder, so it carries exactly the builder defaults; getDefaultInstance
     * returns this same object on every call.
     */
    private static final MsTeamsConnectivityOptions DEFAULT_INSTANCE = new MsTeamsConnectivityOptions(Builder
            .newInstance());

    public static MsTeamsConnectivityOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build: keys missing from the store keep their
     * defaults, and keys not named in Values end up in the unknown options.
     */
    public static MsTeamsConnectivityOptions restore(PbStore store) {
        return Builder
                .restore(store)
                .build();
    }

    /**
     * Shortcut for Builder.fromXzwo followed by build, copying each option across from the stack
     * type.
     */
    public static MsTeamsConnectivityOptions fromXzwo(TelteamsStackOptions options) {
        return Builder
                .fromXzwo(options)
                .build();
    }

    private final TelteamsStackCloudRoute cloudRoute;

    /**
     * Empty means no name was given; store() then leaves out the key entirely rather than writing
     * an empty value, and the other optional fields follow the same rule.
     */
    private final PbOptional<CsObjectRecordName> cloudSipNodeName;

    private final TelteamsStackCloudEnvironment cloudAutomaticEnvironment;

    private final PbOptional<CsObjectRecordName> cloudExplicitRouteName;

    private final TelteamsStackSbaRoute sbaRoute;

    private final PbOptional<CsObjectRecordName> sbaSipNodeName;

    private final PbOptional<SipsnIri> sbaAutomaticRouteIri;

    private final PbOptional<CsObjectRecordName> sbaExplicitRouteName;

    private final boolean tweakRouteIncoming;

    /**
     * Keys from a restored store that no Values constant names; store() writes them back and
     * toXzwoBuilder passes them on, so unrecognized settings survive a restore followed by a save.
     */
    private final PbStore unknownOptions;

    /**
     * Cache for hashCode, where 0 means not yet computed. Two threads may both compute it, which
     * does no harm because every field it reads is final and an int write is atomic.
     */
    private int hash;

    /**
     * Copies the builder's current values; the builder's setters reassign the builder's own
     * fields, so later changes to it never reach an instance already built. Only the builder
     * itself is null-checked here, because the builder's constructors and setters already keep
     * each of its fields non-null.
     */
    private MsTeamsConnectivityOptions(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.cloudRoute = builder.cloudRoute;
        this.cloudSipNodeName = builder.cloudSipNodeName;
        this.cloudAutomaticEnvironment = builder.cloudAutomaticEnvironment;
        this.cloudExplicitRouteName = builder.cloudExplicitRouteName;
        this.sbaRoute = builder.sbaRoute;
        this.sbaSipNodeName = builder.sbaSipNodeName;
        this.sbaAutomaticRouteIri = builder.sbaAutomaticRouteIri;
        this.sbaExplicitRouteName = builder.sbaExplicitRouteName;
        this.tweakRouteIncoming = builder.tweakRouteIncoming;
        this.unknownOptions = builder.unknownOptions;
    }

    public TelteamsStackCloudRoute getCloudRoute() {
        return cloudRoute;
    }

    public PbOptional<CsObjectRecordName> getCloudSipNodeName() {
        return cloudSipNodeName;
    }

    public TelteamsStackCloudEnvironment getCloudAutomaticEnvironment() {
        return cloudAutomaticEnvironment;
    }

    public PbOptional<CsObjectRecordName> getCloudExplicitRouteName() {
        return cloudExplicitRouteName;
    }

    public TelteamsStackSbaRoute getSbaRoute() {
        return sbaRoute;
    }

    public PbOptional<CsObjectRecordName> getSbaSipNodeName() {
        return sbaSipNodeName;
    }

    public PbOptional<SipsnIri> getSbaAutomaticRouteIri() {
        return sbaAutomaticRouteIri;
    }

    public PbOptional<CsObjectRecordName> getSbaExplicitRouteName() {
        return sbaExplicitRouteName;
    }

    public boolean isTweakRouteIncoming() {
        return tweakRouteIncoming;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes the four non-optional values every time and each optional value only when present,
     * then merges the unknown options last. With builder defaults the result holds just
     * cloudRoute, cloudAutomaticEnvironment, sbaRoute and tweakRouteIncoming, the last as false.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(
                Values.CLOUD_ROUTE.getAddress(),
                cloudRoute);
        if (cloudSipNodeName.isPresent()) {
            storeBuilder.setValue(
                    Values.CLOUD_TELSIP_STACK_NAME.getAddress(),
                    cloudSipNodeName.get());
        }
        storeBuilder.setValue(
                Values.CLOUD_AUTOMATIC_ENVIRONMENT.getAddress(),
                cloudAutomaticEnvironment);
        if (cloudExplicitRouteName.isPresent()) {
            storeBuilder.setValue(
                    Values.CLOUD_EXPLICIT_ROUTE_NAME.getAddress(),
                    cloudExplicitRouteName.get());
        }
        storeBuilder.setValue(
                Values.SBA_ROUTE.getAddress(),
                sbaRoute);
        if (sbaSipNodeName.isPresent()) {
            storeBuilder.setValue(
                    Values.SBA_TELSIP_STACK_NAME.getAddress(),
                    sbaSipNodeName.get());
        }
        if (sbaAutomaticRouteIri.isPresent()) {
            storeBuilder.setValue(
                    Values.SBA_AUTOMATIC_ROUTE_IRI.getAddress(),
                    sbaAutomaticRouteIri.get());
        }
        if (sbaExplicitRouteName.isPresent()) {
            storeBuilder.setValue(
                    Values.SBA_EXPLICIT_ROUTE_NAME.getAddress(),
                    sbaExplicitRouteName.get());
        }
        storeBuilder.setValueBool(
                Values.TWEAK_ROUTE_INCOMING.getAddress(),
                tweakRouteIncoming);
        // Merged after the known keys; for options produced by restore(), every Values address has
        // been stripped from the unknown options, so in a round trip the two key sets do not
        // overlap.
        storeBuilder.merge(
                unknownOptions,
                true);
        return storeBuilder.build();
    }

    /**
     * Maps each field onto the stack builder: the optional names go across as PbOptional values
     * unchanged, while the automatic route IRI is passed in string form and only when present,
     * otherwise the stack builder keeps its own setting. The builder is returned unbuilt so
     * callers can adjust it before building.
     */
    public TelteamsStackOptions.Builder toXzwoBuilder() {
        TelteamsStackOptions.Builder builder = TelteamsStackOptions.Builder.newInstance();
        builder
                .setCloudRoute(cloudRoute)
                .setCloudTelsipStackName(cloudSipNodeName)
                .setCloudAutomaticEnvironment(cloudAutomaticEnvironment)
                .setCloudExplicitRouteName(cloudExplicitRouteName)
                .setSbaRoute(sbaRoute)
                .setSbaTelsipStackName(sbaSipNodeName)
                .setSbaExplicitRouteName(sbaExplicitRouteName)
                .setTweakRouteIncoming(tweakRouteIncoming)
                .setUnknownOptions(unknownOptions);
        if (sbaAutomaticRouteIri.isPresent()) {
            builder.setSbaAutomaticRouteIri(sbaAutomaticRouteIri.get().toString());
        }
        return builder;
    }

    public TelteamsStackOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Starts a builder holding this instance's values; changing that builder leaves this instance
     * as it is.
     */
    public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Folds each field in as 31 * result + fieldHash, starting from 1 and in declaration order;
     * after the first field, for example, the result is 31 + cloudRoute.hashCode(). The value is
     * cached in hash, and if the sum happens to be 0 it is recomputed on each call with the same
     * answer. Any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + cloudRoute.hashCode();
            result = prime * result + cloudSipNodeName.hashCode();
            result = prime * result + cloudAutomaticEnvironment.hashCode();
            result = prime * result + cloudExplicitRouteName.hashCode();
            result = prime * result + sbaRoute.hashCode();
            result = prime * result + sbaSipNodeName.hashCode();
            result = prime * result + sbaAutomaticRouteIri.hashCode();
            result = prime * result + sbaExplicitRouteName.hashCode();
            // Booleans.hashCode gives 1231 for true and 1237 for false, the same as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(tweakRouteIncoming);
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Compares all ten fields in the same order as hashCode; because the class is final, the
     * instanceof check cannot admit a subclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsConnectivityOptions)) {
            return false;
        }
        MsTeamsConnectivityOptions other = (MsTeamsConnectivityOptions) obj;

        // Equal objects must have equal hash codes, so two cached hashes that differ prove
        // inequality without comparing fields; if either hash is still 0, the full field
        // comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!cloudRoute.equals(other.cloudRoute)) {
            return false;
        }
        if (!cloudSipNodeName.equals(other.cloudSipNodeName)) {
            return false;
        }
        if (!cloudAutomaticEnvironment.equals(other.cloudAutomaticEnvironment)) {
            return false;
        }
        if (!cloudExplicitRouteName.equals(other.cloudExplicitRouteName)) {
            return false;
        }
        if (!sbaRoute.equals(other.sbaRoute)) {
            return false;
        }
        if (!sbaSipNodeName.equals(other.sbaSipNodeName)) {
            return false;
        }
        if (!sbaAutomaticRouteIri.equals(other.sbaAutomaticRouteIri)) {
            return false;
        }
        if (!sbaExplicitRouteName.equals(other.sbaExplicitRouteName)) {
            return false;
        }
        if (tweakRouteIncoming != other.tweakRouteIncoming) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * The text form is the store form, so it shows the same keys store() writes.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Each constant maps a store key name to a PbStoreAddress used by store() and
     * Builder.restore(); restore also removes every one of these addresses from the unknown
     * options.
     */
    public enum Values implements PbStoreField {

        /**
         * store() never writes this address and restore() never reads it, yet restore deletes it
         * along with the other Values addresses, so a value stored under this key is neither
         * restored nor kept among the unknown options.
         */
        SIP_NODE_NAME("sipNodeName"),

        CLOUD_ROUTE("cloudRoute"),

        /**
         * The constant name and its key string differ; stored data follows the quoted string, so
         * renaming the constant leaves stored data readable while changing the string does not.
         */
        CLOUD_TELSIP_STACK_NAME("cloudSipNodeName"),

        CLOUD_AUTOMATIC_ENVIRONMENT("cloudAutomaticEnvironment"),

        CLOUD_EXPLICIT_ROUTE_NAME("cloudExplicitRouteName"),

        SBA_ROUTE("sbaRoute"),

        SBA_TELSIP_STACK_NAME("sbaSipNodeName"),

        SBA_AUTOMATIC_ROUTE_IRI("sbaAutomaticRouteIri"),

        SBA_EXPLICIT_ROUTE_NAME("sbaExplicitRouteName"),

        TWEAK_ROUTE_INCOMING("tweakRouteIncoming");

        private final PbStoreAddress address;

        /**
         * The string becomes an address once, when the enum class initializes.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Mutable, chainable builder whose setters reject null and return this builder. Its store,
     * toXzwo, hashCode, equals and toString methods build a new instance on every call and
     * delegate to it.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsTeamsConnectivityOptions source) {
            return new Builder(source);
        }

        /**
         * Parses each known key with the matching type's fromString, and where the result is empty
         * the builder keeps its default for that field. A store holding only a parseable
         * cloudRoute, for example, yields that route with defaults everywhere else and an empty
         * unknown-options store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Starts from a copy of the whole store and deletes every Values address from it, so
            // only keys this class does not know remain as unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            PbOptional<TelteamsStackCloudRoute> cloudRoute = TelteamsStackCloudRoute.fromString(store.getValue(Values.CLOUD_ROUTE.getAddress()));
            if (cloudRoute.isPresent()) {
                builder.setCloudRoute(cloudRoute.get());
            }
            PbOptional<CsObjectRecordName> cloudTelSipStackName = CsObjectRecordName.fromString(store.getValue(Values.CLOUD_TELSIP_STACK_NAME.getAddress()));
            if (cloudTelSipStackName.isPresent()) {
                builder.setCloudSipNodeName(cloudTelSipStackName);
            }
            PbOptional<TelteamsStackCloudEnvironment> cloudAutomaticEnvironment = TelteamsStackCloudEnvironment.fromString(store.getValue(Values.CLOUD_AUTOMATIC_ENVIRONMENT.getAddress()));
            if (cloudAutomaticEnvironment.isPresent()) {
                builder.setCloudAutomaticEnvironment(cloudAutomaticEnvironment.get());
            }
            PbOptional<CsObjectRecordName> cloudExplicitRouteName = CsObjectRecordName.fromString(store.getValue(Values.CLOUD_EXPLICIT_ROUTE_NAME.getAddress()));
            if (cloudExplicitRouteName.isPresent()) {
                builder.setCloudExplicitRouteName(cloudExplicitRouteName);
            }
            PbOptional<TelteamsStackSbaRoute> sbaRoute = TelteamsStackSbaRoute.fromString(store.getValue(Values.SBA_ROUTE.getAddress()));
            if (sbaRoute.isPresent()) {
                builder.setSbaRoute(sbaRoute.get());
            }
            PbOptional<CsObjectRecordName> sbaSipNodeName = CsObjectRecordName.fromString(store.getValue(Values.SBA_TELSIP_STACK_NAME.getAddress()));
            if (sbaSipNodeName.isPresent()) {
                builder.setSbaSipNodeName(sbaSipNodeName);
            }
            PbOptional<SipsnIri> sbaAutomaticRouteIri = SipsnIri.fromString(store.getValue(Values.SBA_AUTOMATIC_ROUTE_IRI.getAddress()));
            if (sbaAutomaticRouteIri.isPresent()) {
                builder.setSbaAutomaticRouteIri(sbaAutomaticRouteIri);
            }
            PbOptional<CsObjectRecordName> sbaExplicitRouteName = CsObjectRecordName.fromString(store.getValue(Values.SBA_EXPLICIT_ROUTE_NAME.getAddress()));
            if (sbaExplicitRouteName.isPresent()) {
                builder.setSbaExplicitRouteName(sbaExplicitRouteName);
            }
            // The flag is read with getValueBool rather than a fromString parse, matching store(),
            // which writes it with setValueBool.
            PbOptional<Boolean> tweakRouteIncoming = store.getValueBool(Values.TWEAK_ROUTE_INCOMING.getAddress());
            if (tweakRouteIncoming.isPresent()) {
                builder.setTweakRouteIncoming(tweakRouteIncoming.get());
            }
            // Always set, even when no unknown keys remain, so a restored builder never carries
            // unknown options from an earlier state.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Copies every option from the stack type through the public setters, so each value gets
         * the same null check as a direct setter call.
         */
        public static Builder fromXzwo(TelteamsStackOptions options) {
            return Builder.newInstance()
                    .setCloudRoute(options.getCloudRoute())
                    .setCloudSipNodeName(options.getCloudTelsipStackName())
                    .setCloudAutomaticEnvironment(options.getCloudAutomaticEnvironment())
                    .setCloudExplicitRouteName(options.getCloudExplicitRouteName())
                    .setSbaRoute(options.getSbaRoute())
                    .setSbaSipNodeName(options.getSbaTelsipStackName())
                    .setSbaAutomaticRouteIri(options.getSbaAutomaticRouteIri())
                    .setSbaExplicitRouteName(options.getSbaExplicitRouteName())
                    .setTweakRouteIncoming(options.isTweakRouteIncoming())
                    .setUnknownOptions(options.getUnknownOptions());
        }

        private TelteamsStackCloudRoute cloudRoute;

        private PbOptional<CsObjectRecordName> cloudSipNodeName;

        private TelteamsStackCloudEnvironment cloudAutomaticEnvironment;

        private PbOptional<CsObjectRecordName> cloudExplicitRouteName;

        private TelteamsStackSbaRoute sbaRoute;

        private PbOptional<CsObjectRecordName> sbaSipNodeName;

        private PbOptional<SipsnIri> sbaAutomaticRouteIri;

        private PbOptional<CsObjectRecordName> sbaExplicitRouteName;

        private boolean tweakRouteIncoming;

        private PbStore unknownOptions;

        /**
         * Defaults: automatic cloud route with the environment constant set here, SBA route
         * disabled, every optional name and the IRI empty, the flag off and no unknown options.
         */
        private Builder() {
            super();
            cloudRoute = TelteamsStackCloudRoute.AUTOMATIC;
            cloudSipNodeName = PbOptional.empty();
            cloudAutomaticEnvironment = TelteamsStackCloudEnvironment.OFFICE365;
            cloudExplicitRouteName = PbOptional.empty();
            sbaRoute = TelteamsStackSbaRoute.DISABLED;
            sbaSipNodeName = PbOptional.empty();
            sbaAutomaticRouteIri = PbOptional.empty();
            sbaExplicitRouteName = PbOptional.empty();
            tweakRouteIncoming = false;
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over each field of source into a new builder; source is left untouched because
         * later setters only reassign the builder's fields.
         */
        private Builder(MsTeamsConnectivityOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.cloudRoute = source.cloudRoute;
            this.cloudSipNodeName = source.cloudSipNodeName;
            this.cloudAutomaticEnvironment = source.cloudAutomaticEnvironment;
            this.cloudExplicitRouteName = source.cloudExplicitRouteName;
            this.sbaRoute = source.sbaRoute;
            this.sbaSipNodeName = source.sbaSipNodeName;
            this.sbaAutomaticRouteIri = source.sbaAutomaticRouteIri;
            this.sbaExplicitRouteName = source.sbaExplicitRouteName;
            this.tweakRouteIncoming = source.tweakRouteIncoming;
            this.unknownOptions = source.unknownOptions;
        }

        public TelteamsStackCloudRoute getCloudRoute() {
            return cloudRoute;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudRoute(TelteamsStackCloudRoute cloudRoute) {
            PbArguments.checkNotNull(cloudRoute, "cloudRoute");
            this.cloudRoute = cloudRoute;
            return this;
        }

        public PbOptional<CsObjectRecordName> getCloudSipNodeName() {
            return cloudSipNodeName;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudSipNodeName(
                PbOptional<CsObjectRecordName> cloudTelsipStackName) {
            PbArguments.checkNotNull(cloudTelsipStackName, "cloudTelsipStackName");
            this.cloudSipNodeName = cloudTelsipStackName;
            return this;
        }

        /**
         * Convenience overload that wraps the single name with PbOptional.of and delegates to the
         * optional-taking setter; the other single-value setters below follow the same pattern.
         */
        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudSipNodeName(CsObjectRecordName cloudTelsipStackName) {
            return setCloudSipNodeName(PbOptional.of(cloudTelsipStackName));
        }

        public TelteamsStackCloudEnvironment getCloudAutomaticEnvironment() {
            return cloudAutomaticEnvironment;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudAutomaticEnvironment(
                TelteamsStackCloudEnvironment cloudAutomaticEnvironment) {
            PbArguments.checkNotNull(cloudAutomaticEnvironment, "cloudAutomaticEnvironment");
            this.cloudAutomaticEnvironment = cloudAutomaticEnvironment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getCloudExplicitRouteName() {
            return cloudExplicitRouteName;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudExplicitRouteName(
                PbOptional<CsObjectRecordName> cloudExplicitRouteName) {
            PbArguments.checkNotNull(cloudExplicitRouteName, "cloudExplicitRouteName");
            this.cloudExplicitRouteName = cloudExplicitRouteName;
            return this;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setCloudExplicitRouteName(CsObjectRecordName cloudExplicitRouteName) {
            return setCloudExplicitRouteName(PbOptional.of(cloudExplicitRouteName));
        }

        public TelteamsStackSbaRoute getSbaRoute() {
            return sbaRoute;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaRoute(TelteamsStackSbaRoute sbaRoute) {
            PbArguments.checkNotNull(sbaRoute, "sbaRoute");
            this.sbaRoute = sbaRoute;
            return this;
        }

        public PbOptional<CsObjectRecordName> getSbaSipNodeName() {
            return sbaSipNodeName;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaSipNodeName(
                PbOptional<CsObjectRecordName> sbaTelsipStackName) {
            PbArguments.checkNotNull(sbaTelsipStackName, "sbaTelsipStackName");
            this.sbaSipNodeName = sbaTelsipStackName;
            return this;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaSipNodeName(CsObjectRecordName sbaTelsipStackName) {
            return setSbaSipNodeName(PbOptional.of(sbaTelsipStackName));
        }

        public PbOptional<SipsnIri> getSbaAutomaticRouteIri() {
            return sbaAutomaticRouteIri;
        }

        /**
         * Accepts an empty optional to clear the IRI; restore() calls this only when the stored
         * text parses to an IRI.
         */
        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaAutomaticRouteIri(
                PbOptional<SipsnIri> sbaAutomaticRouteIri) {
            PbArguments.checkNotNull(sbaAutomaticRouteIri, "sbaAutomaticRouteIri");
            this.sbaAutomaticRouteIri = sbaAutomaticRouteIri;
            return this;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaAutomaticRouteIri(SipsnIri sbaAutomaticRouteIri) {
            return setSbaAutomaticRouteIri(PbOptional.of(sbaAutomaticRouteIri));
        }

        public PbOptional<CsObjectRecordName> getSbaExplicitRouteName() {
            return sbaExplicitRouteName;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaExplicitRouteName(
                PbOptional<CsObjectRecordName> sbaExplicitRouteName) {
            PbArguments.checkNotNull(sbaExplicitRouteName, "sbaExplicitRouteName");
            this.sbaExplicitRouteName = sbaExplicitRouteName;
            return this;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setSbaExplicitRouteName(CsObjectRecordName sbaExplicitRouteName) {
            return setSbaExplicitRouteName(PbOptional.of(sbaExplicitRouteName));
        }

        public boolean isTweakRouteIncoming() {
            return tweakRouteIncoming;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setTweakRouteIncoming(boolean tweakRouteIncoming) {
            PbArguments.checkNotNull(tweakRouteIncoming, "tweakRouteIncoming");
            this.tweakRouteIncoming = tweakRouteIncoming;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call gives a new instance from the current values, and the builder stays usable for
         * further changes and builds.
         */
        public MsTeamsConnectivityOptions build() {
            return new MsTeamsConnectivityOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public de.galberex.xzwo.telteams.stack.TelteamsStackOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public TelteamsStackOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * The hash follows the builder's current values and changes whenever a setter runs, so a
         * builder must not be changed while it sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
