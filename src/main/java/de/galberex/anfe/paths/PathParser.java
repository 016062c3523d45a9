/*
 * Turns a dot-separated string into a Path by offering its first segment, plus an iterator over
 * the rest, to six root paths in a fixed order. The first non-empty result wins, and a string that
 * none of them accepts yields empty.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Parses {@link Path}s from their string representation.
 */
public final class PathParser {

    /**
     * Parses a {@link Path} from a string representation.
     *
     * @param pathStr Path as string representation.
     * @return A valid {@link Path} if {@code pathStr} represent a {@link Path}; otherwise
     * {@link Optional#empty()}.
     */
    public static PbOptional<? extends Path<?, ?>>
    parse( final String pathStr ) {

        PbArguments.checkNotNull( pathStr, "pathStr" );

        // split drops trailing empty segments, so "." yields no segments and the empty check below
        // fires, while "" yields one empty segment.
        final String[] pathArray = pathStr.split( "\\." );

        final Iterator<String> pathIt =
                Arrays.asList( pathArray ).iterator();

        if ( !pathIt.hasNext() ) {
            return PbOptional.<Path<?, ?>>empty();
        }

        final String firstSegment = pathIt.next();

        PbOptional<? extends Path<?, ?>> result = PbOptional.<Path<?, ?>>empty();
        // The same iterator is passed to each candidate in turn, so segments consumed by a
        // candidate that then returns empty are gone for the later candidates.
        result = Paths.getInfoRootPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        result = Paths.getTracingRootPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        result = Paths.getLicensesRootPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        result = Paths.getNetworkInterfacesPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        result = Paths.getConfigurationRootPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        result = Paths.getAuxiliaryObjectsRootPath().parse( firstSegment, pathIt );
        if ( result.isPresent() ) {
            return result;
        }

        return PbOptional.<Path<?, ?>>empty();
    }

    private PathParser() {
    }
}
