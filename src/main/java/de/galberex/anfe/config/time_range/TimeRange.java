/*
 * Represents one time-range configuration record, filed under the MISC_TIME_REPORTER sort, and
 * links it to the object table and to the MiscTimeReporter form used for configuration generation.
 * Each factory method goes through the nested Builder, which starts from a name, a copy, a PbStore
 * or a MiscTimeReporter; its setters return the Builder so chains end in build(). Table operations
 * such as containment, adding, replacement, reference lookup and traversal are handed to the
 * table's timeRanges() collection. Conversion in both directions uses one shared XzwoConverter,
 * whose overrides give the generic converter the type-specific builders and meta data defaults.
 */
package de.galberex.anfe.config.time_range;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.misc.time.MiscTimeReporter;
import de.galberex.xzwo.misc.time.MiscTimeReporterOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class TimeRange extends ConfigStatusObjectRecord<TimeRangeOptions, TimeRangeAnynodefeMetaData>
{
   // ================================
   // CLASS
   // ================================

   public static final PbSort SORT = PbSort.newInstance("MISC_TIME_REPORTER");
   /**
    * The converter holds no fields, so one instance serves every record and both conversion
    * directions.
    */
   private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

   /**
    * Reuses the reporter's status table, so status items reported for a time range have the same
    * names and types as those of a MiscTimeReporter.
    */
   public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = MiscTimeReporter.STATUS_ITEM_NAME_AND_TYPE_TABLE;

   // --------------------------------

   public static final TimeRange newInstance(final CsObjectRecordName name)
   {
      // Builds a record with the given name and the builder's defaults for options and meta data.
      return Builder.newInstance(name).build();
   }

   // --------------------------------

   public static final TimeRange restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
   {
      // A PbRestorationException from reading the store reaches the caller, and no record is
      // produced then.
      return Builder.restore(name, store).build();
   }

   // --------------------------------

   public static final TimeRange fromXzwoObject(final MiscTimeReporter object, final TimeRangeOptions config)
   {
      // Converts back from a MiscTimeReporter, pairing it with the TimeRangeOptions given as
      // config.
      return Builder.fromXzwoObject(object, config).build();
   }

   // =====================================================
   // CONSTRUCTION
   // =====================================================

   private TimeRange(final Builder builder)
   {
      super(builder);
   }

   // =====================================================
   // OVERRIDDEN METHODS FROM 'ConfigStatusObjectRecord'
   // =====================================================

   @Override
   public PbSort getSort()
   {
      return SORT;
   }

   @Override
   public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
   {
      return STATUS_ITEM_NAME_AND_TYPE_TABLE;
   }

   // --------------------------------

   @Override
   public boolean containedIn(final ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");

      // Checks only the table's time-range collection.
      return objectTable.timeRanges().contains(this);
   }

   @Override
   public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      // Same check, made against a table that is still being built.
      return objectTableBuilder.timeRanges().contains(this);
   }

   @Override
   public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      // Whether a record with the same name is replaced or kept twice is decided by the time-range
      // collection, not here.
      objectTableBuilder.timeRanges().add(this);
   }

   @Override
   public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      // Swaps the entry filed under oldName for this record; replaceReferences tells the
      // collection whether to update references too, and its result is returned unchanged.
      return objectTableBuilder.timeRanges().replace(oldName, this, replaceReferences);
   }

   @Override
   public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");

      // The time-range collection works out which objects this record refers to and returns them
      // as a table.
      return objectTable.timeRanges().getReferencedObjects(this);
   }

   @Override
   public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");

      // Adds the objects that refer to this record into builder instead of returning a table, so
      // several calls can collect into one builder.
      objectTable.timeRanges().addReferencingObjects(this, builder);
   }

   @Override
   public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");

      // Returns a table of the objects that refer to this record, as found by the time-range
      // collection.
      return objectTable.timeRanges().getReferencingObject(this);
   }

   // --------------------------------

   @Override
   public void visit(final ConfigStatusObjectRecordVisitor visitor)
   {
      PbArguments.checkNotNull(visitor, "visitor");

      // Double dispatch: the visitor's overload for TimeRange is picked at compile time here.
      visitor.visit(this);
   }

   // --------------------------------

   @Override
   public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");

      // The parent and the caller's visitedObjects set are passed on unchanged; the time-range
      // collection performs the walk.
      objectTable.timeRanges().traverse(this, parent, visitedObjects, visitor);
   }

   // =====================================================
   // XZWO CONVERSION
   // =====================================================

   public final MiscTimeReporter toXzwoObject(final MiscTimeReporterOptions config, final AnynodeCsConfigurationGenerationOptions options)
   {
      // Builds the converter's result at once; use toXzwoObjectBuilder to adjust the reporter
      // before building.
      return toXzwoObjectBuilder(config, options).build();
   }

   // --------------------------------

   public final MiscTimeReporter.Builder toXzwoObjectBuilder(final MiscTimeReporterOptions config, final AnynodeCsConfigurationGenerationOptions options)
   {
      // The shared converter fills a MiscTimeReporter builder from this record, the reporter
      // options in config and the generation options.
      return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
   }

   // =====================================================
   // OVERRIDDEN METHODS FROM 'ConfigStatusObjectRecord'
   // =====================================================

   @Override
   public Builder newBuilder()
   {
      // Starts a builder from this record's current values.
      return Builder.copyOf(this);
   }

   @Override
   protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData)
   {
      // Only the options are stored here, through their own store method with includeDefaults.
      return getConfig().store(includeDefaults);
   }

   // =====================================================
   // BUILDER
   // =====================================================

   public static final class Builder extends ConfigStatusObjectRecord.Builder<TimeRangeOptions, TimeRangeAnynodefeMetaData>
   {
      // =====================================================
      // STATIC
      // =====================================================

      public static final Builder newInstance(final CsObjectRecordName name)
      {
         return new Builder(name);
      }

      // --------------------------------

      public static final Builder copyOf(final TimeRange source)
      {
         return new Builder(source);
      }

      // --------------------------------

      public static final Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
      {
         // Passes SORT with the store, so the superclass restores the record under the time-range
         // sort; a PbRestorationException from it reaches the caller.
         return new Builder(name, store);
      }

      // --------------------------------

      public static final Builder fromXzwoObject(final MiscTimeReporter object, final TimeRangeOptions config)
      {
         // Hands the reporter to the shared converter as a CsObjectRecord together with the
         // options; the result is a builder, so callers can still change it before build().
         return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord)object, config);
      }

      // =====================================================
      // CONSTRUCTION
      // =====================================================

      private Builder(final CsObjectRecordName name)
      {
         super(name);
      }

      // --------------------------------

      private Builder(final TimeRange source)
      {
         super(source);
      }

      // --------------------------------

      private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
      {
         super(name, SORT, store);
      }

      // =====================================================
      // OVERRIDDEN METHODS FROM 'ConfigStatusObjectRecord.Builder'
      // =====================================================

      @Override
      public Builder setName(final CsObjectRecordName name)
      {
         // Each setter override narrows the return type to this Builder, so chains reach the
         // build() that returns a TimeRange; the cast throws if the superclass returns another
         // builder type.
         return (Builder)super.setName(name);
      }

      @Override
      public Builder setEnabled(final boolean enabled)
      {
         return (Builder)super.setEnabled(enabled);
      }

      @Override
      public Builder setDisabledHere(final boolean disabledHere)
      {
         return (Builder)super.setDisabledHere(disabledHere);
      }

      @Override
      public Builder setFallback(final boolean fallback)
      {
         return (Builder)super.setFallback(fallback);
      }

      @Override
      public Builder setVisible(final boolean visible)
      {
         return (Builder)super.setVisible(visible);
      }

      @Override
      public Builder setName(final String name)
      {
         return (Builder)super.setName(name);
      }

      @Override
      public Builder setProtected(final boolean value)
      {
         return (Builder)super.setProtected(value);
      }

      @Override
      public Builder setTrMark(final boolean trMark)
      {
         return (Builder)super.setTrMark(trMark);
      }

      @Override
      public Builder setComment(final String comment)
      {
         return (Builder)super.setComment(comment);
      }

      @Override
      public Builder setMetaData(final PbStore metaData)
      {
         return (Builder)super.setMetaData(metaData);
      }

      @Override
      public Builder setConfig(final TimeRangeOptions config)
      {
         return (Builder)super.setConfig(config);
      }

      @Override
      public Builder setAnynodefeMetaData(final TimeRangeAnynodefeMetaData anynodefeMetaData)
      {
         return (Builder)super.setAnynodefeMetaData(anynodefeMetaData);
      }

      @Override
      public Builder setReplication(final ReplicationOptions replication)
      {
         return (Builder)super.setReplication(replication);
      }

      @Override
      public Builder removeNamesOfObjectsToBeGenerated()
      {
         // Overridden as a no-op that leaves the builder unchanged and returns it.
         return this;
      }

      // =====================================================
      // BUILD
      // =====================================================

      @Override
      public TimeRange build()
      {
         // Creates the record from the builder's current values.
         return new TimeRange(this);
      }

      // =====================================================
      // DEFAULTS AND RESTORATION
      // =====================================================

      @Override
      protected TimeRangeOptions getConfigDefault()
      {
         // Supplies the shared default options instance.
         return TimeRangeOptions.getDefaultInstance();
      }

      @Override
      protected TimeRangeOptions restoreConfig(final PbStore store)
      {
         // Reads TimeRangeOptions from the given store.
         return TimeRangeOptions.restore(store);
      }

      // --------------------------------

      @Override
      protected TimeRangeAnynodefeMetaData getAnynodefeMetaDataDefault()
      {
         // Supplies the shared default meta data instance.
         return TimeRangeAnynodefeMetaData.getDefaultInstance();
      }

      @Override
      protected TimeRangeAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store)
      {
         // Reads the time-range meta data from the given store.
         return TimeRangeAnynodefeMetaData.restore(store);
      }
   }

   /**
    * Binds the generic converter to the TimeRange types: the record builder, its options and meta
    * data, and the MiscTimeReporter builder and options.
    */
   private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<Builder, TimeRangeOptions, TimeRangeAnynodefeMetaData, MiscTimeReporter.Builder, MiscTimeReporterOptions>
   {
      @Override
      protected TimeRangeAnynodefeMetaData getAnynodefeMetaDataDefault()
      {
         return TimeRangeAnynodefeMetaData.getDefaultInstance();
      }

      // --------------------------------

      @Override
      protected TimeRangeAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore)
      {
         return TimeRangeAnynodefeMetaData.restore(anynodefeMetaDataStore);
      }

      // --------------------------------

      @Override
      protected Builder newBuilderInstance(final CsObjectRecordName name)
      {
         // Creates the TimeRange builder for the given name.
         return Builder.newInstance(name);
      }

      // --------------------------------

      @Override
      protected MiscTimeReporter.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final MiscTimeReporterOptions config)
      {
         // Creates the reporter builder from the name and the reporter options.
         return MiscTimeReporter.Builder.newInstance(name, config);
      }
   }
}
