/*
 * Keeps the forwarder-domain records of a config status object table under one sort, and finds the
 * telephony router stacks whose establishment or path-replacement routes name a given domain.
 * Traversal starts at a domain, skips names already in a shared visited set, and then descends
 * into the forwarding stack, media recorder and media source that the domain names. The nested
 * builder creates domains, rewrites one link name across all its domains, and pushes removals and
 * renames of a domain into the conditions and router stacks held by the same table builder. The
 * private constructor is reached only from the builder's build, which passes the builder itself.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomainAnynodefeMetaData;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telfw.TelfwFlowOptions;

import java.util.HashSet;

/**
 * Domains sorted under SORT; the inherited table field is the whole object table this sort belongs
 * to, and both the index scans and the traversal read from it.
 */
public final class TelephonyRouterForwarderDomainTable
        extends ConfigStatusSortObjectTable<TelephonyRouterForwarderDomain> {
    /*
     * Static
     */

    public static final PbSort SORT = TelephonyRouterForwarderDomain.SORT;

    /*
     * Constructors
     */

    private TelephonyRouterForwarderDomainTable(ConfigStatusObjectTable table,
            TelephonyRouterForwarderDomainTable.Builder builder) {
        // Private, so a table is only made by Builder.build, which passes the builder holding the
        // collected domains.
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        // Returns the domain type's own sort; the builder returns the same constant, so table and
        // builder agree on the sort.
        return SORT;
    }

    /*
     * Indexes
     */

    public void addByEstablishmentRouteEstablishAcceptForwarderDomainNameReferencingTelephonyRouterStacks(
            TelephonyRouterForwarderDomain object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Linear scan of every router stack in the whole table and every establishment route in
        // it; there is no precomputed reverse index.
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // A route without an establish part cannot name a domain, so it is skipped before
                // its accept forwarder domain name is read.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }
                PbOptional<CsObjectRecordName> name = route.getEstablish().get().getAcceptForwarderDomainName();
                // Matches by record name. Example: a stack whose second of three establishment
                // routes names this domain is added once, and the break skips the third route, so
                // one stack is added at most once per call.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }
    
    public ConfigStatusObjectTable getByEstablishmentRouteEstablishAcceptForwarderDomainNameReferencingTelephonyRouterStacks(
            TelephonyRouterForwarderDomain object) {
        // A fresh builder, so the returned table holds only the stacks found by this one index.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteEstablishAcceptForwarderDomainNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    public void addByPathReplacementRouteReplaceAcceptForwarderDomainNameReferencingTelephonyRouterStacks(
            TelephonyRouterForwarderDomain object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Same scan as the establishment index, but it reads the replace part of each
        // path-replacement route.
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                if (!route.getReplace().isPresent()) {
                    continue;
                }
                PbOptional<CsObjectRecordName> name = route.getReplace().get().getAcceptForwarderDomainName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    public ConfigStatusObjectTable getByPathReplacementRouteReplaceAcceptForwarderDomainNameReferencingTelephonyRouterStacks(
            TelephonyRouterForwarderDomain object) {
        // Fresh builder again; the result holds only stacks matched through path-replacement
        // routes.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteReplaceAcceptForwarderDomainNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    
    @Override
    public void addReferencingObjects(TelephonyRouterForwarderDomain object,
            ConfigStatusObjectTable.Builder builder) {
        // The superclass adds its referencing objects first, and then both route indexes add to
        // the same builder. A stack that names the domain in both route kinds is passed to add
        // once by each call, because the break only works inside one index.
        super.addReferencingObjects(object, builder);
        
        addByEstablishmentRouteEstablishAcceptForwarderDomainNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteReplaceAcceptForwarderDomainNameReferencingTelephonyRouterStacks(object, builder);
    }
    
    /*
     * Traversal
     */

    @Override
    public void traverse(TelephonyRouterForwarderDomain object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {

        // All four arguments are checked before the visited set is read or changed.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The cycle guard works on names. A record reachable from two parents is visited only
        // under the first parent that reaches it.
        if (visitedObjects.contains(object.getName())) {
            return;
        }

        // The name is marked before the visitor runs, so a path that leads back to this domain
        // stops here instead of recursing.
        visitedObjects.add(object.getName());
        // When the visitor returns false, the children are not walked, but the name stays in the
        // visited set.
        if (!visitor.visit(parent, object)) {
            return;
        }
        {
            // A lookup by an optional name gives empty when the domain names no stack or when the
            // name is absent from the table; either way that branch is skipped. The domain is
            // passed on as the parent.
            PbOptional<TelephonyForwardingStack> telephonyForwardingStack = table.telephonyForwardingStacks().get(
                    object.getConfig().getTelephonyForwardingStackName());
            if (telephonyForwardingStack.isPresent()) {
                table.telephonyForwardingStacks().traverse(telephonyForwardingStack.get(), PbOptional.of(object),
                        visitedObjects, visitor);
            }
        }
        {
            PbOptional<MediaRecorder> mediaRecorder = table.mediaRecorders().get(
                    object.getConfig().getMediaRecorderName());
            if (mediaRecorder.isPresent()) {
                table.mediaRecorders().traverse(mediaRecorder.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
        {
            // Media sources come from a provider of wildcard type, so the found source's own
            // traverse is called with the whole table. The two branches above instead go through
            // their sort tables.
            PbOptional<? extends MediaSourcesProvider<?, ?>> mediaSource = table.mediaSourcesProviders().get(
                    object.getConfig().getMediaSourceName());
            if (mediaSource.isPresent()) {
                mediaSource.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /*
     * Builder
     */

    @Override
    TelephonyRouterForwarderDomainTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Seeds a new builder, bound to the given table builder, with this table's current
        // domains.
        return TelephonyRouterForwarderDomainTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Collects domains before build. The inherited tableBuilder gives access to the builders of
     * the other sorts, for creating linked stacks and for rewriting cross-references.
     */
    public static final class Builder
            extends ConfigStatusSortObjectTable.Builder<TelephonyRouterForwarderDomain> {
        /*
         * Constructors
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            // Starts an empty builder.
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
                TelephonyRouterForwarderDomainTable source) {
            // Starts a builder holding the source table's domains.
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyRouterForwarderDomainTable source) {
            super(tableBuilder, source);
        }

        /*
         * Sorting
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        /*
         * Object creation
         */
        @Override
        public TelephonyRouterForwarderDomain createGraph(ObjectGraphOptions options) {
            // Overloads chain downward: default forwarder mode, then default flow options, then
            // default transcoding options, and all end in the four-argument createGraph.
            return createGraph(options, PbDefaultable.<MnsForwarderMode>getDefault());
        }
        
        public TelephonyRouterForwarderDomain createGraph(ObjectGraphOptions options,
                PbDefaultable<MnsForwarderMode> forwarderMode) {
            
            return createGraph(options, TelfwFlowOptions.getDefaultInstance(), forwarderMode);
        }
        
        /**
         * The media pump's flow audio options hold no defaults profile of their own, so both
         * profiles start from the default flow options.
         */
        public TelephonyRouterForwarderDomain createGraph(ObjectGraphOptions options,
                PbDefaultable<MnsForwarderMode> forwarderMode,
                de.galberex.xzwo.media.pump.MediaPumpFlowAudioDefaults audioDefaults) {

            PbArguments.checkNotNull(audioDefaults, "audioDefaults");
            return createGraph(options, forwarderMode);
        }

        public TelephonyRouterForwarderDomain createGraph(ObjectGraphOptions options,
                TelfwFlowOptions telfwFlowOptions, PbDefaultable<MnsForwarderMode> forwarderMode) {
        
            // Fills in the default transcoding options before the full overload runs.
            return createGraph(options, telfwFlowOptions, forwarderMode, MediaTranscodingOptionsOptions.getDefaultInstance());
        }

        public TelephonyRouterForwarderDomain createGraph(ObjectGraphOptions options,
                TelfwFlowOptions telfwFlowOptions, PbDefaultable<MnsForwarderMode> forwarderMode,
                MediaTranscodingOptionsOptions mediaPumpOptions) {

            // Only options is checked here; the flow, mode and transcoding arguments go unchecked
            // to the forwarding stack builder.
            PbArguments.checkNotNull(options, "options");

            // The forwarding stack is created first, because the domain config needs its generated
            // name.
            TelephonyForwardingStack telephonyForwardingStack = tableBuilder.telephonyForwardingStacks()
                    .createGraph(options, telfwFlowOptions, forwarderMode, mediaPumpOptions);

            // The config sets only the forwarding stack link; the media recorder and media source
            // names stay at the options builder's defaults.
            TelephonyRouterForwarderOptions config = TelephonyRouterForwarderOptions.Builder.newInstance()
                    .setTelephonyForwardingStackName(telephonyForwardingStack.getName())
                    .build();

            // Each call draws a new UUID-based name. The metadata records the generator taken from
            // options.
            TelephonyRouterForwarderDomain object = TelephonyRouterForwarderDomain.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                            TelephonyRouterForwarderDomainAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                    .setConfig(config)
                    .build();

            // Registers the domain in this builder; it is also returned so callers can link other
            // records to its name.
            add(object);

            return object;
        }

        @Override
        public TelephonyRouterForwarderDomain createDetached(String comment, boolean visible, boolean enabled) {
            // Only comment is checked. A detached domain gets no config, no metadata and no
            // forwarding stack.
            PbArguments.checkNotNull(comment, "comment");

            TelephonyRouterForwarderDomain object = TelephonyRouterForwarderDomain.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            add(object);

            return object;
        }

        /*
         * Links TelephonyForwardingStack
         */
        public void replaceTelephonyForwardingStackName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal optionals change nothing. Example: oldName empty and newName X gives every
            // domain that names no forwarding stack the name X.
            if (newName.equals(oldName)) {
                return;
            }
            // Matching records are not edited in place: a new config and a new domain are built
            // and swapped in with replace.
            for (TelephonyRouterForwarderDomain object : this) {
                if (object.getConfig().getTelephonyForwardingStackName().equals(oldName)) {
                    TelephonyRouterForwarderOptions options = object.getConfig().newBuilder()
                            .setTelephonyForwardingStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeTelephonyForwardingStackName(CsObjectRecordName name) {
            // Removal is replace with empty, which clears the link on every domain that named the
            // removed stack.
            replaceTelephonyForwardingStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /*
         * Links MediaRecorder
         */
        public void replaceMediaRecorderName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Same no-op rule as for forwarding stack names; an empty oldName matches domains that
            // have no recorder set.
            if (newName.equals(oldName)) {
                return;
            }
            // Each matching domain is rebuilt with the new recorder name and swapped in.
            for (TelephonyRouterForwarderDomain object : this) {
                if (object.getConfig().getMediaRecorderName().equals(oldName)) {
                    TelephonyRouterForwarderOptions options = object.getConfig().newBuilder()
                            .setMediaRecorderName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeMediaRecorderName(CsObjectRecordName name) {
            // Clears the recorder link wherever it named the removed recorder.
            replaceMediaRecorderName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /*
         * Links MediaSource
         */
        public void replaceMediaSourceName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Same no-op rule; the names here refer to media source providers.
            if (newName.equals(oldName)) {
                return;
            }
            // Each matching domain is rebuilt with the new media source name and swapped in.
            for (TelephonyRouterForwarderDomain object : this) {
                if (object.getConfig().getMediaSourceName().equals(oldName)) {
                    TelephonyRouterForwarderOptions options = object.getConfig().newBuilder()
                            .setMediaSourceName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeMediaSourceName(CsObjectRecordName name) {
            // Clears the media source link wherever it named the removed source.
            replaceMediaSourceName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /*
         * Remove references
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Called with a domain's name. It strips that name from condition rule operands A and
            // B, in both plain and hysteresis rulesets, and from the two router stack route kinds
            // that the index methods above read.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishAcceptForwarderDomainName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteReplaceAcceptForwarderDomainName(name);
        }

        /*
         * Replace references
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the per-sort replace methods
            // take optionals; empty is kept for removal.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // The same two route kinds as the indexes, so a renamed domain stays findable through
            // getBy… lookups.
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishAcceptForwarderDomainName(optOldName,
                    optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteReplaceAcceptForwarderDomainName(optOldName,
                    optNewName);
        }

        /*
         * Build
         */
        @Override
        TelephonyRouterForwarderDomainTable build(ConfigStatusObjectTable table) {
            // Hands this builder to the private constructor together with the finished object
            // table.
            return new TelephonyRouterForwarderDomainTable(table, this);
        }
    }
}
