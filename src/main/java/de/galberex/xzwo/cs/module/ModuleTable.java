/*
 * Keeps a sorted, immutable table of modules keyed by name, split into a known map and an unknown
 * map. The known map holds one optional entry per recognised module type, and the unknown map
 * holds modules whose type matched none of them. Tables are made only by the nested Builder: its
 * constructor seeds an empty entry for every known name, typed setters or setModule fill entries,
 * and build() copies both maps into a new table or returns the shared empty one. restore() and
 * store() convert between a table and a PbStore whose nested stores sit under each module's name
 * address. The iterator merges present known modules and unknown modules in name order. Other
 * methods compare versions, collect incompatible modules, and merge version and info from another
 * table while keeping local config.
 */
package de.galberex.xzwo.cs.module;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbUnreachableCodeError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

/**
 * Immutable table of modules keyed by name. Every recognised module name maps to an optional
 * entry, and other names are kept as unknown modules. Instances come only from the Builder.
 */
public final class ModuleTable implements Iterable<Module<?, ?>> {
    /**
     * Shared instance that build() returns whenever no known module is present and no unknown
     * module exists. The Builder it starts from holds an empty entry for every known name.
     */
    private static final ModuleTable EMPTY_INSTANCE = new ModuleTable(Builder.newInstance());

    /**
     * Tables built with no present known module and no unknown module are this same object, so
     * callers get one shared empty table.
     */
    public static ModuleTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Each sub-store of the given store becomes one module, keyed by its address. See
     * Builder.restore for the entries that are skipped.
     */
    public static ModuleTable restore(PbStore store) {
        // A store with no nested entries yields the shared empty instance, because build() then
        // finds nothing present.
        return ModuleTable.Builder.restore(store).build();
    }

    /**
     * For a builder started empty, this map holds one key for every known module, including absent
     * ones as empty optionals. Iteration, equality and hashing all depend on that full set of
     * keys.
     */
    private final ImmutableSortedMap<PbModuleName, PbOptional<? extends Module<?, ?>>> knownModules;
    /**
     * Each unknown module sits under its own getName(), as setUnknownModule and
     * replaceAllModuleInfos store it, so key and value name agree.
     */
    private final ImmutableSortedMap<PbModuleName, UnknownModule> unknownModules;

    /**
     * Filled lazily by getIncompatibleModules(). Two threads may both compute it, but they write
     * equal sets, so the race only costs repeated work. It is transient, so after deserialisation
     * it starts as null and is rebuilt on demand.
     */
    private transient volatile ImmutableSortedSet<Module<?, ?>> incompatibleModules;

    /**
     * Cached hash code, where 0 means "not computed yet". A table whose real hash is 0 recomputes
     * it on every call, which is still correct. The field is not volatile; a thread that sees 0
     * just recomputes the same value.
     */
    private int hash;

    /**
     * Private, so the only callers are Builder.build() and the static empty instance; both pass a
     * builder whose maps are copied here.
     */
    private ModuleTable(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The copies are sorted by name. The iterator and store() rely on that order, and the
        // builder's later changes cannot reach this table.
        this.knownModules = ImmutableSortedMap.copyOf(builder.knownModules);
        this.unknownModules = ImmutableSortedMap.copyOf(builder.unknownModules);
    }

    /**
     * A name present in the known map never falls through to the unknown map, even when its entry
     * is empty. Only names the known map lacks are looked up as unknown.
     */
    public PbOptional<? extends Module<?, ?>> getModule(PbModuleName name) {
        // A null name is rejected here before either map is consulted.
        PbArguments.checkNotNull(name, "name");

        // For a known name this is never null, even when the module is absent, because the entry
        // is an empty optional rather than a missing key.
        PbOptional<? extends Module<?, ?>> module = knownModules.get(name);

        // The known map returns null only for names it has no key for. Those names are then looked
        // up among the unknown modules.
        if (module == null) {
            module = PbOptional.ofNullable(unknownModules.get(name));
        }

        return module;
    }

    /**
     * The cast is unchecked. It holds because each known name is only ever stored through its
     * typed setter. A null result means the name has no key at all, not that the module is absent.
     */
    public PbOptional<AnDemoModule> getAnDemo() {
        // Entry written by Builder.setAnDemo, which setModule uses for an AnDemoModule; empty when
        // the module is absent.
        return (PbOptional<AnDemoModule>) knownModules.get(AnDemoModule.NAME);
    }

    /**
     * Entry written by Builder.setAnmMonitor, which setModule uses for an AnmMonitorModule; empty
     * when absent.
     */
    public PbOptional<AnmMonitorModule> getAnmMonitor() {
        return (PbOptional<AnmMonitorModule>) knownModules.get(AnmMonitorModule.NAME);
    }

    /**
     * Entry written by Builder.setAnSiplb, which setModule uses for an AnSiplbModule; empty when
     * absent.
     */
    public PbOptional<AnSiplbModule> getAnSiplb() {
        return (PbOptional<AnSiplbModule>) knownModules.get(AnSiplbModule.NAME);
    }

    /**
     * Entry written by Builder.setAnSiprt, which setModule uses for an AnSiprtModule; empty when
     * absent.
     */
    public PbOptional<AnSiprtModule> getAnSiprt() {
        return (PbOptional<AnSiprtModule>) knownModules.get(AnSiprtModule.NAME);
    }

    /**
     * Entry written by Builder.setAnStandby, which setModule uses for an AnStandbyModule; empty
     * when absent.
     */
    public PbOptional<AnStandbyModule> getAnStandby() {
        return (PbOptional<AnStandbyModule>) knownModules.get(AnStandbyModule.NAME);
    }

    /**
     * Entry written by Builder.setBn, which setModule uses for a BnModule; empty when absent.
     */
    public PbOptional<BnModule> getBn() {
        return (PbOptional<BnModule>) knownModules.get(BnModule.NAME);
    }

    /**
     * Entry written by Builder.setCapi, which setModule uses for a CapiModule; empty when absent.
     */
    public PbOptional<CapiModule> getCapi() {
        return (PbOptional<CapiModule>) knownModules.get(CapiModule.NAME);
    }

    /**
     * isCapiClientAvailable reads this entry three times, to reach the module, its info and the
     * info's device list.
     */
    public PbOptional<CapicModule> getCapic() {
        return (PbOptional<CapicModule>) knownModules.get(CapicModule.NAME);
    }

    /**
     * Entry written by Builder.setCapilin, which setModule uses for a CapilinModule; empty when
     * absent.
     */
    public PbOptional<CapilinModule> getCapilin() {
        return (PbOptional<CapilinModule>) knownModules.get(CapilinModule.NAME);
    }

    /**
     * Entry written by Builder.setCapimsg, which setModule uses for a CapimsgModule; empty when
     * absent.
     */
    public PbOptional<CapimsgModule> getCapimsg() {
        return (PbOptional<CapimsgModule>) knownModules.get(CapimsgModule.NAME);
    }

    /**
     * isXcapiControllerAvailable requires this entry to be present and to carry info.
     */
    public PbOptional<CapisModule> getCapis() {
        return (PbOptional<CapisModule>) knownModules.get(CapisModule.NAME);
    }

    /**
     * Entry written by Builder.setCapiwdm, which setModule uses for a CapiwdmModule; empty when
     * absent.
     */
    public PbOptional<CapiwdmModule> getCapiwdm() {
        return (PbOptional<CapiwdmModule>) knownModules.get(CapiwdmModule.NAME);
    }

    /**
     * Entry written by Builder.setCapiwin, which setModule uses for a CapiwinModule; empty when
     * absent.
     */
    public PbOptional<CapiwinModule> getCapiwin() {
        return (PbOptional<CapiwinModule>) knownModules.get(CapiwinModule.NAME);
    }

    /**
     * Entry written by Builder.setCry, which setModule uses for a CryModule; empty when absent.
     */
    public PbOptional<CryModule> getCry() {
        return (PbOptional<CryModule>) knownModules.get(CryModule.NAME);
    }

    /**
     * Entry written by Builder.setCryipc, which setModule uses for a CryipcModule; empty when
     * absent.
     */
    public PbOptional<CryipcModule> getCryipc() {
        return (PbOptional<CryipcModule>) knownModules.get(CryipcModule.NAME);
    }

    /**
     * Entry written by Builder.setCrytool, which setModule uses for a CrytoolModule; empty when
     * absent.
     */
    public PbOptional<CrytoolModule> getCrytool() {
        return (PbOptional<CrytoolModule>) knownModules.get(CrytoolModule.NAME);
    }

    /**
     * Builder.preserveCsSystemIdentifierFrom reads the source table's Cs through this getter to
     * take its config.
     */
    public PbOptional<CsModule> getCs() {
        return (PbOptional<CsModule>) knownModules.get(CsModule.NAME);
    }

    /**
     * Entry written by Builder.setCsipc, which setModule uses for a CsipcModule; empty when
     * absent.
     */
    public PbOptional<CsipcModule> getCsipc() {
        return (PbOptional<CsipcModule>) knownModules.get(CsipcModule.NAME);
    }

    /**
     * Entry written by Builder.setDbg, which setModule uses for a DbgModule; empty when absent.
     */
    public PbOptional<DbgModule> getDbg() {
        return (PbOptional<DbgModule>) knownModules.get(DbgModule.NAME);
    }

    /**
     * Entry written by Builder.setDsp, which setModule uses for a DspModule; empty when absent.
     */
    public PbOptional<DspModule> getDsp() {
        return (PbOptional<DspModule>) knownModules.get(DspModule.NAME);
    }

    /**
     * Entry written by Builder.setG722, which setModule uses for a G722Module; empty when absent.
     */
    public PbOptional<G722Module> getG722() {
        return (PbOptional<G722Module>) knownModules.get(G722Module.NAME);
    }

    /**
     * Entry written by Builder.setHttp, which setModule uses for an HttpModule; empty when absent.
     */
    public PbOptional<HttpModule> getHttp() {
        return (PbOptional<HttpModule>) knownModules.get(HttpModule.NAME);
    }

    /**
     * Entry written by Builder.setIce, which setModule uses for an IceModule; empty when absent.
     */
    public PbOptional<IceModule> getIce() {
        return (PbOptional<IceModule>) knownModules.get(IceModule.NAME);
    }

    /**
     * Entry written by Builder.setIm, which setModule uses for an ImModule; empty when absent.
     */
    public PbOptional<ImModule> getIm() {
        return (PbOptional<ImModule>) knownModules.get(ImModule.NAME);
    }

    /**
     * Entry written by Builder.setImn, which setModule uses for an ImnModule; empty when absent.
     */
    public PbOptional<ImnModule> getImn() {
        return (PbOptional<ImnModule>) knownModules.get(ImnModule.NAME);
    }

    /**
     * Entry written by Builder.setIn, which setModule uses for an InModule; empty when absent.
     */
    public PbOptional<InModule> getIn() {
        return (PbOptional<InModule>) knownModules.get(InModule.NAME);
    }

    /**
     * Entry written by Builder.setIns, which setModule uses for an InsModule; empty when absent.
     */
    public PbOptional<InsModule> getIns() {
        return (PbOptional<InsModule>) knownModules.get(InsModule.NAME);
    }

    /**
     * Entry written by Builder.setIpc, which setModule uses for an IpcModule; empty when absent.
     */
    public PbOptional<IpcModule> getIpc() {
        return (PbOptional<IpcModule>) knownModules.get(IpcModule.NAME);
    }

    /**
     * Entry written by Builder.setIppCodecs, which setModule uses for an IppCodecsModule; empty
     * when absent.
     */
    public PbOptional<IppCodecsModule> getIppCodecs() {
        return (PbOptional<IppCodecsModule>) knownModules.get(IppCodecsModule.NAME);
    }

    /**
     * Entry written by Builder.setIri, which setModule uses for an IriModule; empty when absent.
     */
    public PbOptional<IriModule> getIri() {
        return (PbOptional<IriModule>) knownModules.get(IriModule.NAME);
    }

    /**
     * Entry written by Builder.setIsdn, which setModule uses for an IsdnModule; empty when absent.
     */
    public PbOptional<IsdnModule> getIsdn() {
        return (PbOptional<IsdnModule>) knownModules.get(IsdnModule.NAME);
    }

    /**
     * Entry written by Builder.setJson, which setModule uses for a JsonModule; empty when absent.
     */
    public PbOptional<JsonModule> getJson() {
        return (PbOptional<JsonModule>) knownModules.get(JsonModule.NAME);
    }

    /**
     * Entry written by Builder.setLdap, which setModule uses for an LdapModule; empty when absent.
     */
    public PbOptional<LdapModule> getLdap() {
        return (PbOptional<LdapModule>) knownModules.get(LdapModule.NAME);
    }

    /**
     * Entry written by Builder.setLic, which setModule uses for a LicModule; empty when absent.
     */
    public PbOptional<LicModule> getLic() {
        return (PbOptional<LicModule>) knownModules.get(LicModule.NAME);
    }

    /**
     * Entry written by Builder.setMain, which setModule uses for a MainModule; empty when absent.
     */
    public PbOptional<MainModule> getMain() {
        return (PbOptional<MainModule>) knownModules.get(MainModule.NAME);
    }

    /**
     * Entry written by Builder.setMaint, which setModule uses for a MaintModule; empty when
     * absent.
     */
    public PbOptional<MaintModule> getMaint() {
        return (PbOptional<MaintModule>) knownModules.get(MaintModule.NAME);
    }

    /**
     * Entry written by Builder.setMedia, which setModule uses for a MediaModule; empty when
     * absent.
     */
    public PbOptional<MediaModule> getMedia() {
        return (PbOptional<MediaModule>) knownModules.get(MediaModule.NAME);
    }

    /**
     * Entry written by Builder.setMime, which setModule uses for a MimeModule; empty when absent.
     */
    public PbOptional<MimeModule> getMime() {
        return (PbOptional<MimeModule>) knownModules.get(MimeModule.NAME);
    }

    /**
     * Entry written by Builder.setMisc, which setModule uses for a MiscModule; empty when absent.
     */
    public PbOptional<MiscModule> getMisc() {
        return (PbOptional<MiscModule>) knownModules.get(MiscModule.NAME);
    }

    /**
     * Entry written by Builder.setMns, which setModule uses for an MnsModule; empty when absent.
     */
    public PbOptional<MnsModule> getMns() {
        return (PbOptional<MnsModule>) knownModules.get(MnsModule.NAME);
    }

    /**
     * Entry written by Builder.setMs, which setModule uses for an MsModule; empty when absent.
     */
    public PbOptional<MsModule> getMs() {
        return (PbOptional<MsModule>) knownModules.get(MsModule.NAME);
    }

    /**
     * Entry written by Builder.setMsauth, which setModule uses for an MsauthModule; empty when
     * absent.
     */
    public PbOptional<MsauthModule> getMsauth() {
        return (PbOptional<MsauthModule>) knownModules.get(MsauthModule.NAME);
    }

    /**
     * Entry written by Builder.setMsfile, which setModule uses for an MsfileModule; empty when
     * absent.
     */
    public PbOptional<MsfileModule> getMsfile() {
        return (PbOptional<MsfileModule>) knownModules.get(MsfileModule.NAME);
    }

    /**
     * Entry written by Builder.setMsgraph, which setModule uses for an MsgraphModule; empty when
     * absent.
     */
    public PbOptional<MsgraphModule> getMsgraph() {
        return (PbOptional<MsgraphModule>) knownModules.get(MsgraphModule.NAME);
    }

    /**
     * Entry written by Builder.setMstel, which setModule uses for an MstelModule; empty when
     * absent.
     */
    public PbOptional<MstelModule> getMstel() {
        return (PbOptional<MstelModule>) knownModules.get(MstelModule.NAME);
    }

    /**
     * Entry written by Builder.setOauth, which setModule uses for an OauthModule; empty when
     * absent.
     */
    public PbOptional<OauthModule> getOauth() {
        return (PbOptional<OauthModule>) knownModules.get(OauthModule.NAME);
    }

    /**
     * Entry written by Builder.setOpenssl, which setModule uses for an OpensslModule; empty when
     * absent.
     */
    public PbOptional<OpensslModule> getOpenssl() {
        return (PbOptional<OpensslModule>) knownModules.get(OpensslModule.NAME);
    }

    /**
     * Entry written by Builder.setOpus, which setModule uses for an OpusModule; empty when absent.
     */
    public PbOptional<OpusModule> getOpus() {
        return (PbOptional<OpusModule>) knownModules.get(OpusModule.NAME);
    }

    /**
     * Entry written by Builder.setPb, which setModule uses for a PbModule; empty when absent.
     */
    public PbOptional<PbModule> getPb() {
        return (PbOptional<PbModule>) knownModules.get(PbModule.NAME);
    }

    /**
     * Entry written by Builder.setPcm, which setModule uses for a PcmModule; empty when absent.
     */
    public PbOptional<PcmModule> getPcm() {
        return (PbOptional<PcmModule>) knownModules.get(PcmModule.NAME);
    }

    /**
     * Entry written by Builder.setPr, which setModule uses for a PrModule; empty when absent.
     */
    public PbOptional<PrModule> getPr() {
        return (PbOptional<PrModule>) knownModules.get(PrModule.NAME);
    }

    /**
     * Entry written by Builder.setRecFile, which setModule uses for a RecFileModule; empty when
     * absent.
     */
    public PbOptional<RecFileModule> getRecFile() {
        return (PbOptional<RecFileModule>) knownModules.get(RecFileModule.NAME);
    }

    /**
     * Entry written by Builder.setRec, which setModule uses for a RecModule; empty when absent.
     */
    public PbOptional<RecModule> getRec() {
        return (PbOptional<RecModule>) knownModules.get(RecModule.NAME);
    }

    /**
     * Entry written by Builder.setRecmux, which setModule uses for a RecmuxModule; empty when
     * absent.
     */
    public PbOptional<RecmuxModule> getRecmux() {
        return (PbOptional<RecmuxModule>) knownModules.get(RecmuxModule.NAME);
    }

    /**
     * Entry written by Builder.setRecsiprec, which setModule uses for a RecsiprecModule; empty
     * when absent.
     */
    public PbOptional<RecsiprecModule> getRecsiprec() {
        return (PbOptional<RecsiprecModule>) knownModules.get(RecsiprecModule.NAME);
    }

    /**
     * Entry written by Builder.setRecTel, which setModule uses for a RecTelModule; empty when
     * absent.
     */
    public PbOptional<RecTelModule> getRecTel() {
        return (PbOptional<RecTelModule>) knownModules.get(RecTelModule.NAME);
    }

    /**
     * Entry written by Builder.setRes, which setModule uses for a ResModule; empty when absent.
     */
    public PbOptional<ResModule> getRes() {
        return (PbOptional<ResModule>) knownModules.get(ResModule.NAME);
    }

    /**
     * Entry written by Builder.setResmon, which setModule uses for a ResmonModule; empty when
     * absent.
     */
    public PbOptional<ResmonModule> getResmon() {
        return (PbOptional<ResmonModule>) knownModules.get(ResmonModule.NAME);
    }

    /**
     * Entry written by Builder.setRestrt, which setModule uses for a RestrtModule; empty when
     * absent.
     */
    public PbOptional<RestrtModule> getRestrt() {
        return (PbOptional<RestrtModule>) knownModules.get(RestrtModule.NAME);
    }

