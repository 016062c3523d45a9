/*
 * Holds six module entries as one immutable value and converts them to and from a PbStore tree and
 * a JsonObject. Instances are made only through the nested Builder: a new Builder fills every
 * entry with UserExperienceProgramModuleData's default instance, Builder.restore overwrites
 * entries whose sub-store is found, and build() copies the six references into a new object. The
 * Stores enum supplies the address for each entry, and store(), toJsonObject() and Builder.restore
 * all use it, so one address serves as both store path and JSON key. hashCode is computed lazily
 * and cached in the hash field, and equals uses that cache to reject unequal objects early.
 */
package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @DefinedBy ANFE
 *
 */
public final class UserExperienceProgramModulesData {
    
    // static
    
    private static final UserExperienceProgramModulesData DEFAULT_INSTANCE
        = new UserExperienceProgramModulesData(Builder.newInstance());
    
    /**
     * Returns one shared instance, created at class initialisation from an untouched Builder, so
     * each of its six entries is UserExperienceProgramModuleData's default instance.
     */
    public static UserExperienceProgramModulesData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Delegates to Builder.restore and builds at once, so a store lacking some module sub-stores
     * still gives a complete object with defaults in those places.
     */
    public static UserExperienceProgramModulesData restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * @DefinedBy ANFE
     *
     */
    private enum Stores implements PbStoreField {
        /**
         * Each string is the sub-store address written by store(), looked up by Builder.restore
         * and used as the key in toJsonObject(); changing one means data saved under the old
         * address no longer restores into that entry, which then keeps its default.
         */
        ANYNODE("anynode"),
        ANYNODEAD("anynodead"),
        ANYNODEFE("anynodefe"),
        ANYNODEMON("anynodemon"),
        ANYNODETR("anynodetr"),
        ANYNODEUCMA("anynodeucma");
        
        private final PbStoreAddress address;
        
