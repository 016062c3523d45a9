/*
 * Base for request-router paths below an object record. It hands the parent path and
 * RequestRouter.SORT to the shared child-path base. It builds child paths for the condition and
 * for the primary-side and secondary-side SIP stacks, each with this path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubRequestRouterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, RequestRouter> implements SubRequestRouterPath<RE, BOE, PE> {

  /**
   * Package-private, so concrete subclasses must sit in this package; the sort constant binds the
   * path to the request-router kind.
   */
  SubRequestRouterPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, RequestRouter.SORT);
  }

  /**
   * Left abstract so each concrete subclass returns a relocated instance of its own type.
   */
  @Override
  public abstract SubRequestRouterPathImpl<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

  @Override
  public SubConditionPath<RE, BOE, RequestRouter> csConditionPath() {
    // A new path object is created on every call rather than cached.
    return new CsConditionPathImpl<>(this);
  }

  @Override
  public SubSipStackPath<RE, BOE, RequestRouter> primarySideSipStackPath() {
    return new PrimarySideSipStackPathImpl<>(this);
  }

  @Override
  public SubSipStackPath<RE, BOE, RequestRouter> secondarySideSipStackPath() {
    return new SecondarySideSipStackPathImpl<>(this);
  }
}
