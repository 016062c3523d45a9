/*
 * Holds an immutable set of options: a visibility flag, a TargetSelection, an optional
 * CsObjectRecordName and an optional SipsnPort, and converts them to and from a PbStore. Instances
 * come only from the nested Builder, which starts from defaults (not visible, REMOTE_NODES, both
 * optionals empty), copies an instance, or reads a store. store always writes the flag and the
 * selection, and writes each optional only when present. Builder.restore reads the same flat
 * addresses and keeps the default for anything missing or unparseable. The hash is cached lazily
 * and doubles as a quick mismatch test in equals.
 */
package de.galberex.anfe.config.request_router.wizard;

import com.google.common.primitives.Booleans;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnPort;

public class LocalNodeTargetPageOptions
{
    /**
     * Built from a fresh builder, so it holds the defaults: visible false, selection REMOTE_NODES
     * and both optionals empty.
     */
    private static final LocalNodeTargetPageOptions DEFAULT_INSTANCE;
    static
    {
        DEFAULT_INSTANCE = new LocalNodeTargetPageOptions(Builder.newInstance());
    }

    public static LocalNodeTargetPageOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads every recognised field through Builder.restore and freezes the result; missing or
     * unparseable entries keep the builder defaults.
     */
    public static LocalNodeTargetPageOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final TargetSelection selection;
    private final PbOptional<CsObjectRecordName> localSipNodeName;
    private final PbOptional<SipsnPort> localSipTransportPort;
    /**
     * 0 means not yet computed; hashCode stores the first nonzero result here.
     */
    private int hash;

    private LocalNodeTargetPageOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        this.visible = builder.visible;
        this.selection = builder.selection;
        this.localSipNodeName = builder.localSipNodeName;
        this.localSipTransportPort = builder.localSipTransportPort;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public TargetSelection getSelection()
    {
        return selection;
    }

    public PbOptional<CsObjectRecordName> getLocalSipNodeName()
    {
        return localSipNodeName;
    }

    public PbOptional<SipsnPort> getLocalSipTransportPort()
    {
        return localSipTransportPort;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);

