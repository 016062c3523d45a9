/*
 * Holds one network interface's configuration as an immutable value and converts it between three
 * forms: a Builder, a PbStore written by store() and read back by restore(), and a list of
 * InNwStack objects produced by toXzwo() and folded back by fromXzwo(). Instances come only from
 * Builder.build(), which copies the builder's fields into the final fields. The PbStore form reads
 * and writes entries at the addresses held by the Values and Stores enums. The stack form emits an
 * optional status stack followed by one stack per address assignment, and the reverse conversion
 * relies on that status flag to rebuild the status fields.
 */
package de.galberex.anfe.network_interface_configs;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InNetwork;
import de.galberex.xzwo.in.nw.InNwOptions;
import de.galberex.xzwo.in.nw.InNwStack;
import de.galberex.xzwo.pb.PbSortSet;

import java.util.List;

public final class NetworkInterfaceConfig implements Comparable<NetworkInterfaceConfig>
{
    /**
     * Starts from the Builder defaults: enabled true, status false, both names empty, an empty
     * assignment table and empty unknown options.
     */
    public static NetworkInterfaceConfig newInstance(String interfaceIdentifier)
    {
        return Builder.newInstance(interfaceIdentifier).build();
    }

    /**
     * Only the interface identifier is mandatory in the store; any other missing entry keeps its
     * Builder default.
     */
    public static NetworkInterfaceConfig restore(PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * The list must be non-empty, because Builder.fromXzwo reads element 0 before anything else.
     */
    public static NetworkInterfaceConfig fromXzwo(List<InNwStack> xzwoObjects)
    {
        return Builder.fromXzwo(xzwoObjects).build();
    }

    /**
     * Copied onto the enabled flag of every stack that buildXzwoObject creates.
     */
    private final boolean enabled;
    private final String interfaceIdentifier;
    /**
     * Name given to the status stack in toXzwo; when empty, each toXzwo call generates a new name
     * instead.
     */
    private final PbOptional<CsObjectRecordName> mainObjectXzwoName;
    /**
     * Decides whether toXzwo emits the extra status stack ahead of the assignment stacks.
     */
    private final boolean status;
    /**
     * Condition name placed on the status stack, set after the assignment's condition name.
     */
    private final PbOptional<CsObjectRecordName> statusConditionName;
    private final NetworkInterfaceAddressAssignmentConfigTable addressAssignmentConfig;
    /**
     * Passed through unchanged onto every generated stack and stored under its own nested address.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached hashCode result; 0 means not yet computed, so a real hash of 0 is recomputed
     * on each call. Threads that race here all compute and write the same int.
     */
    private int hash;

    /**
     * Null checks were already done by the Builder setters, so the constructor only copies fields.
     */
    private NetworkInterfaceConfig(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.enabled = builder.enabled;
        this.interfaceIdentifier = builder.interfaceIdentifier;
        this.mainObjectXzwoName = builder.mainObjectXzwoName;
        this.status = builder.status;
        this.statusConditionName = builder.statusConditionName;
        this.addressAssignmentConfig = builder.addressAssignmentConfig;
        this.unknownOptions = builder.unknownOptions;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public String getInterfaceIdentifier()
    {
        return this.interfaceIdentifier;
    }

    public PbOptional<CsObjectRecordName> getMainObjectXzwoName()
    {
        return this.mainObjectXzwoName;
    }

    public boolean isStatus()
    {
        return this.status;
    }

    public PbOptional<CsObjectRecordName> getStatusConditionName()
    {
        return this.statusConditionName;
    }

    public NetworkInterfaceAddressAssignmentConfigTable getAddressAssignmentConfig()
    {
        return this.addressAssignmentConfig;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    /**
     * Boolean and identifier entries are always written, while the two optional names are written
     * only when present. restore then finds no entry at those addresses and keeps the empty
     * defaults, so a store/restore round trip keeps every field.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);
        storeBuilder.setValue(Values.INTERFACE_IDENTIFIER.getAddress(), this.interfaceIdentifier);
        if (this.mainObjectXzwoName.isPresent())
        {
            storeBuilder.setValue(Values.MAIN_OBJECT_XZWO_NAME.getAddress(), this.mainObjectXzwoName.get());
        }
        storeBuilder.setValueBool(Values.STATUS.getAddress(), this.status);
        if (this.statusConditionName.isPresent())
        {
            storeBuilder.setValue(Values.STATUS_CONDITION_NAME.getAddress(), this.statusConditionName.get());
        }
        // The table writes itself through its own store() and is read back by
        // NetworkInterfaceAddressAssignmentConfigTable.restore in Builder.restore.
        storeBuilder.setStore(Stores.ADDRESS_ASSIGNMENT_CONFIG.getAddress(), this.addressAssignmentConfig.store());
        storeBuilder.setStore(Stores.UNKNOWN_OPTIONS.getAddress(), this.unknownOptions);

        return storeBuilder.build();
    }

    /**
     * Builds one stack for one assignment and names it with the assignment's xzwo name. The
     * address and the network are both taken from the optional IpAddressAndPrefix, so a stack gets
     * either both of them or neither.
     */
    public InNwStack buildXzwoObject(PbSortSet supportedSorts,
                                     NetworkInterfaceAddressAssignmentConfig addressAssingmentConfig,
                                     boolean includeStatus)
    {
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");

        final InNwOptions.Builder options = InNwOptions.Builder.newInstance();

        PbOptional<InAddress> layer3UnicastAddress = PbOptional.empty();
        PbOptional<InNetwork> layer3Network = PbOptional.empty();
        if (addressAssingmentConfig.getIpAddressAndPrefix().isPresent())
        {
            layer3UnicastAddress = PbOptional.of(addressAssingmentConfig.getIpAddressAndPrefix().get().getAddress());
            layer3Network = PbOptional.of(addressAssingmentConfig.getIpAddressAndPrefix().get().asInNetwork());
        }

        // The assignment's condition name is set here first; with includeStatus the status
        // condition name is set afterwards, so the status value is the one applied last.
        options.setInterfaceIdentifier(this.interfaceIdentifier)
                .setCsConditionName(addressAssingmentConfig.getConditionName())
                .setLayer3UnicastAddress(layer3UnicastAddress).setLayer3Network(layer3Network)
                .setUnknownOptions(this.unknownOptions);

        if (includeStatus)
        {
            options.setStatus(this.status).setCsConditionName(this.statusConditionName);
        }

        // Fallback is true exactly when supportedSorts lacks InNwStack.SORT.
        return InNwStack.Builder.newInstance(addressAssingmentConfig.getXzwoName(), options.build())
                .setEnabled(this.enabled).setFallback(!supportedSorts.contains(InNwStack.SORT)).build();
    }

    /**
     * Output order is the status stack first (only when status is true), then one stack per table
     * entry in iteration order. For example, status true and two assignments give three stacks,
     * while status false and an empty table give an empty list, which fromXzwo cannot read back.
     */
    public ImmutableList<InNwStack> toXzwo(PbSortSet supportedSorts)
    {
        final ImmutableList.Builder<InNwStack> listBuilder = ImmutableList.builder();

        if (this.status)
        {
            // The status stack comes from an assignment that has only a name and no address. If
            // mainObjectXzwoName is empty, two toXzwo calls on the same config yield differently
            // named status stacks.
            listBuilder.add(buildXzwoObject(supportedSorts,
                                            NetworkInterfaceAddressAssignmentConfig.Builder
                                                    .newInstance(this.mainObjectXzwoName
                                                            .orElse(CsObjectRecordName.newUuidInstance())).build(),
                                            true));
        }

        for (final NetworkInterfaceAddressAssignmentConfig addressAssingment : this.addressAssignmentConfig)
        {
            listBuilder.add(buildXzwoObject(supportedSorts, addressAssingment, false));
        }

        return listBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values; changing it does not affect this
     * instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int compareTo(NetworkInterfaceConfig other)
    {
        int result;

        result = this.interfaceIdentifier.compareTo(other.interfaceIdentifier);
        if (result != 0)
        {
            return result;
        }

        result = Booleans.compare(this.enabled, other.enabled);
        if (result != 0)
        {
            return result;
        }

        result = Booleans.compare(this.status, other.status);
        if (result != 0)
        {
            return result;
        }

        return 0;
    }

    @Override
    public int hashCode()
    {
        // Combines all seven fields with the usual multiplier of 31, matching the fields that
        // equals compares.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(this.enabled);
            result = prime * result + this.interfaceIdentifier.hashCode();
            result = prime * result + this.mainObjectXzwoName.hashCode();
            result = prime * result + Booleans.hashCode(this.status);
            result = prime * result + this.statusConditionName.hashCode();
            result = prime * result + this.addressAssignmentConfig.hashCode();
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof NetworkInterfaceConfig))
        {
            return false;
        }
        final NetworkInterfaceConfig other = (NetworkInterfaceConfig) obj;

        // Cached hashes that differ prove inequality without comparing fields
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        if (this.enabled != other.enabled)
        {
            return false;
        }
        if (!this.interfaceIdentifier.equals(other.interfaceIdentifier))
        {
            return false;
        }
        if (!this.mainObjectXzwoName.equals(other.mainObjectXzwoName))
        {
            return false;
        }
        if (this.status != other.status)
        {
            return false;
        }
        if (!this.statusConditionName.equals(other.statusConditionName))
        {
            return false;
        }
        if (!this.addressAssignmentConfig.equals(other.addressAssignmentConfig))
        {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Builds a full PbStore on every call, so the text matches what store() would persist.
        return store().toString();
    }

    public static final class Builder
    {

        public static Builder newInstance(String interfaceIdentifier)
        {
            return new Builder(interfaceIdentifier);
        }

        public static Builder copyOf(NetworkInterfaceConfig source)
        {
            return new Builder(source);
        }

        /**
         * The interface identifier is the only required entry; a missing one throws a
         * missing-address exception naming its address.
         */
        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> interfaceIdentifier = store.getValue(Values.INTERFACE_IDENTIFIER.getAddress());
            if (!interfaceIdentifier.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.INTERFACE_IDENTIFIER.getAddress());
            }

            final Builder builder = Builder.newInstance(interfaceIdentifier.get());

            // fromString takes the optional raw value and yields an optional name, so an absent
            // entry leaves the default empty.
            final PbOptional<CsObjectRecordName> mainObjectXzwoName = CsObjectRecordName
                    .fromString(store.getValue(Values.MAIN_OBJECT_XZWO_NAME.getAddress()));
            if (mainObjectXzwoName.isPresent())
            {
                builder.setMainObjectXzwoName(mainObjectXzwoName);
            }
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent())
            {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<Boolean> status = store.getValueBool(Values.STATUS.getAddress());
            if (status.isPresent())
            {
                builder.setStatus(status.get());
            }
            final PbOptional<CsObjectRecordName> statusConditionName = CsObjectRecordName
                    .fromString(store.getValue(Values.STATUS_CONDITION_NAME.getAddress()));
            if (statusConditionName.isPresent())
            {
                builder.setStatusConditionName(statusConditionName);
            }
            // Without a stored unknown-options entry, the empty PbStore default remains.
            final PbOptional<PbStore> unknownOptions = store.getStore(Stores.UNKNOWN_OPTIONS.getAddress());
            if (unknownOptions.isPresent())
            {
                builder.setUnknownOptions(unknownOptions.get());
            }
            final PbOptional<PbStore> addressAssignmentConfigStore = store
                    .getStore(Stores.ADDRESS_ASSIGNMENT_CONFIG.getAddress());
            if (addressAssignmentConfigStore.isPresent())
            {
                builder.setAddressAssignmentConfig(
                        NetworkInterfaceAddressAssignmentConfigTable.restore(addressAssignmentConfigStore.get()));
            }

            return builder;
        }

        /**
         * Reverses toXzwo. The list must hold at least one element. If no element is flagged as status,
         * mainObjectXzwoName stays empty and the first element supplies the identifier, the
         * enabled flag and the unknown options.
         */
        public static Builder fromXzwo(List<InNwStack> xzwoObjects)
        {
            // On an empty list, get(0) throws before the assertion is reached.
            PbArguments.checkNotNull(xzwoObjects, "xzwoObject");
            PbAsserts.assertNotNull(xzwoObjects.get(0), "xzwoObject.get(0)");

            // The object flagged as status is the main object; otherwise the first one is used
            InNwStack mainObject = xzwoObjects.get(0);
            PbOptional<CsObjectRecordName> mainObjectName = PbOptional.empty();
            for (InNwStack stack : xzwoObjects)
            {
                if (stack.getConfig().isStatus())
                {
                    mainObject = stack;
                    mainObjectName = PbOptional.of(stack.getName());
                    break;
                }
            }
            final InNwOptions mainObjectOptions = mainObject.getConfig();
            PbAsserts.assertPresent(mainObjectOptions.getInterfaceIdentifier(),
                                  "firstObjectOptions.getInterfaceIdentifier()");

            final Builder builder = Builder.newInstance(mainObjectOptions.getInterfaceIdentifier().get());
            builder.setMainObjectXzwoName(mainObjectName);

            // Enabled and unknown options come from the main object alone; the values on the other
            // stacks are discarded.
            builder.setEnabled(mainObject.isEnabled()).setUnknownOptions(mainObjectOptions.getUnknownOptions());

            final NetworkInterfaceAddressAssignmentConfigTable.Builder assignmentConfigsBuilder = NetworkInterfaceAddressAssignmentConfigTable.Builder
                    .newInstance();
            // Each status-flagged stack sets status and overwrites the status condition name. For
            // [A, S1, S2], S2's condition name is the one kept, while the main name stays S1's.
            for (InNwStack stack : xzwoObjects)
            {
                final InNwOptions xzwoOptions = stack.getConfig();
                // Status stacks add no assignment, which mirrors toXzwo building its status stack
                // outside the table.
                if (xzwoOptions.isStatus())
                {
                    builder.setStatus(true).setStatusConditionName(xzwoOptions.getCsConditionName());
                    continue;
                }

                final NetworkInterfaceAddressAssignmentConfig.Builder assignmentConfigBuilder = NetworkInterfaceAddressAssignmentConfig.Builder
                        .newInstance(stack.getName()).setConditionName(stack.getConfig().getCsConditionName());
                // A network without a unicast address produces no IpAddressAndPrefix. An address
                // without a network uses the one-argument factory; buildXzwoObject always sets the
                // address and network together, so only stacks from elsewhere reach that branch.
                if (xzwoOptions.getLayer3UnicastAddress().isPresent())
                {
                    if (xzwoOptions.getLayer3Network().isPresent())
                    {
                        assignmentConfigBuilder.setIpAddressAndPrefix(
                                IpAddressAndPrefix.newInstance(xzwoOptions.getLayer3UnicastAddress().get(),
                                                               xzwoOptions.getLayer3Network().get().getPrefixLength()));
                    }
                    else
                    {
                        assignmentConfigBuilder.setIpAddressAndPrefix(
                                IpAddressAndPrefix.newInstance(xzwoOptions.getLayer3UnicastAddress().get()));
                    }
                }
                // Entries are added in stack order, so the table follows the order of the list.
                assignmentConfigsBuilder.add(assignmentConfigBuilder.build());

            }

            builder.setAddressAssignmentConfig(assignmentConfigsBuilder.build());

            return builder;
        }

        /**
         * Defaults used whenever newInstance or restore supplies no value.
         */
        private boolean enabled = true;
        private String interfaceIdentifier;
        private PbOptional<CsObjectRecordName> mainObjectXzwoName = PbOptional.empty();
        private boolean status = false;
        private PbOptional<CsObjectRecordName> statusConditionName = PbOptional.empty();
        private NetworkInterfaceAddressAssignmentConfigTable addressAssignmentConfig = NetworkInterfaceAddressAssignmentConfigTable
                .getEmptyInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Routes through the setter so a null identifier is rejected at construction.
         */
        private Builder(String interfaceIdentifier)
        {
            setInterfaceIdentifier(interfaceIdentifier);
        }

        /**
         * Copies the field references of an existing instance; used by copyOf and newBuilder.
         */
        private Builder(NetworkInterfaceConfig source)
        {
            PbArguments.checkNotNull(source, "source");

            this.enabled = source.enabled;
            this.interfaceIdentifier = source.interfaceIdentifier;
            this.mainObjectXzwoName = source.mainObjectXzwoName;
            this.status = source.status;
            this.statusConditionName = source.statusConditionName;
            this.addressAssignmentConfig = source.addressAssignmentConfig;
            this.unknownOptions = source.unknownOptions;
        }

        public boolean isEnabled()
        {
            return this.enabled;
        }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public String getInterfaceIdentifier()
        {
            return this.interfaceIdentifier;
        }

        public Builder setInterfaceIdentifier(String interfaceIdentifier)
        {
            PbArguments.checkNotNull(interfaceIdentifier, "interfaceIdentifier");

            this.interfaceIdentifier = interfaceIdentifier;
            return this;
        }

        public PbOptional<CsObjectRecordName> getMainObjectXzwoName()
        {
            return this.mainObjectXzwoName;
        }

        public Builder setMainObjectXzwoName(PbOptional<CsObjectRecordName> mainObjectXzwoName)
        {
            PbArguments.checkNotNull(mainObjectXzwoName, "mainObjectXzwoName");

            this.mainObjectXzwoName = mainObjectXzwoName;
            return this;
        }

        public Builder setMainObjectXzwoName(CsObjectRecordName mainObjectXzwoName)
        {
            return setMainObjectXzwoName(PbOptional.of(mainObjectXzwoName));
        }

        public boolean isStatus()
        {
            return this.status;
        }

        public Builder setStatus(boolean status)
        {
            this.status = status;
            return this;
        }

        public PbOptional<CsObjectRecordName> getStatusConditionName()
        {
            return this.statusConditionName;
        }

        public Builder setStatusConditionName(PbOptional<CsObjectRecordName> statusConditionName)
        {
            PbArguments.checkNotNull(statusConditionName, "statusConditionName");

            this.statusConditionName = statusConditionName;
            return this;
        }

        public Builder setStatusConditionName(CsObjectRecordName statusConditionName)
        {
            return setStatusConditionName(PbOptional.of(statusConditionName));
        }

        public NetworkInterfaceAddressAssignmentConfigTable getAddressAssignmentConfig()
        {
            return this.addressAssignmentConfig;
        }

        public Builder setAddressAssignmentConfig(
                NetworkInterfaceAddressAssignmentConfigTable addressAssignmentConfig)
        {
            PbArguments.checkNotNull(addressAssignmentConfig, "addressAssignmentConfig");

            this.addressAssignmentConfig = addressAssignmentConfig;
            return this;
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance, and the builder stays usable for further changes.
         */
        public NetworkInterfaceConfig build()
        {
            return new NetworkInterfaceConfig(this);
        }

        /**
         * This method and hashCode, equals and toString below each build a fresh instance per
         * call. As a result, two builders are equal exactly when their built configs are equal,
         * and nothing is cached between calls.
         */
        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

    /**
     * Addresses of the scalar entries in the stored form. Changing a string here stops restore
     * from finding entries that were written under the old address.
     */
    private static enum Values implements PbStoreField
    {
        XZWO_NAME("xzwoName"),
        ENABLED("enabled"),
        INTERFACE_IDENTIFIER("interfaceIdentifier"),
        MAIN_OBJECT_XZWO_NAME("mainObjectXzwoName"),
        CONDITION_NAME("conditionName"),
        STATUS("status"),
        STATUS_CONDITION_NAME("statusConditionName"),
        IP_ADDRESS_AND_PREFIX("ipAddressAndPrefix");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Addresses of the nested stores for the assignment table and the unknown options.
     */
    private static enum Stores implements PbStoreField
    {
        ADDRESS_ASSIGNMENT_CONFIG("addressAssignmentConfig"),
        UNKNOWN_OPTIONS("unknownOptions");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

}
