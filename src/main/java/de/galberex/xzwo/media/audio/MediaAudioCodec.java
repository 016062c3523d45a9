/*
 * Lists the audio codecs, each with a textual name and a numeric id from 0 to 10 in declaration
 * order. toString returns the name. fromString hands a string and all constants to PbIdEnums.
 * MediaAudioFormat.restoreCodec turns an empty result into a missing-codec error.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MediaAudioCodec implements PbIdEnum {

    PCM("MEDIA_AUDIO_CODEC_PCM", 0L),
    G711_ALAW("MEDIA_AUDIO_CODEC_G711_ALAW", 1L),
    G711_MULAW("MEDIA_AUDIO_CODEC_G711_MULAW", 2L),
    LINEAR8("MEDIA_AUDIO_CODEC_LINEAR8", 3L),
    LINEAR16("MEDIA_AUDIO_CODEC_LINEAR16", 4L),
    G722("MEDIA_AUDIO_CODEC_G722", 5L),
    G726("MEDIA_AUDIO_CODEC_G726", 6L),
    G729("MEDIA_AUDIO_CODEC_G729", 7L),
    OPUS("MEDIA_AUDIO_CODEC_OPUS", 8L),
    SILK("MEDIA_AUDIO_CODEC_SILK", 9L),
    RFC4040("MEDIA_AUDIO_CODEC_RFC4040", 10L),
    ;

    private final String name;
    private final long id;

    private MediaAudioCodec(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<MediaAudioCodec> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MediaAudioCodec> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
