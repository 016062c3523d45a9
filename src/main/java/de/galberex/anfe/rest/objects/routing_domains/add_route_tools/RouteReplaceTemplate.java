/*
 * Immutable settings for what a telephony route does with a matched call: either reject it, or
 * accept it through a forwarder domain that is created new, taken from a reference (and optionally
 * adjusted), or left out. Instances are made only through the nested Builder. They round-trip
 * through a PbStore keyed by the Values enum via store and Builder.restore. toTelrtRouteReplace
 * turns the settings into a TelrtRouteReplace and, depending on the selection, creates or rewrites
 * objects in the supplied ConfigStatusObjectTable.Builder. The hash is computed lazily and cached
 * in a mutable field; equals also uses it as a shortcut.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo.telrt.route.TelrtRouteReplaceType;

/**
 * Template for a route replace configuration. On conversion the accepting
 * forwarder domain is either newly created, taken from a reference (and
 * optionally adjusted) or left out.
 */
public final class RouteReplaceTemplate {

    /**
     * Mode stored for a default-valued acceptNewForwarderDomainMode when store is asked to include
     * defaults; it delegates to the media negotiation forwarder options.
     */
    public static MnsForwarderMode getAcceptNewForwarderDomainModeDefault() {
        return MediaNegotiationForwarderOptions.getModeDefault();
    }

    /**
     * Shared instance holding the Builder defaults: ACCEPT, USE_REFERENCE, empty comment, adjust
     * on, default mode and no domain name.
     */
    public static RouteReplaceTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent or unparsable entries in the store leave the corresponding Builder default in place.
     */
    public static RouteReplaceTemplate restore(PbStore store) {
        return Builder.restore(store).build();
    }
    /**
     * Static fields initialise in textual order, so this runs after the methods above are declared
     * but before any caller can reach getDefaultInstance.
     */
    private static final RouteReplaceTemplate DEFAULT_INSTANCE =
            new RouteReplaceTemplate(Builder.newInstance());

    private final TelrtRouteReplaceType type;
    /**
     * Decides in toTelrtRouteReplace whether the accept domain is created, referenced or omitted;
     * it has no effect for REJECT.
     */
    private final ReplaceCallRoutingForwardProfileSelection acceptForwarderDomainSelection;
    /**
     * Comment for a newly created domain, or replacement comment for a referenced one when
     * adjusting; empty means "not set", and CREATE_NEW rejects it.
     */
    private final String acceptNewForwarderDomainComment;
    /**
     * When true, USE_REFERENCE verifies the referenced domain chain exists and applies the comment
     * and mode to it.
     */
    private final boolean adjustAcceptNewForwarderDomain;
    /**
     * Default marker means the mode is left unchanged for a referenced domain and is omitted from
     * store(false).
     */
    private final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode;
    /**
     * Name of the referenced domain for USE_REFERENCE; CREATE_NEW ignores it and uses the created
     * domain's name instead.
     */
    private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

    /**
     * Lazily computed hashCode; zero means not yet computed, so a real hash of zero is recomputed
     * on every call.
     */
    private int hash;

    private RouteReplaceTemplate(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.acceptForwarderDomainSelection = builder.acceptForwarderDomainSelection;
        this.acceptNewForwarderDomainComment = builder.acceptNewForwarderDomainComment;
        this.adjustAcceptNewForwarderDomain = builder.adjustAcceptNewForwarderDomainComment;
        this.acceptNewForwarderDomainMode = builder.acceptNewForwarderDomainMode;
        this.acceptForwarderDomainName = builder.acceptForwarderDomainName;
    }

    public TelrtRouteReplaceType getType() {
        return this.type;
    }

    public ReplaceCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection() {
        return this.acceptForwarderDomainSelection;
    }

    public String getAcceptNewForwarderDomainComment() {
        return this.acceptNewForwarderDomainComment;
    }

