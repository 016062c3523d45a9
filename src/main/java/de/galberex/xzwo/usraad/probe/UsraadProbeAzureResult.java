package de.galberex.xzwo.usraad.probe;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.msgraph.client.MsgraphClientStatus;
import de.galberex.xzwo.msgraph.client.MsgraphSearchStatus;
import de.galberex.xzwo.oauth.client.OauthClientStatus;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.telsipreg.usr.TelsipregUsrQueryResult;
import de.galberex.xzwo.usraad.UsraadGroupInfoList;
import de.galberex.xzwo.usraad.UsraadLicenseInfoList;
import de.galberex.xzwo.webrtcauth.WebrtcauthCredentials;

/**
 * The Class UsraadProbeAzureResult.
 */
public final class UsraadProbeAzureResult
{

    /**
     * Builder for AD probe result.
     */
    public static final class Builder
    {

        /**
         * New instance of builder for AD probe result.
         *
         * @return the a d probe result builder
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates new instance of builder based on source AD probe result.
         *
         * @param source
         *            source probe result
         * @return the a d probe result builder
         */
        public static Builder copyOf(UsraadProbeAzureResult source)
        {
            return new Builder(source);
        }

        /**
         * Restore AD probe result builder from store.
         *
         * @param store
         *            store
         * @return the a d probe result builder
         */
        public static Builder restore(PbStore store)
        {
            // Restore reads each entry by the same address that store writes it under; renaming an
            // address in Values or Stores makes previously stored results lose that field on
            // restore.
            PbArguments.checkNotNull(store, "store");

            // Every field starts empty (or false), so any entry missing from the store simply
            // stays unset rather than failing.
            Builder builder = newInstance();

            PbOptional<PbStore> oauthClientStatusStore =
                store.getStore(Stores.OAUTH_CLIENT_STATUS.getAddress());
            if (oauthClientStatusStore.isPresent())
            {
                builder.setOauthClientStatus(OauthClientStatus
                    .restore(oauthClientStatusStore.get()));
            }

            PbOptional<PbStore> msgraphClientStatusStore =
                store.getStore(Stores.MSGRAPH_CLIENT_STATUS.getAddress());
            if (msgraphClientStatusStore.isPresent())
            {
                // A failing restore of this part is swallowed so that one unreadable entry leaves
                // the status empty instead of aborting the whole result; the other nested restores
                // carry no such guard, so their failures still propagate to the caller.
                try
                {
                    builder.setMsgraphClientStatus(MsgraphClientStatus
                        .restore(msgraphClientStatusStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // Ignored.
                }
            }

            PbOptional<PbStore> resultVectorStore = store.getStore(Stores.RESULT_VECTOR.getAddress());
            if (resultVectorStore.isPresent())
            {
                builder.setResultVector(TelAddressList.restore(resultVectorStore.get()));
            }

            // The stored int is converted to an unsigned wrapper; only when the conversion yields
            // a present value is it set, so an absent entry, or one the conversion rejects, leaves
            // the count empty.
            PbOptional<PbIntUnsigned> resultsNoPresenceMatch = PbIntUnsigned.fromInt(
                store.getValueInt(
                    Values.RESULTS_NO_PRESENCE_MATCH.getAddress()));
            if (resultsNoPresenceMatch.isPresent())
            {
                builder.setResultsNoPresenceMatch(resultsNoPresenceMatch);
            }

            // A missing flag keeps the builder default of false; store always writes this flag, so
            // results written by store restore it exactly.
            PbOptional<Boolean> searchError = store.getValueBool(Values.SEARCH_ERROR.getAddress());
            if (searchError.isPresent())
            {
                builder.setSearchError(searchError.get().booleanValue());
            }

            PbOptional<PbStore> groups = store.getStore(Stores.GROUP_VECTOR.getAddress());
            if (groups.isPresent())
            {
                builder.setGroupVector(UsraadGroupInfoList.restore(groups.get()));
            }

            PbOptional<PbStore> licenses = store.getStore(Stores.LICENSE_VECTOR.getAddress());
            if (licenses.isPresent())
            {
                builder.setLicenseVector(UsraadLicenseInfoList.restore(licenses.get()));
            }

            PbOptional<PbStore> searchStatusStore =
                store.getStore(Stores.MSGRAPH_SEARCH_STATUS.getAddress());
            if (searchStatusStore.isPresent())
            {
                // Same tolerance as for the client status above: a search status that cannot be
                // restored is left empty and the rest of the result is still returned.
                try
                {
                    builder.setSearchStatus(MsgraphSearchStatus.restore(searchStatusStore.get()));
                }
                catch (PbRestorationException e)
                {
                    // Ignored.
                }
            }

            // Unlike the other entries, this one is passed through without a presence check; the
            // optional from the store is assigned as is, so an absent entry yields an empty filter
            // error.
            builder.setFilterError(store.getValue(Values.FILTER_ERROR.getAddress()));

            PbOptional<PbStore> resultSipauthCredentialsStore =
                store.getStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress());
            if (resultSipauthCredentialsStore.isPresent())
            {
                builder.setResultSipauthCredentials(SipauthCredentials
                    .restore(resultSipauthCredentialsStore.get()));
            }

            PbOptional<PbStore> resultTelsipregStore =
                store.getStore(Stores.RESULT_TEL_SIP_REG.getAddress());
            if (resultTelsipregStore.isPresent())
            {
                builder.setResultTelSipReg(TelsipregUsrQueryResult.restore(
                    resultTelsipregStore.get()));
            }

            PbOptional<PbStore> resultDevicesVectorStore =
                store.getStore(Stores.RESULT_DEVICES_VECTOR.getAddress());
            if (resultDevicesVectorStore.isPresent())
            {
                builder.setResultDevicesVector(
                    ProvisioningUserAssociatedDeviceTable.restore(resultDevicesVectorStore.get()));
            }

            PbOptional<PbStore> resultWebrtcauthCredentialsStore =
                store.getStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress());
            if (resultWebrtcauthCredentialsStore.isPresent())
            {
                builder.setResultWebrtcAuthCredentials(WebrtcauthCredentials
                    .restore(resultWebrtcauthCredentialsStore.get()));
            }

            return builder;
        }

