/*
 * Defines a path to one telephony router stack and three kinds of child paths under it: source
 * telephony stacks named in the stack's config, and entries of its establishment and
 * path-replacement route lists picked by index. Each child resolves its element against a
 * ConfigStatusConfiguration by first resolving its parent path. If the parent is missing, or the
 * name or index no longer matches, the result is an empty PbOptional rather than an exception.
 * Relocation rebuilds the parent first and keeps the child's name or index. Qualifications join a
 * store address with that key in parentheses, and equality depends on the class, the parent path
 * and the key.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a child of a list of TelephonyRouterStacks.
 *
 * @param <RE> The type of the root element that this path is applied to.
 * @param <BOE> The type of the base object or one of its supertypes.
 * @param <PE> The type of this element's parent, the list of TelephonyRouterStacks.
 *
 * See Also:
 * TelephonyRouterStack
 * TelephonyRouterOptions
 */
    public interface TelephonyRouterStackPath <RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, TelephonyRouterStack>
{
    /**
     * Returns a path to the establishment route at the given zero-based position of this stack's
     * establishment route list; whether that position exists is known only when the path is
     * resolved against a configuration.
     */
    TelephonyRouterRoutePath<RE, BOE, TelephonyRouterStack> establishmentRoutePath(final int index);


    /**
     * Returns the same kind of index-based path, but over this stack's path-replacement route
     * list.
     */
    TelephonyRouterRoutePath<RE, BOE, TelephonyRouterStack> pathReplacementRoutePath(final int index);


    /**
     * Narrows the return type so a relocated stack path keeps its typed route and source-stack
     * accessors; the child implementations below depend on this when they relocate their parent
     * before rebuilding themselves.
     */
    @Override
    public TelephonyRouterStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     *
     * @param name Name of a telephony stack.
     * @return A path of a specific element of the list of source telephony stack names.
     * TelephonyStack
     * SubTelephonyStackPath
     */
    SubTelephonyStackPath<RE, BOE, TelephonyRouterStack> sourceTelephonyStackPath(final CsObjectRecordName name);



    /**
     * Implementation for path without index
     *
     * @param <RE> The type of the root element that this path is applied to.
     * @param <BOE> The type of the base object or one of its supertypes.
     */
    public static final class SourceTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterStack>
    {
        /**
         * Store address used as the prefix of every qualification string of this class, computed
         * once when the class is initialised.
         */
        public static final String QUALIFIER = RoutingDomainOptions.Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress().toString();

        /**
         * Key of the source telephony stack; it is non-null, checked in the constructor, and used
         * in both equality and the hash.
         */
        private final CsObjectRecordName name;

        /**
         * Package-private, so instances can only be created from within this package; a null name
         * fails here rather than later during resolution.
         */
        SourceTelephonyStackPathImpl(final TelephonyRouterStackPath<RE, BOE, ?> parentPath, final CsObjectRecordName name){
            super(parentPath);
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public TelephonyRouterStackPath<RE, BOE, ?> getParentPath(){
            // The cast holds because the constructor only accepts a TelephonyRouterStackPath as
            // parent.
            return (TelephonyRouterStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration){
            // Resolution goes through getName, so a stack that exists in the object table is still
            // not returned when the parent stack is absent or no longer lists this name as a
            // source.
            return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
        }

        @Override
        public String getQualification(){
            // For a name N, the result is the qualifier followed by "(N)", using the name's
            // toString.
            return QUALIFIER + '(' + this.name + ')';
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // The parent is resolved again on every call and nothing is cached, so the result
            // always follows the configuration passed in.
            final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);
            // Both conditions are needed, and an absent parent short-circuits before getConfig is
            // reached.
            if(parentObject.isPresent() && parentObject.get().getConfig().getSourceTelephonyStackNames().contains(name)){
                return PbOptional.of(name);
            }
            return PbOptional.empty();
        }

        @Override
        public SourceTelephonyStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration){
            // The parent is relocated first and the name is kept, so the new path points at the
            // same source name under the new base object's stack, whether or not that stack lists
            // it.
            final TelephonyRouterStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

            return new SourceTelephonyStackPathImpl<>(newParentPath, name);
        }

        @Override
        public int hashCode(){
            final int prime = 31;
            int result = 1;
            // Including the class keeps paths of different classes apart in hashed collections;
            // equals compares the same values, so equal objects share a hash.
            result = prime * result + getClass().hashCode();
            result = prime * result + this.parentPath.hashCode();
            result = prime * result + this.controlTarget.hashCode();
            result = prime * result + this.sort.hashCode();
            result = prime * result + this.name.hashCode();
            return result;
        }

        @Override
        public boolean equals(final Object obj){
            if(this == obj){
                return true;
            }
            if(obj == null){
                return false;
            }
            // Exact class comparison rather than instanceof keeps equals symmetric between this
            // class and other path classes.
            if(this.getClass() != obj.getClass()){
                return false;
            }
            final SourceTelephonyStackPathImpl<?, ?> other = (SourceTelephonyStackPathImpl<?, ?>) obj;
            if(!this.parentPath.equals(other.parentPath)){
                return false;
            }
            if(!this.controlTarget.equals(other.controlTarget)){
                return false;
            }
            if(!this.sort.equals(other.sort)){
                return false;
            }
            if(!this.name.equals(other.name)){
                return false;
            }

            return true;
        }

    }

