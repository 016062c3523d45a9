/*
 * Represents a configuration record of sort TELSTI_DOMAIN whose settings are a TelstiDomainOptions
 * value. New records come from a Builder, either built from a name and options or restored from a
 * name, the three status flags and a store. The general restore path hands a store to
 * CsObjectRecord.restore and accepts the result only if it is a TelstiDomain. Every object-table
 * operation checks its table argument and then passes this record to the telstiDomains collection
 * of that table or table builder, which does the actual work.
 */
package de.galberex.xzwo.telsti.domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * Object record of sort TELSTI_DOMAIN whose config is a TelstiDomainOptions; all table operations delegate
 * to the telstiDomains part of the object table.
 */
public final class TelstiDomain extends CsObjectRecord<TelstiDomainOptions> {

   /**
    * Sort key returned by both the record and its builder, and passed to the base builder when
    * restoring, so restored records carry this sort.
    */
   public static final PbSort SORT = PbSort.newInstance("TELSTI_DOMAIN");

   public static TelstiDomain newInstance(final CsObjectRecordName name, final TelstiDomainOptions config) {

      // Builder.newInstance holds the name and options; build() then hands that builder to the
      // private constructor.
      return Builder.newInstance(name, config).build();
   }

   public static TelstiDomain restore(
         final CsObjectRecordName name,
         final boolean enabled,
         final boolean disabledHere,
         final boolean fallback,
         final PbStore store) throws PbRestorationException {

      // Any PbRestorationException comes from the Builder's restore constructor when the store
      // cannot be read.
      return Builder.restore(name, enabled, disabledHere, fallback, store).build();
   }

   public static TelstiDomain restore(final CsObjectRecordName name, final PbStore store)
         throws PbRestorationException {

      // The generic restore decides which record type to create; this method only narrows the
      // result.
      final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
      // A record of any other sort fails restoration here, with its sort in the message, instead
      // of failing later at the cast below.
      if (!(object instanceof TelstiDomain)) {
         throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
      }

      return (TelstiDomain) object;
   }

   private TelstiDomain(final Builder builder) {

      super(builder);
   }

   @Override
   public PbSort getSort() {

      return SORT;
   }

   /**
    * Membership is judged by the telstiDomains collection alone; a record of the same name kept in
    * another part of the table does not count.
    */
   @Override
   public boolean containedIn(final CsObjectTable objectTable) {

      PbArguments.checkNotNull(objectTable, "objectTable");

      return objectTable.telstiDomains().contains(this);
   }

   @Override
   public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {

      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      return objectTableBuilder.telstiDomains().contains(this);
   }

   @Override
   public void addTo(final CsObjectTable.Builder objectTableBuilder) {

      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      objectTableBuilder.telstiDomains().add(this);
   }

   @Override
   public PbOptional<? extends CsObjectRecord<?>> replaceIn(
         final CsObjectRecordName oldName,
         final CsObjectTable.Builder objectTableBuilder) {

      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      // The collection does the replacement under oldName; its optional result is passed through
      // unchanged.
      return objectTableBuilder.telstiDomains().replace(oldName, this);
   }

   @Override
   public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {

      PbArguments.checkNotNull(objectTable, "objectTable");

      // Like the reference methods below, this checks only the table argument and leaves the walk
      // over references to the collection.
      return objectTable.telstiDomains().getReferencedObjects(this);
   }

   @Override
   public void addReferencingObjects(
         final CsObjectTable objectTable,
         final CsObjectTable.Builder builder) {

      PbArguments.checkNotNull(objectTable, "objectTable");

      // The collection adds the records that reference this one into the given builder.
      objectTable.telstiDomains().addReferencingObjects(this, builder);
   }

   @Override
   public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {

      PbArguments.checkNotNull(objectTable, "objectTable");

      return objectTable.telstiDomains().getReferencingObjects(this);
   }