    /**
     * Entry written by Builder.setRfc, which setModule uses for an RfcModule; empty when absent.
     */
    public PbOptional<RfcModule> getRfc() {
        return (PbOptional<RfcModule>) knownModules.get(RfcModule.NAME);
    }

    /**
     * Entry written by Builder.setRtp, which setModule uses for an RtpModule; empty when absent.
     */
    public PbOptional<RtpModule> getRtp() {
        return (PbOptional<RtpModule>) knownModules.get(RtpModule.NAME);
    }

    /**
     * Entry written by Builder.setScratchpad, which setModule uses for a ScratchpadModule; empty
     * when absent.
     */
    public PbOptional<ScratchpadModule> getScratchpad() {
        return (PbOptional<ScratchpadModule>) knownModules.get(ScratchpadModule.NAME);
    }

    /**
     * Entry written by Builder.setSdp, which setModule uses for an SdpModule; empty when absent.
     */
    public PbOptional<SdpModule> getSdp() {
        return (PbOptional<SdpModule>) knownModules.get(SdpModule.NAME);
    }

    /**
     * Entry written by Builder.setSilk, which setModule uses for a SilkModule; empty when absent.
     */
    public PbOptional<SilkModule> getSilk() {
        return (PbOptional<SilkModule>) knownModules.get(SilkModule.NAME);
    }

    /**
     * Entry written by Builder.setSilkmedia, which setModule uses for a SilkmediaModule; empty
     * when absent.
     */
    public PbOptional<SilkmediaModule> getSilkmedia() {
        return (PbOptional<SilkmediaModule>) knownModules.get(SilkmediaModule.NAME);
    }

    /**
     * Entry written by Builder.setSipauth, which setModule uses for a SipauthModule; empty when
     * absent.
     */
    public PbOptional<SipauthModule> getSipauth() {
        return (PbOptional<SipauthModule>) knownModules.get(SipauthModule.NAME);
    }

    /**
     * Entry written by Builder.setSipbn, which setModule uses for a SipbnModule; empty when
     * absent.
     */
    public PbOptional<SipbnModule> getSipbn() {
        return (PbOptional<SipbnModule>) knownModules.get(SipbnModule.NAME);
    }

    /**
     * Entry written by Builder.setSipdi, which setModule uses for a SipdiModule; empty when
     * absent.
     */
    public PbOptional<SipdiModule> getSipdi() {
        return (PbOptional<SipdiModule>) knownModules.get(SipdiModule.NAME);
    }

    /**
     * Entry written by Builder.setSipgeo, which setModule uses for a SipgeoModule; empty when
     * absent.
     */
    public PbOptional<SipgeoModule> getSipgeo() {
        return (PbOptional<SipgeoModule>) knownModules.get(SipgeoModule.NAME);
    }

    /**
     * Entry written by Builder.setSiplb, which setModule uses for a SiplbModule; empty when
     * absent.
     */
    public PbOptional<SiplbModule> getSiplb() {
        return (PbOptional<SiplbModule>) knownModules.get(SiplbModule.NAME);
    }

    /**
     * Entry written by Builder.setSipreg, which setModule uses for a SipregModule; empty when
     * absent.
     */
    public PbOptional<SipregModule> getSipreg() {
        return (PbOptional<SipregModule>) knownModules.get(SipregModule.NAME);
    }

    /**
     * Entry written by Builder.setSiprt, which setModule uses for a SiprtModule; empty when
     * absent.
     */
    public PbOptional<SiprtModule> getSiprt() {
        return (PbOptional<SiprtModule>) knownModules.get(SiprtModule.NAME);
    }

    /**
     * Entry written by Builder.setSipsn, which setModule uses for a SipsnModule; empty when
     * absent.
     */
    public PbOptional<SipsnModule> getSipsn() {
        return (PbOptional<SipsnModule>) knownModules.get(SipsnModule.NAME);
    }

    /**
     * Entry written by Builder.setSipsnx, which setModule uses for a SipsnxModule; empty when
     * absent.
     */
    public PbOptional<SipsnxModule> getSipsnx() {
        return (PbOptional<SipsnxModule>) knownModules.get(SipsnxModule.NAME);
    }

    /**
     * Entry written by Builder.setSipst, which setModule uses for a SipstModule; empty when
     * absent.
     */
    public PbOptional<SipstModule> getSipst() {
        return (PbOptional<SipstModule>) knownModules.get(SipstModule.NAME);
    }

    /**
     * Entry written by Builder.setSipta, which setModule uses for a SiptaModule; empty when
     * absent.
     */
    public PbOptional<SiptaModule> getSipta() {
        return (PbOptional<SiptaModule>) knownModules.get(SiptaModule.NAME);
    }

    /**
     * Entry written by Builder.setSiptp, which setModule uses for a SiptpModule; empty when
     * absent.
     */
    public PbOptional<SiptpModule> getSiptp() {
        return (PbOptional<SiptpModule>) knownModules.get(SiptpModule.NAME);
    }

    /**
     * Entry written by Builder.setSipua, which setModule uses for a SipuaModule; empty when
     * absent.
     */
    public PbOptional<SipuaModule> getSipua() {
        return (PbOptional<SipuaModule>) knownModules.get(SipuaModule.NAME);
    }

    /**
     * Entry written by Builder.setSmtp, which setModule uses for an SmtpModule; empty when absent.
     */
    public PbOptional<SmtpModule> getSmtp() {
        return (PbOptional<SmtpModule>) knownModules.get(SmtpModule.NAME);
    }

    /**
     * Entry written by Builder.setSndfile, which setModule uses for a SndfileModule; empty when
     * absent.
     */
    public PbOptional<SndfileModule> getSndfile() {
        return (PbOptional<SndfileModule>) knownModules.get(SndfileModule.NAME);
    }

    /**
     * Entry written by Builder.setSrvlb, which setModule uses for a SrvlbModule; empty when
     * absent.
     */
    public PbOptional<SrvlbModule> getSrvlb() {
        return (PbOptional<SrvlbModule>) knownModules.get(SrvlbModule.NAME);
    }

    /**
     * Entry written by Builder.setStun, which setModule uses for a StunModule; empty when absent.
     */
    public PbOptional<StunModule> getStun() {
        return (PbOptional<StunModule>) knownModules.get(StunModule.NAME);
    }

    /**
     * Entry written by Builder.setT38, which setModule uses for a T38Module; empty when absent.
     */
    public PbOptional<T38Module> getT38() {
        return (PbOptional<T38Module>) knownModules.get(T38Module.NAME);
    }

    /**
     * Entry written by Builder.setTeamssn, which setModule uses for a TeamssnModule; empty when
     * absent.
     */
    public PbOptional<TeamssnModule> getTeamssn() {
        return (PbOptional<TeamssnModule>) knownModules.get(TeamssnModule.NAME);
    }

    /**
     * Entry written by Builder.setTel, which setModule uses for a TelModule; empty when absent.
     */
    public PbOptional<TelModule> getTel() {
        return (PbOptional<TelModule>) knownModules.get(TelModule.NAME);
    }

    /**
     * Entry written by Builder.setTelbr, which setModule uses for a TelbrModule; empty when
     * absent.
     */
    public PbOptional<TelbrModule> getTelbr() {
        return (PbOptional<TelbrModule>) knownModules.get(TelbrModule.NAME);
    }

    /**
     * Entry written by Builder.setTelbrc, which setModule uses for a TelbrcModule; empty when
     * absent.
     */
    public PbOptional<TelbrcModule> getTelbrc() {
        return (PbOptional<TelbrcModule>) knownModules.get(TelbrcModule.NAME);
    }

    /**
     * Entry written by Builder.setTelbrs, which setModule uses for a TelbrsModule; empty when
     * absent.
     */
    public PbOptional<TelbrsModule> getTelbrs() {
        return (PbOptional<TelbrsModule>) knownModules.get(TelbrsModule.NAME);
    }

    /**
     * isCapiClientAvailable checks this entry first, so an absent Telcapic ends that check before
     * any Capic lookup.
     */
    public PbOptional<TelcapicModule> getTelcapic() {
        return (PbOptional<TelcapicModule>) knownModules.get(TelcapicModule.NAME);
    }

    /**
     * isXcapiControllerAvailable checks this entry first, so an absent Telcapis ends that check
     * before any Capis lookup.
     */
    public PbOptional<TelcapisModule> getTelcapis() {
        return (PbOptional<TelcapisModule>) knownModules.get(TelcapisModule.NAME);
    }

    /**
     * Entry written by Builder.setTeldir, which setModule uses for a TeldirModule; empty when
     * absent.
     */
    public PbOptional<TeldirModule> getTeldir() {
        return (PbOptional<TeldirModule>) knownModules.get(TeldirModule.NAME);
    }

    /**
     * Entry written by Builder.setTeldirldap, which setModule uses for a TeldirldapModule; empty
     * when absent.
     */
    public PbOptional<TeldirldapModule> getTeldirldap() {
        return (PbOptional<TeldirldapModule>) knownModules.get(TeldirldapModule.NAME);
    }

    /**
     * Entry written by Builder.setTeldtmf, which setModule uses for a TeldtmfModule; empty when
     * absent.
     */
    public PbOptional<TeldtmfModule> getTeldtmf() {
        return (PbOptional<TeldtmfModule>) knownModules.get(TeldtmfModule.NAME);
    }

    /**
     * Entry written by Builder.setTelflip, which setModule uses for a TelflipModule; empty when
     * absent.
     */
    public PbOptional<TelflipModule> getTelflip() {
        return (PbOptional<TelflipModule>) knownModules.get(TelflipModule.NAME);
    }

    /**
     * Entry written by Builder.setTelelin, which setModule uses for a TelelinModule; empty when
     * absent.
     */
    public PbOptional<TelelinModule> getTelelin() {
        return (PbOptional<TelelinModule>) knownModules.get(TelelinModule.NAME);
    }

    /**
     * Entry written by Builder.setTelfw, which setModule uses for a TelfwModule; empty when
     * absent.
     */
    public PbOptional<TelfwModule> getTelfw() {
        return (PbOptional<TelfwModule>) knownModules.get(TelfwModule.NAME);
    }

    /**
     * Entry written by Builder.setTelmns, which setModule uses for a TelmnsModule; empty when
     * absent.
     */
    public PbOptional<TelmnsModule> getTelmns() {
        return (PbOptional<TelmnsModule>) knownModules.get(TelmnsModule.NAME);
    }

    /**
     * Entry written by Builder.setTelms, which setModule uses for a TelmsModule; empty when
     * absent.
     */
    public PbOptional<TelmsModule> getTelms() {
        return (PbOptional<TelmsModule>) knownModules.get(TelmsModule.NAME);
    }

    /**
     * Entry written by Builder.setTelpol, which setModule uses for a TelpolModule; empty when
     * absent.
     */
    public PbOptional<TelpolModule> getTelpol() {
        return (PbOptional<TelpolModule>) knownModules.get(TelpolModule.NAME);
    }

    /**
     * Entry written by Builder.setTelrt, which setModule uses for a TelrtModule; empty when
     * absent.
     */
    public PbOptional<TelrtModule> getTelrt() {
        return (PbOptional<TelrtModule>) knownModules.get(TelrtModule.NAME);
    }

    /**
     * Entry written by Builder.setTelsip, which setModule uses for a TelsipModule; empty when
     * absent.
     */
    public PbOptional<TelsipModule> getTelsip() {
        return (PbOptional<TelsipModule>) knownModules.get(TelsipModule.NAME);
    }

    /**
     * Entry written by Builder.setTelsipreg, which setModule uses for a TelsipregModule; empty
     * when absent.
     */
    public PbOptional<TelsipregModule> getTelsipreg() {
        return (PbOptional<TelsipregModule>) knownModules.get(TelsipregModule.NAME);
    }

    /**
     * Entry written by Builder.setTelteams, which setModule uses for a TelteamsModule; empty when
     * absent.
     */
    public PbOptional<TelteamsModule> getTelteams() {
        return (PbOptional<TelteamsModule>) knownModules.get(TelteamsModule.NAME);
    }

    /**
     * Entry written by Builder.setTelucma, which setModule uses for a TelucmaModule; empty when
     * absent.
     */
    public PbOptional<TelucmaModule> getTelucma() {
        return (PbOptional<TelucmaModule>) knownModules.get(TelucmaModule.NAME);
    }

    /**
     * Entry written by Builder.setTelwebrtc, which setModule uses for a TelwebrtcModule; empty
     * when absent.
     */
    public PbOptional<TelwebrtcModule> getTelwebrtc() {
        return (PbOptional<TelwebrtcModule>) knownModules.get(TelwebrtcModule.NAME);
    }

    /**
     * Entry written by Builder.setTr, which setModule uses for a TrModule; empty when absent.
     */
    public PbOptional<TrModule> getTr() {
        return (PbOptional<TrModule>) knownModules.get(TrModule.NAME);
    }

    /**
     * Entry written by Builder.setTrio, which setModule uses for a TrioModule; empty when absent.
     */
    public PbOptional<TrioModule> getTrio() {
        return (PbOptional<TrioModule>) knownModules.get(TrioModule.NAME);
    }

    /**
     * Entry written by Builder.setTurn, which setModule uses for a TurnModule; empty when absent.
     */
    public PbOptional<TurnModule> getTurn() {
        return (PbOptional<TurnModule>) knownModules.get(TurnModule.NAME);
    }

    /**
     * Entry written by Builder.setUcdparse, which setModule uses for a UcdparseModule; empty when
     * absent.
     */
    public PbOptional<UcdparseModule> getUcdparse() {
        return (PbOptional<UcdparseModule>) knownModules.get(UcdparseModule.NAME);
    }

    /**
     * Entry written by Builder.setUnix, which setModule uses for a UnixModule; empty when absent.
     */
    public PbOptional<UnixModule> getUnix() {
        return (PbOptional<UnixModule>) knownModules.get(UnixModule.NAME);
    }

    /**
     * Entry written by Builder.setUsr, which setModule uses for a UsrModule; empty when absent.
     */
    public PbOptional<UsrModule> getUsr() {
        return (PbOptional<UsrModule>) knownModules.get(UsrModule.NAME);
    }

    /**
     * Entry written by Builder.setUsraad, which setModule uses for a UsraadModule; empty when
     * absent.
     */
    public PbOptional<UsraadModule> getUsraad() {
        return (PbOptional<UsraadModule>) knownModules.get(UsraadModule.NAME);
    }

