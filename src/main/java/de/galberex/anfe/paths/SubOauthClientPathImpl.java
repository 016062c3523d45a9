/*
 * Abstract base for OAuth client sub paths. It fixes the record sort to OauthClient.SORT, leaves
 * relocate to subclasses and supplies the HTTP client child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubOauthClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectChildPathImpl<RE, BOE, PE, OauthClient>
  implements SubOauthClientPath<RE, BOE, PE> {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  SubOauthClientPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, OauthClient.SORT);
  }

  @Override
  public abstract SubOauthClientPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                               ConfigStatusConfiguration statusConf);

  /**
   * Final; returns a fresh child path on each call, with this path as its parent.
   */
  @Override
  public final SubHttpClientPath<RE, BOE, OauthClient> httpClientPath() {

    return new OauthClientPath.HttpClientPathImpl<>(this);

  }

}
