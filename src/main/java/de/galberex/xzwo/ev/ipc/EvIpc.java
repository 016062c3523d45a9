/*
 * A configuration record of sort EV_IPC_TRANSPORT that carries an EvIpcOptions value as its
 * config. It is made only through the nested Builder: fresh, copied from a record, or restored
 * from a PbStore with caller-supplied flags. Table operations (membership, add, replace, reference
 * lookups and traversal) all pass this record to the evIpcTransports collection of a CsObjectTable
 * or its builder.
 */
package de.galberex.xzwo.ev.ipc;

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

public final class EvIpc extends CsObjectRecord<EvIpcOptions> {
   /**
    * Sort tag used by the record and its builder, and passed to the superclass builder on restore.
    */
   public static final PbSort SORT = PbSort.newInstance("EV_IPC_TRANSPORT");

   /**
    * Goes through the builder so the private constructor stays the only construction path.
    */
   public static EvIpc newInstance(CsObjectRecordName name, EvIpcOptions config) {
      return EvIpc.Builder.newInstance(name, config).build();
   }

   /**
    * Flags are supplied by the caller; the config portion of restoreStore becomes EvIpcOptions
    * through Builder.restoreConfig.
    */
   public static EvIpc restore(
         CsObjectRecordName name,
         boolean enabled,
         boolean disabledHere,
         boolean fallback,
         PbStore restoreStore
   ) throws PbRestorationException {
      return EvIpc.Builder.restore(name, enabled, disabledHere, fallback, restoreStore).build();
   }

   /**
    * CsObjectRecord.restore chooses the concrete type from the store. Anything that is not an
    * EvIpc is rejected with a PbRestorationException naming the sort found, rather than failing at
    * the cast.
    */
   public static EvIpc restore(
         CsObjectRecordName name,
         PbStore restoreStore
   ) throws PbRestorationException {
      CsObjectRecord<?> object = CsObjectRecord.restore(name, restoreStore);

      if (!(object instanceof EvIpc)) {
         throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
      }

      return (EvIpc)object;
   }

   /**
    * Private, so Builder.build is the only way to obtain an instance.
    */
   private EvIpc(EvIpc.Builder builder) {
      super(builder);
   }

   @Override
   public PbSort getSort() {
      return SORT;
   }

   @Override
   public boolean containedIn(CsObjectTable objectTable) {
      // The null check runs before the table's IPC transport collection is consulted.
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evIpcTransports().contains(this);
   }

