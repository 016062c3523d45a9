/*
 * Abstract base for object records whose configuration type C and metadata type AM are left to
 * subclasses. It fixes the reported status items to the empty table and leaves newBuilder and
 * build abstract. Its Builder re-declares each setter only to narrow the return type to Builder<C,
 * AM>, so chained calls keep the backend builder type, and its three constructors mirror the base
 * ways to start: from a name, from an existing record, or from a store with an expected sort.
 */
package de.galberex.anfe.config.media_recorder;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

public abstract class MediaRecorderBackend<C, AM extends ConfigStatusAnynodefeMetaData>
        extends ConfigStatusObjectRecord<C, AM> {

    /**
     * Intialize using a builder.
     *
     * @param builder The builder holding the data. Cannot be {@code null}.
     */
    protected MediaRecorderBackend(final ConfigStatusObjectRecord.Builder<C, AM> builder) {
        // Every field comes from the builder; this class adds no state of its own.
        super(builder);
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // Returns the shared empty table, so records of this kind report no status item names or
        // types.
        return CsStatusItemNameAndTypeTable.getEmptyInstance();
    }

    /**
     * Re-declared abstract to narrow the return type. Each concrete subclass must return its own
     * builder, which usually starts as a copy of the record.
     */
    @Override
    public abstract Builder<C, AM> newBuilder();

    public abstract static class Builder<C, AM extends ConfigStatusAnynodefeMetaData>
            extends ConfigStatusObjectRecord.Builder<C, AM> {

        /**
         * @param source The source object. Cannot be {@code null}.
         */
        protected Builder(final ConfigStatusObjectRecord<C, AM> source) {
            // Copy constructor. Accepts any ConfigStatusObjectRecord with matching C and AM, not
            // only backend records.
            super(source);
        }

        /**
         * @param name  The name of the object. Cannot be {@code null}
         * @param store A store holding the configuration of the object. Cannot be {@code null}
         * @throws PbRestorationException If errors occurred during restoration of the configuration of the object.
         */
        protected Builder(final CsObjectRecordName name, final PbSort expectedSort, final PbStore store) throws PbRestorationException {
            // expectedSort is passed to the base together with the store, and
            // PbRestorationException propagates from there unchanged.
            super(name, expectedSort, store);
        }

        /**
         * @param name The name of the object. Cannot be {@code null}.
         */
        protected Builder(final CsObjectRecordName name) {
            // Starts from a name alone; all other fields take the base builder's initial values.
            super(name);
        }

        @Override
        public Builder<C, AM> setName(final CsObjectRecordName name) {
            // Because of erasure these casts check only the raw Builder type at runtime, not C or
            // AM. A base setter returning another builder class would fail here with
            // ClassCastException.
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public Builder<C, AM> setName(final String name) {
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public Builder<C, AM> setEnabled(final boolean enabled) {
            return (Builder<C, AM>) super.setEnabled(enabled);
        }

        @Override
        public Builder<C, AM> setDisabledHere(boolean disabledHere) {
            // disabledHere and visible are the only parameters in this group not declared final,
            // which has no effect on behaviour.
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder<C, AM> setFallback(final boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }

        @Override
        public Builder<C, AM> setVisible(boolean visible) {
            return (Builder<C, AM>) super.setVisible(visible);
        }

        @Override
        public Builder<C, AM> setProtected(final boolean value) {
            return (Builder<C, AM>) super.setProtected(value);
        }

        @Override
        public Builder<C, AM> setTrMark(final boolean trMark) {
            return (Builder<C, AM>) super.setTrMark(trMark);
        }

        @Override
        public Builder<C, AM> setComment(final String comment) {
            return (Builder<C, AM>) super.setComment(comment);
        }

        @Override
        public Builder<C, AM> setConfig(final C config) {
            // C is unbounded, so the compiler puts no limit on which configuration types a
            // subclass may use.
            return (Builder<C, AM>) super.setConfig(config);
        }

        @Override
        public Builder<C, AM> setAnynodefeMetaData(final AM anynodefeMetaData) {
            return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder<C, AM> setReplication(final ReplicationOptions replication) {
            return (Builder<C, AM>) super.setReplication(replication);
        }

        @Override
        public Builder<C, AM> setMetaData(final PbStore metaData) {
            return (Builder<C, AM>) super.setMetaData(metaData);
        }

        /**
         * Left abstract so each subclass returns its own concrete record type.
         */
        @Override
        public abstract MediaRecorderBackend<C, AM> build();
    }
}