    /**
     * Entry written by Builder.setUsragg, which setModule uses for a UsraggModule; empty when
     * absent.
     */
    public PbOptional<UsraggModule> getUsragg() {
        return (PbOptional<UsraggModule>) knownModules.get(UsraggModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrldap, which setModule uses for a UsrldapModule; empty when
     * absent.
     */
    public PbOptional<UsrldapModule> getUsrldap() {
        return (PbOptional<UsrldapModule>) knownModules.get(UsrldapModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrt, which setModule uses for a UsrtModule; empty when absent.
     */
    public PbOptional<UsrtModule> getUsrt() {
        return (PbOptional<UsrtModule>) knownModules.get(UsrtModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrtel, which setModule uses for a UsrtelModule; empty when
     * absent.
     */
    public PbOptional<UsrtelModule> getUsrtel() {
        return (PbOptional<UsrtelModule>) knownModules.get(UsrtelModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrtelsipreg, which setModule uses for a UsrtelsipregModule;
     * empty when absent.
     */
    public PbOptional<UsrtelsipregModule> getUsrtelsipreg() {
        return (PbOptional<UsrtelsipregModule>) knownModules.get(UsrtelsipregModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrtprovisioning, which setModule uses for a
     * UsrtprovisioningModule; empty when absent.
     */
    public PbOptional<UsrtprovisioningModule> getUsrtprovisioning() {
        return (PbOptional<UsrtprovisioningModule>) knownModules.get(UsrtprovisioningModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrtsip, which setModule uses for a UsrtsipModule; empty when
     * absent.
     */
    public PbOptional<UsrtsipModule> getUsrtsip() {
        return (PbOptional<UsrtsipModule>) knownModules.get(UsrtsipModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrttelpol, which setModule uses for a UsrttelpolModule; empty
     * when absent.
     */
    public PbOptional<UsrttelpolModule> getUsrttelpol() {
        return (PbOptional<UsrttelpolModule>) knownModules.get(UsrttelpolModule.NAME);
    }

    /**
     * Entry written by Builder.setUsrttelsipreg, which setModule uses for a UsrttelsipregModule;
     * empty when absent.
     */
    public PbOptional<UsrttelsipregModule> getUsrttelsipreg() {
        return (PbOptional<UsrttelsipregModule>) knownModules.get(UsrttelsipregModule.NAME);
    }

    /**
     * Entry written by Builder.setWebrtc, which setModule uses for a WebrtcModule; empty when
     * absent.
     */
    public PbOptional<WebrtcModule> getWebrtc() {
        return (PbOptional<WebrtcModule>) knownModules.get(WebrtcModule.NAME);
    }

    /**
     * Entry written by Builder.setWebsocket, which setModule uses for a WebsocketModule; empty
     * when absent.
     */
    public PbOptional<WebsocketModule> getWebsocket() {
        return (PbOptional<WebsocketModule>) knownModules.get(WebsocketModule.NAME);
    }

    /**
     * Entry written by Builder.setXml, which setModule uses for an XmlModule; empty when absent.
     */
    public PbOptional<XmlModule> getXml() {
        return (PbOptional<XmlModule>) knownModules.get(XmlModule.NAME);
    }

    /**
     * Only the unknown map is searched here, so a known name always yields empty.
     */
    public PbOptional<UnknownModule> getUnknownModule(PbModuleName name) {
        PbArguments.checkNotNull(name, "name");

        // Builder.replaceAllModuleInfos uses this on the other table, so its merge of unknown
        // modules never picks up a same-named known module.
        return PbOptional.ofNullable(unknownModules.get(name));
    }

    @Override
    public Iterator<Module<?, ?>> iterator() {
        // Yields present modules only, in ascending name order, merging the two sorted maps.
        // Removal is not supported.
        return new ModuleIterator();
    }

    // Merges the present known modules and the unknown modules in name order.
    private final class ModuleIterator implements Iterator<Module<?, ?>> {

        /**
         * Both iterators walk sorted views, so each one yields names in ascending order. That
         * ordering is what makes the two-way merge in next() correct.
         */
        private final Iterator<PbOptional<? extends Module<?, ?>>> knownModulesIt = knownModules.values().iterator();
        private final Iterator<UnknownModule> unknownModulesIt = unknownModules.values().iterator();

        /**
         * A false flag means the matching look-ahead field is stale and must be refilled before it
         * is read.
         */
        private boolean nextKnownModuleRetrieved;
        private boolean nextUnknownModuleRetrieved;

        /**
         * Once its flag is true, a null here marks that source as exhausted, which is how hasNext
         * and next tell the sources apart.
         */
        private Module<?, ?> nextKnownModule;
        private Module<?, ?> nextUnknownModule;

        @Override
        public boolean hasNext() {
            // Both look-aheads are filled first, so the result reflects whichever source still has
            // an element.
            assureNextKnownModuleRetrieved();
            assureNextUnknownModuleRetrieved();

            return (nextKnownModule != null || nextUnknownModule != null);
        }

        @Override
        public Module<?, ?> next() {
            // Repeating the fill here lets next() work without a preceding hasNext(); the calls do
            // nothing while both flags are still true.
            assureNextKnownModuleRetrieved();
            assureNextUnknownModuleRetrieved();

            // Example: the known modules give cs and tel, the unknown modules give foo, and foo
            // sorts between them. The first call returns cs, the second foo and the third tel;
            // then both sources are exhausted.
            if (nextKnownModule != null) {
                if (nextUnknownModule != null) {
                    // On equal names the known module is returned first and the unknown one
                    // follows on the next call. For that reason a name held in both maps is
                    // yielded twice.
                    if (nextKnownModule.getName().compareTo(nextUnknownModule.getName()) <= 0) {
                        // Only the source just consumed is marked stale, so the other look-ahead
                        // is kept for the next comparison.
                        nextKnownModuleRetrieved = false;
                        return nextKnownModule;
                    } else {
                        nextUnknownModuleRetrieved = false;
                        return nextUnknownModule;
                    }
                } else {
                    // The unknown source is exhausted, so the remaining known modules are handed
                    // out one per call.
                    nextKnownModuleRetrieved = false;
                    return nextKnownModule;
                }
            } else {
                if (nextUnknownModule != null) {
                    // The known source is exhausted, so the remaining unknown modules are handed
                    // out in their map order.
                    nextUnknownModuleRetrieved = false;
                    return nextUnknownModule;
                } else {
                    // Thrown when both sources are exhausted, as the Iterator contract requires.
                    throw new NoSuchElementException();
                }
            }
        }

        @Override
        public void remove() {
            // The table is immutable, so removal through the iterator is refused.
            throw new UnsupportedOperationException();
        }

        private void assureNextKnownModuleRetrieved() {
            if (!nextKnownModuleRetrieved) {
                // Cleared first so that, if the rest of the known map holds only empty entries,
                // the look-ahead stays null and means "exhausted".
                nextKnownModule = null;

                // Empty optionals, which mark known but absent modules, are skipped here and never
                // yielded.
                while (knownModulesIt.hasNext()) {
                    PbOptional<? extends Module<?, ?>> next = knownModulesIt.next();

                    if (next.isPresent()) {
                        nextKnownModule = next.get();
                        break;
                    }
                }

                // Set even when nothing was found, so later calls do not rescan an iterator that
                // is already exhausted.
                nextKnownModuleRetrieved = true;
            }
        }

        private void assureNextUnknownModuleRetrieved() {
            if (!nextUnknownModuleRetrieved) {
                // Unknown modules are always present, so no filtering is needed.
                if (unknownModulesIt.hasNext()) {
                    nextUnknownModule = unknownModulesIt.next();
                } else {
                    nextUnknownModule = null;
                }

                // From here on the look-ahead is reused until next() consumes it and clears the
                // flag.
                nextUnknownModuleRetrieved = true;
            }
        }
    }

    /**
     * Includes empty optionals for absent known modules. Callers must check isPresent() on each
     * entry.
     */
    public ImmutableCollection<PbOptional<? extends Module<?, ?>>> getKnownModules() {
        // The view is in ascending name order, the same order the iterator uses for the present
        // entries.
        return knownModules.values();
    }

    public ImmutableCollection<UnknownModule> getUnknownModules() {
        // Unlike getKnownModules, every element here is an actual module, in ascending name order.
        return unknownModules.values();
    }

    /**
     * Compares versions of known modules only; unknown modules are ignored. A module absent in
     * both tables counts as equal. Example: this table has cs at version 2 and the other has cs at
     * version 3, so the result is false. If cs is absent in both tables, that entry does not
     * affect the result.
     */
    public boolean isModuleVersionsEqual(ModuleTable moduleTable) {
        PbArguments.checkNotNull(moduleTable, "moduleTable");

        // Different key counts make the tables unequal. This does not compare how many modules are
        // present; a known name missing from the other table comes back from getModule() as empty.
        if (knownModules.size() != moduleTable.getKnownModules().size()) {
            return false;
        }

        // The loop runs over this table's keys only, so the result rests on lookups into the other
        // table rather than on walking both maps.
        for (Map.Entry<PbModuleName, PbOptional<? extends Module<?, ?>>> moduleEntry: knownModules.entrySet()) {
            PbOptional<? extends Module<?, ?>> module = moduleEntry.getValue();
            // getModule() on the other table can fall through to its unknown map when that table
            // has no key for this name.
            PbOptional<? extends Module<?, ?>> otherModule = moduleTable.getModule(moduleEntry.getKey());

            if (module.isPresent()) {
                if (otherModule.isPresent()) {
                    // Only versions are compared, so modules with equal versions but different
                    // config or info still count as equal.
                    if (!module.get().getVersion().equals(otherModule.get().getVersion())) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (otherModule.isPresent()) {
                    return false;
                } else {
                    // OK; Module not present in either table
                }
            }
        }

        // Reached only when every known name agreed: equal versions where present, and absent on
        // both sides otherwise.
        return true;
    }

    /**
     * Uses the cached set when it exists. Otherwise it scans without filling the cache and stops
     * at the first incompatible module, which is cheaper than building the whole set.
     */
    public boolean containsIncompatibleModules() {
        if (incompatibleModules != null) {
            return !incompatibleModules.isEmpty();
        }

        // Only known modules are checked; unknown modules never count as incompatible here.
        for (PbOptional<? extends Module<?, ?>> module: knownModules.values()) {
            // Example: with cs compatible and tel incompatible, the loop returns true at tel
            // without looking at any later name.
            if (module.isPresent() && !module.get().isCompatible()) {
                return true;
            }
        }

        // Also the result for a table with no present known modules, such as the shared empty
        // instance.
        return false;
    }

    /**
     * The returned set is immutable and ordered by module name. Repeated calls return the same
     * cached instance.
     */
    public SortedSet<Module<?, ?>> getIncompatibleModules() {
        // A null field means not computed yet. An empty set is cached like any other result, so a
        // table with no incompatible modules is not rescanned.
        if (incompatibleModules == null) {
            // Collected in a hash set and sorted once by the copy below, so that insertion order
            // does not matter.
            Set<Module<?, ?>> incompatibleModulesBuilder = new HashSet<Module<?, ?>>();

            for (PbOptional<? extends Module<?, ?>> module: knownModules.values()) {
                if (module.isPresent() && !module.get().isCompatible()) {
                    incompatibleModulesBuilder.add(module.get());
                }
            }

            // Ordering is by name only, so two modules with equal names would collapse into one
            // entry. Each known name holds at most one module, so this cannot happen.
            incompatibleModules = ImmutableSortedSet.copyOf(new Comparator<Module<?, ?>>() {
                @Override
                public int compare(Module<?, ?> o1, Module<?, ?> o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            }, incompatibleModulesBuilder);
        }

        return incompatibleModules;
    }

    /**
     * One line per incompatible module, in name order. The result is empty when every module is
     * compatible.
     */
    public PbStringList getIncompatibleModulesAsTracePayloadList() {
        PbStringList.Builder incompatibleModulesStrs = PbStringList.Builder.newInstance();

        // Goes through the cached set, so building this list also fills the cache when it was
        // still empty.
        SortedSet<Module<?, ?>> incompatibleModules = getIncompatibleModules();

        for (Module<?, ?> module: incompatibleModules) {
            // The three placeholders take the name, the actual version and the expected version,
            // in that order.
            incompatibleModulesStrs.add(PbStrings.format("Incompatible Module: %s (Version: %s; Expected Version: %s)", new Object[]{module.getName(), module.getVersion(), module.getExpectedVersion()}));
        }

        return incompatibleModulesStrs.build();
    }

    /**
     * All three conditions must hold: the Telcapic module is present, the Capic module is present
     * and carries info, and that info lists at least one device. The getCapic() lookups are
     * repeated, but the map is immutable, so each one returns the same entry.
     */
    public boolean isCapiClientAvailable() {
        // The && chain stops at the first false term, so getInfo() and getDevices() are reached
        // only after the entries before them proved present; reordering the terms would reach
        // get() on an empty optional.
        return getTelcapic().isPresent() && getCapic().isPresent() && getCapic().get().getInfo().isPresent() && !getCapic().get().getInfo().get().getDevices().isEmpty();
    }

    /**
     * Unlike the client check, this does not look at any device list. A present Capis info is
     * enough.
     */
    public boolean isXcapiControllerAvailable() {
        // Same short-circuit order as isCapiClientAvailable: Telcapis first, then Capis, then the
        // info of Capis.
        return getTelcapis().isPresent() && getCapis().isPresent() && getCapis().get().getInfo().isPresent();
    }

    /**
     * Each present module is written under its own name's store address, in name order. Absent
     * known modules leave no entry, so restore() brings them back as empty.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Iterating this table yields only present modules, known and unknown.
        for (Module<?, ?> module: this) {
            // The three flags pass through unchanged to each module's own store method, which
            // decides what they include.
            storeBuilder.setStore(module.getName().asStoreAddress(), module.store(includeDefaults, includePrivateData, includeInfo));
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts from this table's current maps, so unchanged modules carry over as they
     * are.
     */
    public ModuleTable.Builder newBuilder() {
        // Example: newBuilder().delCs().build() gives a table whose Cs entry is empty, while this
        // table still holds its Cs.
        return Builder.copyOf(this);
    }

    /**
     * Hashes the full maps, empty optionals included. Tables that differ only in which known names
     * have keys therefore hash differently.
     */
    @Override
    public int hashCode() {
        int result = hash;

        // A result of 0 is treated as "not yet computed", so the value is computed here and
        // cached.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Example: with a known-map hash K and an unknown-map hash U, the result is 31 * (31 +
            // K) + U, with int overflow wrapping. Tables that are equal by equals() therefore get
            // equal hashes.
            result = prime * result + knownModules.hashCode();
            result = prime * result + unknownModules.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // A Builder is not a table, so a Builder passed here is unequal even when it would build
        // an equal table.
        if (!(obj instanceof ModuleTable)) {
            return false;
        }

        ModuleTable other = (ModuleTable) obj;

        // A mismatch between two already-computed hashes proves the tables differ, which skips the
        // map comparison. When either hash is still 0, the full comparison below runs.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Map equality compares keys and the PbOptional entries, so a known name with an empty
        // entry differs from a name that has no key.
        if (!knownModules.equals(other.knownModules)) {
            return false;
        }

        if (!unknownModules.equals(other.unknownModules)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Defaults and private data are left out, while info is kept, so the text shows the module
        // states without sensitive configuration.
        return this.store(false, false, true).toString();
    }

    /**
     * Mutable and not thread-safe. Every known name starts with an empty entry, and build()
     * snapshots the maps into an immutable table.
     */
    public static final class Builder {

        /**
         * The new builder holds an empty entry for every known name and no unknown modules.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The returned builder owns copies of the table's maps, so the table stays unchanged
         * whatever the builder does.
         */
        public static Builder copyOf(ModuleTable source) {
            return new Builder(source);
        }

        /**
         * Entries without a nested store are skipped. Each nested store is restored by
         * Module.restore and routed through setModule, so names with no dedicated type end up as
         * unknown modules. A later entry with the same name replaces an earlier one.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // A fresh builder already has every known key, so store entries only turn empty
            // entries into present modules or add unknown ones.
            ModuleTable.Builder builder = ModuleTable.Builder.newInstance();

            for (PbStore.Entry entry: store.entries()) {
                if (entry.hasStore()) {
                    // The entry's address becomes the module name, the reverse of store(), which
                    // writes each module under its name's store address.
                    Module<?, ?> module = Module.restore(PbModuleName.newInstance(entry.getAddress()), entry.getStore());
                    builder.setModule(module);
                }
            }

            return builder;
        }

        /**
         * Unsorted here; the order by name is applied only when the table's constructor copies
         * into sorted maps.
         */
        private final Map<PbModuleName, PbOptional<? extends Module<?, ?>>> knownModules;
        /**
         * Keyed by each unknown module's own name, matching how setUnknownModule and
         * replaceAllModuleInfos write it.
         */
        private final Map<PbModuleName, UnknownModule> unknownModules;

        /**
         * Used through newInstance, so restore() and the shared empty table both start from this
         * full set of empty known entries.
         */
        private Builder() {
            this.knownModules = new HashMap<PbModuleName, PbOptional<? extends Module<?, ?>>>();
            this.unknownModules = new HashMap<PbModuleName, UnknownModule>();

            // Puts an empty entry under every known name. That gives the key set the table's
            // iterator, equals and isModuleVersionsEqual expect. A name added without a matching
            // del call here would be missing from fresh builders.
            delAnDemo();
            delAnmMonitor();
            delAnSiplb();
            delAnSiprt();
            delAnStandby();
            delBn();
            delCapi();
            delCapic();
            delCapilin();
            delCapimsg();
            delCapis();
            delCapiwdm();
            delCapiwin();
            delCry();
            delCryipc();
            delCrytool();
            delCs();
            delCsipc();
            delDbg();
            delDsp();
            delG722();
            delHttp();
            delIce();
            delIm();
            delImn();
            delIn();
            delIns();
            delIpc();
            delIppCodecs();
            delIri();
            delIsdn();
            delJson();
            delLdap();
            delLic();
            delMain();
            delMaint();
            delMedia();
            delMime();
            delMisc();
            delMns();
            delMs();
            delMsauth();
            delMsfile();
            delMsgraph();
            delMstel();
            delOauth();
            delOpenssl();
            delOpus();
            delPb();
            delPcm();
            delPr();
            delRecFile();
            delRec();
            delRecmux();
            delRecsiprec();
            delRecTel();
            delRes();
            delResmon();
            delRestrt();
            delRfc();
            delRtp();
            delScratchpad();
            delSdp();
            delSilk();
            delSilkmedia();
            delSipauth();
            delSipbn();
            delSipdi();
            delSipgeo();
            delSiplb();
            delSipreg();
            delSiprt();
            delSipsn();
            delSipsnx();
            delSipst();
            delSipta();
            delSiptp();
            delSipua();
            delSmtp();
            delSndfile();
            delSrvlb();
            delStun();
            delT38();
            delTeamssn();
            delTel();
            delTelbr();
            delTelbrc();
            delTelbrs();
            delTelcapic();
            delTelcapis();
            delTeldir();
            delTeldirldap();
            delTeldtmf();
            delTelflip();
            delTelelin();
            delTelfw();
            delTelmns();
            delTelms();
            delTelpol();
            delTelrt();
            delTelsip();
            delTelsipreg();
            delTelteams();
            delTelucma();
            delTelwebrtc();
            delTr();
            delTrio();
            delTurn();
            delUcdparse();
            delUnix();
            delUsr();
            delUsraad();
            delUsragg();
            delUsrldap();
            delUsrtel();
            delUsrtelsipreg();
            delUsrt();
            delUsrtprovisioning();
            delUsrtsip();
            delUsrttelpol();
            delUsrttelsipreg();
            delWebrtc();
            delWebsocket();
            delXml();
        }

        /**
         * Copies the maps, so changes made here never reach the source table.
         */
        private Builder(ModuleTable source) {
            PbArguments.checkNotNull(source, "source");

            // HashMap's copy constructor copies keys and references, so the PbOptional entries and
            // the modules are the same objects as in the source table.
            this.knownModules = new HashMap<PbModuleName, PbOptional<? extends Module<?, ?>>>(source.knownModules);
            this.unknownModules = new HashMap<PbModuleName, UnknownModule>(source.unknownModules);
        }

        /**
         * Same lookup rule as the table's getModule: a known name never falls through to the
         * unknown modules.
         */
        public PbOptional<? extends Module<?, ?>> getModule(PbModuleName name) {
            PbArguments.checkNotNull(name, "name");

            PbOptional<? extends Module<?, ?>> module = knownModules.get(name);

            if (module == null) {
                // The explicit type argument lets ofNullable's result fit the wildcard-typed
                // variable.
                module = PbOptional.<Module<?, ?>>ofNullable(unknownModules.get(name));
            }

            return module;
        }

        /**
         * Live AnDemo entry; replaceAllModuleInfos reads it here before setAnDemo overwrites it.
         */
        public PbOptional<AnDemoModule> getAnDemo() {
            return (PbOptional<AnDemoModule>) knownModules.get(AnDemoModule.NAME);
        }

        /**
         * Live AnmMonitor entry; replaceAllModuleInfos reads it here before setAnmMonitor
         * overwrites it.
         */
        public PbOptional<AnmMonitorModule> getAnmMonitor() {
            return (PbOptional<AnmMonitorModule>) knownModules.get(AnmMonitorModule.NAME);
        }

        /**
         * Live AnSiplb entry; replaceAllModuleInfos reads it here before setAnSiplb overwrites it.
         */
        public PbOptional<AnSiplbModule> getAnSiplb() {
            return (PbOptional<AnSiplbModule>) knownModules.get(AnSiplbModule.NAME);
        }

        /**
         * Live AnSiprt entry; replaceAllModuleInfos reads it here before setAnSiprt overwrites it.
         */
        public PbOptional<AnSiprtModule> getAnSiprt() {
            return (PbOptional<AnSiprtModule>) knownModules.get(AnSiprtModule.NAME);
        }

        /**
         * Live AnStandby entry; replaceAllModuleInfos reads it here before setAnStandby overwrites
         * it.
         */
        public PbOptional<AnStandbyModule> getAnStandby() {
            return (PbOptional<AnStandbyModule>) knownModules.get(AnStandbyModule.NAME);
        }

        /**
         * Live Bn entry; replaceAllModuleInfos reads it here before setBn overwrites it.
         */
        public PbOptional<BnModule> getBn() {
            return (PbOptional<BnModule>) knownModules.get(BnModule.NAME);
        }

        /**
         * Live Capi entry; replaceAllModuleInfos reads it here before setCapi overwrites it.
         */
        public PbOptional<CapiModule> getCapi() {
            return (PbOptional<CapiModule>) knownModules.get(CapiModule.NAME);
        }

        /**
         * Live Capic entry; replaceAllModuleInfos reads it here before setCapic overwrites it.
         */
        public PbOptional<CapicModule> getCapic() {
            return (PbOptional<CapicModule>) knownModules.get(CapicModule.NAME);
        }

        /**
         * Live Capilin entry; replaceAllModuleInfos reads it here before setCapilin overwrites it.
         */
        public PbOptional<CapilinModule> getCapilin() {
            return (PbOptional<CapilinModule>) knownModules.get(CapilinModule.NAME);
        }

        /**
         * Live Capimsg entry; replaceAllModuleInfos reads it here before setCapimsg overwrites it.
         */
        public PbOptional<CapimsgModule> getCapimsg() {
            return (PbOptional<CapimsgModule>) knownModules.get(CapimsgModule.NAME);
        }

        /**
         * Live Capis entry; replaceAllModuleInfos reads it here before setCapis overwrites it.
         */
        public PbOptional<CapisModule> getCapis() {
            return (PbOptional<CapisModule>) knownModules.get(CapisModule.NAME);
        }

        /**
         * Live Capiwdm entry; replaceAllModuleInfos reads it here before setCapiwdm overwrites it.
         */
        public PbOptional<CapiwdmModule> getCapiwdm() {
            return (PbOptional<CapiwdmModule>) knownModules.get(CapiwdmModule.NAME);
        }

        /**
         * Live Capiwin entry; replaceAllModuleInfos reads it here before setCapiwin overwrites it.
         */
        public PbOptional<CapiwinModule> getCapiwin() {
            return (PbOptional<CapiwinModule>) knownModules.get(CapiwinModule.NAME);
        }

        /**
         * Live Cry entry; replaceAllModuleInfos reads it here before setCry overwrites it.
         */
        public PbOptional<CryModule> getCry() {
            return (PbOptional<CryModule>) knownModules.get(CryModule.NAME);
        }

        /**
         * Live Cryipc entry; replaceAllModuleInfos reads it here before setCryipc overwrites it.
         */
        public PbOptional<CryipcModule> getCryipc() {
            return (PbOptional<CryipcModule>) knownModules.get(CryipcModule.NAME);
        }

        /**
         * Live Crytool entry; replaceAllModuleInfos reads it here before setCrytool overwrites it.
         */
        public PbOptional<CrytoolModule> getCrytool() {
            return (PbOptional<CrytoolModule>) knownModules.get(CrytoolModule.NAME);
        }

        /**
         * Live Cs entry, read by both replaceAllModuleInfos and preserveCsSystemIdentifierFrom
         * before they write the Cs key back through setCs.
         */
        public PbOptional<CsModule> getCs() {
            return (PbOptional<CsModule>) knownModules.get(CsModule.NAME);
        }

        /**
         * Live Csipc entry; replaceAllModuleInfos reads it here before setCsipc overwrites it.
         */
        public PbOptional<CsipcModule> getCsipc() {
            return (PbOptional<CsipcModule>) knownModules.get(CsipcModule.NAME);
        }

        /**
         * Live Dbg entry; replaceAllModuleInfos reads it here before setDbg overwrites it.
         */
        public PbOptional<DbgModule> getDbg() {
            return (PbOptional<DbgModule>) knownModules.get(DbgModule.NAME);
        }

        /**
         * Live Dsp entry; replaceAllModuleInfos reads it here before setDsp overwrites it.
         */
        public PbOptional<DspModule> getDsp() {
            return (PbOptional<DspModule>) knownModules.get(DspModule.NAME);
        }

        /**
         * Live G722 entry; replaceAllModuleInfos reads it here before setG722 overwrites it.
         */
        public PbOptional<G722Module> getG722() {
            return (PbOptional<G722Module>) knownModules.get(G722Module.NAME);
        }

        /**
         * Live Http entry; replaceAllModuleInfos reads it here before setHttp overwrites it.
         */
        public PbOptional<HttpModule> getHttp() {
            return (PbOptional<HttpModule>) knownModules.get(HttpModule.NAME);
        }

        /**
         * Live Ice entry; replaceAllModuleInfos reads it here before setIce overwrites it.
         */
        public PbOptional<IceModule> getIce() {
            return (PbOptional<IceModule>) knownModules.get(IceModule.NAME);
        }

        /**
         * Live Im entry; replaceAllModuleInfos reads it here before setIm overwrites it.
         */
        public PbOptional<ImModule> getIm() {
            return (PbOptional<ImModule>) knownModules.get(ImModule.NAME);
        }

        /**
         * Live Imn entry; replaceAllModuleInfos reads it here before setImn overwrites it.
         */
        public PbOptional<ImnModule> getImn() {
            return (PbOptional<ImnModule>) knownModules.get(ImnModule.NAME);
        }

        /**
         * Live In entry; replaceAllModuleInfos reads it here before setIn overwrites it.
         */
        public PbOptional<InModule> getIn() {
            return (PbOptional<InModule>) knownModules.get(InModule.NAME);
        }

        /**
         * Live Ins entry; replaceAllModuleInfos reads it here before setIns overwrites it.
         */
        public PbOptional<InsModule> getIns() {
            return (PbOptional<InsModule>) knownModules.get(InsModule.NAME);
        }

        /**
         * Live Ipc entry; replaceAllModuleInfos reads it here before setIpc overwrites it.
         */
        public PbOptional<IpcModule> getIpc() {
            return (PbOptional<IpcModule>) knownModules.get(IpcModule.NAME);
        }

        /**
         * Live IppCodecs entry; replaceAllModuleInfos reads it here before setIppCodecs overwrites
         * it.
         */
        public PbOptional<IppCodecsModule> getIppCodecs() {
            return (PbOptional<IppCodecsModule>) knownModules.get(IppCodecsModule.NAME);
        }

        /**
         * Live Iri entry; replaceAllModuleInfos reads it here before setIri overwrites it.
         */
        public PbOptional<IriModule> getIri() {
            return (PbOptional<IriModule>) knownModules.get(IriModule.NAME);
        }

        /**
         * Live Isdn entry; replaceAllModuleInfos reads it here before setIsdn overwrites it.
         */
        public PbOptional<IsdnModule> getIsdn() {
            return (PbOptional<IsdnModule>) knownModules.get(IsdnModule.NAME);
        }

        /**
         * Live Json entry; replaceAllModuleInfos reads it here before setJson overwrites it.
         */
        public PbOptional<JsonModule> getJson() {
            return (PbOptional<JsonModule>) knownModules.get(JsonModule.NAME);
        }

        /**
         * Live Ldap entry; replaceAllModuleInfos reads it here before setLdap overwrites it.
         */
        public PbOptional<LdapModule> getLdap() {
            return (PbOptional<LdapModule>) knownModules.get(LdapModule.NAME);
        }

        /**
         * Live Lic entry; replaceAllModuleInfos reads it here before setLic overwrites it.
         */
        public PbOptional<LicModule> getLic() {
            return (PbOptional<LicModule>) knownModules.get(LicModule.NAME);
        }

        /**
         * Live Main entry; replaceAllModuleInfos reads it here before setMain overwrites it.
         */
        public PbOptional<MainModule> getMain() {
            return (PbOptional<MainModule>) knownModules.get(MainModule.NAME);
        }

        /**
         * Live Maint entry; replaceAllModuleInfos reads it here before setMaint overwrites it.
         */
        public PbOptional<MaintModule> getMaint() {
            return (PbOptional<MaintModule>) knownModules.get(MaintModule.NAME);
        }

        /**
         * Live Media entry; replaceAllModuleInfos reads it here before setMedia overwrites it.
         */
        public PbOptional<MediaModule> getMedia() {
            return (PbOptional<MediaModule>) knownModules.get(MediaModule.NAME);
        }

        /**
         * Live Mime entry; replaceAllModuleInfos reads it here before setMime overwrites it.
         */
        public PbOptional<MimeModule> getMime() {
            return (PbOptional<MimeModule>) knownModules.get(MimeModule.NAME);
        }

        /**
         * Live Misc entry; replaceAllModuleInfos reads it here before setMisc overwrites it.
         */
        public PbOptional<MiscModule> getMisc() {
            return (PbOptional<MiscModule>) knownModules.get(MiscModule.NAME);
        }

        /**
         * Live Mns entry; replaceAllModuleInfos reads it here before setMns overwrites it.
         */
        public PbOptional<MnsModule> getMns() {
            return (PbOptional<MnsModule>) knownModules.get(MnsModule.NAME);
        }

        /**
         * Live Ms entry; replaceAllModuleInfos reads it here before setMs overwrites it.
         */
        public PbOptional<MsModule> getMs() {
            return (PbOptional<MsModule>) knownModules.get(MsModule.NAME);
        }

        /**
         * Live Msauth entry; replaceAllModuleInfos reads it here before setMsauth overwrites it.
         */
        public PbOptional<MsauthModule> getMsauth() {
            return (PbOptional<MsauthModule>) knownModules.get(MsauthModule.NAME);
        }

        /**
         * Live Msfile entry; replaceAllModuleInfos reads it here before setMsfile overwrites it.
         */
        public PbOptional<MsfileModule> getMsfile() {
            return (PbOptional<MsfileModule>) knownModules.get(MsfileModule.NAME);
        }

        /**
         * Live Msgraph entry; replaceAllModuleInfos reads it here before setMsgraph overwrites it.
         */
        public PbOptional<MsgraphModule> getMsgraph() {
            return (PbOptional<MsgraphModule>) knownModules.get(MsgraphModule.NAME);
        }

        /**
         * Live Mstel entry; replaceAllModuleInfos reads it here before setMstel overwrites it.
         */
        public PbOptional<MstelModule> getMstel() {
            return (PbOptional<MstelModule>) knownModules.get(MstelModule.NAME);
        }

        /**
         * Live Oauth entry; replaceAllModuleInfos reads it here before setOauth overwrites it.
         */
        public PbOptional<OauthModule> getOauth() {
            return (PbOptional<OauthModule>) knownModules.get(OauthModule.NAME);
        }

        /**
         * Live Openssl entry; replaceAllModuleInfos reads it here before setOpenssl overwrites it.
         */
        public PbOptional<OpensslModule> getOpenssl() {
            return (PbOptional<OpensslModule>) knownModules.get(OpensslModule.NAME);
        }

        /**
         * Live Opus entry; replaceAllModuleInfos reads it here before setOpus overwrites it.
         */
        public PbOptional<OpusModule> getOpus() {
            return (PbOptional<OpusModule>) knownModules.get(OpusModule.NAME);
        }

        /**
         * Live Pb entry; replaceAllModuleInfos reads it here before setPb overwrites it.
         */
        public PbOptional<PbModule> getPb() {
            return (PbOptional<PbModule>) knownModules.get(PbModule.NAME);
        }

        /**
         * Live Pcm entry; replaceAllModuleInfos reads it here before setPcm overwrites it.
         */
        public PbOptional<PcmModule> getPcm() {
            return (PbOptional<PcmModule>) knownModules.get(PcmModule.NAME);
        }

        /**
         * Live Pr entry; replaceAllModuleInfos reads it here before setPr overwrites it.
         */
        public PbOptional<PrModule> getPr() {
            return (PbOptional<PrModule>) knownModules.get(PrModule.NAME);
        }

        /**
         * Live RecFile entry; replaceAllModuleInfos reads it here before setRecFile overwrites it.
         */
        public PbOptional<RecFileModule> getRecFile() {
            return (PbOptional<RecFileModule>) knownModules.get(RecFileModule.NAME);
        }

        /**
         * Live Rec entry; replaceAllModuleInfos reads it here before setRec overwrites it.
         */
        public PbOptional<RecModule> getRec() {
            return (PbOptional<RecModule>) knownModules.get(RecModule.NAME);
        }

        /**
         * Live Recmux entry; replaceAllModuleInfos reads it here before setRecmux overwrites it.
         */
        public PbOptional<RecmuxModule> getRecmux() {
            return (PbOptional<RecmuxModule>) knownModules.get(RecmuxModule.NAME);
        }

        /**
         * Live Recsiprec entry; replaceAllModuleInfos reads it here before setRecsiprec overwrites
         * it.
         */
        public PbOptional<RecsiprecModule> getRecsiprec() {
            return (PbOptional<RecsiprecModule>) knownModules.get(RecsiprecModule.NAME);
        }

        /**
         * Live RecTel entry; replaceAllModuleInfos reads it here before setRecTel overwrites it.
         */
        public PbOptional<RecTelModule> getRecTel() {
            return (PbOptional<RecTelModule>) knownModules.get(RecTelModule.NAME);
        }

        /**
         * Live Res entry; replaceAllModuleInfos reads it here before setRes overwrites it.
         */
        public PbOptional<ResModule> getRes() {
            return (PbOptional<ResModule>) knownModules.get(ResModule.NAME);
        }

        /**
         * Live Resmon entry; replaceAllModuleInfos reads it here before setResmon overwrites it.
         */
        public PbOptional<ResmonModule> getResmon() {
            return (PbOptional<ResmonModule>) knownModules.get(ResmonModule.NAME);
        }

        /**
         * Live Restrt entry; replaceAllModuleInfos reads it here before setRestrt overwrites it.
         */
        public PbOptional<RestrtModule> getRestrt() {
            return (PbOptional<RestrtModule>) knownModules.get(RestrtModule.NAME);
        }

        /**
         * Live Rfc entry; replaceAllModuleInfos reads it here before setRfc overwrites it.
         */
        public PbOptional<RfcModule> getRfc() {
            return (PbOptional<RfcModule>) knownModules.get(RfcModule.NAME);
        }

        /**
         * Live Rtp entry; replaceAllModuleInfos reads it here before setRtp overwrites it.
         */
        public PbOptional<RtpModule> getRtp() {
            return (PbOptional<RtpModule>) knownModules.get(RtpModule.NAME);
        }

        /**
         * Live Scratchpad entry; replaceAllModuleInfos reads it here before setScratchpad
         * overwrites it.
         */
        public PbOptional<ScratchpadModule> getScratchpad() {
            return (PbOptional<ScratchpadModule>) knownModules.get(ScratchpadModule.NAME);
        }

        /**
         * Live Sdp entry; replaceAllModuleInfos reads it here before setSdp overwrites it.
         */
        public PbOptional<SdpModule> getSdp() {
            return (PbOptional<SdpModule>) knownModules.get(SdpModule.NAME);
        }

        /**
         * Live Silk entry; replaceAllModuleInfos reads it here before setSilk overwrites it.
         */
        public PbOptional<SilkModule> getSilk() {
            return (PbOptional<SilkModule>) knownModules.get(SilkModule.NAME);
        }

        /**
         * Live Silkmedia entry; replaceAllModuleInfos reads it here before setSilkmedia overwrites
         * it.
         */
        public PbOptional<SilkmediaModule> getSilkmedia() {
            return (PbOptional<SilkmediaModule>) knownModules.get(SilkmediaModule.NAME);
        }

        /**
         * Live Sipauth entry; replaceAllModuleInfos reads it here before setSipauth overwrites it.
         */
        public PbOptional<SipauthModule> getSipauth() {
            return (PbOptional<SipauthModule>) knownModules.get(SipauthModule.NAME);
        }

        /**
         * Live Sipbn entry; replaceAllModuleInfos reads it here before setSipbn overwrites it.
         */
        public PbOptional<SipbnModule> getSipbn() {
            return (PbOptional<SipbnModule>) knownModules.get(SipbnModule.NAME);
        }

        /**
         * Live Sipdi entry; replaceAllModuleInfos reads it here before setSipdi overwrites it.
         */
        public PbOptional<SipdiModule> getSipdi() {
            return (PbOptional<SipdiModule>) knownModules.get(SipdiModule.NAME);
        }

        /**
         * Live Sipgeo entry; replaceAllModuleInfos reads it here before setSipgeo overwrites it.
         */
        public PbOptional<SipgeoModule> getSipgeo() {
            return (PbOptional<SipgeoModule>) knownModules.get(SipgeoModule.NAME);
        }

        /**
         * Live Siplb entry; replaceAllModuleInfos reads it here before setSiplb overwrites it.
         */
        public PbOptional<SiplbModule> getSiplb() {
            return (PbOptional<SiplbModule>) knownModules.get(SiplbModule.NAME);
        }

        /**
         * Live Sipreg entry; replaceAllModuleInfos reads it here before setSipreg overwrites it.
         */
        public PbOptional<SipregModule> getSipreg() {
            return (PbOptional<SipregModule>) knownModules.get(SipregModule.NAME);
        }

        /**
         * Live Siprt entry; replaceAllModuleInfos reads it here before setSiprt overwrites it.
         */
        public PbOptional<SiprtModule> getSiprt() {
            return (PbOptional<SiprtModule>) knownModules.get(SiprtModule.NAME);
        }

        /**
         * Live Sipsn entry; replaceAllModuleInfos reads it here before setSipsn overwrites it.
         */
        public PbOptional<SipsnModule> getSipsn() {
            return (PbOptional<SipsnModule>) knownModules.get(SipsnModule.NAME);
        }

        /**
         * Live Sipsnx entry; replaceAllModuleInfos reads it here before setSipsnx overwrites it.
         */
        public PbOptional<SipsnxModule> getSipsnx() {
            return (PbOptional<SipsnxModule>) knownModules.get(SipsnxModule.NAME);
        }

        /**
         * Live Sipst entry; replaceAllModuleInfos reads it here before setSipst overwrites it.
         */
        public PbOptional<SipstModule> getSipst() {
            return (PbOptional<SipstModule>) knownModules.get(SipstModule.NAME);
        }

        /**
         * Live Sipta entry; replaceAllModuleInfos reads it here before setSipta overwrites it.
         */
        public PbOptional<SiptaModule> getSipta() {
            return (PbOptional<SiptaModule>) knownModules.get(SiptaModule.NAME);
        }

        /**
         * Live Siptp entry; replaceAllModuleInfos reads it here before setSiptp overwrites it.
         */
        public PbOptional<SiptpModule> getSiptp() {
            return (PbOptional<SiptpModule>) knownModules.get(SiptpModule.NAME);
        }

        /**
         * Live Sipua entry; replaceAllModuleInfos reads it here before setSipua overwrites it.
         */
        public PbOptional<SipuaModule> getSipua() {
            return (PbOptional<SipuaModule>) knownModules.get(SipuaModule.NAME);
        }

        /**
         * Live Smtp entry; replaceAllModuleInfos reads it here before setSmtp overwrites it.
         */
        public PbOptional<SmtpModule> getSmtp() {
            return (PbOptional<SmtpModule>) knownModules.get(SmtpModule.NAME);
        }

        /**
         * Live Sndfile entry; replaceAllModuleInfos reads it here before setSndfile overwrites it.
         */
        public PbOptional<SndfileModule> getSndfile() {
            return (PbOptional<SndfileModule>) knownModules.get(SndfileModule.NAME);
        }

        /**
         * Live Srvlb entry; replaceAllModuleInfos reads it here before setSrvlb overwrites it.
         */
        public PbOptional<SrvlbModule> getSrvlb() {
            return (PbOptional<SrvlbModule>) knownModules.get(SrvlbModule.NAME);
        }

        /**
         * Live Stun entry; replaceAllModuleInfos reads it here before setStun overwrites it.
         */
        public PbOptional<StunModule> getStun() {
            return (PbOptional<StunModule>) knownModules.get(StunModule.NAME);
        }

        /**
         * Live T38 entry; replaceAllModuleInfos reads it here before setT38 overwrites it.
         */
        public PbOptional<T38Module> getT38() {
            return (PbOptional<T38Module>) knownModules.get(T38Module.NAME);
        }

        /**
         * Live Teamssn entry; replaceAllModuleInfos reads it here before setTeamssn overwrites it.
         */
        public PbOptional<TeamssnModule> getTeamssn() {
            return (PbOptional<TeamssnModule>) knownModules.get(TeamssnModule.NAME);
        }

        /**
         * Live Tel entry; replaceAllModuleInfos reads it here before setTel overwrites it.
         */
        public PbOptional<TelModule> getTel() {
            return (PbOptional<TelModule>) knownModules.get(TelModule.NAME);
        }

        /**
         * Live Telbr entry; replaceAllModuleInfos reads it here before setTelbr overwrites it.
         */
        public PbOptional<TelbrModule> getTelbr() {
            return (PbOptional<TelbrModule>) knownModules.get(TelbrModule.NAME);
        }

        /**
         * Live Telbrc entry; replaceAllModuleInfos reads it here before setTelbrc overwrites it.
         */
        public PbOptional<TelbrcModule> getTelbrc() {
            return (PbOptional<TelbrcModule>) knownModules.get(TelbrcModule.NAME);
        }

        /**
         * Live Telbrs entry; replaceAllModuleInfos reads it here before setTelbrs overwrites it.
         */
        public PbOptional<TelbrsModule> getTelbrs() {
            return (PbOptional<TelbrsModule>) knownModules.get(TelbrsModule.NAME);
        }

        /**
         * Live Telcapic entry; replaceAllModuleInfos reads it here before setTelcapic overwrites
         * it.
         */
        public PbOptional<TelcapicModule> getTelcapic() {
            return (PbOptional<TelcapicModule>) knownModules.get(TelcapicModule.NAME);
        }

        /**
         * Live Telcapis entry; replaceAllModuleInfos reads it here before setTelcapis overwrites
         * it.
         */
        public PbOptional<TelcapisModule> getTelcapis() {
            return (PbOptional<TelcapisModule>) knownModules.get(TelcapisModule.NAME);
        }

        /**
         * Live Teldir entry; replaceAllModuleInfos reads it here before setTeldir overwrites it.
         */
        public PbOptional<TeldirModule> getTeldir() {
            return (PbOptional<TeldirModule>) knownModules.get(TeldirModule.NAME);
        }

        /**
         * Live Teldirldap entry; replaceAllModuleInfos reads it here before setTeldirldap
         * overwrites it.
         */
        public PbOptional<TeldirldapModule> getTeldirldap() {
            return (PbOptional<TeldirldapModule>) knownModules.get(TeldirldapModule.NAME);
        }

        /**
         * Live Teldtmf entry; replaceAllModuleInfos reads it here before setTeldtmf overwrites it.
         */
        public PbOptional<TeldtmfModule> getTeldtmf() {
            return (PbOptional<TeldtmfModule>) knownModules.get(TeldtmfModule.NAME);
        }

        /**
         * Live Telflip entry; replaceAllModuleInfos reads it here before setTelflip overwrites it.
         */
        public PbOptional<TelflipModule> getTelflip() {
            return (PbOptional<TelflipModule>) knownModules.get(TelflipModule.NAME);
        }

        /**
         * Live Telelin entry; replaceAllModuleInfos reads it here before setTelelin overwrites it.
         */
        public PbOptional<TelelinModule> getTelelin() {
            return (PbOptional<TelelinModule>) knownModules.get(TelelinModule.NAME);
        }

        /**
         * Live Telfw entry; replaceAllModuleInfos reads it here before setTelfw overwrites it.
         */
        public PbOptional<TelfwModule> getTelfw() {
            return (PbOptional<TelfwModule>) knownModules.get(TelfwModule.NAME);
        }

        /**
         * Live Telmns entry; replaceAllModuleInfos reads it here before setTelmns overwrites it.
         */
        public PbOptional<TelmnsModule> getTelmns() {
            return (PbOptional<TelmnsModule>) knownModules.get(TelmnsModule.NAME);
        }

        /**
         * Live Telms entry; replaceAllModuleInfos reads it here before setTelms overwrites it.
         */
        public PbOptional<TelmsModule> getTelms() {
            return (PbOptional<TelmsModule>) knownModules.get(TelmsModule.NAME);
        }

        /**
         * Live Telpol entry; replaceAllModuleInfos reads it here before setTelpol overwrites it.
         */
        public PbOptional<TelpolModule> getTelpol() {
            return (PbOptional<TelpolModule>) knownModules.get(TelpolModule.NAME);
        }

        /**
         * Live Telrt entry; replaceAllModuleInfos reads it here before setTelrt overwrites it.
         */
        public PbOptional<TelrtModule> getTelrt() {
            return (PbOptional<TelrtModule>) knownModules.get(TelrtModule.NAME);
        }

        /**
         * Live Telsip entry; replaceAllModuleInfos reads it here before setTelsip overwrites it.
         */
        public PbOptional<TelsipModule> getTelsip() {
            return (PbOptional<TelsipModule>) knownModules.get(TelsipModule.NAME);
        }

        /**
         * Live Telsipreg entry; replaceAllModuleInfos reads it here before setTelsipreg overwrites
         * it.
         */
        public PbOptional<TelsipregModule> getTelsipreg() {
            return (PbOptional<TelsipregModule>) knownModules.get(TelsipregModule.NAME);
        }

        /**
         * Live Telteams entry; replaceAllModuleInfos reads it here before setTelteams overwrites
         * it.
         */
        public PbOptional<TelteamsModule> getTelteams() {
            return (PbOptional<TelteamsModule>) knownModules.get(TelteamsModule.NAME);
        }

        /**
         * Live Telucma entry; replaceAllModuleInfos reads it here before setTelucma overwrites it.
         */
        public PbOptional<TelucmaModule> getTelucma() {
            return (PbOptional<TelucmaModule>) knownModules.get(TelucmaModule.NAME);
        }

        /**
         * Live Telwebrtc entry; replaceAllModuleInfos reads it here before setTelwebrtc overwrites
         * it.
         */
        public PbOptional<TelwebrtcModule> getTelwebrtc() {
            return (PbOptional<TelwebrtcModule>) knownModules.get(TelwebrtcModule.NAME);
        }

        /**
         * Live Tr entry; replaceAllModuleInfos reads it here before setTr overwrites it.
         */
        public PbOptional<TrModule> getTr() {
            return (PbOptional<TrModule>) knownModules.get(TrModule.NAME);
        }

        /**
         * Live Trio entry; replaceAllModuleInfos reads it here before setTrio overwrites it.
         */
        public PbOptional<TrioModule> getTrio() {
            return (PbOptional<TrioModule>) knownModules.get(TrioModule.NAME);
        }

        /**
         * Live Turn entry; replaceAllModuleInfos reads it here before setTurn overwrites it.
         */
        public PbOptional<TurnModule> getTurn() {
            return (PbOptional<TurnModule>) knownModules.get(TurnModule.NAME);
        }

        /**
         * Live Ucdparse entry; replaceAllModuleInfos reads it here before setUcdparse overwrites
         * it.
         */
        public PbOptional<UcdparseModule> getUcdparse() {
            return (PbOptional<UcdparseModule>) knownModules.get(UcdparseModule.NAME);
        }

        /**
         * Live Unix entry; replaceAllModuleInfos reads it here before setUnix overwrites it.
         */
        public PbOptional<UnixModule> getUnix() {
            return (PbOptional<UnixModule>) knownModules.get(UnixModule.NAME);
        }

        /**
         * Live Usr entry; replaceAllModuleInfos reads it here before setUsr overwrites it.
         */
        public PbOptional<UsrModule> getUsr() {
            return (PbOptional<UsrModule>) knownModules.get(UsrModule.NAME);
        }

        /**
         * Live Usraad entry; replaceAllModuleInfos reads it here before setUsraad overwrites it.
         */
        public PbOptional<UsraadModule> getUsraad() {
            return (PbOptional<UsraadModule>) knownModules.get(UsraadModule.NAME);
        }

        /**
         * Live Usragg entry; replaceAllModuleInfos reads it here before setUsragg overwrites it.
         */
        public PbOptional<UsraggModule> getUsragg() {
            return (PbOptional<UsraggModule>) knownModules.get(UsraggModule.NAME);
        }

        /**
         * Live Usrldap entry; replaceAllModuleInfos reads it here before setUsrldap overwrites it.
         */
        public PbOptional<UsrldapModule> getUsrldap() {
            return (PbOptional<UsrldapModule>) knownModules.get(UsrldapModule.NAME);
        }

        /**
         * Live Usrtel entry; replaceAllModuleInfos reads it here before setUsrtel overwrites it.
         */
        public PbOptional<UsrtelModule> getUsrtel() {
            return (PbOptional<UsrtelModule>) knownModules.get(UsrtelModule.NAME);
        }

        /**
         * Live Usrtelsipreg entry; replaceAllModuleInfos reads it here before setUsrtelsipreg
         * overwrites it.
         */
        public PbOptional<UsrtelsipregModule> getUsrtelsipreg() {
            return (PbOptional<UsrtelsipregModule>) knownModules.get(UsrtelsipregModule.NAME);
        }

        /**
         * Live Usrt entry; replaceAllModuleInfos reads it here before setUsrt overwrites it.
         */
        public PbOptional<UsrtModule> getUsrt() {
            return (PbOptional<UsrtModule>) knownModules.get(UsrtModule.NAME);
        }

        /**
         * Live Usrtprovisioning entry; replaceAllModuleInfos reads it here before
         * setUsrtprovisioning overwrites it.
         */
        public PbOptional<UsrtprovisioningModule> getUsrtprovisioning() {
            return (PbOptional<UsrtprovisioningModule>) knownModules.get(UsrtprovisioningModule.NAME);
        }

        /**
         * Live Usrtsip entry; replaceAllModuleInfos reads it here before setUsrtsip overwrites it.
         */
        public PbOptional<UsrtsipModule> getUsrtsip() {
            return (PbOptional<UsrtsipModule>) knownModules.get(UsrtsipModule.NAME);
        }

        /**
         * Live Usrttelpol entry; replaceAllModuleInfos reads it here before setUsrttelpol
         * overwrites it.
         */
        public PbOptional<UsrttelpolModule> getUsrttelpol() {
            return (PbOptional<UsrttelpolModule>) knownModules.get(UsrttelpolModule.NAME);
        }

        /**
         * Live Usrttelsipreg entry; replaceAllModuleInfos reads it here before setUsrttelsipreg
         * overwrites it.
         */
        public PbOptional<UsrttelsipregModule> getUsrttelsipreg() {
            return (PbOptional<UsrttelsipregModule>) knownModules.get(UsrttelsipregModule.NAME);
        }

        /**
         * Live Webrtc entry; replaceAllModuleInfos reads it here before setWebrtc overwrites it.
         */
        public PbOptional<WebrtcModule> getWebrtc() {
            return (PbOptional<WebrtcModule>) knownModules.get(WebrtcModule.NAME);
        }

        /**
         * Live Websocket entry; replaceAllModuleInfos reads it here before setWebsocket overwrites
         * it.
         */
        public PbOptional<WebsocketModule> getWebsocket() {
            return (PbOptional<WebsocketModule>) knownModules.get(WebsocketModule.NAME);
        }

        /**
         * Live Xml entry; replaceAllModuleInfos reads it here before setXml overwrites it.
         */
        public PbOptional<XmlModule> getXml() {
            return (PbOptional<XmlModule>) knownModules.get(XmlModule.NAME);
        }

        /**
         * Reads the live unknown map, so it reflects modules added or removed on this builder so
         * far.
         */
        public PbOptional<UnknownModule> getUnknownModule(PbModuleName name) {
            PbArguments.checkNotNull(name, "name");

            return PbOptional.ofNullable(unknownModules.get(name));
        }

        /**
         * Dispatches on the runtime type. The first matching instanceof wins, so a type that
         * extends another listed type must come before it. A Module that matches none of the
         * listed types raises PbUnreachableCodeError.
         */
        public ModuleTable.Builder setModule(Module<?, ?> module) {
            PbArguments.checkNotNull(module, "module");

            // Each branch casts to the tested type and calls that type's setter, so the entry is
            // stored under the type's NAME constant, not under module.getName().
            if (module instanceof AnDemoModule) {
                setAnDemo((AnDemoModule) module);
            } else if (module instanceof AnmMonitorModule) {
                setAnmMonitor((AnmMonitorModule) module);
            } else if (module instanceof AnSiplbModule) {
                setAnSiplb((AnSiplbModule) module);
            } else if (module instanceof AnSiprtModule) {
                setAnSiprt((AnSiprtModule) module);
            } else if (module instanceof AnStandbyModule) {
                setAnStandby((AnStandbyModule) module);
            } else if (module instanceof BnModule) {
                setBn((BnModule) module);
            } else if (module instanceof CapiModule) {
                setCapi((CapiModule) module);
            } else if (module instanceof CapicModule) {
                setCapic((CapicModule) module);
            } else if (module instanceof CapilinModule) {
                setCapilin((CapilinModule) module);
            } else if (module instanceof CapimsgModule) {
                setCapimsg((CapimsgModule) module);
            } else if (module instanceof CapisModule) {
                setCapis((CapisModule) module);
            } else if (module instanceof CapiwdmModule) {
                setCapiwdm((CapiwdmModule) module);
            } else if (module instanceof CapiwinModule) {
                setCapiwin((CapiwinModule) module);
            } else if (module instanceof CryModule) {
                setCry((CryModule) module);
            } else if (module instanceof CryipcModule) {
                setCryipc((CryipcModule) module);
            } else if (module instanceof CrytoolModule) {
                setCrytool((CrytoolModule) module);
            } else if (module instanceof CsModule) {
                // A CsModule lands here, in the key that getCs and preserveCsSystemIdentifierFrom
                // read.
                setCs((CsModule) module);
            } else if (module instanceof CsipcModule) {
                setCsipc((CsipcModule) module);
            } else if (module instanceof DbgModule) {
                setDbg((DbgModule) module);
            } else if (module instanceof DspModule) {
                setDsp((DspModule) module);
            } else if (module instanceof G722Module) {
                setG722((G722Module) module);
            } else if (module instanceof HttpModule) {
                setHttp((HttpModule) module);
            } else if (module instanceof IceModule) {
                setIce((IceModule) module);
            } else if (module instanceof ImModule) {
                setIm((ImModule) module);
            } else if (module instanceof ImnModule) {
                setImn((ImnModule) module);
            } else if (module instanceof InModule) {
                setIn((InModule) module);
            } else if (module instanceof InsModule) {
                setIns((InsModule) module);
            } else if (module instanceof IpcModule) {
                setIpc((IpcModule) module);
            } else if (module instanceof IppCodecsModule) {
                setIppCodecs((IppCodecsModule) module);
            } else if (module instanceof IriModule) {
                setIri((IriModule) module);
            } else if (module instanceof IsdnModule) {
                setIsdn((IsdnModule) module);
            } else if (module instanceof JsonModule) {
                setJson((JsonModule) module);
            } else if (module instanceof LdapModule) {
                setLdap((LdapModule) module);
            } else if (module instanceof LicModule) {
                setLic((LicModule) module);
            } else if (module instanceof MainModule) {
                setMain((MainModule) module);
            } else if (module instanceof MaintModule) {
                setMaint((MaintModule) module);
            } else if (module instanceof MediaModule) {
                setMedia((MediaModule) module);
            } else if (module instanceof MimeModule) {
                setMime((MimeModule) module);
            } else if (module instanceof MiscModule) {
                setMisc((MiscModule) module);
            } else if (module instanceof MnsModule) {
                setMns((MnsModule) module);
            } else if (module instanceof MsModule) {
                setMs((MsModule) module);
            } else if (module instanceof MsauthModule) {
                setMsauth((MsauthModule) module);
            } else if (module instanceof MsfileModule) {
                setMsfile((MsfileModule) module);
            } else if (module instanceof MsgraphModule) {
                setMsgraph((MsgraphModule) module);
            } else if (module instanceof MstelModule) {
                setMstel((MstelModule) module);
            } else if (module instanceof OauthModule) {
                setOauth((OauthModule) module);
            } else if (module instanceof OpensslModule) {
                setOpenssl((OpensslModule) module);
            } else if (module instanceof OpusModule) {
                setOpus((OpusModule) module);
            } else if (module instanceof PbModule) {
                setPb((PbModule) module);
            } else if (module instanceof PcmModule) {
                setPcm((PcmModule) module);
            } else if (module instanceof PrModule) {
                setPr((PrModule) module);
            } else if (module instanceof RecFileModule) {
                setRecFile((RecFileModule) module);
            } else if (module instanceof RecModule) {
                setRec((RecModule) module);
            } else if (module instanceof RecmuxModule) {
                setRecmux((RecmuxModule) module);
            } else if (module instanceof RecsiprecModule) {
                setRecsiprec((RecsiprecModule) module);
            } else if (module instanceof RecTelModule) {
                setRecTel((RecTelModule) module);
            } else if (module instanceof ResModule) {
                setRes((ResModule) module);
            } else if (module instanceof ResmonModule) {
                setResmon((ResmonModule) module);
            } else if (module instanceof RestrtModule) {
                setRestrt((RestrtModule) module);
            } else if (module instanceof RfcModule) {
                setRfc((RfcModule) module);
            } else if (module instanceof RtpModule) {
                setRtp((RtpModule) module);
            } else if (module instanceof ScratchpadModule) {
                setScratchpad((ScratchpadModule) module);
            } else if (module instanceof SdpModule) {
                setSdp((SdpModule) module);
            } else if (module instanceof SilkModule) {
                setSilk((SilkModule) module);
            } else if (module instanceof SilkmediaModule) {
                setSilkmedia((SilkmediaModule) module);
            } else if (module instanceof SipauthModule) {
                setSipauth((SipauthModule) module);
            } else if (module instanceof SipbnModule) {
                setSipbn((SipbnModule) module);
            } else if (module instanceof SipdiModule) {
                setSipdi((SipdiModule) module);
            } else if (module instanceof SipgeoModule) {
                setSipgeo((SipgeoModule) module);
            } else if (module instanceof SiplbModule) {
                setSiplb((SiplbModule) module);
            } else if (module instanceof SipregModule) {
                setSipreg((SipregModule) module);
            } else if (module instanceof SiprtModule) {
                setSiprt((SiprtModule) module);
            } else if (module instanceof SipsnModule) {
                setSipsn((SipsnModule) module);
            } else if (module instanceof SipsnxModule) {
                setSipsnx((SipsnxModule) module);
            } else if (module instanceof SipstModule) {
                setSipst((SipstModule) module);
            } else if (module instanceof SiptaModule) {
                setSipta((SiptaModule) module);
            } else if (module instanceof SiptpModule) {
                setSiptp((SiptpModule) module);
            } else if (module instanceof SipuaModule) {
                setSipua((SipuaModule) module);
            } else if (module instanceof SmtpModule) {
                setSmtp((SmtpModule) module);
            } else if (module instanceof SndfileModule) {
                setSndfile((SndfileModule) module);
            } else if (module instanceof SrvlbModule) {
                setSrvlb((SrvlbModule) module);
            } else if (module instanceof StunModule) {
                setStun((StunModule) module);
            } else if (module instanceof T38Module) {
                setT38((T38Module) module);
            } else if (module instanceof TeamssnModule) {
                setTeamssn((TeamssnModule) module);
            } else if (module instanceof TelModule) {
                setTel((TelModule) module);
            } else if (module instanceof TelbrModule) {
                setTelbr((TelbrModule) module);
            } else if (module instanceof TelbrcModule) {
                setTelbrc((TelbrcModule) module);
            } else if (module instanceof TelbrsModule) {
                setTelbrs((TelbrsModule) module);
            } else if (module instanceof TelcapicModule) {
                setTelcapic((TelcapicModule) module);
            } else if (module instanceof TelcapisModule) {
                setTelcapis((TelcapisModule) module);
            } else if (module instanceof TeldirModule) {
                setTeldir((TeldirModule) module);
            } else if (module instanceof TeldirldapModule) {
                setTeldirldap((TeldirldapModule) module);
            } else if (module instanceof TeldtmfModule) {
                setTeldtmf((TeldtmfModule) module);
            } else if (module instanceof TelflipModule) {
                setTelflip((TelflipModule) module);
            } else if (module instanceof TelelinModule) {
                setTelelin((TelelinModule) module);
            } else if (module instanceof TelfwModule) {
                setTelfw((TelfwModule) module);
            } else if (module instanceof TelmnsModule) {
                setTelmns((TelmnsModule) module);
            } else if (module instanceof TelmsModule) {
                setTelms((TelmsModule) module);
            } else if (module instanceof TelpolModule) {
                setTelpol((TelpolModule) module);
            } else if (module instanceof TelrtModule) {
                setTelrt((TelrtModule) module);
            } else if (module instanceof TelsipModule) {
                setTelsip((TelsipModule) module);
            } else if (module instanceof TelsipregModule) {
                setTelsipreg((TelsipregModule) module);
            } else if (module instanceof TelteamsModule) {
                setTelteams((TelteamsModule) module);
            } else if (module instanceof TelucmaModule) {
                setTelucma((TelucmaModule) module);
            } else if (module instanceof TelwebrtcModule) {
                setTelwebrtc((TelwebrtcModule) module);
            } else if (module instanceof TrModule) {
                setTr((TrModule) module);
            } else if (module instanceof TrioModule) {
                setTrio((TrioModule) module);
            } else if (module instanceof TurnModule) {
                setTurn((TurnModule) module);
            } else if (module instanceof UcdparseModule) {
                setUcdparse((UcdparseModule) module);
            } else if (module instanceof UnixModule) {
                setUnix((UnixModule) module);
            } else if (module instanceof UsrModule) {
                setUsr((UsrModule) module);
            } else if (module instanceof UsraadModule) {
                setUsraad((UsraadModule) module);
            } else if (module instanceof UsraggModule) {
                setUsragg((UsraggModule) module);
            } else if (module instanceof UsrldapModule) {
                setUsrldap((UsrldapModule) module);
            } else if (module instanceof UsrtelModule) {
                setUsrtel((UsrtelModule) module);
            } else if (module instanceof UsrtelsipregModule) {
                setUsrtelsipreg((UsrtelsipregModule) module);
            } else if (module instanceof UsrtModule) {
                setUsrt((UsrtModule) module);
            } else if (module instanceof UsrtprovisioningModule) {
                setUsrtprovisioning((UsrtprovisioningModule) module);
            } else if (module instanceof UsrtsipModule) {
                setUsrtsip((UsrtsipModule) module);
            } else if (module instanceof UsrttelpolModule) {
                setUsrttelpol((UsrttelpolModule) module);
            } else if (module instanceof UsrttelsipregModule) {
                setUsrttelsipreg((UsrttelsipregModule) module);
            } else if (module instanceof WebrtcModule) {
                setWebrtc((WebrtcModule) module);
            } else if (module instanceof WebsocketModule) {
                setWebsocket((WebsocketModule) module);
            } else if (module instanceof XmlModule) {
                setXml((XmlModule) module);
            } else if (module instanceof UnknownModule) {
                setUnknownModule((UnknownModule) module);
            } else {
                // A Module of a type outside this chain cannot be placed in either map, so the
                // call fails instead of dropping the module silently.
                throw new PbUnreachableCodeError();
            }

            return this;
        }

        /**
         * A known name keeps its key with an empty entry, so that name's typed getter returns an
         * empty optional afterwards. The unknown map is only touched when the name was
         * not a known key. A null name is not checked here.
         */
        public ModuleTable.Builder delModule(PbModuleName name) {
            // Example: delModule(CsModule.NAME) on a fresh builder stores an empty Cs entry, while
            // delModule on a name held only as unknown removes that module from the unknown map
            // entirely.
            if (knownModules.containsKey(name)) {
                knownModules.put(name, PbOptional.<Module<?, ?>>empty());
            } else {
                unknownModules.remove(name);
            }

            return this;
        }

        /**
         * The optional must not be null, but it may be empty, which marks the module as absent
         * while keeping its key.
         */
        public ModuleTable.Builder setAnDemo(PbOptional<AnDemoModule> module) {
            PbArguments.checkNotNull(module, "module");

            // The key is the type's NAME constant, whatever the module's own name is.
            knownModules.put(AnDemoModule.NAME, module);
            return this;
        }

        /**
         * Wraps a present module. Whether a null module is accepted depends on PbOptional.of.
         */
        public ModuleTable.Builder setAnDemo(AnDemoModule module) {
            return setAnDemo(PbOptional.of(module));
        }

        /**
         * Absence is stored as an empty entry, not by removing the key, so the full key set is
         * kept.
         */
        public ModuleTable.Builder delAnDemo() {
            // Called by the Builder() constructor to seed the AnDemo key;
            // delModule(AnDemoModule.NAME) stores the same kind of empty entry.
            return setAnDemo(PbOptional.<AnDemoModule>empty());
        }

        public ModuleTable.Builder setAnmMonitor(PbOptional<AnmMonitorModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(AnmMonitorModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setAnmMonitor(AnmMonitorModule module) {
            return setAnmMonitor(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the AnmMonitor key;
         * delModule(AnmMonitorModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delAnmMonitor() {
            return setAnmMonitor(PbOptional.<AnmMonitorModule>empty());
        }

        public ModuleTable.Builder setAnSiplb(PbOptional<AnSiplbModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(AnSiplbModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setAnSiplb(AnSiplbModule module) {
            return setAnSiplb(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the AnSiplb key;
         * delModule(AnSiplbModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delAnSiplb() {
            return setAnSiplb(PbOptional.<AnSiplbModule>empty());
        }

        public ModuleTable.Builder setAnSiprt(PbOptional<AnSiprtModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(AnSiprtModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setAnSiprt(AnSiprtModule module) {
            return setAnSiprt(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the AnSiprt key;
         * delModule(AnSiprtModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delAnSiprt() {
            return setAnSiprt(PbOptional.<AnSiprtModule>empty());
        }

        public ModuleTable.Builder setAnStandby(PbOptional<AnStandbyModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(AnStandbyModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setAnStandby(AnStandbyModule module) {
            return setAnStandby(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the AnStandby key;
         * delModule(AnStandbyModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delAnStandby() {
            return setAnStandby(PbOptional.<AnStandbyModule>empty());
        }

        public ModuleTable.Builder setBn(PbOptional<BnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(BnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setBn(BnModule module) {
            return setBn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Bn key; delModule(BnModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delBn() {
            return setBn(PbOptional.<BnModule>empty());
        }

        public ModuleTable.Builder setCapi(PbOptional<CapiModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapiModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapi(CapiModule module) {
            return setCapi(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capi key; delModule(CapiModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCapi() {
            return setCapi(PbOptional.<CapiModule>empty());
        }

        public ModuleTable.Builder setCapic(PbOptional<CapicModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapicModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapic(CapicModule module) {
            return setCapic(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capic key; afterwards
         * isCapiClientAvailable on the built table is false.
         */
        public ModuleTable.Builder delCapic() {
            return setCapic(PbOptional.<CapicModule>empty());
        }

        public ModuleTable.Builder setCapilin(PbOptional<CapilinModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapilinModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapilin(CapilinModule module) {
            return setCapilin(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capilin key;
         * delModule(CapilinModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCapilin() {
            return setCapilin(PbOptional.<CapilinModule>empty());
        }

        public ModuleTable.Builder setCapimsg(PbOptional<CapimsgModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapimsgModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapimsg(CapimsgModule module) {
            return setCapimsg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capimsg key;
         * delModule(CapimsgModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCapimsg() {
            return setCapimsg(PbOptional.<CapimsgModule>empty());
        }

        public ModuleTable.Builder setCapis(PbOptional<CapisModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapisModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapis(CapisModule module) {
            return setCapis(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capis key; afterwards
         * isXcapiControllerAvailable on the built table is false.
         */
        public ModuleTable.Builder delCapis() {
            return setCapis(PbOptional.<CapisModule>empty());
        }

        public ModuleTable.Builder setCapiwdm(PbOptional<CapiwdmModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapiwdmModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapiwdm(CapiwdmModule module) {
            return setCapiwdm(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capiwdm key;
         * delModule(CapiwdmModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCapiwdm() {
            return setCapiwdm(PbOptional.<CapiwdmModule>empty());
        }

        public ModuleTable.Builder setCapiwin(PbOptional<CapiwinModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CapiwinModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCapiwin(CapiwinModule module) {
            return setCapiwin(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Capiwin key;
         * delModule(CapiwinModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCapiwin() {
            return setCapiwin(PbOptional.<CapiwinModule>empty());
        }

        public ModuleTable.Builder setCry(PbOptional<CryModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CryModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCry(CryModule module) {
            return setCry(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Cry key; delModule(CryModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCry() {
            return setCry(PbOptional.<CryModule>empty());
        }

        public ModuleTable.Builder setCryipc(PbOptional<CryipcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CryipcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCryipc(CryipcModule module) {
            return setCryipc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Cryipc key; delModule(CryipcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCryipc() {
            return setCryipc(PbOptional.<CryipcModule>empty());
        }

        public ModuleTable.Builder setCrytool(PbOptional<CrytoolModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CrytoolModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCrytool(CrytoolModule module) {
            return setCrytool(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Crytool key;
         * delModule(CrytoolModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCrytool() {
            return setCrytool(PbOptional.<CrytoolModule>empty());
        }

        public ModuleTable.Builder setCs(PbOptional<CsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCs(CsModule module) {
            return setCs(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Cs key. A later
         * preserveCsSystemIdentifierFrom can fill it again with a default Cs when the source table
         * has one.
         */
        public ModuleTable.Builder delCs() {
            return setCs(PbOptional.<CsModule>empty());
        }

        public ModuleTable.Builder setCsipc(PbOptional<CsipcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(CsipcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setCsipc(CsipcModule module) {
            return setCsipc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Csipc key; delModule(CsipcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delCsipc() {
            return setCsipc(PbOptional.<CsipcModule>empty());
        }

        public ModuleTable.Builder setDbg(PbOptional<DbgModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(DbgModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setDbg(DbgModule module) {
            return setDbg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Dbg key; delModule(DbgModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delDbg() {
            return setDbg(PbOptional.<DbgModule>empty());
        }

        public ModuleTable.Builder setDsp(PbOptional<DspModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(DspModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setDsp(DspModule module) {
            return setDsp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Dsp key; delModule(DspModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delDsp() {
            return setDsp(PbOptional.<DspModule>empty());
        }

        public ModuleTable.Builder setG722(PbOptional<G722Module> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(G722Module.NAME, module);
            return this;
        }

        public ModuleTable.Builder setG722(G722Module module) {
            return setG722(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the G722 key; delModule(G722Module.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delG722() {
            return setG722(PbOptional.<G722Module>empty());
        }

        public ModuleTable.Builder setHttp(PbOptional<HttpModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(HttpModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setHttp(HttpModule module) {
            return setHttp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Http key; delModule(HttpModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delHttp() {
            return setHttp(PbOptional.<HttpModule>empty());
        }

        public ModuleTable.Builder setIce(PbOptional<IceModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(IceModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIce(IceModule module) {
            return setIce(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ice key; delModule(IceModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIce() {
            return setIce(PbOptional.<IceModule>empty());
        }

        public ModuleTable.Builder setIm(PbOptional<ImModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(ImModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIm(ImModule module) {
            return setIm(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Im key; delModule(ImModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delIm() {
            return setIm(PbOptional.<ImModule>empty());
        }

        public ModuleTable.Builder setImn(PbOptional<ImnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(ImnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setImn(ImnModule module) {
            return setImn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Imn key; delModule(ImnModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delImn() {
            return setImn(PbOptional.<ImnModule>empty());
        }

        public ModuleTable.Builder setIn(PbOptional<InModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(InModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIn(InModule module) {
            return setIn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the In key; delModule(InModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delIn() {
            return setIn(PbOptional.<InModule>empty());
        }

        public ModuleTable.Builder setIns(PbOptional<InsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(InsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIns(InsModule module) {
            return setIns(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ins key; delModule(InsModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIns() {
            return setIns(PbOptional.<InsModule>empty());
        }

        public ModuleTable.Builder setIpc(PbOptional<IpcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(IpcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIpc(IpcModule module) {
            return setIpc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ipc key; delModule(IpcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIpc() {
            return setIpc(PbOptional.<IpcModule>empty());
        }

        public ModuleTable.Builder setIppCodecs(PbOptional<IppCodecsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(IppCodecsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIppCodecs(IppCodecsModule module) {
            return setIppCodecs(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the IppCodecs key;
         * delModule(IppCodecsModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIppCodecs() {
            return setIppCodecs(PbOptional.<IppCodecsModule>empty());
        }

        public ModuleTable.Builder setIri(PbOptional<IriModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(IriModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIri(IriModule module) {
            return setIri(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Iri key; delModule(IriModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIri() {
            return setIri(PbOptional.<IriModule>empty());
        }

        public ModuleTable.Builder setIsdn(PbOptional<IsdnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(IsdnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setIsdn(IsdnModule module) {
            return setIsdn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Isdn key; delModule(IsdnModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delIsdn() {
            return setIsdn(PbOptional.<IsdnModule>empty());
        }

        public ModuleTable.Builder setJson(PbOptional<JsonModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(JsonModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setJson(JsonModule module) {
            return setJson(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Json key; delModule(JsonModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delJson() {
            return setJson(PbOptional.<JsonModule>empty());
        }

        public ModuleTable.Builder setLdap(PbOptional<LdapModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(LdapModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setLdap(LdapModule module) {
            return setLdap(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ldap key; delModule(LdapModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delLdap() {
            return setLdap(PbOptional.<LdapModule>empty());
        }

        public ModuleTable.Builder setLic(PbOptional<LicModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(LicModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setLic(LicModule module) {
            return setLic(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Lic key; delModule(LicModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delLic() {
            return setLic(PbOptional.<LicModule>empty());
        }

        public ModuleTable.Builder setMain(PbOptional<MainModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MainModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMain(MainModule module) {
            return setMain(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Main key; delModule(MainModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMain() {
            return setMain(PbOptional.<MainModule>empty());
        }

        public ModuleTable.Builder setMaint(PbOptional<MaintModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MaintModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMaint(MaintModule module) {
            return setMaint(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Maint key; delModule(MaintModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMaint() {
            return setMaint(PbOptional.<MaintModule>empty());
        }

        public ModuleTable.Builder setMedia(PbOptional<MediaModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MediaModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMedia(MediaModule module) {
            return setMedia(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Media key; delModule(MediaModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMedia() {
            return setMedia(PbOptional.<MediaModule>empty());
        }

        public ModuleTable.Builder setMime(PbOptional<MimeModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MimeModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMime(MimeModule module) {
            return setMime(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Mime key; delModule(MimeModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMime() {
            return setMime(PbOptional.<MimeModule>empty());
        }

        public ModuleTable.Builder setMisc(PbOptional<MiscModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MiscModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMisc(MiscModule module) {
            return setMisc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Misc key; delModule(MiscModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMisc() {
            return setMisc(PbOptional.<MiscModule>empty());
        }

        public ModuleTable.Builder setMns(PbOptional<MnsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MnsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMns(MnsModule module) {
            return setMns(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Mns key; delModule(MnsModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMns() {
            return setMns(PbOptional.<MnsModule>empty());
        }

        public ModuleTable.Builder setMs(PbOptional<MsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMs(MsModule module) {
            return setMs(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ms key; delModule(MsModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delMs() {
            return setMs(PbOptional.<MsModule>empty());
        }

        public ModuleTable.Builder setMsauth(PbOptional<MsauthModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MsauthModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMsauth(MsauthModule module) {
            return setMsauth(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Msauth key; delModule(MsauthModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMsauth() {
            return setMsauth(PbOptional.<MsauthModule>empty());
        }

        public ModuleTable.Builder setMsfile(PbOptional<MsfileModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MsfileModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMsfile(MsfileModule module) {
            return setMsfile(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Msfile key; delModule(MsfileModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMsfile() {
            return setMsfile(PbOptional.<MsfileModule>empty());
        }

        public ModuleTable.Builder setMsgraph(PbOptional<MsgraphModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MsgraphModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMsgraph(MsgraphModule module) {
            return setMsgraph(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Msgraph key;
         * delModule(MsgraphModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMsgraph() {
            return setMsgraph(PbOptional.<MsgraphModule>empty());
        }

        public ModuleTable.Builder setMstel(PbOptional<MstelModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(MstelModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setMstel(MstelModule module) {
            return setMstel(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Mstel key; delModule(MstelModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delMstel() {
            return setMstel(PbOptional.<MstelModule>empty());
        }

        public ModuleTable.Builder setOauth(PbOptional<OauthModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(OauthModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setOauth(OauthModule module) {
            return setOauth(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Oauth key; delModule(OauthModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delOauth() {
            return setOauth(PbOptional.<OauthModule>empty());
        }

        public ModuleTable.Builder setOpenssl(PbOptional<OpensslModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(OpensslModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setOpenssl(OpensslModule module) {
            return setOpenssl(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Openssl key;
         * delModule(OpensslModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delOpenssl() {
            return setOpenssl(PbOptional.<OpensslModule>empty());
        }

        public ModuleTable.Builder setOpus(PbOptional<OpusModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(OpusModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setOpus(OpusModule module) {
            return setOpus(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Opus key; delModule(OpusModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delOpus() {
            return setOpus(PbOptional.<OpusModule>empty());
        }

        public ModuleTable.Builder setPb(PbOptional<PbModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(PbModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setPb(PbModule module) {
            return setPb(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Pb key; delModule(PbModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delPb() {
            return setPb(PbOptional.<PbModule>empty());
        }

        public ModuleTable.Builder setPcm(PbOptional<PcmModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(PcmModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setPcm(PcmModule module) {
            return setPcm(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Pcm key; delModule(PcmModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delPcm() {
            return setPcm(PbOptional.<PcmModule>empty());
        }

        public ModuleTable.Builder setPr(PbOptional<PrModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(PrModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setPr(PrModule module) {
            return setPr(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Pr key; delModule(PrModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delPr() {
            return setPr(PbOptional.<PrModule>empty());
        }

        public ModuleTable.Builder setRecFile(PbOptional<RecFileModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RecFileModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRecFile(RecFileModule module) {
            return setRecFile(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the RecFile key;
         * delModule(RecFileModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRecFile() {
            return setRecFile(PbOptional.<RecFileModule>empty());
        }

        public ModuleTable.Builder setRec(PbOptional<RecModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RecModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRec(RecModule module) {
            return setRec(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Rec key; delModule(RecModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRec() {
            return setRec(PbOptional.<RecModule>empty());
        }

        public ModuleTable.Builder setRecmux(PbOptional<RecmuxModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RecmuxModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRecmux(RecmuxModule module) {
            return setRecmux(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Recmux key; delModule(RecmuxModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRecmux() {
            return setRecmux(PbOptional.<RecmuxModule>empty());
        }

        public ModuleTable.Builder setRecsiprec(PbOptional<RecsiprecModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RecsiprecModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRecsiprec(RecsiprecModule module) {
            return setRecsiprec(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Recsiprec key;
         * delModule(RecsiprecModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRecsiprec() {
            return setRecsiprec(PbOptional.<RecsiprecModule>empty());
        }

        public ModuleTable.Builder setRecTel(PbOptional<RecTelModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RecTelModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRecTel(RecTelModule module) {
            return setRecTel(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the RecTel key; delModule(RecTelModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRecTel() {
            return setRecTel(PbOptional.<RecTelModule>empty());
        }

        public ModuleTable.Builder setRes(PbOptional<ResModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(ResModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRes(ResModule module) {
            return setRes(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Res key; delModule(ResModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRes() {
            return setRes(PbOptional.<ResModule>empty());
        }

        public ModuleTable.Builder setResmon(PbOptional<ResmonModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(ResmonModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setResmon(ResmonModule module) {
            return setResmon(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Resmon key; delModule(ResmonModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delResmon() {
            return setResmon(PbOptional.<ResmonModule>empty());
        }

        public ModuleTable.Builder setRestrt(PbOptional<RestrtModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RestrtModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRestrt(RestrtModule module) {
            return setRestrt(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Restrt key; delModule(RestrtModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRestrt() {
            return setRestrt(PbOptional.<RestrtModule>empty());
        }

        public ModuleTable.Builder setRfc(PbOptional<RfcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RfcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRfc(RfcModule module) {
            return setRfc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Rfc key; delModule(RfcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRfc() {
            return setRfc(PbOptional.<RfcModule>empty());
        }

        public ModuleTable.Builder setRtp(PbOptional<RtpModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(RtpModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setRtp(RtpModule module) {
            return setRtp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Rtp key; delModule(RtpModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delRtp() {
            return setRtp(PbOptional.<RtpModule>empty());
        }

        public ModuleTable.Builder setScratchpad(PbOptional<ScratchpadModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(ScratchpadModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setScratchpad(ScratchpadModule module) {
            return setScratchpad(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Scratchpad key;
         * delModule(ScratchpadModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delScratchpad() {
            return setScratchpad(PbOptional.<ScratchpadModule>empty());
        }

        public ModuleTable.Builder setSdp(PbOptional<SdpModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SdpModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSdp(SdpModule module) {
            return setSdp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sdp key; delModule(SdpModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSdp() {
            return setSdp(PbOptional.<SdpModule>empty());
        }

        public ModuleTable.Builder setSilk(PbOptional<SilkModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SilkModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSilk(SilkModule module) {
            return setSilk(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Silk key; delModule(SilkModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSilk() {
            return setSilk(PbOptional.<SilkModule>empty());
        }

        public ModuleTable.Builder setSilkmedia(PbOptional<SilkmediaModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SilkmediaModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSilkmedia(SilkmediaModule module) {
            return setSilkmedia(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Silkmedia key;
         * delModule(SilkmediaModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSilkmedia() {
            return setSilkmedia(PbOptional.<SilkmediaModule>empty());
        }

        public ModuleTable.Builder setSipauth(PbOptional<SipauthModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipauthModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipauth(SipauthModule module) {
            return setSipauth(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipauth key;
         * delModule(SipauthModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipauth() {
            return setSipauth(PbOptional.<SipauthModule>empty());
        }

        public ModuleTable.Builder setSipbn(PbOptional<SipbnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipbnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipbn(SipbnModule module) {
            return setSipbn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipbn key; delModule(SipbnModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipbn() {
            return setSipbn(PbOptional.<SipbnModule>empty());
        }

        public ModuleTable.Builder setSipdi(PbOptional<SipdiModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipdiModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipdi(SipdiModule module) {
            return setSipdi(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipdi key; delModule(SipdiModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipdi() {
            return setSipdi(PbOptional.<SipdiModule>empty());
        }

        public ModuleTable.Builder setSipgeo(PbOptional<SipgeoModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipgeoModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipgeo(SipgeoModule module) {
            return setSipgeo(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipgeo key; delModule(SipgeoModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipgeo() {
            return setSipgeo(PbOptional.<SipgeoModule>empty());
        }

        public ModuleTable.Builder setSiplb(PbOptional<SiplbModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SiplbModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSiplb(SiplbModule module) {
            return setSiplb(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Siplb key; delModule(SiplbModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSiplb() {
            return setSiplb(PbOptional.<SiplbModule>empty());
        }

        public ModuleTable.Builder setSipreg(PbOptional<SipregModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipregModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipreg(SipregModule module) {
            return setSipreg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipreg key; delModule(SipregModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipreg() {
            return setSipreg(PbOptional.<SipregModule>empty());
        }

        public ModuleTable.Builder setSiprt(PbOptional<SiprtModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SiprtModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSiprt(SiprtModule module) {
            return setSiprt(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Siprt key; delModule(SiprtModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSiprt() {
            return setSiprt(PbOptional.<SiprtModule>empty());
        }

        public ModuleTable.Builder setSipsn(PbOptional<SipsnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipsnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipsn(SipsnModule module) {
            return setSipsn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipsn key; delModule(SipsnModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipsn() {
            return setSipsn(PbOptional.<SipsnModule>empty());
        }

        public ModuleTable.Builder setSipsnx(PbOptional<SipsnxModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipsnxModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipsnx(SipsnxModule module) {
            return setSipsnx(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipsnx key; delModule(SipsnxModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipsnx() {
            return setSipsnx(PbOptional.<SipsnxModule>empty());
        }

        public ModuleTable.Builder setSipst(PbOptional<SipstModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipstModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipst(SipstModule module) {
            return setSipst(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipst key; delModule(SipstModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipst() {
            return setSipst(PbOptional.<SipstModule>empty());
        }

        public ModuleTable.Builder setSipta(PbOptional<SiptaModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SiptaModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipta(SiptaModule module) {
            return setSipta(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipta key; delModule(SiptaModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipta() {
            return setSipta(PbOptional.<SiptaModule>empty());
        }

        public ModuleTable.Builder setSiptp(PbOptional<SiptpModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SiptpModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSiptp(SiptpModule module) {
            return setSiptp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Siptp key; delModule(SiptpModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSiptp() {
            return setSiptp(PbOptional.<SiptpModule>empty());
        }

        public ModuleTable.Builder setSipua(PbOptional<SipuaModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SipuaModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSipua(SipuaModule module) {
            return setSipua(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sipua key; delModule(SipuaModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSipua() {
            return setSipua(PbOptional.<SipuaModule>empty());
        }

        public ModuleTable.Builder setSmtp(PbOptional<SmtpModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SmtpModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSmtp(SmtpModule module) {
            return setSmtp(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Smtp key; delModule(SmtpModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSmtp() {
            return setSmtp(PbOptional.<SmtpModule>empty());
        }

        public ModuleTable.Builder setSndfile(PbOptional<SndfileModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SndfileModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSndfile(SndfileModule module) {
            return setSndfile(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Sndfile key;
         * delModule(SndfileModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSndfile() {
            return setSndfile(PbOptional.<SndfileModule>empty());
        }

        public ModuleTable.Builder setSrvlb(PbOptional<SrvlbModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(SrvlbModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setSrvlb(SrvlbModule module) {
            return setSrvlb(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Srvlb key; delModule(SrvlbModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delSrvlb() {
            return setSrvlb(PbOptional.<SrvlbModule>empty());
        }

        public ModuleTable.Builder setStun(PbOptional<StunModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(StunModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setStun(StunModule module) {
            return setStun(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Stun key; delModule(StunModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delStun() {
            return setStun(PbOptional.<StunModule>empty());
        }

        public ModuleTable.Builder setT38(PbOptional<T38Module> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(T38Module.NAME, module);
            return this;
        }

        public ModuleTable.Builder setT38(T38Module module) {
            return setT38(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the T38 key; delModule(T38Module.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delT38() {
            return setT38(PbOptional.<T38Module>empty());
        }

        public ModuleTable.Builder setTeamssn(PbOptional<TeamssnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TeamssnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTeamssn(TeamssnModule module) {
            return setTeamssn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Teamssn key;
         * delModule(TeamssnModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTeamssn() {
            return setTeamssn(PbOptional.<TeamssnModule>empty());
        }

        public ModuleTable.Builder setTel(PbOptional<TelModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTel(TelModule module) {
            return setTel(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Tel key; delModule(TelModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTel() {
            return setTel(PbOptional.<TelModule>empty());
        }

        public ModuleTable.Builder setTelbr(PbOptional<TelbrModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelbrModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelbr(TelbrModule module) {
            return setTelbr(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telbr key; delModule(TelbrModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelbr() {
            return setTelbr(PbOptional.<TelbrModule>empty());
        }

        public ModuleTable.Builder setTelbrc(PbOptional<TelbrcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelbrcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelbrc(TelbrcModule module) {
            return setTelbrc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telbrc key; delModule(TelbrcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelbrc() {
            return setTelbrc(PbOptional.<TelbrcModule>empty());
        }

        public ModuleTable.Builder setTelbrs(PbOptional<TelbrsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelbrsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelbrs(TelbrsModule module) {
            return setTelbrs(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telbrs key; delModule(TelbrsModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelbrs() {
            return setTelbrs(PbOptional.<TelbrsModule>empty());
        }

        public ModuleTable.Builder setTelcapic(PbOptional<TelcapicModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelcapicModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelcapic(TelcapicModule module) {
            return setTelcapic(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telcapic key; with it empty,
         * isCapiClientAvailable on the built table is false.
         */
        public ModuleTable.Builder delTelcapic() {
            return setTelcapic(PbOptional.<TelcapicModule>empty());
        }

        public ModuleTable.Builder setTelcapis(PbOptional<TelcapisModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelcapisModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelcapis(TelcapisModule module) {
            return setTelcapis(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telcapis key; with it empty,
         * isXcapiControllerAvailable on the built table is false.
         */
        public ModuleTable.Builder delTelcapis() {
            return setTelcapis(PbOptional.<TelcapisModule>empty());
        }

        public ModuleTable.Builder setTeldir(PbOptional<TeldirModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TeldirModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTeldir(TeldirModule module) {
            return setTeldir(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Teldir key; delModule(TeldirModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTeldir() {
            return setTeldir(PbOptional.<TeldirModule>empty());
        }

        public ModuleTable.Builder setTeldirldap(PbOptional<TeldirldapModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TeldirldapModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTeldirldap(TeldirldapModule module) {
            return setTeldirldap(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Teldirldap key;
         * delModule(TeldirldapModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTeldirldap() {
            return setTeldirldap(PbOptional.<TeldirldapModule>empty());
        }

        public ModuleTable.Builder setTeldtmf(PbOptional<TeldtmfModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TeldtmfModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTeldtmf(TeldtmfModule module) {
            return setTeldtmf(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Teldtmf key;
         * delModule(TeldtmfModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTeldtmf() {
            return setTeldtmf(PbOptional.<TeldtmfModule>empty());
        }

        public ModuleTable.Builder setTelflip(PbOptional<TelflipModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelflipModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelflip(TelflipModule module) {
            return setTelflip(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telflip key;
         * delModule(TelflipModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelflip() {
            return setTelflip(PbOptional.<TelflipModule>empty());
        }

        public ModuleTable.Builder setTelelin(PbOptional<TelelinModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelelinModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelelin(TelelinModule module) {
            return setTelelin(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telelin key;
         * delModule(TelelinModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelelin() {
            return setTelelin(PbOptional.<TelelinModule>empty());
        }

        public ModuleTable.Builder setTelfw(PbOptional<TelfwModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelfwModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelfw(TelfwModule module) {
            return setTelfw(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telfw key; delModule(TelfwModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelfw() {
            return setTelfw(PbOptional.<TelfwModule>empty());
        }

        public ModuleTable.Builder setTelmns(PbOptional<TelmnsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelmnsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelmns(TelmnsModule module) {
            return setTelmns(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telmns key; delModule(TelmnsModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelmns() {
            return setTelmns(PbOptional.<TelmnsModule>empty());
        }

        public ModuleTable.Builder setTelms(PbOptional<TelmsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelmsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelms(TelmsModule module) {
            return setTelms(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telms key; delModule(TelmsModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelms() {
            return setTelms(PbOptional.<TelmsModule>empty());
        }

        public ModuleTable.Builder setTelpol(PbOptional<TelpolModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelpolModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelpol(TelpolModule module) {
            return setTelpol(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telpol key; delModule(TelpolModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelpol() {
            return setTelpol(PbOptional.<TelpolModule>empty());
        }

        public ModuleTable.Builder setTelrt(PbOptional<TelrtModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelrtModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelrt(TelrtModule module) {
            return setTelrt(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telrt key; delModule(TelrtModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelrt() {
            return setTelrt(PbOptional.<TelrtModule>empty());
        }

        public ModuleTable.Builder setTelsip(PbOptional<TelsipModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelsipModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelsip(TelsipModule module) {
            return setTelsip(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telsip key; delModule(TelsipModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelsip() {
            return setTelsip(PbOptional.<TelsipModule>empty());
        }

        public ModuleTable.Builder setTelsipreg(PbOptional<TelsipregModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelsipregModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelsipreg(TelsipregModule module) {
            return setTelsipreg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telsipreg key;
         * delModule(TelsipregModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelsipreg() {
            return setTelsipreg(PbOptional.<TelsipregModule>empty());
        }

        public ModuleTable.Builder setTelteams(PbOptional<TelteamsModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelteamsModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelteams(TelteamsModule module) {
            return setTelteams(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telteams key;
         * delModule(TelteamsModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelteams() {
            return setTelteams(PbOptional.<TelteamsModule>empty());
        }

        public ModuleTable.Builder setTelucma(PbOptional<TelucmaModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelucmaModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelucma(TelucmaModule module) {
            return setTelucma(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telucma key;
         * delModule(TelucmaModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelucma() {
            return setTelucma(PbOptional.<TelucmaModule>empty());
        }

        public ModuleTable.Builder setTelwebrtc(PbOptional<TelwebrtcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TelwebrtcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTelwebrtc(TelwebrtcModule module) {
            return setTelwebrtc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Telwebrtc key;
         * delModule(TelwebrtcModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTelwebrtc() {
            return setTelwebrtc(PbOptional.<TelwebrtcModule>empty());
        }

        public ModuleTable.Builder setTr(PbOptional<TrModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TrModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTr(TrModule module) {
            return setTr(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Tr key; delModule(TrModule.NAME) stores
         * the same kind of empty entry.
         */
        public ModuleTable.Builder delTr() {
            return setTr(PbOptional.<TrModule>empty());
        }

        public ModuleTable.Builder setTrio(PbOptional<TrioModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TrioModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTrio(TrioModule module) {
            return setTrio(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Trio key; delModule(TrioModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTrio() {
            return setTrio(PbOptional.<TrioModule>empty());
        }

        public ModuleTable.Builder setTurn(PbOptional<TurnModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(TurnModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setTurn(TurnModule module) {
            return setTurn(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Turn key; delModule(TurnModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delTurn() {
            return setTurn(PbOptional.<TurnModule>empty());
        }

        public ModuleTable.Builder setUcdparse(PbOptional<UcdparseModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UcdparseModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUcdparse(UcdparseModule module) {
            return setUcdparse(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Ucdparse key;
         * delModule(UcdparseModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUcdparse() {
            return setUcdparse(PbOptional.<UcdparseModule>empty());
        }

        public ModuleTable.Builder setUnix(PbOptional<UnixModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UnixModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUnix(UnixModule module) {
            return setUnix(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Unix key; delModule(UnixModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUnix() {
            return setUnix(PbOptional.<UnixModule>empty());
        }

        public ModuleTable.Builder setUsr(PbOptional<UsrModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsr(UsrModule module) {
            return setUsr(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usr key; delModule(UsrModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsr() {
            return setUsr(PbOptional.<UsrModule>empty());
        }

        public ModuleTable.Builder setUsraad(PbOptional<UsraadModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsraadModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsraad(UsraadModule module) {
            return setUsraad(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usraad key; delModule(UsraadModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsraad() {
            return setUsraad(PbOptional.<UsraadModule>empty());
        }

        public ModuleTable.Builder setUsragg(PbOptional<UsraggModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsraggModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsragg(UsraggModule module) {
            return setUsragg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usragg key; delModule(UsraggModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsragg() {
            return setUsragg(PbOptional.<UsraggModule>empty());
        }

        public ModuleTable.Builder setUsrldap(PbOptional<UsrldapModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrldapModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrldap(UsrldapModule module) {
            return setUsrldap(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrldap key;
         * delModule(UsrldapModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrldap() {
            return setUsrldap(PbOptional.<UsrldapModule>empty());
        }

        public ModuleTable.Builder setUsrt(PbOptional<UsrtModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrtModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrt(UsrtModule module) {
            return setUsrt(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrt key; delModule(UsrtModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrt() {
            return setUsrt(PbOptional.<UsrtModule>empty());
        }

        public ModuleTable.Builder setUsrtel(PbOptional<UsrtelModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrtelModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrtel(UsrtelModule module) {
            return setUsrtel(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrtel key; delModule(UsrtelModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrtel() {
            return setUsrtel(PbOptional.<UsrtelModule>empty());
        }

        public ModuleTable.Builder setUsrtelsipreg(PbOptional<UsrtelsipregModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrtelsipregModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrtelsipreg(UsrtelsipregModule module) {
            return setUsrtelsipreg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrtelsipreg key;
         * delModule(UsrtelsipregModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrtelsipreg() {
            return setUsrtelsipreg(PbOptional.<UsrtelsipregModule>empty());
        }

        public ModuleTable.Builder setUsrtprovisioning(PbOptional<UsrtprovisioningModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrtprovisioningModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrtprovisioning(UsrtprovisioningModule module) {
            return setUsrtprovisioning(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrtprovisioning key;
         * delModule(UsrtprovisioningModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrtprovisioning() {
            return setUsrtprovisioning(PbOptional.<UsrtprovisioningModule>empty());
        }

        public ModuleTable.Builder setUsrtsip(PbOptional<UsrtsipModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrtsipModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrtsip(UsrtsipModule module) {
            return setUsrtsip(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrtsip key;
         * delModule(UsrtsipModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrtsip() {
            return setUsrtsip(PbOptional.<UsrtsipModule>empty());
        }

        public ModuleTable.Builder setUsrttelpol(PbOptional<UsrttelpolModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrttelpolModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrttelpol(UsrttelpolModule module) {
            return setUsrttelpol(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrttelpol key;
         * delModule(UsrttelpolModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrttelpol() {
            return setUsrttelpol(PbOptional.<UsrttelpolModule>empty());
        }

        public ModuleTable.Builder setUsrttelsipreg(PbOptional<UsrttelsipregModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(UsrttelsipregModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setUsrttelsipreg(UsrttelsipregModule module) {
            return setUsrttelsipreg(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Usrttelsipreg key;
         * delModule(UsrttelsipregModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delUsrttelsipreg() {
            return setUsrttelsipreg(PbOptional.<UsrttelsipregModule>empty());
        }

        public ModuleTable.Builder setWebrtc(PbOptional<WebrtcModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(WebrtcModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setWebrtc(WebrtcModule module) {
            return setWebrtc(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Webrtc key; delModule(WebrtcModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delWebrtc() {
            return setWebrtc(PbOptional.<WebrtcModule>empty());
        }

        public ModuleTable.Builder setWebsocket(PbOptional<WebsocketModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(WebsocketModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setWebsocket(WebsocketModule module) {
            return setWebsocket(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Websocket key;
         * delModule(WebsocketModule.NAME) stores the same kind of empty entry.
         */
        public ModuleTable.Builder delWebsocket() {
            return setWebsocket(PbOptional.<WebsocketModule>empty());
        }

        public ModuleTable.Builder setXml(PbOptional<XmlModule> module) {
            PbArguments.checkNotNull(module, "module");

            knownModules.put(XmlModule.NAME, module);
            return this;
        }

        public ModuleTable.Builder setXml(XmlModule module) {
            return setXml(PbOptional.of(module));
        }

        /**
         * Called by the Builder() constructor to seed the Xml key; delModule(XmlModule.NAME)
         * stores the same kind of empty entry.
         */
        public ModuleTable.Builder delXml() {
            return setXml(PbOptional.<XmlModule>empty());
        }

        /**
         * Stored under the module's own name, replacing any earlier unknown module with that name.
         */
        public ModuleTable.Builder setUnknownModule(UnknownModule module) {
            PbArguments.checkNotNull(module, "module");

            unknownModules.put(module.getName(), module);
            return this;
        }

        /**
         * Removes only from the unknown map; known names are not affected.
         */
        public ModuleTable.Builder delUnknownModule(PbModuleName moduleName) {
            PbArguments.checkNotNull(moduleName, "moduleName");

            // Removing a name that is not held leaves the map unchanged, so the call is harmless
            // for names never added.
            unknownModules.remove(moduleName);
            return this;
        }

        /**
         * Strips info from every present module and keeps its config and version.
         */
        public Builder delAllModuleInfos() {
            // Example: a present Cs with info is replaced by a rebuilt Cs without info, while a
            // present module without info and every empty entry stay as they are.
            for (PbOptional<? extends Module<?, ?>> module : knownModules.values()) {
                if (module.isPresent() && module.get().getInfo().isPresent()) {
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap. For that reason this put does not break the iteration over values()
                    // in progress.
                    knownModules.put(module.get().getName(), PbOptional.of(module.get().newBuilder().delInfo().build()));
                }
            }

            for (UnknownModule module : unknownModules.values()) {
                if (module.getInfo().isPresent()) {
                    // Also only replaces the value of an existing key, so the loop over the
                    // unknown modules stays valid.
                    unknownModules.put(module.getName(), module.newBuilder().delInfo().build());
                }
            }

            return this;
        }

        /**
         * For each known name, version and info come from the other table, config stays from this
         * builder, and the presence rules of assignModuleInfo decide the result. Unknown modules
         * follow the same rules. Unknown modules found only in the other table are then added as
         * they are.
         */
        public Builder replaceAllModuleInfos(ModuleTable other) {
            PbArguments.checkNotNull(other, "other");

            // Each line pairs this builder's current entry with the other table's entry for the
            // same type and writes the merged result back under that key.
            setAnDemo(assignModuleInfo(getAnDemo(), other.getAnDemo()));
            setAnmMonitor(assignModuleInfo(getAnmMonitor(), other.getAnmMonitor()));
            setAnSiplb(assignModuleInfo(getAnSiplb(), other.getAnSiplb()));
            setAnSiprt(assignModuleInfo(getAnSiprt(), other.getAnSiprt()));
            setAnStandby(assignModuleInfo(getAnStandby(), other.getAnStandby()));
            setBn(assignModuleInfo(getBn(), other.getBn()));
            setCapi(assignModuleInfo(getCapi(), other.getCapi()));
            setCapic(assignModuleInfo(getCapic(), other.getCapic()));
            setCapilin(assignModuleInfo(getCapilin(), other.getCapilin()));
            setCapimsg(assignModuleInfo(getCapimsg(), other.getCapimsg()));
            setCapis(assignModuleInfo(getCapis(), other.getCapis()));
            setCapiwdm(assignModuleInfo(getCapiwdm(), other.getCapiwdm()));
            setCapiwin(assignModuleInfo(getCapiwin(), other.getCapiwin()));
            setCry(assignModuleInfo(getCry(), other.getCry()));
            setCryipc(assignModuleInfo(getCryipc(), other.getCryipc()));
            setCrytool(assignModuleInfo(getCrytool(), other.getCrytool()));
            setCs(assignModuleInfo(getCs(), other.getCs()));
            setCsipc(assignModuleInfo(getCsipc(), other.getCsipc()));
            setDbg(assignModuleInfo(getDbg(), other.getDbg()));
            setDsp(assignModuleInfo(getDsp(), other.getDsp()));
            setG722(assignModuleInfo(getG722(), other.getG722()));
            setHttp(assignModuleInfo(getHttp(), other.getHttp()));
            setIce(assignModuleInfo(getIce(), other.getIce()));
            setIm(assignModuleInfo(getIm(), other.getIm()));
            setImn(assignModuleInfo(getImn(), other.getImn()));
            setIn(assignModuleInfo(getIn(), other.getIn()));
            setIns(assignModuleInfo(getIns(), other.getIns()));
            setIpc(assignModuleInfo(getIpc(), other.getIpc()));
            setIppCodecs(assignModuleInfo(getIppCodecs(), other.getIppCodecs()));
            setIri(assignModuleInfo(getIri(), other.getIri()));
            setIsdn(assignModuleInfo(getIsdn(), other.getIsdn()));
            setJson(assignModuleInfo(getJson(), other.getJson()));
            setLdap(assignModuleInfo(getLdap(), other.getLdap()));
            setLic(assignModuleInfo(getLic(), other.getLic()));
            setMain(assignModuleInfo(getMain(), other.getMain()));
            setMaint(assignModuleInfo(getMaint(), other.getMaint()));
            setMedia(assignModuleInfo(getMedia(), other.getMedia()));
            setMime(assignModuleInfo(getMime(), other.getMime()));
            setMisc(assignModuleInfo(getMisc(), other.getMisc()));
            setMns(assignModuleInfo(getMns(), other.getMns()));
            setMs(assignModuleInfo(getMs(), other.getMs()));
            setMsauth(assignModuleInfo(getMsauth(), other.getMsauth()));
            setMsfile(assignModuleInfo(getMsfile(), other.getMsfile()));
            setMsgraph(assignModuleInfo(getMsgraph(), other.getMsgraph()));
            setMstel(assignModuleInfo(getMstel(), other.getMstel()));
            setOauth(assignModuleInfo(getOauth(), other.getOauth()));
            setOpenssl(assignModuleInfo(getOpenssl(), other.getOpenssl()));
            setOpus(assignModuleInfo(getOpus(), other.getOpus()));
            setPb(assignModuleInfo(getPb(), other.getPb()));
            setPcm(assignModuleInfo(getPcm(), other.getPcm()));
            setPr(assignModuleInfo(getPr(), other.getPr()));
            setRecFile(assignModuleInfo(getRecFile(), other.getRecFile()));
            setRec(assignModuleInfo(getRec(), other.getRec()));
            setRecmux(assignModuleInfo(getRecmux(), other.getRecmux()));
            setRecsiprec(assignModuleInfo(getRecsiprec(), other.getRecsiprec()));
            setRecTel(assignModuleInfo(getRecTel(), other.getRecTel()));
            setRes(assignModuleInfo(getRes(), other.getRes()));
            setResmon(assignModuleInfo(getResmon(), other.getResmon()));
            setRestrt(assignModuleInfo(getRestrt(), other.getRestrt()));
            setRfc(assignModuleInfo(getRfc(), other.getRfc()));
            setRtp(assignModuleInfo(getRtp(), other.getRtp()));
            setScratchpad(assignModuleInfo(getScratchpad(), other.getScratchpad()));
            setSdp(assignModuleInfo(getSdp(), other.getSdp()));
            setSilk(assignModuleInfo(getSilk(), other.getSilk()));
            setSilkmedia(assignModuleInfo(getSilkmedia(), other.getSilkmedia()));
            setSipauth(assignModuleInfo(getSipauth(), other.getSipauth()));
            setSipbn(assignModuleInfo(getSipbn(), other.getSipbn()));
            setSipdi(assignModuleInfo(getSipdi(), other.getSipdi()));
            setSipgeo(assignModuleInfo(getSipgeo(), other.getSipgeo()));
            setSiplb(assignModuleInfo(getSiplb(), other.getSiplb()));
            setSipreg(assignModuleInfo(getSipreg(), other.getSipreg()));
            setSiprt(assignModuleInfo(getSiprt(), other.getSiprt()));
            setSipsn(assignModuleInfo(getSipsn(), other.getSipsn()));
            setSipsnx(assignModuleInfo(getSipsnx(), other.getSipsnx()));
            setSipst(assignModuleInfo(getSipst(), other.getSipst()));
            setSipta(assignModuleInfo(getSipta(), other.getSipta()));
            setSiptp(assignModuleInfo(getSiptp(), other.getSiptp()));
            setSipua(assignModuleInfo(getSipua(), other.getSipua()));
            setSmtp(assignModuleInfo(getSmtp(), other.getSmtp()));
            setSndfile(assignModuleInfo(getSndfile(), other.getSndfile()));
            setSrvlb(assignModuleInfo(getSrvlb(), other.getSrvlb()));
            setStun(assignModuleInfo(getStun(), other.getStun()));
            setT38(assignModuleInfo(getT38(), other.getT38()));
            setTeamssn(assignModuleInfo(getTeamssn(), other.getTeamssn()));
            setTel(assignModuleInfo(getTel(), other.getTel()));
            setTelbr(assignModuleInfo(getTelbr(), other.getTelbr()));
            setTelbrc(assignModuleInfo(getTelbrc(), other.getTelbrc()));
            setTelbrs(assignModuleInfo(getTelbrs(), other.getTelbrs()));
            setTelcapic(assignModuleInfo(getTelcapic(), other.getTelcapic()));
            setTelcapis(assignModuleInfo(getTelcapis(), other.getTelcapis()));
            setTeldir(assignModuleInfo(getTeldir(), other.getTeldir()));
            setTeldirldap(assignModuleInfo(getTeldirldap(), other.getTeldirldap()));
            setTeldtmf(assignModuleInfo(getTeldtmf(), other.getTeldtmf()));
            setTelflip(assignModuleInfo(getTelflip(), other.getTelflip()));
            setTelelin(assignModuleInfo(getTelelin(), other.getTelelin()));
            setTelfw(assignModuleInfo(getTelfw(), other.getTelfw()));
            setTelmns(assignModuleInfo(getTelmns(), other.getTelmns()));
            setTelms(assignModuleInfo(getTelms(), other.getTelms()));
            setTelpol(assignModuleInfo(getTelpol(), other.getTelpol()));
            setTelrt(assignModuleInfo(getTelrt(), other.getTelrt()));
            setTelsip(assignModuleInfo(getTelsip(), other.getTelsip()));
            setTelsipreg(assignModuleInfo(getTelsipreg(), other.getTelsipreg()));
            setTelteams(assignModuleInfo(getTelteams(), other.getTelteams()));
            setTelucma(assignModuleInfo(getTelucma(), other.getTelucma()));
            setTelwebrtc(assignModuleInfo(getTelwebrtc(), other.getTelwebrtc()));
            setTr(assignModuleInfo(getTr(), other.getTr()));
            setTrio(assignModuleInfo(getTrio(), other.getTrio()));
            setTurn(assignModuleInfo(getTurn(), other.getTurn()));
            setUcdparse(assignModuleInfo(getUcdparse(), other.getUcdparse()));
            setUnix(assignModuleInfo(getUnix(), other.getUnix()));
            setUsr(assignModuleInfo(getUsr(), other.getUsr()));
            setUsraad(assignModuleInfo(getUsraad(), other.getUsraad()));
            setUsragg(assignModuleInfo(getUsragg(), other.getUsragg()));
            setUsrldap(assignModuleInfo(getUsrldap(), other.getUsrldap()));
            setUsrt(assignModuleInfo(getUsrt(), other.getUsrt()));
            setUsrtel(assignModuleInfo(getUsrtel(), other.getUsrtel()));
            setUsrtelsipreg(assignModuleInfo(getUsrtelsipreg(), other.getUsrtelsipreg()));
            setUsrtprovisioning(assignModuleInfo(getUsrtprovisioning(), other.getUsrtprovisioning()));
            setUsrtsip(assignModuleInfo(getUsrtsip(), other.getUsrtsip()));
            setUsrttelpol(assignModuleInfo(getUsrttelpol(), other.getUsrttelpol()));
            setUsrttelsipreg(assignModuleInfo(getUsrttelsipreg(), other.getUsrttelsipreg()));
            setWebrtc(assignModuleInfo(getWebrtc(), other.getWebrtc()));
            setWebsocket(assignModuleInfo(getWebsocket(), other.getWebsocket()));
            setXml(assignModuleInfo(getXml(), other.getXml()));

            // Snapshot taken because the loop below removes entries, and removing from a HashMap
            // while iterating its live view would throw ConcurrentModificationException.
            List<UnknownModule> unknownModulesSnapshot = new ArrayList<UnknownModule>(unknownModules.values());

            // Example: a local unknown module foo with config that the other table lacks keeps its
            // config but loses its info; the same foo without config is removed.
            for (UnknownModule module : unknownModulesSnapshot) {
                // getUnknownModule on the other table searches only its unknown map, so a
                // same-named known module there is not used here.
                PbOptional<UnknownModule> newModule = assignModuleInfo(PbOptional.of(module), other.getUnknownModule(module.getName()));

                if (newModule.isPresent()) {
                    // Written under the merged module's name, which replaces the entry the
                    // snapshot module came from.
                    unknownModules.put(newModule.get().getName(), newModule.get());
                } else {
                    // The module is absent in the other table and holds no config, so
                    // assignModuleInfo dropped it.
                    unknownModules.remove(module.getName());
                }
            }

            // Names that exist only in the other table are copied over whole, including any config
            // they carry. Known modules that exist only in the other table lose their config in
            // assignModuleInfo instead.
            for (UnknownModule module : other.unknownModules.values()) {
                // Names handled by the loop above are skipped, so local config is never
                // overwritten by the other table's unknown module.
                if (!unknownModules.containsKey(module.getName())) {
                    unknownModules.put(module.getName(), module);
                }
            }

            return this;
        }

        /**
         * Carries over the Cs system identifier from the source table's Cs config. If the source
         * has Cs but this builder does not, a new default Cs is created just to hold the
         * identifier. If the source has no Cs, an existing Cs is passed an empty config, which
         * lets the Cs builder decide what happens to the identifier.
         */
        public ModuleTable.Builder preserveCsSystemIdentifierFrom(ModuleTable sourceModules) {
            PbArguments.checkNotNull(sourceModules, "sourceModules");

            PbOptional<CsModule> cs = getCs();
            PbOptional<CsModule> sourceCs = sourceModules.getCs();

            if (sourceCs.isPresent()) {
                if (cs.isPresent()) {
                    // The source config optional is passed as it is; the Cs builder decides what
                    // it takes from it.
                    cs = PbOptional.of(cs.get().newBuilder().preserveSystemIdentifierFrom(sourceCs.get().getConfig()).build());
                } else {
                    cs = PbOptional.of(CsModule.Builder.newInstance().preserveSystemIdentifierFrom(sourceCs.get().getConfig()).build());
                }
            } else {
                if (cs.isPresent()) {
                    cs = PbOptional.of(cs.get().newBuilder().preserveSystemIdentifierFrom(PbOptional.<CsModuleConfig>empty()).build());
                }
            }

            // Written back in every case, so when neither side has Cs the entry simply stays
            // empty.
            return setCs(cs);
        }

        /**
         * Returns the shared empty instance only when no known module is present and no unknown
         * module exists. Any present module produces a new table.
         */
        public ModuleTable build() {
            for (PbOptional<? extends Module<?, ?>> module: knownModules.values()) {
                if (module.isPresent()) {
                    // One present known module is enough, so the rest of the scan is skipped.
                    return new ModuleTable(this);
                }
            }

            // Reached only when every known entry is empty, so the unknown map alone decides
            // between a new table and the shared one.
            if (!unknownModules.isEmpty()) {
                return new ModuleTable(this);
            } else {
                // Example: Builder.newInstance().build() lands here and returns the same object as
                // getEmptyInstance().
                return ModuleTable.getEmptyInstance();
            }
        }

        /**
         * Builds first, so the output matches what the built table would store.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData, boolean includeInfo) {
            return build().store(includeDefaults, includePrivateData, includeInfo);
        }

        /**
         * Hashing and equality go through build(), so two builders are equal exactly when their
         * built tables are equal. Every call builds a new table, and the value changes whenever
         * the builder is modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // A ModuleTable passed here is unequal even when this builder would build an equal
            // table.
            if (!(obj instanceof ModuleTable.Builder)) {
                return false;
            }

            ModuleTable.Builder other = (ModuleTable.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the built table's toString, with info but without defaults or
            // private data.
            return build().toString();
        }

        // Takes version and info from the source module while keeping the destination's config.
        private <M extends Module<C, I>, C, I> PbOptional<M> assignModuleInfo(PbOptional<M> destModule, PbOptional<M> sourceModule) {
            // Rules: both present, so the source's version and info are taken onto the
            // destination. Only the destination present, so it is kept without info, or dropped if
            // it has no config. Only the source present, so it is taken without config. Neither
            // present, so the result is empty.
            if (destModule.isPresent()) {
                // Example: a destination at version 2 with info A and a source at version 3 with
                // info B give version 3 and info B, with the destination's config unchanged.
                if (sourceModule.isPresent()) {
                    // When nothing would change, the same instance is returned, avoiding a rebuild
                    // and keeping object identity.
                    if (destModule.get().getVersion().equals(sourceModule.get().getVersion()) && destModule.get().getInfo().equals(sourceModule.get().getInfo())) {
                        return destModule;
                    } else {
                        // Both version and info come from the source; only the config remains from
                        // the destination.
                        Module<C, I> result = destModule.get().newBuilder().setVersion(sourceModule.get().getVersion()).setInfo(sourceModule.get().getInfo()).build();
                        // The cast is unchecked. It relies on the module's builder producing the
                        // same concrete type M.
                        return PbOptional.of((M) result);
                    }
                } else {
                    // A destination without config has nothing left once its info is gone, so it
                    // is dropped.
                    if (!destModule.get().getConfig().isPresent()) {
                        return PbOptional.empty();
                    } else {
                        // Keeps config and version and drops only the info.
                        Module<C, I> result = destModule.get().newBuilder().delInfo().build();
                        return PbOptional.of((M) result);
                    }
                }
            } else {
                if (sourceModule.isPresent()) {
                    if (!sourceModule.get().getConfig().isPresent()) {
                        // The source already has no config, so it can be used as it is.
                        return sourceModule;
                    } else {
                        // The config is cleared so that the source's config never enters this
                        // builder; only its version and info are kept.
                        Module<C, I> result = sourceModule.get().newBuilder().setConfig(PbOptional.<C>empty()).build();
                        return PbOptional.of((M) result);
                    }
                } else {
                    // Example: a known name absent both here and in the other table stays an empty
                    // entry, so its key is still kept.
                    return PbOptional.empty();
                }
            }
        }
    }
}
