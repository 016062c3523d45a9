/*
 * Keeps the sorted set of media pump domain records that belong to one owning object table and
 * answers graph questions about them. The lookup methods scan the forwarder domains and rec-file
 * stacks of the owning table for entries whose optional media pump domain name equals a given
 * record's name, and addReferencingObjects feeds both results into a shared builder. traverse
 * walks from a pump domain to the media domains named in its audio options, with a shared set of
 * visited names stopping repeat visits. The nested Builder rewrites those media domain names when
 * a media domain is renamed or removed. It also passes the rename or removal of a pump domain on
 * to the tables that point at pump domains.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.domain.MediaDomain;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.media.pump.MediaPumpFlowAudioOptions;
import de.galberex.xzwo.media.pump.MediaPumpFlowOptions;
import de.galberex.xzwo.media.pump.MediaPumpOptions;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.recfile.RecFileStack;

import java.util.HashSet;

/**
 * Typed table of MediaPumpDomain records; instances come from Builder.build, since the constructor
 * is private.
 */
public final class MediaPumpDomainTable extends CsSortObjectTable<MediaPumpDomain>
{
  /**
   * Reuses the record type's sort, so the table and its Builder report the same sort as the
   * records they hold.
   */
  public static final PbSort SORT = MediaPumpDomain.SORT;
  
  /*
   * Constructors
   */
  private MediaPumpDomainTable( CsObjectTable theTable
                              , MediaPumpDomainTable.Builder theBuilder)
  {
    // The owning table passed here is what the lookup and traverse methods reach through the
    // inherited table field.
    super(theTable, theBuilder);
  }
  
  /*
   * Accessors
   */
  @Override
  public PbSort getSort()
  {
    return SORT;
  }
  
  /**
   * Collects every forwarder domain of the owning table whose config names this pump domain. The
   * scan is linear in the number of forwarders, and matches are appended to the caller's builder
   * without clearing it first, so several lookups can share one builder. Forwarders with no pump
   * domain name set never match.
   */
  public void addByMediaPumpDomainNameReferencingMnsForwarderDomains( MediaPumpDomain theObject
                                                                    , CsObjectTable.Builder theBuilder)
  {
    // Both arguments are checked before the scan starts, so a bad call adds nothing to the
    // builder.
    PbArguments.checkNotNull(theObject, "object");
    PbArguments.checkNotNull(theBuilder, "builder");
    
    for ( MnsForwarderDomain aReferencingObject : table.mnsForwarderDomains())
    {
      PbOptional<CsObjectRecordName> aName = aReferencingObject.getConfig().getMediaPumpDomainName();
      
      // An unset name means the forwarder is tied to no pump domain, so it can't reference this
      // one.
      if ( ! aName.isPresent() ) { continue; }
      
      // Matching is by record name only; a forwarder naming a pump domain that is not in this
      // table is simply never matched here.
      if ( ! theObject.getName().equals(aName.get()) ) { continue; }
      
      theBuilder.mnsForwarderDomains().add(aReferencingObject);
    }
  }
  
  /**
   * Convenience form that gathers the matches into a fresh builder and returns the built table;
   * with no matching forwarders the result holds no forwarder entries.
   */
  public CsObjectTable getByMediaPumpDomainNameReferencingMnsForwarderDomains( MediaPumpDomain theObject)
  {
    CsObjectTable.Builder aBuilder = CsObjectTable.Builder.newInstance();
    
    addByMediaPumpDomainNameReferencingMnsForwarderDomains(theObject, aBuilder);
    
    return aBuilder.build();
  }
  
  /**
   * Same scan as the forwarder lookup, over the rec-file stacks of the owning table, appending
   * matches to the caller's builder.
   */
  public void addByMediaPumpDomainNameReferencingRecFileStacks( MediaPumpDomain theObject
                                                              , CsObjectTable.Builder theBuilder)
  {
    PbArguments.checkNotNull(theObject, "object");
    PbArguments.checkNotNull(theBuilder, "builder");
    
    for ( RecFileStack aReferencingObject : table.recFileStacks())
    {
      // The stack config getter returns the optional name of the pump domain the stack uses;
      // stacks without one are skipped.
      PbOptional<CsObjectRecordName> aName = aReferencingObject.getConfig().getMediaPumpDomain();
      
      if ( ! aName.isPresent() ) { continue; }
      
      if ( ! theObject.getName().equals(aName.get()) ) { continue; }
      
      theBuilder.recFileStacks().add(aReferencingObject);
    }
  }
  
