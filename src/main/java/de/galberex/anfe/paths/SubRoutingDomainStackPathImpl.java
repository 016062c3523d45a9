/*
 * Base for routing-domain paths under an object record; its child-path base is bound to
 * TelephonyRouterStack and TelephonyRouterStack.SORT. It offers child paths to a named source
 * telephony stack and to establishment and path-replacement routes chosen by index. Each child
 * path is built fresh on every call with this path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubRoutingDomainStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyRouterStack> implements SubRoutingDomainPath<RE, BOE, PE> {

  /**
   * Package-private, so concrete subclasses must live in this package.
   */
  SubRoutingDomainStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, TelephonyRouterStack.SORT);
  }

  @Override
  public abstract SubRoutingDomainStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

  /**
   * Final, so subclasses cannot change how this child path is built; the stack name is passed
   * through as given.
   */
  @Override
  public final SubTelephonyStackPath<RE, BOE, TelephonyRouterStack> sourceTelephonyStackPath(CsObjectRecordName telephonyStackName) {
    return new SourceTelephonyStackPathImpl<>(this, telephonyStackName);
  }

  /**
   * The index goes to the route path unchanged; this method does no range check.
   */
  @Override
  public final RoutingDomainRoutePath<RE, BOE, TelephonyRouterStack> establishmentRoutePath(int index) {
    return new EstablishmentRoutePathImpl<>(this, index);
  }

  @Override
  public final RoutingDomainRoutePath<RE, BOE, TelephonyRouterStack> pathReplacementRoutePath(int index) {
    return new PathReplacementRoutePathImpl<>(this, index);
  }

}
