/*
 * Abstract sub path that answers base-object questions by asking its parent. The object table,
 * base object path, base object name and valid-path reduction all come from the parent given to
 * the constructor. A chain of such paths therefore resolves upward until it reaches an ancestor
 * that answers itself; only relocate is left to subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubObjectBasedChildPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, E>
  extends ObjectBasedChildPathImpl<RE, BOE, PbOptional<PE>, E>
  implements SubObjectBasedChildPath<RE, BOE, PE, E> {

  SubObjectBasedChildPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath);
  }

  /**
   * Unchecked narrowing cast to the type the constructor accepted; the delegating methods below
   * rely on it.
   */
  @Override
  public ObjectBasedChildPath<RE, BOE, ?, PE> getParentPath() {
    return (ObjectBasedChildPath<RE, BOE, ?, PE>) super.getParentPath();
  }

  /**
   * Final, so a subclass cannot point a sub path at a table other than its parent's.
   */
  @Override
  public final ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration statusConf) {
    return getParentPath().getObjectTable(statusConf);
  }

  @Override
  public final BaseObjectChildPath<RE, ?, BOE> getBaseObjectPath() {
    return getParentPath().getBaseObjectPath();
  }

  @Override
  public final CsObjectRecordName getBaseObjectName() {
    return getParentPath().getBaseObjectName();
  }

  @Override
  public abstract SubObjectBasedChildPathImpl<RE, BOE, PE, E> relocate(CsObjectRecordName newname,
                                                                       ConfigStatusConfiguration statusConf);

  /**
   * Delegates the reduction to the parent path.
   */
  @Override
  public final Path<RE, ?> reduceToValidPath(ConfigStatusConfiguration statusConf) {
    return getParentPath().reduceToValidPath(statusConf);
  }

}