        /**
         * Runs once per constant when the enum is initialised, so each address object is created
         * once and reused by every store, restore and JSON call.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    // fields
    private final UserExperienceProgramModuleData anynode;
    private final UserExperienceProgramModuleData anynodead;
    private final UserExperienceProgramModuleData anynodefe;
    private final UserExperienceProgramModuleData anynodemon;
    private final UserExperienceProgramModuleData anynodetr;
    private final UserExperienceProgramModuleData anynodeucma;
    
    // cached
    private int hash;
    
    /**
     * Copies the builder's six references without copying the values; since every Builder setter
     * checks for null, the methods below call into the fields without null checks of their own.
     */
    private UserExperienceProgramModulesData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.anynode = builder.anynode;
        this.anynodead = builder.anynodead;
        this.anynodefe = builder.anynodefe;
        this.anynodemon = builder.anynodemon;
        this.anynodetr = builder.anynodetr;
        this.anynodeucma = builder.anynodeucma;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynode
     */
    public UserExperienceProgramModuleData getAnynode() {
        return this.anynode;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynodead
     */
    public UserExperienceProgramModuleData getAnynodead() {
        return this.anynodead;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynodefe
     */
    public UserExperienceProgramModuleData getAnynodefe() {
        return this.anynodefe;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynodemon
     */
    public UserExperienceProgramModuleData getAnynodemon() {
        return this.anynodemon;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynodetr
     */
    public UserExperienceProgramModuleData getAnynodetr() {
        return this.anynodetr;
    }
    
    /**
     * @return UserExperienceProgramModuleData anynodeucma
     */
    public UserExperienceProgramModuleData getAnynodeucma() {
        return this.anynodeucma;
    }
    
    /**
     * @return JsonObject
     */
    public JsonObject toJsonObject() {
        // Puts each module's own JSON under the text of its store address, in the fixed order of
        // the Stores constants, so the JSON keys match the store layout.
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        builder.putObject(Stores.ANYNODE.getAddress().toString(), this.anynode.toJsonObject());
        builder.putObject(Stores.ANYNODEAD.getAddress().toString(), this.anynodead.toJsonObject());
        builder.putObject(Stores.ANYNODEFE.getAddress().toString(), this.anynodefe.toJsonObject());
        builder.putObject(Stores.ANYNODEMON.getAddress().toString(), this.anynodemon.toJsonObject());
        builder.putObject(Stores.ANYNODETR.getAddress().toString(), this.anynodetr.toJsonObject());
        builder.putObject(Stores.ANYNODEUCMA.getAddress().toString(), this.anynodeucma.toJsonObject());
        return builder.build();
    }
    
    /**
     * @return Store
     */
    public PbStore store() {
        // Writes each module's own store as a sub-store under its address; Builder.restore reads
        // the same six addresses, so restore(x.store()) rebuilds the same entries as far as each
        // module's restore mirrors its store.
        PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setStore(Stores.ANYNODE.getAddress(), this.anynode.store());
        builder.setStore(Stores.ANYNODEAD.getAddress(), this.anynodead.store());
        builder.setStore(Stores.ANYNODEFE.getAddress(), this.anynodefe.store());
        builder.setStore(Stores.ANYNODEMON.getAddress(), this.anynodemon.store());
        builder.setStore(Stores.ANYNODETR.getAddress(), this.anynodetr.store());
        builder.setStore(Stores.ANYNODEUCMA.getAddress(), this.anynodeucma.store());
        return builder.build();
    }
    
    /**
     * @return UserExperienceProgramModulesData.Builder
     */
    public Builder newBuilder() {
        // The builder starts from this object's six references; changing the builder later leaves
        // this immutable object untouched.
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // A cached 0 means not yet computed, so a result that comes out as 0 is simply recomputed
        // on each call. Each step multiplies by 31 and adds the next module hash, in field order;
        // for example, if all six module hashes were 0 the result would be 31^6 = 887503681.
        int value = this.hash;
        if (0 == value) {
            final int radix = 31;
            value = 1;
            value = radix * value + this.anynode.hashCode();
            value = radix * value + this.anynodead.hashCode();
            value = radix * value + this.anynodefe.hashCode();
            value = radix * value + this.anynodemon.hashCode();
            value = radix * value + this.anynodetr.hashCode();
            value = radix * value + this.anynodeucma.hashCode();
            this.hash = value;
        }
        return value;
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserExperienceProgramModulesData)) {
            return false;
        }
        UserExperienceProgramModulesData tmp = (UserExperienceProgramModulesData) other;
        // The shortcut is used only when both hashes are already cached; equal objects must have
        // equal hashes, so two different cached values prove inequality without comparing any
        // module.
        if ((0 != this.hash) && (0 != tmp.hash) && (this.hash != tmp.hash)) {
            return false;
        }
        if ( ! this.anynode.equals(tmp.anynode)) {
            return false;
        }
        if ( ! this.anynodead.equals(tmp.anynodead)) {
            return false;
        }
        if ( ! this.anynodefe.equals(tmp.anynodefe)) {
            return false;
        }
        if ( ! this.anynodemon.equals(tmp.anynodemon)) {
            return false;
        }
        if ( ! this.anynodetr.equals(tmp.anynodetr)) {
            return false;
        }
        if ( ! this.anynodeucma.equals(tmp.anynodeucma)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Renders the store form, so the text shows exactly what store() would persist; the store
        // is rebuilt on every call.
        return store().toString();
    }
    
    /**
     * @DefinedBy ANFE
     *
     */
    public static final class Builder {
        
        // static
        
        public static Builder newInstance() {
            // Starts from all default module entries; calling build() without any setter gives an
            // object equal to the default instance, provided module equality holds for identical
            // defaults.
            return new Builder();
        }
        
        public static Builder copyOf(UserExperienceProgramModulesData source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            // Each of the six addresses is looked up on its own: a present sub-store replaces that
            // entry through UserExperienceProgramModuleData.restore, and an absent one leaves the
            // default in place. Addresses other than these six are not read.
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = Builder.newInstance();
            
            PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
            if (anynodeStore.isPresent()) {
                builder.setAnynode(UserExperienceProgramModuleData.restore(anynodeStore.get()));
            }
            PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
            if (anynodeadStore.isPresent()) {
                builder.setAnynodead(UserExperienceProgramModuleData.restore(anynodeadStore.get()));
            }
            PbOptional<PbStore> anynodefeStore = store.getStore(Stores.ANYNODEFE.getAddress());
            if (anynodefeStore.isPresent()) {
                builder.setAnynodefe(UserExperienceProgramModuleData.restore(anynodefeStore.get()));
            }
            PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
            if (anynodemonStore.isPresent()) {
                builder.setAnynodemon(UserExperienceProgramModuleData.restore(anynodemonStore.get()));
            }
            PbOptional<PbStore> anynodetrStore = store.getStore(Stores.ANYNODETR.getAddress());
            if (anynodetrStore.isPresent()) {
                builder.setAnynodetr(UserExperienceProgramModuleData.restore(anynodetrStore.get()));
            }
            PbOptional<PbStore> anynodeucmaStore = store.getStore(Stores.ANYNODEUCMA.getAddress());
            if (anynodeucmaStore.isPresent()) {
                builder.setAnynodeucma(UserExperienceProgramModuleData.restore(anynodeucmaStore.get()));
            }
            return builder;
        }
        
        // fields
        private UserExperienceProgramModuleData anynode;
        private UserExperienceProgramModuleData anynodead;
        private UserExperienceProgramModuleData anynodefe;
        private UserExperienceProgramModuleData anynodemon;
        private UserExperienceProgramModuleData anynodetr;
        private UserExperienceProgramModuleData anynodeucma;
        
        /**
         * Filling every entry with a default here lets build() be called at any time without
         * producing null fields.
         */
        private Builder() {
            this.anynode = UserExperienceProgramModuleData.getDefaultInstance();
            this.anynodead = UserExperienceProgramModuleData.getDefaultInstance();
            this.anynodefe = UserExperienceProgramModuleData.getDefaultInstance();
            this.anynodemon = UserExperienceProgramModuleData.getDefaultInstance();
            this.anynodetr = UserExperienceProgramModuleData.getDefaultInstance();
            this.anynodeucma = UserExperienceProgramModuleData.getDefaultInstance();
        }
        
        /**
         * The source's fields passed its own builder's null checks, so copying them unchecked
         * keeps the non-null rule.
         */
        private Builder(UserExperienceProgramModulesData source) {
            PbArguments.checkNotNull(source, "source");
            
            this.anynode = source.anynode;
            this.anynodead = source.anynodead;
            this.anynodefe = source.anynodefe;
            this.anynodemon = source.anynodemon;
            this.anynodetr = source.anynodetr;
            this.anynodeucma = source.anynodeucma;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynode() {
            return this.anynode;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynode(UserExperienceProgramModuleData value) {
            // Each setter checks for null with the field's name as the label, which is what lets
            // the built object use its fields without checking.
            PbArguments.checkNotNull(value, "anynode");
            
            this.anynode = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynodead() {
            return this.anynodead;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynodead(UserExperienceProgramModuleData value) {
            PbArguments.checkNotNull(value, "anynodead");
            
            this.anynodead = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynodefe() {
            return this.anynodefe;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynodefe(UserExperienceProgramModuleData value) {
            PbArguments.checkNotNull(value, "anynodefe");
            
            this.anynodefe = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynodemon() {
            return this.anynodemon;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynodemon(UserExperienceProgramModuleData value) {
            PbArguments.checkNotNull(value, "anynodemon");
            
            this.anynodemon = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynodetr() {
            return this.anynodetr;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynodetr(UserExperienceProgramModuleData value) {
            PbArguments.checkNotNull(value, "anynodetr");
            
            this.anynodetr = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModuleData
         */
        public UserExperienceProgramModuleData getAnynodeucma() {
            return this.anynodeucma;
        }
        
        /**
         * @param value
         *            UserExperienceProgramModuleData
         * @return Builder
         */
        public Builder setAnynodeucma(UserExperienceProgramModuleData value) {
            PbArguments.checkNotNull(value, "anynodeucma");
            
            this.anynodeucma = value;
            return this;
        }
        
        /**
         * @return UserExperienceProgramModulesData
         */
        public UserExperienceProgramModulesData build() {
            // Creates a new immutable object on each call; the builder can keep being changed
            // afterwards without affecting objects already built.
            return new UserExperienceProgramModulesData(this);
        }
        
        /**
         * @return Store
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a fresh snapshot on every call, so the result follows the builder's current
            // entries and changes after any setter; a builder used as a hash key is lost once it
            // is changed.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Builder)) {
                return false;
            }
            Builder tmp = (Builder) other;
            // Two builders are equal when their built snapshots are equal, i.e. when they hold
            // equal modules; a builder is never equal to a built UserExperienceProgramModulesData
            // because of the instanceof check.
            return build().equals(tmp.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
