/*
 * Builds the REST mapping options for twenty routing-domain endpoints once, when the class is
 * initialized, and exposes each as a public constant. Every block follows the same sequence. It
 * creates a mapping-options builder for a path under /api/routingDomains. It sets the accepted
 * HTTP methods and a one-element request-domain set holding ANYNODEFE_REST_API. It then attaches
 * version options that name the request-body mapping, the MAP_TO_PARAMS parameter mapping and the
 * response-body mapping. The set and remove endpoints attach a map keyed by versions 0 and 1
 * instead of a single version entry. Every endpoint whose request body maps from JSON also sets a
 * receive buffer size of 1024, and no other endpoint does.
 */
package de.galberex.anfe_ipcxs.rest_mapping.routing_domain;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptionsMap;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Every member is static, so the class is used only through its constants. The first read of any
 * constant runs the whole static block and so builds all twenty option objects together. If any
 * builder call there throws, class initialization fails with ExceptionInInitializerError. Every
 * later access to any constant of this class then throws NoClassDefFoundError, so one faulty block
 * disables all twenty endpoints.
 */
public class AnfeIpcxsRoutingDomainsMappings  {
  /**
   * Each of these final fields is assigned exactly once, in its own block below. The compiler
   * rejects the class if a block is dropped or a field is assigned twice. Adding an endpoint
   * therefore means adding both a field here and a matching block.
   */
  public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;
  /**
   * The next three constants share the proceedingSignal sub-path: one read and two switches that
   * take no request body.
   */
  public static final IpcxRestHttpMappingOptions GET_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ENABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions DISABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS;
  /**
   * The routeInMaintenance constants mirror the proceedingSignal ones: one GET read and two POST
   * switches. The difference is that the read answers with JSON rather than text.
   */
  public static final IpcxRestHttpMappingOptions GET_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ENABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions DISABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS;
  /**
   * These six constants cover the routes sub-path. They are the only group mixing no-body,
   * JSON-body and no-response endpoints.
   */
  public static final IpcxRestHttpMappingOptions GET_ROUTES_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions CLONE_ROUTE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ENABLE_ROUTE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ADD_ROUTE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions SET_ROUTE_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions REMOVE_ROUTE_FUNCTION_MAPPING_OPTIONS;
  /**
   * The sourceNodes constants are the only group where every write endpoint, DELETE included,
   * reads a JSON body and sets the 1024 buffer.
   */
  public static final IpcxRestHttpMappingOptions GET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions SET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions ADD_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS;
  public static final IpcxRestHttpMappingOptions REMOVE_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS;