        /** The oauth client status. */
        
        private PbOptional<OauthClientStatus> oauthClientStatus = PbOptional.empty();

        /** The msgraph client status. */
        
        private PbOptional<MsgraphClientStatus> msgraphClientStatus = PbOptional.empty();

        /** The result vector. */
        
        private PbOptional<TelAddressList> resultVector = PbOptional.empty();

        /** The results no presence match. */
        
        private PbOptional<PbIntUnsigned> resultNoPresenceMatch = PbOptional.empty();

        /** The search status. */
        
        private PbOptional<MsgraphSearchStatus> searchStatus = PbOptional.empty();

        /** The filter error. */
        
        private PbOptional<String> filterError = PbOptional.empty();

        /** The license vector. */
        
        private PbOptional<UsraadLicenseInfoList> licenseVector = PbOptional.empty();

        /** The group vector. */
        
        private PbOptional<UsraadGroupInfoList> groupVector = PbOptional.empty();

        /** The search error. */
        
        private boolean searchError = false;

        /** The result sipauth credentials. */
        
        private PbOptional<SipauthCredentials> resultSipauthCredentials = PbOptional.empty();

        /** The result tel sip reg. */
        
        private PbOptional<TelsipregUsrQueryResult> resultTelSipReg = PbOptional.empty();

        /** The result devices vector. */
        
        private PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector =
            PbOptional.empty();

        /** The result webrtc auth credentials. */
        
        private PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials = PbOptional.empty();

        /**
         * Instantiates a new builder for AD probe result.
         */
        private Builder()
        {
            // Nothing to do.
        }

        /**
         * Instantiates a new builder from source AD probe result.
         *
         * @param source
         *            source AD probe result
         */
        private Builder(UsraadProbeAzureResult source)
        {
            // The copy shares the source's optional holders rather than duplicating them; the
            // source is immutable, so later setter calls replace these references on the builder
            // without affecting the source.
            PbArguments.checkNotNull(source, "source");

            oauthClientStatus = source.oauthClientStatus;
            msgraphClientStatus = source.msgraphClientStatus;
            resultVector = source.resultVector;
            resultNoPresenceMatch = source.resultsNoPresenceMatch;
            searchError = source.searchError;
            searchStatus = source.searchStatus;
            filterError = source.filterError;
            licenseVector = source.licenseVector;
            groupVector = source.groupVector;
            resultSipauthCredentials = source.resultSipauthCredentials;
            resultTelSipReg = source.resultTelSipReg;
            resultDevicesVector = source.resultDevicesVector;
            resultWebrtcAuthCredentials = source.resultWebrtcAuthCredentials;
        }

