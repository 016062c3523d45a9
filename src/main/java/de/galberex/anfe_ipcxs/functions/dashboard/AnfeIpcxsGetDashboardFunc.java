/*
 * Answers an IPC dashboard request with monitoring status data that is serialized into one
 * response payload. The request passes a monitor read permission check on the shared web backend
 * before the backend entry for the request is resolved, and both references are held until the
 * payload is built and then released in reverse order. Two optional parameters steer the result:
 * "list" selects a single plugin, whose status is converted with the matching overloaded
 * toIpcxStruct and stored on its own, while leaving it out builds one dashboard with every plugin
 * whose status is present. Any PbException along the way becomes an error response on the request,
 * so the normal response is set only after the whole payload was built.
 */
package de.galberex.anfe_ipcxs.functions.dashboard;

import static de.galberex.anfe.monitor.rest.CertificateIssuanceStateTableRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorAadStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorCertificateStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorConditionStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorLdapStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorLicenseStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorNodeDetailStatusListRest.getSipNodes;
import static de.galberex.anfe.monitor.rest.MonitorNodeDetailStatusListRest.getUcmaNodes;
import static de.galberex.anfe.monitor.rest.MonitorNodeDetailStatusListRest.getWebrtcNodes;
import static de.galberex.anfe.monitor.rest.MonitorNodeDetailStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorNumvalrtStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorRequestRouterStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorRestrtStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorUsrLdapStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.MonitorUsrrtStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.NetworkInterfaceStatusListRest.toIpcxStruct;
import static de.galberex.anfe.monitor.rest.SystemStatusRest.toIpcxStruct;
import static de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS;
import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStoreOptions.SERIALIZATION_INSTANCE;
import static de.galberex.base.refcount.References.cleanup;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.anfe.monitor.status.MonitorLdapStatusList;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusList;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.monitor.status.MonitorNumvalrtStatusList;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.dashboard.AnfeIpcxDashboard;
import de.galberex.anfe_ipcx.dashboard.AnfeIpcxDashboardList;
import de.galberex.anynodemon.aad_status.AadStatusList;
import de.galberex.anynodemon.status.ConditionStatusList;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceStateTable;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;

/**
 * Answers the dashboard request either for one plugin named by the "list" parameter or, without
 * it, for all plugins in one combined payload.
 */
