/*
 * Finds a named MsGraphClient in a configuration's object table and exposes its HTTP client and
 * OAuth client settings as child paths. Both child paths are new objects on every call, wrapping
 * this path as parent, so callers should not rely on getting the same instance twice.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMsGraphClientPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, MsGraphClient>
    implements BaseMsGraphClientPath<RE, PE> {

  BaseMsGraphClientPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // MsGraphClient.SORT tells the parent class which object kind this path names.
    super(parentPath, baseObjectName, MsGraphClient.SORT);
  }

  @Override
  public final PbOptional<MsGraphClient> getElement(final ConfigStatusConfiguration configuration) {
    // The argument is checked here, before getObjectTable is reached.
    PbArguments.checkNotNull(configuration, "configuration");
    return getObjectTable(configuration).msGraphClients().get(baseObjectName);
  }
  
  @Override
  public abstract BaseMsGraphClientPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  @Override
  public final SubHttpClientPath<RE, MsGraphClient, MsGraphClient> httpClientPath() {
    return new MsGraphClientPath.HttpClientPathImpl<>(this);
  }

  @Override
  public final SubOauthClientPath<RE, MsGraphClient, MsGraphClient> oauthClientPath() {
    return new MsGraphClientPath.OauthClientPathImpl<>(this);
  }



  
}
