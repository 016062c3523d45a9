package de.galberex.anfe.config.media_sources;

import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

/**
 * Each constant ties a textual type name to the record sort its providers are stored under, so
 * lookup by string and by sort stay in step.
 */
public enum MediaSourcesType {
    AUDIO_PROVIDER("AUDIO_PROVIDER", MediaSourcesAudioProvider.SORT),
    FILE_BASED_PROVIDER("FILE_BASED_PROVIDER", MediaSourcesFileBasedProvider.SORT),
    TELEPHONY_BASED_PROVIDER("TELEPHONY_BASED_PROVIDER", TelephonyBasedMediaSourcesProvider.SORT);

    private final String name;
    private final PbSort sort;

    /**
     * Constructor.
     *
     * @param name the name of the type
     * @param sort the sort of the provider records of this type
     */
    MediaSourcesType(final String name, final PbSort sort) {
        this.name = name;
        this.sort = sort;
    }

    /**
     * Returns the explicit name rather than relying on the constant name, so renaming a constant
     * does not change the text form used by fromString.
     */
    @Override
    public String toString() {
        return name;
    }

    public PbSort getSort() {
        return this.sort;
    }

    /**
     * Create an {@link MediaSourcesType} object from the given string.
     *
     * @param type the string representing the media sources type
     * @return an object of {@link MediaSourcesType} or <code>empty</code>
     * if string could not be converted into a known {@link MediaSourcesType} object
     */
    public static PbOptional<MediaSourcesType> fromString(final String type) {
        // Unknown or unmatched strings give an empty result instead of an exception, unlike
        // valueOf.
        return Enums.fromString(type, MediaSourcesType.values());
    }

    /**
     * Create an {@link MediaSourcesType} object from the given string.
     *
     * @param type the optional string representing the media sources type
     * @return an object of {@link MediaSourcesType} or <code>empty</code>
     * if string could not be converted into a known {@link MediaSourcesType} object
     */
    public static PbOptional<MediaSourcesType> fromString(final PbOptional<String> type) {
        // Accepts an optional string so absent input passes straight through as an empty result.
        return Enums.fromString(type, MediaSourcesType.values());
    }

}
