/*
 * Implements the info root path as one shared instance that reads runtime info straight from the
 * configuration and recognises its own segment when a path string is parsed.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;

import java.util.Iterator;

public final class InfoRootPathImpl extends RootPathImpl<PbOptional<PbRuntimeInfo>> implements InfoRootPath {

    public static final String QUALIFIER = "info";

    /**
     * Holds no state, so one instance serves all callers; the private constructor keeps it the
     * only one.
     */
    private static final InfoRootPathImpl INSTANCE = new InfoRootPathImpl();

    public static InfoRootPath getInstance() {
        return INSTANCE;
    }

    private InfoRootPathImpl() {
        // hidden constructor
    }

    @Override
    public PbOptional<PbRuntimeInfo> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // A null configuration fails in the argument check before any lookup.
        return configuration.getInfo();
    }

    @Override
    public String getQualification() {
        return QUALIFIER;
    }

    @Override
    public PbOptional<? extends InfoRootPath> parse(final String path, final Iterator<String> remainingPath) {
        // Matching ignores case, so "INFO" and "Info" both resolve to this root while "infos" does
        // not. The remaining path iterator is not read here.
        if (path.equalsIgnoreCase(QUALIFIER)) {
            return PbOptional.of(this);
        } else {
            return PbOptional.empty();
        }
    }

}
