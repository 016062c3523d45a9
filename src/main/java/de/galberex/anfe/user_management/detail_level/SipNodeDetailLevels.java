/*
 * Holds fourteen per-section DetailLevel settings as an immutable value, with a mutable Builder
 * that creates, copies and edits them. Instances come from Builder.build, either directly or after
 * Builder.restore has read each section from a PbStore. store writes every section under the
 * addresses defined by the private Values enum, and restore reads the same addresses. A section
 * for which DetailLevel.fromString yields no value is not set by restore, so it keeps LOW, or the
 * general value when general was restored. Equality, hashing and toString of both the value and
 * the builder are based on the fourteen levels.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Instances are immutable because every section field is final and set once from a Builder, so a
 * changed configuration is obtained through newBuilder, the setters and build.
 */
@SuppressWarnings("HardcodedFileSeparator")
public class SipNodeDetailLevels
{
    /**
     * Built from a fresh Builder, so every section is LOW; isDefault compares against this
     * instance.
     */
    private static final SipNodeDetailLevels DEFAULT_INSTANCE = new SipNodeDetailLevels(Builder.newInstance());

    /**
     * Each section field must be non-null, because hashCode and equals call methods on every field
     * without a null check; the Builder's LOW defaults and the argument checks in its setters
     * guard this.
     */
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel pathReplacement;
    private final DetailLevel rewritingAndMapping;
    private final DetailLevel mapPriority;
    private final DetailLevel mapStatus;
    private final DetailLevel baseRoutes;
    private final DetailLevel registrar;
    private final DetailLevel registrarPolicy;
    private final DetailLevel redirect;
    private final DetailLevel callTransfer;
    private final DetailLevel elin;
    private final DetailLevel replication;

    /**
     * Cached result of hashCode, where 0 means not yet computed; it is the only non-final field,
     * and since the levels never change, a recomputation yields the same number.
     */
    private int hash;

    public static SipNodeDetailLevels getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; see Builder.restore for how sections missing
     * from the store are filled.
     */
    public static SipNodeDetailLevels restore(PbStore store)
    {
        return Builder.restore(store)
                .build();
    }

    /**
     * Copies the builder's current values; later setter calls on the builder do not reach this
     * instance because each field here is assigned once.
     */
    private SipNodeDetailLevels(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        pathReplacement = builder.pathReplacement;
        rewritingAndMapping = builder.rewritingAndMapping;
        mapPriority = builder.mapPriority;
        mapStatus = builder.mapStatus;
        baseRoutes = builder.baseRoutes;
        registrar = builder.registrar;
        registrarPolicy = builder.registrarPolicy;
        redirect = builder.redirect;
        callTransfer = builder.callTransfer;
        elin = builder.elin;
        replication = builder.replication;
    }

    public DetailLevel getGeneral()
    {
        return general;
    }

    public DetailLevel getObject()
    {
        return object;
    }

    public DetailLevel getSettings()
    {
        return settings;
    }

    public DetailLevel getPathReplacement()
    {
        return pathReplacement;
    }

    public DetailLevel getRewritingAndMapping()
    {
        return rewritingAndMapping;
    }

    public DetailLevel getMapPriority()
    {
        return mapPriority;
    }

    public DetailLevel getMapStatus()
    {
        return mapStatus;
    }

    public DetailLevel getBaseRoutes()
    {
        return baseRoutes;
    }

    public DetailLevel getRegistrar()
    {
        return registrar;
    }

    public DetailLevel getRegistrarPolicy()
    {
        return registrarPolicy;
    }

    public DetailLevel getRedirect()
    {
        return redirect;
    }

    public DetailLevel getCallTransfer()
    {
        return callTransfer;
    }

    public DetailLevel getElin()
    {
        return elin;
    }

    public DetailLevel getReplication()
    {
        return replication;
    }

