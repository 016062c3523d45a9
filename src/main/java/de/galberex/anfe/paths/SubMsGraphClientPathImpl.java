/*
 * Partial base for MsGraphClient sub paths. The constructor registers the parent path and the
 * MsGraphClient sort with SubObjectChildPathImpl. The HTTP client and OAuth client accessors each
 * wrap this instance as the parent of a new nested path, and subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubMsGraphClientPath}.
 *
 */
public abstract class SubMsGraphClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectChildPathImpl<RE, BOE, PE, MsGraphClient> 
  implements SubMsGraphClientPath<RE, BOE, PE> {
  
  /**
   * Package-private constructor, so subclasses are confined to this package, and the sort is
   * always MsGraphClient.SORT.
   */
  SubMsGraphClientPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, MsGraphClient.SORT);
  }

  /**
   * Abstract with a narrowed return type, so each concrete subclass returns its own implementation
   * for the target record name and configuration.
   */
  @Override
  public abstract SubMsGraphClientPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

  /**
   * Returns a fresh path on each call, and it holds this instance as its parent; final fixes this
   * wiring for all subclasses.
   */
  @Override
  public final SubHttpClientPath<RE, BOE, MsGraphClient> httpClientPath() {
    return new MsGraphClientPath.HttpClientPathImpl<RE, BOE>(this);
  }

  /**
   * Built like httpClientPath, but returns the OAuth client child path class.
   */
  @Override
  public final SubOauthClientPath<RE, BOE, MsGraphClient> oauthClientPath() {
    return new MsGraphClientPath.OauthClientPathImpl<RE, BOE>(this);
  }
}
