package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.CsUnknownObject;
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.CsWrappedMode;
import de.galberex.xzwo.cs.CsWrappedOptions;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.http.EvHttp;
import de.galberex.xzwo.ev.ipc.EvIpc;
import de.galberex.xzwo.ev.smtp.EvSmtp;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.in.nw.InNwStack;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ldap.connection.LdapConnection;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.media.domain.MediaDomain;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.misc.time.MiscTimeReporter;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.oauth.client.OauthClient;
import de.galberex.xzwo.provisioning.server.ProvisioningServer;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telcapis.TelcapisStack;
import de.galberex.xzwo.teldtmf.TeldtmfStack;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinStack;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telpol.TelpolStack;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;
import de.galberex.xzwo.telucma.TelucmaStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.trio.file.TrioFile;
import de.galberex.xzwo.trio.split.TrioSplit;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketStack;
import de.galberex.xzwo.sippx.SippxStack;
import de.galberex.xzwo.sipcap.SipcapAgent;
import de.galberex.xzwo.inws.InwsStack;
import de.galberex.xzwo.sti.shaken.StiShaken;
import de.galberex.xzwo.sti.stir.StiStir;
import de.galberex.xzwo.telsti.domain.TelstiDomain;
import de.galberex.xzwo.cdrhook.CdrhookClient;
import de.galberex.xzwo.an_standby.main.AnStandbyMain;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandby;

import java.util.HashSet;

/**
 * CS object record.
 *
 * <p>The generic CS object interface.
 *
 * @param <C>
 *     the configuration type
 */
