/*
 * Holds an immutable set of Boolean flags, one per section plus a general flag, and converts them
 * to and from a PbStore of keyed boolean values. Instances are made only through the nested
 * Builder. The Builder starts from fixed defaults, where every section is false except
 * rfc3261SipIri. In the Builder, setGeneral overwrites every section at once, and individual
 * setters change single sections afterwards. store() writes each field under the key taken from
 * the private Values enum, and Builder.restore reads them back, applying general before the rest
 * so the per-section values win. Equality and the lazily cached hash cover every field, and
 * isDefault compares against a shared instance built from untouched builder defaults, while the
 * Builder's equals, hashCode and toString each build a fresh instance and delegate to it.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Every field of an instance except the cached hash is final and set once from a Builder, so two
 * instances built from builders in the same state compare equal and hash alike.
 */
public class SipUserAgentExpandedSections
{
    /*
     * Attributes.
     */
    private static final SipUserAgentExpandedSections DEFAULT_INSTANCE = new SipUserAgentExpandedSections(Builder.newInstance());

    /**
     * Stored and compared like any other section, but nothing here keeps it in step with the
     * sections. After an individual setter it can read true while some sections read false, or the
     * other way round.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean rfc3261Sip;

    private final Boolean rfc3261SipAuthentication;

    private final Boolean rfc3261SipIri;

    private final Boolean rfc3261Registration;

    private final Boolean media;

    private final Boolean rfc3262;

    private final Boolean rfc3311;

    private final Boolean rfc3323;

    private final Boolean rfc3325;

    private final Boolean rfc3326;

    private final Boolean rfc3327;

    private final Boolean rfc3455;

    private final Boolean rfc3515;

    private final Boolean rfc3608;

    private final Boolean rfc3891;

    private final Boolean rfc3892;

    private final Boolean rfc4028;

    private final Boolean rfc4412;

    private final Boolean rfc4916;

    private final Boolean rfc5806;

    private final Boolean rfc6442;

    private final Boolean rfc7044;

    private final Boolean rfc7433;

    private final Boolean vendorSpecific;

    private final Boolean replication;

    private final Boolean unboundSettings;

    // Cached hash code, 0 while not yet computed.
    private int hash;

    /*
     * Constructors.
     */
    public static SipUserAgentExpandedSections getDefaultInstance()
    {
        // The same object comes back on every call. Its section fields are final, so sharing it
        // cannot change what other callers see. It is also the reference that isDefault compares
        // against.
        return DEFAULT_INSTANCE;
    }

    /**
     * Sections absent from the store take the builder defaults; see Builder.restore for the read
     * order.
     */
    public static SipUserAgentExpandedSections restore(final PbStore store)
    {
        // Example: a store holding only general=false gives an instance with every section false,
        // including rfc3261SipIri, which is true in the default instance. The result is therefore
        // not isDefault, even though general was already false by default.
        return Builder.restore(store).build();
    }

