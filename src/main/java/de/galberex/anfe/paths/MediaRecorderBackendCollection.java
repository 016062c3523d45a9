package de.galberex.anfe.paths;

import de.galberex.pb.PbSort;

/**
 * media recorder backends object collection
 *
 */
public final class MediaRecorderBackendCollection {

    /**
     * Sort key that names the media recorder backend collection.
     */
    public static final PbSort SORT = PbSort.newInstance("MEDIA_RECORDER_BACKEND");

}
