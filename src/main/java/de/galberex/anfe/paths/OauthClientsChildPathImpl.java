/*
 * Abstract base for the OAuth client sort path. It fixes the sort to OauthClient.SORT, and
 * objectPath hands out OauthClientPathImpl children whose parent is this path, so each child reads
 * its table from this path's own element.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@link BaseOauthClientPath} per {@link de.galberex.xzwo.cs.object.CsObjectRecordName} in an
 * {@link de.galberex.anfe.config.oauth.client.OauthClient}-based
 * {@link ConfigStatusObjectTable}.
 */
public abstract class OauthClientsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, OauthClient>
        implements OauthClientsChildPath<RE, PE> {

    OauthClientsChildPathImpl( final Path<RE, PE> parentPath )  {
        super( parentPath, OauthClient.SORT );
    }

    @Override
    public final BaseOauthClientPath<RE, ConfigStatusObjectTable>
    objectPath( final CsObjectRecordName baseObjectName ) {

        return new OauthClientPathImpl<>( this, baseObjectName );
    }
}
