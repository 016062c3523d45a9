/*
 * A configuration record of sort EV_HTTP_TRANSPORT that carries an EvHttpOptions value as its
 * config. Instances are only made through the nested Builder, whether fresh, copied from an
 * existing record, or restored from a PbStore together with caller-supplied flags. Every table
 * operation (membership, adding, replacing, reference lookups and traversal) passes this record to
 * the evHttpTransports collection of a CsObjectTable or its builder, so the per-sort logic lives
 * in that collection.
 */
package de.galberex.xzwo.ev.http;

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

public final class EvHttp extends CsObjectRecord<EvHttpOptions> {
   /**
    * Sort tag shared by the record and its builder, and handed to the superclass builder when
    * restoring, so a restored record is stamped with the HTTP transport sort.
    */
   public static final PbSort SORT = PbSort.newInstance("EV_HTTP_TRANSPORT");

   /**
    * Goes through the builder so that the private constructor below stays the single construction
    * path.
    */
   public static EvHttp newInstance(CsObjectRecordName name, EvHttpOptions config) {
      return EvHttp.Builder.newInstance(name, config).build();
   }

   /**
    * The flags come from the caller, while the record data is read from restoreStore; the config
    * part is turned into EvHttpOptions by Builder.restoreConfig.
    */
   public static EvHttp restore(
         CsObjectRecordName name,
         boolean enabled,
         boolean disabledHere,
         boolean fallback,
         PbStore restoreStore
   ) throws PbRestorationException {
      return EvHttp.Builder.restore(name, enabled, disabledHere, fallback, restoreStore).build();
   }

   /**
    * Lets the generic CsObjectRecord.restore pick the concrete type, then insists it is an EvHttp.
    * A record of any other sort ends in a PbRestorationException naming that sort instead of a
    * ClassCastException at the cast below.
    */
   public static EvHttp restore(
         CsObjectRecordName name,
         PbStore restoreStore
   ) throws PbRestorationException {
      CsObjectRecord<?> object = CsObjectRecord.restore(name, restoreStore);

      if (!(object instanceof EvHttp)) {
         throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
      }

      return (EvHttp)object;
   }

   /**
    * Private, so Builder.build is the only way to obtain an instance.
    */
   private EvHttp(EvHttp.Builder builder) {
      super(builder);
   }

   @Override
   public PbSort getSort() {
      return SORT;
   }

   @Override
   public boolean containedIn(CsObjectTable objectTable) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evHttpTransports().contains(this);
   }

   @Override
   public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.evHttpTransports().contains(this);
   }

   @Override
   public void addTo(CsObjectTable.Builder objectTableBuilder) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      objectTableBuilder.evHttpTransports().add(this);
   }

   @Override
   public PbOptional<? extends CsObjectRecord<?>> replaceIn(
         CsObjectRecordName oldName,
         CsObjectTable.Builder objectTableBuilder
   ) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.evHttpTransports().replace(oldName, this);
   }

   @Override
   public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evHttpTransports().getReferencedObjects(this);
   }

   @Override
   public void addReferencingObjects(
         CsObjectTable objectTable,
         CsObjectTable.Builder resultBuilder
   ) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.evHttpTransports().addReferencingObjects(this, resultBuilder);
   }

   @Override
   public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evHttpTransports().getReferencingObjects(this);
   }

   @Override
   public void traverse(
         CsObjectTable objectTable,
         PbOptional<CsObjectRecord<?>> parent,
         HashSet<CsObjectRecordName> visitedObjects,
         CsObjectRecordVisitor visitor
   ) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.evHttpTransports().traverse(this, parent, visitedObjects, visitor);
   }

   @Override
   public EvHttp.Builder newBuilder() {
      return EvHttp.Builder.copyOf(this);
   }

   @Override
   protected PbStore storeConfig(
         boolean includeDefaults,
         boolean includePrivateData,
         CsConfigurationVariant variant
   ) {
      return getConfig().store(includeDefaults, includePrivateData);
   }

   /**
    * Builder for EvHttp. Its overridden setters only narrow the return type, and build wraps the
    * builder in a new record.
    */
   public static final class Builder extends CsObjectRecord.Builder<EvHttpOptions> {
      public static EvHttp.Builder newInstance(CsObjectRecordName name, EvHttpOptions config) {
         return new EvHttp.Builder(name, config);
      }

      public static EvHttp.Builder copyOf(EvHttp objectRecord) {
         return new EvHttp.Builder(objectRecord);
      }

      public static EvHttp.Builder restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore restoreStore
      ) throws PbRestorationException {
         return new EvHttp.Builder(name, enabled, disabledHere, fallback, restoreStore);
      }

      private Builder(CsObjectRecordName name, EvHttpOptions config) {
         super(name, config);
      }

      private Builder(EvHttp objectRecord) {
         super(objectRecord);
      }

      private Builder(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore restoreStore
      ) throws PbRestorationException {
         // Passes SORT up so the superclass restores under the HTTP transport sort.
         super(name, SORT, enabled, disabledHere, fallback, restoreStore);
      }

      /**
       * Final, so the builder's sort cannot drift from the record's SORT.
       */
      @Override
      public final PbSort getSort() {
         return SORT;
      }

      /**
       * Each setter override calls the superclass setter and casts the result to EvHttp.Builder,
       * so chained calls keep the concrete builder type.
       */
      @Override
      public EvHttp.Builder setName(CsObjectRecordName name) {
         return (EvHttp.Builder)super.setName(name);
      }

      @Override
      public EvHttp.Builder setEnabled(boolean enabled) {
         return (EvHttp.Builder)super.setEnabled(enabled);
      }

      @Override
      public EvHttp.Builder setDisabledHere(boolean disabledHere) {
         return (EvHttp.Builder)super.setDisabledHere(disabledHere);
      }

      @Override
      public EvHttp.Builder setFallback(boolean fallback) {
         return (EvHttp.Builder)super.setFallback(fallback);
      }

      @Override
      public EvHttp.Builder setVisible(boolean visible) {
         return (EvHttp.Builder)super.setVisible(visible);
      }

      @Override
      public EvHttp.Builder setProtected(boolean value) {
         return (EvHttp.Builder)super.setProtected(value);
      }

      @Override
      public EvHttp.Builder setTrMark(boolean trMark) {
         return (EvHttp.Builder)super.setTrMark(trMark);
      }

      @Override
      public EvHttp.Builder setName(String name) {
         return (EvHttp.Builder)super.setName(name);
      }

      @Override
      public EvHttp.Builder setComment(PbOptional<String> comment) {
         return (EvHttp.Builder)super.setComment(comment);
      }

      @Override
      public EvHttp.Builder setComment(String comment) {
         return (EvHttp.Builder)super.setComment(comment);
      }

      @Override
      public EvHttp.Builder setMetaData(PbStore metaData) {
         return (EvHttp.Builder)super.setMetaData(metaData);
      }

      @Override
      public EvHttp.Builder setConfig(EvHttpOptions config) {
         return (EvHttp.Builder)super.setConfig(config);
      }

      @Override
      public EvHttp build() {
         return new EvHttp(this);
      }

      @Override
      protected EvHttpOptions restoreConfig(PbOptional<PbStore> restoreStore) {
         PbArguments.checkNotNull(restoreStore, "store");
         return restoreStore.isPresent() ?
               EvHttpOptions.restore(restoreStore.get()) : EvHttpOptions.getDefaultInstance();
      }
   }
}
