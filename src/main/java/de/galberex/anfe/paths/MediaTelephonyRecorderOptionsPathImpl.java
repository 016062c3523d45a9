/*
 * Base for paths to the telephony recorder options sub-object of a base object record, reached
 * through an object-based parent path. Subclasses must implement relocation themselves, while this
 * class fixes how the two nested option paths hang below it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaTelephonyRecorderOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
                SubObjectBasedChildPathImpl<RE, BOE, PE, MediaTelephonyRecorderOptions> implements MediaTelephonyRecorderOptionsPath<RE, BOE, PE> {

    MediaTelephonyRecorderOptionsPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Stays abstract but narrows the return type, so each subclass must rebuild itself for the new
     * base object.
     */
    @Override
    public abstract MediaTelephonyRecorderOptionsPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                    ConfigStatusConfiguration configuration);

    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, MediaTelephonyRecorderOptions> mediaPumpDomainPath() {
        // Each call builds a new field path with this options path as its parent; telStackPath
        // below works the same way.
        return new MediaPumpDomainPathField<>(this);
    }

    @Override
    public final SubTelephonyStackPath<RE, BOE, MediaTelephonyRecorderOptions> telStackPath() {
        return new TelStackPathField<>(this);
    }

}
