/*
 * Abstract base for sub paths whose element is a record of the sort given at construction. It
 * hands parent and sort to the superclass and takes the object table, base object path and base
 * object name from the parent. It mirrors SubObjectBasedChildPathImpl, but it also carries a
 * PbSort and does not override reduceToValidPath.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class SubObjectChildPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends ConfigStatusObjectRecord<?, ?>>
    extends ObjectChildPathImpl<RE, BOE, PbOptional<PE>, OE>
    implements SubObjectChildPath<RE, BOE, PE, OE> {


  /**
   * Package-private; record-specific subclasses pass their own SORT constant here.
   */
  SubObjectChildPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath, PbSort sort) {

    super(parentPath, sort);

  }

  /**
   * Unchecked narrowing cast; the constructor only accepts an ObjectBasedChildPath.
   */
  @Override
  public ObjectBasedChildPath<RE, BOE, ?, PE> getParentPath() {

    return (ObjectBasedChildPath<RE, BOE, ?, PE>) super.getParentPath();

  }

  /**
   * Final, so the table always matches the parent's for the same configuration.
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
  public abstract SubObjectChildPathImpl<RE, BOE, PE, OE> relocate(CsObjectRecordName newname,
                                                                   ConfigStatusConfiguration statusConf);

}
