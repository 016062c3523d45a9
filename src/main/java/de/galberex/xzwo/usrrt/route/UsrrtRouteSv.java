/*
 * Models a configuration record of sort USRRT_ROUTE_SV that carries a UsrrtOptions value and
 * declares three typed status items. Instances come from the nested Builder in one of three ways:
 * fresh from a name and options, copied from an existing record via newBuilder, or restored from a
 * stored record. When restoring, the Builder's restoreConfig turns the optional config store into
 * options. Membership, replacement, reference lookups and traversal are all passed to the object
 * table's usrrtRouteSvs collection, so this class keeps no state beyond what the base record
 * holds.
 */
package de.galberex.xzwo.usrrt.route;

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
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;
import de.galberex.xzwo.usrrt.UsrrtOptions;

import java.util.HashSet;

final public class UsrrtRouteSv
extends CsObjectRecord <UsrrtOptions>
{
  /**
   * Sort tag returned by both the record and its Builder; the restoring Builder constructor also
   * hands it to the base builder.
   */
  public final static PbSort SORT = PbSort.newInstance ("USRRT_ROUTE_SV");

  
  public final static CsStatusItemName STATUS_ITEM_NAME_USRRT_ROUTE_SV_HTTP_CLIENT_UP =
    CsStatusItemName.newInstance ("httpClientUp");

  public final static CsStatusItemName STATUS_ITEM_NAME_USRRT_ROUTE_SV_HTTP_IN_STATE =
    CsStatusItemName.newInstance ("httpInState");

  public final static CsStatusItemName STATUS_ITEM_NAME_USRRT_ROUTE_SV_LAST_QUERY_RESPONSE_CODE =
    CsStatusItemName.newInstance ("lastQueryResponseCode");

  
  /**
   * Name-to-type table for the three status items, filled once in the static block below.
   */
  public final static CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

  /**
   * Static initializers run in textual order, so the three name constants above are already set
   * here; each name is paired with its value type: httpClientUp as BOOL, httpInState as STRING,
   * lastQueryResponseCode as INT.
   */
  static
  {
    CsStatusItemNameAndTypeTable.Builder statusItemNameAndTypeTableBuilder =
      CsStatusItemNameAndTypeTable.Builder.newInstance ();

    statusItemNameAndTypeTableBuilder.add (
      CsStatusItemNameAndType.newInstance
      (STATUS_ITEM_NAME_USRRT_ROUTE_SV_HTTP_CLIENT_UP, CsStatusItemType.BOOL));
    
    statusItemNameAndTypeTableBuilder.add (
      CsStatusItemNameAndType.newInstance
      (STATUS_ITEM_NAME_USRRT_ROUTE_SV_HTTP_IN_STATE, CsStatusItemType.STRING));
    
    statusItemNameAndTypeTableBuilder.add (
      CsStatusItemNameAndType.newInstance
      (STATUS_ITEM_NAME_USRRT_ROUTE_SV_LAST_QUERY_RESPONSE_CODE, CsStatusItemType.INT));

    // Assigned exactly once here, as the final field requires; the local builder does not escape
    // the block.
    STATUS_ITEM_NAME_AND_TYPE_TABLE =
      statusItemNameAndTypeTableBuilder.build ();
  }
  
  
  /**
   * Shortcut for building a record straight from a name and options, with no further Builder
   * settings applied.
   */
  public static UsrrtRouteSv newInstance
  (CsObjectRecordName name,
   UsrrtOptions config)
  {
    return Builder.newInstance (name, config).build ();
  }

  
  /**
   * Restores through the Builder's restoring constructor, which hands the flags, the record store
   * and SORT to the base builder; a PbRestorationException passes through unchanged.
   */
  public static UsrrtRouteSv restore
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
   * The generic CsObjectRecord.restore can yield any record subclass, so a result of another type
   * is rejected with its sort in the message; callers therefore get either a UsrrtRouteSv or an
   * exception.
   */
  public static UsrrtRouteSv restore
  (CsObjectRecordName name,
   PbStore store)
  throws PbRestorationException
  {
    CsObjectRecord <?> object =
        CsObjectRecord.restore (name, store);
  
    if (!(object instanceof UsrrtRouteSv))
      throw PbRestorationException.newInstance ("Invalid sort: " + object.getSort ());
  
    return (UsrrtRouteSv) object;
  }

  
  /**
   * Private so that records are made only through Builder.build.
   */
  private UsrrtRouteSv (Builder builder)
  {
    super (builder);
  }


  @Override
  public PbSort getSort ()
  {
    return (SORT);
  }

  
  /**
   * Looks only in the table's usrrtRouteSvs collection; a null table fails the argument check
   * before any lookup.
   */
  @Override
  public boolean containedIn (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");

    return (objectTable.usrrtRouteSvs ().contains (this));
  }


  @Override
  public boolean containedIn (CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");

    return (objectTableBuilder.usrrtRouteSvs ().contains (this));
  }


  @Override
  public void addTo (CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");
    
    objectTableBuilder.usrrtRouteSvs ().add (this);
  }


  /**
   * Replacement happens in the builder's usrrtRouteSvs collection under oldName, and that
   * collection's optional result is returned as is.
   */
  @Override
  public PbOptional <? extends CsObjectRecord <?>> replaceIn
    (CsObjectRecordName oldName,
     CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTableBuilder, "objectTableBuilder");
      
    return (objectTableBuilder.usrrtRouteSvs ().replace (oldName, this));
  }
  
  
  @Override
  public CsObjectTable getReferencedObjects (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    return
      (objectTable.usrrtRouteSvs ().getReferencedObjects (this));
  }

  
  @Override
  public void addReferencingObjects
    (CsObjectTable objectTable,
     CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    objectTable.usrrtRouteSvs ().addReferencingObjects (this, objectTableBuilder);
  }
  

  @Override
  public CsObjectTable getReferencingObjects (CsObjectTable objectTable)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");

    return
      (objectTable.usrrtRouteSvs ().getReferencingObjects (this));
  }
  
  
  /**
   * Only objectTable is checked here; referencingObject, processed and visitor are passed on
   * unchanged to the collection's traverse.
   */
  @Override
  public void traverse
  (CsObjectTable objectTable,
   PbOptional <CsObjectRecord  <?>> referencingObject,
   HashSet <CsObjectRecordName> processed,
   CsObjectRecordVisitor visitor)
  {
    PbArguments.checkNotNull (objectTable, "objectTable");
    
    objectTable.usrrtRouteSvs ().traverse (this, referencingObject, processed, visitor);
  }


  /**
   * Returns a Builder seeded from this record through copyOf.
   */
  @Override
  public Builder newBuilder ()
  {
    return Builder.copyOf (this);
  }


  /**
   * Serializes only the options and passes includeDefaults on to them; includePrivateData and
   * configurationVariant do not affect the result.
   */
  @Override
  protected PbStore storeConfig
    (boolean includeDefaults,
     boolean includePrivateData,
     CsConfigurationVariant configurationVariant)
  {
    PbStore storeConfig =
      getConfig ().store (includeDefaults);

    
    return (storeConfig);
  }

  
  /**
   * Assembly point for UsrrtRouteSv; its three private constructors back the three factories:
   * fresh from a name and options, a copy of a record, or restored from a store.
   */
  final public static class Builder
  extends CsObjectRecord.Builder <UsrrtOptions>
  {
    public static Builder newInstance
      (CsObjectRecordName name,
       UsrrtOptions config)
      {
        return new Builder (name, config);
      }

    
    public static Builder copyOf
      (UsrrtRouteSv object)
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
       UsrrtOptions config)
      {
        super (name, config);
      }


    private Builder
    (UsrrtRouteSv object)
      {
        super (object);
      }

    
    /**
     * Passes SORT to the base builder together with the stored flags and record, so the record is
     * restored under this type's sort.
     */
    private Builder
      (CsObjectRecordName name,
       boolean enabled,
       boolean disabledHere,
       boolean fallback,
       PbStore record)
      throws PbRestorationException
      {
        super (name, UsrrtRouteSv.SORT, enabled, disabledHere, fallback, record);
      }


  /**
   * Same sort as the record this Builder produces.
   */
  @Override
  final public PbSort getSort ()
  {
    return (UsrrtRouteSv.SORT);
  }


  /**
   * Each setter override calls the base setter and casts its result to Builder, so chained calls
   * keep the concrete type and can end in this class's build.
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
    public Builder setConfig (UsrrtOptions config)
    {
      return ((Builder)super.setConfig (config));
    }
        

    /**
     * Creates a new record from the builder's current state on every call.
     */
    @Override
    public UsrrtRouteSv build ()
    {
      return (new UsrrtRouteSv (this));
    }


    /**
     * A missing config store yields the shared default options, and present data is read by
     * UsrrtOptions.restore; the Optional itself must not be null, and the check reports it under
     * the name "store".
     */
    @Override
    protected UsrrtOptions restoreConfig (PbOptional <PbStore> configStore)
    {
      PbArguments.checkNotNull (configStore, "store");

      return
        (configStore.isPresent () ?
          UsrrtOptions.restore (configStore.get ()) :
          UsrrtOptions.getDefaultInstance ());
    }
  }
}