    /**
     * Only reachable through Builder.build, so every field is copied from a builder whose values
     * are already null-checked.
     */
    private SipUserAgentExpandedSections(final Builder builder)
    {
        // Builder.build always passes its own builder, so this check only matters if another path
        // to this constructor is added.
        PbArguments.checkNotNull(builder, "builder");

        // Boolean values are immutable, so copying the references is enough to detach this
        // instance from later changes to the builder it came from.
        general = builder.general;
        object = builder.object;
        rfc3261Sip = builder.rfc3261Sip;
        rfc3261SipAuthentication = builder.rfc3261SipAuthentication;
        rfc3261SipIri = builder.rfc3261SipIri;
        rfc3261Registration = builder.rfc3261Registration;
        media= builder.media;
        rfc3262 = builder.rfc3262;
        rfc3311 = builder.rfc3311;
        rfc3323 = builder.rfc3323;
        rfc3325 = builder.rfc3325;
        rfc3326 = builder.rfc3326;
        rfc3327 = builder.rfc3327;
        rfc3455 = builder.rfc3455;
        rfc3515 = builder.rfc3515;
        rfc3608 = builder.rfc3608;
        rfc3891 = builder.rfc3891;
        rfc3892 = builder.rfc3892;
        rfc4028 = builder.rfc4028;
        rfc4412 = builder.rfc4412;
        rfc4916 = builder.rfc4916;
        rfc5806 = builder.rfc5806;
        rfc6442 = builder.rfc6442;
        rfc7044 = builder.rfc7044;
        rfc7433 = builder.rfc7433;
        vendorSpecific = builder.vendorSpecific;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    /*
     * Getter.
     */
    public Boolean getGeneral()
    {
        // Never null, because builder fields start non-null and every setter null-checks its
        // argument first. It returns the general value as last set, copied or restored, not a
        // summary of the sections.
        return general;
    }

    public Boolean getObject()
    {
        return object;
    }

    public Boolean getRfc3261Sip()
    {
        return rfc3261Sip;
    }

    public Boolean getRfc3261SipAuthentication()
    {
        return rfc3261SipAuthentication;
    }

    public Boolean getRfc3261SipIri()
    {
        return rfc3261SipIri;
    }

    public Boolean getRfc3261Registration()
    {
        return rfc3261Registration;
    }

    public Boolean getMedia()
    {
        return media;
    }

    public Boolean getRfc3262()
    {
        return rfc3262;
    }

    public Boolean getRfc3311()
    {
        return rfc3311;
    }

    public Boolean getRfc3323()
    {
        return rfc3323;
    }

    public Boolean getRfc3325()
    {
        return rfc3325;
    }

    public Boolean getRfc3326()
    {
        return rfc3326;
    }

    public Boolean getRfc3327()
    {
        return rfc3327;
    }

    public Boolean getRfc3455()
    {
        return rfc3455;
    }

    public Boolean getRfc3515()
    {
        return rfc3515;
    }

    public Boolean getRfc3608()
    {
        return rfc3608;
    }

    public Boolean getRfc3891()
    {
        return rfc3891;
    }

    public Boolean getRfc3892()
    {
        return rfc3892;
    }

    public Boolean getRfc4028()
    {
        return rfc4028;
    }

    public Boolean getRfc4412()
    {
        return rfc4412;
    }

    public Boolean getRfc4916()
    {
        return rfc4916;
    }

    public Boolean getRfc5806()
    {
        return rfc5806;
    }

    public Boolean getRfc6442()
    {
        return rfc6442;
    }

    public Boolean getRfc7044()
    {
        return rfc7044;
    }

    public Boolean getRfc7433()
    {
        return rfc7433;
    }

    public Boolean getVendorSpecific()
    {
        return vendorSpecific;
    }

    public Boolean getReplication()
    {
        return replication;
    }

    public Boolean getUnboundSettings()
    {
        // Like every getter on the instance, this returns the value fixed at build time; later
        // changes to the builder that made this instance do not show here.
        return unboundSettings;
    }

    /*
     * Utility methods.
     */
    public boolean isDefault()
    {
        // True only when every section matches the builder defaults, whether the instance came
        // from getDefaultInstance, restore or a builder.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every section, including those still at their default, so a restore of this store
     * reproduces this instance exactly regardless of later changes to the builder defaults.
     */
    public PbStore store()
    {
        // A fresh store builder per call, so each call yields a new store and this instance keeps
        // no reference to it.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each section goes under its own key from Values. restore looks them up by key and
        // applies general first, whatever order they were written in here.
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.RFC_3261_SIP.getAddress(), rfc3261Sip);
        storeBuilder.setValue(Values.RFC_3261_SIP_AUTHENTICATION.getAddress(),
                rfc3261SipAuthentication);
        storeBuilder.setValue(Values.RFC_3261_SIP_IRI.getAddress(),
                rfc3261SipIri);
        storeBuilder.setValue(Values.RFC_3261_REGISTRATION.getAddress(),
                rfc3261Registration);
        storeBuilder.setValue(Values.MEDIA.getAddress(), media);
        storeBuilder.setValue(Values.RFC_3262.getAddress(), rfc3262);
        storeBuilder.setValue(Values.RFC_3311.getAddress(), rfc3311);
        storeBuilder.setValue(Values.RFC_3323.getAddress(), rfc3323);
        storeBuilder.setValue(Values.RFC_3325.getAddress(), rfc3325);
        storeBuilder.setValue(Values.RFC_3326.getAddress(), rfc3326);
        storeBuilder.setValue(Values.RFC_3327.getAddress(), rfc3327);
        storeBuilder.setValue(Values.RFC_3455.getAddress(), rfc3455);
        storeBuilder.setValue(Values.RFC_3515.getAddress(), rfc3515);
        storeBuilder.setValue(Values.RFC_3608.getAddress(), rfc3608);
        storeBuilder.setValue(Values.RFC_3891.getAddress(), rfc3891);
        storeBuilder.setValue(Values.RFC_3892.getAddress(), rfc3892);
        storeBuilder.setValue(Values.RFC_4028.getAddress(), rfc4028);
        storeBuilder.setValue(Values.RFC_4412.getAddress(), rfc4412);
        storeBuilder.setValue(Values.RFC_4916.getAddress(), rfc4916);
        storeBuilder.setValue(Values.RFC_5806.getAddress(), rfc5806);
        storeBuilder.setValue(Values.RFC_6442.getAddress(), rfc6442);
        storeBuilder.setValue(Values.RFC_7044.getAddress(), rfc7044);
        storeBuilder.setValue(Values.RFC_7433.getAddress(), rfc7433);
        storeBuilder.setValue(Values.VENDOR_SPECIFIC.getAddress(),
                vendorSpecific);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(),
                unboundSettings);

        // Example round trip: newInstance().setGeneral(true).setMedia(false).build().store() holds
        // general=true and media=false among otherwise true values. restore applies general=true
        // to everything, then media=false, and rebuilds an equal instance.
        return storeBuilder.build();
    }