   @Override
   public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.evIpcTransports().contains(this);
   }

   @Override
   public void addTo(CsObjectTable.Builder objectTableBuilder) {
      // Mutates the table builder's IPC collection; a table built earlier does not see the
      // addition.
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      objectTableBuilder.evIpcTransports().add(this);
   }

   @Override
   public PbOptional<? extends CsObjectRecord<?>> replaceIn(
         CsObjectRecordName oldName,
         CsObjectTable.Builder objectTableBuilder
   ) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      // Returns what the collection's replace gives back for oldName, without inspecting it.
      return objectTableBuilder.evIpcTransports().replace(oldName, this);
   }

   @Override
   public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evIpcTransports().getReferencedObjects(this);
   }

   @Override
   public void addReferencingObjects(
         CsObjectTable objectTable,
         CsObjectTable.Builder resultBuilder
   ) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.evIpcTransports().addReferencingObjects(this, resultBuilder);
   }

   @Override
   public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.evIpcTransports().getReferencingObjects(this);
   }

   @Override
   public void traverse(
         CsObjectTable objectTable,
         PbOptional<CsObjectRecord<?>> parent,
         HashSet<CsObjectRecordName> visitedObjects,
         CsObjectRecordVisitor visitor
   ) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.evIpcTransports().traverse(this, parent, visitedObjects, visitor);
   }

   @Override
   public EvIpc.Builder newBuilder() {
      // A builder seeded with this record's state; building it gives a new record and leaves this
      // one unchanged.
      return EvIpc.Builder.copyOf(this);
   }

   @Override
   protected PbStore storeConfig(
         boolean includeDefaults,
         boolean includePrivateData,
         CsConfigurationVariant variant
   ) {
      // Only includeDefaults is forwarded, because EvIpcOptions.store takes no private-data flag;
      // includePrivateData and variant have no effect for this sort.
      return getConfig().store(includeDefaults);
   }

   /**
    * Builder for EvIpc. Its setter overrides exist to return EvIpc.Builder, and build wraps the
    * builder in a record.
    */
   public static final class Builder extends CsObjectRecord.Builder<EvIpcOptions> {
      public static EvIpc.Builder newInstance(CsObjectRecordName name, EvIpcOptions config) {
         return new EvIpc.Builder(name, config);
      }

      public static EvIpc.Builder copyOf(EvIpc objectRecord) {
         return new EvIpc.Builder(objectRecord);
      }

      public static EvIpc.Builder restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore restoreStore
      ) throws PbRestorationException {
         return new EvIpc.Builder(name, enabled, disabledHere, fallback, restoreStore);
      }

      private Builder(CsObjectRecordName name, EvIpcOptions config) {
         super(name, config);
      }

      private Builder(EvIpc objectRecord) {
         super(objectRecord);
      }

      private Builder(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore restoreStore
      ) throws PbRestorationException {
         // SORT goes up so the superclass restores under the IPC transport sort.
         super(name, SORT, enabled, disabledHere, fallback, restoreStore);
      }

      @Override
      public final PbSort getSort() {
         return SORT;
      }

      /**
       * Each override casts the superclass setter's result to EvIpc.Builder so chaining keeps the
       * concrete type.
       */
      @Override
      public EvIpc.Builder setName(CsObjectRecordName name) {
         return (EvIpc.Builder)super.setName(name);
      }

      @Override
      public EvIpc.Builder setEnabled(boolean enabled) {
         return (EvIpc.Builder)super.setEnabled(enabled);
      }

      @Override
      public EvIpc.Builder setDisabledHere(boolean disabledHere) {
         return (EvIpc.Builder)super.setDisabledHere(disabledHere);
      }

      @Override
      public EvIpc.Builder setFallback(boolean fallback) {
         return (EvIpc.Builder)super.setFallback(fallback);
      }

      @Override
      public EvIpc.Builder setVisible(boolean visible) {
         return (EvIpc.Builder)super.setVisible(visible);
      }

      @Override
      public EvIpc.Builder setProtected(boolean value) {
         return (EvIpc.Builder)super.setProtected(value);
      }

      @Override
      public EvIpc.Builder setTrMark(boolean trMark) {
         return (EvIpc.Builder)super.setTrMark(trMark);
      }

      @Override
      public EvIpc.Builder setName(String name) {
         return (EvIpc.Builder)super.setName(name);
      }

      @Override
      public EvIpc.Builder setComment(PbOptional<String> comment) {
         return (EvIpc.Builder)super.setComment(comment);
      }

      @Override
      public EvIpc.Builder setComment(String comment) {
         return (EvIpc.Builder)super.setComment(comment);
      }

      @Override
      public EvIpc.Builder setMetaData(PbStore metaData) {
         return (EvIpc.Builder)super.setMetaData(metaData);
      }

      @Override
      public EvIpc.Builder setConfig(EvIpcOptions config) {
         return (EvIpc.Builder)super.setConfig(config);
      }

      @Override
      public EvIpc build() {
         return new EvIpc(this);
      }

      @Override
      protected EvIpcOptions restoreConfig(PbOptional<PbStore> restoreStore) {
         PbArguments.checkNotNull(restoreStore, "store");
         return restoreStore.isPresent() ?
               EvIpcOptions.restore(restoreStore.get()) : EvIpcOptions.getDefaultInstance();
      }
   }
}
