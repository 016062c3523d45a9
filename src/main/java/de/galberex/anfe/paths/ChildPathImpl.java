/*
 * Shared base for path steps below a root. It keeps the parent, and the count, containment,
 * truncation, equality and text all recurse through the parent chain down to the root.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

public abstract class ChildPathImpl<RE, PE, E> extends PathImpl<RE, E> implements ChildPath<RE, PE, E>
{
    protected final Path<RE, PE> parentPath;

    ChildPathImpl( Path<RE, PE> parentPath )
    {
        PbArguments.checkNotNull( parentPath, "parentPath" );
        this.parentPath = parentPath;
    }

    @Override
    public final int getElementCount()
    {
        // One more than the parent, so a step two levels under the root has the root's count plus
        // two.
        return parentPath.getElementCount() + 1;
    }

    @Override
    public final RootPath<RE> getRootPath()
    {
        return parentPath.getRootPath();
    }

    @Override
    public Path<RE, PE> getParentPath()
    {
        return parentPath;
    }

    @Override
    public final boolean containsLeadingPath( Path<?, ?> leadingPath )
    {
        PbArguments.checkNotNull( leadingPath, "leadingPath" );
        // Checks the parent chain only, so unlike containsPath this path itself is not compared
        // here.
        return parentPath.containsPath( leadingPath );
    }

    @Override
    public final boolean containsPath( Path<?, ?> path )
    {
        PbArguments.checkNotNull( path, "path" );
        if ( parentPath.containsPath( path ) )
            return true;
        return equals( path );
    }

    @Override
    public final Path<RE, ?> truncate( int elementCount )
    {
        // Walks up one parent per step until the count matches. For a count of 4, truncate(2) goes
        // up twice, and a count at or above the current one returns this path.
        PbArguments.checkGreaterOrEqual( elementCount, "elementCount", 1, "1" );
        Path<RE, ?> result = this;
        for( int i = getElementCount(); i > elementCount; --i )
        {
            PbAsserts.assertTrue( result instanceof ChildPath, "result instanceof ChildPath" );
            ChildPath<RE, ?, ?> current = (ChildPath<RE, ?, ?>) result;
            result = current.getParentPath();
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        result = prime * result + parentPath.hashCode();
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // Equality is the class plus the parent; any state a subclass adds is not compared here,
        // and hashCode mixes the same two parts.
        if ( getClass() != obj.getClass() )
            return false;
        ChildPathImpl<?, ?, ?> other = (ChildPathImpl<?, ?, ?>) obj;
        if ( !parentPath.equals( other.parentPath ) )
            return false;
        return true;
    }

    @Override
    public final String toString()
    {
        // Builds dotted text from the root down: the parent's text, then '.', then this step's
        // qualification.
        return parentPath.toString() + '.' + getQualification();
    }
}
