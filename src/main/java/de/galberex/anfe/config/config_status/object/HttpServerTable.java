/*
 * Keeps the HTTP server records of a larger config status table and answers which provisioning
 * servers point at a given server by name. During traversal it walks from each server to its
 * network controller and its network security profile. The nested Builder creates servers, either
 * together with newly generated dependencies or with given names, and rewrites the controller or
 * profile names stored in existing servers. When a server is renamed or removed, the Builder
 * pushes that change to conditions and provisioning servers through the shared tableBuilder.
 * Builder.build then turns the collected records into a table bound to its enclosing table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.http.server.HttpServerAnynodefeMetaData;
import de.galberex.anfe.config.http.server.HttpServerOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class HttpServerTable extends ConfigStatusSortObjectTable<HttpServer> {
  /**
   * Reuses the record type's own sort, so the table and its Builder both report the same value
   * from getSort.
   */
  public static final PbSort SORT = HttpServer.SORT;

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Adds provisioning servers referencing the given object via {@link ProvisioningServerOptions#getHttpServerName()}
   */
  public void addByHttpServerNameReferencingProvisioningServers(
      HttpServer object,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    // Linear scan over every provisioning server of the enclosing table; cost grows with their
    // count, and matches are appended to the builder in iteration order.
    for (ProvisioningServer referencingObject : table.provisioningServers()) {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpServerName();
      // Presence is checked before get, so provisioning servers without an HTTP server name are
      // skipped rather than compared.
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.provisioningServers().add(referencingObject);
    }
  }

  /**
   * @see #addByHttpServerNameReferencingProvisioningServers(HttpServer, ConfigStatusObjectTable.Builder)
   */
  public ConfigStatusObjectTable getByHttpServerNameReferencingProvisioningServers(HttpServer object) {
    // A fresh builder means the returned table holds only the provisioning servers that reference
    // this object.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByHttpServerNameReferencingProvisioningServers(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(HttpServer object, ConfigStatusObjectTable.Builder builder) {
    // The generic references from the superclass are collected first, then the provisioning
    // servers specific to HTTP servers.
    super.addReferencingObjects(object, builder);
    addByHttpServerNameReferencingProvisioningServers(object, builder);
  }

  @Override
  public void traverse(HttpServer object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // Keyed by record name, this set stops cycles and repeat visits when one record is reachable
    // through several parents.
    if (visitedObjects.contains(object.getName()))
      return;
    // The object is marked before the visitor runs, so it counts as visited even if the visitor
    // declines to descend.
    visitedObjects.add(object.getName());

    // A false result from the visitor skips this object's references only; the caller's other
    // branches continue.
    if (!visitor.visit(parent, object))
      return;

    // Traverse references
    {
      // This object is passed as parent below; if the lookup yields no controller, this branch
      // traverses nothing.
      PbOptional<NetworkController> networkController =
          table.networkControllers().get(object.getConfig().getNetworkControllerName());

      if (networkController.isPresent())
        table.networkControllers().traverse(networkController.get(), PbOptional.of(object), visitedObjects, visitor);
    }
    {
      // Runs after the controller branch with the same visited set, so a record already reached
      // under the controller is not visited again here.
      PbOptional<NetworkSecurityProfile> networkSecurityProfile = table.networkSecurityProfiles()
          .get(object.getConfig().getNetworkSecurityProfileName());

      if (networkSecurityProfile.isPresent())
        table.networkSecurityProfiles().traverse(
            networkSecurityProfile.get(), PbOptional.of(object), visitedObjects, visitor);
    }
  }

  @Override
  HttpServerTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
    // Seeds the builder with this table's records, so edits start from the current contents.
    return Builder.copyOf(tableBuilder, this);
  }

  /**
   * Builder for {@link HttpServerTable}.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<HttpServer> {

    /**
     * @return A new instance of {@link HttpServerTable.Builder}
     */
    static HttpServerTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
      return new HttpServerTable.Builder(tableBuilder);
    }

    /**
     * @return A new instance of {@link HttpServerTable.Builder}
     */
    static HttpServerTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, HttpServerTable source) {
      return new HttpServerTable.Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, HttpServerTable source) {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort() {
      return SORT;
    }

    @Override
    public HttpServer createGraph(ObjectGraphOptions options) {
      // Passing defaults for both names makes the overload below create a new controller and a new
      // security profile.
      return createGraph(options,
          PbDefaultable.getDefault(),
          PbDefaultable.getDefault());
    }

    public HttpServer createGraph(
        ObjectGraphOptions options,

        PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,

        PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName) {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(networkControllerName, "networkControllerName");
      PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");

      HttpServerOptions.Builder configBuilder = HttpServerOptions.Builder.newInstance();

      // Default means "create the dependency": a controller graph is built with the same options
      // and its name stored. Otherwise the given optional is stored as is; an empty one leaves the
      // server without a controller and creates nothing.
      if (networkControllerName.isDefault()) {
        NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
        configBuilder.setNetworkControllerName(networkController.getName());
      } else
        configBuilder.setNetworkControllerName(networkControllerName.get());

      if (networkSecurityProfileName.isDefault()) {
        NetworkSecurityProfile networkSecurityProfile =
            tableBuilder.networkSecurityProfiles().createGraph(options);
        configBuilder.setNetworkSecurityProfileName(networkSecurityProfile.getName());
      } else
        configBuilder.setNetworkSecurityProfileName(networkSecurityProfileName.get());

      // Each created server gets a fresh UUID-based name, and its metadata records the generatedBy
      // value from the options.
      HttpServer object = HttpServer.Builder.newInstance(CsObjectRecordName.newUuidInstance())
          .setComment(options.getComment())
          .setVisible(options.isVisible())
          .setEnabled(options.isEnabled())
          .setAnynodefeMetaData(HttpServerAnynodefeMetaData.Builder.newInstance()
              .setGeneratedBy(options.getGeneratedBy())
              .build())
          .setConfig(configBuilder.build())
          .build();

      // Registers the record in this builder; the caller gets it back to use its name.
      add(object);

      return object;
    }

    @Override
    public HttpServer createDetached(String comment, boolean visible, boolean enabled) {
      PbArguments.checkNotNull(comment, "comment");

      // Unlike createGraph, this sets no config or metadata and creates no dependencies.
      HttpServer object = HttpServer.Builder.newInstance(CsObjectRecordName.newUuidInstance())
          .setComment(comment)
          .setVisible(visible)
          .setEnabled(enabled)
          .build();

      add(object);

      return object;
    }

    public void replaceNetworkControllerName(
        PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Equal names are a no-op, which avoids rebuilding every matching record for nothing.
      if (newName.equals(oldName))
        return;

      // Only servers whose stored name equals oldName exactly are rebuilt. For example, oldName
      // of(A) with newName empty leaves every server that pointed at A without a controller.
      for (HttpServer object : this) {
        if (!object.getConfig().getNetworkControllerName().equals(oldName))
          continue;

        HttpServerOptions options = object.getConfig().newBuilder()
            .setNetworkControllerName(
                newName)
            .build();
        // A new record is built with the changed config and handed to replace.
        object = object.newBuilder().setConfig(options).build();
        replace(object);
      }
    }

    public void removeNetworkControllerName(CsObjectRecordName name) {
      // Removal is a replacement with an empty name.
      replaceNetworkControllerName(PbOptional.of(name), PbOptional.empty());
    }

    public void replaceNetworkSecurityProfileName(
        PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
        return;

      for (HttpServer object : this) {
        // Same matching rule as for controller names: an exact equality test on the optional.
        if (!object.getConfig().getNetworkSecurityProfileName().equals(oldName))
          continue;

        HttpServerOptions options = object.getConfig().newBuilder()
            .setNetworkSecurityProfileName(
                newName)
            .build();
        object = object.newBuilder().setConfig(options).build();
        replace(object);
      }
    }

    public void removeNetworkSecurityProfileName(CsObjectRecordName name) {
      replaceNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
    }

    @Override
    public void removeReferences(CsObjectRecordName name) {
      // When the server named name goes away, its references are cleared from operand A and
      // operand B of both plain and hysteresis ruleset rules.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

      // Provisioning servers that named this server have their HTTP server name cleared as well.
      tableBuilder.provisioningServers().removeHttpServerName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
      // The callees take optionals, so both plain names are wrapped as present values.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

      tableBuilder.provisioningServers().replaceHttpServerName(optOldName, optNewName);
    }

    @Override
    HttpServerTable build(ConfigStatusObjectTable table) {
      // The enclosing table is passed in so that lookups through table inside the new instance
      // resolve against it.
      return new HttpServerTable(table, this);
    }
  }

  /**
   * Private, so instances come only from Builder.build.
   */
  private HttpServerTable(
      ConfigStatusObjectTable table,
      HttpServerTable.Builder builder) {
    super(table, builder);
  }
}
