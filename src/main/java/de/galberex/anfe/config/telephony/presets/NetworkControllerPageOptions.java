package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.in.InNetwork;
import de.galberex.in.InNetworkList;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;

/**
 * Page options for a network controller page.
 */
public final class NetworkControllerPageOptions
{
    /**
     * Default network controller page options.
     */
    private static final NetworkControllerPageOptions DEFAULT_INSTANCE = new NetworkControllerPageOptions(Builder.newInstance());

    /**
     * Address definitions for {@link NetworkControllerPageOptions} elements.
     */
    private static enum Values implements PbStoreField
    {
        VISIBLE("visible"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        SELECTION("selection"),
        STACK_NAME("stackName"),
        NEW_INSTANCE_STACK_NAME("newInstanceStackName"),
        NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT("newInstanceCommentAutoAdjustment"),
        NEW_INSTANCE_COMMENT("newInstanceComment"),
        NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Address definitions for {@link NetworkControllerPageOptions} store elements.
     */
    private static enum Stores implements PbStoreField
    {
        NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Shared immutable instance holding every builder default; callers get the same object each
     * time.
     */
    public static NetworkControllerPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store, or holding text no enum constant matches, keep their builder
     * defaults instead of failing.
     */
    public static NetworkControllerPageOptions restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Inverts the DNS option: a default that disables domain name queries yields false here, and
     * one that allows them yields true.
     */
    public static boolean getNewInstanceQueryDomainNamesDefault()
    {
        // The controller's DNS default wins when it carries an explicit value; otherwise the DNS
        // options default fills in.
        return !NetworkControllerOptions.getDnsOptionsDefault()
                                        .getDisableQueryDomainNames()
                                        .orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
    }

    /**
     * Page is visible.
     */
    private final boolean visible;

    /**
     * A network controller selection automatic adjustment basis.
     */
    private final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment;

    /**
     * A network controller selection type.
     */
    private final NetworkControllerSelection selection;

    /**
     * A network controller stack name.
     */
    private final PbOptional<CsObjectRecordName> stackName;

    /**
     * A network controller stack name to be used when a new instance should be created.
     */
    private final PbOptional<CsObjectRecordName> newInstanceStackName;

    /**
     * A network controller comment automatic adjustment basis.
     */
    private final NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment;

    /**
     * A comment to be used when a new instance should be created.
     */
    private final PbOptional<String> newInstanceComment;

    /**
     * A network filter to be used when a new instance should be created.
     */
    private final PbOptional<NetworkFilter> newInstanceNetworkFilter;

    /**
     * Whether domain names should be queried when a new instance should be created.
     */
    private final PbDefaultable<Boolean> newInstanceQueryDomainNames;

    /**
     * Lazily calculated hash.
     */
    private int hash;

    /**
     * Private constructor intializing immutable members.
     */
    private NetworkControllerPageOptions(final Builder builder)
    {
        // Fields are copied one by one, so a field added to the builder must also be added here,
        // in the copy constructor, store, restore, equals and hashCode.
        PbArguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
        this.selection = builder.selection;
        this.stackName = builder.stackName;
        this.newInstanceCommentAutoAdjustment = builder.newInstanceCommentAutoAdjustment;
        this.newInstanceStackName = builder.newInstanceStackName;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
        this.newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment()
    {
        return selectionAutoAdjustment;
    }

    public NetworkControllerSelection getSelection()
    {
        return selection;
    }

    public PbOptional<CsObjectRecordName> getStackName()
    {
        return stackName;
    }

    public PbOptional<CsObjectRecordName> getNewInstanceStackName()
    {
        return newInstanceStackName;
    }

    public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment()
    {
        return newInstanceCommentAutoAdjustment;
    }

    public PbOptional<String> getNewInstanceComment()
    {
        return newInstanceComment;
    }

    public PbOptional<NetworkFilter> getNewInstanceNetworkFilter()
    {
        return newInstanceNetworkFilter;
    }

    public PbDefaultable<Boolean> getNewInstanceQueryDomainNames()
    {
        return newInstanceQueryDomainNames;
    }

    /**
     * Find an address based on the current selected {@link NetworkControllerSelection} using the given config status object table as
     * contextual information.
     *
     * @param interfaceTable An interface table. Must not be <code>null</code>.
     * @param objectTable A config status object table. Must not be <code>null</code>.
     * @return A pair containing the found address as first element and a network list as second element. If no address has been found,
     *         the returned address first element will be empty. If no interface filter is available, the second element is an empty
     *         network list.
     */
    public Pair<PbOptional<InAddress>, InNetworkList> findAddress(final InNwInterfaceTable interfaceTable,
                                                                final ConfigStatusObjectTable objectTable)
    {
        // These defaults describe an unrestricted search: no interface, any address version, no
        // network.
        PbOptional<InInterfaceIdentifierFilter> optionsInterface = PbOptional.empty();
        InAddressVersionFilter optionsAddressVersion = InAddressVersionFilter.getAnyVersionInstance();
        PbOptional<InNetwork> optionsNetwork = PbOptional.empty();
        PbOptional<NetworkFilter> networkFilter = PbOptional.empty();
        switch(selection)
        {
        // A new controller takes its filter from these options alone; the object table is not
        // consulted.
        case CREATE_NEW:
            networkFilter = newInstanceNetworkFilter;
            break;
        // A reference is resolved through the object table by stack name; an absent name or an
        // unknown controller leaves the filter empty and no address is searched.
        case USE_REFERENCE:
            final PbOptional<NetworkController> networkController = objectTable.networkControllers().get(stackName);
            if(networkController.isPresent())
            {
                networkFilter = PbOptional.of(networkController.get().getConfig().getNetworkFilter());
            }
            break;
        // Guards against a constant added to the selection enum without a matching case here.
        default:
            throw new UnimplementedEnumError(selection);
        }
        // now transform to interface table search arguments
        InAddressFilter addressFilter = InAddressFilter.getAnyAddressInstance();
        // Without a filter the interface stays empty, so the search below is skipped and an empty
        // address with an empty network list comes back.
        if(networkFilter.isPresent())
        {
            optionsInterface = PbOptional.of(networkFilter.get().getInterfaceFilter());
            optionsAddressVersion = networkFilter.get().getAddressVersion();
            optionsNetwork = networkFilter.get().getAddressFilterAndPrefix().asInNetwork();
            // The address filter is only narrowed when the address and prefix do not form a
            // network; otherwise the network alone restricts the search and any address is
            // accepted.
            if(!optionsNetwork.isPresent())
            {
                addressFilter = networkFilter.get().getAddressFilterAndPrefix().getAddress();
            }
        }
        // find the address
        PbOptional<InAddress> address = PbOptional.empty();
        InNetworkList networkList = InNetworkList.getEmptyInstance();
        // The search needs an interface filter, so every result with an empty first element and an
        // empty list comes either from a missing filter or from the table search itself.
        if(optionsInterface.isPresent())
        {
            final InNwInterfaceTable.FindResult findResult = interfaceTable.findAddressAndInterface(PbFlagSet.getEmptyInstance(),
                                                                                 optionsInterface.get(),
                                                                                 optionsNetwork,
                                                                                 optionsAddressVersion,
                                                                                 addressFilter,
                                                                                 PbOptional.empty(),
                                                                                 PbOptional.empty());
            address = findResult.getAddress();
            networkList = findResult.getNetworkList();
        }
        return Pair.newInstance(address, networkList);
    }

    /**
     * Stores properties of this instance in store form.
     *
     * @param includeDefaults Include property values in the store that equal the default property value?
     * @return A store instance storing the properties of this instance.
     */
    public PbStore store(final boolean includeDefaults)
    {
        // Enum values are written through their toString names, which restore reads back
        // case-insensitively.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        // Absent optionals are left out entirely rather than written as empty values, so restore
        // sees them as missing and keeps its empty defaults.
        if(stackName.isPresent())
        {
            storeBuilder.setValue(Values.STACK_NAME.getAddress(), stackName.get());
        }
        if(newInstanceStackName.isPresent())
        {
            storeBuilder.setValue(Values.NEW_INSTANCE_STACK_NAME.getAddress(), newInstanceStackName.get());
        }
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress(), newInstanceCommentAutoAdjustment);
        if(newInstanceComment.isPresent())
        {
            storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment.get());
        }
        // The filter is nested as a sub-store under its own address, matching the getStore read in
        // restore.
        if(newInstanceNetworkFilter.isPresent())
        {
            storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), newInstanceNetworkFilter.get().store());
        }
        // Only this field is subject to includeDefaults; the enums and visibility are always
        // written even when they equal their defaults.
        if(!newInstanceQueryDomainNames.isDefault() || includeDefaults)
        {
            // With includeDefaults set, an unset value is written as the computed default, so a
            // later restore yields an explicit value that no longer equals the original default in
            // equals.
            storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(),
                                      newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
        }
        return storeBuilder.build();
    }

