/*
 * Holds an immutable set of five page settings (two flags, two enum choices and a tenant FQDN
 * part) and converts it to and from a PbStore keyed by the Values addresses. Instances are made
 * only through the nested Builder, which starts from fixed defaults, from a copy of an instance,
 * or from a store; build() copies the builder's current fields into a new instance. store() and
 * Builder.restore use the same five addresses, so an object written by store() restores to an
 * equal one. The hash code is computed lazily and cached, and equals uses it as a quick mismatch
 * test.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Class is thread-safe.
 */
public final class MsTeamsTenantFqdnPageOptions {
    /**
     * Built from a fresh builder, so it carries the builder defaults: both flags false,
     * BASED_ON_NODE_SELECTION, SBC_FQDN and an empty tenant part.
     */
    private static final MsTeamsTenantFqdnPageOptions DEFAULT_INSTANCE =
        new MsTeamsTenantFqdnPageOptions(Builder.newInstance());

    public static MsTeamsTenantFqdnPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys absent from the store keep their defaults, so an empty store yields an object equal to
     * the default instance.
     */
    public static MsTeamsTenantFqdnPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each constant holds the store key for one field; changing a key string means values stored
     * under the old key are no longer found on restore.
     */
    private enum Values implements PbStoreField {
        VISIBLE("visible"),
        APPLY("apply"),
        SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
        SELECTION("selection"),
        TENANT_FQDN_PART("tenantFqdnPart");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private final boolean visible;
    private final boolean apply;
    private final MsTeamsFqdnSelectionAutoAdjustment selectionAutoAdjustment;
    private final MsTeamsFqdnSelection selection;
    private final String tenantFqdnPart;

    /**
     * Zero means not yet computed; a set of fields whose hash really is zero is recomputed on
     * every call.
     */
    private int hash;

    /**
     * No null checks on the fields here because the builder's setters reject null, so every
     * reference field is non-null, which hashCode and equals rely on.
     */
    private MsTeamsTenantFqdnPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.visible = builder.visible;
        this.apply = builder.apply;
        this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
        this.selection = builder.selection;
        this.tenantFqdnPart = builder.tenantFqdnPart;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isApply() {
        return this.apply;
    }

    public MsTeamsFqdnSelectionAutoAdjustment getSelectionAutoAdjustment() {
        return this.selectionAutoAdjustment;
    }

    public MsTeamsFqdnSelection getSelection() {
        return this.selection;
    }

    public String getTenantFqdnPart() {
        return this.tenantFqdnPart;
    }

    /**
     * Enum fields go in through setValue as objects; restore reads them back as strings and parses
     * them with their fromString methods.
     */
    public PbStore store() {
        final PbStore.Builder builder;

        builder = PbStore.Builder.newInstance();
        builder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
        builder.setValueBool(Values.APPLY.getAddress(), this.apply);
        builder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), this.selectionAutoAdjustment);
        builder.setValue(Values.SELECTION.getAddress(), this.selection);
        builder.setValue(Values.TENANT_FQDN_PART.getAddress(), this.tenantFqdnPart);

