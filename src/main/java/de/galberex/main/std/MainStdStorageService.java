package de.galberex.main.std;

import de.galberex.main.MainStorageService;
import de.galberex.pb.PbDefaultInstance;

/**
 * A pre-configured instance of {@link MainStorageService}.
 */
public final class MainStdStorageService {

    /**
     * The pre-configured instance.
     */
    public static final PbDefaultInstance<MainStorageService, MainStdStorageServiceDefaultFactory> instance = PbDefaultInstance.newInstance(MainStdStorageServiceDefaultFactory.getInstance());

    /**
     * Hidden constructor.
     */
    private MainStdStorageService() {
    }

}