  static {
    /* Get Function mapping options */
    {
      // Each brace block is its own scope, so builders from one endpoint cannot be picked up by
      // mistake in a later block. The path string given here is the route this constant answers
      // to.
      IpcxRestHttpMappingOptions.Builder getFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/get");
      // Only GET is accepted. This matches the body mapping below, which takes nothing from the
      // request body.
      getFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      // A new domain set is built in every block rather than shared. The literal
      // ANYNODEFE_REST_API is repeated in all twenty blocks, so changing the domain means editing
      // each one.
      getFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder getFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      // With MAP_FROM_NOTHING the body is not mapped, so any input for this read can only arrive
      // through the parameter mapping set next.
      getFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      getFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      getFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      // A single version entry is set here with setVersionMapping, unlike the set and remove
      // blocks, which supply a version map.
      getFunctionMappingOptionsBuilder.setVersionMapping(getFunctionVersionMappingOptionsBuilder.build());
      GET_FUNCTION_MAPPING_OPTIONS = getFunctionMappingOptionsBuilder.build();
    }

    /* Add Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder addFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/add");
      // POST and PUT are both accepted for the same add operation, so a client may use either
      // verb.
      addFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      addFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // The receive buffer is sized because this endpoint reads a JSON body. The no-body blocks
      // make no such call.
      addFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptions.Builder addFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      // MAP_FROM_JSON makes the request body the input for this add, alongside any request
      // parameters.
      addFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      addFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      addFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      addFunctionMappingOptionsBuilder.setVersionMapping(addFunctionVersionMappingOptionsBuilder.build());
      ADD_FUNCTION_MAPPING_OPTIONS = addFunctionMappingOptionsBuilder.build();
    }

    /* Set Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder setFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/set");
      setFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      setFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // The buffer is set for the whole endpoint, although only the version 1 entry below reads a
      // JSON body.
      setFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      // This endpoint keeps two request shapes keyed by version number. Version 0 takes no body
      // and version 1 reads a JSON body, while both answer with JSON.
      IpcxRestHttpVersionMappingOptionsMap.Builder setFunctionVersionMapBuilder = IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
      // One variable is reassigned to a fresh builder for each version, so a setting made for
      // version 0 cannot carry over into the version 1 entry.
      IpcxRestHttpVersionMappingOptions.Builder setFunctionVersionMappingOptionsBuilder;
      setFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      setFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      setFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      setFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      // build() is called before the variable is reassigned, so the version 0 entry is finished
      // before the version 1 builder is created. Key 0 then maps a request with no body and only
      // parameters.
      setFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(0), setFunctionVersionMappingOptionsBuilder.build());
      setFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      // This is the only difference from the version 0 entry. Under key 1 the request body is read
      // as JSON, so a client using version 1 sends its data in the body.
      setFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      setFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      setFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      setFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(1), setFunctionVersionMappingOptionsBuilder.build());
      // setVersionMappingMap installs both entries at once. It is used instead of
      // setVersionMapping because the two versions differ.
      setFunctionMappingOptionsBuilder.setVersionMappingMap(setFunctionVersionMapBuilder.build());
      SET_FUNCTION_MAPPING_OPTIONS = setFunctionMappingOptionsBuilder.build();
    }

    /* Remove Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder removeFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/remove");
      // Only DELETE is accepted. No receive buffer is set because neither version below reads a
      // body.
      removeFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
      removeFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptionsMap.Builder removeFunctionVersionMapBuilder = IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
      IpcxRestHttpVersionMappingOptions.Builder removeFunctionVersionMappingOptionsBuilder;
      // Versions 0 and 1 are configured identically here: no body, parameters mapped, JSON
      // response. A request under either key is mapped the same way, and either entry can later be
      // changed without touching the other.
      removeFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      removeFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      removeFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      removeFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      // Key 0 goes in first, then the same variable is rebuilt for key 1, as in the set block.
      removeFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(0), removeFunctionVersionMappingOptionsBuilder.build());
      removeFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      removeFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      removeFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      removeFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      // The second entry repeats the first field for field, so both keys are present in the map
      // with equal settings.
      removeFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(1), removeFunctionVersionMappingOptionsBuilder.build());
      removeFunctionMappingOptionsBuilder.setVersionMappingMap(removeFunctionVersionMapBuilder.build());
      REMOVE_FUNCTION_MAPPING_OPTIONS = removeFunctionMappingOptionsBuilder.build();
    }

    /* Get Proceeding Signal Function mapping options */
    {
      // This is a read of the proceeding-signal state under its own sub-path, accepting GET only.
      IpcxRestHttpMappingOptions.Builder getProceedingSignalFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/proceedingSignal/get");
      getProceedingSignalFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      getProceedingSignalFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder getProceedingSignalFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      getProceedingSignalFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      getProceedingSignalFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      // MAP_TO_TEXT makes this the only endpoint of the twenty whose response body is text rather
      // than JSON or nothing. A caller of this route should not expect JSON.
      getProceedingSignalFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
      getProceedingSignalFunctionMappingOptionsBuilder.setVersionMapping(getProceedingSignalFunctionVersionMappingOptionsBuilder.build());
      GET_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS = getProceedingSignalFunctionMappingOptionsBuilder.build();
    }

    /* Enable Proceeding Signal Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder enableProceedingSignalFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/proceedingSignal/enable");
      // Only POST is accepted here, unlike add and set, which also take PUT. With no body mapped,
      // the switch takes its inputs only from parameters.
      enableProceedingSignalFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
      enableProceedingSignalFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder enableProceedingSignalFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      enableProceedingSignalFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      enableProceedingSignalFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      enableProceedingSignalFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      enableProceedingSignalFunctionMappingOptionsBuilder.setVersionMapping(enableProceedingSignalFunctionVersionMappingOptionsBuilder.build());
      ENABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS = enableProceedingSignalFunctionMappingOptionsBuilder.build();
    }

    /* Disable Proceeding Signal Function mapping options */
    {
      // Disabling mirrors enabling field for field. Only the path differs, so the two switches
      // stay in step if both are edited together.
      IpcxRestHttpMappingOptions.Builder disableProceedingSignalFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/proceedingSignal/disable");
      disableProceedingSignalFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
      disableProceedingSignalFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder disableProceedingSignalFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      disableProceedingSignalFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      disableProceedingSignalFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      disableProceedingSignalFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      disableProceedingSignalFunctionMappingOptionsBuilder.setVersionMapping(disableProceedingSignalFunctionVersionMappingOptionsBuilder.build());
      DISABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS = disableProceedingSignalFunctionMappingOptionsBuilder.build();
    }

    /* Get Route in Maintenance Function mapping options */
    {
      // This read of the route-in-maintenance state is set up like the proceeding-signal read. The
      // one difference is that its response maps to JSON, not text.
      IpcxRestHttpMappingOptions.Builder getRouteInMaintenanceFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routeInMaintenance/get");
      getRouteInMaintenanceFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      getRouteInMaintenanceFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder getRouteInMaintenanceFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      getRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      getRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      getRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      getRouteInMaintenanceFunctionMappingOptionsBuilder.setVersionMapping(getRouteInMaintenanceFunctionVersionMappingOptionsBuilder.build());
      GET_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS = getRouteInMaintenanceFunctionMappingOptionsBuilder.build();
    }

    /* Enable Route in Maintenance Function mapping options */
    {
      // Only POST is accepted, and no request body is mapped. The switch relies on parameters
      // alone.
      IpcxRestHttpMappingOptions.Builder enableRouteInMaintenanceFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routeInMaintenance/enable");
      enableRouteInMaintenanceFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
      enableRouteInMaintenanceFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder enableRouteInMaintenanceFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      enableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      enableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      enableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      enableRouteInMaintenanceFunctionMappingOptionsBuilder.setVersionMapping(enableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.build());
      ENABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS = enableRouteInMaintenanceFunctionMappingOptionsBuilder.build();
    }

    /* Disable Route in Maintenance Function mapping options */
    {
      // This is the counterpart of the enable switch above, with the same methods and mappings and
      // a different path.
      IpcxRestHttpMappingOptions.Builder disableRouteInMaintenanceFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routeInMaintenance/disable");
      disableRouteInMaintenanceFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
      disableRouteInMaintenanceFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder disableRouteInMaintenanceFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      disableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      disableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      disableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      disableRouteInMaintenanceFunctionMappingOptionsBuilder.setVersionMapping(disableRouteInMaintenanceFunctionVersionMappingOptionsBuilder.build());
      DISABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS = disableRouteInMaintenanceFunctionMappingOptionsBuilder.build();
    }

    /* Get Routes Function mapping options */
    {
      // Lists routes under the routes sub-path, using GET, no body and a JSON response, like the
      // top-level get.
      IpcxRestHttpMappingOptions.Builder getRoutesFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/get");
      getRoutesFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      getRoutesFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder getRoutesFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      getRoutesFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      getRoutesFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      getRoutesFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      getRoutesFunctionMappingOptionsBuilder.setVersionMapping(getRoutesFunctionVersionMappingOptionsBuilder.build());
      GET_ROUTES_FUNCTION_MAPPING_OPTIONS = getRoutesFunctionMappingOptionsBuilder.build();
    }

    /* Clone Route Function mapping options */
    {
      // Cloning accepts only POST and maps no request body. The route to clone can therefore only
      // be named through parameters.
      IpcxRestHttpMappingOptions.Builder cloneRouteFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/clone");
      cloneRouteFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
      cloneRouteFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder cloneRouteFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      cloneRouteFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      cloneRouteFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      cloneRouteFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      cloneRouteFunctionMappingOptionsBuilder.setVersionMapping(cloneRouteFunctionVersionMappingOptionsBuilder.build());
      CLONE_ROUTE_FUNCTION_MAPPING_OPTIONS = cloneRouteFunctionMappingOptionsBuilder.build();
    }

    /* Enable Route Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder enableRouteFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/enable");
      // Enabling a route accepts both POST and PUT, unlike the proceedingSignal and
      // routeInMaintenance switches, which take POST only.
      enableRouteFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      enableRouteFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder enableRouteFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      enableRouteFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      enableRouteFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      // MAP_TO_NOTHING makes this the only endpoint of the twenty with no response body mapped.
      // Callers get no JSON back from it.
      enableRouteFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
      enableRouteFunctionMappingOptionsBuilder.setVersionMapping(enableRouteFunctionVersionMappingOptionsBuilder.build());
      ENABLE_ROUTE_FUNCTION_MAPPING_OPTIONS = enableRouteFunctionMappingOptionsBuilder.build();
    }

    /* Add Route Function mapping options */
    {
      // Adding a route accepts POST or PUT and reads a JSON body, hence the buffer below.
      IpcxRestHttpMappingOptions.Builder addRouteFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/add");
      addRouteFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      addRouteFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // The 1024 buffer accompanies the JSON body mapping, following the rule used in every block.
      addRouteFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptionsMap.Builder addRouteFunctionVersionMapBuilder = IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
      IpcxRestHttpVersionMappingOptions.Builder addRouteFunctionVersionMappingOptionsBuilder;
      addRouteFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      // The request body is read as JSON, and parameters are also mapped, so inputs may arrive
      // through both.
      addRouteFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      addRouteFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      addRouteFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      addRouteFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(0), addRouteFunctionVersionMappingOptionsBuilder.build());
      // Here the endpoint receives one version entry through setVersionMapping, the same call the
      // unversioned endpoints use.
      addRouteFunctionMappingOptionsBuilder.setVersionMapping(addRouteFunctionVersionMappingOptionsBuilder.build());
      ADD_ROUTE_FUNCTION_MAPPING_OPTIONS = addRouteFunctionMappingOptionsBuilder.build();
    }

