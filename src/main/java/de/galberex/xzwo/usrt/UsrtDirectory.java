/*
 * Models a configuration record of sort USRT_DIRECTORY whose configuration is a UsrtOptions value
 * holding a user record table. A nested Builder creates, copies or restores instances, and its
 * restoreConfig maps an optional config store to options. Each table operation is passed to the
 * object table's usrtDirectories collection. Serializing the record writes out the options as they
 * are, whatever variant or privacy flags are requested.
 */
package de.galberex.xzwo.usrt;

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

final public class UsrtDirectory 
extends CsObjectRecord <UsrtOptions>
{
  /**
   * Sort tag shared by the record and its Builder, and passed to the base builder when restoring.
   */
  public final static PbSort SORT = PbSort.newInstance ("USRT_DIRECTORY");
  
  
  /**
   * Builds a directory record from a name and options in one step through the Builder.
   */
  public static UsrtDirectory newInstance
    (CsObjectRecordName name,
     UsrtOptions config)
  {
    return Builder.newInstance (name, config).build ();
  }

  
  /**
   * Restoring path: the flags and the stored record go to the Builder's restoring constructor,
   * which adds SORT; any PbRestorationException passes through.
   */
  public static UsrtDirectory restore
    (CsObjectRecordName name,
     boolean enabled,
     boolean disabledHere,
     boolean fallback,
     PbStore record)
    throws PbRestorationException
    {
      return Builder.restore (name, enabled, disabledHere, fallback, record).build ();
    }


  /**
   * Lets the generic CsObjectRecord.restore decide the concrete type, then rejects anything that
   * is not a UsrtDirectory and names the sort found, so the cast below cannot fail.
   */
  public static UsrtDirectory restore
  (CsObjectRecordName name,
   PbStore store)
  throws PbRestorationException
  {
    CsObjectRecord <?> object =
        CsObjectRecord.restore (name, store);
  
    if (!(object instanceof UsrtDirectory))
      throw PbRestorationException.newInstance ("Invalid sort: " + object.getSort ());
  
    return (UsrtDirectory) object;
  }

  
  /**
   * Private so that every instance comes through Builder.build.
   */
  private UsrtDirectory (Builder builder)
  {
    super (builder);
  }


  @Override
  public PbSort getSort ()
  {
    return (SORT);
  }

  
  /**
   * Membership is decided by the usrtDirectories collection alone, after a null check on the
   * table.
   */
  @Override
  public boolean containedIn (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");

    return (objectTable.usrtDirectories ().contains (this));
  }


  @Override
  public boolean containedIn (CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");

    return (objectTableBuilder.usrtDirectories ().contains (this));
  }


  @Override
  public void addTo (CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");
    
    objectTableBuilder.usrtDirectories ().add (this);
  }


  /**
   * Swaps the record filed under oldName in the builder's usrtDirectories collection for this one
   * and returns that collection's optional result.
   */
  @Override
  public PbOptional <? extends CsObjectRecord <?>> replaceIn
    (CsObjectRecordName oldName,
     CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");
      
    return (objectTableBuilder.usrtDirectories ().replace (oldName, this));
  }
  
  
  @Override
  public CsObjectTable getReferencedObjects (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    return
      (objectTable.usrtDirectories ().getReferencedObjects (this));
  }

  
  @Override
  public void addReferencingObjects
    (CsObjectTable objectTable,
     CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    objectTable.usrtDirectories ().addReferencingObjects (this, objectTableBuilder);
  }
  

  @Override
  public CsObjectTable getReferencingObjects (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");

    return
      (objectTable.usrtDirectories ().getReferencingObjects (this));
  }
  
  
  /**
   * Hands traversal of this record to the usrtDirectories collection, passing referencingObject,
   * processed and visitor along unchanged.
   */
  @Override
  public void traverse
  (CsObjectTable objectTable,
   PbOptional <CsObjectRecord  <?>> referencingObject,
   HashSet <CsObjectRecordName> processed,
   CsObjectRecordVisitor visitor)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    objectTable.usrtDirectories ().traverse (this, referencingObject, processed, visitor);
  }


  /**
   * Returns a Builder seeded from this record through copyOf, the starting point for building a
   * changed record.
   */
  @Override
  public Builder newBuilder ()
  {
    return Builder.copyOf (this);
  }


  /**
   * Calls the options' store() with no arguments, so includeDefaults, includePrivateData and
   * configurationVariant do not change the output; the result holds the user record table plus any
   * unrecognised options kept from restoring.
   */
  @Override
  protected PbStore storeConfig
    (boolean includeDefaults,
     boolean includePrivateData,
     CsConfigurationVariant configurationVariant)
  {
    PbStore storeConfig =
      getConfig ().store ();

    
    return (storeConfig);
  }

  
  /**
   * Builder for UsrtDirectory; its fresh, copy and restoring constructors back the matching static
   * factories.
   */
  final public static class Builder
  extends CsObjectRecord.Builder <UsrtOptions>
  {
    public static Builder newInstance
      (CsObjectRecordName name,
       UsrtOptions config)
    {
      return new Builder (name, config);
    }

    
    public static Builder copyOf
      (UsrtDirectory object)
      {
        return new Builder (object);
      }


    public static Builder restore
    (CsObjectRecordName name,
     boolean enabled,
     boolean disabledHere,
     boolean fallback,
     PbStore record)
    throws PbRestorationException
    {
      return new Builder (name, enabled, disabledHere, fallback, record);
    }


    private Builder
      (CsObjectRecordName name,
       UsrtOptions config)
      {
        super (name, config);
      }


    private Builder
    (UsrtDirectory object)
      {
        super (object);
      }

    
    /**
     * Passes SORT with the stored flags so that the base builder restores under this record's
     * sort.
     */
    private Builder
      (CsObjectRecordName name,
       boolean enabled,
       boolean disabledHere,
       boolean fallback,
       PbStore record)
      throws PbRestorationException
      {
        super (name, UsrtDirectory.SORT, enabled, disabledHere, fallback, record);
      }


  @Override
  final public PbSort getSort ()
  {
    return (UsrtDirectory.SORT);
  }


  /**
   * Setter overrides return Builder by casting the base result, which keeps fluent chains typed to
   * this class.
   */
  @Override
  public Builder setName (CsObjectRecordName name)
  {
    return ((Builder)super.setName (name));
  }
        
  
  @Override
  public Builder setEnabled (boolean enabled)
  {
    return ((Builder)super.setEnabled (enabled));
  }
  
  
  @Override
  public Builder setDisabledHere (boolean disabledHere)
  {
    return ((Builder)super.setDisabledHere (disabledHere));
  }


  @Override
  public Builder setFallback (boolean fallback)
  {
    return ((Builder)super.setFallback (fallback));
  }
  

  @Override
  public Builder setVisible (boolean visible)
  {
    return ((Builder)super.setVisible (visible));
  }
  
  
  @Override
  public Builder setProtected (boolean protected_)
  {
    return ((Builder)super.setProtected (protected_));
  }
  
  
  @Override
  public Builder setTrMark (boolean trMark)
  {
    return ((Builder)super.setTrMark (trMark));
  }
  
  
    @Override
    public Builder setName (String name)
    {
      return ((Builder)super.setName (name));
    }
    
    
    @Override
    public Builder setComment (PbOptional <String> comment)
    {
      return ((Builder)super.setComment (comment));
    }
        

    @Override
    public Builder setComment (String comment)
    {
      return ((Builder)super.setComment (comment));
    }


    @Override
    public Builder setMetaData (PbStore metaData)
    {
      return ((Builder)super.setMetaData (metaData));
    }
  
    
    @Override
    public Builder setConfig (UsrtOptions config)
    {
      return ((Builder)super.setConfig (config));
    }
        

    /**
     * Each call makes a new UsrtDirectory from the builder's current state.
     */
    @Override
    public UsrtDirectory build ()
    {
      return (new UsrtDirectory (this));
    }


    /**
     * With no config store this returns UsrtOptions' shared default instance, which has an empty
     * user record table and no unknown options; otherwise UsrtOptions.restore parses the store.
     * The Optional itself must be non-null.
     */
    @Override
    protected UsrtOptions restoreConfig (PbOptional <PbStore> configStore)
    {
      PbArguments.checkNotNull (configStore, "store");

      return
        (configStore.isPresent () ?
          UsrtOptions.restore (configStore.get ()) :
          UsrtOptions.getDefaultInstance ());
    }
  }
}
