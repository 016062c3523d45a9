/*
 * Base for a path to an object table holding a single sort, which must be non-null at
 * construction. The path counts as valid in every configuration. Equality and hash code are final
 * and cover the concrete class, parent path and sort, so two instances of one subclass with equal
 * parent and sort act as the same key.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSort;

/**
 * Path to a {@link ConfigStatusObjectTable} holding objects of a single {@link PbSort}.
 */
public abstract class ObjectSortChildPathImpl<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends ChildPathImpl<RE, PE, ConfigStatusObjectTable>
        implements ObjectSortChildPath<RE, PE, BOE> {

    ObjectSortChildPathImpl(
            final Path<RE, PE> parentPath,
            final PbSort sort ) {

        super( parentPath );

        PbArguments.checkNotNull( sort, "sort" );

        this.sort = sort;
    }

    @Override
    public final PbSort
    getSort() {

        return this.sort;
    }

    @Override
    public final Path<RE, ?> reduceToValidPath(
            final ConfigStatusConfiguration configuration ) {

        PbArguments.checkNotNull( configuration, "configuration" );

        // The configuration is only null-checked; this path never reduces further, so child paths
        // that climb to it stop here.
        return this;
    }

    @Override
    public final int hashCode() {

        final int prime = 31;
        int result = 1;
        // Folding from 1 by 31 gives 29791 + 961*class hash + 31*parent hash + sort hash, wrapping
        // on int overflow.
        result = prime * result + getClass().hashCode();
        result = prime * result + this.parentPath.hashCode();
        result = prime * result + this.sort.hashCode();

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

        final ObjectSortChildPathImpl<?, ?, ?> other =
                (ObjectSortChildPathImpl<?, ?, ?>) obj;
        if ( !this.parentPath.equals( other.parentPath ) ) {
            return false;
        }
        if ( !this.sort.equals( other.sort ) ) {
            return false;
        }

        return true;
    }

    protected final PbSort sort;
}
