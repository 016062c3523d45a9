/*
 * A path step that can hand back the path one step above it.
 */
package de.galberex.anfe.paths;

public interface ChildPath<RE, PE, E> extends Path<RE, E>
{
    Path<RE, PE> getParentPath();
}
