/*
 * Abstract base for REST client route supervision sub paths. It binds the sort to
 * RestClientRouteSupervision.SORT, leaves relocate to subclasses and supplies the HTTP client
 * child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubRestClientRouteSupervisionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, RestClientRouteSupervision>
    implements SubRestClientRouteSupervisionPath<RE, BOE, PE> {

  /**
   * Package-private constructor taking the object-based parent.
   */
  SubRestClientRouteSupervisionPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, RestClientRouteSupervision.SORT);
  }

  @Override
  public abstract SubRestClientRouteSupervisionPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                              ConfigStatusConfiguration statusConf);

  /**
   * Final; builds a new child path on every call with this path as its parent, so results are not
   * shared between calls.
   */
  @Override
  public final SubHttpClientPath<RE, BOE, RestClientRouteSupervision> httpClientPath() {

    return new RestClientRouteSupervisionPath.HttpClientPathImpl<>(this);

  }

}