    public boolean isAdjustAcceptNewForwarderDomainComment() {
        return this.adjustAcceptNewForwarderDomain;
    }

    public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode() {
        return this.acceptNewForwarderDomainMode;
    }

    public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
        return this.acceptForwarderDomainName;
    }

    /**
     * Type, selection, comment and adjust flag are always written; the mode and name are written
     * only as described below, so their absence on restore means default or empty.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
        storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress(),
                this.acceptForwarderDomainSelection);
        storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress(),
                this.acceptNewForwarderDomainComment);
        storeBuilder.setValueBool(Values.ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress(),
                this.adjustAcceptNewForwarderDomain);
        // With includeDefaults, a default mode is written as the concrete default mode value, so
        // restoring that store yields an explicit mode rather than the default marker.
        if (!this.acceptNewForwarderDomainMode.isDefault()
                || includeDefaults) {
            storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress(),
                    this.acceptNewForwarderDomainMode.orDefault(
                    getAcceptNewForwarderDomainModeDefault()));
        }
        if (this.acceptForwarderDomainName.isPresent()) {
            storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(),
                    this.acceptForwarderDomainName.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's values; changing it does not affect this
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Converts to the route form; for the CREATE_NEW and USE_REFERENCE-with-adjust cases it
     * mutates objectTableBuilder, and it throws PbRestorationException when required input or
     * referenced objects are missing.
     */
    public TelrtRouteReplace toTelrtRouteReplace(
            ConfigStatusObjectTable.Builder objectTableBuilder) throws PbRestorationException {
        switch (this.type) {
            case ACCEPT:
                // Stays empty for NONE, so the resulting route accepts without a forwarder domain
                // name.
                PbOptional<CsObjectRecordName> acceptForwarderDomainName =
                        PbOptional.empty();
                switch (acceptForwarderDomainSelection) {
                    case CREATE_NEW:
                        // An empty comment means no display name for the new domain, reported as a
                        // missing address under the name routingForwardProfileDisplayName.
                        if (this.acceptNewForwarderDomainComment.isEmpty()) {
                            throw PbRestorationException.newMissingAddressInstance(
                                    "routingForwardProfileDisplayName");
                        }
                        // Adds a new forwarder domain graph to the table using the comment and the
                        // possibly default mode; its generated name becomes the route's domain
                        // name.
                        TelephonyRouterForwarderDomain telephonyRouterForwarderDomain =
                                objectTableBuilder.telephonyRouterForwarderDomains().createGraph(
                                ObjectGraphOptions.newInstance(
                                        this.acceptNewForwarderDomainComment),
                                this.acceptNewForwarderDomainMode);
                        acceptForwarderDomainName =
                                PbOptional.of(telephonyRouterForwarderDomain.getName());
                        break;
                    case USE_REFERENCE:
                        // The stored reference is passed through as is, even when it is empty and
                        // no adjustment is requested.
                        acceptForwarderDomainName = this.acceptForwarderDomainName;
                        if (this.adjustAcceptNewForwarderDomain) {
                            // Even with an empty comment and a default mode, the lookups below
                            // still run, so the adjust flag alone enforces that the whole
                            // referenced chain exists.
                            PbOptional<TelephonyRouterForwarderDomain> forwarderDomain =
                                    objectTableBuilder.telephonyRouterForwarderDomains().get(
                                    acceptForwarderDomainName);
                            if (!forwarderDomain.isPresent()) {
                                throw PbRestorationException.newInstance(
                                        "Routing forward profile could not be found.");
                            }
                            // An empty comment keeps the referenced domain's existing comment.
                            if (!this.acceptNewForwarderDomainComment.isEmpty()) {
                                forwarderDomain = PbOptional.of(
                                        forwarderDomain.get().newBuilder()
                                        .setComment(this.acceptNewForwarderDomainComment)
                                        .build());
                                // This replacement happens before the later lookups, so it is
                                // already applied to objectTableBuilder when one of them throws.
                                objectTableBuilder.telephonyRouterForwarderDomains().replace(
                                        forwarderDomain.get());
                            }
                            // Follows the domain's configured forwarding stack name to the stack
                            // object in the same table.
                            PbOptional<TelephonyForwardingStack> telephonyForwardingStack =
                                    objectTableBuilder.telephonyForwardingStacks().get(
                                    forwarderDomain.get().getConfig().getTelephonyForwardingStackName());
                            if (!telephonyForwardingStack.isPresent()) {
                                throw PbRestorationException.newInstance(
                                        "Telephony forwarding could not be found.");
                            }
                            // Only the first domain name of the stack is used to find the media
                            // negotiation forwarder domain whose mode may be adjusted.
                            PbOptional<MediaNegotiationForwarderDomain> mnsforwarderDomain =
                                    objectTableBuilder.mediaNegotiationForwarderDomains().get(
                                    telephonyForwardingStack.get().getConfig().getDomainNames().first());
                            if (!mnsforwarderDomain.isPresent()) {
                                throw PbRestorationException.newInstance(
                                        "Media negotiation forwarder could not be found.");
                            }
                            // A default mode leaves the media negotiation forwarder's mode
                            // untouched; an explicit mode is written into a rebuilt config and
                            // replaces the object in the table.
                            if (!this.acceptNewForwarderDomainMode.isDefault()) {
                                MediaNegotiationForwarderOptions mnsforwarderDomainOptions =
                                        mnsforwarderDomain.get().getConfig()
                                        .newBuilder().setMode(this.acceptNewForwarderDomainMode)
                                        .build();
                                mnsforwarderDomain = PbOptional.of(
                                        mnsforwarderDomain.get().newBuilder()
                                        .setConfig(mnsforwarderDomainOptions)
                                        .build());
                                objectTableBuilder.mediaNegotiationForwarderDomains().replace(
                                        mnsforwarderDomain.get());
                            }
                        }
                        break;
                    case NONE:
                        break;
                    // Reached only if the selection enum gains a constant not handled here.
                    default:
                        throw new UnimplementedEnumError(this.acceptForwarderDomainSelection);
                }
                return TelrtRouteReplace.Builder.newInstance()
                        .setType(this.type)
                        .setAcceptForwarderDomainName(acceptForwarderDomainName)
                        .build();
            // REJECT ignores selection, comment, adjust flag, mode and name and touches no table
            // objects.
            case REJECT:
                return TelrtRouteReplace.Builder.newInstance()
                        .setType(this.type)
                        .build();
            default:
                throw new UnimplementedEnumError(this.type);
        }
    }

    /**
     * Hashes all six fields with the usual 31-based scheme, using the same 1231/1237 values that
     * Boolean.hashCode uses for the flag.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 0x1f;
            result = 0x1;
            result = prime * result + this.type.hashCode();
            result = prime * result + this.acceptForwarderDomainSelection.hashCode();
            result = prime * result + this.acceptNewForwarderDomainComment.hashCode();
            result = prime * result + (this.adjustAcceptNewForwarderDomain ? 0x4cf : 0x4d5);
            result = prime * result + this.acceptNewForwarderDomainMode.hashCode();
            result = prime * result + this.acceptForwarderDomainName.hashCode();
            // Caching is sound because every hashed field is final.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteReplaceTemplate)) {
            return false;
        }
        RouteReplaceTemplate other = (RouteReplaceTemplate) obj;
        // Cached hashes are compared only when both are already computed and nonzero; a mismatch
        // proves inequality without comparing fields.
        if (this.hash != 0
                && other.hash != 0
                && this.hash != other.hash) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        if (this.acceptForwarderDomainSelection != other.acceptForwarderDomainSelection) {
            return false;
        }
        if (!this.acceptNewForwarderDomainComment.equals(other.acceptNewForwarderDomainComment)) {
            return false;
        }
        if (this.adjustAcceptNewForwarderDomain != other.adjustAcceptNewForwarderDomain) {
            return false;
        }
        if (!this.acceptNewForwarderDomainMode.equals(other.acceptNewForwarderDomainMode)) {
            return false;
        }
        if (!this.acceptForwarderDomainName.equals(other.acceptForwarderDomainName)) {
            return false;
        }
        return true;
    }

    /**
     * Shows only non-default values, because store(false) omits a default mode.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Mutable, unsynchronised builder whose getters and setters mirror the template fields; every
     * setter returns this for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(RouteReplaceTemplate source) {
            return new Builder(source);
        }

        /**
         * Each value is applied only when present in the store and parsable into its type;
         * otherwise the field keeps its initial default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<TelrtRouteReplaceType> type = TelrtRouteReplaceType.fromString(
                    store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }
            PbOptional<ReplaceCallRoutingForwardProfileSelection> acceptForwarderDomainSelection =
                    ReplaceCallRoutingForwardProfileSelection.fromString(
                    store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress()));
            if (acceptForwarderDomainSelection.isPresent()) {
                builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
            }
            PbOptional<String> acceptNewForwarderDomainComment = store.getValue(
                    Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress());
            if (acceptNewForwarderDomainComment.isPresent()) {
                builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
            }
            PbOptional<Boolean> adjustAcceptNewForwarderDomainComment = store.getValueBool(
                    Values.ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress());
            if (adjustAcceptNewForwarderDomainComment.isPresent()) {
                builder.setAdjustAcceptNewForwarderDomainComment(
                        adjustAcceptNewForwarderDomainComment.get());
            }
            // A mode found in the store is set as an explicit value, never as the default marker.
            PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = MnsForwarderMode.fromString(
                    store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress()));
            if (acceptNewForwarderDomainMode.isPresent()) {
                builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
            }
            PbOptional<CsObjectRecordName> acceptForwarderDomainName =
                    CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));
            if (acceptForwarderDomainName.isPresent()) {
                builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
            }
            return builder;
        }
        /**
         * These initial values define getDefaultInstance and every restore of an empty store.
         */
        private TelrtRouteReplaceType type = TelrtRouteReplaceType.ACCEPT;
        private ReplaceCallRoutingForwardProfileSelection acceptForwarderDomainSelection =
                ReplaceCallRoutingForwardProfileSelection.USE_REFERENCE;
        private String acceptNewForwarderDomainComment = "";
        /**
         * Adjusting is on by default, so a referenced domain is looked up and checked unless this
         * is turned off.
         */
        private boolean adjustAcceptNewForwarderDomainComment = true;
        private PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> acceptForwarderDomainName = PbOptional.empty();

        private Builder() {
            // Object instantiation only through newInstance method.
        }

        /**
         * Copies all six fields; the PbDefaultable and PbOptional values are shared, not rebuilt.
         */
        private Builder(RouteReplaceTemplate source) {
            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.acceptForwarderDomainSelection = source.acceptForwarderDomainSelection;
            this.acceptNewForwarderDomainComment = source.acceptNewForwarderDomainComment;
            this.adjustAcceptNewForwarderDomainComment = source.adjustAcceptNewForwarderDomain;
            this.acceptNewForwarderDomainMode = source.acceptNewForwarderDomainMode;
            this.acceptForwarderDomainName = source.acceptForwarderDomainName;
        }

        public TelrtRouteReplaceType getType() {
            return this.type;
        }

        public Builder setType(TelrtRouteReplaceType type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public ReplaceCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection() {
            return this.acceptForwarderDomainSelection;
        }

        public Builder setAcceptForwarderDomainSelection(
                ReplaceCallRoutingForwardProfileSelection acceptForwarderDomainSelection) {
            PbArguments.checkNotNull(acceptForwarderDomainSelection, "acceptForwarderDomainSelection");
            this.acceptForwarderDomainSelection = acceptForwarderDomainSelection;
            return this;
        }

        public String getAcceptNewForwarderDomainComment() {
            return this.acceptNewForwarderDomainComment;
        }

        public Builder setAcceptNewForwarderDomainComment(String acceptNewForwarderDomainComment) {
            PbArguments.checkNotNull(acceptNewForwarderDomainComment, "acceptNewForwarderDomainComment");
            this.acceptNewForwarderDomainComment = acceptNewForwarderDomainComment;
            return this;
        }

        public boolean isAdjustAcceptNewForwarderDomainComment() {
            return this.adjustAcceptNewForwarderDomainComment;
        }

        public Builder setAdjustAcceptNewForwarderDomainComment(
                boolean adjustAcceptNewForwarderDomainComment) {
            PbArguments.checkNotNull(adjustAcceptNewForwarderDomainComment, "adjustAcceptNewForwarderDomainComment");
            this.adjustAcceptNewForwarderDomainComment = adjustAcceptNewForwarderDomainComment;
            return this;
        }

        public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode() {
            return this.acceptNewForwarderDomainMode;
        }

        /**
         * Accepts the default marker, which is how an explicit mode is reset to default.
         */
        public Builder setAcceptNewForwarderDomainMode(
                PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode) {
            PbArguments.checkNotNull(acceptNewForwarderDomainMode, "acceptNewForwarderDomainMode");
            this.acceptNewForwarderDomainMode = acceptNewForwarderDomainMode;
            return this;
        }

        /**
         * Wraps the mode as an explicit value, so isDefault is false for it even when it matches
         * the default mode.
         */
        public Builder setAcceptNewForwarderDomainMode(
                MnsForwarderMode acceptNewForwarderDomainMode) {
            return setAcceptNewForwarderDomainMode(
                    PbDefaultable.of(acceptNewForwarderDomainMode));
        }

        public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
            return this.acceptForwarderDomainName;
        }

        /**
         * Passing an empty optional clears the referenced domain name.
         */
        public Builder setAcceptForwarderDomainName(
                PbOptional<CsObjectRecordName> acceptForwarderDomainName) {
            PbArguments.checkNotNull(acceptForwarderDomainName,
                    "acceptForwarderDomainName");
            this.acceptForwarderDomainName = acceptForwarderDomainName;
            return this;
        }

        public Builder setAcceptForwarderDomainName(
                CsObjectRecordName acceptForwarderDomainName) {
            return setAcceptForwarderDomainName(
                    PbOptional.of(acceptForwarderDomainName));
        }

        /**
         * Parses the text with CsObjectRecordName.fromString and stores the resulting optional,
         * replacing any earlier name.
         */
        public Builder setAcceptForwarderDomainName(String acceptForwarderDomainName) {
            return setAcceptForwarderDomainName(
                    CsObjectRecordName.fromString(acceptForwarderDomainName));
        }

        /**
         * Builds a fresh template each call; the builder may keep being changed afterwards without
         * affecting earlier results.
         */
        public RouteReplaceTemplate build() {
            return new RouteReplaceTemplate(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a new template each time, so the hash is recomputed per call rather than cached.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the templates they would build are equal.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each template field to its store address; ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT is
     * stored under the key adjustAcceptNewForwarderDomain.
     */
    private static enum Values implements PbStoreField {

        TYPE("type"),
        ACCEPT_FORWARDER_DOMAIN_SELECTION("acceptForwarderDomainSelection"),
        ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("acceptNewForwarderDomainComment"),
        ADJUST_ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("adjustAcceptNewForwarderDomain"),
        ACCEPT_NEW_FORWARDER_DOMAIN_MODE("acceptNewForwarderDomainMode"),
        ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName");
        private final PbStoreAddress address;

        /**
         * Each address string is turned into a PbStoreAddress once, when the enum is initialised.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
