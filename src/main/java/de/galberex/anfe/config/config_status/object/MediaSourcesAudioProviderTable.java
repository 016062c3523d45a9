/*
 * Holds the audio-provider records of a config status object table and finds which other records
 * point at a provider by its name. There are two kinds of such records: telephony stacks whose
 * media-source signals give the provider name, and router forwarder domains whose media source
 * name matches. Each get method fills a fresh table builder through its add counterpart and builds
 * it, and addReferencingObjects runs the base lookup plus both add methods into one builder. The
 * nested Builder creates providers under fresh UUID names. When a name is removed or renamed, it
 * passes that name on to the conditions, telephony stacks and forwarder domains builders.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProviderAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telms.TelmsSignalType;

import java.util.HashSet;

public final class MediaSourcesAudioProviderTable extends ConfigStatusSortObjectTable<MediaSourcesAudioProvider> {

    /**
     * Taken from the record type so that the table and its Builder report the same sort.
     */
    public static final PbSort SORT = MediaSourcesAudioProvider.SORT;

    private MediaSourcesAudioProviderTable(final ConfigStatusObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds a stack only if its config has media sources, has an entry for exactly this signalType,
     * and that entry's provider name equals the object's name. Any missing level skips the stack
     * instead of failing. For example, a stack that names this provider only for another signal
     * type is not added here.
     */
    public void addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
            final MediaSourcesAudioProvider object, final TelmsSignalType signalType,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final var referencingObject : table.telephonyStacks()) {
            if (!referencingObject.getConfig().getTelephonyMediaSources().isPresent()) {
                continue;
            }

            // The signal map lookup yields an optional, so a stack without this signal type is
            // skipped just below.
            final var signal = referencingObject.getConfig().getTelephonyMediaSources().get().getSignals().get(signalType);
            if (!signal.isPresent()) {
                continue;
            }

            final var name = signal.get().getProviderName();
            // Comparing from the object's side works even though name.get() is only read after
            // isPresent confirms it.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyStacks().add(referencingObject);
            }
        }
    }

    /**
     * Uses its own new table builder, so the result contains only the stacks that match this
     * provider and signal type.
     */
    public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(
            final MediaSourcesAudioProvider object, final TelmsSignalType signal) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByTelephonyMediaSourcesSignalsProviderNameReferencingTelephonyStacks(object, signal, builder);

        return builder.build();
    }

    /**
     * Unlike the single-type variant, this checks every signal of each stack, so a stack that
     * names the provider for any signal type is added.
     */
    public void addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
            final MediaSourcesAudioProvider object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final var referencingObject : table.telephonyStacks()) {
            if (!referencingObject.getConfig().getTelephonyMediaSources().isPresent()) {
                continue;
            }

            for (final var signal : referencingObject.getConfig().getTelephonyMediaSources().get().getSignals().values()) {
                if (signal.getProviderName().isPresent() && signal.getProviderName().get().equals(object.getName())) {
                    builder.telephonyStacks().add(referencingObject);
                    // Stops at the first matching signal, so a stack that names the provider for,
                    // say, two signal types is added once by this loop.
                    break;
                }
            }
        }
    }

    /**
     * Wraps the any-signal lookup in a standalone table built from a new builder.
     */
    public ConfigStatusObjectTable getByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(
            final MediaSourcesAudioProvider object) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object, builder);

        return builder.build();
    }

    /**
     * Domains whose media source name is absent are skipped; the rest are added when the name
     * equals the object's name.
     */
    public void addByMediaSourceNameReferencingRoutingForwardDomains(final MediaSourcesAudioProvider object,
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
     * Returns a table holding only the forwarder domains that name this provider.
     */
    public ConfigStatusObjectTable getByMediaSourceNameReferencingRoutingForwardDomains(final MediaSourcesAudioProvider object) {
        final var builder = ConfigStatusObjectTable.Builder.newInstance();

        addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);

        return builder.build();
    }

    /**
     * Adds the base class's references first, then the any-signal stack lookup (not the per-type
     * one), then the forwarder domains, all into the caller's builder.
     */
    @Override
    public void addReferencingObjects(final MediaSourcesAudioProvider object, final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByTelephonyMediaSourcesSignalsProviderNamesReferencingTelephonyStacks(object, builder);
        addByMediaSourceNameReferencingRoutingForwardDomains(object, builder);
    }

    /**
     * A provider is treated as a leaf: the visitor sees the provider itself, and nothing further
     * is traversed from it.
     */
    @Override
    public void traverse(final MediaSourcesAudioProvider object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a later call with the same set returns
        // at once and each provider is visited once per set.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());

        visitor.visit(parent, object);
    }

    /**
     * Creates a builder tied to tableBuilder that starts from this table's contents.
     */
    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable side of the table: creates provider records and applies removals and renames of
     * provider names to the other builders reachable from tableBuilder.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaSourcesAudioProvider> {

        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final MediaSourcesAudioProviderTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final MediaSourcesAudioProviderTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return MediaSourcesAudioProviderTable.SORT;
        }

        @Override
        public MediaSourcesAudioProvider createGraph(final ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            final var object = MediaSourcesAudioProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(MediaSourcesAudioProviderAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();
            add(object);

            return object;
        }

        @Override
        public MediaSourcesAudioProvider createDetached(final String comment, final boolean visible, final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            final var object = MediaSourcesAudioProvider.Builder.newInstance(CsObjectRecordName.newUuidInstance())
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
        MediaSourcesAudioProviderTable build(final ConfigStatusObjectTable table) {
            return new MediaSourcesAudioProviderTable(table, this);
        }
    }
}