  /**
   * Builds a stand-alone table holding only the rec-file stacks that name the given pump domain.
   */
  public CsObjectTable getByMediaPumpDomainNameReferencingRecFileStacks( MediaPumpDomain theObject)
  {
    CsObjectTable.Builder aBuilder = CsObjectTable.Builder.newInstance();
    
    addByMediaPumpDomainNameReferencingRecFileStacks(theObject, aBuilder);
    
    return aBuilder.build();
  }
  
  /*
   * Interface composite
   */
  @Override
  public void addReferencingObjects( MediaPumpDomain theObject
                                   , CsObjectTable.Builder theBuilder)
  {
    // The inherited referrers are added first, then the two kinds of referrer specific to pump
    // domains, all into the same builder, so callers get one combined table.
    super.addReferencingObjects(theObject, theBuilder);
    
    addByMediaPumpDomainNameReferencingMnsForwarderDomains(theObject, theBuilder);
    addByMediaPumpDomainNameReferencingRecFileStacks(theObject, theBuilder);
  }
  
  /**
   * Depth-first walk from a pump domain into the media domains its audio options name, reporting
   * each record with its parent to the visitor. The visited set is shared across the whole walk,
   * so each name is handled at most once even when it is reached along several paths or through a
   * cycle.
   */
  @Override
  public void traverse( MediaPumpDomain theObject
                      , PbOptional<CsObjectRecord<?>> theParent
                      , HashSet<CsObjectRecordName> theVisitedObjects
                      , CsObjectRecordVisitor theVisitor)
  {
    // The arguments are checked before the visited set is touched, so a rejected call leaves the
    // caller's set unchanged.
    PbArguments.checkNotNull(theObject, "object");
    PbArguments.checkNotNull(theParent, "parent");
    PbArguments.checkNotNull(theVisitedObjects, "visitedObjects");
    PbArguments.checkNotNull(theVisitor, "visitor");
    
    // A record already reached through another parent is skipped, so the visitor sees it only
    // once, with the parent of its first visit.
    if ( theVisitedObjects.contains(theObject.getName())) {return;}
    
    // The name is marked before the visitor and the recursion run, so a path that leads back to
    // this record stops here rather than looping.
    theVisitedObjects.add(theObject.getName());
    
    // A false answer from the visitor prunes the children of this record, but its name stays in
    // the visited set, so a later path does not revisit it.
    if ( ! theVisitor.visit(theParent, theObject)) { return; }

    {
      // The master-slave flow options are read without a presence check, so their five media
      // domain slots are always looked at, while the slave-master slots further down are only
      // looked at when that flow is configured.
      MediaPumpFlowAudioOptions aAudioOptions = theObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions();

      {

        // Each slot holds an optional media domain name that is looked up in the owning table;
        // when the lookup yields nothing the slot is skipped. Slots are walked in the order
        // decoder, encoder, PCM recoder, packet duration and silence, always with this pump domain
        // as parent. If two slots name the same media domain, the second lookup finds it already
        // visited.
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getDecoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getEncoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getPcmRecoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getProcessPacketDurationMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getProcessSilenceMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
    }

    // The slave-master flow is optional; when absent, only the master-slave media domains are
    // walked.
    if ( theObject.getConfig().getSlaveMasterFlowOptions().isPresent())
    {
      // Same five-slot walk as above, using the audio options of the slave-master flow.
      MediaPumpFlowAudioOptions aAudioOptions = theObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions();

      {

        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getDecoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getEncoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getPcmRecoderMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getProcessPacketDurationMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
      {
        PbOptional<MediaDomain> aMediaDomainOptional = table.mediaDomains().get(aAudioOptions.getProcessSilenceMediaDomainName());

        if ( aMediaDomainOptional.isPresent())
        {
          table.mediaDomains().traverse(aMediaDomainOptional.get(), PbOptional.of(theObject), theVisitedObjects, theVisitor);
        }
      }
    }
  }
  
  /**
   * Seeds a builder with the records of this table, tied to the given table builder so that
   * reference updates reach the sibling tables being built with it.
   */
  MediaPumpDomainTable.Builder newBuilder(CsObjectTable.Builder theTableBuilder) { return Builder.copyOf(theTableBuilder, this); }
  
  /*
   * TableBuilder
   */
  public static final class Builder extends CsSortObjectTable.Builder<MediaPumpDomain>
  {
    /*
     * Constructors
     */
    static MediaPumpDomainTable.Builder newInstance(CsObjectTable.Builder theTableBuilder)
    {
      // Starts an empty builder bound to the given table builder.
      return new MediaPumpDomainTable.Builder(theTableBuilder);
    }
    
    static MediaPumpDomainTable.Builder copyOf( CsObjectTable.Builder theTableBuilder
                                              , MediaPumpDomainTable theSource)
    {
      // Starts a builder pre-filled from an existing table, bound to the given table builder.
      return new MediaPumpDomainTable.Builder(theTableBuilder, theSource);
    }
    
    private Builder(CsObjectTable.Builder theTableBuilder)
    {
      super(theTableBuilder);
    }
    
    private Builder(CsObjectTable.Builder theTableBuilder, MediaPumpDomainTable theSource)
    {
      super(theTableBuilder, theSource);
    }
    
    /*
     * Accessors
     */
    @Override
    public PbSort getSort()
    {
      // Matches the table's sort, so a builder and the table it builds agree.
      return MediaPumpDomainTable.SORT;
    }
    
    /**
     * Renames the master-slave decoder media domain reference in every held record. Example: with
     * old set to name A and new set to name B, each record whose decoder slot holds A is rebuilt
     * with B, and records holding any other value are left as they are. Passing an empty new name
     * clears the slot, which is how the remove variant works.
     */
    public void replaceMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                               , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      // When the old and new values are equal there is nothing to change, so the loop is skipped
      // entirely.
      if ( theNewName.equals(theOldName)) { return; }
      
      // Iterates the records currently held by this builder; only those whose slot equals the old
      // value are rebuilt.
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().getDecoderMediaDomainName().equals(theOldName)) { continue; }
        
        // The nested config is rebuilt from the innermost value outward (audio options, flow
        // options, pump options, then the record), each level copied through its own builder with
        // one field changed, so all other settings of the record are kept.
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().newBuilder()
        .setDecoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getMasterSlaveFlowOptions().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setMasterSlaveFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        // The rebuilt record carries the same name as before, since only its config was set, and
        // it takes the place of the old record in this builder.
        replace(anObject);
      }
    }
    
