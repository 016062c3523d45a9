/*
 * Abstract base for paths that name a StaticUserDirectory record under a parent path; getElement
 * resolves it afresh from each configuration passed in, and subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a StaticUserDirectory child; the sort and the staticUserDirectories table read in
 * getElement must agree.
 */
public abstract class BaseStaticUserDirectoryPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, StaticUserDirectory>
    implements BaseStaticUserDirectoryPath<RE, PE>
{
  BaseStaticUserDirectoryPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, StaticUserDirectory.SORT);
  }

  @Override
  public final PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration)
  {
    // Guards against a null configuration before the lookup.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).staticUserDirectories().get(this.baseObjectName);
  }

  /**
   * Redeclared with this Impl class as the return type, so every concrete subclass must return
   * one.
   */
  @Override
  public abstract BaseStaticUserDirectoryPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
