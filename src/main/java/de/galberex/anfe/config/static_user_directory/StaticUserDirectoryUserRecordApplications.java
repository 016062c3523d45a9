/*
 * Holds one user's per-application records: up to five known applications, each in its own
 * optional typed field, plus a table of records under any other application name. It converts
 * between three forms: a PbStore, a JsonObject and a UsrtUserRecordApplicationTable. Every read
 * path (fromJson, restore, fromXzwo) fills a Builder and then calls build, and every write path
 * walks the same five fields and then the extra table. The address strings in Stores are both the
 * keys written for known applications and the keys left out of the extra table on read, so known
 * entries come back typed and other entries come back in the table. All fields are final except a
 * lazily cached hash.
 */
package de.galberex.anfe.config.static_user_directory;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.usrt.UsrtUserRecordApplication;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationTable;
import de.galberex.xzwo.usrtprovisioning.UsrtprovisioningUser;
import de.galberex.xzwo.usrtsip.UsrtsipUser;
import de.galberex.xzwo.usrttelpol.UsrttelpolUser;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregUser;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUser;

public class StaticUserDirectoryUserRecordApplications
{
    /**
     * Built from an empty builder, so all five optionals are empty and the extra table is the
     * empty instance; every call to getDefaultInstance returns this same object.
     */
    private static final StaticUserDirectoryUserRecordApplications DEFAULT_INSTANCE =
        new StaticUserDirectoryUserRecordApplications(Builder.newInstance());

    public static StaticUserDirectoryUserRecordApplications getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.fromJson; any PbRestorationException from a per-application parser
     * propagates unchanged and nothing is returned.
     */
    public static StaticUserDirectoryUserRecordApplications fromJson(JsonObject applications)
            throws PbRestorationException
    {
        return Builder.fromJson(applications).build();
    }

    public static StaticUserDirectoryUserRecordApplications restore(PbStore store)
            throws PbRestorationException
    {
        return Builder.restore(store).build();
    }

    /**
     * Goes through Builder.fromXzwo, which turns the table into a store first and then runs the
     * normal restore path.
     */
    public static StaticUserDirectoryUserRecordApplications fromXzwo(UsrtUserRecordApplicationTable applicationRecords)
            throws PbRestorationException
    {
        return Builder.fromXzwo(applicationRecords).build();
    }

    /**
     * Each constant pairs a known application with the address used for it in stores and as its
     * JSON key. Renaming an address changes the stored format and also changes which keys are
     * classed as unknown on read.
     */
    private enum Stores implements PbStoreField
    {
        USRT_SIP_USER("usrtsip"),
        USRT_TELPOL_USER("usrttelpol"),
        USRT_PROVISIONING_USER("usrtprovisioning"),
        USRT_TELSIP_REG_USER("usrttelsipreg"),
        USRTWEBRTC_USER("usrtwebrtc");

        private final PbStoreAddress address;