public class AnfeIpcxsGetDashboardFunc implements IpcxInvokeFunc<PbRcObject>
{
   /**
    * Every failure raised as PbException ends up as a response error on the request instead of
    * propagating to the caller.
    */
   public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure)
   {
      // This check sits outside the try, so whatever it throws is not turned into a response
      // error; only failures after it reach the catch below.
      checkNotNull(request, "request");

      // Only PbException is caught here, so an Error such as the UnimplementedEnumError from the
      // switch propagates to the caller after both finally blocks have released their references.
      try
      {
         // The permission check runs before any backend lookup, so a caller without monitor read
         // rights never touches backend data.
         WebBackend webBackend = WebBackend.getInstance().getOrThrow();
         // The web backend reference is released by the matching finally once it was obtained; if
         // getOrThrow itself fails, control goes straight to the catch and nothing is released.
         try
         {
            // Any PbException raised here skips the backend lookup and the payload, the outer
            // finally still releases the web backend, and the catch turns the exception into the
            // response error.
            webBackend.userManagement().checkPermissions(request, MONITOR_READ_PERMISSIONS);

            // Resolving the backend entry can throw, and the inner finally only starts after it
            // succeeds, so nothing is released for an entry that was never obtained.
            BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
            // Everything that reads the backend entry runs inside this try, so the entry is
            // released on success, on a PbException and on an Error alike.
            try
            {
               // The raw parameter stays optional and is handed as is to the format parser, so the
               // absent case and the unknown-value case both end in the same default.
               PbOptional<String> dateFormat = request.getParams().getValue(Params.DATE_FORMAT.getName());
               // A missing or unrecognised dateFormat falls back to the default format rather than
               // failing the request.
               AnfeIpcxDateTimeFormat timeFormat =
                  AnfeIpcxDateTimeFormat.fromString(dateFormat).orElse(AnfeIpcxDateTimeFormat.getDefault());

               // An unparsable list value yields an empty optional, which is treated like no list
               // and returns the full dashboard.
               PbOptional<AnfeIpcxDashboardList> list = AnfeIpcxDashboardList.fromString(request.getParams().getValue(Params.LIST.getName()));

               // Stays the empty store when the selected plugin's status is absent, so the caller
               // receives an empty payload instead of an error.
               PbStore responsePayload = PbStore.getEmptyInstance();

               // Set only the requested dashboard plugin
               if (list.isPresent())
               {
                  // Each case picks its status source and overload of toIpcxStruct by the status
                  // type, then serializes only that struct; the chosen case alone decides what the
                  // payload contains.
                  switch (list.get())
                  {
                  // Only some plugins are stored with the time format (AAD, LDAP connections,
                  // installed licenses); the others ignore it in single-plugin mode.
                  case AZURE_ACTIVE_DIRECTORIES:
                  {
                     // The AAD status is read from the anynodemon backend of the resolved entry,
                     // like most cases below; only certificate issuance uses the web backend
                     // instead.
                     PbOptional<AadStatusList> aad = backendEntry.backend().anynodemonBackend().getAzureActiveDirectoryStatuses();

                     // With no dateFormat parameter, timeFormat is the default, so the AAD struct
                     // is stored with the default format; with a recognised value it is stored
                     // with that one.
                     if (aad.isPresent())
                        responsePayload = toIpcxStruct(aad.get()).store(SERIALIZATION_INSTANCE, timeFormat);
                  }
                  // Every case ends with a break; without it control would fall into the next case
                  // and overwrite responsePayload with another plugin's data.
                  break;
                  case CERTIFICATES:
                  {
                     // Certificates are stored without the time format, so the dateFormat
                     // parameter has no effect on this single-plugin answer.
                     PbOptional<MonitorCertificateStatusList> certificates = backendEntry.backend().anynodemonBackend().getCertificateStatuses();

                     if (certificates.isPresent())
                        responsePayload = toIpcxStruct(certificates.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  // Certificate issuance comes from the web backend rather than the selected
                  // backend entry, so it is always present and needs no presence check.
                  case CERTIFICATE_ISSUANCE:
                  {
                     CertificateIssuanceStateTable table = webBackend.certificateIssuanceStateTableService().getTable();

                     // The table is converted and stored unconditionally, so this case never
                     // leaves the payload as the empty store.
                     responsePayload = toIpcxStruct(table).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  // The case label uses the enum constant exactly as it is spelled in the
                  // dashboard list type.
                  case CONDITONS:
                  {
                     PbOptional<ConditionStatusList> conditions = backendEntry.backend().anynodemonBackend().getConditionStatuses();

                     if (conditions.isPresent())
                        responsePayload = toIpcxStruct(conditions.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case DIRECTORY_ROUTE_SUPERVISION:
                  {
                     // Directory route supervision is served from the Usrrt statuses; this mapping
                     // from list value to backend getter exists only in this switch and the
                     // matching block below.
                     PbOptional<MonitorUsrrtStatusList> routes = backendEntry.backend().anynodemonBackend().getUsrrtStatuses();

                     if (routes.isPresent())
                        responsePayload = toIpcxStruct(routes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case LDAP_CONNECTIONS:
                  {
                     // LDAP connections come from the LDAP status list, while LDAP_DIRECTORIES
                     // below reads the separate Usrldap list.
                     PbOptional<MonitorLdapStatusList> connections = backendEntry.backend().anynodemonBackend().getLdapStatuses();

                     if (connections.isPresent())
                        responsePayload = toIpcxStruct(connections.get()).store(SERIALIZATION_INSTANCE, timeFormat);
                  }
                  break;
                  case LDAP_DIRECTORIES:
                  {
                     PbOptional<MonitorUsrldapStatusList> directories = backendEntry.backend().anynodemonBackend().getUsrldapStatuses();

                     if (directories.isPresent())
                        responsePayload = toIpcxStruct(directories.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case LICENSES_INSTALLED:
                  {
                     // Installed licenses are one of the three cases stored with timeFormat.
                     PbOptional<MonitorLicenseStatusList> licenses = backendEntry.backend().anynodemonBackend().getLicenseStatuses();

                     if (licenses.isPresent())
                        responsePayload = toIpcxStruct(licenses.get()).store(SERIALIZATION_INSTANCE, timeFormat);
                  }
                  break;
                  case LICENSES_IN_USE:
                  {
                     // Licenses in use are taken from the whole system status rather than from the
                     // license status list, and are stored without the time format.
                     PbOptional<SystemStatus> licenses = backendEntry.backend().anynodemonBackend().getSystemStatus();

                     if (licenses.isPresent())
                        responsePayload = toIpcxStruct(licenses.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case NETWORK_CONTROLLERS:
                  {
                     // Network controllers are served from the network interface status list.
                     PbOptional<MonitorNetworkInterfaceStatusList> controllers = backendEntry.backend().anynodemonBackend().getNetworkInterfaceStatuses();

                     if (controllers.isPresent())
                        responsePayload = toIpcxStruct(controllers.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case NUMBER_VALIDATION_ROUTE_SUPERVISION:
                  {
                     PbOptional<MonitorNumvalrtStatusList> routes = backendEntry.backend().anynodemonBackend().getNumvalrtStatuses();

                     if (routes.isPresent())
                        responsePayload = toIpcxStruct(routes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case REQUEST_ROUTERS:
                  {
                     // Request routers are served from the SIP proxy statuses.
                     PbOptional<MonitorRequestRouterStatusList> proxies = backendEntry.backend().anynodemonBackend().getSipProxyStatuses();

                     if (proxies.isPresent())
                        responsePayload = toIpcxStruct(proxies.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case REST_CLIENT_ROUTE_SUPERVISION:
                  {
                     // REST client route supervision is served from the Restrt statuses.
                     PbOptional<MonitorRestrtStatusList> routes = backendEntry.backend().anynodemonBackend().getRestrtStatuses();

                     if (routes.isPresent())
                        responsePayload = toIpcxStruct(routes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case SFB_UCMA_NODES:
                  {
                     // The UCMA case needs two separate reads: the node detail list, from which
                     // getUcmaNodes derives its input, and the general node status list.
                     PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();
                     PbOptional<MonitorNodeStatusList> nodes = backendEntry.backend().anynodemonBackend().getNodeStatuses();

                     // Unlike the full dashboard, where missing node statuses are replaced by an
                     // empty list, this case requires both lists; for example, details present but
                     // nodes absent leaves the empty store as the payload.
                     if (details.isPresent() && nodes.isPresent())
                        responsePayload = toIpcxStruct(getUcmaNodes(details.get()), nodes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case SIP_NODES:
                  {
                     // The same two lists as in the UCMA case are read, and only the helper
                     // applied to the details differs.
                     PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();
                     PbOptional<MonitorNodeStatusList> nodes = backendEntry.backend().anynodemonBackend().getNodeStatuses();

                     // Without node statuses the payload stays empty.
                     if (details.isPresent() && nodes.isPresent())
                        responsePayload = toIpcxStruct(getSipNodes(details.get()), nodes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  case WEBRTC_NODES:
                  {
                     // The WebRTC case reads the same two lists again and differs only in using
                     // getWebrtcNodes on the details.
                     PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();
                     PbOptional<MonitorNodeStatusList> nodes = backendEntry.backend().anynodemonBackend().getNodeStatuses();

                     if (details.isPresent() && nodes.isPresent())
                        responsePayload = toIpcxStruct(getWebrtcNodes(details.get()), nodes.get()).store(SERIALIZATION_INSTANCE);
                  }
                  break;
                  // Reached only if the dashboard list enum gains a value this switch does not
                  // handle.
                  default: throw new UnimplementedEnumError(list.get());
                  }
               }

               // Else set all dashboard plugins
               else
               {
                  // Each plugin is set only when its status is present, so absent plugins are
                  // simply left unset in the built dashboard.
                  AnfeIpcxDashboard.Builder dashboard = AnfeIpcxDashboard.Builder.newInstance();
                  {
                     // In this mode each plugin is only converted to its struct and handed to the
                     // builder; nothing is stored until the dashboard is built.
                     PbOptional<AadStatusList> aad = backendEntry.backend().anynodemonBackend().getAzureActiveDirectoryStatuses();

                     // No time format is passed here even for AAD, because the whole dashboard is
                     // stored with timeFormat at the end.
                     if (aad.isPresent())
                        dashboard.setAzureActiveDirectories(toIpcxStruct(aad.get()));
                  }
                  {
                     // Each block keeps its own local variable, so repeated names such as routes
                     // or licenses in later blocks do not clash.
                     PbOptional<MonitorCertificateStatusList> certificates = backendEntry.backend().anynodemonBackend().getCertificateStatuses();

                     if (certificates.isPresent())
                        dashboard.setCertificates(toIpcxStruct(certificates.get()));
                  }
                  {
                     // The certificate issuance table is set on every full dashboard, whatever the
                     // state of the backend entry's monitor data.
                     CertificateIssuanceStateTable table = webBackend.certificateIssuanceStateTableService().getTable();

                     dashboard.setCertificateIssuance(toIpcxStruct(table));
                  }
                  {
                     // Conditions are left unset in the built dashboard when the backend has no
                     // condition statuses.
                     PbOptional<ConditionStatusList> conditions = backendEntry.backend().anynodemonBackend().getConditionStatuses();

                     if (conditions.isPresent())
                        dashboard.setConditions(toIpcxStruct(conditions.get()));
                  }
                  {
                     // These are the Usrrt statuses, set as the directory route supervisions just
                     // as in the single-plugin case.
                     PbOptional<MonitorUsrrtStatusList> routes = backendEntry.backend().anynodemonBackend().getUsrrtStatuses();

                     if (routes.isPresent())
                        dashboard.setDirectoryRouteSupervisions(toIpcxStruct(routes.get()));
                  }
                  {
                     // LDAP connections are converted without a format here and receive timeFormat
                     // only through the final store of the whole dashboard.
                     PbOptional<MonitorLdapStatusList> connections = backendEntry.backend().anynodemonBackend().getLdapStatuses();

                     if (connections.isPresent())
                        dashboard.setLdapConnections(toIpcxStruct(connections.get()));
                  }
                  {
                     PbOptional<MonitorUsrldapStatusList> directories = backendEntry.backend().anynodemonBackend().getUsrldapStatuses();

                     if (directories.isPresent())
                        dashboard.setLdapDirectories(toIpcxStruct(directories.get()));
                  }
                  {
                     // Installed licenses come from the license status list, while the next block
                     // fills licenses in use from the system status.
                     PbOptional<MonitorLicenseStatusList> licenses = backendEntry.backend().anynodemonBackend().getLicenseStatuses();

                     if (licenses.isPresent())
                        dashboard.setLicensesInstalled(toIpcxStruct(licenses.get()));
                  }
                  {
                     // The system status is converted with its own overload and set as the
                     // licenses in use.
                     PbOptional<SystemStatus> licenses = backendEntry.backend().anynodemonBackend().getSystemStatus();

                     if (licenses.isPresent())
                        dashboard.setLicensesInUse(toIpcxStruct(licenses.get()));
                  }
                  {
                     // Network controllers are set from the network interface status list only
                     // when it is present.
                     PbOptional<MonitorNetworkInterfaceStatusList> controllers = backendEntry.backend().anynodemonBackend().getNetworkInterfaceStatuses();

                     if (controllers.isPresent())
                        dashboard.setNetworkControllers(toIpcxStruct(controllers.get()));
                  }
                  {
                     // Number validation route supervision uses the Numvalrt statuses and, like
                     // the other plugins here, stays unset when they are absent.
                     PbOptional<MonitorNumvalrtStatusList> routes = backendEntry.backend().anynodemonBackend().getNumvalrtStatuses();

                     if (routes.isPresent())
                        dashboard.setNumberValidationRouteSupervision(toIpcxStruct(routes.get()));
                  }
                  {
                     // The SIP proxy statuses fill the request routers entry of the dashboard.
                     PbOptional<MonitorRequestRouterStatusList> proxies = backendEntry.backend().anynodemonBackend().getSipProxyStatuses();

                     if (proxies.isPresent())
                        dashboard.setRequestRouters(toIpcxStruct(proxies.get()));
                  }
                  {
                     // The Restrt statuses fill the REST client route supervision entry.
                     PbOptional<MonitorRestrtStatusList> routes = backendEntry.backend().anynodemonBackend().getRestrtStatuses();

                     if (routes.isPresent())
                        dashboard.setRestClientRouteSupervision(toIpcxStruct(routes.get()));
                  }
                  {
                     // Node statuses are fetched once and shared by the three node plugins; when
                     // absent, an empty list is substituted so node details can still be reported.
                     PbOptional<MonitorNodeStatusList> nodes = backendEntry.backend().anynodemonBackend().getNodeStatuses();
                     {
                        // Each node plugin filters the same detail list (UCMA, SIP, WebRTC) and
                        // fetches it again per block.
                        PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();

                        // Only the detail list decides whether the UCMA entry is set; for example,
                        // details present and nodes absent sets it with an empty node status list,
                        // while the single-plugin UCMA case would return an empty payload.
                        if (details.isPresent())
                           dashboard.setSfbUcmaNodes(toIpcxStruct(getUcmaNodes(details.get()), nodes.orElse(MonitorNodeStatusList.getEmptyInstance())));
                     }
                     {
                        // The detail list is read again for the SIP entry and passed through
                        // getSipNodes, with the shared nodes value or its empty replacement.
                        PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();

                        if (details.isPresent())
                           dashboard.setSipNodes(toIpcxStruct(getSipNodes(details.get()), nodes.orElse(MonitorNodeStatusList.getEmptyInstance())));
                     }
                     {
                        // The third read of the detail list feeds getWebrtcNodes; as in the two
                        // blocks above, a missing detail list leaves this entry unset.
                        PbOptional<MonitorNodeDetailStatusList> details = backendEntry.backend().anynodemonBackend().getNodeDetailStatuses();

                        if (details.isPresent())
                           dashboard.setWebrtcNodes(toIpcxStruct(getWebrtcNodes(details.get()), nodes.orElse(MonitorNodeStatusList.getEmptyInstance())));
                     }
                  }

                  // In the full dashboard the time format is applied once to the whole structure,
                  // unlike the single-plugin path.
                  responsePayload = dashboard.build().store(SERIALIZATION_INSTANCE, timeFormat);
               }

               // Reached only when no exception occurred; an error response is set in the catch
               // instead.
               request.setResponse(responsePayload);
            }
            finally
            {
               // Releases the backend entry even when building the payload throws.
               cleanup(backendEntry);
            }
         }
         finally
         {
            // Released after the backend entry, in reverse order of acquisition.
            cleanup(webBackend);
         }
      }
      catch (PbException exc)
      {
         // The error replaces the response; since setResponse is only reached after the payload is
         // complete, a partly built payload is never sent.
         request.setResponseError(exc);
      }
   }

   /**
    * Names of the request parameters read by this function.
    */
   public enum Params
   {
      /**
       * Its name is read from the request parameters and parsed into the date and time format,
       * with the default used when the value is absent or not recognised.
       */
      DATE_FORMAT("dateFormat"),
      /**
       * Its value, when it parses, selects the single plugin to return; otherwise the full
       * dashboard is built.
       */
      LIST("list");

      /**
       * Holds the literal parameter key, which is used to look up the value in the request
       * parameters.
       */
      private final String name;

      /**
       * Each constant passes its parameter key here once, when the enum is initialised.
       */
      Params(String name)
      {
         this.name = name;
      }

      /**
       * Returns the key exactly as given to the constructor, for lookups in the request
       * parameters.
       */
      public String getName()
      {
         return name;
      }
   }
}
