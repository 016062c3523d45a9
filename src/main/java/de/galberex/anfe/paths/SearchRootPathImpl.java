/*
 * The root path named search, whose element is the configuration itself. A shared instance is
 * returned by getInstance, and parse recognises the qualifier to start a path from this root.
 * Because root equality depends only on the class, any new instance equals the shared one.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

public final class SearchRootPathImpl
        extends RootPathImpl<ConfigStatusConfiguration>
        implements SearchRootPath {
    
    public static final String QUALIFIER = "search";
    
    public static final SearchRootPathImpl newInstance() {
        return new SearchRootPathImpl();
    }
    
    /**
     * Built through newInstance, which static initialisation can call since it is a static method.
     */
    private static final SearchRootPathImpl INSTANCE = newInstance();
    
    public static SearchRootPath getInstance() {
        return INSTANCE;
    }
    
    SearchRootPathImpl() {
    }
    
    @Override
    public ConfigStatusConfiguration getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        
        // The root element is the configuration passed in, unchanged.
        return configuration;
    }
    
    @Override
    public String getQualification() {
        return QUALIFIER;
    }
    
    @Override
    public PbOptional<? extends SearchRootPath> parse(String path, Iterator<String> remainingPaths) {
        // The match ignores case, so "Search" or "SEARCH" both return this root; remainingPaths is
        // left untouched.
        if (path.equalsIgnoreCase(QUALIFIER)) {
            return PbOptional.of(this);
        }
        return PbOptional.empty();
    }
    
}
