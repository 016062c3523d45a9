/*
 * Types a path to a static user directory that is addressed as a directory beneath a named base
 * object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseStaticUserDirectoryPath<RE, PE>
  extends StaticUserDirectoryPath<RE, StaticUserDirectory, PE>,
          BaseDirectoryPath<RE, PE, StaticUserDirectory>
{
  /**
   * Overrides relocate only to narrow its return type, so a path relocated to a new base object
   * name remains a static user directory path.
   */
  @Override
  BaseStaticUserDirectoryPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
