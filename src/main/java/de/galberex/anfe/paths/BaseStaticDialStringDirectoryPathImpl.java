/*
 * Abstract base for paths that name a StaticDialStringDirectory record under a parent path;
 * getElement looks the record up in the given configuration on every call, and concrete subclasses
 * supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a StaticDialStringDirectory child; the sort passed up matches the
 * staticDialStringDirectories table read in getElement.
 */
public abstract class BaseStaticDialStringDirectoryPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, StaticDialStringDirectory>
    implements BaseStaticDialStringDirectoryPath<RE, PE>
{
  BaseStaticDialStringDirectoryPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, StaticDialStringDirectory.SORT);
  }

  @Override
  public final PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration is rejected before the object table is read.
    PbArguments.checkNotNull(configuration, "configuration");

    // The lookup happens on each call, so the same path can be resolved against different
    // configurations.
    return this.getObjectTable(configuration).staticDialStringDirectories().get(this.baseObjectName);
  }

  @Override
  public abstract BaseStaticDialStringDirectoryPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
