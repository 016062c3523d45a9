/*
 * Base for providers of an AcmeTable that also hand out child providers, each bound to one table
 * entry. newEntryProvider creates such a child under the shared monitor, seeding it with that
 * entry's options. The child does not keep the entry: on each read it looks its fixed identifier
 * up in the parent's current table, and on each write it replaces that entry in a copy of the
 * table. If the identifier has left the table, both directions yield an empty result.
 */
package de.galberex.acme;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;

@SuppressWarnings("checkstyle:JavadocStyle")
public abstract class AcmeTableProviderTemplate<PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
        extends HierarchicalOptionsProviderTemplate<AcmeTable, PARENT, PARENT_OPTIONS>
        implements AcmeTableProvider {

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected AcmeTableProviderTemplate(final ReferenceCountedObjectSort sort, final Class<?> clazz, final Object parentMonitor, final PARENT parent, final AcmeTable options, final TraceAnchorFactory anchor) {
        // The raw cast hands a Class<?> to a superclass parameter that expects a more specific
        // type.
        super(sort, (Class) clazz, parentMonitor, parent, options, anchor);
    }

    @Override
    public AcmeServiceOptionsProvider newEntryProvider(final AcmeTableEntry entry) {
        synchronized (isMonitor) {
            // Checked under the monitor so a released provider cannot create new children.
            checkReleased();

            return new AcmeServiceOptionsDefaultProvider(isMonitor, this, entry, isTrs.parentAnchorFactory());
        }
    }

    private static final class AcmeServiceOptionsDefaultProvider extends AcmeServiceOptionsProviderTemplate<AcmeTableProviderTemplate<?, ?>, AcmeTable> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeServiceOptionsDefaultProvider.class);

        /**
         * Kept instead of the entry so that later changes to the parent table are picked up by
         * lookup.
         */
        private final PbIdentifier fixIdentifier;

        public AcmeServiceOptionsDefaultProvider(final Object parentMonitor, final AcmeTableProviderTemplate<?, ?> parent, final AcmeTableEntry tableEntry, final TraceAnchorFactory anchor) {
            super(SORT, AcmeServiceOptionsDefaultProvider.class, parentMonitor, parent, PbArguments.checkNotNull(tableEntry, "tableEntry").extractOptions(), anchor);

            this.fixIdentifier = tableEntry.getIdentifier();
        }

        @Override
        protected PbOptional<AcmeServiceOptions> extractOptions(final AcmeTable parentOptions) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");

            final PbOptional<AcmeTableEntry> tableEntry = parentOptions.get(this.fixIdentifier);
            if (!tableEntry.isPresent()) {
                return PbOptional.empty();
            }
            return PbOptional.of(tableEntry.get().extractOptions());
        }

        @Override
        protected PbOptional<AcmeTable> insertOptions(final AcmeTable parentOptions, final AcmeServiceOptions options) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");
            PbArguments.checkNotNull(options, "options");

            final AcmeTable.Builder builder = parentOptions.newBuilder();
            final PbOptional<AcmeTableEntry> tableEntry = builder.get(this.fixIdentifier);
            if (!tableEntry.isPresent()) {
                return PbOptional.empty();
            }
            // The rebuilt entry keeps this identifier, because insertOptions never changes it, so
            // replace targets the same entry.
            builder.replace(tableEntry.get().newBuilder().insertOptions(options).build());
            return PbOptional.of(builder.build());
        }
    }
}
