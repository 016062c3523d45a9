/*
 * Abstract base for directory records that adds no state of its own to ConfigStatusObjectRecord
 * and only narrows types. Its nested Builder re-declares each fluent setter of the parent builder,
 * so a chain of setter calls keeps the Directory.Builder type, and its build() must return a
 * Directory. Subclass builders pick one of three starting points: copying an existing record,
 * restoring a stored record under an expected sort, or starting from a name alone.
 */
package de.galberex.anfe.config.directory;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Common base for all directory records. It lets callers hold any directory type as Directory<?,
 * ?>, as in DirectoriesUtils.
 */
public abstract class Directory< C, AM extends ConfigStatusAnynodefeMetaData > extends ConfigStatusObjectRecord< C, AM >
{
  /**
   * Protected, so only subclasses create directories. All state arrives through the builder handed
   * up to the parent record.
   */
  protected Directory( final ConfigStatusObjectRecord.Builder< C, AM > builder )
  {
    super( builder );
  }

  /**
   * Narrowed so copying a directory yields a directory builder without a cast at the call site.
   */
  @Override
  public abstract Builder< C, AM > newBuilder();

  // CLASS
  //============================================================================
  public static abstract class Builder< C, AM extends ConfigStatusAnynodefeMetaData > extends ConfigStatusObjectRecord.Builder< C, AM >
  {
    /**
     * Seeds the builder with the values of an existing record, the starting point for making a
     * changed copy.
     */
    protected Builder( final ConfigStatusObjectRecord< C, AM > source )
    {
      super( source );
    }

    /**
     * Restores from a store. The caller passes the sort it expects the stored record to carry.
     */
    protected Builder( CsObjectRecordName name, PbSort expectedSort, PbStore store )
      throws PbRestorationException
    {
      super( name, expectedSort, store );
    }

    /**
     * Starts from a name only. Any other field keeps whatever the parent builder sets up until a
     * setter changes it.
     */
    protected Builder( final CsObjectRecordName name )
    {
      super( name );
    }

    @Override
    public Builder< C, AM > setName( CsObjectRecordName name )
    {
      // The cast holds because the parent setter returns this builder instance.
      return ( Builder< C, AM > ) super.setName( name );
    }

    /**
     * The String overload needs its own override too. Otherwise, calling it with a string would
     * return the wider parent builder type and break a directory-typed chain.
     */
    @Override
    public Builder< C, AM > setName( String name )
    {
      return ( Builder< C, AM > ) super.setName( name );
    }

    @Override
    public Builder< C, AM > setEnabled( boolean enabled )
    {
      return ( Builder< C, AM > ) super.setEnabled( enabled );
    }

    @Override
    public Builder< C, AM> setDisabledHere( boolean disabledHere )
    {
      return ( Builder< C, AM > ) super.setDisabledHere( disabledHere );
    }

    /**
     * The remaining setters follow the same pattern: delegate to the parent, then narrow the
     * returned builder to this type.
     */
    @Override
    public Builder< C, AM> setFallback( boolean fallback )
    {
      return ( Builder< C, AM > ) super.setFallback( fallback );
    }

    @Override
    public Builder< C, AM> setVisible( boolean visible )
    {
      return ( Builder< C, AM > ) super.setVisible( visible );
    }

    @Override
    public Builder< C, AM> setProtected( boolean value )
    {
      return ( Builder< C, AM > ) super.setProtected( value );
    }

    @Override
    public Builder< C, AM > setTrMark( boolean trMark )
    {
      return ( Builder< C, AM > ) super.setTrMark( trMark );
    }

    @Override
    public Builder< C, AM > setComment( String comment )
    {
      return ( Builder< C, AM > ) super.setComment( comment );
    }

    @Override
    public Builder< C, AM > setConfig( C config )
    {
      return ( Builder< C, AM > ) super.setConfig( config );
    }

    /**
     * The metadata type AM is bound to ConfigStatusAnynodefeMetaData by the class declaration, so
     * subclasses fix both C and AM once.
     */
    @Override
    public Builder< C, AM > setAnynodefeMetaData( AM anynodefeMetaData )
    {
      return ( Builder< C, AM > ) super.setAnynodefeMetaData( anynodefeMetaData );
    }

    @Override
    public Builder< C, AM > setReplication( ReplicationOptions replication )
    {
      return ( Builder< C, AM > ) super.setReplication( replication );
    }

    @Override
    public Builder< C, AM > setMetaData( PbStore metaData )
    {
      return ( Builder< C, AM > ) super.setMetaData( metaData );
    }

    /**
     * Stays abstract, so each concrete directory supplies its own record class. The return type
     * guarantees that callers receive a Directory.
     */
    @Override
    public abstract Directory< C, AM > build();

  }

}
