/*
 * Sets up a visitor over object records, with one abstract boolean visit overload for each
 * concrete object type, each taking an optional parent record and the object itself. Callers pick
 * the overload through the static type of the object they hold, and the chosen method's boolean is
 * returned to them unchanged. newInstanceFromUniformVisitor turns a CsObjectRecordUniformVisitor
 * into this form by forwarding every overload to it. The nested VisitAll answers true for every
 * type, so a subclass overrides only the types it cares about. The abstract list, the anonymous
 * adapter and VisitAll each cover the same 102 types and must be kept in step.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.CsUnknownObject;
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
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

//
// class
//
public abstract class CsObjectRecordVisitor {

    /**
     * Wraps a uniform visitor so it can be used where a CsObjectRecordVisitor is expected. Each
     * typed overload passes its parent and object straight to uniformVisitor and returns that
     * call's boolean unchanged, so the adapter adds no behaviour of its own. A null argument is
     * rejected by checkNotNull before the anonymous instance is created, so the returned visitor
     * always holds a non-null delegate.
     */
    public static CsObjectRecordVisitor newInstanceFromUniformVisitor(CsObjectRecordUniformVisitor uniformVisitor) {
        // The check runs before the anonymous class is built, so a null delegate fails right here
        // at the call site. Without it, the returned visitor would be created normally and would
        // only throw a NullPointerException on its first visit call. That failure would surface
        // far from the code that passed null, which makes it much harder to trace.
        PbArguments.checkNotNull(uniformVisitor, "uniformVisitor");

        // The anonymous subclass captures uniformVisitor and keeps no other state, so any state or
        // thread rules come entirely from the delegate. It must override every abstract visit
        // overload declared below, or it will not compile. Each new object type therefore needs a
        // forwarding method here, an abstract declaration below, and an override in VisitAll.
        return new CsObjectRecordVisitor() {
            // Neither parent nor object is checked in any forwarding method, so a null object or
            // null parent reference reaches the delegate exactly as received. Any rejection of
            // such values has to come from uniformVisitor. The result is the delegate's boolean
            // with no inversion, default or post-processing.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiplbStack object) { return uniformVisitor.visit(parent, object); }
            // AnSiprtRoute and the later SiprtRoute are different parameter types, so they are
            // separate overloads, and the same holds for AnSiplbStack and SiplbStack. Each
            // forwarding call keeps its own static type. A delegate that declares separate methods
            // for them can therefore still tell them apart.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiprtRoute object) { return uniformVisitor.visit(parent, object); }
            // AnStandbyMaster, AnStandbySlave, AnStandbyMain and AnStandbyStandby each get their
            // own forwarding method, the last two at the very end of this list. The adapter does
            // not merge them. A delegate that wants to treat all four alike has to do so on its
            // own side.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMaster object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbySlave object) { return uniformVisitor.visit(parent, object); }
            // Each forwarding call is resolved at compile time against the methods of
            // CsObjectRecordUniformVisitor, using the static type named in this signature, here
            // CapicStack. The delegate therefore needs a visit method that accepts every type
            // listed in this class, or this anonymous class will not compile.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapicStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CryX509Stack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsCondition object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsScheduler object) { return uniformVisitor.visit(parent, object); }
            // The adapter does not extend VisitAll, so no type falls back to a built-in true.
            // Every result, including those for CsStub and the other types in the same package
            // tree, comes from the delegate.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsStub object) { return uniformVisitor.visit(parent, object); }
            // CsUnknownObject is passed on like any other type. The adapter neither filters it out
            // nor supplies a result of its own, so the delegate alone decides what to return for
            // it.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsUnknownObject object) { return uniformVisitor.visit(parent, object); }
            // The CsWrapped value itself is forwarded, not anything it contains. A delegate that
            // needs to look further has to open the wrapper on its own side.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsWrapped object) { return uniformVisitor.visit(parent, object); }
            // Inside this adapter the static type is kept end to end. A caller holding an EvHttp
            // reaches this method, and the forwarding call again passes an EvHttp, so the
            // delegate's choice among its own methods uses the same type. A caller holding the
            // same object as Ev instead goes through the Ev overload on both sides.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvHttp object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvIpc object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvSmtp object) { return uniformVisitor.visit(parent, object); }
            // The Ev overload forwards the same way as the more specific Ev types above. Which of
            // them runs is decided by the caller's static argument type, not by the order of these
            // methods.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, Ev object) { return uniformVisitor.visit(parent, object); }
            // A missing forwarding method in this list is reported by the compiler, not found at
            // run time. That is because a concrete anonymous class must implement every abstract
            // overload declared below. The roughly alphabetical order only helps reading and plays
            // no part in dispatch.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpClient object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpServer object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, IceStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InFilter object) { return uniformVisitor.visit(parent, object); }
            // InMapStack and InMapStaticStack are separate overloads. A value whose declared type
            // is InMapStaticStack always reaches the next method, never this one, whatever its
            // runtime class. The forwarding keeps that choice for the delegate.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStaticStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InNwStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InQosStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InsStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcClient object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcServer object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, LdapConnection object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, LicLicence object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaPumpDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MiscTimeReporter object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsForwarderDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsTeamsDomain object) { return uniformVisitor.visit(parent, object); }
            // MsAudioProvider, MsfileProvider and MsProvider are three distinct overloads. Which
            // one runs depends only on the declared type at the call site. A value held under a
            // type that none of these signatures names needs a cast before any of them can be
            // called.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsAudioProvider object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsfileProvider object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsgraphClient object) { return uniformVisitor.visit(parent, object); }
            // The delegate receives an MsProvider here only when the caller's static type is
            // MsProvider. Values typed MsAudioProvider or MsfileProvider go through their own
            // forwarding methods above.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsProvider object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, MstelProvider object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, Numvalrt object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, OauthClient object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, ProvisioningServer object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecFileStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecmuxStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecsiprecStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecTelStack object) { return uniformVisitor.visit(parent, object); }
            // RestrtRouteSv, TelrtRouteSv and UsrrtRouteSv are three unrelated parameter types
            // here. Each is forwarded through its own method, so a delegate sees them as separate
            // calls with separate static types.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, RestrtRouteSv object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipauthStack object) { return uniformVisitor.visit(parent, object); }
            // SiplbStack is forwarded here, right after SipauthStack, while the abstract list
            // places it after SiprtPlainRoute. @Override matches by signature, not by position, so
            // the two lists may differ in order without any effect.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiplbStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipregStack object) { return uniformVisitor.visit(parent, object); }
            // A caller holding its value as SiprtRoute reaches the next method even if the object
            // at run time is also a SiprtPlainRoute. Overloads are never chosen by runtime class,
            // so this method runs only for a static type of SiprtPlainRoute.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtPlainRoute object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtRoute object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipstStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaRegistration object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaStack object) { return uniformVisitor.visit(parent, object); }
            // SmtpClient and EvSmtp are separate overloads. A value typed SmtpClient reaches only
            // this method and never the EvSmtp or Ev forwarding above.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SmtpClient object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SrvlbStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapicStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapisStack object) { return uniformVisitor.visit(parent, object); }
            // TeldtmfStack is forwarded like its neighbours. Only an argument whose declared type
            // is TeldtmfStack gets here, and the delegate is called with that same declared type.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TeldtmfStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelfwStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelmsStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelpolStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelRewriteDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtForwarderDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtRouteSv object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregRegistrar object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipStack object) { return uniformVisitor.visit(parent, object); }
            // TelStack is one overload among many Tel-prefixed types. Forwarding it has no effect
            // on TelsipStack, TelrtStack or the others, each of which reaches only its own method.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsTenant object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelucmaStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelwebrtcStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioFile object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioSplit object) { return uniformVisitor.visit(parent, object); }
            // The directory types from UsraadDirectory to UsrtelDirectory are forwarded one by
            // one. Handling shared by all of them has to be written in the delegate for each type,
            // since this adapter offers no common entry point.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraadDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraggDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrdbDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrldapDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrrtRouteSv object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtelDirectory object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, WebrtcStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, WebsocketStack object) { return uniformVisitor.visit(parent, object); }
            // SippxStack and the eight entries after it break the alphabetical order. The same
            // trailing group appears in the same order at the end of the abstract list and of
            // VisitAll. Keeping the three lists parallel makes it easier to spot a type that is
            // missing from one of them.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SippxStack object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipcapAgent object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, InwsStack object) { return uniformVisitor.visit(parent, object); }
            // StiShaken, StiStir and TelstiDomain each have their own forwarding method. A
            // delegate that handles only one of them still has to offer methods the other two
            // calls can bind to.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, StiShaken object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, StiStir object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelstiDomain object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, CdrhookClient object) { return uniformVisitor.visit(parent, object); }
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMain object) { return uniformVisitor.visit(parent, object); }
            // Each call of newInstanceFromUniformVisitor builds a fresh anonymous instance, so two
            // calls with the same delegate give two distinct objects that behave the same. Because
            // the class is anonymous, it cannot be extended to change single overloads.
            @Override
            public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyStandby object) { return uniformVisitor.visit(parent, object); }
        };
    }

    //
    // abstract
    //

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiplbStack object);

    /**
     * There is one abstract overload per object type a record can hold. Java resolves overloads at
     * compile time, so the declared type of the argument at the call site chooses the method, not
     * the object's runtime class. A caller holding a value typed as a supertype or as Object
     * cannot reach these methods without a cast. The order of the declarations has no effect on
     * dispatch.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiprtRoute object);

    /**
     * Like every declaration in this block, this one has no body, so a concrete subclass must
     * implement it and an abstract subclass may leave it open. Generic types are invariant, so the
     * parent argument must itself be typed PbOptional<CsObjectRecord<?>>. A
     * PbOptional<CsObjectRecord<X>> for a specific X is not accepted, though the record inside may
     * have any type argument.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMaster object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbySlave object);

    /**
     * The parent parameter is identical in every overload. Only the declared type of the second
     * argument decides which method is called.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CapicStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CryX509Stack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CsCondition object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CsScheduler object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CsStub object);

    /**
     * There is no default body for CsUnknownObject. Every visitor has to state what it returns for
     * it, which VisitAll does with true and the adapter leaves to its delegate.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CsUnknownObject object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CsWrapped object);

    /**
     * Ev has its own overload next to EvSmtp, EvHttp and EvIpc. A call whose argument is
     * statically typed as one of those three reaches that overload rather than this one.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, Ev object);

    /**
     * EvSmtp, EvHttp and EvIpc are each abstract in their own right. A subclass that implements
     * only the Ev overload still has to supply these three before it can be instantiated.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, EvSmtp object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, EvHttp object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, EvIpc object);

    /**
     * Passing the null literal as object does not compile, because null fits every overload and
     * none is more specific than all the others. A null must be cast to one of the listed types,
     * and that cast also chooses the method.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpServer object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, IceStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InFilter object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStaticStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InNwStack object);

    /**
     * InStack, InNwStack, InQosStack and InsStack are four separate signatures. An implementation
     * of InStack covers only arguments declared as InStack.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InQosStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InsStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcServer object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, LdapConnection object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, LicLicence object);

    /**
     * MediaDomain and MediaPumpDomain are declared separately. A visitor that handles one still
     * has to implement the other, even if only to return a fixed value.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaPumpDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MiscTimeReporter object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsForwarderDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsTeamsDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MsAudioProvider object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MsfileProvider object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MsgraphClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MsProvider object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, MstelProvider object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, Numvalrt object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, OauthClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, ProvisioningServer object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RecStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RecFileStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RecmuxStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RecsiprecStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RecTelStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, RestrtRouteSv object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipauthStack object);

    /**
     * SipregStack, SiprtPlainRoute, SiplbStack and SiprtRoute appear here in that order, unlike in
     * the anonymous class. Only the set of signatures has to match between the two places.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipregStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtPlainRoute object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SiplbStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtRoute object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipstStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaRegistration object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SmtpClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SrvlbStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapicStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapisStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TeldtmfStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelfwStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelmsStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelpolStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelRewriteDomain object);

    /**
     * TelrtForwarderDomain, TelrtRouteSv and TelrtStack share a name prefix but are separate
     * overloads. An implementer has to handle each one on its own.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtForwarderDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtRouteSv object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregRegistrar object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsStack object);

    /**
     * TelteamsTenant and TelteamsStack are separate from MnsTeamsDomain above. Each needs its own
     * implementation in a concrete visitor.
     */
    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsTenant object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelucmaStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelwebrtcStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioFile object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioSplit object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraadDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraggDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrdbDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrldapDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrrtRouteSv object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtelDirectory object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, WebrtcStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, WebsocketStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SippxStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, SipcapAgent object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, InwsStack object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, StiShaken object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, StiStir object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, TelstiDomain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, CdrhookClient object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMain object);

    public abstract boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyStandby object);

    //
    // inner
    //

    public static class VisitAll extends CsObjectRecordVisitor {

        /**
         * VisitAll returns true from every overload and does nothing else. A subclass can override
         * only the types it handles and inherit true for all the rest. When a type is added to the
         * abstract set, an override must be added here too, or VisitAll becomes abstract and its
         * subclasses stop compiling.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiplbStack object) { return true; }

        /**
         * Neither parameter is read in any VisitAll method. A null parent reference or a null
         * object therefore still yields true without throwing.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnSiprtRoute object) { return true; }

        /**
         * For example, a subclass that overrides only the CsStub overload to return false gets
         * false for a CsStub argument. It still gets true for an AnStandbyMaster, because that
         * call lands on this inherited method.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMaster object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbySlave object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapicStack object) { return true; }

        /**
         * CapisDomain and CapisStack both return true here. A subclass that overrides one of them
         * leaves the other at true.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CapisStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CryX509Stack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsCondition object) { return true; }

        /**
         * VisitAll is a static nested class with no fields. It holds no reference to an enclosing
         * instance, and every instance gives identical answers for every call.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsScheduler object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsStub object) { return true; }

        /**
         * CsUnknownObject gets the same true result as every known type, so VisitAll treats it no
         * differently.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsUnknownObject object) { return true; }

        /**
         * CsWrapped also returns true here; VisitAll does not look inside the wrapped object.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsWrapped object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvHttp object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvIpc object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, EvSmtp object) { return true; }

        /**
         * For example, a subclass that overrides only this Ev method to return false still gets
         * true for a value typed EvHttp. That call binds to the EvHttp overload above, which still
         * returns true. To change the result for all four Ev signatures, each must be overridden.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, Ev object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpClient object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, HttpServer object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, IceStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InFilter object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InMapStaticStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InNwStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InQosStack object) { return true; }

        /**
         * InsStack and InStack differ by one letter but are distinct overloads. Overriding InStack
         * leaves InsStack returning true, and the reverse holds as well.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InsStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcClient object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, IpcServer object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, LdapConnection object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, LicLicence object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MediaPumpDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MiscTimeReporter object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsForwarderDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MnsTeamsDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsAudioProvider object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsfileProvider object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsgraphClient object) { return true; }

        /**
         * Overriding MsProvider alone does not change the results for MsAudioProvider or
         * MsfileProvider. Calls declared with those types keep landing on their own true-returning
         * methods.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MsProvider object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, MstelProvider object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, Numvalrt object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, OauthClient object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, ProvisioningServer object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecFileStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecmuxStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecsiprecStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RecTelStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, RestrtRouteSv object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipauthStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipregStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtPlainRoute object) { return true; }

        /**
         * SiplbStack follows SiprtPlainRoute here, matching the abstract list rather than the
         * adapter's order. Position has no bearing on which method overrides which.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiplbStack object) { return true; }

        /**
         * For example, a subclass overriding only SiprtRoute still gets true for a value declared
         * as SiprtPlainRoute. That call binds to the overload just above.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SiprtRoute object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipstStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaRegistration object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipuaStack object) { return true; }

        /**
         * SmtpClient returns true independently of EvSmtp. Overriding either one leaves the other
         * unchanged.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SmtpClient object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SrvlbStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapicStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelcapisStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TeldtmfStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelelinStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelfwStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelmsStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelpolStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelRewriteDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtForwarderDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtRouteSv object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelrtStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregRegistrar object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipregStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelsipStack object) { return true; }

        /**
         * Overriding TelStack affects only calls whose argument is declared as TelStack. Each
         * other Tel-prefixed signature keeps its own true result.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelteamsTenant object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelucmaStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelwebrtcStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioFile object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TrioSplit object) { return true; }

        /**
         * Each directory type from here through UsrtelDirectory returns true on its own. A
         * subclass wanting one answer for all of them has to override every one.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraadDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsraggDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrdbDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrldapDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrrtRouteSv object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, UsrtelDirectory object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, WebrtcStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, WebsocketStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SippxStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, SipcapAgent object) { return true; }

        /**
         * InwsStack is separate from InStack and the other In-prefixed overloads. Overriding it
         * affects only arguments declared as InwsStack.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, InwsStack object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, StiShaken object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, StiStir object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, TelstiDomain object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, CdrhookClient object) { return true; }

        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyMain object) { return true; }

        /**
         * Every overload here is a constant, so VisitAll can be used directly as a visitor that
         * returns true for every type. Since it is not final, it can also be subclassed.
         */
        @Override
        public boolean visit(PbOptional<CsObjectRecord<?>> parent, AnStandbyStandby object) { return true; }
    }


}
