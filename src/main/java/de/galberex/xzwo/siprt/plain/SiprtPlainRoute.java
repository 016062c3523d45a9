/*
 * Models a plain SIP route as a configuration object record whose payload is SiprtPlainOptions,
 * tagged with the sort SIPRT_PLAIN_ROUTE. Records are created, copied and restored only through
 * the nested Builder, whose build call runs the private constructor. Every table operation
 * (membership, add, replace, reference lookup, traversal) delegates to the route collection that
 * CsObjectTable exposes as siprtPlainRoutes(). Storing writes only the options. On restore, the
 * options come back from an optional store, and the defaults are used when that store is absent.
 */
package de.galberex.xzwo.siprt.plain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class SiprtPlainRoute extends CsObjectRecord<SiprtPlainOptions> {

    /**
     * The single sort tag returned by both the record and its Builder, and handed to the base
     * restore constructor. The two-argument restore below rejects any record whose type is not
     * SiprtPlainRoute.
     */
    public static final PbSort SORT =
            PbSort.newInstance("SIPRT_PLAIN_ROUTE");

    // -- Static Constructor --

    public static SiprtPlainRoute newInstance(
            final CsObjectRecordName name,
            final SiprtPlainOptions config) {

        // Shorthand for Builder.newInstance(...).build(). Attributes other than name and config
        // keep whatever the base builder sets by default.
        return
                SiprtPlainRoute
                        .Builder.newInstance(name, config)
                        .build();
    } // newInstance()

    /**
     * The enabled, disabledHere and fallback flags are passed in explicitly, while everything else
     * is read from the store by the base builder. This can throw PbRestorationException.
     */
    public static SiprtPlainRoute restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store)
            throws PbRestorationException {

        return
                SiprtPlainRoute
                        .Builder
                        .restore(name, enabled, disabledHere, fallback, store)
                        .build();

    } // restore()

    public static SiprtPlainRoute restore(
            final CsObjectRecordName name,
            final PbStore store)
            throws PbRestorationException {

        // The generic restore can yield a record of any kind, so the result is type-checked before
        // the cast. A different kind raises PbRestorationException naming that record's sort.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof SiprtPlainRoute)) {

            throw PbRestorationException.newInstance(
                    "Invalid sort: " + object.getSort());

        } // if

        return (SiprtPlainRoute) object;

    } // restore()

    // -- Construction --

    private SiprtPlainRoute(final Builder builder) {

        super(builder);

    } // SiprtPlainRoute()

    // -- CsObjectRecordBase --

    @Override
    public PbSort getSort() {

        return SORT;

    } // getSort()

    // -- CsObjectRecord --

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {

        // Membership is decided by the table's route collection only, and the Builder overload
        // below does the same against a table under construction.
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.siprtPlainRoutes().contains(this);

    } // containedIn()

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.siprtPlainRoutes().contains(this);

    } // containedIn()

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Adds this record to the builder's route collection. What happens with a duplicate name
        // is up to that collection.
        objectTableBuilder.siprtPlainRoutes().add(this);

    } // addTo()

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Replaces the entry named oldName with this record and passes the collection's optional
        // result straight back to the caller.
        return objectTableBuilder.siprtPlainRoutes().replace(oldName, this);

    } // replaceIn()

    @Override
    public CsObjectTable getReferencedObjects(
            final CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.siprtPlainRoutes().getReferencedObjects(this);

    } // getReferencedObjects()

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable,
            final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Referencing records found in objectTable are collected into the caller's builder rather
        // than returned.
        objectTable.siprtPlainRoutes().addReferencingObjects(this, builder);

    } // addReferencingObjects()

    @Override
    public CsObjectTable getReferencingObjects(
            final CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.siprtPlainRoutes().getReferencingObjects(this);

    } // getReferencingObjects()

    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjectsUnsafe,
            final CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // The visited set is the caller's mutable HashSet and is shared across the whole
        // traversal, so the route collection can record this record's name there.
        objectTable
                .siprtPlainRoutes()
                .traverse(this, parent, visitedObjectsUnsafe, visitor);

    } // traverse()

    // -- Public Methods --

    @Override
    public Builder newBuilder() {

        // Starts a builder from this record's current state, so a change yields a new record and
        // leaves this one as it is.
        return Builder.copyOf(this);

    } // newBuilder()

    // -- Protected Methods --

    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {

        // Only includeDefaults and includePrivateData reach the options store. The variant
        // argument does not change the output for this record type.
        return getConfig().store(
                PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    } // storeConfig()

    /**
     * Builder for routes. Each setter is overridden only to narrow its return type, so chained
     * calls stay on this Builder and end in build().
     */
    public static final class Builder
            extends
                    CsObjectRecord.Builder
                            <SiprtPlainOptions> {

        // -- Static Constructor --

        public static Builder newInstance(
                final CsObjectRecordName name,
                final SiprtPlainOptions config) {

            return new Builder(name, config);
        } // newInstance()

        public static Builder copyOf(final SiprtPlainRoute source) {

            return new Builder(source);
        } // copyOf()

        public static Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)
                throws PbRestorationException {

            return new Builder(
                    name, enabled, disabledHere, fallback, store);
        } // restore()

        // -- Construction --

        private Builder(
                final CsObjectRecordName name,
                final SiprtPlainOptions config) {

            super(name, config);

        } // SiprtPlainRoute.Builder()

        private Builder(final SiprtPlainRoute source) {

            super(source);

        } // SiprtPlainRoute.Builder()

        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)
                throws PbRestorationException {

            // SORT goes to the base restore constructor along with the three flags, and the base
            // class reads the remaining state from the store.
            super(name, SORT, enabled, disabledHere, fallback, store);

        } // SiprtPlainRoute.Builder()

        // -- PbObject.Builder --

        @Override
        public final PbSort getSort() {

            return SORT;

        } // getSort()

        // -- CsObjectRecord.Builder --

        @Override
        public Builder setName(final CsObjectRecordName name) {

            // This cast, like those in the setters below, depends on the base setter returning
            // this same builder instance.
            return (Builder) super.setName(name);

        } // setName()

        @Override
        public Builder setEnabled(final boolean enabled) {

            return (Builder) super.setEnabled(enabled);

        } // setEnabled()

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {

            return (Builder) super.setDisabledHere(disabledHere);

        } // setDisabledHere()

        @Override
        public Builder setFallback(final boolean fallback) {

            return (Builder) super.setFallback(fallback);

        } // setFallback()

        @Override
        public Builder setVisible(final boolean visible) {

            return (Builder) super.setVisible(visible);

        } // setVisible()

        @Override
        public Builder setProtected(final boolean protected_) {

            return (Builder) super.setProtected(protected_);

        } // setProtected()

        @Override
        public Builder setTrMark(final boolean trMark) {

            return (Builder) super.setTrMark(trMark);

        } // setTrMark()

        @Override
        public Builder setName(String name) {

            return (Builder) super.setName(name);

        } // setName()

        @Override
        public Builder setComment(final PbOptional<String> comment) {

            return (Builder) super.setComment(comment);

        } // setComment()

        @Override
        public Builder setComment(final String comment) {

            return (Builder) super.setComment(comment);

        } // setComment()

        @Override
        public Builder setMetaData(final PbStore metaData) {

            return (Builder) super.setMetaData(metaData);

        } // setMetaData()

        @Override
        public Builder setConfig(final SiprtPlainOptions config) {

            return (Builder) super.setConfig(config);

        } // setConfig()

        @Override
        public SiprtPlainRoute build() {

            // Freezes the builder's current state into a new route through the private
            // constructor, so later setter calls do not change records already built.
            return new SiprtPlainRoute(this);

        } // build()

        @Override
        protected SiprtPlainOptions restoreConfig(
                final PbOptional<PbStore> store) {

            // An absent store is not an error: it yields SiprtPlainOptions.getDefaultInstance(),
            // while a present store is parsed by SiprtPlainOptions.restore.
            PbArguments.checkNotNull(store, "store");

            return store.isPresent()
                    ? SiprtPlainOptions.restore(store.get())
                    : SiprtPlainOptions.getDefaultInstance();

        } // restoreConfig()

    } // class Builder

} // class SiprtPlainRoute
