/*
 * Stand-in for a daemon's configuration store (part of the stand-in daemons, see StandInDaemon;
 * the host programs are not here): the csipc module functions and the main control protocol
 * over the daemon's configuration, kept as <state>/<product>/cs.xzconfig (binary store encoding,
 * what mainControlConfigSave wrote; a new daemon starts from a configuration that holds its "cs"
 * module with a new random system identifier, which then stays the daemon's identifier, and the
 * other modules its function set names, each at the version the program expects of it).
 *
 *   csipcModuleConfig(module, includeDefaults, includePrivateData) -> the module's config store
 *   csipcModuleInfo / csipcModuleStatus ("cs", "in") -> the module's info ("in": this machine's interfaces) / status
 *   csipcUpdate(config) -> the configuration in this daemon's form (the stand-in's form is the
 *                          program's current one, so it comes back as it was sent)
 *   csipcObjectStatus(object), csipcObjectStatusStartObserve(id, object) / StopObserve(id)
 *                        -> an object's status (an empty status: nothing runs here), observed by
 *                           NOTIFYs (type 0, the object's sort, the status; none if the object is gone)
 *   mainControlStart(id, flags) -> a control session; a NOTIFY (state, version) follows and comes
 *                           again on every change. The first session asking to write holds
 *                           MAIN_CONTROL_STATE_WRITE_ACTIVE, later ones wait (WRITE_WAIT) unless
 *                           they take control; a session that stops or ends hands it on.
 *   mainControlConfig(id) -> version, the running configuration (with this daemon's runtime info)
 *   mainControlConfigSet(id, config) -> new version (write-active sessions only); objects sent as
 *                           empty stores are kept as they were; the cs module keeps this daemon's
 *                           system identifier
 *   mainControlConfigSave(id) -> version; writes the running configuration to the file
 *   mainControlStop(id)
 *
 * The licence side stays refused: csipcModuleConfig/Info/Status of "lic", the status of a
 * licence object, and a mainControlConfigSet whose LIC_LICENCE records (also those stored wrapped,
 * CS_WRAPPED) differ from the running ones get the error frame.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import de.galberex.in.InAddressList;
import de.galberex.in.InNetwork;
import de.galberex.in.InNetworkList;
import de.galberex.in.nw.InNwInterface;
import de.galberex.in.nw.InNwInterfaceState;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.module.CsModuleInfo;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.module.Module;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItemBool;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;

public final class StandInConfiguration {

  static final String FILE = "cs.xzconfig";
  private static final String LICENCE_MODULE = "lic";

  private final StandInDaemon daemon;
  private final File file;
  private final PbIdentifier systemIdentifier;
  private PbStore running;
  private long version = 1;
  /** Control sessions in the order they started; writers hold or wait for write access in this order. */
  private final List<Control> controls = new ArrayList<>();
  private final Map<Observation, String> observations = new LinkedHashMap<>();

  private static final class Control {
    final StandInDaemon.Session session;
    final PbIdentifier id;
    final PbFlagSet<MainControlFlag> flags;

    Control(final StandInDaemon.Session session, final PbIdentifier id, final PbFlagSet<MainControlFlag> flags) {
      this.session = session;
      this.id = id;
      this.flags = flags;
    }

    boolean writes() {
      return flags.getKnownFlags().contains(MainControlFlag.WRITE);
    }
  }

  private static final class Observation {
    final StandInDaemon.Session session;
    final PbIdentifier id;

    Observation(final StandInDaemon.Session session, final PbIdentifier id) {
      this.session = session;
      this.id = id;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof Observation && ((Observation) o).session == session && ((Observation) o).id.equals(id);
    }

    @Override
    public int hashCode() {
      return Objects.hash(System.identityHashCode(session), id);
    }
  }

  /**
   * Loads (or creates, with the cs module and these modules) the daemon's configuration and
   * registers the functions.
   */
  public static StandInConfiguration install(final StandInDaemon daemon, final Module<?, ?>... modules) {
    final StandInConfiguration configuration;
    try {
      configuration = new StandInConfiguration(daemon, modules);
    } catch (final IOException | PbParsingException e) {
      throw new IllegalStateException(daemon.product() + ": cannot read its configuration " + FILE + ": " + e, e);
    }
    daemon.register("csipcModuleConfig", configuration::moduleConfig);
    daemon.register("csipcModuleInfo", configuration::moduleInfo);
    daemon.register("csipcModuleStatus", configuration::moduleStatus);
    daemon.register("csipcUpdate", configuration::update);
    daemon.register("csipcObjectStatus", configuration::objectStatus);
    daemon.register("csipcObjectStatusStartObserve", configuration::startObserve);
    daemon.register("csipcObjectStatusStopObserve", configuration::stopObserve);
    daemon.register("mainControlStart", configuration::controlStart);
    daemon.register("mainControlConfig", configuration::controlConfig);
    daemon.register("mainControlConfigSet", configuration::controlConfigSet);
    daemon.register("mainControlConfigSave", configuration::controlConfigSave);
    daemon.register("mainControlStop", configuration::controlStop);
    return configuration;
  }

  private StandInConfiguration(final StandInDaemon daemon, final Module<?, ?>... modules) throws IOException, PbParsingException {
    this.daemon = daemon;
    this.file = new File(daemon.dir(), FILE);
    if (file.isFile()) {
      running = PbStore.decodeFromBuffer(PbBuffer.copyOf(Files.readAllBytes(file.toPath())));
    } else {
      final CsModule cs = CsModule.Builder.newInstance().setVersion(CsModule.EXPECTED_VERSION)
          .setConfig(CsModuleConfig.Builder.newInstance(PbIdentifier.newRandomInstance()).build()).build();
      final PbStore.Builder moduleStores = PbStore.Builder.newInstance().setStore(CsModule.NAME.toString(), cs.store(false, true, false));
      for (final Module<?, ?> module : modules) moduleStores.setStore(module.getName().toString(), module.store(false, true, false));
      running = PbStore.Builder.newInstance()
          .setStore("modules", moduleStores.build())
          .setStore("objects", PbStore.getEmptyInstance())
          .build();
      save();
    }
    systemIdentifier = csConfig(running).getSystemIdentifier();
  }

  /** The daemon's system identifier (its cs module's). */
  public PbIdentifier systemIdentifier() {
    return systemIdentifier;
  }

  /** The running configuration (without the runtime info). */
  public synchronized PbStore running() {
    return running;
  }

  /** The sub-store at the path of addresses, if there is one. */
  static PbOptional<PbStore> sub(final PbStore store, final String... path) {
    PbOptional<PbStore> s = PbOptional.of(store);
    for (final String address : path) {
      if (!s.isPresent()) break;
      s = s.get().getStore(address);
    }
    return s;
  }

  private static CsModuleConfig csConfig(final PbStore configuration) {
    try {
      return CsModuleConfig.restore(sub(configuration, "modules", CsModule.NAME.toString(), "config").get());
    } catch (final Exception e) {
      throw new IllegalStateException("the configuration has no cs module config with a system identifier", e);
    }
  }

  private void save() throws IOException {
    final File tmp = new File(file.getPath() + ".tmp");
    PbEncoder.newInstance().encodeStore(running).toBuffer().toFile(tmp);
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
  }

  // ---- csipc ----

  private void moduleConfig(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String module = in.decodeString();
    // The includeDefaults and includePrivateData flags are read only to consume the frame. The
    // answer is the stored config, whatever the flags ask.
    in.decodeBool();
    in.decodeBool();
    in.ensureEof();
    final PbOptional<PbStore> config;
    synchronized (this) {
      config = sub(running, "modules", module, "config");
    }
    if (module.equals(LICENCE_MODULE) || !config.isPresent()) {
      call.fail();
      return;
    }
    call.answer(PbEncoder.newInstance().encodeStore(config.get()));
  }

  private void moduleInfo(final StandInDaemon.Call call) throws PbParsingException, SocketException {
    final PbDecoder in = call.decoder();
    final String module = in.decodeString();
    in.ensureEof();
    if (module.equals(CsModule.NAME.toString())) {
      call.answer(PbEncoder.newInstance().encodeStore(CsModuleInfo.getDefaultInstance().store()));
    } else if (module.equals("in")) {
      // The daemon's IP stack has this machine's interfaces.
      call.answer(PbEncoder.newInstance().encodeStore(InModuleInfo.Builder.newInstance().setInterfaces(interfaces()).build().store()));
    } else {
      call.fail();
    }
  }

  /** The operating system's network interfaces (java.net): name, state, addresses and networks. */
  private static InNwInterfaceTable interfaces() throws SocketException {
    final List<InNwInterface> interfaces = new ArrayList<>();
    for (final NetworkInterface nw : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      final List<InAddress> addresses = new ArrayList<>();
      final List<InNetwork> networks = new ArrayList<>();
      for (final InterfaceAddress address : nw.getInterfaceAddresses()) {
        addresses.add(InAddress.valueOfInetAddress(address.getAddress()));
        networks.add(InNetwork.newInstance(addresses.get(addresses.size() - 1), address.getNetworkPrefixLength()));
      }
      interfaces.add(InNwInterface.newInstance(nw.getName(), InNwInterfaceState.Builder.newInstance().setDisplayName(nw.getDisplayName())
          .setStatus(nw.isUp() ? InNwInterfaceStatus.UP : InNwInterfaceStatus.DOWN)
          .setLayer3UnicastAddresses(InAddressList.copyOf(addresses)).setLayer3Networks(InNetworkList.copyOf(networks)).build()));
    }
    return InNwInterfaceTable.copyOf(interfaces);
  }

  private void moduleStatus(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String module = in.decodeString();
    in.ensureEof();
    if (module.equals(CsModule.NAME.toString())) {
      final boolean maintenance;
      synchronized (this) {
        maintenance = csConfig(running).isMaintenanceMode();
      }
      final CsStatus.Builder status = CsStatus.Builder.newInstance();
      status.put(CsModule.STATUS_ITEM_NAME_MAINTENANCE_MODE_ACTIVE, CsStatusItemBool.newInstance(maintenance));
      call.answer(PbEncoder.newInstance().encodeStore(status.build().store()));
    } else if (module.equals("in")) {
      call.answer(PbEncoder.newInstance().encodeStore(CsStatus.getEmptyInstance().store()));
    } else {
      call.fail();
    }
  }

  private void update(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbStore configuration = in.decodeStore();
    in.ensureEof();
    call.answer(PbEncoder.newInstance().encodeStore(configuration));
  }

  /** The object's sort, or empty if the running configuration has no such object. */
  private PbOptional<String> sortOf(final String object) {
    final PbOptional<PbStore> o = sub(running, "objects", object);
    return o.isPresent() ? o.get().getValue("sort") : PbOptional.empty();
  }

  /** Whether the object is a licence record, also one stored wrapped (CS_WRAPPED: the sort and config it wraps in its config). */
  private static boolean isLicence(final PbOptional<PbStore> object) {
    final String sort = object.isPresent() ? object.get().getValue("sort").orElse("") : "";
    return sort.equals(LicLicence.SORT.toString()) || sort.equals(CsWrapped.SORT.toString()) && isLicence(object.get().getStore("config"));
  }

  private void objectStatus(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final String object = in.decodeString();
    in.ensureEof();
    final PbOptional<PbStore> o;
    synchronized (this) {
      o = sub(running, "objects", object);
    }
    if (!o.isPresent() || isLicence(o)) {
      call.fail();
      return;
    }
    call.answer(PbEncoder.newInstance().encodeStore(CsStatus.getEmptyInstance().store()));
  }

  private void startObserve(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    final String object = in.decodeString();
    in.ensureEof();
    synchronized (this) {
      if (isLicence(sub(running, "objects", object))) {
        call.fail();
        return;
      }
      final Observation observation = new Observation(call.session(), id);
      if (observations.put(observation, object) == null) {
        call.session().onEnd(() -> {
          synchronized (this) {
            observations.remove(observation);
          }
        });
      }
      call.answerEmpty();
      notifyObjectStatus(observation, object);
    }
  }

  private void stopObserve(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    in.ensureEof();
    synchronized (this) {
      if (observations.remove(new Observation(call.session(), id)) == null) {
        call.fail();
        return;
      }
    }
    call.answerEmpty();
  }

  private void notifyObjectStatus(final Observation observation, final String object) {
    final PbOptional<String> sort = sortOf(object);
    final PbEncoder out = PbEncoder.newInstance().encodeLong(0).encodeOptionalString(sort);
    out.encodeOptionalStore(sort.isPresent() ? PbOptional.of(CsStatus.getEmptyInstance().store()) : PbOptional.empty());
    observation.session.notify(observation.id, out.toBuffer());
  }

  // ---- main control ----

  private static PbIdentifier identifier(final PbDecoder in) throws PbParsingException {
    final PbOptional<PbIdentifier> id = PbIdentifier.fromBuffer(in.decodeBuffer());
    if (!id.isPresent()) throw new PbParsingException("invalid identifier");
    return id.get();
  }

  private Control control(final StandInDaemon.Session session, final PbIdentifier id) {
    for (final Control c : controls) {
      if (c.session == session && c.id.equals(id)) return c;
    }
    return null;
  }

  private Control writer() {
    for (final Control c : controls) {
      if (c.writes()) return c;
    }
    return null;
  }

  private PbFlagSet<MainControlState> state(final Control control) {
    if (!control.writes()) return PbFlagSet.getEmptyInstance();
    return PbFlagSet.of(control == writer() ? MainControlState.WRITE_ACTIVE : MainControlState.WRITE_WAIT);
  }

  private void notifyState(final Control control) {
    control.session.notify(control.id, PbEncoder.newInstance().encodeString(state(control).toString()).encodeLong(version).toBuffer());
  }

  private void notifyAll(final Control except) {
    for (final Control c : controls) {
      if (c != except) notifyState(c);
    }
  }

  private void controlStart(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    final PbFlagSet<MainControlFlag> flags = PbFlagSet.of(MainControlFlag.normalize(
        PbFlagSet.parse(in.decodeString(), MainControlFlag.values(), MainControlFlag.class).getKnownFlags()));
    in.ensureEof();
    synchronized (this) {
      if (control(call.session(), id) != null) {
        call.fail();
        return;
      }
      final Control previousWriter = writer();
      final Control control = new Control(call.session(), id, flags);
      if (control.writes() && flags.getKnownFlags().contains(MainControlFlag.TAKE_CONTROL)) {
        controls.add(0, control);
      } else {
        controls.add(control);
      }
      call.session().onEnd(() -> remove(control));
      call.answerEmpty();
      notifyState(control);
      if (previousWriter != null && previousWriter != writer()) notifyState(previousWriter);
    }
  }

  private synchronized void remove(final Control control) {
    final Control previousWriter = writer();
    if (!controls.remove(control)) return;
    final Control newWriter = writer();
    if (newWriter != null && newWriter != previousWriter) notifyState(newWriter);
  }

  private void controlStop(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    in.ensureEof();
    final Control control;
    synchronized (this) {
      control = control(call.session(), id);
    }
    if (control == null) {
      call.fail();
      return;
    }
    call.answerEmpty();
    remove(control);
  }

  private void controlConfig(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    in.ensureEof();
    synchronized (this) {
      if (control(call.session(), id) == null) {
        call.fail();
        return;
      }
      final PbStore withInfo = running.newBuilder().setStore("info", daemon.runtimeInfo().store()).build();
      call.answer(PbEncoder.newInstance().encodeLong(version).encodeStore(withInfo));
    }
  }

  private void controlConfigSet(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    final PbStore sent = in.decodeStore();
    in.ensureEof();
    synchronized (this) {
      final Control control = control(call.session(), id);
      if (control == null || control != writer()) {
        call.fail();
        return;
      }
      final PbStore next = merge(sent);
      if (!licences(next).equals(licences(running))) {
        // The licence side refuses: no licence record is written here.
        call.fail();
        return;
      }
      running = next;
      version++;
      call.answer(PbEncoder.newInstance().encodeLong(version));
      notifyState(control);
      notifyAll(control);
      for (final Map.Entry<Observation, String> o : observations.entrySet()) notifyObjectStatus(o.getKey(), o.getValue());
    }
  }

  /**
   * The configuration as sent, without runtime info, with each object sent as an empty store (an
   * unmodified one) taken from the running configuration and the cs module's system identifier
   * kept.
   */
  private PbStore merge(final PbStore sent) {
    final PbStore.Builder next = sent.newBuilder();
    next.delStore("info");
    final PbStore runningObjects = running.getStore("objects").orElse(PbStore.getEmptyInstance());
    final PbStore.Builder objects = PbStore.Builder.newInstance();
    for (final PbStoreEntry entry : sent.getStore("objects").orElse(PbStore.getEmptyInstance())) {
      final String name = entry.getAddress().toString();
      if (!entry.hasStore()) continue;
      final PbStore object = entry.getStore().get();
      if (object.isEmpty()) {
        final PbOptional<PbStore> kept = runningObjects.getStore(name);
        if (kept.isPresent()) objects.setStore(name, kept.get());
      } else {
        objects.setStore(name, object);
      }
    }
    next.setStore("objects", objects.build());
    final PbStore modules = sent.getStore("modules").orElse(PbStore.getEmptyInstance());
    final String cs = CsModule.NAME.toString();
    PbStore csModule = modules.getStore(cs).orElse(running.getStore("modules").get().getStore(cs).get());
    final PbStore csConfigStore = csModule.getStore("config").orElse(PbStore.getEmptyInstance());
    csModule = csModule.newBuilder().setStore("config",
        csConfigStore.newBuilder().setValue(CsModuleConfig.Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.toString()).build()).build();
    next.setStore("modules", modules.newBuilder().setStore(cs, csModule).build());
    return next.build();
  }

  /** The licence records (objects of sort LIC_LICENCE) of a configuration. */
  private static Map<String, PbStore> licences(final PbStore configuration) {
    final Map<String, PbStore> licences = new LinkedHashMap<>();
    for (final PbStoreEntry entry : configuration.getStore("objects").orElse(PbStore.getEmptyInstance())) {
      if (isLicence(entry.getStore())) {
        licences.put(entry.getAddress().toString(), entry.getStore().get());
      }
    }
    return licences;
  }

  private void controlConfigSave(final StandInDaemon.Call call) throws PbParsingException, IOException {
    final PbDecoder in = call.decoder();
    final PbIdentifier id = identifier(in);
    in.ensureEof();
    synchronized (this) {
      final Control control = control(call.session(), id);
      if (control == null || control != writer()) {
        call.fail();
        return;
      }
      save();
      call.answer(PbEncoder.newInstance().encodeLong(version));
    }
  }
}
