/*
 * Holds the InStack records of one sort and answers which other records point at a given InStack
 * by its name. For each kind of referencing record, an add method scans that kind's collection in
 * the shared table and appends matches to a builder the caller supplies. The matching get method
 * runs the same scan into a fresh builder and builds a table. addReferencingObjects chains the
 * parent's additions with all eleven scans. The nested Builder keeps names consistent when an
 * InStack is removed or renamed by clearing or rewriting every field that can hold its name.
 */
package de.galberex.xzwo.cs.object;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;

@SuppressWarnings({
  "checkstyle:HiddenField",
  "checkstyle:IllegalCatch",
  "checkstyle:LineLength",
  "checkstyle:TypeName",
  "checkstyle:TypeParameterName"
})
public final class InStackTable extends CsSortObjectTable<InStack> {

  // Reuses the record sort so that the table, its builder and the InStack records all report one
  // and the same sort value.
  public static final PbSort SORT = InStack.SORT;

  // Private, so the only way to get a table is Builder.build, which passes in the finished shared
  // table and this builder.
  private InStackTable(final CsObjectTable table, final Builder builder) {
    super(table, builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  // A client matches when its config holds an InStackName equal to the record's name. Clients with
  // no name set are skipped. Matches are appended and the builder is never cleared, so several add
  // calls can fill one builder. Example: for an InStack named "a" and clients naming "a", "b" and
  // none, only the first is added.
  public void addByInStackNameReferencingHttpClients(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final HttpClient referencingObject : table.httpClients()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.httpClients().add(referencingObject);
      }
    }
  }

  // Wraps the scan in a new builder, so the result holds only the matching HTTP clients and
  // nothing else.
  public CsObjectTable getByInStackNameReferencingHttpClients(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingHttpClients(object, builder);
    return builder.build();
  }

  // Follows the same rule as the HTTP client scan, but over the servers collection and into the
  // builder's servers.
  public void addByInStackNameReferencingHttpServers(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final HttpServer referencingObject : table.httpServers()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.httpServers().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingHttpServers(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingHttpServers(object, builder);
    return builder.build();
  }

  // Applies the same presence-and-equality test to each ICE stack's InStackName.
  public void addByInStackNameReferencingIceStacks(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final IceStack referencingObject : table.iceStacks()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.iceStacks().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingIceStacks(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingIceStacks(object, builder);
    return builder.build();
  }

  // Filters name their stack in a field called StackName rather than InStackName, but the match
  // rule is the same.
  public void addByStackNameReferencingInFilters(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final InFilter referencingObject : table.inFilters()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.inFilters().add(referencingObject);
      }
    }
  }

  // Gives the filters that name this stack as a standalone table.
  public CsObjectTable getByStackNameReferencingInFilters(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByStackNameReferencingInFilters(object, builder);
    return builder.build();
  }