    /**
     * Clears the decoder slot of every record that names the given media domain, by replacing that
     * name with an empty value.
     */
    public void removeMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Same rewrite as the decoder variant, applied to the encoder slot of the master-slave audio
     * options.
     */
    public void replaceMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                               , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        // Records whose encoder slot differs from the old value are left untouched.
        if ( ! anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().getEncoderMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().newBuilder()
        .setEncoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getMasterSlaveFlowOptions().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setMasterSlaveFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the master-slave encoder slot wherever it holds the given name.
     */
    public void removeMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Same rewrite, for the PCM recoder slot of the master-slave audio options.
     */
    public void replaceMasterSlaveFlowOptionsAudioOptionsPcmRecoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                  , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().getPcmRecoderMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().newBuilder()
        .setPcmRecoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getMasterSlaveFlowOptions().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setMasterSlaveFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the master-slave PCM recoder slot wherever it holds the given name.
     */
    public void removeMasterSlaveFlowOptionsAudioOptionsPcmRecoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceMasterSlaveFlowOptionsAudioOptionsPcmRecoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Same rewrite, for the process-silence slot of the master-slave audio options.
     */
    public void replaceMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                      , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().getProcessSilenceMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().newBuilder()
        .setProcessSilenceMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getMasterSlaveFlowOptions().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setMasterSlaveFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the master-slave process-silence slot wherever it holds the given name.
     */
    public void removeMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainName(CsObjectRecordName theName)
    {
      replaceMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Same rewrite, for the packet-duration slot of the master-slave audio options.
     */
    public void replaceMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                             , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().getProcessPacketDurationMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getMasterSlaveFlowOptions().getAudioOptions().newBuilder()
        .setProcessPacketDurationMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getMasterSlaveFlowOptions().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setMasterSlaveFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the master-slave packet-duration slot wherever it holds the given name.
     */
    public void removeMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(CsObjectRecordName theName)
    {
      replaceMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Slave-master counterpart of the decoder rewrite; records without a slave-master flow are
     * never changed.
     */
    public void replaceSlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                               , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        // This presence check must come first, because the following lines call get on the
        // optional flow.
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().isPresent()) { continue; }
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().getDecoderMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().newBuilder()
        .setDecoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        // The rebuilt flow is set back as the slave-master flow, so a record that had one keeps
        // one, now with the changed slot.
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setSlaveMasterFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the slave-master decoder slot wherever it holds the given name.
     */
    public void removeSlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceSlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Slave-master counterpart of the encoder rewrite, skipping records that have no slave-master
     * flow.
     */
    public void replaceSlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                               , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().isPresent()) { continue; }
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().getEncoderMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().newBuilder()
        .setEncoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setSlaveMasterFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the slave-master encoder slot wherever it holds the given name.
     */
    public void removeSlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceSlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Slave-master counterpart of the PCM recoder rewrite, skipping records that have no
     * slave-master flow.
     */
    public void replaceSlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                  , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().isPresent()) { continue; }
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().getPcmRecoderMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().newBuilder()
        .setPcmRecoderMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setSlaveMasterFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the slave-master PCM recoder slot wherever it holds the given name.
     */
    public void removeSlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainName(CsObjectRecordName theName)
    {
      replaceSlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Slave-master counterpart of the process-silence rewrite, skipping records that have no
     * slave-master flow.
     */
    public void replaceSlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                      , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().isPresent()) { continue; }
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().getProcessSilenceMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().newBuilder()
        .setProcessSilenceMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setSlaveMasterFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the slave-master process-silence slot wherever it holds the given name.
     */
    public void removeSlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainName(CsObjectRecordName theName)
    {
      replaceSlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Slave-master counterpart of the packet-duration rewrite, skipping records that have no
     * slave-master flow.
     */
    public void replaceSlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName( PbOptional<CsObjectRecordName> theOldName
                                                                                             , PbOptional<CsObjectRecordName> theNewName)
    {
      PbArguments.checkNotNull(theOldName, "oldName");
      PbArguments.checkNotNull(theNewName, "newName");
      
      if ( theNewName.equals(theOldName)) { return; }
      
      for ( MediaPumpDomain anObject : this)
      {
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().isPresent()) { continue; }
        if ( ! anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().getProcessPacketDurationMediaDomainName().equals(theOldName)) { continue; }
        
        MediaPumpFlowAudioOptions aFlowAudioOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().getAudioOptions().newBuilder()
        .setProcessPacketDurationMediaDomainName(theNewName)
        .build();
        
        MediaPumpFlowOptions aFlowOptions = anObject.getConfig().getSlaveMasterFlowOptions().get().newBuilder()
        .setAudioOptions(aFlowAudioOptions)
        .build();
        
        MediaPumpOptions anOptions = anObject.getConfig().newBuilder()
        .setSlaveMasterFlowOptions(aFlowOptions)
        .build();
        
        anObject = anObject.newBuilder()
        .setConfig(anOptions)
        .build();
        
        replace(anObject);
      }
    }
    
