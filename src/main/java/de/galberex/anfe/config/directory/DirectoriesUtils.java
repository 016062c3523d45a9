/*
 * Finds the directories that depend on a configuration object, directly or through a chain of
 * references. The public entry dispatches on the object's sort to one private resolver. Each
 * resolver asks the object for its referencing objects in the shared table, then either takes the
 * directories found there or goes one hop further. Network controllers and security profiles go
 * through HTTP clients, HTTP and OAuth clients go through MS Graph clients, and MS Graph clients
 * and LDAP connections end at directories. Results are merged into immutable sets, so a directory
 * reached by several paths appears once.
 */
package de.galberex.anfe.config.directory;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbArguments;

public class DirectoriesUtils
{
  /**
   * Sorts are compared with ==, so the object's sort must be the very SORT constant of a listed
   * class. The cast in each branch relies on that match, and any other sort gives an empty set.
   */
  public static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromObject
    (
    ConfigStatusObjectRecord< ?, ? > object,
    ConfigStatusObjectTable objectTable
    )
  {
    PbArguments.checkNotNull( object, "object" );
    PbArguments.checkNotNull( objectTable, "objectTable" );

    if( object.getSort() == MsGraphClient.SORT )
    {
      return getDirectoriesFromMsGraphClient( ( MsGraphClient ) object, objectTable );
    }
    else if( object.getSort() == HttpClient.SORT )
    {
      return getDirectoriesFromHttpClient( ( HttpClient ) object, objectTable );
    }
    else if( object.getSort() == OauthClient.SORT )
    {
      return getDirectoriesFromOauthClient( ( OauthClient ) object, objectTable );
    }
    else if( object.getSort() == NetworkController.SORT )
    {
      return getDirectoriesFromNetworkController( ( NetworkController ) object, objectTable );
    }
    else if( object.getSort() == NetworkSecurityProfile.SORT )
    {
      return getDirectoriesFromNetworkSecuritryProfile( ( NetworkSecurityProfile ) object, objectTable );
    }
    else if( object.getSort() == LdapClientConnection.SORT )
    {
      return getDirectoriesFromLdapClientConnection( ( LdapClientConnection ) object, objectTable );
    }
    else
    {
      return ImmutableSet.of();
    }
  }

  /**
   * This is a terminal hop: only directories that reference this LDAP connection directly are
   * returned, and other kinds of referencing objects are ignored.
   */
  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromLdapClientConnection
    (
    LdapClientConnection object,
    ConfigStatusObjectTable objectTable
    )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    return ImmutableSet.copyOf( referencingObjects.directories() );
  }

  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromNetworkSecuritryProfile
    (
    NetworkSecurityProfile object,
    ConfigStatusObjectTable objectTable
    )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    ImmutableSet.Builder< Directory< ?, ? > > directoriesBuilder = ImmutableSet.< Directory< ?, ? > > builder();

    // Each HTTP client is resolved against the full objectTable rather than referencingObjects,
    // because the next hop's referencers are looked up across the whole table. Example: profile P
    // is referenced by HTTP client H, H by MS Graph client G, and G by directories D1 and D2,
    // which gives {D1, D2}.
    for( HttpClient httpClient: referencingObjects.httpClients() )
    {
      directoriesBuilder.addAll( getDirectoriesFromHttpClient( httpClient, objectTable ) );
    }

    return directoriesBuilder.build();
  }

  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromNetworkController
    (
    NetworkController object,
    ConfigStatusObjectTable objectTable
    )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    ImmutableSet.Builder< Directory< ?, ? > > directoriesBuilder = ImmutableSet.< Directory< ?, ? > > builder();

    // This is the same two-hop walk as for security profiles. If two HTTP clients lead to the same
    // directory, the builder keeps it once.
    for( HttpClient httpClient: referencingObjects.httpClients() )
    {
      directoriesBuilder.addAll( getDirectoriesFromHttpClient( httpClient, objectTable ) );
    }

    return directoriesBuilder.build();
  }

  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromOauthClient(
    OauthClient object, ConfigStatusObjectTable objectTable )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    ImmutableSet.Builder< Directory< ?, ? > > directoriesBuilder = ImmutableSet.< Directory< ?, ? > > builder();

    // Only MS Graph clients that reference the OAuth client are followed, and other referencing
    // objects are not walked.
    for( MsGraphClient msGraphClient: referencingObjects.msGraphClients() )
    {
      directoriesBuilder.addAll( getDirectoriesFromMsGraphClient( msGraphClient, objectTable ) );
    }

    return directoriesBuilder.build();
  }

  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromHttpClient(
    HttpClient object, ConfigStatusObjectTable objectTable )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    ImmutableSet.Builder< Directory< ?, ? > > directoriesBuilder = ImmutableSet.< Directory< ?, ? > > builder();

    for( MsGraphClient msGraphClient: referencingObjects.msGraphClients() )
    {
      directoriesBuilder.addAll( getDirectoriesFromMsGraphClient( msGraphClient, objectTable ) );
    }

    return directoriesBuilder.build();
  }

  /**
   * This is the terminal hop for every chain except LDAP: the directories referencing this MS
   * Graph client are copied into an immutable set.
   */
  private static ImmutableSet< ? extends Directory< ?, ? > > getDirectoriesFromMsGraphClient(
    MsGraphClient object,
    ConfigStatusObjectTable objectTable )
  {
    ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( objectTable );

    return ImmutableSet.copyOf( referencingObjects.directories() );
  }

  /**
   * The constructor is private because the class only holds static helpers.
   */
  private DirectoriesUtils()
  {
  }

}