    /* Set Route Function mapping options */
    {
      // Setting a route takes a single JSON-body shape, unlike the top-level set endpoint, which
      // keeps a no-body version 0.
      IpcxRestHttpMappingOptions.Builder setRouteFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/set");
      setRouteFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      setRouteFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // The buffer size matches the other JSON-body endpoints at 1024.
      setRouteFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptions.Builder setRouteFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      setRouteFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      setRouteFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      setRouteFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      setRouteFunctionMappingOptionsBuilder.setVersionMapping(setRouteFunctionVersionMappingOptionsBuilder.build());
      SET_ROUTE_FUNCTION_MAPPING_OPTIONS = setRouteFunctionMappingOptionsBuilder.build();
    }

    /* Remove Route Function mapping options */
    {
      // Route removal accepts only DELETE and maps no body, so the route to remove is named only
      // through parameters.
      IpcxRestHttpMappingOptions.Builder removeRouteFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/routes/remove");
      removeRouteFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
      removeRouteFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder removeRouteFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      removeRouteFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      removeRouteFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      removeRouteFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      removeRouteFunctionMappingOptionsBuilder.setVersionMapping(removeRouteFunctionVersionMappingOptionsBuilder.build());
      REMOVE_ROUTE_FUNCTION_MAPPING_OPTIONS = removeRouteFunctionMappingOptionsBuilder.build();
    }