    /**
     * Addresses one entry of the parent stack's establishment route list by zero-based index; its
     * identity is the parent path plus the index.
     */
    final class EstablishmentRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends TelephonyRouterRoutePathImpl<RE, BOE, TelephonyRouterStack>
    {
        public static final String QUALIFIER = RoutingDomainOptions.Stores.ESTABLISHMENT_ROUTES.getAddress().toString();

        private final int index;

        EstablishmentRoutePathImpl(final TelephonyRouterStackPath<RE, BOE, ?> parentPath, final int index){
            super(parentPath);
            // Negative indices are rejected at construction; the upper bound is only known at
            // resolution, which is why getElement checks it.
            PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
            this.index = index;
        }

        @Override
        public TelephonyRouterStackPath<RE, BOE, ?> getParentPath(){
            return (TelephonyRouterStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRouterRoute> getElement(final ConfigStatusConfiguration configuration){
            final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);

            // Checking the size avoids an out-of-range get: with two establishment routes, index 1
            // resolves to the second route and index 2 to an empty result.
            if(parentObject.isPresent() && this.index < parentObject.get().getConfig().getEstablishmentRoutes().size()){
                return PbOptional.of(parentObject.get().getConfig().getEstablishmentRoutes().get(index));
            }

            return PbOptional.empty();
        }

        @Override
        public String getQualification(){
            // Index 3 yields the qualifier followed by "(3)".
            return QUALIFIER + '(' + this.index + ')';
        }

        @Override
        public EstablishmentRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration){
            // The index is kept unchanged, so after relocation it may point past the end of the
            // other stack's list; that only shows up as an empty result in getElement.
            final TelephonyRouterStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

            return new EstablishmentRoutePathImpl<>(newParentPath, index);
        }

        @Override
        public int hashCode(){
            final int prime = 31;
            int result = 1;
            result = prime * result + getClass().hashCode();
            result = prime * result + this.parentPath.hashCode();
            // The index is added directly; with the class hash, this separates this path from a
            // path-replacement path that has the same parent and index.
            result = prime * result + this.index;
            return result;
        }

        @Override
        public boolean equals(final Object obj){
            if(this == obj){
                return true;
            }
            if(obj == null){
                return false;
            }
            if(this.getClass() != obj.getClass()){
                return false;
            }
            EstablishmentRoutePathImpl<?, ?> other = (EstablishmentRoutePathImpl<?, ?>) obj;
            if(!this.parentPath.equals(other.parentPath)){
                return false;
            }
            if(this.index != other.index){
                return false;
            }

            return true;
        }
    }

    /**
     * Same structure as EstablishmentRoutePathImpl, but it reads the parent stack's
     * path-replacement route list and uses its own store address as qualifier.
     */
    final class PathReplacementRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?,?>>
            extends TelephonyRouterRoutePathImpl<RE, BOE, TelephonyRouterStack>
    {
        public static final String QUALIFIER = RoutingDomainOptions.Stores.PATH_REPLACEMENT_ROUTES.getAddress().toString();

        private final int index;

        PathReplacementRoutePathImpl(final TelephonyRouterStackPath<RE, BOE, ?> parentPath, final int index){
            super(parentPath);
            // Only the lower bound is checked here; the upper bound depends on the configuration
            // and is checked in getElement.
            PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
            this.index = index;
        }

        @Override
        public TelephonyRouterStackPath<RE, BOE, ?> getParentPath(){
            return (TelephonyRouterStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRouterRoute> getElement(final ConfigStatusConfiguration configuration){
            final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);

            // An empty path-replacement list makes every index resolve to an empty result.
            if(parentObject.isPresent() && this.index < parentObject.get().getConfig().getPathReplacementRoutes().size()){
                return PbOptional.of(parentObject.get().getConfig().getPathReplacementRoutes().get(index));
            }

            return PbOptional.empty();
        }

        @Override
        public String getQualification(){
            return QUALIFIER + '(' + this.index + ')';
        }

        @Override
        public PathReplacementRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration){
            // The parent is rebuilt before the child, so the whole chain points at the new base
            // object.
            final TelephonyRouterStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);

            return new PathReplacementRoutePathImpl<>(newParentPath, index);
        }

        @Override
        public int hashCode(){
            final int prime = 31;
            int result = 1;
            // The class hash keeps this path distinct from an establishment route path with the
            // same parent and index.
            result = prime * result + getClass().hashCode();
            result = prime * result + this.parentPath.hashCode();
            result = prime * result + this.index;
            return result;
        }

        @Override
        public boolean equals(final Object obj){
            if(this == obj){
                return true;
            }
            if(obj == null){
                return false;
            }
            if(this.getClass() != obj.getClass()){
                return false;
            }
            PathReplacementRoutePathImpl<?, ?> other = (PathReplacementRoutePathImpl<?, ?>) obj;
            if(!this.parentPath.equals(other.parentPath)){
                return false;
            }
            if(this.index != other.index){
                return false;
            }

            return true;
        }
    }
}