    /**
     * The returned builder starts from this instance's values; changing it never alters this
     * immutable instance.
     */
    public Builder newBuilder()
    {
        // Example: getDefaultInstance().newBuilder().setMedia(true).build() leaves the default
        // instance unchanged and yields one whose isDefault is false.
        return Builder.copyOf(this);
    }

    /**
     * Mutable and unsynchronized. It holds the same sections as the outer class and creates
     * instances only through build, which is what gives the outer constructor its non-null fields.
     */
    public static final class Builder
    {
        /*
         * Constructors.
         */
        public static Builder newInstance()
        {
            // The new builder starts from the field defaults declared below, the same values
            // DEFAULT_INSTANCE was built from.
            return new Builder();
        }

        public static Builder copyOf(final SipUserAgentExpandedSections source)
        {
            // Unlike restore, this path copies values directly, so no setGeneral cascade runs and
            // general may disagree with the sections in the copy.
            return new Builder(source);
        }

        /**
         * A key that is missing from the store leaves the builder default in place, so an empty
         * store restores to the default instance. Present values pass through the setters and
         * therefore must not be null.
         */
        public static Builder restore(final PbStore store)
        {
            // The store is a required argument. Absent sections are expressed by missing keys,
            // never by passing a null store.
            PbArguments.checkNotNull(store, "store");

            // Starting from newInstance means an empty store yields the default values, with
            // rfc3261SipIri true and everything else false.
            final Builder builder = newInstance();
            // One holder is reused for every key. Each read replaces it before use, so no value
            // carries over from one section into the next.
            PbOptional<Boolean> optBool;

            // General is read first on purpose: setGeneral overwrites every other section, so the
            // per-section values read after it must come later to win. Reading general last would
            // wipe out all restored individual settings.
            optBool = store.getValueBool(Values.GENERAL.getAddress());
            // Example: for a store with general=true and media=false, setGeneral(true) turns all
            // sections true, and the later media read sets media back to false, giving everything
            // true except media.
            if (optBool.isPresent())
            {
                builder.setGeneral(optBool.get());
            }

            // From here on each setter changes only its own field, so these reads could come in
            // any order relative to each other; only the position of the general read matters.
            optBool = store.getValueBool(Values.OBJECT.getAddress());
            if (optBool.isPresent())
            {
                builder.setObject(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3261_SIP.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3261Sip(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3261_SIP_AUTHENTICATION
                    .getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3261SipAuthentication(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3261_SIP_IRI.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3261SipIri(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3261_REGISTRATION
                    .getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3261Registration(optBool.get());
            }

            optBool = store.getValueBool(Values.MEDIA.getAddress());
            if (optBool.isPresent())
            {
                builder.setMedia(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3262.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3262(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3311.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3311(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3323.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3323(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3325.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3325(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3326.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3326(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3327.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3327(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3455.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3455(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3515.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3515(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3608.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3608(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3891.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3891(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_3892.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc3892(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_4028.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc4028(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_4412.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc4412(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_4916.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc4916(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_5806.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc5806(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_6442.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc6442(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_7044.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc7044(optBool.get());
            }

            optBool = store.getValueBool(Values.RFC_7433.getAddress());
            if (optBool.isPresent())
            {
                builder.setRfc7433(optBool.get());
            }

            optBool = store.getValueBool(Values.VENDOR_SPECIFIC.getAddress());
            if (optBool.isPresent())
            {
                builder.setVendorSpecific(optBool.get());
            }

            optBool = store.getValueBool(Values.REPLICATION.getAddress());
            if (optBool.isPresent())
            {
                builder.setReplication(optBool.get());
            }

            // A stored false here overrides a true that general spread earlier, just like every
            // other per-section read above.
            optBool = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (optBool.isPresent())
            {
                builder.setUnboundSettings(optBool.get());
            }

            // Returned unbuilt so callers may adjust sections before building; the static restore
            // on the outer class builds it straight away.
            return builder;
        }

        /*
         * Attributes.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean rfc3261Sip = false;

        private Boolean rfc3261SipAuthentication = false;

        /**
         * This is the only section whose default is true; the default instance and isDefault
         * depend on this set of starting values.
         */
        private Boolean rfc3261SipIri = true;

        private Boolean rfc3261Registration = false;

        private Boolean media = false;

        private Boolean rfc3262 = false;

        private Boolean rfc3311 = false;

        private Boolean rfc3323 = false;

        private Boolean rfc3325 = false;

        private Boolean rfc3326 = false;

        private Boolean rfc3327 = false;

        private Boolean rfc3455 = false;

        private Boolean rfc3515 = false;

        private Boolean rfc3608 = false;

        private Boolean rfc3891 = false;

        private Boolean rfc3892 = false;

        private Boolean rfc4028 = false;

        private Boolean rfc4412 = false;

        private Boolean rfc4916 = false;

        private Boolean rfc5806 = false;

        private Boolean rfc6442 = false;

        private Boolean rfc7044 = false;

        private Boolean rfc7433 = false;

        private Boolean vendorSpecific = false;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        /*
         * Constructors.
         */
        private Builder()
        {
            // Nothing to do.
        }

        /**
         * Copies every section directly without going through setGeneral, so the individual values
         * are kept as they are even when they differ from general.
         */
        private Builder(final SipUserAgentExpandedSections source)
        {
            // Same precondition as restore: the source instance must be non-null.
            PbArguments.checkNotNull(source, "source");

            // Example: copying an instance with general=false and media=true keeps media=true in
            // the builder, whereas calling setGeneral(false) would have cleared it.
            this.general = source.general;
            this.object = source.object;
            this.rfc3261Sip = source.rfc3261Sip;
            this.rfc3261SipAuthentication = source.rfc3261SipAuthentication;
            this.rfc3261SipIri = source.rfc3261SipIri;
            this.rfc3261Registration = source.rfc3261Registration;
            this.media= source.media;
            this.rfc3262 = source.rfc3262;
            this.rfc3311 = source.rfc3311;
            this.rfc3323 = source.rfc3323;
            this.rfc3325 = source.rfc3325;
            this.rfc3326 = source.rfc3326;
            this.rfc3327 = source.rfc3327;
            this.rfc3455 = source.rfc3455;
            this.rfc3515 = source.rfc3515;
            this.rfc3608 = source.rfc3608;
            this.rfc3891 = source.rfc3891;
            this.rfc3892 = source.rfc3892;
            this.rfc4028 = source.rfc4028;
            this.rfc4412 = source.rfc4412;
            this.rfc4916 = source.rfc4916;
            this.rfc5806 = source.rfc5806;
            this.rfc6442 = source.rfc6442;
            this.rfc7044 = source.rfc7044;
            this.rfc7433 = source.rfc7433;
            this.vendorSpecific = source.vendorSpecific;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        /*
         * Getter.
         */
        public Boolean getGeneral()
        {
            // Returns the last value given to setGeneral, or the copied or default value,
            // independent of what the individual sections hold now.
            return general;
        }

        /*
         * Setter Simple Settings.
         */
        // Setting general will change all sections.
        public Builder setGeneral(final Boolean general)
        {
            // Checked before any field is written. A null reaching these fields would make
            // hashCode and equals fail, since they call methods on every field.
            PbArguments.checkNotNull(general, "general");

            // general itself is set too, so a later getGeneral reflects this call. Every other
            // section receives the same value, discarding earlier individual settings; for
            // example, setMedia(true) followed by setGeneral(false) leaves media false.
            this.general = general;
            object = general;
            rfc3261Sip = general;
            rfc3261SipAuthentication = general;
            rfc3261SipIri = general;
            rfc3261Registration = general;
            media = general;
            rfc3262 = general;
            rfc3311 = general;
            rfc3323 = general;
            rfc3325 = general;
            rfc3326 = general;
            rfc3327 = general;
            rfc3455 = general;
            rfc3515 = general;
            rfc3608 = general;
            rfc3891 = general;
            rfc3892 = general;
            rfc4028 = general;
            rfc4412 = general;
            rfc4916 = general;
            rfc5806 = general;
            rfc6442 = general;
            rfc7044 = general;
            rfc7433 = general;
            vendorSpecific = general;
            replication = general;
            unboundSettings = general;
            // Returning this builder lets calls chain, as in
            // setGeneral(true).setMedia(false).build().
            return this;
        }

        public Boolean getObject()
        {
            return object;
        }

        /**
         * Changes only the object section and leaves general as it was, so getGeneral no longer
         * tells whether all sections agree.
         */
        public Builder setObject(final Boolean object)
        {
            // Same null rule as every setter, because hashCode and equals call methods on each
            // field and cannot handle a null one.
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        public Boolean getRfc3261Sip()
        {
            return rfc3261Sip;
        }

        public Builder setRfc3261Sip(final Boolean rfc3261Sip)
        {
            PbArguments.checkNotNull(rfc3261Sip, "rfc3261Sip");

            this.rfc3261Sip = rfc3261Sip;
            return this;
        }

        public Boolean getRfc3261SipAuthentication()
        {
            return rfc3261SipAuthentication;
        }

        public Builder setRfc3261SipAuthentication(final Boolean rfc3261SipAuthentication)
        {
            PbArguments.checkNotNull(rfc3261SipAuthentication, "rfc3261SipAuthentication");

            this.rfc3261SipAuthentication = rfc3261SipAuthentication;
            return this;
        }

        public Boolean getRfc3261SipIri()
        {
            return rfc3261SipIri;
        }

        /**
         * On a fresh builder, setting this section to false is by itself enough to make the built
         * instance differ from the default instance.
         */
        public Builder setRfc3261SipIri(final Boolean rfc3261SipIri)
        {
            PbArguments.checkNotNull(rfc3261SipIri, "rfc3261SipIri");

            this.rfc3261SipIri = rfc3261SipIri;
            return this;
        }

        public Boolean getRfc3261Registration()
        {
            return rfc3261Registration;
        }

        public Builder setRfc3261Registration(final Boolean rfc3261Registration)
        {
            PbArguments.checkNotNull(rfc3261Registration, "rfc3261Registration");

            this.rfc3261Registration = rfc3261Registration;
            return this;
        }

        public Boolean getMedia()
        {
            return media;
        }

        public Builder setMedia(final Boolean media)
        {
            PbArguments.checkNotNull(media, "media");

            this.media = media;
            return this;
        }

        public Boolean getRfc3262()
        {
            return rfc3262;
        }

        public Builder setRfc3262(final Boolean rfc3262)
        {
            PbArguments.checkNotNull(rfc3262, "rfc3262");

            this.rfc3262 = rfc3262;
            return this;
        }

        public Boolean getRfc3311()
        {
            return rfc3311;
        }

        public Builder setRfc3311(final Boolean rfc3311)
        {
            PbArguments.checkNotNull(rfc3311, "rfc3311");

            this.rfc3311 = rfc3311;
            return this;
        }

        public Boolean getRfc3323()
        {
            return rfc3323;
        }

        public Builder setRfc3323(final Boolean rfc3323)
        {
            PbArguments.checkNotNull(rfc3323, "rfc3323");

            this.rfc3323 = rfc3323;
            return this;
        }

        public Boolean getRfc3325()
        {
            return rfc3325;
        }

        public Builder setRfc3325(final Boolean rfc3325)
        {
            PbArguments.checkNotNull(rfc3325, "rfc3325");

            this.rfc3325 = rfc3325;
            return this;
        }

        public Boolean getRfc3326()
        {
            return rfc3326;
        }

        public Builder setRfc3326(final Boolean rfc3326)
        {
            PbArguments.checkNotNull(rfc3326, "rfc3326");

            this.rfc3326 = rfc3326;
            return this;
        }

        public Boolean getRfc3327()
        {
            return rfc3327;
        }

        public Builder setRfc3327(final Boolean rfc3327)
        {
            PbArguments.checkNotNull(rfc3327, "rfc3327");

            this.rfc3327 = rfc3327;
            return this;
        }

        public Boolean getRfc3455()
        {
            return rfc3455;
        }

        public Builder setRfc3455(final Boolean rfc3455)
        {
            PbArguments.checkNotNull(rfc3455, "rfc3455");

            this.rfc3455 = rfc3455;
            return this;
        }

        public Boolean getRfc3515()
        {
            return rfc3515;
        }

        public Builder setRfc3515(final Boolean rfc3515)
        {
            PbArguments.checkNotNull(rfc3515, "rfc3515");

            this.rfc3515 = rfc3515;
            return this;
        }

        public Boolean getRfc3608()
        {
            return rfc3608;
        }

        public Builder setRfc3608(final Boolean rfc3608)
        {
            PbArguments.checkNotNull(rfc3608, "rfc3608");

            this.rfc3608 = rfc3608;
            return this;
        }

        public Boolean getRfc3891()
        {
            return rfc3891;
        }

        public Builder setRfc3891(final Boolean rfc3891)
        {
            PbArguments.checkNotNull(rfc3891, "rfc3891");

            this.rfc3891 = rfc3891;
            return this;
        }

        public Boolean getRfc3892()
        {
            return rfc3892;
        }

        public Builder setRfc3892(final Boolean rfc3892)
        {
            PbArguments.checkNotNull(rfc3892, "rfc3892");

            this.rfc3892 = rfc3892;
            return this;
        }

        public Boolean getRfc4028()
        {
            return rfc4028;
        }

        public Builder setRfc4028(final Boolean rfc4028)
        {
            PbArguments.checkNotNull(rfc4028, "rfc4028");

            this.rfc4028 = rfc4028;
            return this;
        }

        public Boolean getRfc4412()
        {
            return rfc4412;
        }

        public Builder setRfc4412(final Boolean rfc4412)
        {
            PbArguments.checkNotNull(rfc4412, "rfc4412");

            this.rfc4412 = rfc4412;
            return this;
        }

        public Boolean getRfc4916()
        {
            return rfc4916;
        }

        public Builder setRfc4916(final Boolean rfc4916)
        {
            PbArguments.checkNotNull(rfc4916, "rfc4916");

            this.rfc4916 = rfc4916;
            return this;
        }

        public Boolean getRfc5806()
        {
            return rfc5806;
        }

        public Builder setRfc5806(final Boolean rfc5806)
        {
            PbArguments.checkNotNull(rfc5806, "rfc5806");

            this.rfc5806 = rfc5806;
            return this;
        }

        public Boolean getRfc6442()
        {
            return rfc6442;
        }

        public Builder setRfc6442(final Boolean rfc6442)
        {
            PbArguments.checkNotNull(rfc6442, "rfc6442");

            this.rfc6442 = rfc6442;
            return this;
        }

        public Boolean getRfc7044()
        {
            return rfc7044;
        }

        public Builder setRfc7044(final Boolean rfc7044)
        {
            PbArguments.checkNotNull(rfc7044, "rfc7044");

            this.rfc7044 = rfc7044;
            return this;
        }

        public Boolean getRfc7433()
        {
            return rfc7433;
        }

        public Builder setRfc7433(final Boolean rfc7433)
        {
            PbArguments.checkNotNull(rfc7433, "rfc7433");

            this.rfc7433 = rfc7433;
            return this;
        }

        public Boolean getVendorSpecific()
        {
            return vendorSpecific;
        }

        public Builder setVendorSpecific(final Boolean vendorSpecific)
        {
            PbArguments.checkNotNull(vendorSpecific,
                    "vendorSpecific");

            this.vendorSpecific = vendorSpecific;
            return this;
        }

        public Boolean getReplication()
        {
            return replication;
        }

        public Builder setReplication(final Boolean replication)
        {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings()
        {
            // Builder getters read the current, still changeable state, so the same builder can
            // return different values before and after a setter call.
            return unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean unboundSettings)
        {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");

            // Like the other individual setters, this touches only its own field; a later
            // setGeneral call would overwrite it again.
            this.unboundSettings = unboundSettings;
            return this;
        }

        /*
         * Utility methods.
         */
        public SipUserAgentExpandedSections build()
        {
            // Each call makes a new instance from the current state. One builder can build, be
            // changed and build again without affecting earlier results.
            return new SipUserAgentExpandedSections(this);
        }

        /**
         * Stores the state the builder would build right now; the builder itself stays usable
         * afterwards.
         */
        public PbStore store()
        {
            // Example: two calls with a setMedia change between them give stores that differ only
            // under the media key.
            return build().store();
        }

        /**
         * Each call builds a fresh instance, so the hash is never cached on the builder side and
         * tracks the builder's current state. A builder used as a map key must not be changed
         * afterwards.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when the instances they would build are equal, compared
         * field by field.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            // instanceof is false for null and for outer-class instances, so a builder never
            // equals the instance it builds.
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Builds two throwaway instances per comparison. Their hash caches are still 0, so the
            // outer equals skips the hash shortcut and goes straight to the field checks.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // The text comes from the built instance, which prints its store, so a builder and the
            // instance it builds print the same.
            return build().toString();
        }
    }

    /**
     * The address strings are the keys written by store() and read by restore(). Renaming one
     * makes previously stored values under the old key unreadable; they silently fall back to the
     * builder default.
     */
    private static enum Values implements PbStoreField
    {
        /**
         * The enum is private, so these keys are reached only through store and restore in this
         * class.
         */
        GENERAL("general"),

        OBJECT("object"),

        RFC_3261_SIP("rfc3261Sip"),

        RFC_3261_SIP_AUTHENTICATION("rfc3261SipAuthentication"),

        RFC_3261_SIP_IRI("rfc3261SipIri"),

        RFC_3261_REGISTRATION("rfc3261Registration"),

        MEDIA("media"),

        RFC_3262("rfc3262"),

        RFC_3311("rfc3311"),

        RFC_3323("rfc3323"),

        RFC_3325("rfc3325"),

        RFC_3326("rfc3326"),

        RFC_3327("rfc3327"),

        RFC_3455("rfc3455"),

        RFC_3515("rfc3515"),

        RFC_3608("rfc3608"),

        RFC_3891("rfc3891"),

        RFC_3892("rfc3892"),

        RFC_4028("rfc4028"),

        RFC_4412("rfc4412"),

        RFC_4916("rfc4916"),

        RFC_5806("rfc5806"),

        RFC_6442("rfc6442"),

        RFC_7044("rfc7044"),

        RFC_7433("rfc7433"),

        VENDOR_SPECIFIC("vendorSpecific"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings");

        /**
         * Built once per constant in the constructor and handed out as is by getAddress.
         */
        private final PbStoreAddress address;

        /**
         * Each key is turned into a StoreAddress once when the enum is loaded and then reused for
         * every store and restore.
         */
        private Values(final String address)
        {
            // Every literal above is non-null, so this check only matters if a constant is added
            // with a null key.
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            // store and restore both look up keys through this method, so the two always use the
            // same address for a given section.
            return address;
        }
    }

    /*
     * Utility methods.
     */
    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    /* @see java.lang.Object#hashCode() */
    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached. A real hash of 0 is never cached and is
        // recomputed on each call. Concurrent first calls may both compute it, which does no harm
        // because the fields are final and every thread writes the same int.
        int result = hash;

        // Example for the default instance: the first step gives 31 * 1 +
        // Boolean.FALSE.hashCode(), which is 31 + 1237 = 1268. Each later field multiplies by 31
        // and adds 1231 for true or 1237 for false, with int overflow simply wrapping.
        if (result == 0)
        {
            // Because the running total is multiplied by 31 before each field, the position of a
            // value matters, and swapping the values of two sections generally changes the hash.
            final int prime = 31;

            result = 1;
            // The field order here follows the store order and fixes the resulting hash value.
            // Reordering keeps equals/hashCode consistent but changes the hash numbers.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + rfc3261Sip.hashCode();
            result = prime * result + rfc3261SipAuthentication.hashCode();
            result = prime * result + rfc3261SipIri.hashCode();
            result = prime * result + rfc3261Registration.hashCode();
            result = prime * result + media.hashCode();
            result = prime * result + rfc3262.hashCode();
            result = prime * result + rfc3311.hashCode();
            result = prime * result + rfc3323.hashCode();
            result = prime * result + rfc3325.hashCode();
            result = prime * result + rfc3326.hashCode();
            result = prime * result + rfc3327.hashCode();
            result = prime * result + rfc3455.hashCode();
            result = prime * result + rfc3515.hashCode();
            result = prime * result + rfc3608.hashCode();
            result = prime * result + rfc3891.hashCode();
            result = prime * result + rfc3892.hashCode();
            result = prime * result + rfc4028.hashCode();
            result = prime * result + rfc4412.hashCode();
            result = prime * result + rfc4916.hashCode();
            result = prime * result + rfc5806.hashCode();
            result = prime * result + rfc6442.hashCode();
            result = prime * result + rfc7044.hashCode();
            result = prime * result + rfc7433.hashCode();
            result = prime * result + vendorSpecific.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();

            // The cache is written only after the full sum, and int writes are atomic, so another
            // thread sees either 0 or the finished value, never a partial one.
            hash = result;
        }

        // Returns the local copy rather than rereading the field, so a concurrent write to hash
        // cannot change this call's answer.
        return result;
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    /* @see java.lang.Object#equals() */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // instanceof is false for null, so null needs no separate check; Builder objects also fail
        // here.
        if (!(obj instanceof SipUserAgentExpandedSections))
        {
            return false;
        }

        final SipUserAgentExpandedSections other = (SipUserAgentExpandedSections) obj;

        // The cached hashes are compared only when both are already computed, because 0 means not
        // yet computed. Unequal hashes prove inequality early; equal hashes still fall through to
        // the field-by-field check.
        if (hash != 0 && other.hash != 0)
        {
            // Both caches are filled and differ, so some field must differ, since equal instances
            // always produce the same hash.
            if (hash != other.hash)
            {
                return false;
            }
        }

        // Boolean.equals compares values, so two separately built instances with the same flags
        // are equal even when they hold different Boolean objects.
        if (!general.equals(other.general))
        {
            return false;
        }

        if (!object.equals(other.object))
        {
            return false;
        }

        if (!rfc3261Sip.equals(other.rfc3261Sip))
        {
            return false;
        }

        if (!rfc3261SipAuthentication.equals(other.rfc3261SipAuthentication))
        {
            return false;
        }

        if (!rfc3261SipIri.equals(other.rfc3261SipIri))
        {
            return false;
        }

        if (!rfc3261Registration.equals(other.rfc3261Registration))
        {
            return false;
        }

        if (!media.equals(other.media))
        {
            return false;
        }

        if (!rfc3262.equals(other.rfc3262))
        {
            return false;
        }

        if (!rfc3311.equals(other.rfc3311))
        {
            return false;
        }

        if (!rfc3323.equals(other.rfc3323))
        {
            return false;
        }

        if (!rfc3325.equals(other.rfc3325))
        {
            return false;
        }

        if (!rfc3326.equals(other.rfc3326))
        {
            return false;
        }

        if (!rfc3327.equals(other.rfc3327))
        {
            return false;
        }

        if (!rfc3455.equals(other.rfc3455))
        {
            return false;
        }

        if (!rfc3515.equals(other.rfc3515))
        {
            return false;
        }

        if (!rfc3608.equals(other.rfc3608))
        {
            return false;
        }

        if (!rfc3891.equals(other.rfc3891))
        {
            return false;
        }

        if (!rfc3892.equals(other.rfc3892))
        {
            return false;
        }

        if (!rfc4028.equals(other.rfc4028))
        {
            return false;
        }

        if (!rfc4412.equals(other.rfc4412))
        {
            return false;
        }

        if (!rfc4916.equals(other.rfc4916))
        {
            return false;
        }

        if (!rfc5806.equals(other.rfc5806))
        {
            return false;
        }

        if (!rfc6442.equals(other.rfc6442))
        {
            return false;
        }

        if (!rfc7044.equals(other.rfc7044))
        {
            return false;
        }

        if (!rfc7433.equals(other.rfc7433))
        {
            return false;
        }

        if (!vendorSpecific.equals(other.vendorSpecific))
        {
            return false;
        }

        // unboundSettings is checked before replication, the reverse of the field order. The order
        // only decides which mismatch returns first, never the result.
        if (!unboundSettings.equals(other.unboundSettings))
        {
            return false;
        }

        if (!replication.equals(other.replication))
        {
            return false;
        }

        // Reached only when general and every section match.
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Each call builds a new store, so the text covers every section under its store key,
        // defaults included.
        return store().toString();
    }
}
