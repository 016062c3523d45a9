/*
 * Base for a path to an object table that may hold several sorts. The sorts given at construction
 * are kept as an immutable set, and the path counts as valid in every configuration. Equality and
 * hash code are final and cover the concrete class, the parent path and that set.
 */
package de.galberex.anfe.paths;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSort;

/**
 * Path to a {@link ConfigStatusObjectTable} holding objects of several {@link PbSort}s.
 */
public abstract class ObjectCollectionChildPathImpl<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends ChildPathImpl<RE, PE, ConfigStatusObjectTable>
        implements ObjectCollectionChildPath<RE, PE, BOE> {

    ObjectCollectionChildPathImpl(
            final Path<RE, PE> parentPath,
            final PbSort... sorts ) {

        super( parentPath );

        PbArguments.checkNotNull( sorts, "sorts" );

        // ImmutableSet.copyOf drops duplicates and rejects null entries; for example, sorts A, B,
        // A leave the set A, B.
        this.sorts = ImmutableSet.<PbSort>copyOf( sorts );
    }

    @Override
    public final ImmutableSet<PbSort>
    getSorts() {

        return this.sorts;
    }

    @Override
    public final Path<RE, ?> reduceToValidPath(
            final ConfigStatusConfiguration configuration ) {

        PbArguments.checkNotNull( configuration, "configuration" );

        // Returns itself whatever the configuration holds, so climbs from child object paths stop
        // here.
        return this;
    }

    @Override
    public final int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        result = prime * result + this.parentPath.hashCode();
        result = prime * result + this.sorts.hashCode();

        return result;
    }

    @Override
    public final boolean equals( final Object obj ) {

        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }

        final ObjectCollectionChildPathImpl<?, ?, ?> other =
                (ObjectCollectionChildPathImpl<?, ?, ?>) obj;
        if ( !this.parentPath.equals( other.parentPath ) ) {
            return false;
        }
        // Set equality ignores order, so a path built with sorts A, B equals one built with B, A
        // under the same parent.
        if ( !this.sorts.equals( other.sorts ) ) {
            return false;
        }

        return true;
    }

    protected final ImmutableSet<PbSort> sorts;
}
