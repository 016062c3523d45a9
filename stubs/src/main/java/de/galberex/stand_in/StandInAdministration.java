/*
 * Stand-in for the anynode administration daemon's IPC functions (the host program is not here;
 * the server is StandInDaemon): its configuration store (StandInConfiguration), its trace
 * (StandInTrace) and resource files (StandInResources), its certificate stores (StandInCertificateStores), its command channel
 * (StandInRexec), and the host administration below, answered from its own plain state in
 * <state>/anynodead/administration.store (the program's store text form). Nothing on this machine
 * is changed: what is set is kept there and read back.
 *
 *   anaAdminHostname / SetHostname {newHostname}    one label (the program's AnaAdminHostname check)
 *   anaAdminDomain / SetDomain {newDomain}          a domain name (AnaAdminDomain), empty clears it
 *   anaAdminTimezone {hint?} / SetTimezone {newTimezone}, anaAdminTimezonesList(Ex): the IANA zones
 *                                                   the JVM knows (offsets now, in minutes)
 *   anaAdminSshdState / SetSshdState {serviceState} STARTED, ENABLED; an unknown flag is refused
 *   anaAdminSshdConfig / SetSshdConfig {config}     listen addresses; one without an address is refused
 *   anaAdminAdminState / SetAdminState {enabled} / SetAdminPassword {newPassword}: the password is
 *                                                   kept as a salted PBKDF2 hash, never answered
 *   anaAdminShutdown {shutdownType}                 recorded (type, time); the machine is not shut down
 *   anaAdminCapabilities                            what this stand-in answers
 *   anaAdminVersions                                the stand-in daemons' version, this machine's OS and CPU
 *   anaAdminFileSystemStats {path?}                 total and free bytes of the state directory's file system
 *   anaAdminRepositoryProxy / SetRepositoryProxy    the repository proxy data, kept as set
 * A set that is refused answers success false and keeps the value before it.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import de.galberex.anfe.admn.domain.AnaAdminDomain;
import de.galberex.anfe.admn.hostname.AnaAdminHostname;
import de.galberex.anynodead.ana_admin.AnaAdminCapabilitiesResponseData;
import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshAddress;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.anynodead.ana_admin.misc.AnaAdminAdminStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminDomainResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminHostnameResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminPasswordResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetDomainResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetHostnameResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdConfigResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdConfigResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersion;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersionRecord;
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyData;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;

public final class StandInAdministration {

  public static final String PRODUCT = "anynodead";
  public static final String FRIENDLY_NAME = "anynode administration";

  /** The functions of this stand-in that change the machine's administration. */
  private static final PbFlagSet<AnaAdminCapability> CAPABILITIES = PbFlagSet.of(AnaAdminCapability.REBOOT,
      AnaAdminCapability.SHUTDOWN, AnaAdminCapability.SYSTEM_UPDATE, AnaAdminCapability.ANYNODE_UPDATE,
      AnaAdminCapability.VERSION_RETRIEVAL, AnaAdminCapability.SET_TIMEZONE, AnaAdminCapability.SET_HOSTNAME,
      AnaAdminCapability.SET_DOMAIN, AnaAdminCapability.CONFIGURE_ADMIN_USER, AnaAdminCapability.CONFIGURE_SSHD,
      AnaAdminCapability.PACKAGE_INSTALL, AnaAdminCapability.CONFIGURE_PROXY);

  private static final int PBKDF2_ITERATIONS = 100_000;

  public static void install(final StandInDaemon daemon) {
    StandInTrace.install(daemon, StandInConfiguration.install(daemon));
    final StandInResources res = StandInResources.install(daemon);
    StandInCertificateStores.install(daemon);
    StandInRexec.install(daemon, res);
    final StandInAdministration admin;
    try {
      admin = new StandInAdministration(daemon);
    } catch (final IOException | PbParsingException e) {
      throw new IllegalStateException("administration state unreadable: " + e, e);
    }
    admin.register(daemon);
  }

  private final File file;
  private final File dir;
  private final PbRuntimeInfo runtimeInfo;
  private PbStore state;

  private StandInAdministration(final StandInDaemon daemon) throws IOException, PbParsingException {
    this.dir = daemon.dir();
    this.file = new File(dir, "administration.store");
    this.runtimeInfo = daemon.runtimeInfo();
    if (file.isFile()) {
      state = PbStore.Builder.decodeFrom(file, PbStore.EncodingType.TEXTUAL_ENCODING).build();
    } else {
      // A machine as installed: its name, the JVM's zone, SSH running and enabled, the admin
      // account enabled without a password, no repository proxy.
      final String computer = runtimeInfo.getComputerName().orElse("localhost");
      final int dot = computer.indexOf('.');
      final PbStore.Builder initial = PbStore.Builder.newInstance()
          .setValue("hostname", dot < 0 ? computer : computer.substring(0, dot))
          .setValue("timezone", PbTimezone.Iana.isOk(ZoneId.systemDefault().getId()) ? ZoneId.systemDefault().getId() : "Etc/UTC")
          .setValue("sshdState", PbFlagSet.of(AnaAdminServiceState.STARTED, AnaAdminServiceState.ENABLED).toString())
          .setStore("sshdConfig", AnaAdminSshConfig.Builder.newInstance().build().store())
          .setValue("adminState", PbFlagSet.of(AnaAdminUserState.ENABLED, AnaAdminUserState.NO_PASSWORD).toString())
          .setStore("repositoryProxy", AnaAdminRepositoryProxyData.getDefaultInstance().store(true));
      if (dot >= 0) initial.setValue("domain", computer.substring(dot + 1));
      state = initial.build();
      save(state);
    }
  }

  private void register(final StandInDaemon daemon) {
    daemon.register("anaAdminHostname", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminHostnameResponseData.Builder.newInstance().setCurrentHostname(get("hostname")).build().store());
    });
    daemon.register("anaAdminSetHostname", call -> {
      final String hostname = request(call).getValue("newHostname").orElse("");
      final boolean ok = AnaAdminHostname.isOk(hostname) && set(b -> b.setValue("hostname", hostname));
      answer(call, AnaAdminSetHostnameResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminDomain", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminDomainResponseData.Builder.newInstance().setCurrentDomain(get("domain")).build().store());
    });
    daemon.register("anaAdminSetDomain", call -> {
      final String domain = request(call).getValue("newDomain").orElse("");
      final boolean ok = (domain.isEmpty() || AnaAdminDomain.isOk(domain))
          && set(b -> { if (domain.isEmpty()) b.delValue("domain"); else b.setValue("domain", domain); });
      answer(call, AnaAdminSetDomainResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminTimezone", call -> {
      // The hint (the zone the program set last) names the same zone as the one kept here.
      if (!call.payload().isEmpty()) request(call);
      answer(call, PbStore.Builder.newInstance().setValue("currentTimezone", get("timezone").get()).build());
    });
    daemon.register("anaAdminSetTimezone", call -> {
      final String timezone = request(call).getValue("newTimezone").orElse("");
      final boolean ok = PbTimezone.Iana.isOk(timezone) && ZoneId.getAvailableZoneIds().contains(timezone)
          && set(b -> b.setValue("timezone", timezone));
      answer(call, AnaAdminSetTimezoneResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminTimezonesList", call -> {
      call.decoder().ensureEof();
      answer(call, PbStore.Builder.newInstance().setStore("timezones", PbTimezoneIanaList.copyOf(zones().keySet()).store()).build());
    });
    daemon.register("anaAdminTimezonesListEx", call -> {
      call.decoder().ensureEof();
      answer(call, PbStore.Builder.newInstance().setStore("timezonesEx", PbTimezoneIanaToOffsetMinutesMap.copyOf(zones()).store()).build());
    });
    daemon.register("anaAdminSshdState", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminSshdStateResponseData.Builder.newInstance().setServiceState(flags(get("sshdState"),
          AnaAdminServiceState.values(), AnaAdminServiceState.class)).build().store());
    });
    daemon.register("anaAdminSetSshdState", call -> {
      final PbOptional<PbFlagSet<AnaAdminServiceState>> serviceState = PbFlagSet.parseOptional(request(call).getValue("serviceState"),
          AnaAdminServiceState.values(), AnaAdminServiceState.class);
      final boolean ok = serviceState.isPresent() && serviceState.get().getUnknownFlags().isEmpty()
          && set(b -> b.setValue("sshdState", serviceState.get().toString()));
      answer(call, AnaAdminSetSshdStateResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminSshdConfig", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminSshdConfigResponseData.Builder.newInstance()
          .setConfig(AnaAdminSshConfig.restore(getStore("sshdConfig"))).build().store());
    });
    daemon.register("anaAdminSetSshdConfig", call -> {
      final PbOptional<PbStore> config = request(call).getStore("config");
      boolean ok = config.isPresent();
      if (ok) {
        // sshd listens on an address (port 22 where none is given): an entry without one is refused.
        for (final AnaAdminSshAddress address : AnaAdminSshConfig.restore(config.get()).getAddresses()) {
          ok &= address.getAddress().isPresent();
        }
      }
      ok = ok && set(b -> b.setStore("sshdConfig", AnaAdminSshConfig.restore(config.get()).store()));
      answer(call, AnaAdminSetSshdConfigResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminAdminState", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminAdminStateResponseData.Builder.newInstance().setUserState(flags(get("adminState"),
          AnaAdminUserState.values(), AnaAdminUserState.class)).build().store());
    });
    daemon.register("anaAdminSetAdminState", call -> {
      final PbOptional<Boolean> enabled = request(call).getValueBool("enabled");
      final boolean ok = enabled.isPresent() && set(b -> {
        final List<AnaAdminUserState> flags = new ArrayList<>();
        if (enabled.get()) flags.add(AnaAdminUserState.ENABLED);
        if (!state.getValue("adminPassword").isPresent()) flags.add(AnaAdminUserState.NO_PASSWORD);
        b.setValue("adminState", PbFlagSet.of(flags).toString());
      });
      answer(call, AnaAdminSetAdminStateResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminSetAdminPassword", call -> {
      final String password = request(call).getValue("newPassword").orElse("");
      final boolean ok = !password.isEmpty() && set(b -> {
        b.setValue("adminPassword", hash(password));
        final List<AnaAdminUserState> flags = new ArrayList<>(flags(get("adminState"),
            AnaAdminUserState.values(), AnaAdminUserState.class).get().getKnownFlags().asSet());
        flags.remove(AnaAdminUserState.NO_PASSWORD);
        b.setValue("adminState", PbFlagSet.of(flags).toString());
      });
      answer(call, AnaAdminSetAdminPasswordResponseData.Builder.newInstance(ok).build().store());
    });
    daemon.register("anaAdminShutdown", call -> {
      final PbOptional<AnaAdminShutdownType> type = AnaAdminShutdownType.fromString(request(call).getValue("shutdownType"));
      if (!type.isPresent()) {
        call.fail();
        return;
      }
      set(b -> b.setStore("shutdown", PbStore.Builder.newInstance().setValue("type", type.get().toString())
          .setValue("requested", Instant.now().toString()).build()));
      System.err.println("[host stand-in] " + FRIENDLY_NAME + ": " + type.get() + " recorded; the machine is not shut down");
      call.answerEmpty();
    });
    daemon.register("anaAdminCapabilities", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminCapabilitiesResponseData.Builder.newInstance().setCapabilities(CAPABILITIES).build().store());
    });
    daemon.register("anaAdminVersions", call -> {
      call.decoder().ensureEof();
      final AnaAdminVersionsVersionRecord version = AnaAdminVersionsVersionRecord.Builder.newInstance()
          .setVersion(AnaAdminVersionsVersion.newInstance(runtimeInfo.getVersionMajor().orElse(PbIntUnsigned.valueOf(0)).intValue(),
              runtimeInfo.getVersionMinor().orElse(PbIntUnsigned.valueOf(0)).intValue(),
              runtimeInfo.getVersionRelease().orElse(PbIntUnsigned.valueOf(0)).intValue()))
          .setOs(os()).setCpu(cpu()).build();
      // The products on this machine: the frontend and the three stand-in daemons.
      answer(call, AnaAdminVersionsResponseData.Builder.newInstance().setAnynodeVersion(version).setAnynodeadVersion(version)
          .setAnynodefeVersion(version).setAnynodemonVersion(version).build().store());
    });
    daemon.register("anaAdminFileSystemStats", call -> {
      final AnaAdminFileSystemStatsRequestData request = AnaAdminFileSystemStatsRequestData.restore(request(call));
      final FileStore store = Files.getFileStore(dir.toPath());
      answer(call, AnaAdminFileSystemStatsResponseData.Builder.newInstance().setPath(request.getPath().orElse(dir.getPath()))
          .setTotalBytes(store.getTotalSpace()).setFreeBytes(store.getUsableSpace()).build().store());
    });
    daemon.register("anaAdminRepositoryProxy", call -> {
      call.decoder().ensureEof();
      answer(call, AnaAdminRepositoryProxyRequestData.Builder.newInstance()
          .setRepositoryProxy(AnaAdminRepositoryProxyData.restore(getStore("repositoryProxy"))).build().store(true));
    });
    daemon.register("anaAdminSetRepositoryProxy", call -> {
      final PbOptional<AnaAdminRepositoryProxyData> proxy = AnaAdminRepositoryProxyRequestData.restore(request(call)).getRepositoryProxy();
      final boolean ok = proxy.isPresent() && set(b -> b.setStore("repositoryProxy", proxy.get().store(true)));
      answer(call, PbStore.Builder.newInstance().setValueBool("success", ok).build());
    });
  }

  /** A change of the state. */
  @FunctionalInterface
  private interface Change {
    void apply(PbStore.Builder state) throws GeneralSecurityException;
  }

  /** Applies the change and keeps the state on disk; true when kept. */
  private synchronized boolean set(final Change change) throws IOException, GeneralSecurityException {
    final PbStore.Builder builder = state.newBuilder();
    change.apply(builder);
    final PbStore changed = builder.build();
    save(changed);
    state = changed;
    return true;
  }

  private synchronized PbOptional<String> get(final String key) {
    return state.getValue(key);
  }

  private synchronized PbStore getStore(final String key) {
    return state.getStore(key).orElse(PbStore.getEmptyInstance());
  }

  private void save(final PbStore changed) throws IOException {
    final File temporary = new File(dir, file.getName() + ".new");
    changed.encodeToFile(temporary, PbStore.EncodingType.TEXTUAL_ENCODING);
    Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
  }

  /** The request's store (the whole payload). */
  private static PbStore request(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final PbStore store = in.decodeStore();
    in.ensureEof();
    return store;
  }

  private static void answer(final StandInDaemon.Call call, final PbStore store) {
    call.answer(PbEncoder.newInstance().encodeStore(store));
  }

  private static <E extends Enum<E> & de.galberex.pb.PbIdEnum> PbOptional<PbFlagSet<E>> flags(final PbOptional<String> value,
      final E[] values, final Class<E> type) {
    return PbFlagSet.parseOptional(value, values, type);
  }

  /** The IANA zones the JVM knows (and the program names), with their offset now in minutes. */
  private static TreeMap<PbTimezone.Iana, Integer> zones() {
    final TreeMap<PbTimezone.Iana, Integer> zones = new TreeMap<>();
    final Instant now = Instant.now();
    for (final String id : ZoneId.getAvailableZoneIds()) {
      if (PbTimezone.Iana.isOk(id)) {
        zones.put(PbTimezone.Iana.newInstance(id), ZoneId.of(id).getRules().getOffset(now).getTotalSeconds() / 60);
      }
    }
    return zones;
  }

  /** The salted PBKDF2 hash a password is kept as. */
  private static String hash(final String password) throws GeneralSecurityException {
    final byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    final byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, 256)).getEncoded();
    return "PBKDF2WithHmacSHA256$" + PBKDF2_ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
        + Base64.getEncoder().encodeToString(hash);
  }

  /** This machine's operating system (os-release ID, as package repositories name it). */
  private static String os() {
    try {
      for (final String line : Files.readAllLines(new File("/etc/os-release").toPath(), StandardCharsets.UTF_8)) {
        if (line.startsWith("ID=")) return line.substring(3).replace("\"", "");
      }
    } catch (final IOException e) {
      // no os-release: the JVM's name
    }
    return System.getProperty("os.name").toLowerCase(Locale.ROOT);
  }

  /** This machine's CPU architecture, as the kernel names it. */
  private static String cpu() {
    final String arch = System.getProperty("os.arch");
    return arch.equals("amd64") ? "x86_64" : arch;
  }
}
