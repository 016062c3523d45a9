/*
 * Holds a whole configuration as an immutable table of named records, plus a mutable Builder used
 * to assemble or edit one. The Builder keeps a TreeMap of records by name, one sort table builder
 * per known sort and lazily created builders for unknown sorts. add routes each record to the
 * table builder for its sort, and build turns every table builder into a table bound to the new
 * CsObjectTable. A table turns back into a Builder with newBuilder, is written to a PbStore with
 * store and is read from one with restore. findUnmodifiedObjects and store work as a pair: names
 * found equal in another table are written as empty stores instead of their full content.
 */
package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.ImmutableIterator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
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
import de.galberex.xzwo.ipc.access.IpcAccessToolInitialize;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * The root table of access to all xzwo objects that are part of the bidX bidS / CS configuration.
 * 
 * <p>
 * Instances are immutable. A Builder can be used to create modified versions. Instances are <b>not</b> synchronized.
 * </p>
 */
public final class CsObjectTable implements Iterable<CsObjectRecord<?>> {
  
  // Internals --------------------------------------------------------------------------------------------------------
  
  private static final CsObjectTable EMPTY_INSTANCE = new CsObjectTable(Builder.newInstance());
  
  
  /**
   * Primary index of every record, of known and unknown sorts alike, keyed by name and kept in
   * name order. Size, contains, iteration, equality, hashing and store all work from this map
   * alone; the sort tables are consulted only by the typed and sort-based accessors.
   */
  private final ImmutableSortedMap<CsObjectRecordName, CsObjectRecord<?>> objects;
  
  /**
   * Object tables.
   * 
   * <p>
   * Contains instances of {@link CsSortObjectTable}, corresponding to subtypes of {@link CsObjectRecord}. Known types
   * and their respective tables are only the ones belonging to BidX BidS core. Objects of other types are stored in
   * instances of {@link CsUnknownObjectTable}.
   * </p>
   */
  private final ImmutableMap<PbSort, CsSortObjectTable<?>> sortTables;
  
  /**
   * Tables for unknown object types.
   */
  private final ImmutableMap<PbSort, CsUnknownObjectTable> unknownSortTables;
  
  
  /**
   * Lazily computed hash code; 0 means not computed yet, see hashCode for how the cache is filled
   * and read.
   */
  private transient int hash;
  
  
  // Methods
  
  public static CsObjectTable getEmptyInstance() {
    // Shared instance built once from a fresh Builder when the class is initialised. It holds no
    // records, but a fresh Builder registers every known sort, so each typed accessor on it
    // returns an empty table rather than null.
    return EMPTY_INSTANCE;
  }
  
