/*
 * Holds Microsoft Graph client records in a configuration status table and links them in both
 * directions. Each record points to the HTTP and OAuth clients it names, and Azure Active
 * Directory records point back to it. Lookups scan the owning table for directories whose optional
 * Graph client name equals a record's name, and traversal walks from a record down to its HTTP and
 * OAuth clients. The nested Builder creates records, reusing or creating the clients they need
 * through the shared table builder. It also rewrites or clears client names in its own records
 * when those clients are renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientAnynodefeMetaData;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MsGraphClientTable extends ConfigStatusSortObjectTable<MsGraphClient>
{
  public static final PbSort SORT = MsGraphClient.SORT;
  /**
   * Exposes the record type's status item names and types through the table.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = MsGraphClient.STATUS_ITEM_NAME_AND_TYPE_TABLE;

  private MsGraphClientTable(ConfigStatusObjectTable table, Builder builder)
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  @Override
  public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
  {
    return STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }

  /**
   * Matches each directory whose optional Graph client name is present and equal to this record's
   * name; directories with an empty name are skipped. Matches are appended to the given builder,
   * so results can accumulate with other lookups.
   */
  public void addByMsGraphClientNameReferencingAzureActiveDirectories(MsGraphClient object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (AzureActiveDirectory referencingObject : table.azureActiveDirectories())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMsGraphClientName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.azureActiveDirectories().add(referencingObject);
      }
    }
  }

  /**
   * Runs the directory scan into a fresh builder and returns the built table.
   */
  public ConfigStatusObjectTable getByMsGraphClientNameReferencingAzureActiveDirectories(MsGraphClient object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByMsGraphClientNameReferencingAzureActiveDirectories(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(MsGraphClient object, ConfigStatusObjectTable.Builder builder)
  {
    super.addReferencingObjects(object, builder);
    addByMsGraphClientNameReferencingAzureActiveDirectories(object, builder);
  }

  /**
   * Depth-first walk. The record is marked visited before the visitor runs, and the walk stops at
   * this record when the visitor returns false. Otherwise the HTTP client and then the OAuth
   * client named in the config are traversed with this record as parent. The shared visited set
   * ensures a client reached by several paths is visited only once.
   */
  @Override
  public void traverse(MsGraphClient object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
    ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    if (visitedObjects.contains(object.getName()))
    {
      return;
    }

    visitedObjects.add(object.getName());
    if (!visitor.visit(parent, object))
    {
      return;
    }

    PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getHttpClientName());
    // A name that resolves to no record in the owning table is skipped rather than failing the
    // walk.
    if (httpClient.isPresent())
    {
      table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
    }

    PbOptional<OauthClient> oauthClient = table.oauthClients().get(object.getConfig().getOauthClientName());
    if (oauthClient.isPresent())
    {
      table.oauthClients().traverse(oauthClient.get(), PbOptional.of(object), visitedObjects, visitor);
    }
  }

  @Override
  Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
  {
    return MsGraphClientTable.Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<MsGraphClient>
  {
    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MsGraphClientTable source)
    {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, MsGraphClientTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return MsGraphClientTable.SORT;
    }

    @Override
    public MsGraphClient createGraph(ObjectGraphOptions options)
    {
      // Both client names are default, so both clients are chosen by the rules of the overload
      // below.
      return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
    }

    /**
     * The OAuth client is resolved first because the default HTTP client choice depends on it.
     */
    public MsGraphClient createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> httpClientName,
      PbDefaultable<PbOptional<CsObjectRecordName>> oauthClientName)
    {
      PbArguments.checkNotNull(options, "options");
      MsGraphClientOptions.Builder configBuilder = MsGraphClientOptions.Builder.newInstance();

      OauthClient oauthClient;
      // A default OAuth name creates a new OAuth client graph with the same options and stores its
      // name. An explicit name, which may be empty, is stored as given and then looked up, leaving
      // oauthClient null when nothing is found.
      if (oauthClientName.isDefault())
      {
        oauthClient = tableBuilder.oauthClients().createGraph(options);
        configBuilder.setOauthClientName(oauthClient.getName());
      }
      else
      {
        configBuilder.setOauthClientName(oauthClientName.get());
        oauthClient = tableBuilder.oauthClients().get(oauthClientName.get()).orElse(null);
      }

      // With a default HTTP name, the record reuses the HTTP client name of any resolved OAuth
      // client, so both share one HTTP client. A new HTTP client is created only when no OAuth
      // client was resolved. Example: with both names default, new OAuth client X is created, the
      // Graph client copies X's HTTP client name, and no extra HTTP client is made.
      if (httpClientName.isDefault())
      {
        if (oauthClient != null)
        {
          configBuilder.setHttpClientName(oauthClient.getConfig().getHttpClientName());
        }
        else
        {
          HttpClient httpClient = tableBuilder.httpClients().createGraph(options);
          configBuilder.setHttpClientName(httpClient.getName());
        }
      }
      else
      {
        // An explicit HTTP name is stored as given and is not looked up.
        configBuilder.setHttpClientName(httpClientName.get());
      }

      MsGraphClient object = MsGraphClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(MsGraphClientAnynodefeMetaData.Builder.newInstance()
          .setGeneratedBy(options.getGeneratedBy())
          .build())
        .setConfig(configBuilder.build())
        .build();
      this.add(object);
      return object;
    }

    @Override
    public MsGraphClient createDetached(String comment, boolean visible, boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");
      // Sets only comment and flags, with no metadata or config, and creates no linked clients.
      MsGraphClient object = MsGraphClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      this.add(object);
      return object;
    }

    /**
     * Rewrites every record in this builder whose HTTP client name equals oldName. The comparison
     * is between optionals, so an empty oldName matches records with no name. Each match is
     * rebuilt with a new config and swapped in through replace. Equal names return early, since
     * nothing would change.
     */
    public void replaceHttpClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName))
      {
        return;
      }

      for (MsGraphClient object : this)
      {
        if (object.getConfig().getHttpClientName().equals(oldName))
        {
          MsGraphClientOptions options = object.getConfig().newBuilder()
            .setHttpClientName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          this.replace(object);
        }
      }
    }

    /**
     * Removal sets the name to empty in every record that pointed at it.
     */
    public void removeHttpClientName(CsObjectRecordName name)
    {
      replaceHttpClientName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Works like the HTTP variant but for the OAuth client name. Equal names return early, and
     * otherwise each matching record is rebuilt and replaced.
     */
    public void replaceOauthClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName))
      {
        return;
      }

      for (MsGraphClient object : this)
      {
        if (object.getConfig().getOauthClientName().equals(oldName))
        {
          MsGraphClientOptions options = object.getConfig().newBuilder()
            .setOauthClientName(newName)
            .build();

          object = object.newBuilder()
            .setConfig(options)
            .build();

          this.replace(object);
        }
      }
    }

    /**
     * Removal sets the name to empty in every record that pointed at it.
     */
    public void removeOauthClientName(CsObjectRecordName name)
    {
      replaceOauthClientName(PbOptional.of(name), PbOptional.empty());
    }

    @Override
    public void removeReferences(CsObjectRecordName name)
    {
      // Clears the removed Graph client's name wherever conditions use it as operand A or B of
      // plain or hysteresis ruleset rules. It is also cleared from each Azure Active Directory
      // that names it.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.azureActiveDirectories().removeMsGraphClientName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
    {
      // Both names are wrapped as present optionals to match the optional-based replace methods of
      // conditions and directories.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.azureActiveDirectories().replaceMsGraphClientName(optOldName, optNewName);
    }

    @Override
    MsGraphClientTable build(ConfigStatusObjectTable table)
    {
      return new MsGraphClientTable(table, this);
    }
  }
}