        return builder.build();
    }

    /**
     * Copies only selection and tenant part; visible, apply and the auto adjustment fall back to
     * the builder defaults (false, false, BASED_ON_NODE_SELECTION).
     */
    public de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions.Builder.newInstance()
            .setSelection(this.selection)
            .setTenantFqdnPart(this.tenantFqdnPart)
            .build();
    }

    public MsTeamsTenantFqdnPageOptions.Builder newBuilder() {
        return MsTeamsTenantFqdnPageOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result;

        result = this.hash;
        // Combines the fields in declaration order with multiplier 31, starting from 1; for
        // example the first step gives 31 plus the hash of visible.
        if (result == 0) {
            final int prime;

            prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(this.visible);
            result = prime * result + Booleans.hashCode(this.apply);
            result = prime * result + this.selectionAutoAdjustment.hashCode();
            result = prime * result + this.selection.hashCode();
            result = prime * result + this.tenantFqdnPart.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MsTeamsTenantFqdnPageOptions)) {
            return false;
        }

        final MsTeamsTenantFqdnPageOptions other;

        other = (MsTeamsTenantFqdnPageOptions) obj;

        // Cached hashes that are both set and differ prove inequality without comparing fields; a
        // zero on either side skips this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (this.visible != other.visible) {
            return false;
        }

        if (this.apply != other.apply) {
            return false;
        }

        if (!this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
            return false;
        }

        if (!this.selection.equals(other.selection)) {
            return false;
        }

        if (!this.tenantFqdnPart.equals(other.tenantFqdnPart)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store's text form, so the output lists the five keys with their values.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsTeamsTenantFqdnPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each block reads one key and sets it only when present; a missing key, or an enum string
         * whose parse yields empty, leaves the default in place. A null store is rejected.
         */
        public static Builder restore(final PbStore store) {
            final Builder builder;

            PbArguments.checkNotNull(store, "store");

            builder = newInstance();

            {
                final PbOptional<Boolean> visible;

                visible = store.getValueBool(Values.VISIBLE.getAddress());
                if (visible.isPresent()) {
                    builder.setVisible(visible.get().booleanValue());
                }
            }

            {
                final PbOptional<Boolean> apply;

                apply = store.getValueBool(Values.APPLY.getAddress());
                if (apply.isPresent()) {
                    builder.setApply(apply.get().booleanValue());
                }
            }

            {
                final PbOptional<MsTeamsFqdnSelectionAutoAdjustment> selectionAutoAdjustment;

                selectionAutoAdjustment = MsTeamsFqdnSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
                if (selectionAutoAdjustment.isPresent()) {
                    builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
                }
            }

            {
                final PbOptional<MsTeamsFqdnSelection> selection;

                selection = MsTeamsFqdnSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
                if (selection.isPresent()) {
                    builder.setSelection(selection.get());
                }
            }

            {
                final PbOptional<String> tenantFqdnPart;

                tenantFqdnPart = store.getValue(Values.TENANT_FQDN_PART.getAddress());
                if (tenantFqdnPart.isPresent()) {
                    builder.setTenantFqdnPart(tenantFqdnPart.get());
                }
            }

            return builder;
        }

        /**
         * Mutable working copies of the instance fields, so setters can be chained before build().
         */
        private boolean visible;
        private boolean apply;
        private MsTeamsFqdnSelectionAutoAdjustment selectionAutoAdjustment;
        private MsTeamsFqdnSelection selection;
        private String tenantFqdnPart;

        private Builder() {
            super();

            this.visible = false;
            this.apply = false;
            this.selectionAutoAdjustment = MsTeamsFqdnSelectionAutoAdjustment.BASED_ON_NODE_SELECTION;
            this.selection = MsTeamsFqdnSelection.SBC_FQDN;
            this.tenantFqdnPart = "";
        }

        private Builder(final MsTeamsTenantFqdnPageOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.apply = source.apply;
            this.selectionAutoAdjustment = source.selectionAutoAdjustment;
            this.selection = source.selection;
            this.tenantFqdnPart = source.tenantFqdnPart;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;

            return this;
        }

        public boolean isApply() {
            return this.apply;
        }

        public Builder setApply(final boolean apply) {
            this.apply = apply;

            return this;
        }

        public MsTeamsFqdnSelectionAutoAdjustment getSelectionAutoAdjustment() {
            return this.selectionAutoAdjustment;
        }

        public Builder setSelectionAutoAdjustment(final MsTeamsFqdnSelectionAutoAdjustment selectionAutoAdjustment) {
            PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");

            this.selectionAutoAdjustment = selectionAutoAdjustment;

            return this;
        }

        public MsTeamsFqdnSelection getSelection() {
            return this.selection;
        }

        public Builder setSelection(final MsTeamsFqdnSelection selection) {
            PbArguments.checkNotNull(selection, "selection");

            this.selection = selection;

            return this;
        }

        public String getTenantFqdnPart() {
            return this.tenantFqdnPart;
        }

        public Builder setTenantFqdnPart(final String tenantFqdnPart) {
            PbArguments.checkNotNull(tenantFqdnPart, "tenantFqdnPart");

            this.tenantFqdnPart = tenantFqdnPart;

            return this;
        }

        /**
         * Every call makes a new instance, so later setter calls do not change objects already
         * built.
         */
        public MsTeamsTenantFqdnPageOptions build() {
            return new MsTeamsTenantFqdnPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the value follows the builder's current
            // fields and changes after any setter.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            final Builder other;

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            other = (Builder) obj;
            // Two builders are equal when their current fields build equal instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