        /**
         * Gets the oauth client status.
         *
         * @return the oauth client status
         */
        public PbOptional<OauthClientStatus> getOauthClientStatus()
        {
            return oauthClientStatus;
        }

        /**
         * Sets the oauth client status.
         *
         * @param oauthClientStatus
         *            oauth client status
         * @return the a d probe result builder
         */
        public Builder setOauthClientStatus(PbOptional<OauthClientStatus> oauthClientStatus)
        {
            // Every optional-taking setter rejects a null holder, so a field is always either a
            // present or an empty optional and getters never return null; use the empty optional
            // to clear a field.
            PbArguments.checkNotNull(oauthClientStatus, "oauthClientStatus");

            this.oauthClientStatus = oauthClientStatus;
            return this;
        }

        /**
         * Sets the oauth client status.
         *
         * @param oauthClientStatus
         *            oauth client status
         * @return the a d probe result builder
         */
        public Builder setOauthClientStatus(OauthClientStatus oauthClientStatus)
        {
            // The convenience setters wrap the value in a present optional, so a null argument is
            // handled by whatever the optional factory does with null rather than clearing the
            // field.
            return setOauthClientStatus(PbOptional.of(oauthClientStatus));
        }

        /**
         * Gets the msgraph client status.
         *
         * @return the msgraph client status
         */
        public PbOptional<MsgraphClientStatus> getMsgraphClientStatus()
        {
            return msgraphClientStatus;
        }

        /**
         * Sets the msgraph client status.
         *
         * @param msgraphClientStatus
         *            msgraph client status
         * @return the a d probe result builder
         */
        public Builder setMsgraphClientStatus(PbOptional<MsgraphClientStatus> msgraphClientStatus)
        {
            PbArguments.checkNotNull(msgraphClientStatus, "msgraphClientStatus");

            this.msgraphClientStatus = msgraphClientStatus;
            return this;
        }

        /**
         * Sets the msgraph client status.
         *
         * @param msgraphClientStatus
         *            msgraph client status
         * @return the a d probe result builder
         */
        public Builder setMsgraphClientStatus(MsgraphClientStatus msgraphClientStatus)
        {
            return setMsgraphClientStatus(PbOptional.of(msgraphClientStatus));
        }

        /**
         * Gets the result vector.
         *
         * @return the result vector
         */
        public PbOptional<TelAddressList> getResultVector()
        {
            return resultVector;
        }

        /**
         * Sets the result vector.
         *
         * @param resultVector
         *            result vector
         * @return the a d probe result builder
         */
        public Builder setResultVector(PbOptional<TelAddressList> resultVector)
        {
            PbArguments.checkNotNull(resultVector, "resultVector");

            this.resultVector = resultVector;
            return this;
        }

        /**
         * Sets the result vector.
         *
         * @param resultVector
         *            result vector
         * @return the a d probe result builder
         */
        public Builder setResultVector(TelAddressList resultVector)
        {
            return setResultVector(PbOptional.of(resultVector));
        }

        /**
         * Gets the results no presence match.
         *
         * @return the results no presence match
         */
        public PbOptional<PbIntUnsigned> getResultsNoPresenceMatch()
        {
            return resultNoPresenceMatch;
        }

        /**
         * Sets the results no presence match.
         *
         * @param resultNoPresenceMatch
         *            results no presence match
         * @return the a d probe result builder
         */
        public Builder setResultsNoPresenceMatch(PbOptional<PbIntUnsigned> resultNoPresenceMatch)
        {
            PbArguments.checkNotNull(resultNoPresenceMatch, "resultNoPresenceMatch");

            this.resultNoPresenceMatch = resultNoPresenceMatch;
            return this;
        }

        /**
         * Sets the results no presence match.
         *
         * @param resultNoPresenceMatch
         *            results no presence match
         * @return the a d probe result builder
         */
        public Builder setResultsNoPresenceMatch(PbIntUnsigned resultNoPresenceMatch)
        {
            return setResultsNoPresenceMatch(PbOptional.of(resultNoPresenceMatch));
        }

        /**
         * Sets the results no presence match.
         *
         * @param resultNoPresenceMatch
         *            results no presence match
         * @return the a d probe result builder
         */
        public Builder setResultsNoPresenceMatch(int resultNoPresenceMatch)
        {
            // The int overload goes through the unsigned conversion and stores its result as
            // given, so whatever that conversion yields for the input becomes the field.
            return setResultsNoPresenceMatch(PbIntUnsigned.fromInt(resultNoPresenceMatch));
        }