public abstract class CsObjectRecord<C> {
    /**
     * Restores an CS object from store.
     *
     * @param name
     *     The name of the object to be restored; not {@code null}; not empty
     * @param store
     *     The store to restore from; not {@code null}
     *
     * @return the restored CS object; not {@code null}
     *
     * @throws PbRestorationException
     *     if some restoration error occurs
     */
    public static CsObjectRecord<?> restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // A missing or unparsable sort is reported here, before any per-sort restorer runs. A
        // restored top-level record starts enabled, not disabled here and not in fallback; any of
        // those states comes back only by unwrapping a stored CsWrapped entry in
        // tryToMapCsWrapped.
        PbSort sort = Builder.restoreSort(store);
        return restore(name, sort, true, false, false, store);
    }

    /**
     * Restores an CS object from store or wraps on errors.
     *
     * <p>In contrast to {@link #restore} this method will map the restoration results {@link
     * CsWrappedMode#FALLBACK} on errors.
     *
     * @param name
     *     The name of the object to be restored; not {@code null}; not empty
     * @param store
     *     The store to restore from; not {@code null}
     *
     * @return the restored CS object; not {@code null}
     *
     * @throws PbRestorationException
     *     if store is not containing sort
     */
    public static CsObjectRecord<?> restoreWithFallback(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // The sort is read outside the try, so a store without a usable sort still throws instead
        // of yielding a fallback wrapper. Only failures after the sort is known are turned into a
        // wrapper.
        PbSort sort = Builder.restoreSort(store);
        try {
            return restore(name, sort, true, false, false, store);
        } catch (PbRestorationException e) {
            // Each common attribute is read on its own and applied only if present. A broken
            // config therefore does not lose the visible, protected, trMark, comment or metadata
            // values the store does hold.
            PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            PbOptional<Boolean> protectedObj = store.getValueBool(Values.PROTECTED.getAddress());
            PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());
            PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());

            PbOptional<PbStore> metaData = store.getStore(Stores.METADATA.getAddress());
            // The raw config store is kept unchanged inside the wrapper, so storing the wrapper
            // later writes the same config back. A failed restore thus does not discard the user's
            // settings.
            PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());

            // FALLBACK mode plus the original sort is exactly what tryToMapCsWrapped needs to
            // retry the real restore after a later load.
            CsWrappedOptions.Builder config = CsWrappedOptions.Builder.newInstance()
                .setSort(sort)
                .setMode(CsWrappedMode.FALLBACK);

            // Without a config store the wrapper keeps whatever default config
            // CsWrappedOptions.Builder provides.
            if (configStore.isPresent()) {
                config.setConfig(configStore.get());
            }

            // The wrapper itself is not flagged as fallback. The FALLBACK mode inside its options
            // carries that state, and the flag would only be set on the inner record once it
            // restores cleanly.
            de.galberex.xzwo.cs.CsWrapped.Builder resultBuilder = de.galberex.xzwo.cs.CsWrapped.Builder
                .newInstance(name, config.build())
                .setEnabled(true)
                .setDisabledHere(false)
                .setFallback(false);

            if (visible.isPresent()) {
                resultBuilder.setVisible(visible.get());
            }

            if (protectedObj.isPresent()) {
                resultBuilder.setProtected(protectedObj.get());
            }

            if (trMark.isPresent()) {
                resultBuilder.setTrMark(trMark.get());
            }

            // The comment is passed as an optional, so an absent comment stays absent rather than
            // becoming an empty string.
            resultBuilder.setComment(comment);

            if (metaData.isPresent()) {
                resultBuilder.setMetaData(metaData.get());
            }

            return resultBuilder.build();
        }
    }

    /**
     * Restores an CS object from store.
     *
     * @param name
     *     The name of the object to be restored; not {@code null}; not empty
     * @param sort
     *     The value for the sort; not {@code null}
     * @param enabled
     *     {@code true} if the restored is enabled
     * @param disabledHere
     *     {@code true} if the restored is disabled in local cluster
     * @param fallback
     *     {@code true} if the restored is in fallback mode
     * @param store
     *     The store to restore from; not {@code null}
     *
     * @return the restored CS object; not {@code null}
     *
     * @throws PbRestorationException
     *     if some restoration error occurs
     */
    private static CsObjectRecord<?> restore(
        CsObjectRecordName name, PbSort sort, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
    ) throws PbRestorationException {
        // Each sort is tested in turn and the first match restores the record. Every known sort
        // needs its own branch here, or records of that sort fall through to CsUnknownObject
        // below.
        if (AnSiplbStack.SORT.equals(sort)) {
            return AnSiplbStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (AnSiprtRoute.SORT.equals(sort)) {
            return AnSiprtRoute.restore(name, enabled, disabledHere, fallback, store);
        }

        if (AnStandbyMaster.SORT.equals(sort)) {
            return AnStandbyMaster.restore(name, enabled, disabledHere, fallback, store);
        }

        if (AnStandbySlave.SORT.equals(sort)) {
            return AnStandbySlave.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CapicStack.SORT.equals(sort)) {
            return CapicStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CapisDomain.SORT.equals(sort)) {
            return CapisDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CapisStack.SORT.equals(sort)) {
            return CapisStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CryX509Stack.SORT.equals(sort)) {
            return CryX509Stack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CsCondition.SORT.equals(sort)) {
            return CsCondition.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CsScheduler.SORT.equals(sort)) {
            return CsScheduler.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CsStub.SORT.equals(sort)) {
            return CsStub.restore(name, enabled, disabledHere, fallback, store);
        }

        // Wrapped records are unwrapped where possible. If the inner sort restores cleanly, the
        // caller gets the real record with its state flags set instead of the wrapper.
        if (CsWrapped.SORT.equals(sort)) {
            return tryToMapCsWrapped(CsWrapped.restore(name, enabled, disabledHere, fallback, store));
        }

        if (EvSmtp.SORT.equals(sort)) {
            return EvSmtp.restore(name, enabled, disabledHere, fallback, store);
        }

        if (EvHttp.SORT.equals(sort)) {
            return EvHttp.restore(name, enabled, disabledHere, fallback, store);
        }

        if (EvIpc.SORT.equals(sort)) {
            return EvIpc.restore(name, enabled, disabledHere, fallback, store);
        }

        if (Ev.SORT.equals(sort)) {
            return Ev.restore(name, enabled, disabledHere, fallback, store);
        }

        if (HttpClient.SORT.equals(sort)) {
            return HttpClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (HttpServer.SORT.equals(sort)) {
            return HttpServer.restore(name, enabled, disabledHere, fallback, store);
        }

        if (IceStack.SORT.equals(sort)) {
            return IceStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InFilter.SORT.equals(sort)) {
            return InFilter.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InMapStack.SORT.equals(sort)) {
            return InMapStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InMapStaticStack.SORT.equals(sort)) {
            return InMapStaticStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InNwStack.SORT.equals(sort)) {
            return InNwStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InStack.SORT.equals(sort)) {
            return InStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InQosStack.SORT.equals(sort)) {
            return InQosStack.restore(name, enabled, disabledHere, fallback, store);
        }
        
        if(InsStack.SORT.equals(sort)){
            return InsStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (IpcClient.SORT.equals(sort)) {
            return IpcClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (IpcServer.SORT.equals(sort)) {
            return IpcServer.restore(name, enabled, disabledHere, fallback, store);
        }

        if (LdapConnection.SORT.equals(sort)) {
            return LdapConnection.restore(name, enabled, disabledHere, fallback, store);
        }

        if (LicLicence.SORT.equals(sort)) {
            return LicLicence.restore(name, enabled, disabledHere, fallback, store);
        }


        if (MediaDomain.SORT.equals(sort)) {
            return MediaDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MediaPumpDomain.SORT.equals(sort)) {
            return MediaPumpDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MiscTimeReporter.SORT.equals(sort)) {
            return MiscTimeReporter.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MnsForwarderDomain.SORT.equals(sort)) {
            return MnsForwarderDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MnsStack.SORT.equals(sort)) {
            return MnsStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MnsTeamsDomain.SORT.equals(sort)) {
            return MnsTeamsDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MsAudioProvider.SORT.equals(sort)) {
            return MsAudioProvider.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MsfileProvider.SORT.equals(sort)) {
            return MsfileProvider.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MsgraphClient.SORT.equals(sort)) {
            return MsgraphClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MsProvider.SORT.equals(sort)) {
            return MsProvider.restore(name, enabled, disabledHere, fallback, store);
        }

        if (MstelProvider.SORT.equals(sort)) {
            return MstelProvider.restore(name, enabled, disabledHere, fallback, store);
        }


        if (Numvalrt.SORT.equals(sort)) {
            return Numvalrt.restore(name, enabled, disabledHere, fallback, store);
        }

        if (OauthClient.SORT.equals(sort)) {
            return OauthClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (ProvisioningServer.SORT.equals(sort)) {
            return ProvisioningServer.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RecsiprecStack.SORT.equals(sort)) {
            return RecsiprecStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RecStack.SORT.equals(sort)) {
            return RecStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RecFileStack.SORT.equals(sort)) {
            return RecFileStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RecmuxStack.SORT.equals(sort)) {
            return RecmuxStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RecTelStack.SORT.equals(sort)) {
            return RecTelStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (RestrtRouteSv.SORT.equals(sort)) {
            return RestrtRouteSv.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipauthStack.SORT.equals(sort)) {
            return SipauthStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SiplbStack.SORT.equals(sort)) {
            return SiplbStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipregStack.SORT.equals(sort)) {
            return SipregStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SiprtPlainRoute.SORT.equals(sort)) {
            return SiprtPlainRoute.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SiprtRoute.SORT.equals(sort)) {
            return SiprtRoute.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipstStack.SORT.equals(sort)) {
            return SipstStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipuaRegistration.SORT.equals(sort)) {
            return SipuaRegistration.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipuaStack.SORT.equals(sort)) {
            return SipuaStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SmtpClient.SORT.equals(sort)) {
            return SmtpClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SrvlbStack.SORT.equals(sort)) {
            return SrvlbStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelcapicStack.SORT.equals(sort)) {
            return TelcapicStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelcapisStack.SORT.equals(sort)) {
            return TelcapisStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TeldtmfStack.SORT.equals(sort)) {
            return TeldtmfStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelelinDomain.SORT.equals(sort)) {
            return TelelinDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelelinStack.SORT.equals(sort)) {
            return TelelinStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelfwStack.SORT.equals(sort)) {
            return TelfwStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelmsStack.SORT.equals(sort)) {
            return TelmsStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelpolStack.SORT.equals(sort)) {
            return TelpolStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelRewriteDomain.SORT.equals(sort)) {
            return TelRewriteDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelrtForwarderDomain.SORT.equals(sort)) {
            return TelrtForwarderDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelrtStack.SORT.equals(sort)) {
            return TelrtStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelrtRouteSv.SORT.equals(sort)) {
            return TelrtRouteSv.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelsipregRegistrar.SORT.equals(sort)) {
            return TelsipregRegistrar.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelsipregStack.SORT.equals(sort)) {
            return TelsipregStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelsipStack.SORT.equals(sort)) {
            return TelsipStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelStack.SORT.equals(sort)) {
            return TelStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelteamsTenant.SORT.equals(sort)) {
            return TelteamsTenant.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelteamsStack.SORT.equals(sort)) {
            return TelteamsStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelucmaStack.SORT.equals(sort)) {
            return TelucmaStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelwebrtcStack.SORT.equals(sort)) {
            return TelwebrtcStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TrioFile.SORT.equals(sort)) {
            return TrioFile.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TrioSplit.SORT.equals(sort)) {
            return TrioSplit.restore(name, enabled, disabledHere, fallback, store);
        }


        if (UsraadDirectory.SORT.equals(sort)) {
            return UsraadDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsraggDirectory.SORT.equals(sort)) {
            return UsraggDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrdbDirectory.SORT.equals(sort)) {
            return UsrdbDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrDirectory.SORT.equals(sort)) {
            return UsrDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrldapDirectory.SORT.equals(sort)) {
            return UsrldapDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrrtRouteSv.SORT.equals(sort)) {
            return UsrrtRouteSv.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrtDirectory.SORT.equals(sort)) {
            return UsrtDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (UsrtelDirectory.SORT.equals(sort)) {
            return UsrtelDirectory.restore(name, enabled, disabledHere, fallback, store);
        }

        if (WebrtcStack.SORT.equals(sort)) {
            return WebrtcStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (WebsocketStack.SORT.equals(sort)) {
            return WebsocketStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SippxStack.SORT.equals(sort)) {
            return SippxStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (SipcapAgent.SORT.equals(sort)) {
            return SipcapAgent.restore(name, enabled, disabledHere, fallback, store);
        }

        if (InwsStack.SORT.equals(sort)) {
            return InwsStack.restore(name, enabled, disabledHere, fallback, store);
        }

        if (StiShaken.SORT.equals(sort)) {
            return StiShaken.restore(name, enabled, disabledHere, fallback, store);
        }

        if (StiStir.SORT.equals(sort)) {
            return StiStir.restore(name, enabled, disabledHere, fallback, store);
        }

        if (TelstiDomain.SORT.equals(sort)) {
            return TelstiDomain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (CdrhookClient.SORT.equals(sort)) {
            return CdrhookClient.restore(name, enabled, disabledHere, fallback, store);
        }

        if (AnStandbyMain.SORT.equals(sort)) {
            return AnStandbyMain.restore(name, enabled, disabledHere, fallback, store);
        }

        if (AnStandbyStandby.SORT.equals(sort)) {
            return AnStandbyStandby.restore(name, enabled, disabledHere, fallback, store);
        }

        // An unmatched sort never fails the restore. The record is kept as an unknown object that
        // carries its sort, so it can still be stored again.
        return CsUnknownObject.restore(name, sort, enabled, disabledHere, fallback, store);
    }

    /*
     * Tries to read the config first from csWrapped and if this is successful, then overwrite csWrapped and its properties,
     * and instead continue with the CsObjectRecord solely and return the result object.
     */
    private static CsObjectRecord<?> tryToMapCsWrapped(CsWrapped csWrapped) {
        // All three flags are given values in every switch branch that falls through to the
        // restore below. Each branch overrides exactly one flag and copies the other two from the
        // wrapper.
        boolean enabled, disabledHere, fallback;

        // A wrapper without an inner sort cannot be dispatched, so it is returned as it is.
        if (!csWrapped.getConfig().getSort().isPresent()) {
            return csWrapped;
        }

        // Wrappers nest: store() wraps FALLBACK first, then DISABLED, then DISABLED_HERE around
        // it. Each unwrap sets one flag and passes the others on, so the restore below may meet
        // another CsWrapped and recurse. For example, an outer DISABLED_HERE around a DISABLED
        // gives disabledHere=true and then enabled=false on the inner record.
        switch (csWrapped.getConfig().getMode()) {
            case DISABLED:
                enabled = false;
                disabledHere = csWrapped.isDisabledHere();
                fallback = csWrapped.isFallback();
                break;
            case DISABLED_HERE:
                enabled = csWrapped.isEnabled();
                disabledHere = true;
                fallback = csWrapped.isFallback();
                break;
            case FALLBACK:
                enabled = csWrapped.isEnabled();
                disabledHere = csWrapped.isDisabledHere();
                fallback = true;
                break;
            // Any other mode is not mapped to a flag, and the wrapper is kept as the result.
            default:
                return csWrapped;
        }

        // A plain record store is rebuilt from the wrapper's attributes, with the inner sort, so
        // that the dispatching restore and the Builder store constructor see the layout they
        // expect.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SORT.getAddress(), csWrapped.getConfig().getSort().get());
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), csWrapped.isVisible());
        storeBuilder.setValueBool(Values.PROTECTED.getAddress(), csWrapped.isProtected());
        storeBuilder.setValueBool(Values.TR_MARK.getAddress(), csWrapped.isTrMark());

        if (csWrapped.getComment().isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), csWrapped.getComment().get());
        }

        // The inner config store becomes the CONFIG entry, which is what the inner record's
        // restoreConfig reads.
        storeBuilder.setStore(Stores.METADATA.getAddress(), csWrapped.getMetaData());
        storeBuilder.setStore(Stores.CONFIG.getAddress(), csWrapped.getConfig().getConfig());

        // If the inner restore fails, the wrapper is returned rather than an exception. The object
        // and its config then survive unchanged in wrapped form.
        try {
            return restore(csWrapped.getName(), csWrapped.getConfig().getSort().get(), enabled, disabledHere, fallback, storeBuilder.build());
        } catch (PbRestorationException e) {
            return csWrapped;
        }
    }

    private final CsObjectRecordName name;
    private final boolean enabled;
    private final boolean disabledHere;
    private final boolean fallback;
    private final boolean visible;
    private final boolean protectedObj;
    private final boolean trMark;
    private final PbOptional<String> comment;
    private final C config;
    private final PbStore metaData;
    /**
     * Cached hash code. Zero means not yet computed. The field is transient and lazily filled, so
     * it plays no part in the value.
     */
    private transient int hash;

    /**
     * Creates a new instance from a builder.
     *
     * <p>The builder is not allowed to contain {@code null} values and thus all values are already validated.</p>
     *
     * @param builder
     *     The builder; not {@code null}; not containing {@code null} values
     */
    protected CsObjectRecord(Builder<C> builder) {
        // Values are copied without further checks, so every constraint must already hold in the
        // builder. The Builder constructors and setters are where the null checks happen.
        PbArguments.checkNotNull(builder, "builder");

        this.name = builder.name;
        this.enabled = builder.enabled;
        this.disabledHere = builder.disabledHere;
        this.fallback = builder.fallback;
        this.visible = builder.visible;
        this.protectedObj = builder.protectedObj;
        this.trMark = builder.trMark;
        this.comment = builder.comment;
        this.config = builder.config;
        this.metaData = builder.metaData;
    }

    /**
     * The sort of the object.
     *
     * @return the sort; not {@code null}
     */
    public abstract PbSort getSort();

    /**
     * The name of the object.
     *
     * @return the name; not {@code null}; not empty
     */
    public final CsObjectRecordName getName() {
        return name;
    }

    /**
     * The enabled state of the object.
     *
     * @return {@code true} if the object is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Indicates if an object is intended to be disabled in the current local cluster.
     *
     * @return {@code true} if an object is intended to be disabled in the current local cluster
     */
    public boolean isDisabledHere() {
        return disabledHere;
    }

    /**
     * {@code true} if an object is in fallback mode (invalid configuration) and therefor not object specific features are implemented.
     *
     * @return {@code true} if an object is in fallback mode (invalid configuration)
     */
    public boolean isFallback() {
        return fallback;
    }

    /**
     * The visibility of the object for the GUI.
     *
     * @return {@code true} if the object is visible for the GUI
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * The protected state of the object.
     *
     * @return {@code true} if the object is marked protected
     */
    public boolean isProtected() {
        return protectedObj;
    }

    /**
     * The trMark of the object.
     *
     * @return {@code true} if the object is marked trMark
     */
    public boolean isTrMark() {
        return trMark;
    }

    /**
     * The comment of the object.
     *
     * @return the comment; not {@code null}
     */
    public final PbOptional<String> getComment() {
        return comment;
    }

    /**
     * The configuration of the object.
     *
     * @return the configuration; not {@code null}
     */
    public final C getConfig() {
        return config;
    }

    /**
     * The meta data of the object.
     *
     * @return the meta data
     */
    public final PbStore getMetaData() {
        return metaData;
    }

    /**
     * CS status item names and types.
     *
     * <p>The default implementation is to provide an empty status item table. To provide a non-empty status an
     * implementation must override this default and return the appropriate status item names and types.</p>
     *
     * @return the CS status items; not {@code null}
     */
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return CsStatusItemNameAndTypeTable.getEmptyInstance();
    }

    /**
     * Checks if this CS object record is contained in provided CS object table.
     *
     * @param objects
     *     the objects to check; not {@code null}
     *
     * @return {@code true} if this CS object record is contained in provided CS object table
     */
    public abstract boolean containedIn(CsObjectTable objects);

    /**
     * Checks if this CS object record is contained in provided CS object table builder.
     *
     * @param objects
     *     the objects to check; not {@code null}
     *
     * @return {@code true} if this CS object record is contained in provided CS object table builder
     */
    public abstract boolean containedIn(CsObjectTable.Builder objects);

    /**
     * Adds this CS object record to the provided CS object table builder.
     *
     * @param objects
     *     the objects to add this object record to; not {@code null}
     */
    public abstract void addTo(CsObjectTable.Builder objects);

    /**
     * Replaces all objects with the provided name in the provided CS object table builder.
     *
     * @param nameToReplace
     *     the name of the object to replace; not {@code null}; not empty
     * @param objects
     *     the objects builder to replace in; not {@code null}
     *
     * @return the CS object record replaced or {@code PbOptional#empty()} if nothing is replaced
     */
    public abstract PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName nameToReplace, CsObjectTable.Builder objects);

    /**
     * Gets all referenced objects.
     *
     * <p>Only objects of the required sort will be included for those object sorts that are restricted to specific sorts.</p>
     *
     * @param objects
     *     all available objects to resolve them through the names given; not {@code null}
     *
     * @return the resolved objects; not {@code null}
     */
    public abstract CsObjectTable getReferencedObjects(CsObjectTable objects);

    /**
     * Adds all referencing objects.
     *
     * <p>All objects of any sort that reference {@code objects} will be included.</p>
     *
     * @param allObjects
     *     all available objects to resolve the directly or transitively referencing objects; not {@code null}
     * @param objects
     *     the objects to add the referencing objects; not {@code null}
     */
    public abstract void addReferencingObjects(CsObjectTable allObjects, CsObjectTable.Builder objects);

    /**
     * Gets all referencing objects.
     *
     * <p>All objects of any sort that reference {@code objects} will be included.</p>
     *
     * @param objects
     *     all available objects to resolve the directly or transitively referencing objects; not {@code null}
     *
     * @return the referencing objects; not {@code null}
     */
    public abstract CsObjectTable getReferencingObjects(CsObjectTable objects);

    /**
     * Traverse all included and referenced sub objects.
     *
     * @param objects
     *     all available objects to resolve objects through their names given; not {@code null}
     * @param parent
     *     the direct parent object that contains this object; not {@code null}
     * @param visitedSubObjects
     *     the sub objects which are referenced by {@code this} but without traverse its configuration
     * @param visitor
     *     the visitor that visits any sub object; not {@code null}
     */
    public abstract void traverse(
        CsObjectTable objects,
        PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedSubObjects,
        CsObjectRecordVisitor visitor);

    /**
     * Stores the object.
     *
     * <p>Disabled, locally disabled and fallback objects are stored wrapped in a {@link CsWrapped} object.</p>
     *
     * @param includeDefaults
     *     {@code true} to include default values
     * @param includePrivateData
     *     {@code true} to include private data
     * @param variant
     *     the configuration variant to store the object configuration
     *
     * @return the store
     */
    public final PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        // The wrapping steps apply in a fixed order: fallback first, then disabled, then
        // disabledHere. Each wraps the result of the previous one. tryToMapCsWrapped unpeels them
        // outermost first, and changing the order changes the nesting of the stored entries.
        CsObjectRecord<?> objectToStore = this;

        // A fallback record is stored as a FALLBACK wrapper around its own config. A later restore
        // then tries the real sort again.
        if (fallback) {
            CsWrappedOptions csWrappedConfig = CsWrappedOptions.Builder.newInstance()
                                                                       .setMode(CsWrappedMode.FALLBACK)
                                                                       .setSort(objectToStore.getSort())
                                                                       .setConfig(objectToStore.storeConfig(includeDefaults, includePrivateData, variant))
                                                                       .build();

            objectToStore = CsWrapped.Builder.newInstance(this.getName(), csWrappedConfig)
                                             .setVisible(objectToStore.isVisible())
                                             .setComment(objectToStore.getComment())
                                             .setMetaData(objectToStore.getMetaData())
                                             .build();

        }

        // At this point objectToStore may already be a wrapper. Its getSort and storeConfig then
        // describe that wrapper, which is how the wrappers nest.
        if (!enabled) {
            CsWrappedOptions csWrappedConfig = CsWrappedOptions.Builder.newInstance()
                                                                       .setMode(CsWrappedMode.DISABLED)
                                                                       .setSort(objectToStore.getSort())
                                                                       .setConfig(objectToStore.storeConfig(includeDefaults, includePrivateData, variant))
                                                                       .build();

            objectToStore = CsWrapped.Builder.newInstance(this.getName(), csWrappedConfig)
                                             .setVisible(objectToStore.isVisible())
                                             .setComment(objectToStore.getComment())
                                             .setConfig(csWrappedConfig)
                                             .setMetaData(objectToStore.getMetaData())
                                             .build();

        }

        // DISABLED_HERE is always the outermost wrapper when it is present.
        if (disabledHere) {
            CsWrappedOptions csWrappedConfig = CsWrappedOptions.Builder.newInstance()
                                                                       .setMode(CsWrappedMode.DISABLED_HERE)
                                                                       .setSort(objectToStore.getSort())
                                                                       .setConfig(objectToStore.storeConfig(includeDefaults, includePrivateData, variant))
                                                                       .build();

            objectToStore = CsWrapped.Builder.newInstance(this.getName(), csWrappedConfig)
                                             .setVisible(objectToStore.isVisible())
                                             .setComment(objectToStore.getComment())
                                             .setConfig(csWrappedConfig)
                                             .setMetaData(objectToStore.getMetaData())
                                             .build();

        }

        // The common attributes, except the protected and trMark flags of this record, are written
        // from objectToStore, which is the outermost wrapper if any wrapping took place. The CONFIG
        // entry then holds the nested wrapper config rather than the record's own config.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SORT.getAddress(), objectToStore.getSort());
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), objectToStore.isVisible());
        storeBuilder.setValueBool(Values.PROTECTED.getAddress(), protectedObj);
        storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark);

        if (objectToStore.getComment().isPresent()) {
            storeBuilder.setValue(Values.COMMENT.getAddress(), objectToStore.getComment().get());
        }

        storeBuilder.setStore(Stores.METADATA.getAddress(), objectToStore.getMetaData());
        // When no flag is set, this is the record's own config, written in the requested variant.
        storeBuilder.setStore(Stores.CONFIG.getAddress(), objectToStore.storeConfig(includeDefaults, includePrivateData, variant));
        return storeBuilder.build();
    }

    /**
     * Returns an object identity only version of this object record.
     *
     * @return the object identity
     */
    public final CsObjectRecordIdentity toIdentity() {
        return CsObjectRecordIdentity.newInstance(name, comment);
    }

    /**
     * Creates a new modifiable builder instance based on this value.
     *
     * @return the modifiable builder
     */
    public abstract Builder<C> newBuilder();

    @Override
    public final int hashCode() {
        // The lazy cache is benign under races because every thread computes the same value from
        // final fields. A true hash of zero is simply recomputed on each call.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // The hash covers the same fields that equals compares, and sort is part of it, so
            // records that differ only in sort hash apart.
            result = prime * result + getSort().hashCode();
            result = prime * result + name.hashCode();
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + Booleans.hashCode(disabledHere);
            result = prime * result + Booleans.hashCode(fallback);
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(protectedObj);
            result = prime * result + Booleans.hashCode(trMark);
            result = prime * result + comment.hashCode();
            result = prime * result + metaData.hashCode();
            // The config type C must provide value-based hashCode and equals, or equal records
            // hash and compare as different.
            result = prime * result + config.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Records of any subclass can be compared. The sort check below is what separates
        // different kinds.
        if (!(obj instanceof CsObjectRecord))
            return false;

        CsObjectRecord<?> other = (CsObjectRecord<?>)obj;

        // A shortcut that applies only when both hashes are already cached. A cached zero means
        // unknown, so it is never used to decide inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!getSort().equals(other.getSort()))
            return false;

        if (!name.equals(other.name))
            return false;

        if (enabled != other.enabled)
            return false;

        if (disabledHere != other.disabledHere)
            return false;

        if (fallback != other.fallback)
            return false;

        if (!comment.equals(other.comment))
            return false;

        if (!config.equals(other.config))
            return false;

        if (visible != other.visible)
            return false;

        if (protectedObj != other.protectedObj)
            return false;

        if (trMark != other.trMark)
            return false;

        if (!metaData.equals(other.metaData))
            return false;

        return true;
    }

    @Override
    public final String toString() {
        // The record's store is nested under its own name as the address. Defaults and private
        // data are left out of the text.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
        storeBuilder.setStore(name.asStoreAddress(), store(false, false, CsConfigurationVariant.XZWO));
        return storeBuilder.build().toString();
    }

    /**
     * Stores the configuration.
     *
     * @param includeDefaults
     *     {@code true} to include default values
     * @param includePrivateData
     *     {@code true} to include private data
     * @param variant
     *     the configuration variant to store the config
     *
     * @return the config
     */
    protected abstract PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant);

    /**
     * The builder for {@link CsObjectRecord} types.
     *
     * @param <C>
     *     the configuration type
     */
    public static abstract class Builder<C> {
        /**
         * Restores sort from store.
         *
         * @param store
         *     The store to restore
         *
         * @return the sort restored; not {@code null}
         */
        private final static PbSort restoreSort(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // A missing value and an unparsable value both end up as an empty optional here, and
            // both are reported as a missing sort address.
            PbOptional<PbSort> sort = PbSort.fromString(store.getValue(Values.SORT.getAddress()));

            if (!sort.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SORT.getAddress());
            }

            return sort.get();
        }

        private CsObjectRecordName name;
        /**
         * These defaults apply to new builders and to any attribute absent from a restored store.
         * Visible defaults to true, and protected and trMark to false.
         */
        private boolean enabled = true;
        private boolean disabledHere = false;
        private boolean fallback = false;
        private boolean visible = true;
        private boolean protectedObj;
        private boolean trMark = false;
        private PbOptional<String> comment = PbOptional.empty();
        private PbStore metaData = PbStore.getEmptyInstance();
        private C config;

        /**
         * Creates a new builder instance.
         *
         * @param name
         *     The name of the object; not {@code null}
         * @param config
         *     The initial configuration of the object; not {@code null}
         */
        protected Builder(CsObjectRecordName name, C config) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(config, "config");

            this.name = name;
            this.config = config;
        }

        /**
         * Derives a new builder instance from an existing object.
         *
         * <p>The builder will have the same attributes set as the {@code source}.</p>
         *
         * @param source
         *     The source object; not {@code null}
         */
        protected Builder(CsObjectRecord<C> source) {
            PbArguments.checkNotNull(source, "source");

            this.name = source.name;
            this.enabled = source.enabled;
            this.disabledHere = source.disabledHere;
            this.fallback = source.fallback;
            this.visible = source.visible;
            this.protectedObj = source.protectedObj;
            this.trMark = source.trMark;
            this.comment = source.comment;
            this.config = source.config;
            this.metaData = source.metaData;
        }

        /**
         * Creates a new builder instance and initializes all attributes from the provided store.
         *
         * @param name
         *     The name of the object to be restored; not {@code null}; not empty
         * @param expectedSort
         *     The sort that the restored record is expected to have; not {@code null}
         * @param enabled
         *     {@code true} if the restored record is enabled
         * @param disabledHere
         *     {@code true} if the restored record is disabled in local cluster
         * @param fallback
         *     {@code true} if the restored record is in fallback mode
         * @param store
         *     The store to restore from; not {@code null}
         */
        protected Builder(CsObjectRecordName name, PbSort expectedSort, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(expectedSort, "expectedSort");
            PbArguments.checkNotNull(store, "store");

            this.name = name;
            this.enabled = enabled;
            this.disabledHere = disabledHere;
            this.fallback = fallback;


            // The store's own sort must match the sort of the builder being used. A mismatch fails
            // the restore, and the caller may then fall back to a wrapper.
            PbSort sort = restoreSort(store);
            if (!sort.equals(expectedSort))
                throw PbRestorationException.newInstance("Unexpected sort: Sort = " + sort + ", Expected = " + expectedSort);

            PbOptional<Boolean> visible;

            // One local variable is reused for all three flags. A flag that is absent keeps the
            // builder's default value.
            visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent())
                this.visible = visible.get();

            visible = store.getValueBool(Values.PROTECTED.getAddress());
            if (visible.isPresent())
                this.protectedObj = visible.get();

            visible = store.getValueBool(Values.TR_MARK.getAddress());
            if (visible.isPresent())
                this.trMark = visible.get();

            // An absent comment becomes an empty optional, so comment is never null.
            this.comment = store.getValue(Values.COMMENT.getAddress());

            PbOptional<PbStore> metaData = store.getStore(Stores.METADATA.getAddress());
            if (metaData.isPresent())
                this.metaData = metaData.get();

            // The config store may be absent. Each restoreConfig decides whether an absent config
            // means a default or an error.
            PbOptional<PbStore> pbStore = store.getStore(Stores.CONFIG.getAddress());

            this.config = restoreConfig(pbStore);
        }

        /**
         * The sort of the object.
         *
         * @return the sort; not {@code null}
         */
        public abstract PbSort getSort();

        /**
         * The name of the object.
         *
         * @return the name; not {@code null}; not empty
         */
        public final CsObjectRecordName getName() {
            return this.name;
        }

        /**
         * Sets the name of the object.
         *
         * @param name
         *     The name; not {@code null}; not empty
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setName(CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        /**
         * Sets the name of the object.
         *
         * @param name
         *     The name; not {@code null}; not empty
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setName(String name) {
            // Converting the string goes through CsObjectRecordName.newInstance, so any name
            // validation happens there.
            return setName(CsObjectRecordName.newInstance(name));
        }

        /**
         * The enabled state of the object.
         *
         * @return {@code true} if the object is enabled
         */
        public final boolean isEnabled() {
            return enabled;
        }

        /**
         * Disables or enables the object.
         *
         * @param enabled
         *     {@code true} to enable or {@code false} to disable the object
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Indicates if an object is intended to be disabled in the current local cluster.
         *
         * @return {@code true} if an object is intended to be disabled in the current local cluster
         */
        public boolean isDisabledHere() {
            return disabledHere;
        }

        /**
         * Sets the disabled here flag.
         *
         * @param disabledHere
         *     the new disabled here flag
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setDisabledHere(boolean disabledHere) {
            this.disabledHere = disabledHere;
            return this;
        }

        /**
         * {@code true} if an object is in fallback mode (invalid configuration) and therefor not object specific features are implemented.
         *
         * @return {@code true} if an object is in fallback mode (invalid configuration)
         */
        public boolean isFallback() {
            return fallback;
        }

        /**
         * Sets the fallback flag.
         *
         * @param fallback
         *     the new fallback flag
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setFallback(boolean fallback) {
            this.fallback = fallback;
            return this;
        }

        /**
         * The visible state of the object.
         *
         * @return {@code true} if the object is visible
         */
        public final boolean isVisible() {
            return visible;
        }

        /**
         * Sets the visible state of the object for the GUI.
         *
         * @param visible
         *     {@code true} to display or {@code false} to hide the object
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * The protected state of the object.
         *
         * @return {@code true} if the object is marked protected
         */
        public boolean isProtected() {
            return protectedObj;
        }

        /**
         * Sets the protected state of the object.
         *
         * @param value
         *     {@code true} to mark protected or {@code false} to unmark
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setProtected(boolean value) {
            protectedObj = value;
            return this;
        }

        /**
         * The trMark state of the object.
         *
         * @return {@code true} if the object is marked trMark
         */
        public boolean isTrMark() {
            return trMark;
        }

        /**
         * Sets the trMark state of the object.
         *
         * @param trMark
         *     {@code true} to mark trMark or {@code false} to unmark
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setTrMark(boolean trMark) {
            PbArguments.checkNotNull(trMark, "trMark");

            this.trMark = trMark;
            return this;
        }

        /**
         * The comment of the object.
         *
         * @return the comment; not {@code null}
         */
        public final PbOptional<String> getComment() {
            return this.comment;
        }

        /**
         * Sets the comment of the object.
         *
         * @param comment
         *     The comment; not {@code null}
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setComment(PbOptional<String> comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        /**
         * Sets the comment of the object.
         *
         * @param comment
         *     The comment; not {@code null}; not empty
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setComment(String comment) {
            // The string is wrapped as a present optional. Use the optional overload to clear the
            // comment.
            return setComment(PbOptional.of(comment));
        }

        /**
         * The meta data of the object.
         *
         * @return the meta data
         */
        public final PbStore getMetaData() {
            return this.metaData;
        }

        /**
         * Sets the meta data of the object.
         *
         * @param metaData
         *     The meta data; not {@code null}
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setMetaData(PbStore metaData) {
            PbArguments.checkNotNull(metaData, "metaData");
            this.metaData = metaData;
            return this;
        }

        /**
         * Sets the meta data of the object, normalized as given: with
         * {@link PbStoreNormalization#REMOVE_HINTS_AND_LOCATIONS} the hints and locations are left
         * out, so that otherwise equal meta data compares equal.
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setMetaData(PbStore metaData, PbStoreNormalization metaDataNormalization) {
            PbArguments.checkNotNull(metaData, "metaData");
            PbArguments.checkNotNull(metaDataNormalization, "metaDataNormalization");
            switch (metaDataNormalization) {
                case REMOVE_HINTS_AND_LOCATIONS:
                    return setMetaData(metaData.removeAllLocationsAndHints());
                default:
                    return setMetaData(metaData);
            }
        }

        /**
         * The configuration of the object.
         *
         * @return the configuration; not {@code null}
         */
        public final C getConfig() {
            return this.config;
        }

        /**
         * Sets the configuration of the object.
         *
         * @param config
         *     The configuration; not {@code null}
         *
         * @return a reference to this builder; not {@code null}
         */
        public Builder<C> setConfig(C config) {
            PbArguments.checkNotNull(config, "config");
            this.config = config;
            return this;
        }

        /**
         * Builds the object from this builder.
         *
         * @return the built CS object; not {@code null}
         */
        public abstract CsObjectRecord<C> build();

        /**
         * Stores the object.
         *
         * @param includeDefaults
         *     {@code true} to include default values
         * @param includePrivateData
         *     {@code true} to include private data
         * @param variant
         *     the configuration variant to store the object configuration
         *
         * @return the store
         */
        public final PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
            // Builds a fresh record on each call, so any error thrown by build surfaces here.
            return build().store(includeDefaults, includePrivateData, variant);
        }

        /**
         * {@inheritDoc}
         *
         * Calculates the hash code from the built object.
         */
        @Override
        public final int hashCode() {
            // Each call builds a new record, which may be costly. The result matches the hash of
            // the built value, so builders and records hash alike for the same attributes.
            return build().hashCode();
        }

        /**
         * Checks if this builder is equal to another object.
         *
         * <p>If {@code obj} is a builder, then this method builds both builders and compares both builds. Any other
         * object is ignored.</p>
         *
         * @param obj
         *     The object to compare with
         *
         * @return {@code true} if {@code obj} is an equivalent builder
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder<?> other = (Builder<?>)obj;
            // Both builders are built, so builders of different sorts or configs compare unequal,
            // and an error thrown by build propagates out of equals.
            return build().equals(other.build());
        }

        /**
         * {@inheritDoc}
         *
         * Uses the built value.
         */
        @Override
        public final String toString() {
            // The text is the same as the built record's, including the nesting under the name.
            return build().toString();
        }

        /**
         * Restores the configuration from provided store.
         *
         * @param pbStore
         *     the store to restore from; not {@code null}
         *
         * @return the restored configuration
         *
         * @throws PbRestorationException
         *     if some restoration error occurs
         */
        protected abstract C restoreConfig(PbOptional<PbStore> pbStore) throws PbRestorationException;
    }

    /**
     * The store addresses of common values.
     */
    public static enum Values implements PbStoreField {
        /**
         * The sort.
         */
        SORT("sort"),
        /**
         * The visible flag.
         */
        VISIBLE("visible"),
        /**
         * The protected flag.
         */
        PROTECTED("protected"),
        /**
         * The trMark flag.
         */
        TR_MARK("trMark"),
        /**
         * The comment.
         */
        COMMENT("comment");

        /**
         * These addresses are the keys in persisted stores. Renaming one makes existing stores
         * lose that attribute on restore.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new constant instance.
         *
         * @param address
         *     The store address; not {@code null}
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /*
         * (non-Javadoc)
         *
         * Returns the address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The store addresses of common stores.
     */
    public static enum Stores implements PbStoreField {
        /**
         * The meta data.
         */
        METADATA("metaData"),
        /**
         * The config.
         */
        CONFIG("config");

        /**
         * These addresses are likewise the keys of persisted sub-stores, and restore and store
         * must use the same key.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new constant instance.
         *
         * @param address
         *     The store address; not {@code null}
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /*
         * (non-Javadoc)
         *
         * Returns the address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
