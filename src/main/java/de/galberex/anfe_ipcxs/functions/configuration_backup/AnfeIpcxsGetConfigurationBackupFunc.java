/*
 * Builds a configuration backup download. After an administration permission check it finds the
 * calling user and the remote address, parses the download options from the payload, and validates
 * the included-data selection and any encryption password. It then gathers the selected
 * configurations into a ConfigurationBundle and passes the bundle, the options, the local backend,
 * the username and the address to the web backend's request handle service. The anynode and
 * monitor configurations are generated from the local backend's partitioning with tracing and IPC
 * server includes removed; each configuration gets a timestamped file name. Resources are released
 * in reverse order, and a PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.configuration_backup;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonCsConfigurationGenerationOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.LocalBackend;
import de.galberex.anfe.configuration_backup.ConfigurationBundle;
import de.galberex.anfe.password_policy.PasswordPolicyDomain;
import de.galberex.anfe.rest.backup.ConfigurationBackupDownloadOptionsRest;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.configuration_backup.AnfeIpcxConfigurationBackupDownloadOptions;
import de.galberex.anfe_ipcx.configuration_backup.AnfeIpcxConfigurationBackupIncludededDataSelection;
import de.galberex.anfe_ipcx.configuration_backup.AnfeIpcxConfigurationBackupIncludededDataSelectionList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cs.config.jna.CsConfigJna;
import de.galberex.xzwo.in.InAddress;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx_rest.IpcxRestChannelProperties;
import de.galberex.ipcx_ws.IpcxWsChannelProperties;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.misc.password.MiscPasswordVerificationFlag;

//// ====================================================================================================================
/// Exporting anynode configuration web socket function.
//
public class AnfeIpcxsGetConfigurationBackupFunc
    implements IpcxInvokeFunc<PbRcObject>
{
  public void invoke(IpcxRequest _request, PbOptional<PbRcObject> _closure)
  {
    PbArguments.checkNotNull(_request, "request");

    try {
      // Get web_backend.
      WebBackend wb = WebBackend.getInstance().getOrThrow();
      try {
        // Backups require administration permissions; the check runs before any user, backend or
        // payload data is read.
        wb.userManagement().checkPermissions(_request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        // Backend.
        LocalBackend backend = wb.backendsService().getLocalBackend();
        try {
          // User management.
          PbRcOptional<UsrUser> usrUser = _request.channel().getUser();
          // Declared final outside the try blocks, so it is assigned once inside them and stays
          // usable after usrUser and usrUserPtr are released; it has its own cleanup further down.
          final PbOptional<User> user;
          try {
            // The plain optional made for lookup is cleaned up separately from usrUser.
            PbOptional<UsrUser> usrUserPtr = usrUser.toOptional();
            try {
              // The result is optional; later code uses orElse("") for the name and passes the
              // optional itself to getPermissions.
              user = wb.userManagement().lookup(usrUserPtr);
            } finally {
              References.cleanup(usrUserPtr);
            }
          } finally {
            References.cleanup(usrUser);
          }

          // Get rest information.
          try {
            // Stays empty for channels that are neither web socket nor REST, in which case an
            // empty string goes to handleCreateBackup as the address.
            PbOptional<InAddress> remoteAddress = PbOptional.empty();
            IpcxChannelProperties channelProperties = _request.channel().getProperties();
            // Web socket properties return an optional address, while REST properties return a
            // plain value, which is wrapped below.
            if (channelProperties instanceof IpcxWsChannelProperties) {
              IpcxWsChannelProperties properties = (IpcxWsChannelProperties)channelProperties;
              remoteAddress = properties.getRemoteAddress();
            }
            else
            if (channelProperties instanceof IpcxRestChannelProperties) {
              IpcxRestChannelProperties properties = (IpcxRestChannelProperties)channelProperties;
              remoteAddress = PbOptional.of(properties.getRemoteAddress());
            }

            // An empty user gives an empty name, which is then used in error messages and in the
            // password policy check.
            final String username = User.getDisplayName(user).orElse("");
            
            // Parse request.
            final AnfeIpcxConfigurationBackupDownloadOptions backupOptions = AnfeIpcxConfigurationBackupDownloadOptions.restore(_request.getPayload());

            // Check user permissions and consistency of the included data selection.
            final AnfeIpcxConfigurationBackupIncludededDataSelectionList selection = backupOptions.getIncludedData().orElse(AnfeIpcxConfigurationBackupIncludededDataSelectionList.getEmptyInstance());
            // Recordings may be exported only when the user's media recording privilege includes
            // ACCESS.
            Permissions permissions = User.getPermissions(user);
            if (selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.RECORDINGS) &&
                !permissions.getMediaRecording().includes(AccessPrivilege.ACCESS)) {
              // The request is rejected with the username in the message before any configuration
              // is gathered.
              throw IpcxBadRequestException.newInstanceFmt("User has no permission to export recorded sessions. User: %s", username);
            }

            // Media files and HTTP server files need ANYNODE_CONFIG in the same selection, e.g.
            // {MEDIA_FILES} alone is rejected while {MEDIA_FILES, ANYNODE_CONFIG} passes. An empty
            // selection passes every check and yields a bundle with no configurations.
            if ((selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.MEDIA_FILES) ||
                  selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES)) &&
                !selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG)) {
              throw IpcxBadRequestException.newInstance("Audio files or static HTTP server resources need to be exported together with the anynode configuration.");
            }
            // Call history, event log and message history each need MONITOR_CONFIG in the
            // selection.
            if ((selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.CALL_HISTORY) ||
                  selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.EVENT_LOG) ||
                  selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.MESSAGE_HISTORY)) &&
                !selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.MONITOR_CONFIG)) {
              throw IpcxBadRequestException.newInstance("The call history or event log need to be exported together with the anynode monitor configuration.");
            }

            // Check if password matches policy if data encryption is requested.
            if (backupOptions.getEncryptData().orElse(false)) {
              // A password is required for encryption.
              if (!backupOptions.getPassword().isPresent()) {
                // An absent encryption flag counts as false, so a password is demanded only when
                // encryption is explicitly requested.
                throw IpcxBadRequestException.newInstance("Declaring a password is mandatory if encryption is requested.");
              }
              // Check if password matches the policy.
              PbFlagSet<MiscPasswordVerificationFlag> passwordVerificationFlags = wb.passwordPoliciesService().verify(
                  wb.passwordPoliciesService().getPolicy(PasswordPolicyDomain.USER_MANAGEMENT),
                  username,
                  backupOptions.getPassword().get());
              // The password is checked against the user management policy together with the
              // username; any returned flag rejects it, so only an empty flag set passes.
              if (!passwordVerificationFlags.isEmpty()) {
                throw IpcxBadRequestException.newInstance("The password doesn't match the password policy.");
              }
            }
            {
              // Create configuration bundle.
              ConfigurationBundle.Builder configBackupBuilder = ConfigurationBundle.Builder.newInstance();
              // Add anynode configuration.
              if (selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG)) {
                // Each selected configuration is generated and named on its own, and its file name
                // comes from that configuration's own runtime info.
                final CsConfiguration cs = getAnynodeCsConfiguration(backend);
                configBackupBuilder.setAnynodeConfiguration(cs);
                configBackupBuilder.setAnynodeFilename(generateFileName(cs.getInfo()));
              }
              // Add anynode monitor configuration.
              if (selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.MONITOR_CONFIG)) {
                final CsConfiguration cs = getAnynodemonCsConfiguration(backend);
                configBackupBuilder.setAnynodemonConfiguration(cs);
                configBackupBuilder.setAnynodemonFilename(generateFileName(cs.getInfo()));
              }
              // Add anynodefe configuration.
              if (selection.contains(AnfeIpcxConfigurationBackupIncludededDataSelection.FRONTEND_CONFIG)) {
                // The frontend configuration does not depend on the backend.
                final CsConfiguration cs = getAnynodefeCsConfiguration();
                configBackupBuilder.setAnynodefeConfiguration(cs);
                configBackupBuilder.setAnynodefeFilename(generateFileName(cs.getInfo()));
              }

              // Forward request to backend request handle service.
              wb.ipcxRequestHandleService().handleCreateBackup(_request,
                  ConfigurationBackupDownloadOptionsRest.fromIpcxStruct(backupOptions),
                  configBackupBuilder.build(),
                  backend, username,
                  remoteAddress.isPresent() ? remoteAddress.get().toStringShrink() : "");
            }
          } finally {
            // The user is released only after handleCreateBackup has returned or an exception has
            // been thrown.
            References.cleanup(user);
          }
        } finally {
          // The local backend is released after the user, in reverse order of acquisition.
          References.cleanup(backend);
        }
      }
      finally {
        References.cleanup(wb);
      }
    }
    catch (PbException e) {
      // A failure such as missing partitioning data ends up here as the error response.
      _request.setResponseError(e);
    }
  }


//// ------------------------------------------------------------------------------------------------------------------
  private CsConfiguration getAnynodeCsConfiguration(Backend<?, ?> _backend) throws PbException
  {
    // Get configuration.
    PbOptional<AnynodePartitioningSystemData> partitioning = _backend.anynodeConfigService().getPartitioning();
    // Without partitioning data there is nothing to generate from, so the whole backup request
    // fails rather than returning a bundle without this configuration.
    if (!partitioning.isPresent()) {
      throw PbException.newInstance("anynode partitioning is missing.");
    }

    // Starts from the partitioning's own generation options and changes only the includes, so all
    // other options stay as they are.
    AnynodeCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
        partitioning.get().toCsConfigurationGenerationOptions().newBuilder();
    // Grab the allowed includes to export config.
    ImmutableSet.Builder<AnynodeCsConfigurationGenerationOptions.Includes> includesBuilder = ImmutableSet.builder();
    for (AnynodeCsConfigurationGenerationOptions.Includes include : generationOptionsBuilder.getIncludes()) {
      // Every include except TRACING, IPC_SERVERS and IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER is
      // copied; e.g. {TRACING, IPC_SERVERS, X} becomes {X}.
      switch (include) {
        case TRACING:
        case IPC_SERVERS:
        case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
          // Allow all but tracing and ipc servers in generated cs configuration.
          break;
        default:
          includesBuilder.add(include);
          break;
      }
    }
    // Replaces the includes with the filtered set; if every include was excluded, the set is
    // empty.
    generationOptionsBuilder.setIncludes(includesBuilder.build());
 
    return partitioning.get().getData().toCsConfiguration(generationOptionsBuilder.build());
  }


  /**
   * Works the same way as getAnynodeCsConfiguration, but on the backend's monitor partitioning,
   * and removes the same three includes.
   */
  private CsConfiguration getAnynodemonCsConfiguration(Backend<?, ?> _backend) throws PbException
  {
    // Get configuration.
    PbOptional<AnynodemonPartitioningSystemData> partitioning = _backend.anynodemonConfigService().getPartitioning();
    if (!partitioning.isPresent()) {
      throw PbException.newInstance("anynode monitur partitioning is missing.");
    }

    AnynodemonCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
        partitioning.get().toCsConfigurationGenerationOptions().newBuilder();
    // Grab the allowed includes to export config.
    ImmutableSet.Builder<AnynodemonCsConfigurationGenerationOptions.Includes> includesBuilder = ImmutableSet.builder();
    // The same filter as for anynode: tracing and both IPC server includes are dropped, and
    // everything else is kept.
    for (AnynodemonCsConfigurationGenerationOptions.Includes include : generationOptionsBuilder.getIncludes()) {
      switch (include) {
        case TRACING:
        case IPC_SERVERS:
        case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
          // Allow all but tracing and ipc servers in generated cs configuration.
          break;
        default:
          includesBuilder.add(include);
          break;
      }
    }
    generationOptionsBuilder.setIncludes(includesBuilder.build());
 
    return partitioning.get().getData().toCsConfiguration(generationOptionsBuilder.build());
  }


  /**
   * Restores the configuration from the store returned by CsConfigJna, with no filtering of
   * includes.
   */
  private CsConfiguration getAnynodefeCsConfiguration()
  {
    return CsConfiguration.restore(CsConfigJna.getCsConfigurationStore());
  }


  /**
   * Builds cs[_computer][_product-version | _product | _version]_<timestamp>.xzconfig; a part
   * missing from the runtime info is left out together with its separator.
   */
  private String generateFileName(PbOptional<PbRuntimeInfo> _info)
  {
    // The optional must not be null; an empty one gives just cs_<timestamp>.xzconfig.
    PbArguments.checkNotNull(_info, "info");
    
    StringBuilder filenameBuilder = new StringBuilder("cs");
    // Generate filename with scheme cs_<computername>_<product>-<version>_<date_time>.xzconfig
    if (_info.isPresent()) {
      PbRuntimeInfo info = _info.get();
      if (info.getComputerName().isPresent()) {
        filenameBuilder.append("_");
        filenameBuilder.append(info.getComputerName().get());
      }
      // When both are present they are joined with a hyphen and the version's dots become hyphens,
      // e.g. product P with version 1.2.3 gives _P-1-2-3.
      if (info.getProduct().isPresent() && info.getVersion().isPresent()) {
        filenameBuilder.append("_");
        filenameBuilder.append(info.getProduct().get());
        filenameBuilder.append("-");
        filenameBuilder.append(info.getVersion().get().replace('.', '-'));
      }
      else
      if (info.getProduct().isPresent()) {
        filenameBuilder.append("_");
        filenameBuilder.append(info.getProduct().get());
      }
      else
      if (info.getVersion().isPresent()) {
        filenameBuilder.append("_");
        filenameBuilder.append(info.getVersion().get().replace('.', '-'));
      }
    }
    {
      // The current time is read once per file name, and the year is appended unpadded.
      DateTime dateTime = DateTime.newInstanceNow();
      filenameBuilder.append("_");
      filenameBuilder.append(dateTime.getYear());
      int temp = dateTime.getMonth();
      // Each field below 10 gets a leading zero; the ternary's type is Object, so append prints
      // either form. E.g. month 3, day 7, hour 9, minute 5, second 42 give 0307090542 after the
      // year.
      filenameBuilder.append(temp < 10 ? "0"+temp : temp);
      temp = dateTime.getDay();
      filenameBuilder.append(temp < 10 ? "0"+temp : temp);
      temp = dateTime.getHour();
      filenameBuilder.append(temp < 10 ? "0"+temp : temp);
      temp = dateTime.getMinute();
      filenameBuilder.append(temp < 10 ? "0"+temp : temp);
      temp = dateTime.getSecond();
      filenameBuilder.append(temp < 10 ? "0"+temp : temp);
      filenameBuilder.append(".xzconfig");
    }
    return filenameBuilder.toString();
  }


//// ------------------------------------------------------------------------------------------------------------------
}
