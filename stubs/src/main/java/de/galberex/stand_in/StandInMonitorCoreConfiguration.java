/*
 * Stand-in for what the anynode monitor daemon (and the core's hot standby functions) read of the
 * core's configuration (part of the daemon stand-ins; the host programs are not here): the core
 * stand-in's saved configuration, <state>/anynode/cs.xzconfig (what its mainControlConfigSave
 * wrote; see StandInConfiguration): its nodes (TEL_STACK objects, less those another stack names as
 * part of its chain, their type from the sort of the
 * backend stack they name, disabled when wrapped in the mode CS_WRAPPED_MODE_DISABLED), its routes (the establishment routes of its routing domains,
 * TELRT_STACK objects) and the sort of an object; an object wrapped (CS_WRAPPED) counts as the
 * object it wraps.
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.galberex.anynodemon.status.NodeType;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;

final class StandInMonitorCoreConfiguration {

  /** One node of the core's configuration. */
  static final class Node {
    final String name;
    final String comment;
    final PbOptional<NodeType> type;
    final boolean enabled;

    Node(final String name, final String comment, final PbOptional<NodeType> type, final boolean enabled) {
      this.name = name;
      this.comment = comment;
      this.type = type;
      this.enabled = enabled;
    }
  }

  private final PbStore objects;

  /** The core's saved configuration file: the core's own, or the one beside this daemon's data directory. */
  static File file(final StandInDaemon daemon) {
    final File core = daemon.product().equals(StandInCore.PRODUCT) ? daemon.dir() : new File(daemon.dir().getParentFile(), StandInCore.PRODUCT);
    return new File(core, StandInConfiguration.FILE);
  }

  /** Reads the core's saved configuration; none saved (or one that does not decode) has no objects. */
  static StandInMonitorCoreConfiguration read(final StandInDaemon daemon) {
    final File file = file(daemon);
    PbStore objects = PbStore.getEmptyInstance();
    if (file.isFile()) {
      try {
        objects = PbStore.decodeFromBuffer(PbBuffer.copyOf(Files.readAllBytes(file.toPath())))
            .getStore("objects").orElse(PbStore.getEmptyInstance());
      } catch (final IOException | PbParsingException e) {
        System.err.println("[host stand-in] " + daemon.product() + ": cannot read " + file + ": " + e);
      }
    }
    return new StandInMonitorCoreConfiguration(objects);
  }

  private StandInMonitorCoreConfiguration(final PbStore objects) {
    this.objects = objects;
  }

  /** The object a wrapped object (sort CS_WRAPPED) wraps: its sort and config; others as they are. */
  private static PbStore unwrapped(final PbStore object) {
    PbStore inner = object;
    while ("CS_WRAPPED".equals(inner.getValue("sort").orElse("")) && inner.getStore("config").isPresent()) {
      inner = inner.getStore("config").get();
    }
    return inner;
  }

  /** Whether no wrapper of the object disables it. */
  private static boolean enabled(final PbStore object) {
    PbStore inner = object;
    while ("CS_WRAPPED".equals(inner.getValue("sort").orElse("")) && inner.getStore("config").isPresent()) {
      inner = inner.getStore("config").get();
      if ("CS_WRAPPED_MODE_DISABLED".equals(inner.getValue("mode").orElse(""))) return false;
    }
    return true;
  }

  /** The sort of the named object, if the configuration has it. */
  PbOptional<String> sortOf(final String name) {
    final PbOptional<PbStore> object = objects.getStore(name);
    return object.isPresent() ? unwrapped(object.get()).getValue("sort") : PbOptional.empty();
  }

  List<Node> nodes() {
    final List<Node> nodes = new ArrayList<>();
    final Set<String> intermediate = intermediateTelStacks();
    for (final PbStoreEntry entry : objects) {
      if (!entry.hasStore() || !"TEL_STACK".equals(unwrapped(entry.getStore().get()).getValue("sort").orElse(""))) continue;
      if (intermediate.contains(entry.getAddress().toString())) continue;
      final PbStore object = entry.getStore().get();
      final PbOptional<String> backend = unwrapped(object).getStore("config").orElse(PbStore.getEmptyInstance()).getValue("backendStackName");
      nodes.add(new Node(entry.getAddress().toString(), object.getValue("comment").orElse(""),
          backend.isPresent() ? type(sortOf(backend.get()).orElse("")) : PbOptional.empty(), enabled(object)));
    }
    return nodes;
  }

  /**
   * The TEL_STACKs a telpol, telms, telelin or teldtmf stack names (telStackName) or a telsipreg
   * stack names in its paths: each is part of the node at the head of its chain, not a node of its
   * own, as the program's configuration translation takes them.
   */
  private Set<String> intermediateTelStacks() {
    final Set<String> names = new HashSet<>();
    for (final PbStoreEntry entry : objects) {
      if (!entry.hasStore()) continue;
      final PbStore object = unwrapped(entry.getStore().get());
      final PbStore config = object.getStore("config").orElse(PbStore.getEmptyInstance());
      final String sort = object.getValue("sort").orElse("");
      if (sort.equals("TELPOL_STACK") || sort.equals("TELMS_STACK") || sort.equals("TELELIN_STACK") || sort.equals("TELDTMF_STACK")) {
        names.add(config.getValue("telStackName").orElse(""));
      } else if (sort.equals("TELSIPREG_STACK")) {
        for (final PbStoreEntry path : config.getStore("paths").orElse(PbStore.getEmptyInstance())) {
          if (path.hasStore()) names.add(path.getStore().get().getValue("telStackName").orElse(""));
        }
      }
    }
    return names;
  }

  int routes() {
    int routes = 0;
    for (final PbStoreEntry entry : objects) {
      if (!entry.hasStore() || !"TELRT_STACK".equals(unwrapped(entry.getStore().get()).getValue("sort").orElse(""))) continue;
      routes += unwrapped(entry.getStore().get()).getStore("config").orElse(PbStore.getEmptyInstance())
          .getStore("establishmentRoutes").orElse(PbStore.getEmptyInstance()).length();
    }
    return routes;
  }

  private static PbOptional<NodeType> type(final String backendSort) {
    switch (backendSort) {
      case "TELSIP_STACK": return PbOptional.of(NodeType.SIP);
      case "TELCAPIC_STACK": return PbOptional.of(NodeType.CAPIC);
      case "TELCAPIS_STACK": return PbOptional.of(NodeType.CAPIS);
      case "TELUCMA_STACK": return PbOptional.of(NodeType.UCMA);
      case "TELWEBRTC_STACK": return PbOptional.of(NodeType.WEBRTC);
      default: return PbOptional.empty();
    }
  }
}
