/*
 * Defines an immutable configuration record type that pairs MsTeamsConnectivityOptions with
 * MsTeamsConnectivityAnynodefeMetaData and plugs into ConfigStatusObjectTable. Instances are made
 * only through the nested Builder: fresh from a name, copied from an existing record, restored
 * from a PbStore, or converted from a TelteamsStack by the shared XzwoConverter, which also
 * performs the reverse conversion in toXzwoObject. Every table operation (membership, adding,
 * replacing, reference lookup, traversal) hands this record to the table's msTeamsConnectivitys()
 * collection, which does the actual work. Builder setters only narrow their return type so chained
 * calls keep the subclass type.
 */
package de.galberex.anfe.config.ms_teams_connectivity;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.stack.TelteamsStackOptions;

import java.util.HashSet;

public final class MsTeamsConnectivity
   extends ConfigStatusObjectRecord<MsTeamsConnectivityOptions, MsTeamsConnectivityAnynodefeMetaData>
{
   /**
    * Type tag for this record kind; getSort returns it and the restoring Builder constructor
    * passes it to the superclass together with the store.
    */
   public static final PbSort SORT = PbSort.newInstance(MsTeamsConnectivity.class);

   /**
    * One converter instance serves conversion in both directions; the class declares no fields, so
    * sharing it across calls carries no per-call state from this class.
    */
   private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

   public static MsTeamsConnectivity newInstance(CsObjectRecordName name)
   {
      return Builder.newInstance(name).build();
   }

   /**
    * PbRestorationException comes from the Builder's restoring constructor and propagates
    * unchanged to the caller.
    */
   public static MsTeamsConnectivity restore(CsObjectRecordName name, PbStore store)
         throws PbRestorationException
   {
      return Builder.restore(name, store).build();
   }

   /**
    * The converter creates the Builder through its newBuilderInstance hook, then build() turns it
    * into a record.
    */
   public static MsTeamsConnectivity fromXzwoObject(TelteamsStack object,
                                                    MsTeamsConnectivityOptions config)
   {
      return Builder.fromXzwoObject(object, config).build();
   }

   /**
    * Private so that records come only from Builder.build().
    */
   private MsTeamsConnectivity(Builder builder)
   {
      super(builder);
   }

   @Override
   public PbSort getSort()
   {
      return SORT;
   }

   /**
    * Checks membership in a finished table; the overload below does the same against a table still
    * being built.
    */
   @Override
   public boolean containedIn(ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.msTeamsConnectivitys().contains(this);
   }

   @Override
   public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.msTeamsConnectivitys().contains(this);
   }

   @Override
   public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      objectTableBuilder.msTeamsConnectivitys().add(this);
   }

   /**
    * oldName and replaceReferences are passed through untouched; the returned optional is whatever
    * the collection reports back, so it may be empty.
    */
   @Override
   public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                    ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                    boolean replaceReferences)
   {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.msTeamsConnectivitys().replace(oldName, this, replaceReferences);
   }

   @Override
   public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.msTeamsConnectivitys().getReferencedObjects(this);
   }

   /**
    * Results are written into the caller's builder rather than returned, so several calls can
    * accumulate into one table.
    */
   @Override
   public void addReferencingObjects(ConfigStatusObjectTable objectTable,
                                     ConfigStatusObjectTable.Builder builder)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.msTeamsConnectivitys().addReferencingObjects(this, builder);
   }

   /**
    * Delegates to the collection's getReferencingObject method, which still yields a whole table
    * of referencing records.
    */
   @Override
   public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");
      return objectTable.msTeamsConnectivitys().getReferencingObject(this);
   }

   /**
    * Double dispatch: passing this with its static type selects the visitor's overload for this
    * record kind.
    */
   @Override
   public void visit(ConfigStatusObjectRecordVisitor visitor)
   {
      PbArguments.checkNotNull(visitor, "visitor");
      visitor.visit(this);
   }

   /**
    * The same visitedObjects set and parent are handed to the collection, so any names it records
    * stay visible to the caller after the call.
    */
   @Override
   public void traverse(ConfigStatusObjectTable objectTable,
                        PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                        HashSet<CsObjectRecordName> visitedObjects,
                        ConfigStatusObjectRecordTraverseVisitor visitor)
   {
      PbArguments.checkNotNull(objectTable, "objectTable");
      objectTable.msTeamsConnectivitys().traverse(this, parent, visitedObjects, visitor);
   }

   /**
    * Builds immediately; callers that need to adjust the result before building should use
    * toXzwoObjectBuilder instead.
    */
   public final TelteamsStack toXzwoObject(
         TelteamsStackOptions config, AnynodeCsConfigurationGenerationOptions options)
   {
      return toXzwoObjectBuilder(config, options).build();
   }

   public final TelteamsStack.Builder toXzwoObjectBuilder(
         TelteamsStackOptions config, AnynodeCsConfigurationGenerationOptions options)
   {
      return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
   }

   @Override
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   /**
    * Only the options from getConfig() are stored, and only includeDefaults is forwarded;
    * includePrivateData is not passed to the options' store call.
    */
   @Override
   protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
   {
      return getConfig().store(includeDefaults);
   }

   /**
    * Mutable builder for the record; each static factory matches one of the record's creation
    * paths, and build() is the only way to obtain a record.
    */
   public static final class Builder
      extends ConfigStatusObjectRecord.Builder<MsTeamsConnectivityOptions, MsTeamsConnectivityAnynodefeMetaData>
   {
      public static Builder newInstance(CsObjectRecordName name)
      {
         return new Builder(name);
      }

      public static Builder copyOf(MsTeamsConnectivity source)
      {
         return new Builder(source);
      }

      public static Builder restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException
      {
         return new Builder(name, store);
      }

      public static Builder fromXzwoObject(TelteamsStack object,
                                           MsTeamsConnectivityOptions config)
      {
         return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
      }

      private Builder(CsObjectRecordName name)
      {
         super(name);
      }

      private Builder(MsTeamsConnectivity source)
      {
         super(source);
      }

      /**
       * Hands SORT along with the store to the superclass, which performs the restoration and may
       * throw.
       */
      private Builder(CsObjectRecordName name, PbStore store)
            throws PbRestorationException
      {
         super(name, SORT, store);
      }

      /**
       * The cast relies on the superclass setter returning this same builder; the override exists
       * only to narrow the return type for chaining.
       */
      @Override
      public Builder setName(CsObjectRecordName name)
      {
         return (Builder) super.setName(name);
      }

      @Override
      public Builder setEnabled(boolean enabled)
      {
         return (Builder) super.setEnabled(enabled);
      }

      @Override
      public Builder setDisabledHere(boolean disabledHere)
      {
         return (Builder) super.setDisabledHere(disabledHere);
      }

      @Override
      public Builder setFallback(boolean fallback)
      {
         return (Builder) super.setFallback(fallback);
      }

      @Override
      public Builder setVisible(boolean visible)
      {
         return (Builder) super.setVisible(visible);
      }

      @Override
      public Builder setName(String name)
      {
         return (Builder) super.setName(name);
      }

      @Override
      public Builder setProtected(boolean value)
      {
         return (Builder) super.setProtected(value);
      }

      @Override
      public Builder setTrMark(boolean trMark)
      {
         return (Builder) super.setTrMark(trMark);
      }

      @Override
      public Builder setComment(String comment)
      {
         return (Builder) super.setComment(comment);
      }

      @Override
      public Builder setMetaData(PbStore metaData)
      {
         return (Builder) super.setMetaData(metaData);
      }

      @Override
      public Builder setConfig(MsTeamsConnectivityOptions config)
      {
         return (Builder) super.setConfig(config);
      }

      @Override
      public Builder setAnynodefeMetaData(MsTeamsConnectivityAnynodefeMetaData anynodefeMetaData)
      {
         return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
      }

      @Override
      public Builder setReplication(ReplicationOptions replication)
      {
         return (Builder) super.setReplication(replication);
      }

      /**
       * Returns the builder unchanged, so this record kind has nothing to remove at this level.
       */
      @Override
      public Builder removeNamesOfObjectsToBeGenerated()
      {
         return this;
      }

      @Override
      public MsTeamsConnectivity build()
      {
         return new MsTeamsConnectivity(this);
      }

      /**
       * Hook the superclass builder calls when it needs default options for this record kind.
       */
      @Override
      protected MsTeamsConnectivityOptions getConfigDefault()
      {
         return MsTeamsConnectivityOptions.getDefaultInstance();
      }

      /**
       * Hook the superclass builder calls to rebuild the options from a stored form.
       */
      @Override
      protected MsTeamsConnectivityOptions restoreConfig(PbStore store)
      {
         return MsTeamsConnectivityOptions.restore(store);
      }

      @Override
      protected MsTeamsConnectivityAnynodefeMetaData getAnynodefeMetaDataDefault()
      {
         return MsTeamsConnectivityAnynodefeMetaData.getDefaultInstance();
      }

      @Override
      protected MsTeamsConnectivityAnynodefeMetaData restoreAnynodefeMetaData(PbStore store)
      {
         return MsTeamsConnectivityAnynodefeMetaData.restore(store);
      }
   }

   /**
    * Supplies only the type-specific factories and meta data defaults; the generic superclass
    * converter does the mapping between record and TelteamsStack.
    */
   private static final class XzwoConverter
      extends ConfigStatusObjectRecord.XzwoConverter<Builder,
      MsTeamsConnectivityOptions,
      MsTeamsConnectivityAnynodefeMetaData,
      TelteamsStack.Builder,
      TelteamsStackOptions>
   {
      @Override
      protected MsTeamsConnectivityAnynodefeMetaData getAnynodefeMetaDataDefault()
      {
         return MsTeamsConnectivityAnynodefeMetaData.getDefaultInstance();
      }

      @Override
      protected MsTeamsConnectivityAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
      {
         return MsTeamsConnectivityAnynodefeMetaData.restore(anynodefeMetaDataStore);
      }

      @Override
      protected Builder newBuilderInstance(CsObjectRecordName name)
      {
         return MsTeamsConnectivity.Builder.newInstance(name);
      }

      /**
       * Creates the target builder from the record's name and the caller-supplied
       * TelteamsStackOptions.
       */
      @Override
      protected TelteamsStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                                                                TelteamsStackOptions config)
      {
         return TelteamsStack.Builder.newInstance(name, config);
      }
   }
}
