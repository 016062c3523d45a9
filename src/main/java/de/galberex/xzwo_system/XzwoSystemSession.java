/*
 * Wraps one IPC client session in a reference-counted object, together with the product, protocol
 * version, function table and system identifier it was opened with, and builds one function-group
 * object per IPC module on top of that same session. Callers reach each module group through a
 * pair of accessors: the get-prefixed one passes the field through References.retain, so the
 * caller owns a reference to give back, and the short-named one hands out the field as is, so it
 * is only good while this session is held. Each instance method takes isMonitor and calls
 * checkReleased before it touches a field. Notify queues, end signalables and end or error status
 * are forwarded to the wrapped session. getError turns the session's end into one cached
 * exception. onRelease passes the trace stream, the session and every module object to
 * References.cleanup.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.an_standby.AnStandbyIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.ana_admin.AnaAdminIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.anm_monitor.AnmMonitorIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.anu_ucma_via_proxy.AnuUcmaViaProxyIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.cryipc.CryipcIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.cs.CsIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.db.DbIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.ev.EvIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.in.InIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.ipc.IpcIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.ldap.LdapIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.lic.LicIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.main.MainIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.maint.MaintIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.misc.MiscIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.numvalrt.NumvalrtIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.oauth.OauthIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.provisioning.ProvisioningIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.rec.RecIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.res.ResIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.restrt.RestrtIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.smtp.SmtpClientIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.usraad.UsraadIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.usrdb.UsrdbIpcFunctions;
import de.galberex.xzwo_system.ipc_modules.usrldap.UsrldapIpcFunctions;

public final class XzwoSystemSession
extends BaseReferenceCountedObject {
    /**
     * Passed to super in the constructor; ties each instance to XzwoSystemModule.INSTANCE for
     * reference counting.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, XzwoSystemSession.class);

    /**
     * Per-instance trace stream named after the product; the constructor completes the caller's
     * anchor and the session's anchor against it, and onRelease cleans it up.
     */
    private final TraceStream isTrs;
    private final XzwoProduct fixProduct;
    private final IpcVersion fixVersion;
    private final IpcFunctionTable fixFunctionTable;
    private final PbIdentifier fixSystemIdentifier;
    /**
     * Retained once in the constructor and handed to References.cleanup in onRelease; the module
     * objects below are built on the same session object.
     */
    private final IpcClientSession fixSession;
    private final AnaAdminIpcFunctions fixAnaAdmin;
    private final AnmMonitorIpcFunctions fixAnmMonitor;
    private final AnStandbyIpcFunctions fixAnStandby;
    private final AnuUcmaViaProxyIpcFunctions fixAnuUcmaViaProxy;
    private final CryipcIpcFunctions fixCryipc;
    private final CsIpcFunctions fixCs;
    private final CsipcIpcFunctions fixCsipc;
    private final DbIpcFunctions fixDb;
    private final EvIpcFunctions fixEv;
    private final InIpcFunctions fixIn;
    private final IpcIpcFunctions fixIpc;
    private final LdapIpcFunctions fixLdap;
    private final LicIpcFunctions fixLic;
    private final MainIpcFunctions fixMain;
    private final MaintIpcFunctions fixMaint;
    private final MiscIpcFunctions fixMisc;
    private final NumvalrtIpcFunctions fixNumvalrt;
    private final OauthIpcFunctions fixOauth;
    private final ProvisioningIpcFunctions fixProvisioning;
    private final RecIpcFunctions fixRec;
    private final ResIpcFunctions fixRes;
    private final RestrtIpcFunctions fixRestrt;
    private final SmtpClientIpcFunctions fixSmtp;
    private final UsraadIpcFunctions fixUsraad;
    private final UsrdbIpcFunctions fixUsrdb;
    private final UsrldapIpcFunctions fixUsrldap;
    /**
     * Null until getError first runs after the session has ended; from then on it holds the one
     * optional error that every later getError call returns.
     */
    private PbOptional<PbException> extError;


    /**
     * The only way to build an instance, since the constructor is private; each call yields a new
     * object with its own trace stream and its own retained session reference.
     */
    public static XzwoSystemSession newInstance(
        final XzwoProduct product,
        final IpcClientSession session,
        final IpcVersion version,
        final IpcFunctionTable functionTable,
        final PbIdentifier systemIdentifier,
        final TraceAnchorFactory anchor) {

        return new XzwoSystemSession(product, session, version, functionTable, systemIdentifier, anchor);
    }


    private XzwoSystemSession(
        final XzwoProduct product,
        final IpcClientSession session,
        final IpcVersion version,
        final IpcFunctionTable functionTable,
        final PbIdentifier systemIdentifier,
        final TraceAnchorFactory anchor) {

        // The reference-counting base class is set up with SORT before any argument is checked, as
        // the language requires super to come first.
        super(SORT);

        // Each argument is checked before the trace stream is created or the session retained, so
        // a null argument fails before anything needs cleaning up.
        PbArguments.checkNotNull(product, "product");
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(version, "version");
        PbArguments.checkNotNull(functionTable, "functionTable");
        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(anchor, "anchor");

        // The stream name comes from product.toString(), so sessions for the same product share a
        // trace name and differ only by stream.
        isTrs = Trace.newStream(product.toString(), XzwoSystemSession.class);
        // The caller's anchor is completed against the new stream, linking it to the caller's
        // trace.
        anchor.createAndComplete(isTrs);

        fixProduct = product;
        fixVersion = version;
        fixFunctionTable = functionTable;
        fixSystemIdentifier = systemIdentifier;

        // This object keeps its own reference to the session, balanced by
        // References.cleanup(fixSession) in onRelease; the caller keeps and must still release its
        // own reference.
        fixSession = References.retain(session);
        // Links the session's trace to this stream through isTrs.parentAnchorFactory().
        fixSession.completeAnchor(isTrs.parentAnchorFactory());

        // Each module object is built from the session parameter, the same object held in
        // fixSession, so all modules share one connection.
        fixAnaAdmin = AnaAdminIpcFunctions.newInstance(session);
        fixAnmMonitor = AnmMonitorIpcFunctions.newInstance(session);
        fixAnStandby = AnStandbyIpcFunctions.newInstance(session);
        fixAnuUcmaViaProxy = AnuUcmaViaProxyIpcFunctions.newInstance(session);
        fixCryipc = CryipcIpcFunctions.newInstance(session);
        fixCs = CsIpcFunctions.newInstance(session);
        fixCsipc = CsipcIpcFunctions.newInstance(session);
        fixDb = DbIpcFunctions.newInstance(session);
        fixEv = EvIpcFunctions.newInstance(session);
        fixIn = InIpcFunctions.newInstance(session);
        fixIpc = IpcIpcFunctions.newInstance(session);
        fixLdap = LdapIpcFunctions.newInstance(session);
        fixLic = LicIpcFunctions.newInstance(session);
        fixMain = MainIpcFunctions.newInstance(session);
        fixMaint = MaintIpcFunctions.newInstance(session);
        fixMisc = MiscIpcFunctions.newInstance(session);
        fixNumvalrt = NumvalrtIpcFunctions.newInstance(session);
        fixOauth = OauthIpcFunctions.newInstance(session);
        fixProvisioning = ProvisioningIpcFunctions.newInstance(session);
        fixRec = RecIpcFunctions.newInstance(session);
        fixRes = ResIpcFunctions.newInstance(session);
        fixRestrt = RestrtIpcFunctions.newInstance(session);
        fixSmtp = SmtpClientIpcFunctions.newInstance(session);
        fixUsraad = UsraadIpcFunctions.newInstance(session);
        fixUsrdb = UsrdbIpcFunctions.newInstance(session);
        fixUsrldap = UsrldapIpcFunctions.newInstance(session);
    }


    /**
     * Can be called at any time after construction to attach a further anchor to this session's
     * trace stream; after release, checkReleased is reached before the anchor is used.
     */
    public final void completeAnchor(final TraceAnchorFactory anchor) {
        PbArguments.checkNotNull(anchor, "anchor");

        synchronized (isMonitor) {
            checkReleased();

            anchor.createAndComplete(isTrs);
        }
    }


    /**
     * Returns the product given at construction; unlike the module getters it does not retain
     * anything.
     */
    public XzwoProduct getProduct() {
        synchronized (isMonitor) {
            checkReleased();

            return fixProduct;
        }
    }


    /**
     * Borrowed access: returns fixSession without retaining it, so the result is only good while
     * this session is held.
     */
    public IpcClientSession ipcSession() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession;
        }
    }


    /**
     * Retains the session before returning it, so the caller owns a reference and must release it,
     * and may keep using it after this object is released.
     */
    public IpcClientSession getIpcSession() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixSession);
        }
    }


    /**
     * Reads the identifier from the wrapped IPC session each time; this is separate from
     * fixSystemIdentifier, which is the value passed to the factory.
     */
    public PbIdentifier getIdentifier() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession.getIdentifier();
        }
    }


    /**
     * Forwarded to the session under the monitor; an empty optional comes from the session itself.
     */
    public PbOptional<InAddress> getLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession.getLocalAddress();
        }
    }


    public PbOptional<InAddress> getRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession.getRemoteAddress();
        }
    }


    /**
     * Taken from the wrapped session on each call rather than stored here.
     */
    public PbIntUnsigned getMaxFrameSize() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession.getMaxFrameSize();
        }
    }


    /**
     * The version and function table are kept as given, with no retain, since the constructor
     * never retains them.
     */
    public IpcVersion getVersion() {
        synchronized (isMonitor) {
            checkReleased();

            return fixVersion;
        }
    }


    public IpcFunctionTable getFunctionTable() {
        synchronized (isMonitor) {
            checkReleased();

            return fixFunctionTable;
        }
    }


    /**
     * Returns the identifier passed to newInstance, not the IPC session's own identifier (see
     * getIdentifier).
     */
    public PbIdentifier getSystemIdentifier() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSystemIdentifier;
        }
    }


    /**
     * Owning accessor: the result is retained and the caller must release it; the plain anaAdmin
     * accessor below returns the same object without retaining it.
     */
    public AnaAdminIpcFunctions getAnaAdmin() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixAnaAdmin);
        }
    }


    /**
     * Borrowed accessor: no retain, so the caller must not release the result and must not use it
     * after this session is released.
     */
    public AnaAdminIpcFunctions anaAdmin() {
        synchronized (isMonitor) {
            checkReleased();

            return fixAnaAdmin;
        }
    }


    /**
     * Same retain-and-return pattern as getAnaAdmin, for the monitor module.
     */
    public AnmMonitorIpcFunctions getAnmMonitor() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixAnmMonitor);
        }
    }


    public AnmMonitorIpcFunctions anmMonitor() {
        synchronized (isMonitor) {
            checkReleased();

            return fixAnmMonitor;
        }
    }


    /**
     * Same owning and borrowed pair as the other modules, for the standby module.
     */
    public AnStandbyIpcFunctions getAnStandby() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixAnStandby);
        }
    }


    public AnStandbyIpcFunctions anStandby() {
        synchronized (isMonitor) {
            checkReleased();

            return fixAnStandby;
        }
    }


    /**
     * Owning accessor for fixAnuUcmaViaProxy; the result is retained.
     */
    public AnuUcmaViaProxyIpcFunctions getAnaUcmaViaProxy() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixAnuUcmaViaProxy);
        }
    }


    /**
     * Borrowed accessor for fixAnuUcmaViaProxy; the result is not retained.
     */
    public AnuUcmaViaProxyIpcFunctions anaUcamViaProxy() {
        synchronized (isMonitor) {
            checkReleased();

            return fixAnuUcmaViaProxy;
        }
    }


    /**
     * Owning accessor for the crypto IPC module, same pattern as getAnaAdmin.
     */
    public CryipcIpcFunctions getCryipc() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixCryipc);
        }

    }


    public CryipcIpcFunctions cryipc() {
        synchronized (isMonitor) {
            checkReleased();

            return fixCryipc;
        }
    }


    /**
     * Each remaining get-prefixed accessor retains its module object and each short-named one
     * returns it bare, all under isMonitor after checkReleased.
     */
    public CsIpcFunctions getCs() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixCs);
        }
    }


    public CsIpcFunctions cs() {
        synchronized (isMonitor) {
            checkReleased();

            return fixCs;
        }
    }


    public CsipcIpcFunctions getCsipc() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixCsipc);
        }
    }


    public CsipcIpcFunctions csipc() {
        synchronized (isMonitor) {
            checkReleased();

            return fixCsipc;
        }
    }


    /**
     * Owning accessor for the database module; release the result when done.
     */
    public DbIpcFunctions getDb() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixDb);
        }
    }


    public DbIpcFunctions db() {
        synchronized (isMonitor) {
            checkReleased();

            return fixDb;
        }
    }


    public EvIpcFunctions getEv() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixEv);
        }
    }


    public EvIpcFunctions ev() {
        synchronized (isMonitor) {
            checkReleased();

            return fixEv;
        }
    }


    public InIpcFunctions getIn() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixIn);
        }
    }


    public InIpcFunctions in() {
        synchronized (isMonitor) {
            checkReleased();

            return fixIn;
        }
    }


    /**
     * Owning accessor for the IPC-level module, built on the same session as the rest.
     */
    public IpcIpcFunctions getIpc() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixIpc);
        }
    }


    public IpcIpcFunctions ipc() {
        synchronized (isMonitor) {
            checkReleased();

            return fixIpc;
        }
    }


    public LdapIpcFunctions getLdap() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixLdap);
        }
    }


    public LdapIpcFunctions ldap() {
        synchronized (isMonitor) {
            checkReleased();

            return fixLdap;
        }
    }


    public LicIpcFunctions getLic() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixLic);
        }
    }


    public LicIpcFunctions lic() {
        synchronized (isMonitor) {
            checkReleased();

            return fixLic;
        }
    }


    /**
     * Owning accessor for the main module; main() below is an instance method, not a program entry
     * point.
     */
    public MainIpcFunctions getMain() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixMain);
        }
    }


    public MainIpcFunctions main() {
        synchronized (isMonitor) {
            checkReleased();

            return fixMain;
        }
    }


    public MaintIpcFunctions getMaint() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixMaint);
        }
    }


    public MaintIpcFunctions maint() {
        synchronized (isMonitor) {
            checkReleased();

            return fixMaint;
        }
    }


    public MiscIpcFunctions getMisc() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixMisc);
        }
    }


    public MiscIpcFunctions misc() {
        synchronized (isMonitor) {
            checkReleased();

            return fixMisc;
        }
    }


    public NumvalrtIpcFunctions getNumvalrt() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixNumvalrt);
        }
    }


    public NumvalrtIpcFunctions numvalrt() {
        synchronized (isMonitor) {
            checkReleased();

            return fixNumvalrt;
        }
    }


    /**
     * Owning accessor for the OAuth module.
     */
    public OauthIpcFunctions getOauth() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixOauth);
        }
    }


    public OauthIpcFunctions oauth() {
        synchronized (isMonitor) {
            checkReleased();

            return fixOauth;
        }
    }


    public ProvisioningIpcFunctions getProvisioning() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixProvisioning);
        }
    }


    public ProvisioningIpcFunctions provisioning() {
        synchronized (isMonitor) {
            checkReleased();

            return fixProvisioning;
        }
    }


    public RecIpcFunctions getRec() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixRec);
        }
    }


    public RecIpcFunctions rec() {
        synchronized (isMonitor) {
            checkReleased();

            return fixRec;
        }
    }


    public ResIpcFunctions getRes() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixRes);
        }
    }


    public ResIpcFunctions res() {
        synchronized (isMonitor) {
            checkReleased();

            return fixRes;
        }
    }


    public RestrtIpcFunctions getRestrt() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixRestrt);
        }
    }


    public RestrtIpcFunctions restrt() {
        synchronized (isMonitor) {
            checkReleased();

            return fixRestrt;
        }
    }


    /**
     * Owning accessor for fixSmtp, the SmtpClientIpcFunctions object.
     */
    public SmtpClientIpcFunctions getSmtp() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixSmtp);
        }
    }


    public SmtpClientIpcFunctions smtp() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSmtp;
        }
    }


    public UsraadIpcFunctions getUsraad() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixUsraad);
        }
    }


    public UsraadIpcFunctions usraad() {
        synchronized (isMonitor) {
            checkReleased();

            return fixUsraad;
        }
    }


    public UsrdbIpcFunctions getUsrdb() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixUsrdb);
        }
    }


    public UsrdbIpcFunctions usrdb() {
        synchronized (isMonitor) {
            checkReleased();

            return fixUsrdb;
        }
    }


    /**
     * Owning accessor for the last module group; onRelease cleans up fixUsrldap last.
     */
    public UsrldapIpcFunctions getUsrldap() {
        synchronized (isMonitor) {
            checkReleased();

            return References.retain(fixUsrldap);
        }
    }


    public UsrldapIpcFunctions usrldap() {
        synchronized (isMonitor) {
            checkReleased();

            return fixUsrldap;
        }
    }


    /**
     * Both arguments are checked before the monitor is taken, so a null queue or channel fails
     * without locking; the registration itself is done by the wrapped session.
     */
    public void addNotifyEventQueue(
        final PbIdentifier channel,
        final PbConcurrentQueue<IpcClientNotify> queue) {

        PbArguments.checkNotNull(channel, "channel");
        PbArguments.checkNotNull(queue, "queue");

        synchronized (isMonitor) {
            checkReleased();

            fixSession.addNotifyEventQueue(channel, queue);
        }
    }


    /**
     * Forwards both arguments to the session's removeNotifyEventQueue as given; unlike
     * addNotifyEventQueue it does not check them here.
     */
    public void removeNotifyEventQueue(
        final PbIdentifier channel,
        final PbConcurrentQueue<IpcClientNotify> queue) {

        synchronized (isMonitor) {
            checkReleased();

            fixSession.removeNotifyEventQueue(channel, queue);
        }
    }


    /**
     * While the session has not ended it returns an empty optional and caches nothing; the first
     * call after the end builds the exception and stores it, so every later call returns the same
     * optional.
     */
    public PbOptional<PbException> getError() {
        synchronized (isMonitor) {
            checkReleased();

            // Example: a call made before the session ends returns empty and leaves extError null,
            // so a later call after the end still builds the error.
            if (!fixSession.isEnd()) {
                return PbOptional.empty();
            }

            if (extError == null) {
                // The message depends on isError at the moment the error is first built; a change
                // in isError after that does not alter the cached message.
                if (fixSession.isError()){
                    extError = PbOptional.of(PbException.newInstance("IPC client session: Session Error."));
                }

                else {
                    extError = PbOptional.of(PbException.newInstance("IPC client session: Unexpected session end."));
                }
            }

            return extError;
        }
    }


    /**
     * Registers through the session's addEndSignalable, the same call the deprecated
     * addEndSignalable makes, so a signalable added by either method can be removed by either
     * remove method.
     */
    public void addErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            fixSession.addEndSignalable(signalable);
        }
    }


    /**
     * Removes through the session's removeEndSignalable, matching addErrorSignalable.
     */
    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            fixSession.removeEndSignalable(signalable);
        }
    }


    /**
     * Deprecated: returns the session's end flag directly; getError makes the same isEnd check and
     * also supplies an exception.
     */
    @Deprecated
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return fixSession.isEnd();
        }
    }


    /**
     * Deprecated counterpart of addErrorSignalable; both call the same session method.
     */
    @Deprecated
    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            fixSession.addEndSignalable(signalable);
        }
    }


    /**
     * Deprecated counterpart of removeErrorSignalable; both call the same session method.
     */
    @Deprecated
    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            fixSession.removeEndSignalable(signalable);
        }
    }


    /**
     * Runs without taking isMonitor; passes the trace stream, the session reference retained in
     * the constructor and each module object to References.cleanup, covering every object this
     * instance built or retained.
     */
    @Override
    protected void onRelease() {
        References.cleanup(isTrs);
        References.cleanup(fixSession);
        References.cleanup(fixAnaAdmin);
        References.cleanup(fixAnmMonitor);
        References.cleanup(fixAnStandby);
        References.cleanup(fixAnuUcmaViaProxy);
        References.cleanup(fixCryipc);
        References.cleanup(fixCs);
        References.cleanup(fixCsipc);
        References.cleanup(fixDb);
        References.cleanup(fixEv);
        References.cleanup(fixIn);
        References.cleanup(fixIpc);
        References.cleanup(fixLdap);
        References.cleanup(fixLic);
        References.cleanup(fixMain);
        References.cleanup(fixMaint);
        References.cleanup(fixMisc);
        References.cleanup(fixNumvalrt);
        References.cleanup(fixOauth);
        References.cleanup(fixProvisioning);
        References.cleanup(fixRec);
        References.cleanup(fixRes);
        References.cleanup(fixRestrt);
        References.cleanup(fixSmtp);
        References.cleanup(fixUsraad);
        References.cleanup(fixUsrdb);
        References.cleanup(fixUsrldap);
    }
}