  public static CsObjectTable restore(PbStore store) {
    // Restores into a Builder first, so records that fail to restore are already dropped there,
    // then freezes the result with build; the skip rules live in Builder.restore.
    return Builder.restore(store).build();
  }
  
  
  /**
   * Shared by the table and the Builder, each passing in its own name-to-record map. Scans every
   * record linearly and compares the comment case-sensitively with equals; records without a
   * comment never match. A null comment argument is rejected before the scan, even when the map is
   * empty.
   */
  private static boolean containsComment(Map<CsObjectRecordName, CsObjectRecord<?>> objects, String comment) {
    PbArguments.checkNotNull(comment, "comment");
    
    for (CsObjectRecord<?> object : objects.values()) {
      if (object.getComment().isPresent() && object.getComment().get().equals(comment)) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Same linear scan as containsComment but with equalsIgnoreCase, so for a record commented
   * "Trunk" the query "trunk" returns true here and false in the case-sensitive version.
   */
  private static boolean containsCommentIgnoreCase(Map<CsObjectRecordName, CsObjectRecord<?>> objects, String comment) {
    PbArguments.checkNotNull(comment, "comment");
    
    for (CsObjectRecord<?> object : objects.values()) {
      if (object.getComment().isPresent() && object.getComment().get().equalsIgnoreCase(comment)) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Reads the builder's maps but keeps no reference to the builder itself, so later edits on the
   * same Builder do not reach this table. Every known sort table builder is built, including empty
   * ones; unknown-sort builders are built only when they hold records.
   */
  private CsObjectTable(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    
    ImmutableMap.Builder<PbSort, CsSortObjectTable<?>> sortTablesBuilder = ImmutableMap.builder();
    for (Map.Entry<PbSort, CsSortObjectTable.Builder<?>> builderEntry : builder.sortTableBuilders.entrySet()) {
      // Each sort table receives this table while it is still being constructed: sortTables,
      // unknownSortTables and objects are all assigned after both loops, so a sort table's build
      // runs while those three fields of this table are still unset.
      sortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
    }
    
    ImmutableMap.Builder<PbSort, CsUnknownObjectTable> unknownSortTablesBuilder = ImmutableMap.builder();
    for (Map.Entry<PbSort, CsUnknownObjectTable.Builder> builderEntry : builder.unknownSortTableBuilders.entrySet()) {
      // Empty unknown-sort builders, such as those left behind by Builder.sortTable or
      // Builder.unknownObjects for a sort that never received a record, are left out, so sortTable
      // and unknownObjects on the built table report those sorts as absent.
      if (!builderEntry.getValue().isEmpty()) {
        unknownSortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
      }
    }
    
    this.sortTables = sortTablesBuilder.build();
    this.unknownSortTables = unknownSortTablesBuilder.build();
    
    // copyOfSorted keeps the TreeMap's ordering, so iteration, names() and hashCode all walk
    // records in name order. The result is a copy, so later changes to the builder's map are not
    // seen by this table.
    this.objects = ImmutableSortedMap.copyOfSorted(builder.objects);
  }
  
  
  public boolean isEmpty() {
    return objects.isEmpty();
  }
  
  
  /**
   * Counts records of every sort, unknown ones included, since each record sits in the objects map
   * whatever its sort.
   */
  public int size() {
    return objects.size();
  }
  
  
  @Override
  public Iterator<CsObjectRecord<?>> iterator() {
    // Values come in ascending name order from the sorted map; the iterator belongs to an
    // immutable Guava map, so calling remove on it throws UnsupportedOperationException.
    return objects.values().iterator();
  }
  
  
  public boolean contains(CsObjectRecordName name) {
    PbArguments.checkNotNull(name, "name");
    
    return objects.containsKey(name);
  }
  
  
  public boolean contains(CsObjectRecord<?> object) {
    PbArguments.checkNotNull(object, "object");
    
    // containsValue compares with equals against every record in turn, so this is a linear scan
    // and also matches a different instance that is equal to a stored record.
    return objects.containsValue(object);
  }
  
  
  public boolean containsComment(String comment) {
    return containsComment(this.objects, comment);
  }
  
  
  public boolean containsCommentIgnoreCase(String comment) {
    return containsCommentIgnoreCase(this.objects, comment);
  }
  
  
  public PbOptional<CsObjectRecord<?>> getObject(CsObjectRecordName name) {
    PbArguments.checkNotNull(name, "name");
    
    // A name with no record maps to null in the sorted map, which ofNullable turns into an empty
    // optional rather than an exception.
    return PbOptional.ofNullable(objects.get(name));
  }
  
  
  public PbOptional<CsObjectRecord<?>> getObject(PbOptional<CsObjectRecordName> name) {
    PbArguments.checkNotNull(name, "name");
    
    // An empty optional name short-circuits to an empty result without any lookup, so callers can
    // pass an optional reference straight through.
    if (!name.isPresent()) {
      return PbOptional.empty();
    } else {
      return getObject(name.get());
    }
  }
  
  
  /**
   * Returns a sorted immutable view of all object names.
   * 
   * @return Immutable view of all object names
   */
  public ImmutableSortedSet<CsObjectRecordName> names() {
    // The keySet of an ImmutableSortedMap is already an ImmutableSortedSet, so this hands out the
    // table's own key set without copying it.
    return objects.keySet();
  }
  
  
  public CsObjectRecordNameSet namesSet() {
    // Unlike names(), builds a separate CsObjectRecordNameSet from the keys on each call.
    return CsObjectRecordNameSet.copyOf(objects.keySet());
  }
  
  
  public CsObjectRecordNameSet.Builder namesSetBuilder() {
    // Returns a name-set builder seeded with every name in this table, for callers that want to
    // add or drop names starting from the current set.
    return CsObjectRecordNameSet.Builder.copyOf(objects.keySet());
  }
  
  
  public PbOptional<CsSortObjectTable<?>> sortTable(PbSort sort) {
    PbArguments.checkNotNull(sort, "sort");
    
    // Known sorts are looked up first and unknown sorts second. A sort present in neither map, or
    // an unknown sort whose builder was empty at build time, yields an empty optional.
    CsSortObjectTable<?> result = sortTables.get(sort);
    if (result == null) {
      result = unknownSortTables.get(sort);
    }
    return PbOptional.ofNullable(result);
  }
  
  
  public PbOptional<CsSortObjectTable<?>> sortTable(String sort) {
    // Wraps the string with PbSort.newInstance, so the same known-then-unknown fallback applies.
    return sortTable(PbSort.newInstance(sort));
  }
  
  
  public PbOptional<CsUnknownObjectTable> unknownObjects(PbSort sort) {
    PbArguments.checkNotNull(sort, "sort");
    
    // Looks only at the unknown-sort tables that held records when this table was built; known
    // sorts are not consulted here.
    return PbOptional.ofNullable(unknownSortTables.get(sort));
  }
  
  
  public PbOptional<CsUnknownObjectTable> unknownObjects(String sort) {
    return unknownObjects(PbSort.newInstance(sort));
  }
  
  
  public Iterable<CsUnknownObject> unknownObjects() {
    // Each call to iterator() starts a fresh table-level UnknownObjectsIterator, so the iterable
    // can be walked many times. The walk covers sorts in the iteration order of unknownSortTables,
    // which follows the order the builder's HashMap handed them over at build time, and objects in
    // each table's own order.
    return new Iterable<CsUnknownObject>() {
      
      @Override
      public Iterator<CsUnknownObject> iterator() {
        return new UnknownObjectsIterator();
      }
      
    };
  }
  
  
  
  /**
   * Every typed accessor below follows this pattern: look up the table registered under the sort
   * constant and cast it to the typed table class. Both Builder constructors register every known
   * sort, so on a table built from a Builder these return a table, possibly empty, rather than
   * null. A table registered under the key but of another class would fail with ClassCastException
   * here.
   */
  public AnSiplbStackTable anSiplbStacks() {
    return (AnSiplbStackTable) sortTables.get(AnSiplbStackTable.SORT);
  }
  
  public AnSiprtRouteTable anSiprtRoutes() {
    return (AnSiprtRouteTable) sortTables.get(AnSiprtRouteTable.SORT);
  }
  
  public AnStandbyMasterTable anStandbyMasters() {
    return (AnStandbyMasterTable) sortTables.get(AnStandbyMasterTable.SORT);
  }
  
  public AnStandbySlaveTable anStandbySlaves() {
    return (AnStandbySlaveTable) sortTables.get(AnStandbySlaveTable.SORT);
  }
  
  public CapicStackTable capicStacks() {
    return (CapicStackTable) sortTables.get(CapicStackTable.SORT);
  }
  
  public CapisDomainTable capisDomains() {
    return (CapisDomainTable) sortTables.get(CapisDomainTable.SORT);
  }
  
  public CapisStackTable capisStacks() {
    return (CapisStackTable) sortTables.get(CapisStackTable.SORT);
  }
  
  public CryX509StackTable cryX509Stacks() {
    return (CryX509StackTable) sortTables.get(CryX509StackTable.SORT);
  }
  
  public CsConditionTable csConditions() {
    return (CsConditionTable) sortTables.get(CsConditionTable.SORT);
  }
  
  public CsSchedulerTable csSchedulers() {
    return (CsSchedulerTable) sortTables.get(CsSchedulerTable.SORT);
  }
  
  public CsStubTable csStubs() {
    return (CsStubTable) sortTables.get(CsStubTable.SORT);
  }
  
  public CsWrappedTable csWrappeds() {
    return (CsWrappedTable) sortTables.get(CsWrappedTable.SORT);
  }
  
  /**
   * The key here is EvSmtp.SORT, the record's constant, while the Builder registers this table
   * under EvSmtpTable.SORT; the lookup finds the table as long as the two constants are equal.
   * evHttpTransports, evIpcTransports, smtpClients and srvlbStacks use the record's constant in
   * the same way.
   */
  public EvSmtpTable evSmtpTransports() {
    return (EvSmtpTable) sortTables.get(EvSmtp.SORT);
  }
  
  public EvHttpTable evHttpTransports() {
    return (EvHttpTable) sortTables.get(EvHttp.SORT);
  }
  
  public EvIpcTable evIpcTransports() {
    return (EvIpcTable) sortTables.get(EvIpc.SORT);
  }
  
  public EvTable evTransports() {
    return (EvTable) sortTables.get(EvTable.SORT);
  }
  
  public HttpClientTable httpClients() {
    return (HttpClientTable) sortTables.get(HttpClientTable.SORT);
  }
  
  public HttpServerTable httpServers() {
    return (HttpServerTable) sortTables.get(HttpServerTable.SORT);
  }
  
  public IceStackTable iceStacks() {
    return (IceStackTable) sortTables.get(IceStackTable.SORT);
  }
  
  public InFilterTable inFilters() {
    return (InFilterTable) sortTables.get(InFilterTable.SORT);
  }
  
  public InMapStackTable inMapStacks() {
    return (InMapStackTable) sortTables.get(InMapStackTable.SORT);
  }
  
  public InMapStaticStackTable inMapStaticStacks() {
    return (InMapStaticStackTable) sortTables.get(InMapStaticStackTable.SORT);
  }
  
  public InNwStackTable inNwStacks() {
    return (InNwStackTable) sortTables.get(InNwStackTable.SORT);
  }
  
  public InStackTable inStacks() {
    return (InStackTable) sortTables.get(InStackTable.SORT);
  }
  
  public InQosStackTable inQosStacks() {
    return (InQosStackTable) sortTables.get(InQosStackTable.SORT);
  }
  
  public InsStackTable insStacks() {
    return (InsStackTable) sortTables.get(InsStackTable.SORT);
  }
  
  public IpcClientTable ipcClients() {
    return (IpcClientTable) sortTables.get(IpcClientTable.SORT);
  }
  
  public IpcServerTable ipcServers() {
    return (IpcServerTable) sortTables.get(IpcServerTable.SORT);
  }
  
  public LdapConnectionTable ldapConnections() {
    return (LdapConnectionTable) sortTables.get(LdapConnectionTable.SORT);
  }
  
  public LicLicenceTable licLicences() {
    return (LicLicenceTable) sortTables.get(LicLicenceTable.SORT);
  }
  
  public MediaDomainTable mediaDomains() {
    return (MediaDomainTable) sortTables.get(MediaDomainTable.SORT);
  }
  
  public MediaPumpDomainTable mediaPumpDomains() {
    return (MediaPumpDomainTable) sortTables.get(MediaPumpDomainTable.SORT);
  }
  
  public MiscTimeReporterTable miscTimeReporters() {
    return (MiscTimeReporterTable) sortTables.get(MiscTimeReporterTable.SORT);
  }
  
  public MnsForwarderDomainTable mnsForwarderDomains() {
    return (MnsForwarderDomainTable) sortTables.get(MnsForwarderDomainTable.SORT);
  }
  
  public MnsStackTable mnsStacks() {
    return (MnsStackTable) sortTables.get(MnsStackTable.SORT);
  }
  
  public MnsTeamsDomainTable mnsTeamsDomains() {
    return (MnsTeamsDomainTable) sortTables.get(MnsTeamsDomainTable.SORT);
  }
  
  public MsAudioProviderTable msAudioProviders() {
    return (MsAudioProviderTable) sortTables.get(MsAudioProviderTable.SORT);
  }
  
  public MsfileProviderTable msfileProviders() {
    return (MsfileProviderTable) sortTables.get(MsfileProviderTable.SORT);
  }
  
  public MsgraphClientTable msgraphClients() {
    return (MsgraphClientTable) sortTables.get(MsgraphClientTable.SORT);
  }
  
  public MsProviderTable msProviders() {
    return (MsProviderTable) sortTables.get(MsProviderTable.SORT);
  }
  
  public MstelProviderTable mstelProviders() {
    return (MstelProviderTable) sortTables.get(MstelProviderTable.SORT);
  }
  
  public NumvalrtTable numvalrts() {
    return (NumvalrtTable) sortTables.get(NumvalrtTable.SORT);
  }
  
  public OauthClientTable oauthClients() {
    return (OauthClientTable) sortTables.get(OauthClientTable.SORT);
  }
  
  public ProvisioningServerTable provisioningServers() {
    return (ProvisioningServerTable) sortTables.get(ProvisioningServerTable.SORT);
  }
  
  public RecsiprecStackTable recsiprecStacks() {
    return (RecsiprecStackTable) sortTables.get(RecsiprecStackTable.SORT);
  }
  
  public RecStackTable recStacks() {
    return (RecStackTable) sortTables.get(RecStackTable.SORT);
  }
  
  public RecFileStackTable recFileStacks() {
    return (RecFileStackTable) sortTables.get(RecFileStackTable.SORT);
  }
  
  public RecmuxStackTable recmuxStacks() {
    return (RecmuxStackTable) sortTables.get(RecmuxStackTable.SORT);
  }
  
  public RecTelStackTable recTelStacks() {
    return (RecTelStackTable) sortTables.get(RecTelStackTable.SORT);
  }
  
  public RestrtRouteSvTable restrtRouteSvs() {
    return (RestrtRouteSvTable) sortTables.get(RestrtRouteSvTable.SORT);
  }
  
  public SipauthStackTable sipauthStacks() {
    return (SipauthStackTable) sortTables.get(SipauthStackTable.SORT);
  }
  
  public SiplbStackTable siplbStacks() {
    return (SiplbStackTable) sortTables.get(SiplbStackTable.SORT);
  }
  
  public SipregStackTable sipregStacks() {
    return (SipregStackTable) sortTables.get(SipregStackTable.SORT);
  }
  
  public SiprtPlainRouteTable siprtPlainRoutes() {
    return (SiprtPlainRouteTable) sortTables.get(SiprtPlainRouteTable.SORT);
  }
  
  public SiprtRouteTable siprtRoutes() {
    return (SiprtRouteTable) sortTables.get(SiprtRouteTable.SORT);
  }
  
  public SipstStackTable sipstStacks() {
    return (SipstStackTable) sortTables.get(SipstStackTable.SORT);
  }
  
  public SipuaRegistrationTable sipuaRegistrations() {
    return (SipuaRegistrationTable) sortTables.get(SipuaRegistrationTable.SORT);
  }
  
  public SipuaStackTable sipuaStacks() {
    return (SipuaStackTable) sortTables.get(SipuaStackTable.SORT);
  }
  
  /**
   * Keyed by SmtpClient.SORT, the record's constant, whereas the Builder registers under
   * SmtpClientTable.SORT; both must be equal for this to return the registered table.
   */
  public SmtpClientTable smtpClients() {
    return (SmtpClientTable) sortTables.get(SmtpClient.SORT);
  }
  
  public SrvlbStackTable srvlbStacks() {
    return (SrvlbStackTable) sortTables.get(SrvlbStack.SORT);
  }
  
  public TelcapicStackTable telcapicStacks() {
    return (TelcapicStackTable) sortTables.get(TelcapicStackTable.SORT);
  }
  
  public TelcapisStackTable telcapisStacks() {
    return (TelcapisStackTable) sortTables.get(TelcapisStackTable.SORT);
  }
  
  public TeldtmfStackTable teldtmfStacks() {
    return (TeldtmfStackTable) sortTables.get(TeldtmfStackTable.SORT);
  }
  
  public TelelinDomainTable telelinDomains() {
    return (TelelinDomainTable) sortTables.get(TelelinDomainTable.SORT);
  }
  
  public TelelinStackTable telelinStacks() {
    return (TelelinStackTable) sortTables.get(TelelinStackTable.SORT);
  }
  
  public TelfwStackTable telfwStacks() {
    return (TelfwStackTable) sortTables.get(TelfwStackTable.SORT);
  }
  
  public TelmsStackTable telmsStacks() {
    return (TelmsStackTable) sortTables.get(TelmsStackTable.SORT);
  }
  
  public TelpolStackTable telpolStacks() {
    return (TelpolStackTable) sortTables.get(TelpolStackTable.SORT);
  }
  
  public TelRewriteDomainTable telRewriteDomains() {
    return (TelRewriteDomainTable) sortTables.get(TelRewriteDomainTable.SORT);
  }
  
  public TelrtForwarderDomainTable telrtForwarderDomains() {
    return (TelrtForwarderDomainTable) sortTables.get(TelrtForwarderDomainTable.SORT);
  }
  
  public TelrtStackTable telrtStacks() {
    return (TelrtStackTable) sortTables.get(TelrtStackTable.SORT);
  }
  
  public TelrtRouteSvTable telrtRouteSvs() {
    return (TelrtRouteSvTable) sortTables.get(TelrtRouteSvTable.SORT);
  }
  
  public TelsipregRegistrarTable telsipregRegistrars() {
    return (TelsipregRegistrarTable) sortTables.get(TelsipregRegistrarTable.SORT);
  }
  
  public TelsipregStackTable telsipregStacks() {
    return (TelsipregStackTable) sortTables.get(TelsipregStackTable.SORT);
  }
  
  public TelsipStackTable telsipStacks() {
    return (TelsipStackTable) sortTables.get(TelsipStackTable.SORT);
  }
  
  public TelStackTable telStacks() {
    return (TelStackTable) sortTables.get(TelStackTable.SORT);
  }
  
  public TelteamsStackTable telteamsStacks() {
    return (TelteamsStackTable) sortTables.get(TelteamsStackTable.SORT);
  }
  
  public TelteamsTenantTable telteamsTenants() {
    return (TelteamsTenantTable) sortTables.get(TelteamsTenantTable.SORT);
  }
  
  public TelucmaStackTable telucmaStacks() {
    return (TelucmaStackTable) sortTables.get(TelucmaStackTable.SORT);
  }
  
  public TelwebrtcStackTable telwebrtcStacks() {
    return (TelwebrtcStackTable) sortTables.get(TelwebrtcStackTable.SORT);
  }
  
  public TrioFileTable trioFiles() {
    return (TrioFileTable) sortTables.get(TrioFileTable.SORT);
  }
  
  public TrioSplitTable trioSplits() {
    return (TrioSplitTable) sortTables.get(TrioSplitTable.SORT);
  }
  
  public UsraadDirectoryTable usraadDirectories() {
    return (UsraadDirectoryTable) sortTables.get(UsraadDirectoryTable.SORT);
  }
  
  public UsraggDirectoryTable usraggDirectories() {
    return (UsraggDirectoryTable) sortTables.get(UsraggDirectoryTable.SORT);
  }
  
  public UsrdbDirectoryTable usrdbDirectories() {
    return (UsrdbDirectoryTable) sortTables.get(UsrdbDirectoryTable.SORT);
  }
  
  public UsrDirectoryTable usrDirectories() {
    return (UsrDirectoryTable) sortTables.get(UsrDirectoryTable.SORT);
  }
  
  public UsrldapDirectoryTable usrldapDirectories() {
    return (UsrldapDirectoryTable) sortTables.get(UsrldapDirectoryTable.SORT);
  }
  
  public UsrrtRouteSvTable usrrtRouteSvs() {
    return (UsrrtRouteSvTable) sortTables.get(UsrrtRouteSvTable.SORT);
  }
  
  public UsrtDirectoryTable usrtDirectories() {
    return (UsrtDirectoryTable) sortTables.get(UsrtDirectoryTable.SORT);
  }
  
  public UsrtelDirectoryTable usrtelDirectories() {
    return (UsrtelDirectoryTable) sortTables.get(UsrtelDirectoryTable.SORT);
  }
  
  public WebrtcStackTable webrtcStacks() {
    return (WebrtcStackTable) sortTables.get(WebrtcStackTable.SORT);
  }
  
  public WebsocketStackTable websocketStacks() {
    return (WebsocketStackTable) sortTables.get(WebsocketStackTable.SORT);
  }
  
  public SippxStackTable sippxStacks() {
    return (SippxStackTable) sortTables.get(SippxStackTable.SORT);
  }
  
  public SipcapAgentTable sipcapAgents() {
    return (SipcapAgentTable) sortTables.get(SipcapAgentTable.SORT);
  }
  
  public InwsStackTable inwsStacks() {
    return (InwsStackTable) sortTables.get(InwsStackTable.SORT);
  }
  
  public StiShakenTable stiShakens() {
    return (StiShakenTable) sortTables.get(StiShakenTable.SORT);
  }
  
  public StiStirTable stiStirs() {
    return (StiStirTable) sortTables.get(StiStirTable.SORT);
  }
  
  public TelstiDomainTable telstiDomains() {
    return (TelstiDomainTable) sortTables.get(TelstiDomainTable.SORT);
  }
  
  public CdrhookClientTable cdrhookClients() {
    return (CdrhookClientTable) sortTables.get(CdrhookClientTable.SORT);
  }
  
  public AnStandbyMainTable anStandbyMains() {
    return (AnStandbyMainTable) sortTables.get(AnStandbyMainTable.SORT);
  }
  
  /**
   * Adding a known sort takes matching edits in five places: an accessor here, a registration in
   * each of the two Builder constructors, a Builder accessor and a branch in Builder.add. Leaving
   * out the copy-constructor registration makes newBuilder drop that sort, so the rebuilt table's
   * accessor returns null; leaving out the add branch sends such records to the unknown-sort
   * fallback, where the cast to CsUnknownObject fails.
   */
  public AnStandbyStandbyTable anStandbyStandbys() {
    return (AnStandbyStandbyTable) sortTables.get(AnStandbyStandbyTable.SORT);
  }
  
  
  /**
   * Walks this table's records in name order and keeps each name whose record also exists in other
   * under the same name and is equal to it. With A and B here, A unchanged in other, B changed and
   * C only in other, the result is {A}; records present only in other never appear.
   */
  public CsObjectRecordNameSet findUnmodifiedObjects(CsObjectTable other) {
    PbArguments.checkNotNull(other, "other");
    
    // The name-set builder is created on the first match only, so when no record is shared
    // unchanged the method returns the shared empty set without allocating.
    CsObjectRecordNameSet.Builder builder = null;
    
    for (Iterator<Map.Entry<CsObjectRecordName, CsObjectRecord<?>>> i = objects.entrySet().iterator(); i.hasNext();) {
      Map.Entry<CsObjectRecordName, CsObjectRecord<?>> entry = i.next();
      // The lookup uses the same name in other, so a record that moved to another name counts as
      // modified even if its content is unchanged.
      PbOptional<CsObjectRecord<?>> otherObject = other.getObject(entry.getKey());
      if (otherObject.isPresent() && entry.getValue().equals(otherObject.get())) {
        if (builder == null) {
          builder = CsObjectRecordNameSet.Builder.newInstance();
        }
        builder.add(entry.getKey());
      }
    }
    
    if (builder == null) {
      return CsObjectRecordNameSet.getEmptyInstance();
    } else {
      return builder.build();
    }
  }
  
  
  /**
   * Writes each record at the store address derived from its name, unless that name is in
   * unmodifiedObjects. includeDefaults, includePrivateData and variant are passed unchanged to
   * each record's own store method; only unmodifiedObjects is checked for null here.
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData, CsObjectRecordNameSet unmodifiedObjects,
      CsConfigurationVariant variant) {
    
    PbArguments.checkNotNull(unmodifiedObjects, "unmodifiedObjects");
    
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    
    for (CsObjectRecord<?> object : objects.values()) {
      // Names listed as unmodified are skipped here so that the loop below writes only an empty
      // store for them instead of the full record content.
      if (unmodifiedObjects.contains(object.getName())) {
        continue;
      }
      storeBuilder.setStore(object.getName().asStoreAddress(),
          object.store(includeDefaults, includePrivateData, variant));
    }
    
    // Every name in the set gets an empty store, whether or not this table holds a record for it.
    // With a set obtained from findUnmodifiedObjects(other), those are exactly the names of this
    // table whose record equals other's.
    for (CsObjectRecordName unmodifiedObject : unmodifiedObjects) {
      storeBuilder.setStore(unmodifiedObject.asStoreAddress(), PbStore.getEmptyInstance());
    }
    
    return storeBuilder.build();
  }
  
  
  public Builder newBuilder() {
    // Delegates to Builder.copyOf; the returned Builder has its own record map and its own sort
    // table builders, while this immutable table stays as it is.
    return Builder.copyOf(this);
  }
  
  
  @Override
  public int hashCode() {
    // hash doubles as the cache flag, with 0 meaning not yet computed. A table whose computed
    // value happens to be 0 recomputes on every call; the result is the same, only the caching is
    // lost.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Only the record values enter the hash, in name order; for two records with hash codes 5
      // and 7 the result is 31 * (31 * 1 + 5) + 7 = 1123. An empty table hashes to 1.
      for (CsObjectRecord<?> object : objects.values()) {
        result = prime * result + object.hashCode();
      }
      // The write is not synchronized; threads racing here each compute the same value from the
      // immutable record map and store that same value.
      this.hash = result;
    }
    return result;
  }
  
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CsObjectTable)) {
      return false;
    }
    final CsObjectTable other = (CsObjectTable) obj;
    
    // Cached hashes are compared only when both sides have computed one; differing non-zero values
    // show that the record maps differ without comparing them entry by entry.
    if ((hash != 0) && (other.hash != 0)) {
      if (hash != other.hash) {
        return false;
      }
    }
    
    // Equality rests only on the name-to-record maps; sortTables and unknownSortTables take no
    // part in it.
    if (!objects.equals(other.objects)) {
      return false;
    }
    
    return true;
  }
  
  
  @Override
  public String toString() {
    // Renders the store form without defaults or private data, with no names treated as unmodified
    // and with the XZWO variant, so the text shows stored content rather than object identity.
    return store(false, false, CsObjectRecordNameSet.getEmptyInstance(), CsConfigurationVariant.XZWO).toString();
  }
  
  
  
  
  // --
  // Classes
  // --
  
  
  /**
   * Builder for BidX xzwo configurations.
   */
  public static final class Builder implements Iterable<CsObjectRecord<?>> {
    
    // Internals ------------------------------------------------------------------------------------------------------
    
    final TreeMap<CsObjectRecordName, CsObjectRecord<?>> objects;
    
    
    // Methods
    
    public static Builder newInstance() {
      // Starts with no records but with one empty builder for every known sort; unknown-sort
      // builders appear only on demand through unknownObjects(sort).
      return new Builder();
    }
    
    
    public static Builder copyOf(CsObjectTable source) {
      // Used by CsObjectTable.newBuilder; the copy constructor calls every typed accessor of the
      // source, so the source must carry each known sort table, as any table built from a Builder
      // does.
      return new Builder(source);
    }
    
    
    public static Builder restore(PbStore store) {
      
      PbArguments.checkNotNull(store, "store");
      
      Builder builder = newInstance();
      
      // Entries are processed in the store's own order, and each restored record goes through add,
      // so the same routing by sort applies as for configurations assembled by hand.
      for (PbStore.Entry entry : store.entries()) {
        
        // Only entries holding a nested store describe a record; every other entry is passed over
        // without an error.
        if (!entry.hasStore()) {
          continue;
        }
        
        CsObjectRecord<?> object;
        
        try {
          // The record is restored under a name built from the entry address, so the store address
          // and the record name stay tied together as in store.
          object = CsObjectRecord.restoreWithFallback(CsObjectRecordName.newInstance(entry.getAddress()),
              entry.getStore());
        } catch (PbRestorationException exception) {
          // Objects that cannot be restored are skipped
          continue;
        }
        // Goes through add, so the record lands in the table builder for its sort or, for a sort
        // without a typed table, in an unknown-sort builder.
        builder.add(object);
      }
      
      return builder;
    }
    
    
    /**
     * Field initializers run before either constructor body, so both maps exist when the
     * constructors fill them even though they are declared further down. HashMap iteration order
     * is unspecified, and build hands the tables over in that order.
     */
    final HashMap<PbSort, CsSortObjectTable.Builder<?>> sortTableBuilders = new HashMap<>();
    /**
     * Builders for sorts without a typed table, created on demand by unknownObjects(sort); an
     * entry stays here while empty until packUnknownObjects, clearUnknownObjects or clear removes
     * it.
     */
    final HashMap<PbSort, CsUnknownObjectTable.Builder> unknownSortTableBuilders = new HashMap<>();
    
    
    @SuppressWarnings("unchecked")
    private Builder() {
      
      // Starts empty; the sort table builders registered below each receive this Builder, so they
      // work on the same Builder state as the methods of this class.
      this.objects = new TreeMap<>();
      
      // Registers all known sorts up front; the typed accessors and add rely on every one being
      // present, and clear empties these builders without unregistering them.
      this.sortTableBuilders.put(AnSiplbStackTable.SORT, AnSiplbStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(AnSiprtRouteTable.SORT, AnSiprtRouteTable.Builder.newInstance(this));
      this.sortTableBuilders.put(AnStandbyMasterTable.SORT, AnStandbyMasterTable.Builder.newInstance(this));
      this.sortTableBuilders.put(AnStandbySlaveTable.SORT, AnStandbySlaveTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CapicStackTable.SORT, CapicStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CapisDomainTable.SORT, CapisDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CapisStackTable.SORT, CapisStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CryX509StackTable.SORT, CryX509StackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CsConditionTable.SORT, CsConditionTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CsSchedulerTable.SORT, CsSchedulerTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CsStubTable.SORT, CsStubTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CsWrappedTable.SORT, CsWrappedTable.Builder.newInstance(this));
      this.sortTableBuilders.put(EvSmtpTable.SORT, EvSmtpTable.Builder.newInstance(this));
      this.sortTableBuilders.put(EvHttpTable.SORT, EvHttpTable.Builder.newInstance(this));
      this.sortTableBuilders.put(EvIpcTable.SORT, EvIpcTable.Builder.newInstance(this));
      this.sortTableBuilders.put(EvTable.SORT, EvTable.Builder.newInstance(this));
      this.sortTableBuilders.put(HttpClientTable.SORT, HttpClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(HttpServerTable.SORT, HttpServerTable.Builder.newInstance(this));
      this.sortTableBuilders.put(IceStackTable.SORT, IceStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InFilterTable.SORT, InFilterTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InMapStackTable.SORT, InMapStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InMapStaticStackTable.SORT, InMapStaticStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InNwStackTable.SORT, InNwStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InStackTable.SORT, InStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InQosStackTable.SORT, InQosStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InsStackTable.SORT, InsStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(IpcClientTable.SORT, IpcClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(IpcServerTable.SORT, IpcServerTable.Builder.newInstance(this));
      this.sortTableBuilders.put(LdapConnectionTable.SORT, LdapConnectionTable.Builder.newInstance(this));
      this.sortTableBuilders.put(LicLicenceTable.SORT, LicLicenceTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MediaDomainTable.SORT, MediaDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MediaPumpDomainTable.SORT, MediaPumpDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MiscTimeReporterTable.SORT, MiscTimeReporterTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MnsForwarderDomainTable.SORT, MnsForwarderDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MnsStackTable.SORT, MnsStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MnsTeamsDomainTable.SORT, MnsTeamsDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MsAudioProviderTable.SORT, MsAudioProviderTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MsfileProviderTable.SORT, MsfileProviderTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MsgraphClientTable.SORT, MsgraphClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MsProviderTable.SORT, MsProviderTable.Builder.newInstance(this));
      this.sortTableBuilders.put(MstelProviderTable.SORT, MstelProviderTable.Builder.newInstance(this));
      this.sortTableBuilders.put(NumvalrtTable.SORT, NumvalrtTable.Builder.newInstance(this));
      this.sortTableBuilders.put(OauthClientTable.SORT, OauthClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(ProvisioningServerTable.SORT, ProvisioningServerTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RecsiprecStackTable.SORT, RecsiprecStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RecStackTable.SORT, RecStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RecFileStackTable.SORT, RecFileStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RecmuxStackTable.SORT, RecmuxStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RecTelStackTable.SORT, RecTelStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(RestrtRouteSvTable.SORT, RestrtRouteSvTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipauthStackTable.SORT, SipauthStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SiplbStackTable.SORT, SiplbStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipregStackTable.SORT, SipregStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SiprtPlainRouteTable.SORT, SiprtPlainRouteTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SiprtRouteTable.SORT, SiprtRouteTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipstStackTable.SORT, SipstStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipuaRegistrationTable.SORT, SipuaRegistrationTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipuaStackTable.SORT, SipuaStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SmtpClientTable.SORT, SmtpClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SrvlbStackTable.SORT, SrvlbStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelcapicStackTable.SORT, TelcapicStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelcapisStackTable.SORT, TelcapisStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TeldtmfStackTable.SORT, TeldtmfStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelelinDomainTable.SORT, TelelinDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelelinStackTable.SORT, TelelinStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelfwStackTable.SORT, TelfwStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelmsStackTable.SORT, TelmsStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelpolStackTable.SORT, TelpolStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelRewriteDomainTable.SORT, TelRewriteDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelrtForwarderDomainTable.SORT, TelrtForwarderDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelrtStackTable.SORT, TelrtStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelrtRouteSvTable.SORT, TelrtRouteSvTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelsipregRegistrarTable.SORT, TelsipregRegistrarTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelsipregStackTable.SORT, TelsipregStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelsipStackTable.SORT, TelsipStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelStackTable.SORT, TelStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelteamsStackTable.SORT, TelteamsStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelteamsTenantTable.SORT, TelteamsTenantTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelucmaStackTable.SORT, TelucmaStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelwebrtcStackTable.SORT, TelwebrtcStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TrioFileTable.SORT, TrioFileTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TrioSplitTable.SORT, TrioSplitTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsraadDirectoryTable.SORT, UsraadDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsraggDirectoryTable.SORT, UsraggDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrdbDirectoryTable.SORT, UsrdbDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrDirectoryTable.SORT, UsrDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrldapDirectoryTable.SORT, UsrldapDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrrtRouteSvTable.SORT, UsrrtRouteSvTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrtDirectoryTable.SORT, UsrtDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(UsrtelDirectoryTable.SORT, UsrtelDirectoryTable.Builder.newInstance(this));
      this.sortTableBuilders.put(WebrtcStackTable.SORT, WebrtcStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(WebsocketStackTable.SORT, WebsocketStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SippxStackTable.SORT, SippxStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(SipcapAgentTable.SORT, SipcapAgentTable.Builder.newInstance(this));
      this.sortTableBuilders.put(InwsStackTable.SORT, InwsStackTable.Builder.newInstance(this));
      this.sortTableBuilders.put(StiShakenTable.SORT, StiShakenTable.Builder.newInstance(this));
      this.sortTableBuilders.put(StiStirTable.SORT, StiStirTable.Builder.newInstance(this));
      this.sortTableBuilders.put(TelstiDomainTable.SORT, TelstiDomainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(CdrhookClientTable.SORT, CdrhookClientTable.Builder.newInstance(this));
      this.sortTableBuilders.put(AnStandbyMainTable.SORT, AnStandbyMainTable.Builder.newInstance(this));
      this.sortTableBuilders.put(AnStandbyStandbyTable.SORT, AnStandbyStandbyTable.Builder.newInstance(this));
      
    }
    
    
    @SuppressWarnings("unchecked")
    private Builder(CsObjectTable source) {
      
      // From here on every typed accessor of the source is called, so each known sort must be
      // present in it; a missing one would return null and fail on newBuilder.
      PbArguments.checkNotNull(source, "source");
      
      // A new TreeMap filled from the immutable source map, so puts and removes on this Builder
      // leave the source table untouched.
      this.objects = new TreeMap<>(source.objects);
      
      // Each known table supplies its own builder bound to this Builder. This list must name the
      // same sorts as the one in the other constructor, otherwise a table built from the copy
      // lacks the omitted sort.
      this.sortTableBuilders.put(AnSiplbStackTable.SORT, source.anSiplbStacks().newBuilder(this));
      this.sortTableBuilders.put(AnSiprtRouteTable.SORT, source.anSiprtRoutes().newBuilder(this));
      this.sortTableBuilders.put(AnStandbyMasterTable.SORT, source.anStandbyMasters().newBuilder(this));
      this.sortTableBuilders.put(AnStandbySlaveTable.SORT, source.anStandbySlaves().newBuilder(this));
      this.sortTableBuilders.put(CapicStackTable.SORT, source.capicStacks().newBuilder(this));
      this.sortTableBuilders.put(CapisDomainTable.SORT, source.capisDomains().newBuilder(this));
      this.sortTableBuilders.put(CapisStackTable.SORT, source.capisStacks().newBuilder(this));
      this.sortTableBuilders.put(CryX509StackTable.SORT, source.cryX509Stacks().newBuilder(this));
      this.sortTableBuilders.put(CsConditionTable.SORT, source.csConditions().newBuilder(this));
      this.sortTableBuilders.put(CsSchedulerTable.SORT, source.csSchedulers().newBuilder(this));
      this.sortTableBuilders.put(CsStubTable.SORT, source.csStubs().newBuilder(this));
      this.sortTableBuilders.put(CsWrappedTable.SORT, source.csWrappeds().newBuilder(this));
      this.sortTableBuilders.put(EvSmtpTable.SORT, source.evSmtpTransports().newBuilder(this));
      this.sortTableBuilders.put(EvHttpTable.SORT, source.evHttpTransports().newBuilder(this));
      this.sortTableBuilders.put(EvIpcTable.SORT, source.evIpcTransports().newBuilder(this));
      this.sortTableBuilders.put(EvTable.SORT, source.evTransports().newBuilder(this));
      this.sortTableBuilders.put(HttpClientTable.SORT, source.httpClients().newBuilder(this));
      this.sortTableBuilders.put(HttpServerTable.SORT, source.httpServers().newBuilder(this));
      this.sortTableBuilders.put(IceStackTable.SORT, source.iceStacks().newBuilder(this));
      this.sortTableBuilders.put(InFilterTable.SORT, source.inFilters().newBuilder(this));
      this.sortTableBuilders.put(InMapStackTable.SORT, source.inMapStacks().newBuilder(this));
      this.sortTableBuilders.put(InMapStaticStackTable.SORT, source.inMapStaticStacks().newBuilder(this));
      this.sortTableBuilders.put(InNwStackTable.SORT, source.inNwStacks().newBuilder(this));
      this.sortTableBuilders.put(InStackTable.SORT, source.inStacks().newBuilder(this));
      this.sortTableBuilders.put(InQosStackTable.SORT, source.inQosStacks().newBuilder(this));
      this.sortTableBuilders.put(InsStackTable.SORT, source.insStacks().newBuilder(this));
      this.sortTableBuilders.put(IpcClientTable.SORT, source.ipcClients().newBuilder(this));
      this.sortTableBuilders.put(IpcServerTable.SORT, source.ipcServers().newBuilder(this));
      this.sortTableBuilders.put(LdapConnectionTable.SORT, source.ldapConnections().newBuilder(this));
      this.sortTableBuilders.put(LicLicenceTable.SORT, source.licLicences().newBuilder(this));
      this.sortTableBuilders.put(MediaDomainTable.SORT, source.mediaDomains().newBuilder(this));
      this.sortTableBuilders.put(MediaPumpDomainTable.SORT, source.mediaPumpDomains().newBuilder(this));
      this.sortTableBuilders.put(MiscTimeReporterTable.SORT, source.miscTimeReporters().newBuilder(this));
      this.sortTableBuilders.put(MnsForwarderDomainTable.SORT, source.mnsForwarderDomains().newBuilder(this));
      this.sortTableBuilders.put(MnsStackTable.SORT, source.mnsStacks().newBuilder(this));
      this.sortTableBuilders.put(MnsTeamsDomainTable.SORT, source.mnsTeamsDomains().newBuilder(this));
      this.sortTableBuilders.put(MsAudioProviderTable.SORT, source.msAudioProviders().newBuilder(this));
      this.sortTableBuilders.put(MsfileProviderTable.SORT, source.msfileProviders().newBuilder(this));
      this.sortTableBuilders.put(MsgraphClientTable.SORT, source.msgraphClients().newBuilder(this));
      this.sortTableBuilders.put(MsProviderTable.SORT, source.msProviders().newBuilder(this));
      this.sortTableBuilders.put(MstelProviderTable.SORT, source.mstelProviders().newBuilder(this));
      this.sortTableBuilders.put(NumvalrtTable.SORT, source.numvalrts().newBuilder(this));
      this.sortTableBuilders.put(OauthClientTable.SORT, source.oauthClients().newBuilder(this));
      this.sortTableBuilders.put(ProvisioningServerTable.SORT, source.provisioningServers().newBuilder(this));
      this.sortTableBuilders.put(RecsiprecStackTable.SORT, source.recsiprecStacks().newBuilder(this));
      this.sortTableBuilders.put(RecStackTable.SORT, source.recStacks().newBuilder(this));
      this.sortTableBuilders.put(RecFileStackTable.SORT, source.recFileStacks().newBuilder(this));
      this.sortTableBuilders.put(RecmuxStackTable.SORT, source.recmuxStacks().newBuilder(this));
      this.sortTableBuilders.put(RecTelStackTable.SORT, source.recTelStacks().newBuilder(this));
      this.sortTableBuilders.put(RestrtRouteSvTable.SORT, source.restrtRouteSvs().newBuilder(this));
      this.sortTableBuilders.put(SipauthStackTable.SORT, source.sipauthStacks().newBuilder(this));
      this.sortTableBuilders.put(SiplbStackTable.SORT, source.siplbStacks().newBuilder(this));
      this.sortTableBuilders.put(SipregStackTable.SORT, source.sipregStacks().newBuilder(this));
      this.sortTableBuilders.put(SiprtPlainRouteTable.SORT, source.siprtPlainRoutes().newBuilder(this));
      this.sortTableBuilders.put(SiprtRouteTable.SORT, source.siprtRoutes().newBuilder(this));
      this.sortTableBuilders.put(SipstStackTable.SORT, source.sipstStacks().newBuilder(this));
      this.sortTableBuilders.put(SipuaRegistrationTable.SORT, source.sipuaRegistrations().newBuilder(this));
      this.sortTableBuilders.put(SipuaStackTable.SORT, source.sipuaStacks().newBuilder(this));
      this.sortTableBuilders.put(SmtpClientTable.SORT, source.smtpClients().newBuilder(this));
      this.sortTableBuilders.put(SrvlbStackTable.SORT, source.srvlbStacks().newBuilder(this));
      this.sortTableBuilders.put(TelcapicStackTable.SORT, source.telcapicStacks().newBuilder(this));
      this.sortTableBuilders.put(TelcapisStackTable.SORT, source.telcapisStacks().newBuilder(this));
      this.sortTableBuilders.put(TeldtmfStackTable.SORT, source.teldtmfStacks().newBuilder(this));
      this.sortTableBuilders.put(TelelinDomainTable.SORT, source.telelinDomains().newBuilder(this));
      this.sortTableBuilders.put(TelelinStackTable.SORT, source.telelinStacks().newBuilder(this));
      this.sortTableBuilders.put(TelfwStackTable.SORT, source.telfwStacks().newBuilder(this));
      this.sortTableBuilders.put(TelmsStackTable.SORT, source.telmsStacks().newBuilder(this));
      this.sortTableBuilders.put(TelpolStackTable.SORT, source.telpolStacks().newBuilder(this));
      this.sortTableBuilders.put(TelRewriteDomainTable.SORT, source.telRewriteDomains().newBuilder(this));
      this.sortTableBuilders.put(TelrtForwarderDomainTable.SORT, source.telrtForwarderDomains().newBuilder(this));
      this.sortTableBuilders.put(TelrtStackTable.SORT, source.telrtStacks().newBuilder(this));
      this.sortTableBuilders.put(TelrtRouteSvTable.SORT, source.telrtRouteSvs().newBuilder(this));
      this.sortTableBuilders.put(TelsipregRegistrarTable.SORT, source.telsipregRegistrars().newBuilder(this));
      this.sortTableBuilders.put(TelsipregStackTable.SORT, source.telsipregStacks().newBuilder(this));
      this.sortTableBuilders.put(TelsipStackTable.SORT, source.telsipStacks().newBuilder(this));
      this.sortTableBuilders.put(TelStackTable.SORT, source.telStacks().newBuilder(this));
      this.sortTableBuilders.put(TelteamsStackTable.SORT, source.telteamsStacks().newBuilder(this));
      this.sortTableBuilders.put(TelteamsTenantTable.SORT, source.telteamsTenants().newBuilder(this));
      this.sortTableBuilders.put(TelucmaStackTable.SORT, source.telucmaStacks().newBuilder(this));
      this.sortTableBuilders.put(TelwebrtcStackTable.SORT, source.telwebrtcStacks().newBuilder(this));
      this.sortTableBuilders.put(TrioFileTable.SORT, source.trioFiles().newBuilder(this));
      this.sortTableBuilders.put(TrioSplitTable.SORT, source.trioSplits().newBuilder(this));
      this.sortTableBuilders.put(UsraadDirectoryTable.SORT, source.usraadDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsraggDirectoryTable.SORT, source.usraggDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsrdbDirectoryTable.SORT, source.usrdbDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsrDirectoryTable.SORT, source.usrDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsrldapDirectoryTable.SORT, source.usrldapDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsrrtRouteSvTable.SORT, source.usrrtRouteSvs().newBuilder(this));
      this.sortTableBuilders.put(UsrtDirectoryTable.SORT, source.usrtDirectories().newBuilder(this));
      this.sortTableBuilders.put(UsrtelDirectoryTable.SORT, source.usrtelDirectories().newBuilder(this));
      this.sortTableBuilders.put(WebrtcStackTable.SORT, source.webrtcStacks().newBuilder(this));
      this.sortTableBuilders.put(WebsocketStackTable.SORT, source.websocketStacks().newBuilder(this));
      this.sortTableBuilders.put(SippxStackTable.SORT, source.sippxStacks().newBuilder(this));
      this.sortTableBuilders.put(SipcapAgentTable.SORT, source.sipcapAgents().newBuilder(this));
      this.sortTableBuilders.put(InwsStackTable.SORT, source.inwsStacks().newBuilder(this));
      this.sortTableBuilders.put(StiShakenTable.SORT, source.stiShakens().newBuilder(this));
      this.sortTableBuilders.put(StiStirTable.SORT, source.stiStirs().newBuilder(this));
      this.sortTableBuilders.put(TelstiDomainTable.SORT, source.telstiDomains().newBuilder(this));
      this.sortTableBuilders.put(CdrhookClientTable.SORT, source.cdrhookClients().newBuilder(this));
      this.sortTableBuilders.put(AnStandbyMainTable.SORT, source.anStandbyMains().newBuilder(this));
      this.sortTableBuilders.put(AnStandbyStandbyTable.SORT, source.anStandbyStandbys().newBuilder(this));
      
      // Only unknown sorts that held records when the source was built exist there, so empty
      // unknown builders of an earlier Builder do not come back in the copy.
      for (Map.Entry<PbSort, CsUnknownObjectTable> entry : source.unknownSortTables.entrySet()) {
        this.unknownSortTableBuilders.put(entry.getKey(), entry.getValue().newBuilder(this));
      }
    }
    
    
    /**
     * The validator rejects names this Builder already holds, so the returned name is free at the
     * time of the call. Nothing is reserved: two calls without an add in between may return the
     * same name. The comment argument serves as the display name.
     */
    public final CsObjectRecordName newUniqueName(String comment, PbSort sort) {
      return CsObjectRecordName.fromDisplayNameAndSort(comment, sort, new CsObjectRecordName.NameValidator() {
        @Override
        public boolean isValid(CsObjectRecordName name) {
          return !contains(name);
        }
      });
    }
    
    
    public CsSortObjectTable.Builder<?> sortTable(PbSort sort) {
      
      PbArguments.checkNotNull(sort, "sort");
      
      // Falls back to unknownObjects(sort), which creates and registers an empty unknown builder
      // when none exists. This never returns null, and a mistyped sort leaves an empty entry
      // behind; build drops that entry as long as it stays empty.
      CsSortObjectTable.Builder<?> result = sortTableBuilders.get(sort);
      if (result == null) {
        result = unknownObjects(sort);
      }
      return result;
    }
    
    
    public CsSortObjectTable.Builder<?> sortTable(String sort) {
      // The string goes through PbSort.newInstance, with the same create-on-demand side effect for
      // sorts that have no table yet.
      return sortTable(PbSort.newInstance(sort));
    }
    
    
    public boolean hasUnknownObjects(PbSort sort) {
      PbArguments.checkNotNull(sort, "sort");
      
      // True once a builder for the sort exists, even when it holds no records; packUnknownObjects
      // removes such empty entries, after which this returns false for them.
      return unknownSortTableBuilders.containsKey(sort);
    }
    
    
    public CsUnknownObjectTable.Builder unknownObjects(PbSort sort) {
      
      PbArguments.checkNotNull(sort, "sort");
      
      // Lazily creates and registers the builder for this sort; later calls return the same
      // instance. The check does not consult sortTableBuilders, so a known sort passed here gets
      // an unknown-sort builder of its own next to the typed one.
      CsUnknownObjectTable.Builder result = unknownSortTableBuilders.get(sort);
      if (result == null) {
        result = CsUnknownObjectTable.Builder.newInstance(this, sort);
        unknownSortTableBuilders.put(sort, result);
      }
      return result;
    }
    
    
    public CsUnknownObjectTable.Builder unknownObjects(String sort) {
      // Wraps the string with PbSort.newInstance and shares the create-on-demand behaviour of the
      // PbSort overload.
      return unknownObjects(PbSort.newInstance(sort));
    }
    
    
    /**
     * Inside Builder the name UnknownObjectsIterator resolves to Builder's own inner class, which
     * supports remove, not to the read-only class of the same name in CsObjectTable.
     */
    public Iterable<CsUnknownObject> unknownObjects() {
      return new Iterable<CsUnknownObject>() {
        
        @Override
        public Iterator<CsUnknownObject> iterator() {
          return new UnknownObjectsIterator();
        }
        
      };
    }
    
    
    
    /**
     * Same lookup-and-cast pattern as the table's accessors, but it returns the live builder
     * registered by the constructor, so records added through it land in this Builder.
     */
    public AnSiplbStackTable.Builder anSiplbStacks() {
      return (AnSiplbStackTable.Builder) sortTableBuilders.get(AnSiplbStackTable.SORT);
    }
    
    public AnSiprtRouteTable.Builder anSiprtRoutes() {
      return (AnSiprtRouteTable.Builder) sortTableBuilders.get(AnSiprtRouteTable.SORT);
    }
    
    public AnStandbyMasterTable.Builder anStandbyMasters() {
      return (AnStandbyMasterTable.Builder) sortTableBuilders.get(AnStandbyMasterTable.SORT);
    }
    
    public AnStandbySlaveTable.Builder anStandbySlaves() {
      return (AnStandbySlaveTable.Builder) sortTableBuilders.get(AnStandbySlaveTable.SORT);
    }
    
    public CapicStackTable.Builder capicStacks() {
      return (CapicStackTable.Builder) sortTableBuilders.get(CapicStackTable.SORT);
    }
    
    public CapisDomainTable.Builder capisDomains() {
      return (CapisDomainTable.Builder) sortTableBuilders.get(CapisDomainTable.SORT);
    }
    
    public CapisStackTable.Builder capisStacks() {
      return (CapisStackTable.Builder) sortTableBuilders.get(CapisStackTable.SORT);
    }
    
    public CryX509StackTable.Builder cryX509Stacks() {
      return (CryX509StackTable.Builder) sortTableBuilders.get(CryX509StackTable.SORT);
    }
    
    public CsConditionTable.Builder csConditions() {
      return (CsConditionTable.Builder) sortTableBuilders.get(CsConditionTable.SORT);
    }
    
    public CsSchedulerTable.Builder csSchedulers() {
      return (CsSchedulerTable.Builder) sortTableBuilders.get(CsSchedulerTable.SORT);
    }
    
    public CsStubTable.Builder csStubs() {
      return (CsStubTable.Builder) sortTableBuilders.get(CsStubTable.SORT);
    }
    
    public CsWrappedTable.Builder csWrappeds() {
      return (CsWrappedTable.Builder) sortTableBuilders.get(CsWrappedTable.SORT);
    }
    
    public EvSmtpTable.Builder evSmtpTransports() {
      // Unlike the table-side accessor, this looks up EvSmtpTable.SORT, the same key both
      // constructors register.
      return (EvSmtpTable.Builder) sortTableBuilders.get(EvSmtpTable.SORT);
    }
    
    public EvHttpTable.Builder evHttpTransports() {
      return (EvHttpTable.Builder) sortTableBuilders.get(EvHttpTable.SORT);
    }
    
    public EvIpcTable.Builder evIpcTransports() {
      return (EvIpcTable.Builder) sortTableBuilders.get(EvIpcTable.SORT);
    }
    
    public EvTable.Builder evTransports() {
      return (EvTable.Builder) sortTableBuilders.get(EvTable.SORT);
    }
    
    public HttpClientTable.Builder httpClients() {
      return (HttpClientTable.Builder) sortTableBuilders.get(HttpClientTable.SORT);
    }
    
    public HttpServerTable.Builder httpServers() {
      return (HttpServerTable.Builder) sortTableBuilders.get(HttpServerTable.SORT);
    }
    
    public IceStackTable.Builder iceStacks() {
      return (IceStackTable.Builder) sortTableBuilders.get(IceStackTable.SORT);
    }
    
    public InFilterTable.Builder inFilters() {
      return (InFilterTable.Builder) sortTableBuilders.get(InFilterTable.SORT);
    }
    
    public InMapStackTable.Builder inMapStacks() {
      return (InMapStackTable.Builder) sortTableBuilders.get(InMapStackTable.SORT);
    }
    
    public InMapStaticStackTable.Builder inMapStaticStacks() {
      return (InMapStaticStackTable.Builder) sortTableBuilders.get(InMapStaticStackTable.SORT);
    }
    
    public InNwStackTable.Builder inNwStacks() {
      return (InNwStackTable.Builder) sortTableBuilders.get(InNwStackTable.SORT);
    }
    
    public InStackTable.Builder inStacks() {
      return (InStackTable.Builder) sortTableBuilders.get(InStackTable.SORT);
    }
    
    public InQosStackTable.Builder inQosStacks() {
      return (InQosStackTable.Builder) sortTableBuilders.get(InQosStackTable.SORT);
    }
    
    public InsStackTable.Builder insStacks() {
      return (InsStackTable.Builder) sortTableBuilders.get(InsStackTable.SORT);
    }
    
    public IpcClientTable.Builder ipcClients() {
      return (IpcClientTable.Builder) sortTableBuilders.get(IpcClientTable.SORT);
    }
    
    public IpcServerTable.Builder ipcServers() {
      return (IpcServerTable.Builder) sortTableBuilders.get(IpcServerTable.SORT);
    }
    
    public LdapConnectionTable.Builder ldapConnections() {
      return (LdapConnectionTable.Builder) sortTableBuilders.get(LdapConnectionTable.SORT);
    }
    
    public LicLicenceTable.Builder licLicences() {
      return (LicLicenceTable.Builder) sortTableBuilders.get(LicLicenceTable.SORT);
    }
    
    public MediaDomainTable.Builder mediaDomains() {
      return (MediaDomainTable.Builder) sortTableBuilders.get(MediaDomainTable.SORT);
    }
    
    public MediaPumpDomainTable.Builder mediaPumpDomains() {
      return (MediaPumpDomainTable.Builder) sortTableBuilders.get(MediaPumpDomainTable.SORT);
    }
    
    public MiscTimeReporterTable.Builder miscTimeReporters() {
      return (MiscTimeReporterTable.Builder) sortTableBuilders.get(MiscTimeReporterTable.SORT);
    }
    
    public MnsForwarderDomainTable.Builder mnsForwarderDomains() {
      return (MnsForwarderDomainTable.Builder) sortTableBuilders.get(MnsForwarderDomainTable.SORT);
    }
    
    public MnsStackTable.Builder mnsStacks() {
      return (MnsStackTable.Builder) sortTableBuilders.get(MnsStackTable.SORT);
    }
    
    public MnsTeamsDomainTable.Builder mnsTeamsDomains() {
      return (MnsTeamsDomainTable.Builder) sortTableBuilders.get(MnsTeamsDomainTable.SORT);
    }
    
    public MsAudioProviderTable.Builder msAudioProviders() {
      return (MsAudioProviderTable.Builder) sortTableBuilders.get(MsAudioProviderTable.SORT);
    }
    
    public MsfileProviderTable.Builder msfileProviders() {
      return (MsfileProviderTable.Builder) sortTableBuilders.get(MsfileProviderTable.SORT);
    }
    
    public MsgraphClientTable.Builder msgraphClients() {
      return (MsgraphClientTable.Builder) sortTableBuilders.get(MsgraphClientTable.SORT);
    }
    
    public MsProviderTable.Builder msProviders() {
      return (MsProviderTable.Builder) sortTableBuilders.get(MsProviderTable.SORT);
    }
    
    public MstelProviderTable.Builder mstelProviders() {
      return (MstelProviderTable.Builder) sortTableBuilders.get(MstelProviderTable.SORT);
    }
    
    public NumvalrtTable.Builder numvalrts() {
      return (NumvalrtTable.Builder) sortTableBuilders.get(NumvalrtTable.SORT);
    }
    
    public OauthClientTable.Builder oauthClients() {
      return (OauthClientTable.Builder) sortTableBuilders.get(OauthClientTable.SORT);
    }
    
    public ProvisioningServerTable.Builder provisioningServers() {
      return (ProvisioningServerTable.Builder) sortTableBuilders.get(ProvisioningServerTable.SORT);
    }
    
    public RecsiprecStackTable.Builder recsiprecStacks() {
      return (RecsiprecStackTable.Builder) sortTableBuilders.get(RecsiprecStackTable.SORT);
    }
    
    public RecStackTable.Builder recStacks() {
      return (RecStackTable.Builder) sortTableBuilders.get(RecStackTable.SORT);
    }
    
    public RecFileStackTable.Builder recFileStacks() {
      return (RecFileStackTable.Builder) sortTableBuilders.get(RecFileStackTable.SORT);
    }
    
    public RecmuxStackTable.Builder recmuxStacks() {
      return (RecmuxStackTable.Builder) sortTableBuilders.get(RecmuxStackTable.SORT);
    }
    
    public RecTelStackTable.Builder recTelStacks() {
      return (RecTelStackTable.Builder) sortTableBuilders.get(RecTelStackTable.SORT);
    }
    
    public RestrtRouteSvTable.Builder restrtRouteSvs() {
      return (RestrtRouteSvTable.Builder) sortTableBuilders.get(RestrtRouteSvTable.SORT);
    }
    
    public SipauthStackTable.Builder sipauthStacks() {
      return (SipauthStackTable.Builder) sortTableBuilders.get(SipauthStackTable.SORT);
    }
    
    public SiplbStackTable.Builder siplbStacks() {
      return (SiplbStackTable.Builder) sortTableBuilders.get(SiplbStackTable.SORT);
    }
    
    public SipregStackTable.Builder sipregStacks() {
      return (SipregStackTable.Builder) sortTableBuilders.get(SipregStackTable.SORT);
    }
    
    public SiprtPlainRouteTable.Builder siprtPlainRoutes() {
      return (SiprtPlainRouteTable.Builder) sortTableBuilders.get(SiprtPlainRouteTable.SORT);
    }
    
    public SiprtRouteTable.Builder siprtRoutes() {
      return (SiprtRouteTable.Builder) sortTableBuilders.get(SiprtRouteTable.SORT);
    }
    
    public SipstStackTable.Builder sipstStacks() {
      return (SipstStackTable.Builder) sortTableBuilders.get(SipstStackTable.SORT);
    }
    
    public SipuaRegistrationTable.Builder sipuaRegistrations() {
      return (SipuaRegistrationTable.Builder) sortTableBuilders.get(SipuaRegistrationTable.SORT);
    }
    
    public SipuaStackTable.Builder sipuaStacks() {
      return (SipuaStackTable.Builder) sortTableBuilders.get(SipuaStackTable.SORT);
    }
    
    public SmtpClientTable.Builder smtpClients() {
      return (SmtpClientTable.Builder) sortTableBuilders.get(SmtpClientTable.SORT);
    }
    
    public SrvlbStackTable.Builder srvlbStacks() {
      return (SrvlbStackTable.Builder) sortTableBuilders.get(SrvlbStackTable.SORT);
    }
    
    public TelcapicStackTable.Builder telcapicStacks() {
      return (TelcapicStackTable.Builder) sortTableBuilders.get(TelcapicStackTable.SORT);
    }
    
    public TelcapisStackTable.Builder telcapisStacks() {
      return (TelcapisStackTable.Builder) sortTableBuilders.get(TelcapisStackTable.SORT);
    }
    
    public TeldtmfStackTable.Builder teldtmfStacks() {
      return (TeldtmfStackTable.Builder) sortTableBuilders.get(TeldtmfStackTable.SORT);
    }
    
    public TelelinDomainTable.Builder telelinDomains() {
      return (TelelinDomainTable.Builder) sortTableBuilders.get(TelelinDomainTable.SORT);
    }
    
    public TelelinStackTable.Builder telelinStacks() {
      return (TelelinStackTable.Builder) sortTableBuilders.get(TelelinStackTable.SORT);
    }
    
    public TelfwStackTable.Builder telfwStacks() {
      return (TelfwStackTable.Builder) sortTableBuilders.get(TelfwStackTable.SORT);
    }
    
    public TelmsStackTable.Builder telmsStacks() {
      return (TelmsStackTable.Builder) sortTableBuilders.get(TelmsStackTable.SORT);
    }
    
    public TelpolStackTable.Builder telpolStacks() {
      return (TelpolStackTable.Builder) sortTableBuilders.get(TelpolStackTable.SORT);
    }
    
    public TelRewriteDomainTable.Builder telRewriteDomains() {
      return (TelRewriteDomainTable.Builder) sortTableBuilders.get(TelRewriteDomainTable.SORT);
    }
    
    public TelrtForwarderDomainTable.Builder telrtForwarderDomains() {
      return (TelrtForwarderDomainTable.Builder) sortTableBuilders.get(TelrtForwarderDomainTable.SORT);
    }
    
    public TelrtStackTable.Builder telrtStacks() {
      return (TelrtStackTable.Builder) sortTableBuilders.get(TelrtStackTable.SORT);
    }
    
    public TelrtRouteSvTable.Builder telrtRouteSvs() {
      return (TelrtRouteSvTable.Builder) sortTableBuilders.get(TelrtRouteSvTable.SORT);
    }
    
    public TelsipregRegistrarTable.Builder telsipregRegistrars() {
      return (TelsipregRegistrarTable.Builder) sortTableBuilders.get(TelsipregRegistrarTable.SORT);
    }
    
    public TelsipregStackTable.Builder telsipregStacks() {
      return (TelsipregStackTable.Builder) sortTableBuilders.get(TelsipregStackTable.SORT);
    }
    
    public TelsipStackTable.Builder telsipStacks() {
      return (TelsipStackTable.Builder) sortTableBuilders.get(TelsipStackTable.SORT);
    }
    
    public TelStackTable.Builder telStacks() {
      return (TelStackTable.Builder) sortTableBuilders.get(TelStackTable.SORT);
    }
    
    public TelteamsStackTable.Builder telteamsStacks() {
      return (TelteamsStackTable.Builder) sortTableBuilders.get(TelteamsStackTable.SORT);
    }
    
    public TelteamsTenantTable.Builder telteamsTenants() {
      return (TelteamsTenantTable.Builder) sortTableBuilders.get(TelteamsTenantTable.SORT);
    }
    
    public TelucmaStackTable.Builder telucmaStacks() {
      return (TelucmaStackTable.Builder) sortTableBuilders.get(TelucmaStackTable.SORT);
    }
    
    public TelwebrtcStackTable.Builder telwebrtcStacks() {
      return (TelwebrtcStackTable.Builder) sortTableBuilders.get(TelwebrtcStackTable.SORT);
    }
    
    public TrioFileTable.Builder trioFiles() {
      return (TrioFileTable.Builder) sortTableBuilders.get(TrioFileTable.SORT);
    }
    
    public TrioSplitTable.Builder trioSplits() {
      return (TrioSplitTable.Builder) sortTableBuilders.get(TrioSplitTable.SORT);
    }
    
    public UsraadDirectoryTable.Builder usraadDirectories() {
      return (UsraadDirectoryTable.Builder) sortTableBuilders.get(UsraadDirectoryTable.SORT);
    }
    
    public UsraggDirectoryTable.Builder usraggDirectories() {
      return (UsraggDirectoryTable.Builder) sortTableBuilders.get(UsraggDirectoryTable.SORT);
    }
    
    public UsrdbDirectoryTable.Builder usrdbDirectories() {
      return (UsrdbDirectoryTable.Builder) sortTableBuilders.get(UsrdbDirectoryTable.SORT);
    }
    
    public UsrDirectoryTable.Builder usrDirectories() {
      return (UsrDirectoryTable.Builder) sortTableBuilders.get(UsrDirectoryTable.SORT);
    }
    
    public UsrldapDirectoryTable.Builder usrldapDirectories() {
      return (UsrldapDirectoryTable.Builder) sortTableBuilders.get(UsrldapDirectoryTable.SORT);
    }
    
    public UsrrtRouteSvTable.Builder usrrtRouteSvs() {
      return (UsrrtRouteSvTable.Builder) sortTableBuilders.get(UsrrtRouteSvTable.SORT);
    }
    
    public UsrtDirectoryTable.Builder usrtDirectories() {
      return (UsrtDirectoryTable.Builder) sortTableBuilders.get(UsrtDirectoryTable.SORT);
    }
    
    public UsrtelDirectoryTable.Builder usrtelDirectories() {
      return (UsrtelDirectoryTable.Builder) sortTableBuilders.get(UsrtelDirectoryTable.SORT);
    }
    
    public WebrtcStackTable.Builder webrtcStacks() {
      return (WebrtcStackTable.Builder) sortTableBuilders.get(WebrtcStackTable.SORT);
    }
    
    public WebsocketStackTable.Builder websocketStacks() {
      return (WebsocketStackTable.Builder) sortTableBuilders.get(WebsocketStackTable.SORT);
    }
    
    public SippxStackTable.Builder sippxStacks() {
      return (SippxStackTable.Builder) sortTableBuilders.get(SippxStackTable.SORT);
    }
    
    public SipcapAgentTable.Builder sipcapAgents() {
      return (SipcapAgentTable.Builder) sortTableBuilders.get(SipcapAgentTable.SORT);
    }
    
    public InwsStackTable.Builder inwsStacks() {
      return (InwsStackTable.Builder) sortTableBuilders.get(InwsStackTable.SORT);
    }
    
    public StiShakenTable.Builder stiShakens() {
      return (StiShakenTable.Builder) sortTableBuilders.get(StiShakenTable.SORT);
    }
    
    public StiStirTable.Builder stiStirs() {
      return (StiStirTable.Builder) sortTableBuilders.get(StiStirTable.SORT);
    }
    
    public TelstiDomainTable.Builder telstiDomains() {
      return (TelstiDomainTable.Builder) sortTableBuilders.get(TelstiDomainTable.SORT);
    }
    
    public CdrhookClientTable.Builder cdrhookClients() {
      return (CdrhookClientTable.Builder) sortTableBuilders.get(CdrhookClientTable.SORT);
    }
    
    public AnStandbyMainTable.Builder anStandbyMains() {
      return (AnStandbyMainTable.Builder) sortTableBuilders.get(AnStandbyMainTable.SORT);
    }
    
    public AnStandbyStandbyTable.Builder anStandbyStandbys() {
      return (AnStandbyStandbyTable.Builder) sortTableBuilders.get(AnStandbyStandbyTable.SORT);
    }
    
    
    public boolean isEmpty() {
      // Checks the shared record map, so records of unknown sorts count as well.
      return objects.isEmpty();
    }
    
    
    public int size() {
      // Counts every record in the shared map, known and unknown sorts alike.
      return objects.size();
    }
    
    
    @Override
    public Iterator<CsObjectRecord<?>> iterator() {
      // Walks the live TreeMap in name order. Changing the builder structurally during the walk
      // makes the TreeMap iterator fail with ConcurrentModificationException, which is why the
      // rename loops below work on a copied list.
      return ImmutableIterator.newInstance(objects.values().iterator());
    }
    
    
    public boolean contains(CsObjectRecordName name) {
      PbArguments.checkNotNull(name, "name");
      
      return objects.containsKey(name);
    }
    
    
    public boolean contains(CsObjectRecord<?> object) {
      PbArguments.checkNotNull(object, "object");
      
      // Linear scan with equals over every record, as in the table version.
      return objects.containsValue(object);
    }
    
    
    public boolean contains(PbOptional<CsObjectRecordName> name) {
      PbArguments.checkNotNull(name, "name");
      
      // An empty optional name reports false without any lookup.
      if (name.isPresent()) {
        return contains(name.get());
      } else {
        return false;
      }
    }
    
    
    public boolean containsComment(String comment) {
      // Same scan as the table version, run over the live map, so the answer reflects the records
      // held at the moment of the call.
      return CsObjectTable.containsComment(this.objects, comment);
    }
    
    
    public boolean containsCommentIgnoreCase(String comment) {
      return CsObjectTable.containsCommentIgnoreCase(this.objects, comment);
    }
    
    
    public PbOptional<CsObjectRecord<?>> get(CsObjectRecordName name) {
      PbArguments.checkNotNull(name, "name");
      
      // Builder-side lookup by name; unlike a table built earlier, this sees records added or
      // renamed since.
      return PbOptional.ofNullable(objects.get(name));
    }
    
    
    public final PbOptional<CsObjectRecord<?>> get(PbOptional<CsObjectRecordName> name) {
      PbArguments.checkNotNull(name, "name");
      
      // An empty optional name gives an empty result without any lookup.
      if (name.isPresent()) {
        return get(name.get());
      } else {
        return PbOptional.empty();
      }
    }
    
    
    /**
     * Returns a live iterable: each iterator is created from the key set at that moment, so names
     * added later show up in later walks.
     */
    public Iterable<CsObjectRecordName> names() {
      return new Iterable<CsObjectRecordName>() {
        
        @Override
        public Iterator<CsObjectRecordName> iterator() {
          return ImmutableIterator.newInstance(objects.keySet().iterator());
        }
        
      };
    }
    
    
    /**
     * Copies the names at call time; later edits to the Builder do not change the returned set.
     */
    public CsObjectRecordNameSet namesSet() {
      return CsObjectRecordNameSet.copyOf(objects.keySet());
    }
    
    
    public CsObjectRecordNameSet.Builder namesSetBuilder() {
      return CsObjectRecordNameSet.Builder.copyOf(objects.keySet());
    }
    
    
    
    /**
     * Adds an object to this BidX xzwo configuration.
     * 
     * @param object Object to be added (not {@code null})
     * 
     * @throws NullPointerException If the object argument is {@code null}
     * @throws IllegalArgumentException If the {@code name} field is not set in the {@code object} argument
     * @throws CsObjectNamingCollisionException If {@code object}'s name is already used for another object in the BidX
     *         xzwo configuration
     */
    public void add(CsObjectRecord<?> object) {
      
      // A null record is rejected before any sort is compared.
      PbArguments.checkNotNull(object, "object");
      
      // Sort constants are compared one by one in a fixed order and the first match wins. Each
      // branch casts to the record class for that sort, so a record reporting a known sort but
      // built as another class fails with ClassCastException before anything is stored.
      if (AnSiplbStackTable.SORT.equals(object.getSort())) {
        anSiplbStacks().add((AnSiplbStack) object);
        return;
      }
      
      if (AnSiprtRouteTable.SORT.equals(object.getSort())) {
        anSiprtRoutes().add((AnSiprtRoute) object);
        return;
      }
      
      if (AnStandbyMasterTable.SORT.equals(object.getSort())) {
        anStandbyMasters().add((AnStandbyMaster) object);
        return;
      }
      
      if (AnStandbySlaveTable.SORT.equals(object.getSort())) {
        anStandbySlaves().add((AnStandbySlave) object);
        return;
      }
      
      if (CapicStackTable.SORT.equals(object.getSort())) {
        capicStacks().add((CapicStack) object);
        return;
      }
      
      if (CapisDomainTable.SORT.equals(object.getSort())) {
        capisDomains().add((CapisDomain) object);
        return;
      }
      
      if (CapisStackTable.SORT.equals(object.getSort())) {
        capisStacks().add((CapisStack) object);
        return;
      }
      
      if (CryX509StackTable.SORT.equals(object.getSort())) {
        cryX509Stacks().add((CryX509Stack) object);
        return;
      }
      
      if (CsConditionTable.SORT.equals(object.getSort())) {
        csConditions().add((CsCondition) object);
        return;
      }
      
      if (CsSchedulerTable.SORT.equals(object.getSort())) {
        csSchedulers().add((CsScheduler) object);
        return;
      }
      
      if (CsStubTable.SORT.equals(object.getSort())) {
        csStubs().add((CsStub) object);
        return;
      }
      
      if (CsWrappedTable.SORT.equals(object.getSort())) {
        csWrappeds().add((CsWrapped) object);
        return;
      }
      
      if (EvSmtpTable.SORT.equals(object.getSort())) {
        evSmtpTransports().add((EvSmtp) object);
        return;
      }
      
      if (EvHttpTable.SORT.equals(object.getSort())) {
        evHttpTransports().add((EvHttp) object);
        return;
      }
      
      if (EvIpcTable.SORT.equals(object.getSort())) {
        evIpcTransports().add((EvIpc) object);
        return;
      }
      
      if (EvTable.SORT.equals(object.getSort())) {
        evTransports().add((Ev) object);
        return;
      }
      
      if (HttpClientTable.SORT.equals(object.getSort())) {
        httpClients().add((HttpClient) object);
        return;
      }
      
      if (HttpServerTable.SORT.equals(object.getSort())) {
        httpServers().add((HttpServer) object);
        return;
      }
      
      if (IceStackTable.SORT.equals(object.getSort())) {
        iceStacks().add((IceStack) object);
        return;
      }
      
      if (InFilterTable.SORT.equals(object.getSort())) {
        inFilters().add((InFilter) object);
        return;
      }
      
      if (InMapStackTable.SORT.equals(object.getSort())) {
        inMapStacks().add((InMapStack) object);
        return;
      }
      
      if (InMapStaticStackTable.SORT.equals(object.getSort())) {
        inMapStaticStacks().add((InMapStaticStack) object);
        return;
      }
      
      if (InNwStackTable.SORT.equals(object.getSort())) {
        inNwStacks().add((InNwStack) object);
        return;
      }
      
      if (InStackTable.SORT.equals(object.getSort())) {
        inStacks().add((InStack) object);
        return;
      }
      
      if (InQosStackTable.SORT.equals(object.getSort())) {
        inQosStacks().add((InQosStack) object);
        return;
      }
      
      if (InsStackTable.SORT.equals(object.getSort())) {
        insStacks().add((InsStack) object);
        return;
      }
      
      if (IpcClientTable.SORT.equals(object.getSort())) {
        ipcClients().add((IpcClient) object);
        return;
      }
      
      if (IpcServerTable.SORT.equals(object.getSort())) {
        ipcServers().add((IpcServer) object);
        return;
      }
      
      if (LdapConnectionTable.SORT.equals(object.getSort())) {
        ldapConnections().add((LdapConnection) object);
        return;
      }
      
      if (LicLicenceTable.SORT.equals(object.getSort())) {
        licLicences().add((LicLicence) object);
        return;
      }
      
      if (MediaDomainTable.SORT.equals(object.getSort())) {
        mediaDomains().add((MediaDomain) object);
        return;
      }
      
      if (MediaPumpDomainTable.SORT.equals(object.getSort())) {
        mediaPumpDomains().add((MediaPumpDomain) object);
        return;
      }
      
      if (MiscTimeReporterTable.SORT.equals(object.getSort())) {
        miscTimeReporters().add((MiscTimeReporter) object);
        return;
      }
      
      if (MnsForwarderDomainTable.SORT.equals(object.getSort())) {
        mnsForwarderDomains().add((MnsForwarderDomain) object);
        return;
      }
      
      if (MnsStackTable.SORT.equals(object.getSort())) {
        mnsStacks().add((MnsStack) object);
        return;
      }
      
      if (MnsTeamsDomainTable.SORT.equals(object.getSort())) {
        mnsTeamsDomains().add((MnsTeamsDomain) object);
        return;
      }
      
      if (MsAudioProviderTable.SORT.equals(object.getSort())) {
        msAudioProviders().add((MsAudioProvider) object);
        return;
      }
      
      if (MsfileProviderTable.SORT.equals(object.getSort())) {
        msfileProviders().add((MsfileProvider) object);
        return;
      }
      
      if (MsgraphClientTable.SORT.equals(object.getSort())) {
        msgraphClients().add((MsgraphClient) object);
        return;
      }
      
      if (MsProviderTable.SORT.equals(object.getSort())) {
        msProviders().add((MsProvider) object);
        return;
      }
      
      if (MstelProviderTable.SORT.equals(object.getSort())) {
        mstelProviders().add((MstelProvider) object);
        return;
      }
      
      if (NumvalrtTable.SORT.equals(object.getSort())) {
        numvalrts().add((Numvalrt) object);
        return;
      }
      
      if (OauthClientTable.SORT.equals(object.getSort())) {
        oauthClients().add((OauthClient) object);
        return;
      }
      
      if (ProvisioningServerTable.SORT.equals(object.getSort())) {
        provisioningServers().add((ProvisioningServer) object);
        return;
      }
      
      if (RecsiprecStackTable.SORT.equals(object.getSort())) {
        recsiprecStacks().add((RecsiprecStack) object);
        return;
      }
      
      if (RecStackTable.SORT.equals(object.getSort())) {
        recStacks().add((RecStack) object);
        return;
      }
      
      if (RecTelStackTable.SORT.equals(object.getSort())) {
        recTelStacks().add((RecTelStack) object);
        return;
      }
      
      if (RecFileStackTable.SORT.equals(object.getSort())) {
        recFileStacks().add((RecFileStack) object);
        return;
      }
      
      if (RecmuxStackTable.SORT.equals(object.getSort())) {
        recmuxStacks().add((RecmuxStack) object);
        return;
      }
      
      if (RestrtRouteSvTable.SORT.equals(object.getSort())) {
        restrtRouteSvs().add((RestrtRouteSv) object);
        return;
      }
      
      if (SipauthStackTable.SORT.equals(object.getSort())) {
        sipauthStacks().add((SipauthStack) object);
        return;
      }
      
      if (SiplbStackTable.SORT.equals(object.getSort())) {
        siplbStacks().add((SiplbStack) object);
        return;
      }
      
      if (SipregStackTable.SORT.equals(object.getSort())) {
        sipregStacks().add((SipregStack) object);
        return;
      }
      
      if (SiprtPlainRouteTable.SORT.equals(object.getSort())) {
        siprtPlainRoutes().add((SiprtPlainRoute) object);
        return;
      }
      
      if (SiprtRouteTable.SORT.equals(object.getSort())) {
        siprtRoutes().add((SiprtRoute) object);
        return;
      }
      
      if (SipstStackTable.SORT.equals(object.getSort())) {
        sipstStacks().add((SipstStack) object);
        return;
      }
      
      if (SipuaRegistrationTable.SORT.equals(object.getSort())) {
        sipuaRegistrations().add((SipuaRegistration) object);
        return;
      }
      
      if (SipuaStackTable.SORT.equals(object.getSort())) {
        sipuaStacks().add((SipuaStack) object);
        return;
      }
      
      if (SmtpClientTable.SORT.equals(object.getSort())) {
        smtpClients().add((SmtpClient) object);
        return;
      }
      
      if (SrvlbStackTable.SORT.equals(object.getSort())) {
        srvlbStacks().add((SrvlbStack) object);
        return;
      }
      
      if (TelcapisStackTable.SORT.equals(object.getSort())) {
        telcapisStacks().add((TelcapisStack) object);
        return;
      }
      
      if (TelcapicStackTable.SORT.equals(object.getSort())) {
        telcapicStacks().add((TelcapicStack) object);
        return;
      }
      
      if (TeldtmfStackTable.SORT.equals(object.getSort())) {
        teldtmfStacks().add((TeldtmfStack) object);
        return;
      }
      
      if (TelelinDomainTable.SORT.equals(object.getSort())) {
        telelinDomains().add((TelelinDomain) object);
        return;
      }
      
      if (TelelinStackTable.SORT.equals(object.getSort())) {
        telelinStacks().add((TelelinStack) object);
        return;
      }
      
      if (TelfwStackTable.SORT.equals(object.getSort())) {
        telfwStacks().add((TelfwStack) object);
        return;
      }
      
      if (TelmsStackTable.SORT.equals(object.getSort())) {
        telmsStacks().add((TelmsStack) object);
        return;
      }
      
      if (TelpolStackTable.SORT.equals(object.getSort())) {
        telpolStacks().add((TelpolStack) object);
        return;
      }
      
      if (TelRewriteDomainTable.SORT.equals(object.getSort())) {
        telRewriteDomains().add((TelRewriteDomain) object);
        return;
      }
      
      if (TelrtForwarderDomainTable.SORT.equals(object.getSort())) {
        telrtForwarderDomains().add((TelrtForwarderDomain) object);
        return;
      }
      
      if (TelrtStackTable.SORT.equals(object.getSort())) {
        telrtStacks().add((TelrtStack) object);
        return;
      }
      
      if (TelrtRouteSvTable.SORT.equals(object.getSort())) {
        telrtRouteSvs().add((TelrtRouteSv) object);
        return;
      }
      
      if (TelsipregRegistrarTable.SORT.equals(object.getSort())) {
        telsipregRegistrars().add((TelsipregRegistrar) object);
        return;
      }
      
      if (TelsipregStackTable.SORT.equals(object.getSort())) {
        telsipregStacks().add((TelsipregStack) object);
        return;
      }
      
      if (TelsipStackTable.SORT.equals(object.getSort())) {
        telsipStacks().add((TelsipStack) object);
        return;
      }
      
      if (TelStackTable.SORT.equals(object.getSort())) {
        telStacks().add((TelStack) object);
        return;
      }
      
      if (TelteamsStackTable.SORT.equals(object.getSort())) {
        telteamsStacks().add((TelteamsStack) object);
        return;
      }
      
      if (TelteamsTenantTable.SORT.equals(object.getSort())) {
        telteamsTenants().add((TelteamsTenant) object);
        return;
      }
      
      if (TelucmaStackTable.SORT.equals(object.getSort())) {
        telucmaStacks().add((TelucmaStack) object);
        return;
      }
      
      if (TelwebrtcStackTable.SORT.equals(object.getSort())) {
        telwebrtcStacks().add((TelwebrtcStack) object);
        return;
      }
      
      if (TrioFileTable.SORT.equals(object.getSort())) {
        trioFiles().add((TrioFile) object);
        return;
      }
      
      if (TrioSplitTable.SORT.equals(object.getSort())) {
        trioSplits().add((TrioSplit) object);
        return;
      }
      
      if (UsraadDirectoryTable.SORT.equals(object.getSort())) {
        usraadDirectories().add((UsraadDirectory) object);
        return;
      }
      
      if (UsraggDirectoryTable.SORT.equals(object.getSort())) {
        usraggDirectories().add((UsraggDirectory) object);
        return;
      }
      
      if (UsrdbDirectoryTable.SORT.equals(object.getSort())) {
        usrdbDirectories().add((UsrdbDirectory) object);
        return;
      }
      
      if (UsrDirectoryTable.SORT.equals(object.getSort())) {
        usrDirectories().add((UsrDirectory) object);
        return;
      }
      
      if (UsrldapDirectoryTable.SORT.equals(object.getSort())) {
        usrldapDirectories().add((UsrldapDirectory) object);
        return;
      }
      
      if (UsrrtRouteSvTable.SORT.equals(object.getSort())) {
        usrrtRouteSvs().add((UsrrtRouteSv) object);
        return;
      }
      
      if (UsrtDirectoryTable.SORT.equals(object.getSort())) {
        usrtDirectories().add((UsrtDirectory) object);
        return;
      }
      
      if (UsrtelDirectoryTable.SORT.equals(object.getSort())) {
        usrtelDirectories().add((UsrtelDirectory) object);
        return;
      }
      
      if (WebrtcStackTable.SORT.equals(object.getSort())) {
        webrtcStacks().add((WebrtcStack) object);
        return;
      }
      
      if (WebsocketStackTable.SORT.equals(object.getSort())) {
        websocketStacks().add((WebsocketStack) object);
        return;
      }
      
      if (SippxStackTable.SORT.equals(object.getSort())) {
        sippxStacks().add((SippxStack) object);
        return;
      }
      
      if (SipcapAgentTable.SORT.equals(object.getSort())) {
        sipcapAgents().add((SipcapAgent) object);
        return;
      }
      
      if (InwsStackTable.SORT.equals(object.getSort())) {
        inwsStacks().add((InwsStack) object);
        return;
      }
      
      if (StiShakenTable.SORT.equals(object.getSort())) {
        stiShakens().add((StiShaken) object);
        return;
      }
      
      if (StiStirTable.SORT.equals(object.getSort())) {
        stiStirs().add((StiStir) object);
        return;
      }
      
      if (TelstiDomainTable.SORT.equals(object.getSort())) {
        telstiDomains().add((TelstiDomain) object);
        return;
      }
      
      if (CdrhookClientTable.SORT.equals(object.getSort())) {
        cdrhookClients().add((CdrhookClient) object);
        return;
      }
      
      if (AnStandbyMainTable.SORT.equals(object.getSort())) {
        anStandbyMains().add((AnStandbyMain) object);
        return;
      }
      
      if (AnStandbyStandbyTable.SORT.equals(object.getSort())) {
        anStandbyStandbys().add((AnStandbyStandby) object);
        return;
      }
      
      // No known sort matched, so the record is filed under its own sort in an unknown-sort
      // builder, created if needed; a record that is not a CsUnknownObject fails the cast here.
      unknownObjects(object.getSort()).add((CsUnknownObject) object);
    }
    
    
    public void addAll(Iterable<CsObjectRecord<?>> objects) {
      PbArguments.checkNotNull(objects, "objects");
      
      // Adds one at a time; if an add throws midway, the records added before it stay in the
      // builder.
      for (CsObjectRecord<?> object : objects) {
        add(object);
      }
    }
    
    
    /**
     * Replaces an object in the BidX xzwo configuration (with the name {@code oldName} by another object.
     * 
     * <p>
     * The <strong>replacement object</strong> will <strong>not</strong> be automatically <strong>renamed</strong> and
     * thus must have set the same name as the object that is being replaced.<br>
     * If all the options which are part of the object which is going to be replaced are also present in the new object
     * they are reused otherwise they will be removed.
     * </p>
     * 
     * <p>
     * In case the replacement object's name refers to an object which is already part of the BidX xzwo configuration,
     * the {@code oldName} and the new object's name are swapped.<br>
     * This means after the replacement the old object is known as the new object's name, and vice-versa.<br>
     * If the new object's name is not part of the BidX xzwo configuration, the old object will be removed.
     * </p>
     * 
     * @param oldName Name of the object to be replaced (not {@code null})
     * @param newObject Replacement object (not {@code null})
     * 
     * @return The replaced/swapped object if an object was replaced, otherwise an empty optional
     * 
     * @throws NullPointerException If any of the arguments is {@code null}
     * @throws IllegalArgumentException If the {@link CsObjectRecordName#isUuid() name} field of the new object is not
     *         set
     */
    public <O extends CsObjectRecord<?>> PbOptional<? extends CsObjectRecord<?>> replace(CsObjectRecordName oldName,
        O newObject) {
      // Delegates with replaceReferences set to true.
      return replace(oldName, newObject, true);
    }
    
    
    public <O extends CsObjectRecord<?>> PbOptional<? extends CsObjectRecord<?>> replace(CsObjectRecordName oldName,
        O newObject, boolean replaceReferences) {
      
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newObject, "newObject");
      
      // The table builder is chosen by the new object's sort, not by the sort of the record now
      // stored under oldName; an unknown sort goes through sortTable's fallback and gets an
      // unknown-sort builder. The cast is unchecked, so a mismatch between O and the builder's
      // element type shows up only inside that builder.
      @SuppressWarnings("unchecked")
      CsSortObjectTable.Builder<O> sortObjectTableBuilder = (CsSortObjectTable.Builder<O>) sortTable(
          newObject.getSort());
      
      // The swap and removal rules described above are carried out by that sort table builder;
      // this method only routes the call.
      return sortObjectTableBuilder.replace(oldName, newObject, replaceReferences);
    }
    
    
    public final <O extends CsObjectRecord<?>> PbOptional<? extends CsObjectRecord<?>> replace(O newObject) {
      // Delegates with replaceReferences set to true.
      return replace(newObject, true);
    }
    
    
    public final <O extends CsObjectRecord<?>> PbOptional<? extends CsObjectRecord<?>> replace(O newObject,
        boolean replaceReferences) {
      
      PbArguments.checkNotNull(newObject, "newObject");
      
      // Uses the new object's own name as oldName, so this replaces the record currently stored
      // under that same name.
      return replace(newObject.getName(), newObject, replaceReferences);
    }
    
    
    public final boolean replaceAll(Iterable<? extends CsObjectRecord<?>> newObjects) {
      // Delegates with replaceReferences set to true.
      return replaceAll(newObjects, true);
    }
    
    
    public final boolean replaceAll(Iterable<? extends CsObjectRecord<?>> newObjects, boolean replaceReferences) {
      
      PbArguments.checkNotNull(newObjects, "newObjects");
      
      // Every object is processed even after the first success; the result is true if at least one
      // replace returned a present value, so for a first replace that succeeds and a second that
      // does not it is true. An empty iterable gives false.
      boolean anyObjectReplaced = false;
      for (CsObjectRecord<?> newObject : newObjects) {
        if (replace(newObject, replaceReferences).isPresent()) {
          anyObjectReplaced = true;
        }
      }
      return anyObjectReplaced;
    }
    
    
    /**
     * Renames an object.
     * 
     * <p>
     * If the new name is already used for an object in the BidX xzwo configuration, they are swapped. This means after
     * the rename the old object is known as the new name, and vice-versa.
     * </p>
     * 
     * <p>
     * If the old object is unknown, no modification is done and an empty optional is returned.
     * </p>
     * 
     * <p>
     * If the old and new name are equal, no modification is done and the current object (or an empty optional if it
     * is unknown) is returned.
     * </p>
     * 
     * @param oldName Object to be renamed
     * @param newName New name
     * 
     * @return The renamed object, or an empty optional if the old object could not be found
     * 
     * @throws NullPointerException If any of the arguments is {@code null}
     */
    public PbOptional<? extends CsObjectRecord<?>> rename(CsObjectRecordName oldName, CsObjectRecordName newName) {
      // Delegates with renameReferences set to true.
      return rename(oldName, newName, true);
    }
    
    
    public PbOptional<? extends CsObjectRecord<?>> rename(CsObjectRecordName oldName, CsObjectRecordName newName,
        boolean renameReferences) {
      
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      
      // Equal names return before any table is involved: the stored record, or empty if there is
      // none.
      if (oldName.equals(newName)) {
        return PbOptional.ofNullable(objects.get(oldName));
      }
      
      // Looked up in the Builder's own map to learn which sort owns the record.
      CsObjectRecord<?> oldObject = objects.get(oldName);
      if (oldObject == null) {
        return PbOptional.empty();
      }
      
      // Routing follows the stored record's sort; that sort table builder performs the rename,
      // including any swap with the record that holds newName.
      CsSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(oldObject.getSort());
      
      return sortObjectTableBuilder.rename(oldName, newName, renameReferences);
    }
    
    
    public PbOptional<? extends CsObjectRecord<?>> remove(CsObjectRecordName name) {
      // Delegates with removeReferences set to true.
      return remove(name, true);
    }
    
    
    public PbOptional<? extends CsObjectRecord<?>> remove(CsObjectRecordName name, boolean removeReferences) {
      
      PbArguments.checkNotNull(name, "name");
      
      // A name without a record returns empty without touching any sort table.
      CsObjectRecord<?> object = objects.get(name);
      if (object == null) {
        return PbOptional.empty();
      }
      
      // The record's own sort picks the table builder that carries out the removal.
      CsSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
      
      return sortObjectTableBuilder.remove(name, removeReferences);
    }
    
    
    public boolean removeAll(Iterable<CsObjectRecordName> names) {
      // Delegates with removeReferences set to true.
      return removeAll(names, true);
    }
    
    
    public boolean removeAll(Iterable<CsObjectRecordName> names, boolean removeReferences) {
      
      PbArguments.checkNotNull(names, "names");
      
      // modified turns true as soon as one remove returns a present value; later misses cannot
      // reset it, and every name is still tried. An empty iterable returns false.
      boolean modified = false;
      for (CsObjectRecordName name : names) {
        if (remove(name, removeReferences).isPresent()) {
          modified = true;
        }
      }
      return modified;
    }
    
    
    public void clear() {
      // The record map is emptied first. Known sort builders are then emptied but stay registered,
      // so the typed accessors keep returning builders; unknown-sort builders are dropped entirely
      // and reappear only through unknownObjects(sort).
      objects.clear();
      for (CsSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values()) {
        sortTableBuilder.clear();
      }
      unknownSortTableBuilders.clear();
    }
    
    
    public void clearUnknownObjects() {
      // Drops only the unknown-sort builders; records of unknown sorts still present in the
      // objects map stay there, so contains, size and iterator keep reporting them.
      unknownSortTableBuilders.clear();
    }
    
    
    public void packUnknownObjects() {
      
      // Deletes through the entry-set iterator, the way to remove from a HashMap while iterating
      // it; builders that still hold records are kept.
      for (Iterator<Map.Entry<PbSort, CsUnknownObjectTable.Builder>> builderIterator = unknownSortTableBuilders
          .entrySet().iterator(); builderIterator.hasNext();) {
        
        if (builderIterator.next().getValue().isEmpty()) {
          builderIterator.remove();
        }
      }
    }
    
    
    public void renameAllToUuids() {
      // Passes the shared empty name set, so only names recognised by
      // IpcAccessToolInitialize.isObject keep their current names.
      renameAllToUuids(CsObjectRecordNameSet.getEmptyInstance());
    }
    
    
    public void renameAllToUuids(CsObjectRecordNameSet blacklist) {
      
      PbArguments.checkNotNull(blacklist, "blacklist");
      
      // A snapshot of the records, because each rename changes the keys of the live map; walking
      // the TreeMap directly while renaming would fail with ConcurrentModificationException.
      Collection<CsObjectRecord<?>> copiedObjects = new ArrayList<>(objects.values());
      
      for (CsObjectRecord<?> object : copiedObjects) {
        // Names recognised by IpcAccessToolInitialize.isObject and blacklisted names stay as they
        // are; every other record is renamed.
        if (IpcAccessToolInitialize.isObject(object.getName()) || blacklist.contains(object.getName())) {
          continue;
        }
        
        CsSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
        
        // The sort table builder for the record's sort renames it from the name held in the
        // snapshot to a freshly generated UUID name.
        sortObjectTableBuilder.rename(object.getName(), CsObjectRecordName.newUuidInstance());
      }
    }
    
    
    public void renameAllToFriendlyNames() {
      // Passes the shared empty name set, so apart from names recognised by
      // IpcAccessToolInitialize.isObject every record ends up with a friendly name.
      renameAllToFriendlyNames(CsObjectRecordNameSet.getEmptyInstance());
    }
    
    
    public void renameAllToFriendlyNames(CsObjectRecordNameSet blacklist) {
      
      PbArguments.checkNotNull(blacklist, "blacklist");
      
      // Assign UUIDs first, because objects might be swapped
      this.renameAllToUuids(blacklist);
      
      // This second snapshot is taken after the UUID pass, so object.getName() below is the UUID
      // name each record just received, and the only non-UUID names left are those of skipped
      // records and of records renamed earlier in this loop.
      Collection<CsObjectRecord<?>> copiedObjects = new ArrayList<>(objects.values());
      
      for (CsObjectRecord<?> object : copiedObjects) {
        // Same skip rules as the UUID pass, so blacklisted names and names recognised by
        // IpcAccessToolInitialize.isObject stay untouched through both passes.
        if (IpcAccessToolInitialize.isObject(object.getName()) || blacklist.contains(object.getName())) {
          continue;
        }
        
        CsSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
        
        // The friendly name is derived from the comment, or from the empty string when there is
        // none, together with the sort. The validator rejects every name already in use in this
        // Builder, so rename receives a name that no record holds at that moment.
        CsObjectRecordName newName = CsObjectRecordName.fromDisplayNameAndSort(object.getComment().orElse(""),
            object.getSort(), new CsObjectRecordName.NameValidator() {
              @Override
              public boolean isValid(CsObjectRecordName name) {
                return !contains(name);
              }
            });
        
        sortObjectTableBuilder.rename(object.getName(), newName);
      }
    }
    
    
    
    public CsObjectTable build() {
      // Each call creates a new immutable table from the current state; the Builder stays usable,
      // and later edits do not affect tables already built.
      return new CsObjectTable(this);
    }
    
    
    @Override
    public String toString() {
      // Builds a complete table on every call just to render it, so the cost grows with the size
      // of the configuration.
      return build().toString();
    }
    
    
    /**
     * Package-private check for a name already present in this Builder's record map; it throws
     * CsObjectNamingCollisionException instead of returning a flag, and code elsewhere in this
     * package can call it.
     */
    void checkForNamingCollision(CsObjectRecordName name) {
      if (contains(name)) {
        throw CsObjectNamingCollisionException.newInstance(name);
      }
    }
    
    
    
    /**
     * Iterates the builder's unknown objects across all unknown sorts. It moves on to the next
     * unknown sort table only when the current one is used up, so remove() reaches the table
     * iterator that returned the current element.
     */
    private final class UnknownObjectsIterator implements Iterator<CsUnknownObject> {
      
      /**
       * Walks the unknown-sort builders in HashMap order. Registering a new unknown sort while
       * this iterator is live changes that HashMap, so the next advance fails fast with
       * ConcurrentModificationException.
       */
      private final Iterator<CsUnknownObjectTable.Builder> unknownSortTableIterator;
      
      /**
       * Iterator of the table findNext is currently reading; after a hasNext() call it may already
       * point past the table that returned current.
       */
      private Iterator<CsUnknownObject> tableIterator;
      
      /**
       * Last element returned by next(); remove() resets it to null, so a second remove() without
       * another next() throws IllegalStateException.
       */
      private CsUnknownObject current;
      private Iterator<CsUnknownObject> currentTableIterator;
      
      
      public UnknownObjectsIterator() {
        
        // Only the iterator over the builders is taken here; no table is opened until the first
        // hasNext() or next().
        this.unknownSortTableIterator = unknownSortTableBuilders.values().iterator();
      }
      
      
      @Override
      public boolean hasNext() {
        // hasNext() may move tableIterator past used-up tables but never consumes an element, so
        // repeated calls give the same answer.
        return findNext();
      }
      
      
      @Override
      public CsUnknownObject next() {
        // findNext() leaves tableIterator on a table with an element left, so the
        // tableIterator.next() call below cannot run dry.
        if (!findNext()) {
          throw new NoSuchElementException();
        } else {
          current = tableIterator.next();
          currentTableIterator = tableIterator;
          return current;
        }
      }
      
      
      @Override
      public void remove() {
        // Before the first next(), or straight after a remove(), there is no current element to
        // remove.
        if (current == null) {
          throw new IllegalStateException();
        } else {
          // Removes the object from the shared map and from its sort table, so the two stay in
          // sync. currentTableIterator yielded current last, also when hasNext() has moved on to
          // another table since.
          objects.remove(current.getName());
          currentTableIterator.remove();
          current = null;
        }
      }
      
      
      /**
       * Opens table after table until one has an element or the builders are used up. For tables
       * holding 0, 2 and 0 records it skips the first, stops on the second, and after two next()
       * calls skips the third and reports false.
       */
      private boolean findNext() {
        
        // Skips unknown-sort tables that are empty. Returns false only when every table has been
        // used up.
        while ((tableIterator == null) || !tableIterator.hasNext()) {
          if (!unknownSortTableIterator.hasNext()) {
            return false;
          }
          tableIterator = unknownSortTableIterator.next().iterator();
        }
        
        return true;
      }
    }
  }
  
  
  
  
  /**
   * Read-only iterator over the built table's unknown-sort tables that always holds the next
   * element ahead of time; remove() throws because the table is immutable.
   */
  private final class UnknownObjectsIterator implements Iterator<CsUnknownObject> {
    
    private final Iterator<CsUnknownObjectTable> unknownSortTableIterator;
    
    private Iterator<CsUnknownObject> tableIterator;
    
    /**
     * Null marks the end, so iteration relies on tables never yielding a null element.
     */
    private CsUnknownObject next;
    
    
    public UnknownObjectsIterator() {
      
      this.unknownSortTableIterator = unknownSortTables.values().iterator();
      
      // Looks ahead at construction, so hasNext() is a plain null check and the first table is
      // read as soon as iterator() is called.
      this.next = findNext();
    }
    
    
    @Override
    public boolean hasNext() {
      return next != null;
    }
    
    
    @Override
    public CsUnknownObject next() {
      if (next == null) {
        throw new NoSuchElementException();
      } else {
        CsUnknownObject current = next;
        // The following element is fetched before the current one is returned, so the underlying
        // iterators always run one element ahead of the caller.
        next = findNext();
        return current;
      }
    }
    
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
    
    
    private CsUnknownObject findNext() {
      
      // Loops past every table whose iterator is exhausted and returns null once the last table is
      // used up; otherwise the element it returns becomes the new lookahead.
      while ((tableIterator == null) || !tableIterator.hasNext()) {
        if (!unknownSortTableIterator.hasNext()) {
          return null;
        }
        tableIterator = unknownSortTableIterator.next().iterator();
      }
      
      return tableIterator.next();
    }
  }
}
