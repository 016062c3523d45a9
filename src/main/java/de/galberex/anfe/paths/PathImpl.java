/*
 * Root of the path implementations. getRootElement resolves the root path's element for a
 * configuration. parse matches nothing by default and returns empty, so parsers trying this path
 * move on to the next candidate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

public abstract class PathImpl<RE, E>
        implements Path<RE, E> {

    PathImpl() {
    }

    @Override
    public final RE getRootElement(
            final ConfigStatusConfiguration configuration ) {

        return getRootPath().getElement( configuration );
    }

    @Override
    public PbOptional<? extends Path<RE, E>>
    parse(
            final String firstSegment,
            final Iterator<String> remainingSegments ) {

        return PbOptional.empty();
    }
}