        /**
         * Gets the search status.
         *
         * @return the search status
         */
        public PbOptional<MsgraphSearchStatus> getSearchStatus()
        {
            return searchStatus;
        }

        /**
         * Sets the search status.
         *
         * @param searchStatus
         *            search status
         * @return the a d probe result builder
         */
        public Builder setSearchStatus(PbOptional<MsgraphSearchStatus> searchStatus)
        {
            PbArguments.checkNotNull(searchStatus, "searchStatus");

            this.searchStatus = searchStatus;
            return this;
        }

        /**
         * Sets the search status.
         *
         * @param searchStatus
         *            search status
         * @return the a d probe result builder
         */
        public Builder setSearchStatus(MsgraphSearchStatus searchStatus)
        {
            return setSearchStatus(PbOptional.of(searchStatus));
        }

        /**
         * Gets the filter error.
         *
         * @return the filter error
         */
        public PbOptional<String> getFilterError()
        {
            return filterError;
        }

        /**
         * Sets the filter error.
         *
         * @param filterError
         *            filter error
         * @return the a d probe result builder
         */
        public Builder setFilterError(PbOptional<String> filterError)
        {
            PbArguments.checkNotNull(filterError, "filterError");

            this.filterError = filterError;
            return this;
        }

        /**
         * Sets the filter error.
         *
         * @param filterError
         *            filter error
         * @return the a d probe result builder
         */
        public Builder setFilterError(String filterError)
        {
            return setFilterError(PbOptional.of(filterError));
        }

        /**
         * Gets the license vector.
         *
         * @return the license vector
         */
        public PbOptional<UsraadLicenseInfoList> getLicenseVector()
        {
            return licenseVector;
        }

        /**
         * Sets the license vector.
         *
         * @param licenseVector
         *            license vector
         * @return the a d probe result builder
         */
        public Builder setLicenseVector(PbOptional<UsraadLicenseInfoList> licenseVector)
        {
            PbArguments.checkNotNull(licenseVector, "licenseVector");

            this.licenseVector = licenseVector;
            return this;
        }

        /**
         * Sets the license vector.
         *
         * @param licenseVector
         *            license vector
         * @return the a d probe result builder
         */
        public Builder setLicenseVector(UsraadLicenseInfoList licenseVector)
        {
            return setLicenseVector(PbOptional.of(licenseVector));
        }

        /**
         * Gets the group vector.
         *
         * @return the group vector
         */
        public PbOptional<UsraadGroupInfoList> getGroupVector()
        {
            return groupVector;
        }

        /**
         * Sets the group vector.
         *
         * @param groupVector
         *            group vector
         * @return the a d probe result builder
         */
        public Builder setGroupVector(PbOptional<UsraadGroupInfoList> groupVector)
        {
            PbArguments.checkNotNull(groupVector, "groupVector");

            this.groupVector = groupVector;
            return this;
        }

        /**
         * Sets the group vector.
         *
         * @param groupVector
         *            group vector
         * @return the a d probe result builder
         */
        public Builder setGroupVector(UsraadGroupInfoList groupVector)
        {
            return setGroupVector(PbOptional.of(groupVector));
        }

        /**
         * Checks if is search error.
         *
         * @return true, if is search error
         */
        public boolean isSearchError()
        {
            return searchError;
        }

        /**
         * Sets the search error.
         *
         * @param searchError
         *            search error
         * @return the a d probe result builder
         */
        public Builder setSearchError(boolean searchError)
        {
            // Has no null check because the field is a primitive boolean.
            this.searchError = searchError;
            return this;
        }

        /**
         * Gets the result sipauth credentials.
         *
         * @return the result sipauth credentials
         */
        public PbOptional<SipauthCredentials> getResultSipauthCredentials()
        {
            return resultSipauthCredentials;
        }

        /**
         * Sets the result sipauth credentials.
         *
         * @param resultSipauthCredentials
         *            result sipauth credentials
         * @return the a d probe result builder
         */
        public Builder setResultSipauthCredentials(
            PbOptional<SipauthCredentials> resultSipauthCredentials)
        {
            PbArguments.checkNotNull(resultSipauthCredentials, "resultSipauthCredentials");

            this.resultSipauthCredentials = resultSipauthCredentials;
            return this;
        }

