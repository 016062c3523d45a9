/*
 * Base for paths to an object record related to a base object. It holds the object's sort and an
 * optional control target, which starts empty and can be replaced at any time. reduceToValidPath
 * climbs toward the root until it meets a path whose reduction returns itself. Equality and hash
 * code cover the concrete class, parent path, control target and sort.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Reference to an element in a {@link ConfigStatusObjectTable} that is related to a
 * {@link ConfigStatusObjectRecord} represented by a {@link BaseObjectChildPath}.
 */
public abstract class ObjectChildPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>,
        PE, OE extends ConfigStatusObjectRecord<?, ?>>
        extends ObjectBasedChildPathImpl<RE, BOE, PE, OE>
        implements ObjectChildPath<RE, BOE, PE, OE> {

    ObjectChildPathImpl(
            final Path<RE, PE> parentPath,
            final PbSort sort ) {

        super( parentPath );

        this.sort = sort;

        this.controlTarget = PbOptional.<ObjectChildPathControlTarget>empty();
    }

    @Override
    public final PbSort getSort() {

        return this.sort;
    }

    @Override
    public PbOptional<ObjectChildPathControlTarget>
    getControlTarget() {

        return this.controlTarget;
    }

    public void
    setControlTarget( final PbOptional<ObjectChildPathControlTarget> controlTarget ) {

        PbArguments.checkNotNull( controlTarget, "controlTarget" );

        // controlTarget takes part in hashCode and equals. Changing it on a path already held in a
        // hash-based collection leaves that path filed under its old hash.
        this.controlTarget = controlTarget;
    }

    @Override
    public void setControlTarget( final ObjectChildPathControlTarget controlTarget ) {

        // Wraps the target and delegates to the optional overload, which holds the null check.
        this.setControlTarget( PbOptional.of( controlTarget ) );
    }

    @Override
    public abstract ObjectChildPathImpl<RE, BOE, PE, OE> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration );

    @Override
    public final Path<RE, ?> reduceToValidPath(
            final ConfigStatusConfiguration configuration ) {

        // Example: when the element is absent and the parent is an ObjectSortChildPathImpl, the
        // parent is returned, since that class always returns itself.
        if ( getElement( configuration ).isPresent() ) {
            return this;
        }
        else {
            return getParentPath().reduceToValidPath( configuration );
        }
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        // The class is mixed in so that subclasses with equal fields still hash apart, matching
        // the class check in equals.
        result = prime * result + getClass().hashCode();
        result = prime * result + this.parentPath.hashCode();
        result = prime * result + this.controlTarget.hashCode();
        result = prime * result + this.sort.hashCode();

        return result;
    }

    @Override
    public boolean equals( final Object obj ) {

        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }

        final ObjectChildPathImpl<?, ?, ?, ?> other = (ObjectChildPathImpl<?, ?, ?, ?>) obj;
        if ( !this.parentPath.equals( other.parentPath ) ) {
            return false;
        }
        if ( !this.controlTarget.equals( other.controlTarget ) ) {
            return false;
        }
        if ( !this.sort.equals( other.sort ) ) {
            return false;
        }

        return true;
    }

    protected final PbSort sort;
    protected PbOptional<ObjectChildPathControlTarget> controlTarget;
}
