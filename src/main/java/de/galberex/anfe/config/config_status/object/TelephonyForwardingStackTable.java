/*
 * Keeps the telephony forwarding stack objects of a config status object table. It finds the
 * router forwarder domains and telephony recorders that refer to a stack by name, and walks from a
 * stack to the media negotiation forwarder domains and transcoding options named in its
 * domain-name set. The nested Builder creates stacks under new UUID names and edits their
 * domain-name sets. It also forwards renames and removals of a referenced name to the conditions,
 * router forwarder domain and recorder tables of the shared table builder. A finished table is
 * made only through Builder.build, and newBuilder turns it back into a builder tied to a table
 * builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telfw.TelfwFlowOptions;

import java.util.HashSet;

public final class TelephonyForwardingStackTable extends ConfigStatusSortObjectTable<TelephonyForwardingStack> {
    /**
     * The table and its Builder both report this sort, the one declared by
     * TelephonyForwardingStack.
     */
    public static final PbSort SORT = TelephonyForwardingStack.SORT;

    /**
     * Private, so an instance is made only by Builder.build, which passes the enclosing table and
     * the builder's contents to the superclass.
     */
    private TelephonyForwardingStackTable(ConfigStatusObjectTable table, TelephonyForwardingStackTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Scans every router forwarder domain in the enclosing table and appends to the caller's
     * builder each one whose optional stack name equals this stack's name. Results from several
     * lookups can therefore pile up in one builder.
     */
    public void addByTelephonyForwardingStackNameReferencingTelephonyRouterForwarderDomains(TelephonyForwardingStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelephonyRouterForwarderDomain referencingObject : table.telephonyRouterForwarderDomains()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelephonyForwardingStackName();
            // Domains with no stack name set are skipped, so an empty name never matches.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyRouterForwarderDomains().add(referencingObject);
            }
        }
    }

    /**
     * Runs the lookup into a new, empty builder and returns just the matching router forwarder
     * domains as their own table.
     */
    public ConfigStatusObjectTable getByTelephonyForwardingStackNameReferencingTelephonyRouterForwarderDomains(TelephonyForwardingStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByTelephonyForwardingStackNameReferencingTelephonyRouterForwarderDomains(object, builder);
        return builder.build();
    }

    /**
     * Same name match as the router-domain lookup, but over the media telephony recorders,
     * collecting into the caller's builder.
     */
    public void addByTelephonyForwardingStackNameReferencingMediaTelephonyRecorders(TelephonyForwardingStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        for (MediaTelephonyRecorder referencingObject : table.mediaTelephonyRecorders()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelephonyForwardingStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaTelephonyRecorders().add(referencingObject);
            }
        }
    }

    /**
     * Wraps the recorder lookup in a new builder and returns a table holding only the matching
     * recorders.
     */
    public ConfigStatusObjectTable getByTelephonyForwardingStackNameReferencingMediaTelephonyRecorders(TelephonyForwardingStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByTelephonyForwardingStackNameReferencingMediaTelephonyRecorders(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(TelephonyForwardingStack object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByTelephonyForwardingStackNameReferencingTelephonyRouterForwarderDomains(object, builder);
        addByTelephonyForwardingStackNameReferencingMediaTelephonyRecorders(object, builder);
    }

    @Override
    public void traverse(TelephonyForwardingStack object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The shared visited-name set keeps a stack from being visited twice, which stops cycles
        // and repeated visits during one traversal.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // The visitor's return value decides whether the walk goes down into the objects this
            // stack names; false stops at this stack.
            if (visitor.visit(parent, object)) {
                // Each domain name is looked up in both the forwarder-domain table and the
                // transcoding-options table. It may resolve in either, both or neither, and names
                // that resolve nowhere are passed over.
                for (CsObjectRecordName forwardDomainBackendName : object.getConfig().getDomainNames()) {
                    PbOptional<MediaNegotiationForwarderDomain> mediaNegotiationForwarderDomain = table.mediaNegotiationForwarderDomains().get(forwardDomainBackendName);
                    if (mediaNegotiationForwarderDomain.isPresent()) {
                        // This stack is handed on as the parent record so the visitor can see the
                        // edge it followed.
                        table.mediaNegotiationForwarderDomains().traverse(mediaNegotiationForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                    PbOptional<MediaTranscodingOptions> mediaTranscodingOptions = table.mediaTranscodingOptionss().get(forwardDomainBackendName);
                    if (mediaTranscodingOptions.isPresent()) {
                        table.mediaTranscodingOptionss().traverse(mediaTranscodingOptions.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    @Override
    TelephonyForwardingStackTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Starts a builder tied to the given table builder, seeded with this table's current
        // stacks.
        return TelephonyForwardingStackTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyForwardingStack> {
        /**
         * Package-level factory for an empty builder tied to a table builder.
         */
        static TelephonyForwardingStackTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new TelephonyForwardingStackTable.Builder(tableBuilder);
        }

        /**
         * Package-level factory for a builder that starts from an existing table's contents.
         */
        static TelephonyForwardingStackTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, TelephonyForwardingStackTable source) {
            return new TelephonyForwardingStackTable.Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyForwardingStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return TelephonyForwardingStackTable.SORT;
        }

        @Override
        public TelephonyForwardingStack createGraph(ObjectGraphOptions options) {
            // Each overload in this chain fills in one default and delegates. It runs default
            // forwarder mode, then default flow options, then default transcoding options, ending
            // at the four-argument form.
            return createGraph(options, PbDefaultable.getDefault());
        }

        public TelephonyForwardingStack createGraph(ObjectGraphOptions options, PbDefaultable<MnsForwarderMode> forwarderMode) {
            return createGraph(options, TelfwFlowOptions.getDefaultInstance(), forwarderMode);
        }

        public TelephonyForwardingStack createGraph(
            ObjectGraphOptions options,
            TelfwFlowOptions telfwFlowOptions,
            PbDefaultable<MnsForwarderMode> forwarderMode
        ) {
            return createGraph(options, telfwFlowOptions, forwarderMode, MediaTranscodingOptionsOptions.getDefaultInstance());
        }

        public TelephonyForwardingStack createGraph(
            ObjectGraphOptions options,
            TelfwFlowOptions telfwFlowOptions,
            PbDefaultable<MnsForwarderMode> forwarderMode,
            MediaTranscodingOptionsOptions mediaPumpOptions
        ) {
            PbArguments.checkNotNull(options, "options");
            // The backend forwarder domain is created in the same table builder first, so the
            // stack's domain-name reference points at an object present in that builder.
            MediaNegotiationForwarderDomain backendForwardDomain = tableBuilder.mediaNegotiationForwarderDomains().createGraph(options, forwarderMode, mediaPumpOptions);
            CsObjectRecordNameSet.Builder domainNamesBuilder = CsObjectRecordNameSet.Builder.newInstance();
            // A new stack's domain-name set holds exactly one entry, the name of the domain just
            // created.
            domainNamesBuilder.add(backendForwardDomain.getName());
            TelephonyForwardingOptions config = TelephonyForwardingOptions.Builder.newInstance()
                    .setDomainNames(domainNamesBuilder.build())
                    .setMasterSlaveFlowOptions(telfwFlowOptions)
                    .build();
            // The stack gets a new UUID name and takes its comment, visibility, enabled flag and
            // generated-by metadata from the graph options.
            TelephonyForwardingStack object = TelephonyForwardingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(TelephonyForwardingStackAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
                    .setConfig(config)
                    .build();
            // Registers the stack in this builder before returning it, so the caller gets an
            // object already held by the table.
            add(object);
            return object;
        }

        @Override
        public TelephonyForwardingStack createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");
            // Sets only name, comment, visible and enabled; unlike createGraph, no config or
            // metadata is set and no forwarder domain is created.
            TelephonyForwardingStack object = TelephonyForwardingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        /**
         * Swaps one domain name in the set of every stack that contains it, or only removes it
         * when newName is empty. For example, {A, B} with old A and new C becomes {B, C}; with an
         * empty new name it becomes {B}.
         */
        public void replaceDomainName(CsObjectRecordName oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Renaming a name to itself would change no set, so the method returns before
            // rebuilding any stack.
            if (newName.isPresent() && newName.get().equals(oldName)) {
                return;
            }
            for (TelephonyForwardingStack object : this) {
                if (object.getConfig().getDomainNames().contains(oldName)) {
                    CsObjectRecordNameSet.Builder domainNamesBuilder = object.getConfig().getDomainNames().newBuilder();
                    domainNamesBuilder.remove(oldName);
                    if (newName.isPresent()) {
                        domainNamesBuilder.add(newName.get());
                    }
                    TelephonyForwardingOptions options = object.getConfig().newBuilder()
                        .setDomainNames(domainNamesBuilder.build())
                        .build();
                    // The rebuilt stack keeps its original name, and that object is what replace
                    // receives.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeDomainName(CsObjectRecordName name) {
            // Removal is replacement with an empty new name, so only the old name is taken out of
            // each stack's set.
            replaceDomainName(name, PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyRouterForwarderDomains().removeTelephonyForwardingStackName(name);
            tableBuilder.mediaTelephonyRecorders().removeTelephonyForwardingStackName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyRouterForwarderDomains().replaceTelephonyForwardingStackName(optOldName, optNewName);
            tableBuilder.mediaTelephonyRecorders().replaceTelephonyForwardingStackName(optOldName, optNewName);
        }

        @Override
        TelephonyForwardingStackTable build(ConfigStatusObjectTable table) {
            // Hands this builder's contents to the private constructor, tied to the finished
            // enclosing table.
            return new TelephonyForwardingStackTable(table, this);
        }
    }
}
