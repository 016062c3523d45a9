/*
 * Abstract base for supervision records in the routing domain that adds no state of its own and
 * only narrows return types. Each Builder setter delegates to ConfigStatusObjectRecord.Builder and
 * casts the result to RouteSupervision.Builder, so chained calls keep this builder type instead of
 * falling back to the parent's. Concrete subclasses supply newBuilder() and build(), which decide
 * the exact record type that comes out.
 */
package de.galberex.anfe.config.routing_domain.route;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;

/**
 * C is the record's configuration type and AM its metadata type; both are passed unchanged to
 * ConfigStatusObjectRecord, which holds the actual fields.
 */
public abstract class RouteSupervision<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord<C, AM> {

    protected RouteSupervision(Builder<C, AM> builder) {
        super(builder);
    }

    @Override
    public abstract Builder<C, AM> newBuilder();

    /**
     * The constructors mirror the three ways the parent builder is created: copied from a record,
     * restored from a store, or started from a name alone.
     */
    public abstract static class Builder<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord.Builder<C, AM> {

        /**
         * Starts a builder holding the values of an existing record; newBuilder() implementations
         * can use this to produce an editable copy.
         */
        protected Builder(ConfigStatusObjectRecord<C, AM> source) {
            super(source);
        }

        /**
         * Restores the builder from a PbStore, checking it against the expected sort. Failures
         * surface as PbRestorationException and are not caught here.
         */
        protected Builder(CsObjectRecordName name, PbSort expectedSort, PbStore store) throws PbRestorationException {
            super(name, expectedSort, store);
        }

        protected Builder(CsObjectRecordName name) {
            super(name);
        }

        @Override
        public Builder<C, AM> setName(CsObjectRecordName name) {
            // The cast depends on the parent setter returning this same builder; if it returned
            // another builder type, the cast would fail with ClassCastException.
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public Builder<C, AM> setName(String name) {
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public Builder<C, AM> setEnabled(boolean enabled) {
            return (Builder<C, AM>) super.setEnabled(enabled);
        }

        @Override
        public Builder<C, AM> setDisabledHere(boolean disabledHere) {
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder<C, AM> setFallback(boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }

        @Override
        public Builder<C, AM> setVisible(boolean visible) {
            return (Builder<C, AM>) super.setVisible(visible);
        }

        @Override
        public Builder<C, AM> setProtected(boolean value) {
            return (Builder<C, AM>) super.setProtected(value);
        }

        @Override
        public Builder<C, AM> setTrMark(boolean trMark) {
            return (Builder<C, AM>) super.setTrMark(trMark);
        }

        @Override
        public Builder<C, AM> setComment(String comment) {
            return (Builder<C, AM>) super.setComment(comment);
        }

        @Override
        public Builder<C, AM> setConfig(C config) {
            return (Builder<C, AM>) super.setConfig(config);
        }

        @Override
        public Builder<C, AM> setAnynodefeMetaData(AM anynodefeMetaData) {
            return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder<C, AM> setMetaData(PbStore metaData) {
            return (Builder<C, AM>) super.setMetaData(metaData);
        }

        /**
         * Left abstract so that each concrete supervision builder returns its own record type.
         */
        @Override
        public abstract RouteSupervision<C, AM> build();
    }
}
