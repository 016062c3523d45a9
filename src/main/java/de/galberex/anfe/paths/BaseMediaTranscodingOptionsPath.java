/*
 * Path type for a named MediaTranscodingOptions object, joining the transcoding-options path
 * operations with base-object child behaviour and fixing the element type to
 * MediaTranscodingOptions.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaTranscodingOptionsPath<RE, PE>  
    extends MediaTranscodingOptionsPath<RE, MediaTranscodingOptions, PE>,
      BaseObjectChildPath<RE, PE, MediaTranscodingOptions> {


  @Override
  BaseMediaTranscodingOptionsPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
