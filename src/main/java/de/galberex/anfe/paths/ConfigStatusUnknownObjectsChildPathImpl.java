/*
 * Abstract child path over unknown configuration-status objects of one PbSort; the sort given to
 * the constructor is handed on to each object path it creates.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class ConfigStatusUnknownObjectsChildPathImpl<RE, PE>
    extends ObjectSortChildPathImpl<RE, PE, ConfigStatusUnknownObject> implements ConfigStatusUnknownObjectsChildPath<RE, PE> {

  ConfigStatusUnknownObjectsChildPathImpl(Path<RE, PE> parentPath, PbSort sort) {
    super(parentPath, sort);
  }

  @Override
  public final BaseConfigStatusUnknownObjectPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
    // Each call builds a new object path with this path as parent, the given base object name and
    // the same sort.
    return new ConfigStatusUnknownObjectPathImpl<>(this, baseObjectName, sort);
  }

}