        /**
         * Sets the result sipauth credentials.
         *
         * @param resultSipauthCredentials
         *            result sipauth credentials
         * @return the a d probe result builder
         */
        public Builder setResultSipauthCredentials(SipauthCredentials resultSipauthCredentials)
        {
            return setResultSipauthCredentials(PbOptional.of(resultSipauthCredentials));
        }

        /**
         * Gets the result tel SIP reg.
         *
         * @return the result tel SIP reg
         */
        public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg()
        {
            return resultTelSipReg;
        }

        /**
         * Sets the result tel SIP reg.
         *
         * @param resultTelSipReg
         *            result tel SIP reg
         * @return the a d probe result builder
         */
        public Builder setResultTelSipReg(PbOptional<TelsipregUsrQueryResult> resultTelSipReg)
        {
            PbArguments.checkNotNull(resultTelSipReg, "resultTelSipReg");

            this.resultTelSipReg = resultTelSipReg;
            return this;
        }

        /**
         * Sets the result tel SIP reg.
         *
         * @param resultTelSipReg
         *            result tel SIP reg
         * @return the a d probe result builder
         */
        public Builder setResultTelSipReg(TelsipregUsrQueryResult resultTelSipReg)
        {
            return setResultTelSipReg(PbOptional.of(resultTelSipReg));
        }

        /**
         * Gets the result devices vector.
         *
         * @return the result devices vector
         */
        public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector()
        {
            return resultDevicesVector;
        }

        /**
         * Sets the result devices vector.
         *
         * @param resultDevicesVector
         *            result devices vector
         * @return the a d probe result builder
         */
        public Builder setResultDevicesVector(
            PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector)
        {
            PbArguments.checkNotNull(resultDevicesVector, "resultDevicesVector");

            this.resultDevicesVector = resultDevicesVector;
            return this;
        }

        /**
         * Sets the result devices vector.
         *
         * @param resultDevicesVector
         *            result devices vector
         * @return the a d probe result builder
         */
        public Builder setResultDevicesVector(
            ProvisioningUserAssociatedDeviceTable resultDevicesVector)
        {
            return setResultDevicesVector(PbOptional.of(resultDevicesVector));
        }

        /**
         * Gets the result webrtc auth credentials.
         *
         * @return the result webrtc auth credentials
         */
        public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials()
        {
            return resultWebrtcAuthCredentials;
        }

        /**
         * Sets the result webrtc auth credentials.
         *
         * @param resultWebrtcAuthCredentials
         *            result webrtc auth credentials
         * @return the a d probe result builder
         */
        public Builder setResultWebrtcAuthCredentials(
            PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials)
        {
            PbArguments.checkNotNull(resultWebrtcAuthCredentials, "resultWebrtcAuthCredentials");

            this.resultWebrtcAuthCredentials = resultWebrtcAuthCredentials;
            return this;
        }

        /**
         * Sets the result webrtc auth credentials.
         *
         * @param resultWebrtcAuthCredentials
         *            result webrtc auth credentials
         * @return the a d probe result builder
         */
        public Builder setResultWebrtcAuthCredentials(
            WebrtcauthCredentials resultWebrtcAuthCredentials)
        {
            return setResultWebrtcAuthCredentials(PbOptional.of(resultWebrtcAuthCredentials));
        }

        /**
         * New instance of AD probe result.
         *
         * @return the a d probe result
         */
        public UsraadProbeAzureResult build()
        {
            // Each call creates a new immutable result; the builder can keep being modified and
            // built again without affecting earlier results.
            return new UsraadProbeAzureResult(this);
        }