        private Stores(String address)
        {
            checkNotNull(address, "address");
            // The address is built once per constant, so every getAddress call returns the same
            // PbStoreAddress instance.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    private final PbOptional<UsrtsipUser> usrtsipUser;
    private final PbOptional<UsrtprovisioningUser> usrtprovisioningUser;
    private final PbOptional<UsrttelpolUser> usrttelpolUser;
    private final PbOptional<UsrttelsipregUser> usrttelsipregUser;
    private final PbOptional<UsrtwebrtcUser> usrtwebrtcUser;
    /**
     * Records whose name is not one of the Stores addresses; kept so that entries this class has
     * no typed field for are written back out rather than lost. Never null, because every builder
     * path either keeps the empty default or passes through the null-checking setter.
     */
    private final UsrtUserRecordApplicationTable unkownApplications;
    /**
     * Zero means not yet computed; hashCode fills it on first use. If the combined hash happens to
     * be 0 it is simply recomputed on each call.
     */
    private int hash;

    /**
     * Copies the builder's references as they are, so later changes to the builder do not affect
     * this instance.
     */
    private StaticUserDirectoryUserRecordApplications(Builder builder)
    {
        checkNotNull(builder, "builder");
        usrtsipUser = builder.usrtsipUser;
        usrtprovisioningUser = builder.usrtprovisioningUser;
        usrttelpolUser = builder.usrttelpolUser;
        usrttelsipregUser = builder.usrttelsipregUser;
        usrtwebrtcUser = builder.usrtwebrtcUser;
        unkownApplications = builder.unkownApplications;
    }

    public PbOptional<UsrtsipUser> getUsrtsipUser()
    {
        return usrtsipUser;
    }

    public PbOptional<UsrtprovisioningUser> getUsrtprovisioningUser()
    {
        return usrtprovisioningUser;
    }

    public PbOptional<UsrttelpolUser> getUsrttelpolUser()
    {
        return usrttelpolUser;
    }

    public PbOptional<UsrttelsipregUser> getUsrttelsipregUser()
    {
        return usrttelsipregUser;
    }

    public PbOptional<UsrtwebrtcUser> getUsrtwebrtcUser()
    {
        return usrtwebrtcUser;
    }

    public UsrtUserRecordApplicationTable getUnkownApplications()
    {
        return unkownApplications;
    }

    /**
     * Writes each present known application under its Stores address, then every extra record
     * under its own name. The telpol and telsipreg records are stored without options, so
     * storeOptions only affects the sip, provisioning and webrtc entries. The read paths never put
     * a known address into the extra table, so their keys do not overlap.
     */
    public PbStore store(PbStoreOptions storeOptions)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if(usrtsipUser.isPresent())
        {
            storeBuilder.setStore(Stores.USRT_SIP_USER.getAddress(), usrtsipUser.get().store(storeOptions));
        }
        if(usrttelpolUser.isPresent())
        {
            storeBuilder.setStore(Stores.USRT_TELPOL_USER.getAddress(), usrttelpolUser.get().store());
        }
        if(usrtprovisioningUser.isPresent())
        {
            storeBuilder.setStore(Stores.USRT_PROVISIONING_USER.getAddress(), usrtprovisioningUser.get().store(storeOptions));
        }
        if(usrttelsipregUser.isPresent())
        {
            storeBuilder.setStore(Stores.USRT_TELSIP_REG_USER.getAddress(), usrttelsipregUser.get().store());
        }
        if(usrtwebrtcUser.isPresent())
        {
            storeBuilder.setStore(Stores.USRTWEBRTC_USER.getAddress(), usrtwebrtcUser.get().store(storeOptions));
        }
        for(UsrtUserRecordApplication record : unkownApplications)
        {
            storeBuilder.setStore(record.getName().toString(), record.store());
        }
        return storeBuilder.build();
    }

    /**
     * Uses the same key strings as store(), so Builder.fromJson reads the result back into the
     * same fields. Each application has its own JSON route: sip and provisioning go through their
     * store and then toJsonObject, telpol and telsipreg use toJson(), and webrtc uses
     * toJson(storeOptions).
     */
    public JsonObject toJsonObject(PbStoreOptions storeOptions)
    {
        de.galberex.base.JsonObject.Builder jsonObjectBuilder = JsonObject.Builder.newInstance();
        if(usrtsipUser.isPresent())
        {
            jsonObjectBuilder.putObject(Stores.USRT_SIP_USER.getAddress().toString(), usrtsipUser.get().store(storeOptions).toJsonObject());
        }
        if(usrttelpolUser.isPresent())
        {
            jsonObjectBuilder.putObject(Stores.USRT_TELPOL_USER.getAddress().toString(), usrttelpolUser.get().toJson());
        }
        if(usrtprovisioningUser.isPresent())
        {
            jsonObjectBuilder.putObject(Stores.USRT_PROVISIONING_USER.getAddress().toString(), usrtprovisioningUser.get().store(storeOptions).toJsonObject());
        }
        if(usrttelsipregUser.isPresent())
        {
            jsonObjectBuilder.putObject(Stores.USRT_TELSIP_REG_USER.getAddress().toString(), usrttelsipregUser.get().toJson());
        }
        if(usrtwebrtcUser.isPresent())
        {
            jsonObjectBuilder.putObject(Stores.USRTWEBRTC_USER.getAddress().toString(), usrtwebrtcUser.get().toJson(storeOptions));
        }
        for(UsrtUserRecordApplication record : unkownApplications)
        {
            jsonObjectBuilder.putObject(record.getName().toString(), record.toJsonObject());
        }
        return jsonObjectBuilder.build();
    }

