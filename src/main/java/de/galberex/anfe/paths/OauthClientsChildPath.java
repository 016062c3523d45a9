/*
 * Declares the sort child path for OAuth clients and supplies the concrete class of its children.
 * The interface narrows objectPath so that it returns a BaseOauthClientPath over a
 * ConfigStatusObjectTable. An OauthClientPathImpl keeps a parent path and a record name. The table
 * it reads from is whatever element that parent resolves to in the given configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@link BaseOauthClientPath} per {@link de.galberex.xzwo.cs.object.CsObjectRecordName} in an
 * {@link de.galberex.anfe.config.oauth.client.OauthClient}-based {@link ConfigStatusObjectTable}
 * .
 */
public interface OauthClientsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, OauthClient> {

    @Override
    BaseOauthClientPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    static final class OauthClientPathImpl<RE>
            extends BaseOauthClientPathImpl<RE, ConfigStatusObjectTable> {

        OauthClientPathImpl(
                final Path<RE, ConfigStatusObjectTable> parentPath,
                final CsObjectRecordName baseObjectName ) {

            super( parentPath, baseObjectName );
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(
                final ConfigStatusConfiguration configuration ) {

            PbArguments.checkNotNull( configuration, "configuration" );
            // The parent is typed to yield a ConfigStatusObjectTable, so the table is read
            // straight from the parent's element instead of being looked up separately.
            return this.parentPath.getElement( configuration );
        }

        @Override
        public OauthClientPathImpl<RE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration ) {

            // Only the record name changes: the new path keeps the same parent, and the
            // configuration argument is not consulted.
            return new OauthClientPathImpl<>( this.parentPath, baseObjectName );
        }
    }
}
