/*
 * Abstract base for number-validation route supervision sub paths. The constructor pins the record
 * sort and relocation is left to subclasses. Two accessors hand out child paths for the HTTP
 * client and the telephony rewrite domain, each built with this path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubNumberValidationRouteSupervisionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, NumberValidationRouteSupervision>
    implements SubNumberValidationRouteSupervisionPath<RE, BOE, PE> {

  /**
   * Package-private; passes NumberValidationRouteSupervision.SORT as the sort this path is bound
   * to.
   */
  SubNumberValidationRouteSupervisionPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, NumberValidationRouteSupervision.SORT);
  }

  @Override
  public abstract SubNumberValidationRouteSupervisionPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                                    ConfigStatusConfiguration statusConf);

  /**
   * Final, and creates a new child path on every call, so two calls return distinct objects that
   * share this parent.
   */
  @Override
  public final SubHttpClientPath<RE, BOE, NumberValidationRouteSupervision> httpClientPath() {

    return new NumberValidationRouteSupervisionPath.HttpClientPathImpl<>(this);

  }

  /**
   * Built the same way as httpClientPath, but not final, so subclasses may override it.
   */
  @Override
  public SubTelephonyRewriteDomainPath<RE, BOE, NumberValidationRouteSupervision> rewriteDomainPath() {
    return new NumberValidationRouteSupervisionPath.TelephonyRewriteDomainPathImpl<>(this);
  }
}