        // Written every time because the builder never lets selection be null, so a stored form
        // always carries a selection, REMOTE_NODES by default.
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);

        if(this.localSipNodeName.isPresent())
            storeBuilder.setValue(Values.LOCAL_SIP_NODE_NAME.getAddress(), this.localSipNodeName.get());

        // The port is stored as its int value and read back through SipsnPort.fromInt, so only the
        // number survives the round trip.
        if(this.localSipTransportPort.isPresent())
            storeBuilder.setValueInt(Values.LOCAL_SIP_TRANSPORT_PORT.getAddress(), this.localSipTransportPort.get().intValue());

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;

        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            // Guava's Booleans.hashCode gives 1231 for true and 1237 for false, so for the default
            // visible=false this step yields 31 * 1 + 1237 = 1268 before the selection hash is
            // mixed in.
            result = prime * result + Booleans.hashCode(this.visible);
            // selection cannot be null here because the builder starts with REMOTE_NODES and
            // setSelection rejects null.
            result = prime * result + this.selection.hashCode();
            result = prime * result + this.localSipNodeName.hashCode();
            result = prime * result + this.localSipTransportPort.hashCode();

            // A result of exactly 0 cannot be told apart from "not computed", so such a value is
            // recomputed on each call.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof LocalNodeTargetPageOptions))
        {
            return false;
        }

        final LocalNodeTargetPageOptions other = (LocalNodeTargetPageOptions)obj;

        // When both hashes are already cached and differ, the objects cannot be equal, because
        // equal objects compute equal hashes. If either hash is still 0, the field comparisons
        // decide.
        if(       this.hash != 0
               && other.hash != 0
               && this.hash != other.hash)
        {
            return false;
        }

        if(this.visible != other.visible)
        {
            return false;
        }
        if(!this.selection.equals(other.selection))
        {
            return false;
        }
        if(!this.localSipNodeName.equals(other.localSipNodeName))
        {
            return false;
        }
        if(!this.localSipTransportPort.equals(other.localSipTransportPort))
        {
            return false;
        }

        return true;
    }

    @Override
    @SuppressWarnings("boxing")
    public String toString()
    {
        // Reuses the store's text form, so the output lists only the fields store writes.
        return this.store().toString();
    }

    /**
     * Builder type for <code>LocalNodeTargetPageOptions</code> instances.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final LocalNodeTargetPageOptions source)
        {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and replaces a field only when the store yields a parseable
         * value, returning the builder so callers can adjust it before build.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Visible
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if(visible.isPresent())
            {
                builder.setVisible(visible.get());
            }

            // Selection
            final PbOptional<TargetSelection> selection = TargetSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            // When the stored selection is absent or fromString yields nothing, the selection
            // stays REMOTE_NODES.
            if(selection.isPresent())
            {
                builder.setSelection(selection.get());
            }

            // Local sip node name
            final PbOptional<CsObjectRecordName> localSipNodeName = CsObjectRecordName.fromString(store.getValue(Values.LOCAL_SIP_NODE_NAME.getAddress()));
            if(localSipNodeName.isPresent())
            {
                builder.setLocalSipNodeName(localSipNodeName);
            }

            // Local sip transport port
            final PbOptional<SipsnPort> localSipTransportPort = SipsnPort.fromInt(store.getValueInt(Values.LOCAL_SIP_TRANSPORT_PORT.getAddress()));
            // When fromInt yields no port for the stored value, the port stays empty instead of
            // restore failing.
            if(localSipTransportPort.isPresent())
            {
                builder.setLocalSipTransportPort(localSipTransportPort);
            }

            return builder;
        }

        private boolean visible;
        private TargetSelection selection;
        private PbOptional<CsObjectRecordName> localSipNodeName;
        private PbOptional<SipsnPort> localSipTransportPort;

        private Builder()
        {
            this.visible = false;
            // REMOTE_NODES is the starting selection; together with visible false this is the
            // default instance's state.
            this.selection = TargetSelection.REMOTE_NODES;
            this.localSipNodeName = PbOptional.empty();
            this.localSipTransportPort = PbOptional.empty();
        }

        /**
         * Takes the source's field references directly; nothing is rebuilt.
         */
        private Builder(final LocalNodeTargetPageOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.selection = source.selection;
            this.localSipNodeName = source.localSipNodeName;
            this.localSipTransportPort = source.localSipTransportPort;
        }

        public boolean isVisible()
        {
            return this.visible;
        }

        @SuppressWarnings("boxing")
        public Builder setVisible(final boolean visible)
        {
            PbArguments.checkNotNull(visible, "visible");

            this.visible = visible;

            return this;
        }

        public TargetSelection getSelection()
        {
            return this.selection;
        }

        public Builder setSelection(final TargetSelection selection)
        {
            // Null is rejected so that store, hashCode and equals can dereference selection
            // without checks.
            PbArguments.checkNotNull(selection, "selection");

            this.selection = selection;

            return this;
        }

        public PbOptional<CsObjectRecordName> getLocalSipNodeName()
        {
            return this.localSipNodeName;
        }

        public Builder setLocalSipNodeName(final PbOptional<CsObjectRecordName> localSipNodeName)
        {
            PbArguments.checkNotNull(localSipNodeName, "localSipNodeName");

            this.localSipNodeName = localSipNodeName;

            return this;
        }

        public Builder setLocalSipNodeName(final CsObjectRecordName localSipNodeName)
        {
            return this.setLocalSipNodeName(PbOptional.of(localSipNodeName));
        }

        public PbOptional<SipsnPort> getLocalSipTransportPort()
        {
            return this.localSipTransportPort;
        }

        /**
         * Passing PbOptional.empty() clears the port; a null optional is rejected.
         */
        public Builder setLocalSipTransportPort(final PbOptional<SipsnPort> localSipTransportPort)
        {
            PbArguments.checkNotNull(localSipTransportPort, "localSipTransportPort");

            this.localSipTransportPort = localSipTransportPort;

            return this;
        }

        public Builder setLocalSipTransportPort(final SipsnPort localSipTransportPort)
        {
            return this.setLocalSipTransportPort(PbOptional.of(localSipTransportPort));
        }

        /**
         * Each call returns a new instance holding the builder's current fields; later setter
         * calls leave earlier instances unchanged.
         */
        public LocalNodeTargetPageOptions build()
        {
            return new LocalNodeTargetPageOptions(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a snapshot on every call, so the hash follows the current fields and changes
            // after any setter; a builder kept as a hash key must not be modified.
            return this.build().hashCode();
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

            // Builder equality is the equality of the instances each would build, compared field
            // by field.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }


    private enum Values implements PbStoreField
    {
        /**
         * These strings are the store keys shared by store and restore; renaming one makes values
         * saved under the old key fall back to defaults.
         */
        VISIBLE("visible"),
        SELECTION("selection"),
        LOCAL_SIP_NODE_NAME("localSipNodeName"),
        LOCAL_SIP_TRANSPORT_PORT("localSipTransportPort"),;

        private final PbStoreAddress address;

        private Values(final String address)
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
     * Declares no constants, so this class keeps no nested stores, and every field goes into the
     * store as a flat value under a Values address.
     */
    private enum Stores implements PbStoreField
    {
        ;
;

        private final PbStoreAddress address;

        private Stores(final String address)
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
