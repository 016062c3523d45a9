/*
 * Represents one named object record of sort MNS_TEAMS_DOMAIN whose configuration is an
 * MnsTeamsDomainOptions value. Most behaviour lives in the CsObjectRecord base. This class
 * supplies the sort and routes each table operation (containment, adding, replacing, reference
 * lookup and traversal) to the object table's mnsTeamsDomains collection. The nested Builder
 * narrows the return types of the inherited setters so chained calls keep the concrete type. When
 * restoring, it turns an optional stored configuration into options, falling back to the default
 * options when none is stored.
 */
package de.galberex.xzwo.mns.teams;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class MnsTeamsDomain
   extends CsObjectRecord<MnsTeamsDomainOptions>
{
   /**
    * Identifies this record kind; returned by both getSort methods and passed to the base Builder
    * when restoring from a store.
    */
   public final static PbSort SORT = PbSort.newInstance("MNS_TEAMS_DOMAIN");
   
   
   /**
    * Shortcut that creates a Builder from the name and options and builds it at once; other record
    * attributes keep whatever the base Builder starts with.
    */
   public static MnsTeamsDomain newInstance(CsObjectRecordName name, MnsTeamsDomainOptions config)
   {
      return MnsTeamsDomain.Builder.newInstance(name, config).build();
   }
   
   
   /**
    * Rebuilds a record from the flags passed in and its stored data; the store is handed to the
    * base Builder together with SORT.
    */
   public static MnsTeamsDomain restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
      PbStore store)
      throws PbRestorationException
   {
      return MnsTeamsDomain.Builder.restore(name, enabled, disabledHere, fallback, store).build();
   }
   
   
   public static MnsTeamsDomain restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException
   {
      // The generic base restore decides the concrete record type; if it yields a record of
      // another sort, a PbRestorationException naming that sort is thrown instead of a
      // ClassCastException at the cast below.
      CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
      if (!(object instanceof MnsTeamsDomain)) {
         throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
      }
      
      return (MnsTeamsDomain)object;
   }
   
   
   private MnsTeamsDomain(MnsTeamsDomain.Builder builder)
   {
      super(builder);
   }
   
   
   @Override
   public PbSort getSort()
   {
      return SORT;
   }
   
   
   /**
    * Looks this record up in the table's mnsTeamsDomains collection only; every table method below
    * routes through that same collection.
    */
   @Override
   public boolean containedIn(CsObjectTable objectTable)
   {
      checkNotNull(objectTable, "objectTable");
      return objectTable.mnsTeamsDomains().contains(this);
   }
   
   
   /**
    * Same check against a table still being built, so containment can be tested before the table
    * is finished.
    */
   @Override
   public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
   {
      checkNotNull(objectTableBuilder, "objectTableBuilder");
      return objectTableBuilder.mnsTeamsDomains().contains(this);
   }
   
   
   @Override
   public void addTo(CsObjectTable.Builder objectTableBuilder)
   {
      checkNotNull(objectTableBuilder, "objectTableBuilder");
      // Adds this record to the builder's collection for this sort; how a duplicate name is
      // handled is left to that collection.
      objectTableBuilder.mnsTeamsDomains().add(this);
   }
   
   
   @Override
   public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder)
   {
      checkNotNull(objectTableBuilder, "objectTableBuilder");
      // oldName is passed on unchecked; the collection's replace supplies the returned optional
      // record.
      return objectTableBuilder.mnsTeamsDomains().replace(oldName, this);
   }
   
   
   @Override
   public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
   {
      checkNotNull(objectTable, "objectTable");
      // Reference queries are answered by the collection for this sort, which returns the
      // referenced or referencing records as a table.
      return objectTable.mnsTeamsDomains().getReferencedObjects(this);
   }
   
   
   @Override
   public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder)
   {
      checkNotNull(objectTable, "objectTable");
      // Unlike getReferencingObjects, this adds the referencing records into the caller's builder
      // instead of returning a new table.
      objectTable.mnsTeamsDomains().addReferencingObjects(this, builder);
   }
   
   
   @Override
   public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
   {
      checkNotNull(objectTable, "objectTable");
      return objectTable.mnsTeamsDomains().getReferencingObjects(this);
   }
   
   
   @Override
   public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
   {
      checkNotNull(objectTable, "objectTable");
      // parent and visitedObjects are handed straight to the collection's traverse, so one visited
      // set can be shared across a whole traversal.
      objectTable.mnsTeamsDomains().traverse(this, parent, visitedObjects, visitor);
   }
   
   
   @Override
   public Builder newBuilder()
   {
      return MnsTeamsDomain.Builder.copyOf(this);
   }
   
   
   @Override
   protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
   {
      // Ignores includeDefaults, includePrivateData and variant: the options are written through
      // their own store method whatever those arguments are.
      return getConfig().store();
   }
   
   // --- types ----------------------------------------------------------------
   
   public final static class Builder
      extends CsObjectRecord.Builder<MnsTeamsDomainOptions>
   {
      public static Builder newInstance(CsObjectRecordName name, MnsTeamsDomainOptions config)
      {
         // Starts a Builder for a new record; the base Builder receives both the name and the
         // options.
         return new Builder(name, config);
      }
      
      
      public static Builder copyOf(MnsTeamsDomain source)
      {
         // Copies an existing record's attributes through the base Builder so they can be changed
         // and rebuilt.
         return new Builder(source);
      }
      
      
      public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
         PbStore store)
         throws PbRestorationException
      {
         return new Builder(name, enabled, disabledHere, fallback, store);
      }
      
      
      private Builder(CsObjectRecordName name, MnsTeamsDomainOptions config)
      {
         super(name, config);
      }
      
      
      private Builder(MnsTeamsDomain source)
      {
         super(source);
      }
      
      
      private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
         throws PbRestorationException
      {
         // Passes SORT along with the flags and store; a PbRestorationException from the base
         // Builder propagates to the caller.
         super(name, MnsTeamsDomain.SORT, enabled, disabledHere, fallback, store);
      }
      
      
      @Override
      public final PbSort getSort()
      {
         return MnsTeamsDomain.SORT;
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setName(CsObjectRecordName name)
      {
         // Each override here only calls the base setter and casts its result back to this
         // Builder, so a chain such as setName(n).setEnabled(true).build() still returns a
         // MnsTeamsDomain.
         return (MnsTeamsDomain.Builder)super.setName(name);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setEnabled(boolean enabled)
      {
         return (MnsTeamsDomain.Builder)super.setEnabled(enabled);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setDisabledHere(boolean disabledHere)
      {
         return (MnsTeamsDomain.Builder)super.setDisabledHere(disabledHere);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setFallback(boolean fallback)
      {
         return (MnsTeamsDomain.Builder)super.setFallback(fallback);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setVisible(boolean visible)
      {
         return (MnsTeamsDomain.Builder)super.setVisible(visible);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setProtected(boolean value)
      {
         return (MnsTeamsDomain.Builder)super.setProtected(value);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setTrMark(boolean trMark)
      {
         return (MnsTeamsDomain.Builder)super.setTrMark(trMark);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setName(String name)
      {
         return (MnsTeamsDomain.Builder)super.setName(name);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setComment(PbOptional<String> comment)
      {
         return (MnsTeamsDomain.Builder)super.setComment(comment);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setComment(String comment)
      {
         return (MnsTeamsDomain.Builder)super.setComment(comment);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setMetaData(PbStore metaData)
      {
         return (MnsTeamsDomain.Builder)super.setMetaData(metaData);
      }
      
      
      @Override
      public MnsTeamsDomain.Builder setConfig(MnsTeamsDomainOptions config)
      {
         return (MnsTeamsDomain.Builder)super.setConfig(config);
      }
      
      
      @Override
      public MnsTeamsDomain build()
      {
         // Takes all state from this Builder through the private constructor; each call yields a
         // new record.
         return new MnsTeamsDomain(this);
      }
      
      
      @Override
      protected MnsTeamsDomainOptions restoreConfig(PbOptional<PbStore> store)
      {
         checkNotNull(store, "store");
         
         // An empty optional means no configuration was stored, which maps to the shared default
         // options instead of an error.
         return store.isPresent() ? MnsTeamsDomainOptions.restore(store.get())
            : MnsTeamsDomainOptions.getDefaultInstance();
      }
   }
}