        /**
         * Store AD probe result builder in generic store.
         *
         * @param storeOptions
         *            store options
         * @return the store
         */
        public PbStore store(PbStoreOptions storeOptions)
        {
            // Builds a snapshot first so the builder and the built result always serialise
            // identically.
            return build().store(storeOptions);
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode()
        {
            // Builder equality and hashing delegate to a freshly built result, so two builders are
            // equal exactly when the results they would build are equal; each call allocates a new
            // result and never uses a cached hash.
            return build().hashCode();
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (!(obj instanceof Builder))
            {
                return false;
            }

            Builder other = (Builder)obj;
            // Both sides are built on every comparison, so comparing builders costs two full
            // constructions.
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public String toString()
        {
            // Rendered through a built result so the builder prints the same text the result
            // would.
            return build().toString();
        }
    }

    /**
     * The default instance.
     */
    private static final UsraadProbeAzureResult DEFAULT_INSTANCE =
        new UsraadProbeAzureResult(Builder.newInstance());

    /**
     * The Enum Values.
     */
    private enum Values implements PbStoreField
    {

        /** value "filterError". */
        FILTER_ERROR("filterError"),

        /** value "searchError". */
        SEARCH_ERROR("searchError"),

        /** value "resultsNoPresenceMatch". */
        RESULTS_NO_PRESENCE_MATCH("resultsNoPresenceMatch");

        /** The Constant address. */
        
        private final PbStoreAddress address;

        /**
         * Instantiates a new value.
         *
         * @param address
         *            address
         */
        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");

            // Each address is created once when the enum initialises and shared by store and
            // restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Gets the address.
         *
         * @return the address
         */
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * The Enum Stores.
     */
    private enum Stores implements PbStoreField
    {

        /** The oauth client status. */
        OAUTH_CLIENT_STATUS("oauthClientStatus"),

        /** The msgraph client status. */
        MSGRAPH_CLIENT_STATUS("msgraphClientStatus"),

        /** The msgraph search status. */
        MSGRAPH_SEARCH_STATUS("msgraphSearchStatus"),

        /** The license vector. */
        LICENSE_VECTOR("licenseVector"),

        /** The group vector. */
        GROUP_VECTOR("groupVector"),

        /** The result vector. */
        RESULT_VECTOR("resultVector"),

        /** The result sipauth credentials. */
        RESULT_SIP_AUTH_CREDENTIALS("resultSipAuthCredentials"),

        /** The result tel SIP reg. */
        RESULT_TEL_SIP_REG("resultTelSipReg"),

        /** The result devices vector. */
        RESULT_DEVICES_VECTOR("resultDevicesVector"),

        /** The result webrtc auth credentials. */
        RESULT_WEBRTC_AUTH_CREDENTIALS("resultWebrtcAuthCredentials");

        /** The Constant address. */
        
        private final PbStoreAddress address;

        /**
         * Instantiates a new store.
         *
         * @param address
         *            address
         */
        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");

            // Addresses here name nested stores, while those in Values name scalar entries; an
            // address should appear in only one of the two enums so store and restore agree on its
            // kind.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Gets the address.
         *
         * @return the address
         */
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Gets the default instance.
     *
     * @return the default instance
     */
    public static UsraadProbeAzureResult getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore AD probe result from generic store.
     *
     * @param store
     *            store
     * @return the a d probe result
     */
    public static UsraadProbeAzureResult restore(PbStore store)
    {
        // Restoration always goes through the builder, so a partially populated store still yields
        // a complete result with empty optionals for missing entries.
        return Builder.restore(store).build();
    }

    /** The oauth client status. */
    private final PbOptional<OauthClientStatus> oauthClientStatus;

    /** The msgraph client status. */
    private final PbOptional<MsgraphClientStatus> msgraphClientStatus;

    /** The result vector. */
    private final PbOptional<TelAddressList> resultVector;

    /** The results no presence match. */
    private final PbOptional<PbIntUnsigned> resultsNoPresenceMatch;

    /** The search status. */
    private final PbOptional<MsgraphSearchStatus> searchStatus;

    /** The filter error. */
    private final PbOptional<String> filterError;

    /** The license vector. */
    private final PbOptional<UsraadLicenseInfoList> licenseVector;

    /** The group vector. */
    private final PbOptional<UsraadGroupInfoList> groupVector;

    /** The search error. */
    private final boolean searchError;

    /** The result sipauth credentials. */
    private final PbOptional<SipauthCredentials> resultSipauthCredentials;

    /** The result tel sip reg. */
    private final PbOptional<TelsipregUsrQueryResult> resultTelSipReg;

    /** The result devices vector. */
    private final PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector;

    /** The result webrtc auth credentials. */
    private final PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials;

    /** The hash. */
    private int hash;

    /**
     * Instantiates a new AD probe result.
     *
     * @param builder
     *            builder for AD probe result
     */
    private UsraadProbeAzureResult(Builder builder)
    {
        // Fields are copied from the builder by reference; because the optional holders are only
        // ever replaced, never mutated, by the builder, later builder changes do not reach this
        // result.
        PbArguments.checkNotNull(builder, "builder");

        oauthClientStatus = builder.oauthClientStatus;
        msgraphClientStatus = builder.msgraphClientStatus;
        resultVector = builder.resultVector;
        resultsNoPresenceMatch = builder.resultNoPresenceMatch;
        searchError = builder.searchError;
        searchStatus = builder.searchStatus;
        filterError = builder.filterError;
        licenseVector = builder.licenseVector;
        groupVector = builder.groupVector;
        resultSipauthCredentials = builder.resultSipauthCredentials;
        resultTelSipReg = builder.resultTelSipReg;
        resultDevicesVector = builder.resultDevicesVector;
        resultWebrtcAuthCredentials = builder.resultWebrtcAuthCredentials;
    }

    /**
     * Gets the oauth client status.
     *
     * @return the oauth client status
     */
    public PbOptional<OauthClientStatus> getOauthClientStatus()
    {
        return oauthClientStatus;
    }

    /**
     * Gets the msgraph client status.
     *
     * @return the msgraph client status
     */
    public PbOptional<MsgraphClientStatus> getMsgraphClientStatus()
    {
        return msgraphClientStatus;
    }

    /**
     * Gets the result vector.
     *
     * @return the result vector
     */
    public PbOptional<TelAddressList> getResultVector()
    {
        return resultVector;
    }

    /**
     * Gets the results no presence match.
     *
     * @return the results no presence match
     */
    public PbOptional<PbIntUnsigned> getResultNoPresenceMatch()
    {
        return resultsNoPresenceMatch;
    }

    /**
     * Gets the search status.
     *
     * @return the search status
     */
    public PbOptional<MsgraphSearchStatus> getSearchStatus()
    {
        return searchStatus;
    }

    /**
     * Gets the filter error.
     *
     * @return the filter error
     */
    public PbOptional<String> getFilterError()
    {
        return filterError;
    }

    /**
     * Gets the license vector.
     *
     * @return the license vector
     */
    public PbOptional<UsraadLicenseInfoList> getLicenseVector()
    {
        return licenseVector;
    }

    /**
     * Gets the group vector.
     *
     * @return the group vector
     */
    public PbOptional<UsraadGroupInfoList> getGroupVector()
    {
        return groupVector;
    }

    /**
     * Checks if is search error.
     *
     * @return true, if is search error
     */
    public boolean isSearchError()
    {
        return searchError;
    }

    /**
     * Gets the result sipauth credentials.
     *
     * @return the result sipauth credentials
     */
    public PbOptional<SipauthCredentials> getResultSipauthCredentials()
    {
        return resultSipauthCredentials;
    }

    /**
     * Gets the result tel SIP reg.
     *
     * @return the result tel SIP reg
     */
    public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg()
    {
        return resultTelSipReg;
    }

    /**
     * Gets the result devices vector.
     *
     * @return the result devices vector
     */
    public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector()
    {
        return resultDevicesVector;
    }

    /**
     * Gets the result webrtc auth credentials.
     *
     * @return the result webrtc auth credentials
     */
    public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials()
    {
        return resultWebrtcAuthCredentials;
    }

    /**
     * Store AD probe result in generic store.
     *
     * @param storeOptions
     *            store options
     * @return the store
     */
    public PbStore store(PbStoreOptions storeOptions)
    {
        // Optional fields that are empty are left out of the store entirely rather than written as
        // blanks, which is what lets restore treat absence as "not set".
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (oauthClientStatus.isPresent())
        {
            storeBuilder.setStore(
                Stores.OAUTH_CLIENT_STATUS.getAddress(),
                oauthClientStatus.get().store());
        }
        if (msgraphClientStatus.isPresent())
        {
            storeBuilder.setStore(
                Stores.MSGRAPH_CLIENT_STATUS.getAddress(),
                msgraphClientStatus.get().store());
        }
        if (resultVector.isPresent())
        {
            storeBuilder.setStore(Stores.RESULT_VECTOR.getAddress(), resultVector.get().store());
        }

        if (resultsNoPresenceMatch.isPresent())
        {
            storeBuilder.setValueInt(
                Values.RESULTS_NO_PRESENCE_MATCH.getAddress(),
                resultsNoPresenceMatch.get().intValue());
        }

        if (searchStatus.isPresent())
        {
            storeBuilder.setStore(
                Stores.MSGRAPH_SEARCH_STATUS.getAddress(),
                searchStatus.get().store());
        }

        if (filterError.isPresent())
        {
            storeBuilder.setValue(Values.FILTER_ERROR.getAddress(), filterError.get());
        }

        if (licenseVector.isPresent())
        {
            storeBuilder.setStore(Stores.LICENSE_VECTOR.getAddress(), licenseVector.get().store());
        }

        if (groupVector.isPresent())
        {
            storeBuilder.setStore(Stores.GROUP_VECTOR.getAddress(), groupVector.get().store());
        }

        // The search-error flag is the only entry written unconditionally, because it is a plain
        // boolean with no absent state.
        storeBuilder.setValueBool(Values.SEARCH_ERROR.getAddress(), searchError);

        if (resultSipauthCredentials.isPresent())
        {
            // These nested parts receive the caller's store options, while the other nested parts
            // are stored without them; the options are what toString passes to select its
            // rendering.
            storeBuilder.setStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress(),
                resultSipauthCredentials.get().store(storeOptions));
        }

        if (resultTelSipReg.isPresent())
        {
            storeBuilder.setStore(Stores.RESULT_TEL_SIP_REG.getAddress(),
                resultTelSipReg.get().store());
        }

        if (resultDevicesVector.isPresent())
        {
            storeBuilder.setStore(Stores.RESULT_DEVICES_VECTOR.getAddress(),
                resultDevicesVector.get().store(storeOptions));
        }

        if (resultWebrtcAuthCredentials.isPresent())
        {
            storeBuilder.setStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress(),
                resultWebrtcAuthCredentials.get().store(storeOptions));
        }

        return storeBuilder.build();
    }

    /**
     * Creates new instance of builder based on this AD probe result.
     *
     * @return the a d probe result builder
     */
    public Builder newBuilder()
    {
        // The returned builder starts with this result's values and can be changed without
        // affecting this instance.
        return Builder.copyOf(this);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in a non-final field; a computed result of
        // exactly 0 is indistinguishable from "not cached" and is simply recomputed on every call,
        // which stays correct because all other fields are final.
        int result = hash;
        if (result == 0)
        {
            // Fields are folded in the same order equals compares them; any field added to the
            // class must be added here, in equals, in store, in restore and in both constructors,
            // or equal objects may hash differently.
            final int prime = 31;
            result = 1;
            result = prime * result + oauthClientStatus.hashCode();
            result = prime * result + msgraphClientStatus.hashCode();
            result = prime * result + resultVector.hashCode();
            result = prime * result + resultsNoPresenceMatch.hashCode();
            result = prime * result + searchStatus.hashCode();
            result = prime * result + filterError.hashCode();
            result = prime * result + licenseVector.hashCode();
            result = prime * result + groupVector.hashCode();
            // The primitive flag is hashed through a helper because it is not wrapped in an
            // optional like every other field.
            result = prime * result + Booleans.hashCode(searchError);
            result = prime * result + resultSipauthCredentials.hashCode();
            result = prime * result + resultTelSipReg.hashCode();
            result = prime * result + resultDevicesVector.hashCode();
            result = prime * result + resultWebrtcAuthCredentials.hashCode();
            hash = result;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof UsraadProbeAzureResult))
        {
            return false;
        }

        UsraadProbeAzureResult other = (UsraadProbeAzureResult)obj;

        // Both hashes are cached only once computed, so a mismatch can be trusted only when both
        // are non-zero; zero means "not yet computed", not a real hash value, and the full field
        // comparison below still decides equality.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }

        if (!oauthClientStatus.equals(other.oauthClientStatus))
        {
            return false;
        }
        if (!msgraphClientStatus.equals(other.msgraphClientStatus))
        {
            return false;
        }
        if (!resultVector.equals(other.resultVector))
        {
            return false;
        }
        if (!resultsNoPresenceMatch.equals(other.resultsNoPresenceMatch))
        {
            return false;
        }
        if (!searchStatus.equals(other.searchStatus))
        {
            return false;
        }
        if (!filterError.equals(other.filterError))
        {
            return false;
        }
        if (!licenseVector.equals(other.licenseVector))
        {
            return false;
        }
        if (!groupVector.equals(other.groupVector))
        {
            return false;
        }
        if (searchError != other.searchError)
        {
            return false;
        }
        if (!resultSipauthCredentials.equals(other.resultSipauthCredentials))
        {
            return false;
        }
        if (!resultTelSipReg.equals(other.resultTelSipReg))
        {
            return false;
        }
        if (!resultDevicesVector.equals(other.resultDevicesVector))
        {
            return false;
        }
        if (!resultWebrtcAuthCredentials.equals(other.resultWebrtcAuthCredentials))
        {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // The text form is the stored form rendered with the to-string options, so it reflects
        // exactly the entries store writes and the options it forwards to nested parts.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
