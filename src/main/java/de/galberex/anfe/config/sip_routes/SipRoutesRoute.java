/*
 * An abstract record type for SIP routes, layered on ConfigStatusObjectRecord, that reports the
 * status item name and type table taken from SiprtRoute. Its nested abstract Builder overrides
 * each inherited setter only to narrow the return type, so chained calls keep yielding a route
 * builder. Concrete subclasses complete the pattern by supplying newBuilder, which copies an
 * existing record into a builder, and build, which turns the builder back into a record.
 */
package de.galberex.anfe.config.sip_routes;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siprt.SiprtRoute;

public abstract class SipRoutesRoute<C, AM extends ConfigStatusAnynodefeMetaData>
        extends ConfigStatusObjectRecord<C, AM> {

    /**
     * This is the same instance as SiprtRoute's table, so every subclass reports exactly the
     * status items the underlying route type defines.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = SiprtRoute.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    protected SipRoutesRoute(ConfigStatusObjectRecord.Builder<C, AM> builder) {
        super(builder);
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    /**
     * Narrowed to the route builder so callers can edit a copy and call build without casting;
     * each subclass returns its own builder seeded from this record.
     */
    @Override
    public abstract SipRoutesRoute.Builder<C, AM> newBuilder();

    /**
     * The three constructors mirror the base builder's: copy from an existing record, restore from
     * a store checked against an expected sort, or start from a name alone.
     */
    public static abstract class Builder<C, AM extends ConfigStatusAnynodefeMetaData>
            extends ConfigStatusObjectRecord.Builder<C, AM> {

        protected Builder(ConfigStatusObjectRecord<C, AM> source) {
            super(source);
        }

        /**
         * Restoration failures from the base constructor propagate as PbRestorationException, so a
         * caller gets either a builder or an exception.
         */
        protected Builder(CsObjectRecordName name, PbSort expectedSort, PbStore store) throws PbRestorationException {
            super(name, expectedSort, store);
        }

        protected Builder(CsObjectRecordName name) {
            super(name);
        }

        /**
         * Each setter delegates to the base and casts the result, so a chain such as
         * setName(n).setEnabled(true).setComment(c) keeps the route builder type throughout.
         */
        @Override
        public SipRoutesRoute.Builder<C, AM> setName(CsObjectRecordName name) {
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setName(String name) {
            return (Builder<C, AM>) super.setName(name);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setEnabled(boolean enabled) {
            return (Builder<C, AM>) super.setEnabled(enabled);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setDisabledHere(boolean disabledHere) {
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setFallback(boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setVisible(boolean visible) {
            return (Builder<C, AM>) super.setVisible(visible);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setProtected(boolean value) {
            return (Builder<C, AM>) super.setProtected(value);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setTrMark(boolean trMark) {
            return (Builder<C, AM>) super.setTrMark(trMark);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setComment(String comment) {
            return (Builder<C, AM>) super.setComment(comment);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setConfig(C config) {
            return (Builder<C, AM>) super.setConfig(config);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setAnynodefeMetaData(AM anynodefeMetaData) {
            return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setReplication(ReplicationOptions replication) {
            return (Builder<C, AM>) super.setReplication(replication);
        }

        @Override
        public SipRoutesRoute.Builder<C, AM> setMetaData(PbStore metaData) {
            return (Builder<C, AM>) super.setMetaData(metaData);
        }

        /**
         * Left abstract so each concrete route builder returns its own record type.
         */
        @Override
        public abstract SipRoutesRoute<C, AM> build();
    }
}
