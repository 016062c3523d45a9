/*
 * Path type for MediaTranscodingOptions nested under another object, joining its path view, with
 * PbOptional<PE> as third type argument, to the generic sub-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaTranscodingOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaTranscodingOptionsPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MediaTranscodingOptions> {
    /**
     * Covariant override so relocation returns the nested path type.
     */
    @Override
    SubMediaTranscodingOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