    /**
     * Converts this instance to a {@link de.galberex.anfe.node_wizard.pages.NetworkControllerPageOptions} instance.
     *
     * @return A newly allocated {@link de.galberex.anfe.node_wizard.pages.NetworkControllerPageOptions} instance with matching values.
     */
    public de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions toNodeWizardOptions()
    {
        // The selection auto adjustment, the comment auto adjustment and visibility are not passed
        // on, so the result carries the node wizard's own values for them.
        return de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions.Builder.newInstance()
                                                                                       .setNewInstanceStackName(newInstanceStackName)
                                                                                       .setSelection(selection)
                                                                                       .setStackName(stackName)
                                                                                       .setNewInstanceComment(newInstanceComment)
                                                                                       .setNewInstanceNetworkFilter(newInstanceNetworkFilter)
                                                                                       .setNewInstanceQueryDomainNames(newInstanceQueryDomainNames)
                                                                                       .build();
    }

    /**
     * Creates a new {@link Builder} instance based on this instance to allow an altered instance to be created from it.
     *
     * @return A newly allocated {@link Builder} instance based on this instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily calculates a hash code.
     *
     * @return A hash code.
     */
    @Override
    public int hashCode()
    {
        // Zero doubles as "not yet computed", so an instance whose real hash is zero recomputes on
        // every call; the race between threads is harmless because every thread computes the same
        // value.
        int result = hash;
        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + selectionAutoAdjustment.hashCode();
            result = prime * result + selection.hashCode();
            result = prime * result + stackName.hashCode();
            result = prime * result + newInstanceStackName.hashCode();
            result = prime * result + newInstanceCommentAutoAdjustment.hashCode();
            result = prime * result + newInstanceComment.hashCode();
            result = prime * result + newInstanceNetworkFilter.hashCode();
            result = prime * result + newInstanceQueryDomainNames.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Compares this instance with the given object for equality.
     *
     * @param obj An object to compare to. Can be <code>null</code>.
     * @return <code>true</code> if the given object is a {@link NetworkControllerPageOptions} instance and all properties are equal,
     *         otherwise <code>false</code>.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof NetworkControllerPageOptions))
        {
            return false;
        }
        final NetworkControllerPageOptions other = (NetworkControllerPageOptions)obj;
        // A cheap early exit that uses cached hashes only when both are already computed, since
        // zero means not yet known.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        if(this.visible != other.visible)
        {
            return false;
        }
        if(!this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment))
        {
            return false;
        }
        if(!this.selection.equals(other.selection))
        {
            return false;
        }
        if(!this.stackName.equals(other.stackName))
        {
            return false;
        }
        if(!this.newInstanceStackName.equals(other.newInstanceStackName))
        {
            return false;
        }
        if(!this.newInstanceCommentAutoAdjustment.equals(other.newInstanceCommentAutoAdjustment))
        {
            return false;
        }
        if(!this.newInstanceComment.equals(other.newInstanceComment))
        {
            return false;
        }
        if(!this.newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter))
        {
            return false;
        }
        if(!this.newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a parseable string representation of this object.
     *
     * @return A parseable string representation of this object.
     */
    @Override
    public String toString()
    {
        // Uses store(false), so fields equal to their defaults are left out of the text.
        return store(false).toString();
    }

    /**
     * Builder for creating {@link NetworkControllerPageOptions} instances.
     */
    public static final class Builder
    {
        /**
         * Allocates a new {@link Builder} instance.
         *
         * @return A newly allocated {@link Builder} instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Allocates a new {@link Builder} instance based on the given source instance.
         *
         * @param source A source instance. Must not be <code>null</code>.
         * @return A newly allocated {@link Builder} instance.
         */
        public static Builder copyOf(final NetworkControllerPageOptions source)
        {
            return new Builder(source);
        }

        /**
         * Allocates a new {@link Builder} instance based on the values of the given {@link Store} instance.
         *
         * @param store A {@link Store} instance. Must not be <code>null</code>.
         * @return A newly allocated {@link Builder} instance.
         */
        public static Builder restore(final PbStore store)
        {
            // Each value is applied only when present and parseable; anything else silently keeps
            // the default set by newInstance.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if(visible.isPresent())
            {
                builder.setVisible(visible.get());
            }
            final PbOptional<NetworkControllerSelectionAutoAdjustment> selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
            if(selectionAutoAdjustment.isPresent())
            {
                builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
            }
            final PbOptional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if(selection.isPresent())
            {
                builder.setSelection(selection.get());
            }
            // The Optional itself is passed, so the Optional overload of setStackName is chosen
            // and no re-wrapping happens.
            final PbOptional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            if(stackName.isPresent())
            {
                builder.setStackName(stackName);
            }
            final PbOptional<CsObjectRecordName> newInstanceStackName = CsObjectRecordName.fromString(store.getValue(Values.NEW_INSTANCE_STACK_NAME.getAddress()));
            if(newInstanceStackName.isPresent())
            {
                builder.setNewInstanceStackName(newInstanceStackName);
            }
            final PbOptional<NetworkControllerCommentAutoAdjustment> newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment.fromString(store.getValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress()));
            if(newInstanceCommentAutoAdjustment.isPresent())
            {
                builder.setNewInstanceCommentAutoAdjustment(newInstanceCommentAutoAdjustment.get());
            }
            final PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
            if(newInstanceComment.isPresent())
            {
                builder.setNewInstanceComment(newInstanceComment.get());
            }
            final PbOptional<PbStore> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
            if(newInstanceNetworkFilterStore.isPresent())
            {
                builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
            }
            final PbOptional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
            if(newInstanceQueryDomainNames.isPresent())
            {
                builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
            }
            return builder;
        }

        /**
         * Page is visible.
         */
        private boolean visible = true;

        /**
         * A network controller selection automatic adjustment basis.
         */
        private NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.NONE;

        /**
         * A network controller selection type.
         */
        private NetworkControllerSelection selection = NetworkControllerSelection.CREATE_NEW;

        /**
         * A network controller stack name.
         */
        private PbOptional<CsObjectRecordName> stackName = PbOptional.empty();

        /**
         * A network controller comment automatic adjustment basis.
         */
        private NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT;

        /**
         * A network controller stack name to be used when a new instance should be created.
         */
        private PbOptional<CsObjectRecordName> newInstanceStackName = PbOptional.empty();

        /**
         * A comment to be used when a new instance should be created.
         */
        private PbOptional<String> newInstanceComment = PbOptional.empty();

        /**
         * A network filter to be used when a new instance should be created.
         */
        private PbOptional<NetworkFilter> newInstanceNetworkFilter = PbOptional.empty();

        /**
         * Whether domain names should be queried when a new instance should be created.
         */
        private PbDefaultable<Boolean> newInstanceQueryDomainNames = PbDefaultable.getDefault();

        /**
         * Default constructor.
         */
        private Builder()
        {
            // nothing to do
        }

        /**
         * Copy constructor.
         */
        private Builder(final NetworkControllerPageOptions source)
        {
            // Shares the source's immutable values; the source is not changed by later setter
            // calls.
            PbArguments.checkNotNull(source, "source");
            visible = source.visible;
            selectionAutoAdjustment = source.selectionAutoAdjustment;
            selection = source.selection;
            stackName = source.stackName;
            newInstanceCommentAutoAdjustment = source.newInstanceCommentAutoAdjustment;
            newInstanceStackName = source.newInstanceStackName;
            newInstanceComment = source.newInstanceComment;
            newInstanceNetworkFilter = source.newInstanceNetworkFilter;
            newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
        }

        public boolean isVisible()
        {
            return visible;
        }

        public Builder setVisible(final boolean visible)
        {
            this.visible = visible;
            return this;
        }

        public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment()
        {
            return selectionAutoAdjustment;
        }

        public Builder setSelectionAutoAdjustment(final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment)
        {
            PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
            this.selectionAutoAdjustment = selectionAutoAdjustment;
            return this;
        }

        public NetworkControllerSelection getSelection()
        {
            return selection;
        }

        public Builder setSelection(final NetworkControllerSelection selection)
        {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public PbOptional<CsObjectRecordName> getStackName()
        {
            return stackName;
        }

        public Builder setStackName(final PbOptional<CsObjectRecordName> stackName)
        {
            PbArguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        public Builder setStackName(final CsObjectRecordName stackName)
        {
            // Optional.of is used, so a null name is passed to Optional.of rather than to the null
            // check in the overload.
            return setStackName(PbOptional.of(stackName));
        }

        public Builder setStackName(final String stackName)
        {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment()
        {
            return newInstanceCommentAutoAdjustment;
        }

        public Builder setNewInstanceCommentAutoAdjustment(final NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment)
        {
            PbArguments.checkNotNull(newInstanceCommentAutoAdjustment, "newInstanceCommentAutoAdjustment");
            this.newInstanceCommentAutoAdjustment = newInstanceCommentAutoAdjustment;
            return this;
        }

        public PbOptional<CsObjectRecordName> getNewInstanceStackName()
        {
            return newInstanceStackName;
        }

        public Builder setNewInstanceStackName(final PbOptional<CsObjectRecordName> newInstanceStackName)
        {
            PbArguments.checkNotNull(newInstanceStackName, "newInstanceStackName");
            this.newInstanceStackName = newInstanceStackName;
            return this;
        }

        public Builder setNewInstanceStackName(final CsObjectRecordName newInstanceStackName)
        {
            return setNewInstanceStackName(PbOptional.of(newInstanceStackName));
        }

        public PbOptional<String> getNewInstanceComment()
        {
            return newInstanceComment;
        }

        public Builder setNewInstanceComment(final PbOptional<String> newInstanceComment)
        {
            PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
            this.newInstanceComment = newInstanceComment;
            return this;
        }

        public Builder setNewInstanceComment(final String newInstanceComment)
        {
            return setNewInstanceComment(PbOptional.of(newInstanceComment));
        }

        public PbOptional<NetworkFilter> getNewInstanceNetworkFilter()
        {
            return newInstanceNetworkFilter;
        }

        public Builder setNewInstanceNetworkFilter(final PbOptional<NetworkFilter> newInstanceNetworkFilter)
        {
            PbArguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
            this.newInstanceNetworkFilter = newInstanceNetworkFilter;
            return this;
        }

        public Builder setNewInstanceNetworkFilter(final NetworkFilter newInstanceNetworkFilter)
        {
            return setNewInstanceNetworkFilter(PbOptional.of(newInstanceNetworkFilter));
        }

        public PbDefaultable<Boolean> getNewInstanceQueryDomainNames()
        {
            return newInstanceQueryDomainNames;
        }

        public Builder setNewInstanceQueryDomainNames(final PbDefaultable<Boolean> newInstanceQueryDomainNames)
        {
            PbArguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");
            this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
            return this;
        }

        /**
         * A present Boolean becomes an explicit value, which is no longer treated as default even
         * when it equals the computed default.
         */
        public Builder setNewInstanceQueryDomainNames(final Boolean newInstanceQueryDomainNames)
        {
            return setNewInstanceQueryDomainNames(PbDefaultable.of(newInstanceQueryDomainNames));
        }

        public Builder setNewInstanceQueryDomainNames(final boolean newInstanceQueryDomainNames)
        {
            return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
        }

        public NetworkControllerPageOptions build()
        {
            return new NetworkControllerPageOptions(this);
        }

        public PbStore store(final boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode()
        {
            // Builds a full instance on every call so that builder equality and hashing match
            // those of the built options.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder)obj;
            // Two builders are equal exactly when the options they would build are equal.
            return build().equals(other.build());
        }

        /**
         * Returns a parseable string representation of this object.
         *
         * @return A parseable string representation of this object.
         */
        @Override
        public String toString()
        {
            // Text is the same as for the built options, defaults left out.
            return build().toString();
        }
    }
}
