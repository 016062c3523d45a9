/*
 * Abstract base for media-source provider records built on ConfigStatusObjectRecord. It mainly
 * narrows return types. Its nested Builder overrides each inherited setter shown here so that
 * chained calls keep the type Builder<C, AM> instead of the parent builder type. Concrete
 * subclasses supply newBuilder and build. A record is created by passing a filled builder to the
 * protected constructor.
 */
package de.galberex.anfe.config.media_sources;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * @param <C>  the concrete type of the config object
 * @param <AM> the type of the {@link ConfigStatusAnynodefeMetaData} object
 */
public abstract class MediaSourcesProvider<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord<C, AM> {

    protected MediaSourcesProvider(final Builder<C, AM> builder) {
        super(builder);
    }

    /**
     * Narrowed to this package's Builder so that code copying a provider record gets the typed
     * setters below without casting.
     */
    @Override
    public abstract Builder<C, AM> newBuilder();

    public static abstract class Builder<C, AM extends ConfigStatusAnynodefeMetaData>
            extends ConfigStatusObjectRecord.Builder<C, AM> {

        protected Builder(final ConfigStatusObjectRecord<C, AM> source) {
            super(source);
        }

        /**
         * Reads the record's fields from store and passes any PbRestorationException on to the
         * caller.
         */
        protected Builder(final CsObjectRecordName name,
                          final PbSort expectedSort,
                          final PbStore store) throws PbRestorationException {
            super(name, expectedSort, store);
        }

        protected Builder(final CsObjectRecordName name) {
            super(name);
        }

        @Override
        public Builder<C, AM> setName(final CsObjectRecordName name) {
            // Casting the parent's result keeps the chain typed as Builder<C, AM>. If the parent
            // returned an object of another builder type, this would throw ClassCastException at
            // runtime. Each setter below follows the same pattern.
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
        public Builder<C, AM> setDisabledHere(final boolean disabledHere) {
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder<C, AM> setFallback(final boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }

        @Override
        public Builder<C, AM> setVisible(final boolean visible) {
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
         * Narrowed to MediaSourcesProvider so that subclasses must return a provider record, not
         * just any ConfigStatusObjectRecord.
         */
        @Override
        public abstract MediaSourcesProvider<C, AM> build();


    }

}