  // Applies the same test to the IPC client configs.
  public void addByInStackNameReferencingIpcClients(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final IpcClient referencingObject : table.ipcClients()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.ipcClients().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingIpcClients(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingIpcClients(object, builder);
    return builder.build();
  }

  // Applies the same test to the IPC server configs.
  public void addByInStackNameReferencingIpcServers(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final IpcServer referencingObject : table.ipcServers()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.ipcServers().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingIpcServers(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingIpcServers(object, builder);
    return builder.build();
  }

  // Here the name sits one level down, inside the network options. The options object is read
  // directly with no presence check; only the name within it is optional.
  public void addByNetworkOptionsInStackNameReferencingMnsStacks(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final MnsStack referencingObject : table.mnsStacks()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getNetworkOptions().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mnsStacks().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByNetworkOptionsInStackNameReferencingMnsStacks(
      final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByNetworkOptionsInStackNameReferencingMnsStacks(object, builder);
    return builder.build();
  }

  // Unlike the MNS stack case, the internal network options are themselves optional. They must be
  // checked before their name can be read.
  public void addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {
      final PbOptional<MnsNetworkOptions> internalNetworkOptions =
          referencingObject.getConfig().getInternalNetworkOptions();
      // A domain without internal network options cannot name any stack, so it is skipped before
      // get() is called.
      if (!internalNetworkOptions.isPresent()) {
        continue;
      }
      final PbOptional<CsObjectRecordName> name =
          internalNetworkOptions.get().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mnsTeamsDomains().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(
      final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(object, builder);
    return builder.build();
  }

  // Applies the same presence-and-equality test to each SMTP client's InStackName.
  public void addByInStackNameReferencingSmtpClients(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final SmtpClient referencingObject : table.smtpClients()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.smtpClients().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingSmtpClients(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingSmtpClients(object, builder);
    return builder.build();
  }

  // The name is read from the transport options, which are used without a presence check, and then
  // matched like the other fields.
  public void addByTransportOptionsInStackNameReferencingSipstStacks(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final SipstStack referencingObject : table.sipstStacks()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getTransportOptions().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.sipstStacks().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByTransportOptionsInStackNameReferencingSipstStacks(
      final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByTransportOptionsInStackNameReferencingSipstStacks(object, builder);
    return builder.build();
  }

  // Matches websocket stacks by InStackName and appends them to the builder's websocketStacks
  // collection.
  public void addByInStackNameReferencingWebsocket(
      final InStack object, final CsObjectTable.Builder builder) {
    checkNotNull(object, "object");
    checkNotNull(builder, "builder");

    for (final WebsocketStack referencingObject : table.websocketStacks()) {
      final PbOptional<CsObjectRecordName> name =
          referencingObject.getConfig().getInStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.websocketStacks().add(referencingObject);
      }
    }
  }

  public CsObjectTable getByInStackNameReferencingWebsocket(final InStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInStackNameReferencingWebsocket(object, builder);
    return builder.build();
  }

  // The parent's additions run first, then each of the eleven scans. Each scan reads a different
  // collection, so one call adds a given record at most once for each path it could reference
  // through. A new kind of referencing field needs a scan here and matching entries in
  // removeReferences and replaceReferences.
  @Override
  public void addReferencingObjects(
      final InStack object, final CsObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);

    addByInStackNameReferencingHttpClients(object, builder);
    addByInStackNameReferencingHttpServers(object, builder);
    addByInStackNameReferencingIceStacks(object, builder);
    addByStackNameReferencingInFilters(object, builder);
    addByInStackNameReferencingIpcClients(object, builder);
    addByInStackNameReferencingIpcServers(object, builder);
    addByNetworkOptionsInStackNameReferencingMnsStacks(object, builder);
    addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(object, builder);
    addByInStackNameReferencingSmtpClients(object, builder);
    addByTransportOptionsInStackNameReferencingSipstStacks(object, builder);
    addByInStackNameReferencingWebsocket(object, builder);
  }

  // Visits the InStack itself at most once and does not descend to any other record.
  @Override
  public void traverse(
      final InStack object,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    checkNotNull(object, "object");
    checkNotNull(parent, "parent");
    checkNotNull(visitedObjects, "visitedObjects");
    checkNotNull(visitor, "visitor");

    // The visited set is keyed by record name. An InStack reached through several parents is
    // therefore reported only on the first visit, and later arrivals do nothing.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());
      visitor.visit(parent, object);
    }
  }

  // Package-private entry point that starts an editable builder pre-filled from this table and
  // bound to the given shared table builder.
  Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  // Edits the InStack records and, through tableBuilder, fixes up fields in other sorts that refer
  // to an InStack by name.
  public static final class Builder extends CsSortObjectTable.Builder<InStack> {

    /**
     * Starts an empty builder tied to the shared table builder.
     */
    static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    /**
     * Starts a builder seeded from an existing table, used by newBuilder.
     */
    static Builder copyOf(
        final CsObjectTable.Builder tableBuilder, final InStackTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(final CsObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(
        final CsObjectTable.Builder tableBuilder, final InStackTable source) {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort() {
      return SORT;
    }

    /**
     * Clears a removed InStack's name from four condition rule operand fields and from the same
     * eleven fields that the scans read. Without this step those records would keep a name that no
     * longer resolves to a record. The condition operands are handled here even though this
     * class's own scans do not look at them.
     */
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder
          .csConditions()
          .removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder
          .csConditions()
          .removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.httpClients().removeInStackName(name);
      tableBuilder.httpServers().removeInStackName(name);
      tableBuilder.iceStacks().removeInStackName(name);
      tableBuilder.inFilters().removeStackName(name);
      tableBuilder.ipcClients().removeInStackName(name);
      tableBuilder.ipcServers().removeInStackName(name);
      tableBuilder.mnsStacks().removeNetworkOptionsInStackName(name);
      tableBuilder
          .mnsTeamsDomains()
          .removeInternalNetworkOptionsInStackName(name);
      tableBuilder.smtpClients().removeInStackName(name);
      tableBuilder.sipstStacks().removeTransportOptionsInStackName(name);
      tableBuilder.websocketStacks().removeInStackName(name);
    }

    /**
     * Renaming rewrites the same fields that removal clears, so a referencing record follows the
     * InStack to its new name. The replace methods take optionals, so both names are wrapped
     * first. Example: renaming "a" to "b" changes every InStackName equal to "a" to "b" and leaves
     * other names as they were.
     */
    @Override
    public void replaceReferences(
        final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder
          .csConditions()
          .replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder
          .csConditions()
          .replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder
          .csConditions()
          .replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder
          .csConditions()
          .replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.httpClients().replaceInStackName(optOldName, optNewName);
      tableBuilder.httpServers().replaceInStackName(optOldName, optNewName);
      tableBuilder.iceStacks().replaceInStackName(optOldName, optNewName);
      tableBuilder.inFilters().replaceStackName(optOldName, optNewName);
      tableBuilder.ipcClients().replaceInStackName(optOldName, optNewName);
      tableBuilder.ipcServers().replaceInStackName(optOldName, optNewName);
      tableBuilder
          .mnsStacks()
          .replaceNetworkOptionsInStackName(optOldName, optNewName);
      tableBuilder
          .mnsTeamsDomains()
          .replaceInternalNetworkOptionsInStackName(optOldName, optNewName);
      tableBuilder.smtpClients().replaceInStackName(optOldName, optNewName);
      tableBuilder
          .sipstStacks()
          .replaceTransportOptionsInStackName(optOldName, optNewName);
      tableBuilder.websocketStacks().replaceInStackName(optOldName, optNewName);
    }

    /**
     * Called with the finished shared table, which the new InStackTable keeps for its reference
     * scans.
     */
    @Override
    InStackTable build(final CsObjectTable table) {
      return new InStackTable(table, this);
    }
  }
}
