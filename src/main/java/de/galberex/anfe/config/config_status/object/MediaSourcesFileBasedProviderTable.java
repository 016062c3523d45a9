/*
 * Holds the file-based provider records of a config status object table and finds which records
 * use a provider by name. These are telephony stacks whose media-source signals name it as
 * provider, and router forwarder domains whose media source name equals it. Every get method
 * creates a fresh table builder, fills it through the matching add method and builds it, while
 * addReferencingObjects collects the base references plus both kinds into one caller-supplied
 * builder. The nested Builder creates providers with UUID names, and on removal or rename it
 * forwards the name to the conditions, telephony stacks and forwarder domains builders.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProviderAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telms.TelmsSignalType;

import java.util.HashSet;

public final class MediaSourcesFileBasedProviderTable extends ConfigStatusSortObjectTable<MediaSourcesFileBasedProvider> {

    /**
     * Shared with the record type; both the table and its Builder return it from getSort.
     */
    public static final PbSort SORT = MediaSourcesFileBasedProvider.SORT;

    private MediaSourcesFileBasedProviderTable(final ConfigStatusObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsObjectRecordNameSet getBuiltInReferences() {
        return super.getBuiltInReferences();
    }

    /**
     * A stack counts only when all three hold: its config has media sources, its signals map has
     * this signalType, and that signal's provider name equals the object's name. A stack naming
     * the provider under a different signal type is left out.
     */
    public void addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
            final MediaSourcesFileBasedProvider object, final TelmsSignalType signalType,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final var referencingObject : table.telephonyStacks()) {
            if (!referencingObject.getConfig().getTelephonyMediaSources().isPresent()) {
                continue;
            }

            // The lookup returns an optional, so a stack with no entry for this signal type is
            // skipped below.
            final var signal = referencingObject.getConfig().getTelephonyMediaSources().get().getSignals().get(signalType);
            if (!signal.isPresent()) {
                continue;
            }

            final var name = signal.get().getProviderName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyStacks().add(referencingObject);
            }
        }
    }

    /**
     * Fills a new builder rather than a shared one, so the built table holds only stacks matching
     * this provider and signal type.
     */
    public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
            final MediaSourcesFileBasedProvider object, final TelmsSignalType signal) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(object, signal, builder);

        return builder.build();
    }

    /**
     * Walks all signals of each stack, not one type, so a provider named for any signal makes the
     * stack match.
     */
    public void addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
            final MediaSourcesFileBasedProvider object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final var referencingObject : table.telephonyStacks()) {
            if (!referencingObject.getConfig().getTelephonyMediaSources().isPresent()) {
                continue;
            }

            for (final var signal : referencingObject.getConfig().getTelephonyMediaSources().get().getSignals().values()) {
                if (signal.getProviderName().isPresent() && signal.getProviderName().get().equals(object.getName())) {
                    builder.telephonyStacks().add(referencingObject);
                    // Leaves the inner loop after the first match, so a stack naming the provider
                    // for several signal types is added once by this loop.
                    break;
                }
            }
        }
    }

    /**
     * Builds a standalone table from the any-signal lookup.
     */
    public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
            final MediaSourcesFileBasedProvider object) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object, builder);

        return builder.build();
    }

    /**
     * Adds each forwarder domain whose optional media source name is present and equal to the
     * object's name. Domains without a name are skipped.
     */
    public void addByMediaSourceNameReferencingRoutingForwardDomains(final MediaSourcesFileBasedProvider object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final var referencingObject : table.telephonyRouterForwarderDomains()) {
            final var name = referencingObject.getConfig().getMediaSourceName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyRouterForwarderDomains().add(referencingObject);
            }
        }
    }

    /**
     * The returned table contains only the forwarder domains that name this provider.
     */
    public ConfigStatusObjectTable getByMediaSourceNameReferencingRoutingForwardDomains(final MediaSourcesFileBasedProvider object) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);

        return builder.build();
    }

    /**
     * Order is base references, then stacks via the any-signal lookup, then forwarder domains, all
     * added to the same builder.
     */
    @Override
    public void addReferencingObjects(final MediaSourcesFileBasedProvider object,
            final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object, builder);
        addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);
    }

    /**
     * The provider is a leaf here: the visitor is called for the provider itself, and no further
     * records are traversed from it.
     */
    @Override
    public void traverse(final MediaSourcesFileBasedProvider object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked visited before the visitor runs. A repeated call with the same set
        // therefore does nothing, so each provider is visited at most once per set.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());

        visitor.visit(parent, object);
    }

    /**
     * Returns a builder bound to tableBuilder that starts as a copy of this table's contents.
     */
    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table: creates file-based provider records and forwards removals
     * and renames of their names to the other builders reachable from tableBuilder.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaSourcesFileBasedProvider> {

        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
                final MediaSourcesFileBasedProviderTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder,
                final MediaSourcesFileBasedProviderTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return MediaSourcesFileBasedProviderTable.SORT;
        }

        @Override
        public MediaSourcesFileBasedProvider createGraph(final ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            final var object = MediaSourcesFileBasedProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(MediaSourcesFileBasedProviderAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();
            add(object);

            return object;
        }

        @Override
        public MediaSourcesFileBasedProvider createDetached(final String comment, final boolean visible,
                final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            final var object = MediaSourcesFileBasedProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);

            return object;
        }

        @Override
        public void removeReferences(final CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.telephonyStacks().removeTelephonyMediaSourcesOptionsSignalProviderName(name);

            tableBuilder.telephonyRouterForwarderDomains().removeMediaSourceName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            final var optOldName = PbOptional.of(oldName);
            final var optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.telephonyStacks().replaceTelephonyMediaSourcesOptionsSignalProviderName(oldName, optNewName);

            tableBuilder.telephonyRouterForwarderDomains().replaceMediaSourceName(optOldName, optNewName);
        }

        @Override
        MediaSourcesFileBasedProviderTable build(final ConfigStatusObjectTable table) {
            return new MediaSourcesFileBasedProviderTable(table, this);
        }
    }
}
