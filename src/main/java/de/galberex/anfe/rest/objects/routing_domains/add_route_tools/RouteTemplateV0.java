/*
 * Holds an immutable route template: a filter list, three flags, an optional supervision name,
 * optional establish and replace options and an optional comment. Every instance is made by the
 * nested Builder, which starts from fixed defaults, from a copy of an existing template (copyOf,
 * newBuilder) or from a PbStore (restore). store writes the fields back under the Stores and
 * Values addresses that restore reads. toTelephonyRouterRouteBuilder checks the template's rules
 * and turns it into a TelephonyRouterRoute.Builder. equals and hashCode compare the same eight
 * fields, and the Builder's equals, hashCode and toString work on a freshly built template.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** unveraenderliches Objekt: Template zum Anlegen einer Route
 *
 */
public final class RouteTemplateV0
{
    /* ************************** ENUMERATIONS ***************************** */

    private static enum Stores implements PbStoreField
    {
        /**
         * These address strings are the persisted names of the nested stores. Restore treats a
         * missing address as "keep the default", so renaming one makes data saved under the old
         * name be silently ignored rather than rejected.
         */
        FILTERS           ("filters"),
        ESTABLISH_OPTIONS ("establishOptions"),
        REPLACE_OPTIONS   ("replaceOptions");

        /* Variablen */

        private final PbStoreAddress address;

        /* Komponenten */

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once, when the enum class is initialised, so getAddress
            // hands out the same instance on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    private static enum Values implements PbStoreField
    {
        /**
         * These are the scalar entries. They follow the same rule as Stores: a renamed address
         * reads back as the builder default. Some differ from the REST keys, e.g.
         * "supervisionName" here versus "supervisionId" in RouteTemplateRestV0.
         */
        UNCONDITIONAL_ROUTING ("unconditionalRouting"),
        USE_ROUTE_SUPERVISION ("useRouteSupervision"),
        SUPERVISION_NAME      ("supervisionName"),
        COMMENT               ("comment"),
        TR_MARK               ("trMark");

        /* Variablen */

        private final PbStoreAddress address;

        /* Komponenten */

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /* **************************** VARIABLES ****************************** */

    private static final RouteTemplateV0 DEFAULT_INSTANCE = new RouteTemplateV0(Builder.newInstance());

    /* ************************** PROPERTIES ******************************* */

    private final RoutingDomainRouteFilterList            filters;
    private final boolean                                 unconditionalRouting;
    private final boolean                                 useRouteSupervision;
    /**
     * Like filters, these PbOptional fields are never null, because the builder starts them at
     * PbOptional.empty() and every setter rejects null. store, hashCode and equals rely on this
     * when they call methods on them without checks.
     */
    private final PbOptional<CsObjectRecordName>          supervisionName;
    private final PbOptional<RouteEstablishTemplateV0>    establishOptions;
    private final PbOptional<RouteReplaceTemplate>        replaceOptions;
    private final PbOptional<String>                      comment;
    private final boolean                                 trMark;
    /** zwischengespeicherter Hash fuer equals und hashCode (0 = noch nicht berechnet) */
    private int hash;

    /* ************************ PUBLIC METHODS ***************************** */

    public static RouteTemplateV0 getDefaultInstance()
    {
        // A single shared instance built from a fresh builder: empty filters, all flags false and
        // all optionals empty. RouteTemplateRestV0.fromJson starts from it and overlays the JSON
        // keys.
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a template from a store; addresses missing from the store keep the builder defaults.
     */
    public static RouteTemplateV0 restore(final PbStore store)
    {
        // All parsing is done by Builder.restore, and nothing is validated at this point.
        return Builder.restore(store).build();
    }

    /* *********************** KONSTRUKTOREN ****************************** */

    private RouteTemplateV0(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        // 0 marks the hash as not yet computed, and hashCode fills it in on its first call.
        this.hash                  = 0;
        // Values are taken by reference. Later setter calls on the builder only reassign the
        // builder's own fields, so they do not reach this instance.
        this.filters               = builder.filters;
        this.unconditionalRouting  = builder.unconditionalRouting;
        this.useRouteSupervision   = builder.useRouteSupervision;
        this.supervisionName       = builder.supervisionName;
        this.establishOptions      = builder.establishOptions;
        this.replaceOptions        = builder.replaceOptions;
        this.comment               = builder.comment;
        this.trMark                = builder.trMark;
    }

    public RoutingDomainRouteFilterList getFilters()
    {
        return filters;
    }

    public boolean isUnconditionalRouting()
    {
        return unconditionalRouting;
    }

    public boolean isUseRouteSupervision()
    {
        return useRouteSupervision;
    }

    public PbOptional<CsObjectRecordName> getSupervisionName()
    {
        return supervisionName;
    }

    public PbOptional<RouteEstablishTemplateV0> getEstablishOptions()
    {
        return establishOptions;
    }

    public PbOptional<RouteReplaceTemplate> getReplaceOptions()
    {
        return replaceOptions;
    }

    public PbOptional<String> getComment()
    {
        return comment;
    }

    public boolean isTrMark()
    {
        return trMark;
    }

    /**
     * Filters and all three booleans are always written. Optionals are written only when present.
     * includeDefaults is passed only to the nested option stores.
     */
    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Filters are written even when the list is empty. The three booleans are also written
        // when false, so a stored template always carries them explicitly.
        storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.store());
        storeBuilder.setValueBool(Values.UNCONDITIONAL_ROUTING.getAddress(), unconditionalRouting);
        storeBuilder.setValueBool(Values.USE_ROUTE_SUPERVISION.getAddress(), useRouteSupervision);

        // The cast selects the Object overload of setValue. Restore reads this address back with
        // getValue and parses it through CsObjectRecordName.fromString.
        if (supervisionName.isPresent())
            storeBuilder.setValue(Values.SUPERVISION_NAME.getAddress(), (Object) supervisionName.get());

        // Each nested option store gets includeDefaults and decides for itself which default
        // values to leave out.
        if (establishOptions.isPresent())
            storeBuilder.setStore(Stores.ESTABLISH_OPTIONS.getAddress(), establishOptions.get().store(includeDefaults));

        if (replaceOptions.isPresent())
            storeBuilder.setStore(Stores.REPLACE_OPTIONS.getAddress(), replaceOptions.get().store(includeDefaults));

        if (comment.isPresent())
            storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());

        storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark);

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        // The result is an independent builder seeded with this template's values.
        // RouteTemplateRestV0.copyWithJson uses it to overlay JSON keys onto an existing template.
        return Builder.copyOf(this);
    }

    // neuen RouteBuilder erzeugen, der dieses Template enthaelt
    public TelephonyRouterRoute.Builder toTelephonyRouterRouteBuilder() throws PbRestorationException
    {
        // A route needs either unconditional routing or at least one filter. With
        // unconditionalRouting=false and an empty list, this throws naming the filters address.
        // With unconditionalRouting=true, the filters are not checked at all.
        if ((!unconditionalRouting) && filters.isEmpty())
            throw PbRestorationException.newMissingAddressInstance(Stores.FILTERS.getAddress());

        // When unconditional routing is on, any stored filters are dropped and the route gets the
        // empty list. The comment optional and trMark are passed as they are. This method does not
        // copy establishOptions or replaceOptions into the route builder.
        final TelephonyRouterRoute.Builder routeBuilder =
            TelephonyRouterRoute.Builder.newInstance()
            .setFilters(unconditionalRouting
                ? RoutingDomainRouteFilterList.getEmptyInstance() : filters)
            .setComment(comment)
            .setTrMark(trMark);

        // The supervision name is used only when the flag is on; with the flag off, a present name
        // is ignored. With the flag on and no name, this throws naming the supervisionName
        // address.
        if (useRouteSupervision)
        {
            if (supervisionName.isPresent())
                routeBuilder.setSupervisionName(supervisionName);
            else
                throw PbRestorationException.newMissingAddressInstance(Values.SUPERVISION_NAME.getAddress());
        }

        // The builder is returned unbuilt, so callers can set further route fields before
        // building.
        return routeBuilder;
    }

    /**
     * Lazily computed and cached. 1231 and 1237 are the values Boolean.hashCode uses for true and
     * false.
     */
    @Override
    public int hashCode()
    {
        // The cached field is read once into a local, and that local is what gets returned.
        int result = hash;
        // If the computed value happens to be 0, nothing is cached in effect and it is recomputed
        // on every call. The result is still the same each time.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + filters.hashCode();
            result = prime * result + (unconditionalRouting ? 1231 : 1237);
            result = prime * result + (useRouteSupervision ? 1231 : 1237);
            result = prime * result + supervisionName.hashCode();
            result = prime * result + establishOptions.hashCode();
            result = prime * result + replaceOptions.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + (trMark ? 1231 : 1237);

            // Caching is possible because every field that feeds the hash is final.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        // The instanceof check also returns false for null. The class is final, so no subclass can
        // make the comparison asymmetric.
        if (!(obj instanceof RouteTemplateV0))
            return false;

        final RouteTemplateV0 other = (RouteTemplateV0) obj;

        // Shortcut: this returns early only when both hashes are already cached and differ. A 0
        // means "not computed", so it proves nothing and the field comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        // equals and hashCode must cover the same fields. A new field has to be added to both, and
        // also to the constructor, store, Builder.restore and the Builder copy constructor.
        if (!filters.equals(other.filters))
            return false;
        if (unconditionalRouting != other.unconditionalRouting)
            return false;
        if (useRouteSupervision != other.useRouteSupervision)
            return false;
        if (!supervisionName.equals(other.supervisionName))
            return false;
        if (!establishOptions.equals(other.establishOptions))
            return false;
        if (!replaceOptions.equals(other.replaceOptions))
            return false;
        if (!comment.equals(other.comment))
            return false;
        if (trMark != other.trMark)
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Uses store(false), so nested options are rendered with includeDefaults=false.
        return store(false).toString();
    }

    /* ************************** BUILDER KLASSE ************************** */

    public static final class Builder
    {
        public static Builder newInstance() // default builder
        {
            // Every field starts at the defaults declared below.
            return new Builder();
        }

        /**
         * Shares the source's immutable field values; the builder is then independent of the
         * source.
         */
        public static Builder copyOf(final RouteTemplateV0 source)
        {
            // Null is rejected by the private copy constructor.
            return new Builder(source);
        }

        /**
         * Missing addresses leave the builder defaults in place. The result is unchecked; rules
         * such as filters-or-unconditional are enforced only in toTelephonyRouterRouteBuilder.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starting from defaults means each address absent from the store keeps its default
            // value.
            final Builder builder = newInstance();

            {
                // Every block reads one address and calls the setter only when a value is present.
                // A present but malformed nested store fails inside that nested restore.
                final PbOptional<PbStore> filters = store.getStore(Stores.FILTERS.getAddress());
                if (filters.isPresent())
                    builder.setFilters(RoutingDomainRouteFilterList.restore(filters.get()));
            }

            {
                final PbOptional<Boolean> unconditionalRouting = store.getValueBool(Values.UNCONDITIONAL_ROUTING.getAddress());
                if (unconditionalRouting.isPresent())
                    builder.setUnconditionalRouting(unconditionalRouting.get());
            }

            {
                final PbOptional<Boolean> useRouteSupervision = store.getValueBool(Values.USE_ROUTE_SUPERVISION.getAddress());
                if (useRouteSupervision.isPresent())
                    builder.setUseRouteSupervision(useRouteSupervision.get());
            }

            {
                // The raw optional string goes straight to fromString, and only a present parse
                // result is set.
                final PbOptional<CsObjectRecordName> supervisionName =
                    CsObjectRecordName.fromString(store.getValue(Values.SUPERVISION_NAME.getAddress()));
                if (supervisionName.isPresent())
                    builder.setSupervisionName(supervisionName.get());
            }

            {
                final PbOptional<PbStore> establishOptions = store.getStore(Stores.ESTABLISH_OPTIONS.getAddress());
                // Nested options are rebuilt by their own classes' restore methods, the same
                // classes whose store output is written above.
                if (establishOptions.isPresent())
                    builder.setEstablishOptions(RouteEstablishTemplateV0.restore(establishOptions.get()));
            }

            {
                final PbOptional<PbStore> replaceOptions = store.getStore(Stores.REPLACE_OPTIONS.getAddress());
                if (replaceOptions.isPresent())
                    builder.setReplaceOptions(RouteReplaceTemplate.restore(replaceOptions.get()));
            }

            {
                final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
                if (comment.isPresent())
                    builder.setComment(comment.get());
            }

            {
                final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
                if (trMark.isPresent())
                    builder.setTrMark(trMark.get());
            }

            return builder;
        }

        /**
         * These defaults define what an absent value means, both for Builder.restore and for
         * DEFAULT_INSTANCE.
         */
        private RoutingDomainRouteFilterList              filters              = RoutingDomainRouteFilterList.getEmptyInstance();
        private boolean                                   unconditionalRouting = false;
        private boolean                                   useRouteSupervision  = false;
        private PbOptional<CsObjectRecordName>            supervisionName      = PbOptional.empty();
        private PbOptional<RouteEstablishTemplateV0>      establishOptions     = PbOptional.empty();
        private PbOptional<RouteReplaceTemplate>          replaceOptions       = PbOptional.empty();
        private PbOptional<String>                        comment              = PbOptional.empty();
        private boolean                                   trMark               = false;

        private Builder()
        {
            // default
        }

        /**
         * Used by copyOf. All eight fields are copied, so the builder can reproduce the source
         * exactly.
         */
        private Builder(final RouteTemplateV0 source)
        {
            PbArguments.checkNotNull(source, "source");

            this.filters              = source.filters;
            this.unconditionalRouting = source.unconditionalRouting;
            this.useRouteSupervision  = source.useRouteSupervision;
            this.supervisionName      = source.supervisionName;
            this.establishOptions     = source.establishOptions;
            this.replaceOptions       = source.replaceOptions;
            this.comment              = source.comment;
            this.trMark               = source.trMark;
        }

        public RoutingDomainRouteFilterList getFilters()
        {
            return filters;
        }

        public Builder setFilters(final RoutingDomainRouteFilterList filters)
        {
            // Null is rejected. For "no filters", pass
            // RoutingDomainRouteFilterList.getEmptyInstance(), which is also the default.
            PbArguments.checkNotNull(filters, "filters");

            this.filters = filters;

            return this;
        }

        public boolean isUnconditionalRouting()
        {
            return unconditionalRouting;
        }

        public Builder setUnconditionalRouting(final boolean unconditionalRouting)
        {
            // The boolean is autoboxed, so this check always passes.
            PbArguments.checkNotNull(unconditionalRouting, "unconditionalRouting");

            this.unconditionalRouting = unconditionalRouting;

            return this;
        }

        public boolean isUseRouteSupervision()
        {
            return useRouteSupervision;
        }

        public Builder setUseRouteSupervision(final boolean useRouteSupervision)
        {
            PbArguments.checkNotNull(useRouteSupervision, "useRouteSupervision");

            this.useRouteSupervision = useRouteSupervision;

            return this;
        }

        public PbOptional<CsObjectRecordName> getSupervisionName()
        {
            return supervisionName;
        }

        public Builder setSupervisionName(final PbOptional<CsObjectRecordName> supervisionName)
        {
            // Null is rejected. To clear the name, pass PbOptional.empty().
            PbArguments.checkNotNull(supervisionName, "supervisionName");

            this.supervisionName = supervisionName;

            return this;
        }

        public Builder setSupervisionName(final CsObjectRecordName supervisionName)
        {
            // This only wraps the name in an optional. Clearing it needs the optional overload
            // with PbOptional.empty().
            return setSupervisionName(PbOptional.of(supervisionName));
        }

        /**
         * fromString's result is passed on directly, so an unparsable string presumably clears the
         * name instead of keeping the previous one.
         */
        public Builder setSupervisionName(final String supervisionName)
        {
            return setSupervisionName(CsObjectRecordName.fromString(supervisionName));
        }

        public PbOptional<RouteEstablishTemplateV0> getEstablishOptions()
        {
            return establishOptions;
        }

        public Builder setEstablishOptions(final PbOptional<RouteEstablishTemplateV0> establishOptions)
        {
            // Null is rejected. To clear the options, pass PbOptional.empty().
            PbArguments.checkNotNull(establishOptions, "establishOptions");

            this.establishOptions = establishOptions;

            return this;
        }

        public Builder setEstablishOptions(final RouteEstablishTemplateV0 establishOptions)
        {
            // This wraps the value in an optional. The optional overload is the way to clear it.
            return setEstablishOptions(PbOptional.of(establishOptions));
        }

        public PbOptional<RouteReplaceTemplate> getReplaceOptions()
        {
            return replaceOptions;
        }

        public Builder setReplaceOptions(final PbOptional<RouteReplaceTemplate> replaceOptions)
        {
            // Null is rejected. To clear the options, pass PbOptional.empty().
            PbArguments.checkNotNull(replaceOptions, "replaceOptions");

            this.replaceOptions = replaceOptions;

            return this;
        }

        public Builder setReplaceOptions(final RouteReplaceTemplate replaceOptions)
        {
            return setReplaceOptions(PbOptional.of(replaceOptions));
        }

        public PbOptional<String> getComment()
        {
            return comment;
        }

        public Builder setComment(final PbOptional<String> comment)
        {
            // Null is rejected. To remove the comment, pass PbOptional.empty().
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;

            return this;
        }

        public Builder setComment(final String comment)
        {
            // This wraps the text in an optional. The optional overload is the way to clear it.
            return setComment(PbOptional.of(comment));
        }

        public boolean isTrMark()
        {
            return trMark;
        }

        public Builder setTrMark(final boolean trMark)
        {
            PbArguments.checkNotNull(trMark, "trMark");

            this.trMark = trMark;

            return this;
        }

        public RouteTemplateV0 build()
        {
            // Nothing is validated, and each call creates a new template. The builder stays usable
            // afterwards, and later changes do not affect templates already built.
            return new RouteTemplateV0(this);
        }

        public PbStore store(final boolean includeDefaults)
        {
            // A throwaway template is built just to produce the store.
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a fresh template on every call, so they follow the
         * builder's current state. Changing a builder after it has been put in a hash set breaks
         * that lookup.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the templates they currently build are equal
            // field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
