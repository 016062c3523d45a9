/*
 * Base for root paths, the single-element start of every path chain. A root is its own root,
 * counts one element, has no leading path and is already valid for any configuration. Equality and
 * hashing depend only on the concrete class, so two instances of one root class are
 * interchangeable.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;

public abstract class RootPathImpl<RE>
        extends PathImpl<RE, RE>
        implements RootPath<RE> {
    
    @Override
    public final RootPath<RE> getRootPath() {
        return this;
    }
    
    @Override
    public final int getElementCount() {
        return 1;
    }
    
    @Override
    public final boolean containsLeadingPath(Path<?, ?> leadingPath) {
        PbArguments.checkNotNull(leadingPath, "leadingPath");
        
        // A root has nothing before it, so no path can lead it.
        return false;
    }
    
    @Override
    public final boolean containsPath(Path<?, ?> path) {
        PbArguments.checkNotNull(path, "path");
        
        // Only an equal root counts as contained, since the root holds no other elements.
        return this.equals(path);
    }
    
    @Override
    public final Path<RE, ?> truncate(int elementCount) {
        PbArguments.checkGreaterOrEqual(elementCount, "elementCount", 1, "1");
        
        // Any count of one or more keeps the whole root, e.g. truncate(3) still returns this path.
        return this;
    }
    
    @Override
    public final Path<RE, ?> reduceToValidPath(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        
        return this;
    }
    
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the class, matching equals: every instance of one root class hashes to 31 plus
        // that class's hash code.
        result = prime * result + getClass().hashCode();
        return result;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Instances of the same concrete class are equal, as a root carries no fields to compare.
        if (getClass() != obj.getClass()) return false;
        return true;
    }
    
    @Override
    public final String toString() {
        return getQualification();
    }
    
}
