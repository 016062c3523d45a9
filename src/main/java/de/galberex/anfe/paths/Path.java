package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

/**
 * Reference to an element in the tree structure of the device configuration that can be expressed
 * by a string representation or constructed from one.
 */
public interface Path<RE, E> {

    /**
     * PathParser splits on a literal dot, so this must stay '.' for parsing and string forms to
     * agree.
     */
    char SEPARATOR = '.';
    char PARAMETER_BEGIN = '(';
    char PARAMETER_END = ')';
    char PARAMETER_SEPARATOR = ',';

    RootPath<RE> getRootPath();

    int getElementCount();

    RE getRootElement(
            ConfigStatusConfiguration configuration );

    E getElement(
            ConfigStatusConfiguration configuration );

    String getQualification();

    /**
     * @param leadingPath Second operand for determination of the relation.
     * @return True when this path contains {@code leadingPath} on the leftmost position; otherwise
     * false.
     */
    boolean containsLeadingPath( Path<?, ?> leadingPath );

    boolean containsPath( Path<?, ?> path );

    /**
     * @param startIndex Index of the first element that is part of the residual path.
     * @return Residual path starting with {@code startIndex}.
     */
    Path<RE, ?> truncate( int startIndex );

    /**
     * Returns this path, or a shorter one whose element resolves in configuration.
     */
    Path<RE, ?> reduceToValidPath(
            ConfigStatusConfiguration configuration );

    /**
     * Attempts to create a {@link Path} from {@code firstSegment} and the {@code remainingSegments}.
     *
     * @param firstSegment The path's first segment string.
     * @param remainingSegments Optional further {@link Path} segments.
     * @return A valid {@link Path}, if a match is found; otherwise {@link Optional#empty()}.
     */
    public PbOptional<? extends Path<RE, E>>
    parse(
            final String firstSegment,
            final Iterator<String> remainingSegments );
}