    /* Get Source Nodes Function mapping options */
    {
      // Reads the source nodes with GET. No body is mapped, and the response is JSON.
      IpcxRestHttpMappingOptions.Builder getSourceNodesFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/sourceNodes/get");
      getSourceNodesFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      getSourceNodesFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      IpcxRestHttpVersionMappingOptions.Builder getSourceNodesFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      getSourceNodesFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      getSourceNodesFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      getSourceNodesFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      getSourceNodesFunctionMappingOptionsBuilder.setVersionMapping(getSourceNodesFunctionVersionMappingOptionsBuilder.build());
      GET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS = getSourceNodesFunctionMappingOptionsBuilder.build();
    }

    /* Set Source Nodes Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder setSourceNodesFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/sourceNodes/set");
      // Replacing the source nodes accepts POST or PUT. The new values come from the JSON body.
      setSourceNodesFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      setSourceNodesFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // The JSON body needs the receive buffer, so it gets the same 1024 as the other body-reading
      // endpoints.
      setSourceNodesFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptions.Builder setSourceNodesFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      setSourceNodesFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      setSourceNodesFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      setSourceNodesFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      setSourceNodesFunctionMappingOptionsBuilder.setVersionMapping(setSourceNodesFunctionVersionMappingOptionsBuilder.build());
      SET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS = setSourceNodesFunctionMappingOptionsBuilder.build();
    }

    /* Add Source Nodes Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder addSourceNodesFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/sourceNodes/add");
      // Adding source nodes uses the same methods, buffer and mappings as setting them. Only the
      // path tells the two apart.
      addSourceNodesFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      addSourceNodesFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      addSourceNodesFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptions.Builder addSourceNodesFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      addSourceNodesFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      addSourceNodesFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      addSourceNodesFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      addSourceNodesFunctionMappingOptionsBuilder.setVersionMapping(addSourceNodesFunctionVersionMappingOptionsBuilder.build());
      ADD_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS = addSourceNodesFunctionMappingOptionsBuilder.build();
    }

    /* Remove Source Nodes Function mapping options */
    {
      IpcxRestHttpMappingOptions.Builder removeSourceNodesFunctionMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingDomains/sourceNodes/remove");
      // Only DELETE is accepted, yet this is the one DELETE endpoint that reads a request body. It
      // therefore also sets the receive buffer on the next line.
      removeSourceNodesFunctionMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
      removeSourceNodesFunctionMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      removeSourceNodesFunctionMappingOptionsBuilder.setReceiveBufferSize(1024);
      IpcxRestHttpVersionMappingOptions.Builder removeSourceNodesFunctionVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      // Unlike the routingDomains and routes remove endpoints, the source nodes to remove are read
      // from a JSON body, not only from parameters.
      removeSourceNodesFunctionVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      removeSourceNodesFunctionVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      removeSourceNodesFunctionVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      removeSourceNodesFunctionMappingOptionsBuilder.setVersionMapping(removeSourceNodesFunctionVersionMappingOptionsBuilder.build());
      // This is the last assignment in the static block. Once it completes, class initialization
      // finishes with all twenty constants set.
      REMOVE_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS = removeSourceNodesFunctionMappingOptionsBuilder.build();
    }
  }
}