    /**
     * Clears the slave-master packet-duration slot wherever it holds the given name.
     */
    public void removeSlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(CsObjectRecordName theName)
    {
      replaceSlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(PbOptional.of(theName), PbOptional.empty());
    }
    
    /**
     * Runs when a pump domain named theName goes away: it clears that name from each sibling table
     * that can point at a pump domain, through the shared table builder. This covers the A and B
     * operands of plain and hysteresis condition rules, TELMS stacks, forwarder domains and
     * rec-file stacks. A new referring field needs a line here, or the name is left dangling after
     * removal.
     */
    @Override
    public void removeReferences(CsObjectRecordName theName)
    {
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(theName);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(theName);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(theName);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(theName);
      tableBuilder.telmsStacks().removeMediaPumpDomainName(theName);
      tableBuilder.mnsForwarderDomains().removeMediaPumpDomainName(theName);
      tableBuilder.recFileStacks().removeMediaPumpDomainName(theName);
    }
    
    /**
     * Counterpart of removeReferences for a rename: the same seven reference sites are rewritten
     * from the old name to the new one.
     */
    @Override
    public void replaceReferences(CsObjectRecordName theOldName, CsObjectRecordName theNewName)
    {
      // Both names are wrapped as present optionals because the sibling replace methods take
      // optional names, so a rename never clears a reference the way removal does.
      PbOptional<CsObjectRecordName> anOldNameOpt = PbOptional.of(theOldName);
      PbOptional<CsObjectRecordName> aNewNameOpt = PbOptional.of(theNewName);
      
      tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(anOldNameOpt, aNewNameOpt);
      tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(anOldNameOpt, aNewNameOpt);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(anOldNameOpt, aNewNameOpt);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(anOldNameOpt, aNewNameOpt);
      tableBuilder.telmsStacks().replaceMediaPumpDomainName(anOldNameOpt, aNewNameOpt);
      tableBuilder.mnsForwarderDomains().replaceMediaPumpDomainName(anOldNameOpt, aNewNameOpt);
      tableBuilder.recFileStacks().replaceMediaPumpDomainName(anOldNameOpt, aNewNameOpt);
    }

    /**
     * Ties the new table to its owning table; it is package-private so that tables are only built
     * as part of their owner.
     */
    @Override
    MediaPumpDomainTable build(CsObjectTable theOwner)
    {
      return new MediaPumpDomainTable(theOwner, this);
    }
  }
}
