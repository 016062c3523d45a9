/*
 * Types a path to a static dial string directory that is treated as a directory under a named base
 * object. It merges the directory-specific path with the generic directory path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseStaticDialStringDirectoryPath<RE, PE>
  extends StaticDialStringDirectoryPath<RE, StaticDialStringDirectory, PE>,
          BaseDirectoryPath<RE, PE, StaticDialStringDirectory>
{
  /**
   * Overrides relocate only to narrow its return type, so a relocated path keeps this dial string
   * directory interface.
   */
  @Override
  BaseStaticDialStringDirectoryPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