    /**
     * Emits one table entry per present application, named by that class's APPLICATION_NAME
     * constant rather than the Stores string. Option-taking stores always use
     * SERIALIZATION_INSTANCE here, whatever options other callers use. Extra records are rebuilt
     * from their own name and store, so the result has as many entries as present known
     * applications plus extra records.
     */
    public UsrtUserRecordApplicationTable toXzwo()
    {
        UsrtUserRecordApplicationTable.Builder tableBuilder = UsrtUserRecordApplicationTable.Builder.newInstance();
        if(usrtsipUser.isPresent())
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(UsrtsipUser.APPLICATION_NAME);
            appBuilder.setRecord(usrtsipUser.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
            tableBuilder.add(appBuilder.build());
        }
        if(usrttelpolUser.isPresent())
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(UsrttelpolUser.APPLICATION_NAME);
            appBuilder.setRecord(usrttelpolUser.get().store());
            tableBuilder.add(appBuilder.build());
        }
        if(usrtprovisioningUser.isPresent())
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(UsrtprovisioningUser.APPLICATION_NAME);
            appBuilder.setRecord(usrtprovisioningUser.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
            tableBuilder.add(appBuilder.build());
        }
        if(usrttelsipregUser.isPresent())
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(UsrttelsipregUser.APPLICATION_NAME);
            appBuilder.setRecord(usrttelsipregUser.get().store());
            tableBuilder.add(appBuilder.build());
        }
        if(usrtwebrtcUser.isPresent())
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(UsrtwebrtcUser.APPLICATION_NAME);
            appBuilder.setRecord(usrtwebrtcUser.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
            tableBuilder.add(appBuilder.build());
        }
        for(UsrtUserRecordApplication record : unkownApplications)
        {
            UsrtUserRecordApplication.Builder appBuilder = UsrtUserRecordApplication.Builder.newInstance(record.getName());
            appBuilder.setRecord(record.store());
            tableBuilder.add(appBuilder.build());
        }
        return tableBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values; changing it and building again
     * yields a new instance and leaves this one as it was.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Combines the six field hashes in field order with multiplier 31, starting from 1, and wraps
     * silently on overflow. For example, if every field hashed to 0, the result would be 31^6 =
     * 887503681. The value is cached in hash because the fields cannot change.
     */
    @Override
    public int hashCode()
    {
        int result = hash;
        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + usrtsipUser.hashCode();
            result = prime * result + usrtprovisioningUser.hashCode();
            result = prime * result + usrttelpolUser.hashCode();
            result = prime * result + usrttelsipregUser.hashCode();
            result = prime * result + usrtwebrtcUser.hashCode();
            result = prime * result + unkownApplications.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof StaticUserDirectoryUserRecordApplications))
        {
            return false;
        }
        StaticUserDirectoryUserRecordApplications other = (StaticUserDirectoryUserRecordApplications) obj;
        // A quick reject that applies only when both hashes are already cached: equal objects
        // always produce equal hashes, so different cached values prove the objects are unequal.
        // An uncached hash of 0 skips this test.
        if(hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        // Compares the same six fields that hashCode combines, which keeps equals and hashCode
        // consistent; the order only affects which mismatch is found first.
        if(!usrtsipUser.equals(other.usrtsipUser))
        {
            return false;
        }
        if(!usrtprovisioningUser.equals(other.usrtprovisioningUser))
        {
            return false;
        }
        if(!usrttelpolUser.equals(other.usrttelpolUser))
        {
            return false;
        }
        if(!usrttelsipregUser.equals(other.usrttelsipregUser))
        {
            return false;
        }
        if(!usrtwebrtcUser.equals(other.usrtwebrtcUser))
        {
            return false;
        }
        if(!unkownApplications.equals(other.unkownApplications))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Uses TO_STRING_INSTANCE options, so the text can differ from what store produces with
        // serialization options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable staging object for the outer class. Each field starts empty, and every setter
     * rejects a null argument through checkNotNull, so build never sees a null field.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder fromJson(JsonObject applications)
                throws PbRestorationException
        {
            // Fills the five known fields first, then scans every key for extra applications; a
            // known key that is missing leaves its field empty.
            checkNotNull(applications, "applications");
            Builder builder = newInstance();
            PbOptional<JsonObject> usrtSipUser = applications.getObject(Stores.USRT_SIP_USER.getAddress().toString());
            if(usrtSipUser.isPresent())
            {
                builder.setUsrtsipUser(UsrtsipUser.fromJson(usrtSipUser.get()));
            }
            PbOptional<JsonObject> usrtProvisioningUser = applications.getObject(Stores.USRT_PROVISIONING_USER.getAddress().toString());
            if(usrtProvisioningUser.isPresent())
            {
                builder.setUsrtprovisioningUser(UsrtprovisioningUser.fromJson(usrtProvisioningUser.get()));
            }
            PbOptional<JsonObject> usrtTelpolUser = applications.getObject(Stores.USRT_TELPOL_USER.getAddress().toString());
            if(usrtTelpolUser.isPresent())
            {
                builder.setUsrttelpolUser(UsrttelpolUser.fromJson(usrtTelpolUser.get()));
            }
            PbOptional<JsonObject> usrtTelsipRegUser = applications.getObject(Stores.USRT_TELSIP_REG_USER.getAddress().toString());
            if(usrtTelsipRegUser.isPresent())
            {
                builder.setUsrttelsipregUser(UsrttelsipregUser.fromJson(usrtTelsipRegUser.get()));
            }
            PbOptional<JsonObject> usrtwebrtcUser = applications.getObject(Stores.USRTWEBRTC_USER.getAddress().toString());
            if(usrtwebrtcUser.isPresent())
            {
                builder.setUsrtwebrtcUser(UsrtwebrtcUser.fromJson(usrtwebrtcUser.get()));
            }
            UsrtUserRecordApplicationTable.Builder unknownApplicationsBuilder = UsrtUserRecordApplicationTable.Builder.newInstance();
            // Each key that is not one of the five known addresses is a candidate extra
            // application. Its value is kept only if it is a JSON object and the key parses as an
            // application name; otherwise the entry is skipped with no error.
            for(String key : applications.keySet())
            {
                if(!key.equals(Stores.USRT_PROVISIONING_USER.getAddress().toString()) &&
                   !key.equals(Stores.USRT_SIP_USER.getAddress().toString()) &&
                   !key.equals(Stores.USRT_TELPOL_USER.getAddress().toString()) &&
                   !key.equals(Stores.USRT_TELSIP_REG_USER.getAddress().toString()) &&
                   !key.equals(Stores.USRTWEBRTC_USER.getAddress().toString()))
                {
                    PbOptional<JsonObject> unknownApplication = applications.getObject(key);
                    if(unknownApplication.isPresent())
                    {
                        // fromString returns an empty optional for a key that is not a valid
                        // application name, and that entry is then left out.
                        PbOptional<UsrtUserRecordApplicationName> unknownApplicationName = UsrtUserRecordApplicationName.fromString(key.toString());
                        if(unknownApplicationName.isPresent())
                        {
                            unknownApplicationsBuilder.add(UsrtUserRecordApplication.fromJson(unknownApplicationName.get(), unknownApplication.get()));
                        }
                    }
                }
            }
            // The extra table is set even when it is empty, so calling fromJson on an object with
            // only known keys gives the empty table.
            builder.setUnkownApplications(unknownApplicationsBuilder.build());
            return builder;
        }

        public static Builder copyOf(StaticUserDirectoryUserRecordApplications source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
                throws PbRestorationException
        {
            // Mirrors fromJson, reading nested stores by PbStoreAddress instead of JSON keys.
            checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<PbStore> usrtsipUserStore = store.getStore(Stores.USRT_SIP_USER.getAddress());
            if(usrtsipUserStore.isPresent())
            {
                builder.setUsrtsipUser(UsrtsipUser.restore(usrtsipUserStore.get()));
            }
            PbOptional<PbStore> userUsrtprovisioningUserStore = store.getStore(Stores.USRT_PROVISIONING_USER.getAddress());
            if(userUsrtprovisioningUserStore.isPresent())
            {
                builder.setUsrtprovisioningUser(UsrtprovisioningUser.restore(userUsrtprovisioningUserStore.get()));
            }
            PbOptional<PbStore> usrttelpolUserStore = store.getStore(Stores.USRT_TELPOL_USER.getAddress());
            if(usrttelpolUserStore.isPresent())
            {
                builder.setUsrttelpolUser(UsrttelpolUser.restore(usrttelpolUserStore.get()));
            }
            PbOptional<PbStore> usrttelsipregUserStore = store.getStore(Stores.USRT_TELSIP_REG_USER.getAddress());
            if(usrttelsipregUserStore.isPresent())
            {
                builder.setUsrttelsipregUser(UsrttelsipregUser.restore(usrttelsipregUserStore.get()));
            }
            PbOptional<PbStore> usrtwebrtcUserStore = store.getStore(Stores.USRTWEBRTC_USER.getAddress());
            if(usrtwebrtcUserStore.isPresent())
            {
                builder.setUsrtwebrtcUser(UsrtwebrtcUser.restore(usrtwebrtcUserStore.get()));
            }
            UsrtUserRecordApplicationTable.Builder unknownApplicationsBuilder = UsrtUserRecordApplicationTable.Builder.newInstance();
            // Any address other than the five known ones becomes an extra record, but only if it
            // holds a nested store and its string form parses as an application name; everything
            // else is skipped.
            for(PbStoreAddress address : store.addresses())
            {
                if(!address.equals(Stores.USRT_PROVISIONING_USER.getAddress()) &&
                   !address.equals(Stores.USRT_SIP_USER.getAddress()) &&
                   !address.equals(Stores.USRT_TELPOL_USER.getAddress()) &&
                   !address.equals(Stores.USRT_TELSIP_REG_USER.getAddress()) &&
                   !address.equals(Stores.USRTWEBRTC_USER.getAddress()))
                {
                    PbOptional<PbStore> unknownApplication = store.getStore(address);
                    if(unknownApplication.isPresent())
                    {
                        PbOptional<UsrtUserRecordApplicationName> unknownApplicationName = UsrtUserRecordApplicationName.fromString(address.toString());
                        if(unknownApplicationName.isPresent())
                        {
                            unknownApplicationsBuilder.add(UsrtUserRecordApplication.restore(unknownApplicationName.get(), unknownApplication.get()));
                        }
                    }
                }
            }
            // Replaces the extra table with what the scan found, which may be empty.
            builder.setUnkownApplications(unknownApplicationsBuilder.build());
            return builder;
        }

        public static Builder fromXzwo(UsrtUserRecordApplicationTable applicationRecords)
                throws PbRestorationException
        {
            // Reuses restore by converting the table to its PbStore form. Table entries whose
            // names match Stores addresses therefore land in typed fields, and the rest go to the
            // extra table. A null table throws NullPointerException at the store() call.
            return restore(applicationRecords.store());
        }

        /**
         * All optionals start empty, matching the default instance.
         */
        private PbOptional<UsrttelsipregUser> usrttelsipregUser = PbOptional.empty();
        private PbOptional<UsrttelpolUser> usrttelpolUser = PbOptional.empty();
        private PbOptional<UsrtprovisioningUser> usrtprovisioningUser = PbOptional.empty();
        private PbOptional<UsrtsipUser> usrtsipUser = PbOptional.empty();
        private PbOptional<UsrtwebrtcUser> usrtwebrtcUser = PbOptional.empty();
        private UsrtUserRecordApplicationTable unkownApplications =
            UsrtUserRecordApplicationTable.getEmptyInstance();

        private Builder() {}

        /**
         * Shares the source's references. Setters replace whole fields, so the source instance is
         * never changed through this builder.
         */
        private Builder(StaticUserDirectoryUserRecordApplications source)
        {
            checkNotNull(source, "source");
            usrtsipUser = source.usrtsipUser;
            usrtprovisioningUser = source.usrtprovisioningUser;
            usrttelpolUser = source.usrttelpolUser;
            usrttelsipregUser = source.usrttelsipregUser;
            usrtwebrtcUser = source.usrtwebrtcUser;
            unkownApplications = source.unkownApplications;
        }

        /**
         * Each call creates a new instance from the current values; the builder stays usable
         * afterwards.
         */
        public StaticUserDirectoryUserRecordApplications build()
        {
            return new StaticUserDirectoryUserRecordApplications(this);
        }

        public PbOptional<UsrttelsipregUser> getUsrttelsipregUser()
        {
            return usrttelsipregUser;
        }

        /**
         * Accepts an empty optional, which clears the entry so nothing is written for this
         * application.
         */
        public Builder setUsrttelsipregUser(PbOptional<UsrttelsipregUser> usrttelsipregUser)
        {
            checkNotNull(usrttelsipregUser, "usrttelsipregUser");
            this.usrttelsipregUser = usrttelsipregUser;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of and then goes through the
         * null-checking setter above.
         */
        public Builder setUsrttelsipregUser(UsrttelsipregUser usrttelsipregUser)
        {
            return setUsrttelsipregUser(PbOptional.of(usrttelsipregUser));
        }

        public PbOptional<UsrttelpolUser> getUsrttelpolUser()
        {
            return usrttelpolUser;
        }

        /**
         * Same contract as the other optional setters: null is rejected, and an empty optional
         * removes the entry.
         */
        public Builder setUsrttelpolUser(PbOptional<UsrttelpolUser> usrttelpolUser)
        {
            checkNotNull(usrttelpolUser, "usrttelpolUser");
            this.usrttelpolUser = usrttelpolUser;
            return this;
        }

        public Builder setUsrttelpolUser(UsrttelpolUser usrttelpolUser)
        {
            return setUsrttelpolUser(PbOptional.of(usrttelpolUser));
        }

        public PbOptional<UsrtprovisioningUser> getUsrtprovisioningUser()
        {
            return usrtprovisioningUser;
        }

        /**
         * The parameter name differs from the field, so the assignment does not need this.
         */
        public Builder setUsrtprovisioningUser(PbOptional<UsrtprovisioningUser> userUsrtprovisioningUser)
        {
            checkNotNull(userUsrtprovisioningUser, "userUsrtprovisioningUser");
            usrtprovisioningUser = userUsrtprovisioningUser;
            return this;
        }

        public Builder setUsrtprovisioningUser(UsrtprovisioningUser userUsrtprovisioningUser)
        {
            return setUsrtprovisioningUser(PbOptional.of(userUsrtprovisioningUser));
        }

        public PbOptional<UsrtsipUser> getUsrtsipUser()
        {
            return usrtsipUser;
        }

        /**
         * Passing an empty optional here removes the sip entry from every output form.
         */
        public Builder setUsrtsipUser(PbOptional<UsrtsipUser> usrtsipUser)
        {
            checkNotNull(usrtsipUser, "usrtsipUser");
            this.usrtsipUser = usrtsipUser;
            return this;
        }

        public Builder setUsrtsipUser(UsrtsipUser usrtsipUser)
        {
            return setUsrtsipUser(PbOptional.of(usrtsipUser));
        }

        public PbOptional<UsrtwebrtcUser> getUsrtwebrtcUser()
        {
            return usrtwebrtcUser;
        }

        /**
         * Null is rejected; an empty optional removes the webrtc entry.
         */
        public Builder setUsrtwebrtcUser(PbOptional<UsrtwebrtcUser> usrtwebrtcUser)
        {
            checkNotNull(usrtwebrtcUser, "usrtwebrtcUser");
            this.usrtwebrtcUser = usrtwebrtcUser;
            return this;
        }

        public Builder setUsrtwebrtcUser(UsrtwebrtcUser usrtwebrtcUser)
        {
            return setUsrtwebrtcUser(PbOptional.of(usrtwebrtcUser));
        }

        public UsrtUserRecordApplicationTable getUnkownApplications()
        {
            return unkownApplications;
        }

        /**
         * Any table is accepted as is, including one holding names that match known addresses; the
         * read paths never produce such a table.
         */
        public Builder setUnkownApplications(UsrtUserRecordApplicationTable unkownApplications)
        {
            checkNotNull(unkownApplications, "unkownApplications");
            this.unkownApplications = unkownApplications;
            return this;
        }

        /**
         * Builds a snapshot and stores it, so the result reflects the builder's values at the
         * moment of the call.
         */
        public PbStore store(PbStoreOptions storeOptions)
        {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode()
        {
            // Builds a new instance on every call, so no cached hash is reused; the value equals
            // the hashCode of the instance this builder would produce.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(!(obj instanceof Builder))
            {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal exactly when the instances they would build are equal, which
            // keeps equals consistent with hashCode above.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Output is the same text the built instance would give, using TO_STRING_INSTANCE
            // store options.
            return build().toString();
        }
    }
}