    /**
     * True when every section equals the corresponding section of DEFAULT_INSTANCE, that is, when
     * all fourteen are LOW.
     */
    public boolean isDefault()
    {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * The addresses come from Values, which Builder.restore reads as well, so writing and reading
     * use the same keys for each section.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.PATH_REPLACEMENT.getAddress(), pathReplacement);
        storeBuilder.setValue(Values.REWRITING_AND_MAPPING.getAddress(), rewritingAndMapping);
        storeBuilder.setValue(Values.MAP_PRIORITY.getAddress(), mapPriority);
        storeBuilder.setValue(Values.MAP_STATUS.getAddress(), mapStatus);
        storeBuilder.setValue(Values.BASE_ROUTES.getAddress(), baseRoutes);
        storeBuilder.setValue(Values.REGISTRAR.getAddress(), registrar);
        storeBuilder.setValue(Values.REGISTRAR_POLICY.getAddress(), registrarPolicy);
        storeBuilder.setValue(Values.REDIRECT.getAddress(), redirect);
        storeBuilder.setValue(Values.CALL_TRANSFER.getAddress(), callTransfer);
        storeBuilder.setValue(Values.ELIN.getAddress(), elin);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        return storeBuilder.build();
    }

    /**
     * Starts a builder pre-filled with this instance's levels, so a modified copy can be built
     * while this instance stays unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // A computed hash that happens to be 0 cannot be told apart from "not computed", so such
        // an instance recomputes on every call, always getting the same result.
        int result = hash;
        if (result == 0)
        {
            // Polynomial hash: each step multiplies the running value by 31 and adds the next
            // field's hash, with int overflow wrapping silently; field order matters, so swapping
            // two sections' values generally changes the result.
            final int prime = 31;

            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + pathReplacement.hashCode();
            result = prime * result + rewritingAndMapping.hashCode();
            result = prime * result + mapPriority.hashCode();
            result = prime * result + mapStatus.hashCode();
            result = prime * result + baseRoutes.hashCode();
            result = prime * result + registrar.hashCode();
            result = prime * result + registrarPolicy.hashCode();
            result = prime * result + redirect.hashCode();
            result = prime * result + callTransfer.hashCode();
            result = prime * result + elin.hashCode();
            result = prime * result + replication.hashCode();
            // Stored only after all fourteen fields are folded in, so hash never holds a partial
            // value.
            hash = result;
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
        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof SipNodeDetailLevels))
        {
            return false;
        }
        final SipNodeDetailLevels other = (SipNodeDetailLevels) obj;
        // Cheap early exit: equal objects always have equal hashes, so two cached hashes that
        // differ prove inequality; the check is skipped while either side has not computed its
        // hash.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        // Sections are compared in declaration order, and the first one that differs ends the
        // check.
        if (!general.equals(other.general))
        {
            return false;
        }
        if (!object.equals(other.object))
        {
            return false;
        }
        if (!settings.equals(other.settings))
        {
            return false;
        }
        if (!pathReplacement.equals(other.pathReplacement))
        {
            return false;
        }
        if (!rewritingAndMapping.equals(other.rewritingAndMapping))
        {
            return false;
        }
        if (!mapPriority.equals(other.mapPriority))
        {
            return false;
        }
        if (!mapStatus.equals(other.mapStatus))
        {
            return false;
        }
        if (!baseRoutes.equals(other.baseRoutes))
        {
            return false;
        }
        if (!registrar.equals(other.registrar))
        {
            return false;
        }
        if (!registrarPolicy.equals(other.registrarPolicy))
        {
            return false;
        }
        if (!redirect.equals(other.redirect))
        {
            return false;
        }
        if (!callTransfer.equals(other.callTransfer))
        {
            return false;
        }
        if (!elin.equals(other.elin))
        {
            return false;
        }
        if (!replication.equals(other.replication))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The text form is that of the PbStore, so it shows the same addresses and values that
        // store writes.
        return store().toString();
    }

    /**
     * Mutable companion of the value type: setters return this for chaining, and build may be
     * called repeatedly, each call producing a new immutable instance.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(SipNodeDetailLevels source)
        {
            return new Builder(source);
        }

        /**
         * Reads every section from the store and applies only those for which
         * DetailLevel.fromString yields a value; every other section keeps what the builder
         * already holds.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starts from the all-LOW defaults.
            Builder builder = newInstance();

            // General must be restored first because setGeneral overwrites every other section,
            // and applying it later would erase the specific values read below; for example, a
            // store with general set to X and no usable object entry restores object as X, not
            // LOW.
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent())
            {
                builder.setGeneral(general.get());
            }

            // This and each following section override only their own field, on top of the general
            // value.
            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent())
            {
                builder.setObject(object.get());
            }

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent())
            {
                builder.setSettings(settings.get());
            }

            PbOptional<DetailLevel> pathReplacement =
                    DetailLevel.fromString(store.getValue(Values.PATH_REPLACEMENT.getAddress()));
            if (pathReplacement.isPresent())
            {
                builder.setPathReplacement(pathReplacement.get());
            }

            PbOptional<DetailLevel> rewritingAndMapping =
                    DetailLevel.fromString(store.getValue(Values.REWRITING_AND_MAPPING.getAddress()));
            if (rewritingAndMapping.isPresent())
            {
                builder.setRewritingAndMapping(rewritingAndMapping.get());
            }

            PbOptional<DetailLevel> mapPriority =
                    DetailLevel.fromString(store.getValue(Values.MAP_PRIORITY.getAddress()));
            if (mapPriority.isPresent())
            {
                builder.setMapPriority(mapPriority.get());
            }

            PbOptional<DetailLevel> mapStatus = DetailLevel.fromString(store.getValue(Values.MAP_STATUS.getAddress()));
            if (mapStatus.isPresent())
            {
                builder.setMapStatus(mapStatus.get());
            }

            PbOptional<DetailLevel> baseRoutes = DetailLevel.fromString(store.getValue(Values.BASE_ROUTES.getAddress()));
            if (baseRoutes.isPresent())
            {
                builder.setBaseRoutes(baseRoutes.get());
            }

            PbOptional<DetailLevel> registrar = DetailLevel.fromString(store.getValue(Values.REGISTRAR.getAddress()));
            if (registrar.isPresent())
            {
                builder.setRegistrar(registrar.get());
            }

            PbOptional<DetailLevel> registrarPolicy =
                    DetailLevel.fromString(store.getValue(Values.REGISTRAR_POLICY.getAddress()));
            if (registrarPolicy.isPresent())
            {
                builder.setRegistrarPolicy(registrarPolicy.get());
            }

            PbOptional<DetailLevel> redirect = DetailLevel.fromString(store.getValue(Values.REDIRECT.getAddress()));
            if (redirect.isPresent())
            {
                builder.setRedirect(redirect.get());
            }

            PbOptional<DetailLevel> callTransfer = DetailLevel.fromString(store.getValue(Values.CALL_TRANSFER.getAddress()));
            if (callTransfer.isPresent())
            {
                builder.setCallTransfer(callTransfer.get());
            }

            PbOptional<DetailLevel> elin = DetailLevel.fromString(store.getValue(Values.ELIN.getAddress()));
            if (elin.isPresent())
            {
                builder.setElin(elin.get());
            }

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent())
            {
                builder.setReplication(replication.get());
            }

            // Returned unbuilt so callers can still adjust levels before calling build.
            return builder;
        }

        /**
         * Defaults for a new builder; DEFAULT_INSTANCE, and therefore isDefault, depend on all of
         * these being LOW.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel pathReplacement = DetailLevel.LOW;
        private DetailLevel rewritingAndMapping = DetailLevel.LOW;
        private DetailLevel mapPriority = DetailLevel.LOW;
        private DetailLevel mapStatus = DetailLevel.LOW;
        private DetailLevel baseRoutes = DetailLevel.LOW;
        private DetailLevel registrar = DetailLevel.LOW;
        private DetailLevel registrarPolicy = DetailLevel.LOW;
        private DetailLevel redirect = DetailLevel.LOW;
        private DetailLevel callTransfer = DetailLevel.LOW;
        private DetailLevel elin = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder()
        {
        }

        /**
         * Copies the fields directly rather than through setGeneral, so sections whose level
         * differs from general are kept.
         */
        private Builder(SipNodeDetailLevels source)
        {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            pathReplacement = source.pathReplacement;
            rewritingAndMapping = source.rewritingAndMapping;
            mapPriority = source.mapPriority;
            mapStatus = source.mapStatus;
            baseRoutes = source.baseRoutes;
            registrar = source.registrar;
            registrarPolicy = source.registrarPolicy;
            redirect = source.redirect;
            callTransfer = source.callTransfer;
            elin = source.elin;
            replication = source.replication;
        }

        public DetailLevel getGeneral()
        {
            return general;
        }

        // The general level is also applied to every other section.
        public Builder setGeneral(DetailLevel general)
        {
            PbArguments.checkNotNull(general, "general");
            // Call order matters: setObject(A) then setGeneral(B) leaves object at B, while
            // setGeneral(B) then setObject(A) leaves object at A and every other section at B.
            this.general = general;
            this.object = general;
            this.settings = general;
            this.pathReplacement = general;
            this.rewritingAndMapping = general;
            this.mapPriority = general;
            this.mapStatus = general;
            this.baseRoutes = general;
            this.registrar = general;
            this.registrarPolicy = general;
            this.redirect = general;
            this.callTransfer = general;
            this.elin = general;
            this.replication = general;
            return this;
        }

        public DetailLevel getObject()
        {
            return object;
        }

        /**
         * Changes only this section; general and the other sections are left as they are.
         */
        public Builder setObject(DetailLevel object)
        {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public DetailLevel getSettings()
        {
            return settings;
        }

        public Builder setSettings(DetailLevel settings)
        {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public DetailLevel getPathReplacement()
        {
            return pathReplacement;
        }

        public Builder setPathReplacement(DetailLevel pathReplacement)
        {
            PbArguments.checkNotNull(pathReplacement, "pathReplacement");
            this.pathReplacement = pathReplacement;
            return this;
        }

        public DetailLevel getRewritingAndMapping()
        {
            return rewritingAndMapping;
        }

        public Builder setRewritingAndMapping(DetailLevel rewritingAndMapping)
        {
            PbArguments.checkNotNull(rewritingAndMapping, "rewritingAndMapping");
            this.rewritingAndMapping = rewritingAndMapping;
            return this;
        }

        public DetailLevel getMapPriority()
        {
            return mapPriority;
        }

        public Builder setMapPriority(DetailLevel mapPriority)
        {
            PbArguments.checkNotNull(mapPriority, "mapPriority");
            this.mapPriority = mapPriority;
            return this;
        }

        public DetailLevel getMapStatus()
        {
            return mapStatus;
        }

        public Builder setMapStatus(DetailLevel mapStatus)
        {
            PbArguments.checkNotNull(mapStatus, "mapStatus");
            this.mapStatus = mapStatus;
            return this;
        }

        public DetailLevel getBaseRoutes()
        {
            return baseRoutes;
        }

        public Builder setBaseRoutes(DetailLevel baseRoutes)
        {
            PbArguments.checkNotNull(baseRoutes, "baseRoutes");
            this.baseRoutes = baseRoutes;
            return this;
        }

        public DetailLevel getRegistrar()
        {
            return registrar;
        }

        public Builder setRegistrar(DetailLevel registrar)
        {
            PbArguments.checkNotNull(registrar, "registrar");
            this.registrar = registrar;
            return this;
        }

        public DetailLevel getRegistrarPolicy()
        {
            return registrarPolicy;
        }

        public Builder setRegistrarPolicy(DetailLevel registrarPolicy)
        {
            PbArguments.checkNotNull(registrarPolicy, "registrarPolicy");
            this.registrarPolicy = registrarPolicy;
            return this;
        }

        public DetailLevel getRedirect()
        {
            return redirect;
        }

        public Builder setRedirect(DetailLevel redirect)
        {
            PbArguments.checkNotNull(redirect, "redirect");
            this.redirect = redirect;
            return this;
        }

        public DetailLevel getCallTransfer()
        {
            return callTransfer;
        }

        public Builder setCallTransfer(DetailLevel callTransfer)
        {
            PbArguments.checkNotNull(callTransfer, "callTransfer");
            this.callTransfer = callTransfer;
            return this;
        }

        public DetailLevel getElin()
        {
            return elin;
        }

        public Builder setElin(DetailLevel elin)
        {
            PbArguments.checkNotNull(elin, "elin");
            this.elin = elin;
            return this;
        }

        public DetailLevel getReplication()
        {
            return replication;
        }

        public Builder setReplication(DetailLevel replication)
        {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        /**
         * Creates a new instance on each call; the builder stays usable, and further changes do
         * not affect instances already built.
         */
        public SipNodeDetailLevels build()
        {
            return new SipNodeDetailLevels(this);
        }

        /**
         * Snapshots the current values through build, then stores that snapshot.
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Hashes the current content, so the value changes whenever a setter changes a field; a
         * builder used as a hash key must not be modified while it is stored.
         */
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
            // Two builders are equal when they would build equal instances, even if they are
            // different objects.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Maps each section to its store address, built from the key string given here; restore reads
     * the same addresses, so a store written under an older key restores that section as LOW or as
     * the general value.
     */
    private enum Values
            implements PbStoreField
    {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        PATH_REPLACEMENT("pathReplacement"),
        REWRITING_AND_MAPPING("rewritingAndMapping"),
        MAP_PRIORITY("mapPriority"),
        MAP_STATUS("mapStatus"),
        BASE_ROUTES("baseRoutes"),
        REGISTRAR("registrar"),
        REGISTRAR_POLICY("registrarPolicy"),
        REDIRECT("redirect"),
        CALL_TRANSFER("callTransfer"),
        ELIN("elin"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        /**
         * One address per constant is created when the enum is initialised, and every store and
         * restore call reuses it.
         */
        private Values(String address)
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
}