   @Override
   public void traverse(
         final CsObjectTable objectTable,
         final PbOptional<CsObjectRecord<?>> parent,
         final HashSet<CsObjectRecordName> visitedObjects,
         final CsObjectRecordVisitor visitor) {

      PbArguments.checkNotNull(objectTable, "objectTable");

      // The visited-name set comes from the caller and is passed on unchanged to the collection.
      objectTable.telstiDomains().traverse(this, parent, visitedObjects, visitor);
   }

   @Override
   public Builder newBuilder() {

      // Returns a builder seeded from this record through Builder.copyOf.
      return Builder.copyOf(this);
   }

   /**
    * The variant argument is ignored; the options store only what the flags ask for.
    */
   @Override
   protected PbStore storeConfig(
         final boolean includeDefaults,
         final boolean includePrivateData,
         final CsConfigurationVariant variant) {

      // Only includeDefaults reaches the options; includePrivateData has no effect on what this
      // sort writes.
      return getConfig().store(includeDefaults);
   }

   /**
    * Builder for TelstiDomain; each setter is overridden only to narrow the return type, so chained
    * calls keep this Builder and build() yields a TelstiDomain.
    */
   public static final class Builder extends CsObjectRecord.Builder<TelstiDomainOptions> {

      public static Builder newInstance(
            final CsObjectRecordName name,
            final TelstiDomainOptions config) {

         return new Builder(name, config);
      }

      public static Builder copyOf(final TelstiDomain source) {

         return new Builder(source);
      }

      public static Builder restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store)
            throws PbRestorationException {

         return new Builder(name, enabled, disabledHere, fallback, store);
      }

      private Builder(final CsObjectRecordName name, final TelstiDomainOptions config) {

         super(name, config);
      }

      private Builder(final TelstiDomain source) {

         super(source);
      }

      private Builder(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store)
            throws PbRestorationException {

         // Passing SORT lets the base builder restore the common fields for this sort.
         super(name, SORT, enabled, disabledHere, fallback, store);
      }

      @Override
      public final PbSort getSort() {

         return SORT;
      }

      @Override
      public Builder setName(final CsObjectRecordName name) {

         // The cast to this Builder relies on the base setter returning the same builder instance;
         // every setter below follows the same pattern.
         return (Builder) super.setName(name);
      }

      @Override
      public Builder setEnabled(final boolean enabled) {

         return (Builder) super.setEnabled(enabled);
      }

      @Override
      public Builder setDisabledHere(final boolean disabledHere) {

         return (Builder) super.setDisabledHere(disabledHere);
      }

      @Override
      public Builder setFallback(final boolean fallback) {

         return (Builder) super.setFallback(fallback);
      }

      @Override
      public Builder setVisible(final boolean visible) {

         return (Builder) super.setVisible(visible);
      }

      @Override
      public Builder setProtected(final boolean value) {

         return (Builder) super.setProtected(value);
      }

      @Override
      public Builder setTrMark(final boolean trMark) {

         return (Builder) super.setTrMark(trMark);
      }

      @Override
      public Builder setName(final String name) {

         return (Builder) super.setName(name);
      }

      @Override
      public Builder setComment(final PbOptional<String> comment) {

         return (Builder) super.setComment(comment);
      }

      @Override
      public Builder setComment(final String comment) {

         return (Builder) super.setComment(comment);
      }

      @Override
      public Builder setMetaData(final PbStore metaData) {

         return (Builder) super.setMetaData(metaData);
      }

      @Override
      public Builder setConfig(final TelstiDomainOptions config) {

         return (Builder) super.setConfig(config);
      }

      @Override
      public TelstiDomain build() {

         // Each call creates a new TelstiDomain from the builder's current state.
         return new TelstiDomain(this);
      }

      @Override
      protected TelstiDomainOptions restoreConfig(final PbOptional<PbStore> store) {

         PbArguments.checkNotNull(store, "store");

         // A missing config store gives the shared default options; a present one is parsed by
         // TelstiDomainOptions.restore.
         return store.isPresent() ? TelstiDomainOptions.restore(store.get()) : TelstiDomainOptions.getDefaultInstance();
      }
   }
}
