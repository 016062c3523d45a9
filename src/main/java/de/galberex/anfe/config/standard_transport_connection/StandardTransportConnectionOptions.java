/*
 * Holds one immutable set of connection settings: record names, an optional authentication policy
 * and asserted address, proxy switches with a proxy IRI, registration switches with domain and AOR
 * IRIs, and two template option objects. It is built through the nested Builder and converted to
 * and from a PbStore keyed by the addresses in the Values and Stores enums. On restore, entries
 * under addresses not listed there are kept in unknownOptions and merged back on store, so a
 * restore and store round trip carries them through. The two setup methods turn the proxy and
 * registration settings into SipRoutesPlainOptions and SipUserAgentRegistrationOptions. Each setup
 * method starts from its template, uses a caller-supplied remote IRI when the own IRI is empty,
 * and returns empty when its switch is off or when an IRI or stack it needs is missing or cannot
 * be parsed.
 */
package de.galberex.anfe.config.standard_transport_connection;

import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnRoute;

/**
 * Every data field is final and set once from a Builder, so an instance never changes; the cached
 * hash is the only field written after construction.
 */
public final class StandardTransportConnectionOptions {
  //<editor-fold desc="constants">
  
  private static final StandardTransportConnectionOptions DEFAULT_INSTANCE =
    new StandardTransportConnectionOptions(Builder.newInstance());
  
  //<editor-fold desc="enums">
  
  public static enum Values implements PbStoreField {
    /**
     * Keys for the scalar entries written with setValue or setValueBool. Only the string in
     * parentheses reaches the store, never the constant's name. Builder.restore deletes each of
     * these addresses from the copy that becomes unknownOptions, so a key added here is no longer
     * kept as an unknown entry.
     */
    XZWO_SIPRT_ROUTES_NAME("xzwoSiprtRoutesName"),
    CONDITION_NAME("conditionName"),
    TELELPHONY_VIA_SIP_STACK_NAME("telephonyViaSipStackName"),
    PROXY("proxy"),
    PROXY_IRI("proxyIri"),
    PROXY_FLOW("proxyFlow"),
    /**
     * Unlike the other boolean keys, store writes this one only when the flag is true.
     */
    PROXY_FLOW_INCOMING("proxyFlowIncoming"),
    PROXY_OMIT_INITIAL_ROUTE_SET("proxyOmitInitialRouteSet"),
    PROXY_OPTIONS("proxyOptions"),
    PROXY_OPTIONS_FLOW_ADDRESS("proxyOptionsFlowAddress"),
    PROXY_OPTIONS_NEXT_HOP("proxyOptionsNextHop"),
    REGISTRATION("registration"),
    REGISTRATION_DOMAIN_IRI("registrationDomainIri"),
    REGISTRATION_AOR_IRI("registrationAorIri");
    
    //<editor-fold desc="fields">
    
    private final PbStoreAddress address;
    
    //</editor-fold>
    
    //<editor-fold desc="constructors">
    
    private Values(String address) {
      // Every constant passes a string literal, so this check does not fail for the constants
      // shown.
      PbArguments.checkNotNull(address, "address");
      
      // The address is built once per constant and returned by every getAddress call, so store and
      // restore use the same address object.
      this.address = PbStoreAddress.newInstance(address);
    }
    
    //</editor-fold>
    
    
    //<editor-fold desc="business methods">
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
    
    //</editor-fold>
    
  }
  
  /**
   * Keys for nested sub-stores written with setStore. Restore removes them with delStore and may
   * then put back only the unrecognised part of a nested store under the same address.
   */
  public static enum Stores implements PbStoreField {
    AUTHENTICATION_POLICY("authenticationPolicy"),
    ASSERTED_ADDRESS("assertedAddress"),
    PROXY_TEMPLATE_OPTIONS("proxyTemplateOptions"),
    REGISTRATION_TEMPLATE_OPTIONS("registrationTemplateOptions");
    
    //<editor-fold desc="fields">
    
    private final PbStoreAddress address;
    
    //</editor-fold>
    
    //<editor-fold desc="constructors">
    
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      
      this.address = PbStoreAddress.newInstance(address);
    }
    
    //</editor-fold>
    
    
    //<editor-fold desc="business methods">
    
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
    
    //</editor-fold>
    
  }
  
  //</editor-fold>
  
  //</editor-fold>
  
  
  //<editor-fold desc="plain old data">
  
  //<editor-fold desc="fields">
  
  private final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;
  
  private final PbOptional<CsObjectRecordName> conditionName;
  
  private final PbOptional<CsObjectRecordName> telephonyViaSipStackName;
  
  /**
   * In setupSipRegistrationOptions this one policy is passed as both the client and the proxy
   * client authentication policy.
   */
  private final PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy;
  
  private final PbOptional<SipbnAddress> assertedAddress;
  
  /**
   * Switches setupPlainTransportConnectionOptions on; while false that method returns empty
   * whatever the other proxy fields hold.
   */
  private final boolean proxy;
  
  /**
   * When empty, setupPlainTransportConnectionOptions uses the caller's remoteIriTemplate instead.
   */
  private final PbOptional<SipsnIri> proxyIri;
  
  private final boolean proxyFlow;
  /**
   * Has an effect only together with proxyFlow; on its own it adds no flag.
   */
  private final boolean proxyFlowIncoming;
  
  /**
   * When true, the plain options get no initial route set from this class, so the route set comes
   * only from the template.
   */
  private final boolean proxyOmitInitialRouteSet;
  
  private final boolean proxyOptions;
  
  private final boolean proxyOptionsFlowAddress;
  
  /**
   * Read only when proxyOptions is true; it then sets the options Max-Forwards to 0.
   */
  private final boolean proxyOptionsNextHop;
  
  /**
   * Never null, because the builder defaults it and its setter checks for null. It is the base
   * that the plain route options start from.
   */
  private final StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions;
  
  /**
   * Switches setupSipRegistrationOptions on; while false that method returns empty.
   */
  private final boolean registration;
  
  /**
   * When empty, the domain is derived from the AOR IRI with its user and password parts removed.
   */
  private final PbOptional<SipsnIri> registrationDomainIri;
  
  /**
   * When empty, the caller's remoteIriTemplate is used as the address of record.
   */
  private final PbOptional<SipsnIri> registrationAorIri;
  
  private final StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions;
  
  /**
   * Whatever a restored store held outside the Values and Stores addresses, plus the unrecognised
   * parts of nested stores. store merges it back after writing the known keys.
   */
  private final PbStore unknownOptions;
  
  // cached hash code, 0 until computed
  private int hash;
  
  //</editor-fold>
  
  
  //<editor-fold desc="constructors">
  
  private StandardTransportConnectionOptions(Builder builder) {
    // Fields are copied by reference. Later builder setter calls only replace the builder's own
    // references, so they do not reach this instance.
    PbArguments.checkNotNull(builder, "builder");
    
    this.xzwoSiprtRoutesName = builder.xzwoSiprtRoutesName;
    this.conditionName = builder.conditionName;
    this.telephonyViaSipStackName = builder.telephonyViaSipStackName;
    this.authenticationPolicy = builder.authenticationPolicy;
    this.assertedAddress = builder.assertedAddress;
    this.proxy = builder.proxy;
    this.proxyIri = builder.proxyIri;
    this.proxyFlow = builder.proxyFlow;
    this.proxyFlowIncoming = builder.proxyFlowIncoming;
    this.proxyOmitInitialRouteSet = builder.proxyOmitInitialRouteSet;
    this.proxyOptions = builder.proxyOptions;
    this.proxyOptionsFlowAddress = builder.proxyOptionsFlowAddress;
    this.proxyOptionsNextHop = builder.proxyOptionsNextHop;
    this.proxyTemplateOptions = builder.proxyTemplateOptions;
    this.registration = builder.registration;
    this.registrationDomainIri = builder.registrationDomainIri;
    this.registrationAorIri = builder.registrationAorIri;
    this.registrationTemplateOptions = builder.registrationTemplateOptions;
    this.unknownOptions = builder.unknownOptions;
  }
  
  //</editor-fold>
  
  //</editor-fold>
  
  
  //<editor-fold desc="business methods">
  
  public static StandardTransportConnectionOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public static StandardTransportConnectionOptions restore(PbStore store) {
    // Returns the built value. Builder.restore returns the builder, for callers that want to
    // change fields before building.
    return Builder.restore(store).build();
  }
  
  public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
    return xzwoSiprtRoutesName;
  }
  
  public PbOptional<CsObjectRecordName> getConditionName() {
    return conditionName;
  }
  
  public PbOptional<CsObjectRecordName> getTelephonyViaSipStackName() {
    return telephonyViaSipStackName;
  }
  
  public PbOptional<SipDialogsClientAuthenticationPolicy> getAuthenticationPolicy() {
    return authenticationPolicy;
  }
  
  public PbOptional<SipbnAddress> getAssertedAddress() {
    return assertedAddress;
  }
  
  public boolean isProxy() {
    return proxy;
  }
  
  public PbOptional<SipsnIri> getProxyIri() {
    return proxyIri;
  }
  
  public boolean isProxyFlow() {
    return proxyFlow;
  }

  /**
   * Whether requests coming in over the proxy flow are accepted as well; only with a proxy flow.
   */
  public boolean isProxyFlowIncoming() {
    return proxyFlowIncoming;
  }
  
  public boolean isProxyOmitInitialRouteSet() {
    return proxyOmitInitialRouteSet;
  }
  
  public boolean isProxyOptions() {
    return proxyOptions;
  }
  
  public boolean isProxyOptionsFlowAddress() {
    return proxyOptionsFlowAddress;
  }
  
  public boolean isProxyOptionsNextHop() {
    return proxyOptionsNextHop;
  }
  
  public StandardTransportConnectionProxyTemplateOptions getProxyTemplateOptions() {
    return proxyTemplateOptions;
  }
  
  public boolean isRegistration() {
    return registration;
  }
  
  public PbOptional<SipsnIri> getRegistrationDomainIri() {
    return registrationDomainIri;
  }
  
  public PbOptional<SipsnIri> getRegistrationAorIri() {
    return registrationAorIri;
  }
  
  public StandardTransportConnectionRegistrationTemplateOptions getRegistrationTemplateOptions() {
    return registrationTemplateOptions;
  }
  
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }
  
  /**
   * Optional fields are written only when present. Booleans are written even when false, except
   * proxyFlowIncoming. Both template stores are always written, even when they hold defaults. A
   * store from this method read by Builder.restore gives back an equal value.
   */
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    
    if (xzwoSiprtRoutesName.isPresent()) {
      storeBuilder.setValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress(),
                            xzwoSiprtRoutesName.get()
      );
    }
    if (conditionName.isPresent()) {
      storeBuilder.setValue(Values.CONDITION_NAME.getAddress(),
                            conditionName.get()
      );
    }
    if (telephonyViaSipStackName.isPresent()) {
      storeBuilder.setValue(Values.TELELPHONY_VIA_SIP_STACK_NAME.getAddress(),
                            telephonyViaSipStackName.get()
      );
    }
    if (authenticationPolicy.isPresent()) {
      // Nested stores are built with the same storeOptions, so options such as the toString mode
      // reach the nested objects too.
      storeBuilder.setStore(Stores.AUTHENTICATION_POLICY.getAddress(),
                            authenticationPolicy.get().store(storeOptions)
      );
    }
    if (assertedAddress.isPresent()) {
      // The asserted address is stored without the storeOptions argument that the other nested
      // objects receive.
      storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(),
                            assertedAddress.get().store()
      );
    }
    // Written even when false. Restore treats a missing key as the builder default false, so both
    // forms read back the same.
    storeBuilder.setValueBool(Values.PROXY.getAddress(),
                              proxy
    );
    if (proxyIri.isPresent()) {
      storeBuilder.setValue(Values.PROXY_IRI.getAddress(),
                            proxyIri.get()
      );
    }
    storeBuilder.setValueBool(Values.PROXY_FLOW.getAddress(),
                              proxyFlow
    );
    // Written only when set, so stores from before this option read back unchanged.
    if (proxyFlowIncoming) {
      storeBuilder.setValueBool(Values.PROXY_FLOW_INCOMING.getAddress(), proxyFlowIncoming);
    }
    storeBuilder.setValueBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.getAddress(),
                              proxyOmitInitialRouteSet
    );
    storeBuilder.setValueBool(Values.PROXY_OPTIONS.getAddress(),
                              proxyOptions
    );
    storeBuilder.setValueBool(Values.PROXY_OPTIONS_FLOW_ADDRESS.getAddress(),
                              proxyOptionsFlowAddress
    );
    storeBuilder.setValueBool(Values.PROXY_OPTIONS_NEXT_HOP.getAddress(),
                              proxyOptionsNextHop
    );
    // Written unconditionally, so a stored value always contains this sub-store, even when the
    // template is the default.
    storeBuilder.setStore(Stores.PROXY_TEMPLATE_OPTIONS.getAddress(),
                          proxyTemplateOptions.store(storeOptions)
    );
    storeBuilder.setValueBool(Values.REGISTRATION.getAddress(),
                              registration
    );
    if (registrationDomainIri.isPresent()) {
      storeBuilder.setValue(Values.REGISTRATION_DOMAIN_IRI.getAddress(),
                            registrationDomainIri.get()
      );
    }
    if (registrationAorIri.isPresent()) {
      storeBuilder.setValue(Values.REGISTRATION_AOR_IRI.getAddress(),
                            registrationAorIri.get()
      );
    }
    storeBuilder.setStore(Stores.REGISTRATION_TEMPLATE_OPTIONS.getAddress(),
                          registrationTemplateOptions.store(storeOptions)
    );
    // Unknown options are merged last. Restore removed the Values and Stores addresses from them,
    // but it may have put back unrecognised nested parts under the template and policy addresses,
    // so at those addresses the merge meets the template stores written above.
    storeBuilder.merge(unknownOptions,
                       true
    );
    
    return storeBuilder.build();
  }
  
  /**
   * Builds plain route options for the proxy from the template, then picks the IRI: proxyIri if
   * present, otherwise remoteIriTemplate. The IRI must parse as a SIP IRI and gets the lr
   * parameter; it becomes the single initial route unless proxyOmitInitialRouteSet is true.
   * Example: proxyFlow true, proxyFlowIncoming true, proxyOptions false gives flags FLOW,
   * FLOW_PRIVATE and FLOW_INCOMING, a flow IRI and no options IRI, and sipTransport must be
   * present.
   */
  public PbOptional<SipRoutesPlainOptions> setupPlainTransportConnectionOptions(PbOptional<SipsnIri> remoteIriTemplate,
                                                                              PbOptional<SipStack> sipTransport) {
    // Both arguments must be non-null optionals; pass PbOptional.empty() for "none".
    PbArguments.checkNotNull(remoteIriTemplate, "remoteIriTemplate");
    PbArguments.checkNotNull(sipTransport, "sipTransport");
    
    // Stays empty when proxy is false; every other early exit below also returns empty and does
    // not throw.
    PbOptional<SipRoutesPlainOptions> result = PbOptional.empty();
    
    if (proxy) {
      
      // The template's plain options are the starting point, and only the fields set below are
      // changed from them.
      SipRoutesPlainOptions.Builder resultBuilder = proxyTemplateOptions.toPlainTransportConnectionOptions().newBuilder();
      
      // A local copy, so falling back to remoteIriTemplate never alters the stored proxyIri.
      PbOptional<SipsnIri> proxyIri = this.proxyIri;
      if (!proxyIri.isPresent()) {
        proxyIri = remoteIriTemplate;
      }
      if (!proxyIri.isPresent()) {
        // Neither the own proxy IRI nor the template supplied an IRI, so there is nothing to route
        // to.
        return PbOptional.empty();
      }
      
      SipbnSipIri sipIri;
      try {
        sipIri = SipbnSipIri.decode(proxyIri.get());
      } catch (PbParsingException e) {
        return PbOptional.empty();
      }
      // The IRI with the lr parameter is the one used below for the route, the flow IRI and the
      // options IRI alike.
      proxyIri = PbOptional.of(sipIri.newBuilder().setLrParameter(true).encodeToIri());
      
      if (!proxyOmitInitialRouteSet) {
        SipsnRoute route = SipsnRoute.newInstance(proxyIri.get());
        
        SipdiRouteSet.Builder routeSet = SipdiRouteSet.Builder.newInstance(1);
        routeSet.add(route);
        resultBuilder.setInitialRouteSet(routeSet.build());
      }
      
      // A stack name is needed only for flow or options. A pure route with neither works without
      // sipTransport, and then the template's stack name, if any, is kept.
      if (proxyFlow || proxyOptions) {
        if (!sipTransport.isPresent()) {
          return PbOptional.empty();
        }
        resultBuilder.setSipStackName(sipTransport.get().getName());
      }
      // Starts from the empty set rather than from the template's flags, and setFlags below
      // replaces the template's flag set with this one.
      PbFlagSet<SiprtPlainFlag> flags = PbFlagSet.getEmptyInstance();
      if (proxyFlow) {
        flags = flags.addKnownFlags(SiprtPlainFlag.FLOW,
                                    SiprtPlainFlag.FLOW_PRIVATE
        );
        // Nested under proxyFlow, so FLOW_INCOMING is never added without FLOW.
        if (proxyFlowIncoming) {
          flags = flags.addKnownFlags(SiprtPlainFlag.FLOW_INCOMING);
        }
        resultBuilder.setFlowIri(proxyIri.get());
      }
      if (proxyOptions) {
        flags = flags.addKnownFlags(SiprtPlainFlag.OPTIONS,
                                    SiprtPlainFlag.OPTIONS_LOAD
        );
        resultBuilder.setOptionsIri(proxyIri.get());
        
        // Only checked inside the proxyOptions branch, so this flag does nothing while
        // proxyOptions is false.
        if (proxyOptionsNextHop) {
          resultBuilder.setOptionsMaxForwards(0);
        }
      }
      // Always called, even with an empty set when neither flow nor options is on.
      resultBuilder.setFlags(flags);
      
      result = PbOptional.of(resultBuilder.build());
    }
    
    return result;
  }
  
  /**
   * Starts from the registration template and needs a user agent stack, whose name it sets. It
   * picks the AOR from registrationAorIri, or from remoteIriTemplate when that is empty. The
   * domain is registrationDomainIri if present; otherwise the AOR is parsed as a SIP IRI and its
   * user and password are removed. Example: AOR empty, template present and parsable, domain empty
   * gives AOR equal to the template IRI and a domain that is that IRI without its user and
   * password.
   */
  public PbOptional<SipUserAgentRegistrationOptions> setupSipRegistrationOptions(PbOptional<SipsnIri> remoteIriTemplate,
                                                                               PbOptional<SipUserAgentStack> sipUserAgent) {
    PbOptional<SipUserAgentRegistrationOptions> result = PbOptional.empty();
    
    if (registration) {
      // Built before the user agent check; if the agent is missing this builder is simply
      // discarded.
      SipUserAgentRegistrationOptions.Builder resultBuilder = registrationTemplateOptions.toSipRegistrationOptions().newBuilder();
      
      if (!sipUserAgent.isPresent()) {
        return PbOptional.empty();
      }
      resultBuilder.setSipUserAgentStackName(sipUserAgent.get().getName());
      
      // Local variable, so the fallback does not alter registrationAorIri.
      PbOptional<SipsnIri> aorIri = registrationAorIri;
      if (!aorIri.isPresent()) {
        aorIri = remoteIriTemplate;
      }
      if (!aorIri.isPresent()) {
        return PbOptional.empty();
      }
      // The AOR is wrapped without being parsed as a SIP IRI. With an explicit domain IRI no
      // parsing happens at all, so an AOR that is not a SIP IRI still gives a result.
      SipbnAddress aorAddr = SipbnAddress.newInstance(aorIri.get());
      resultBuilder.setAddressOfRecordAddress(aorAddr);
      
      PbOptional<SipsnIri> domainIri = registrationDomainIri;
      if (!domainIri.isPresent()) {
        SipbnSipIri sipIri;
        try {
          // Parsing happens only on this path, so a parse failure matters only when the domain has
          // to be derived.
          sipIri = SipbnSipIri.decode(aorIri.get());
        } catch (PbParsingException e) {
          return PbOptional.empty();
        }
        // Only the user and password parts are cleared; the rest of the parsed IRI goes into the
        // domain IRI.
        domainIri = PbOptional.of(sipIri.newBuilder()
                                      .setUser(PbOptional.empty())
                                      .setPassword(PbOptional.empty())
                                      .encodeToIri()
        );
      }
      resultBuilder.setDomainIri(domainIri);
      
      // Without a policy, the template's client and proxy client policies are left as they are.
      if (authenticationPolicy.isPresent()) {
        resultBuilder.setClientAuthenticationPolicy(authenticationPolicy);
        resultBuilder.setClientProxyAuthenticationPolicy(authenticationPolicy);
      }
      
      result = PbOptional.of(resultBuilder.build());
    }
    
    return result;
  }
  
  //</editor-fold>
  
  
  //<editor-fold desc="transformation methods">
  
  public Builder newBuilder() {
    // The builder starts with this instance's field references, so building it unchanged gives an
    // equal value.
    return Builder.copyOf(this);
  }
  
  //</editor-fold>
  
  
  //<editor-fold desc="standard methods">
  @Override
  public int hashCode() {
    // Computed once and cached, which is valid because no field ever changes. Zero doubles as the
    // "not yet computed" marker, so a result of exactly 0 is recomputed on every call. Concurrent
    // first calls all compute the same value, and int writes are atomic, so a race only repeats
    // work.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + xzwoSiprtRoutesName.hashCode();
      result = prime * result + conditionName.hashCode();
      result = prime * result + telephonyViaSipStackName.hashCode();
      result = prime * result + authenticationPolicy.hashCode();
      result = prime * result + assertedAddress.hashCode();
      // The booleans go through Booleans.hashCode so each flag adds to the hash like the object
      // fields do.
      result = prime * result + Booleans.hashCode(proxy);
      result = prime * result + proxyIri.hashCode();
      result = prime * result + Booleans.hashCode(proxyFlow);
      // Every field takes part, proxyFlowIncoming included, so two values differing only in that
      // flag hash differently in general.
      result = prime * result + Booleans.hashCode(proxyFlowIncoming);
      result = prime * result + Booleans.hashCode(proxyOmitInitialRouteSet);
      result = prime * result + Booleans.hashCode(proxyOptions);
      result = prime * result + Booleans.hashCode(proxyOptionsFlowAddress);
      result = prime * result + Booleans.hashCode(proxyOptionsNextHop);
      result = prime * result + proxyTemplateOptions.hashCode();
      result = prime * result + Booleans.hashCode(registration);
      result = prime * result + registrationDomainIri.hashCode();
      result = prime * result + registrationAorIri.hashCode();
      result = prime * result + registrationTemplateOptions.hashCode();
      // unknownOptions is included, matching equals, which also compares it.
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StandardTransportConnectionOptions)) {
      return false;
    }
    StandardTransportConnectionOptions other = (StandardTransportConnectionOptions) obj;
    // Equal objects have equal hashes, so two hashes that are both already cached and differ prove
    // inequality without comparing fields. An uncached hash (0) skips the shortcut.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    
    // Fields are compared in declaration order, and every field counts, unknownOptions included.
    // Two values that differ only in unrecognised store entries are therefore unequal.
    if (!this.xzwoSiprtRoutesName.equals(other.xzwoSiprtRoutesName)) {
      return false;
    }
    if (!this.conditionName.equals(other.conditionName)) {
      return false;
    }
    if (!this.telephonyViaSipStackName.equals(other.telephonyViaSipStackName)) {
      return false;
    }
    if (!this.authenticationPolicy.equals(other.authenticationPolicy)) {
      return false;
    }
    if (!this.assertedAddress.equals(other.assertedAddress)) {
      return false;
    }
    if (this.proxy != other.proxy) {
      return false;
    }
    if (!this.proxyIri.equals(other.proxyIri)) {
      return false;
    }
    if (this.proxyFlow != other.proxyFlow) {
      return false;
    }
    if (this.proxyFlowIncoming != other.proxyFlowIncoming) {
      return false;
    }
    if (this.proxyOmitInitialRouteSet != other.proxyOmitInitialRouteSet) {
      return false;
    }
    if (this.proxyOptions != other.proxyOptions) {
      return false;
    }
    if (this.proxyOptionsFlowAddress != other.proxyOptionsFlowAddress) {
      return false;
    }
    if (this.proxyOptionsNextHop != other.proxyOptionsNextHop) {
      return false;
    }
    if (!this.proxyTemplateOptions.equals(other.proxyTemplateOptions)) {
      return false;
    }
    if (this.registration != other.registration) {
      return false;
    }
    if (!this.registrationDomainIri.equals(other.registrationDomainIri)) {
      return false;
    }
    if (!this.registrationAorIri.equals(other.registrationAorIri)) {
      return false;
    }
    if (!this.registrationTemplateOptions.equals(other.registrationTemplateOptions)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    
    return true;
  }
  
  @Override
  public String toString() {
    // The text form is the store built with TO_STRING_INSTANCE, so it lists the same keys that
    // store writes.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
  
  //</editor-fold>
  
  
  //<editor-fold desc="builder">
  
  public static final class Builder {
    //<editor-fold desc="statics">
    public static Builder newInstance() {
      // A fresh builder holds the same defaults as getDefaultInstance.
      return new Builder();
    }
    
    /**
     * The source must not be null; the copy constructor checks it.
     */
    public static Builder copyOf(StandardTransportConnectionOptions source) {
      return new Builder(source);
    }
    
    /**
     * First copies the whole store and deletes every Values and Stores address, which leaves the
     * unknown entries. Then it reads each known key; a missing key leaves the builder default. For
     * the policy and template sub-stores, their own restoreUnknownOptions result is put back under
     * the same address when it is not empty. unknownOptions is set last, after those nested parts
     * are added.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      
      Builder builder = newInstance();
      // A separate builder over a copy, so deleting known addresses does not touch the caller's
      // store, which the reads below still use.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      
      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      
      // Only a present result is set, so a missing or unusable name leaves the builder's empty
      // default.
      PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
      if (xzwoSiprtRoutesName.isPresent()) {
        builder.setXzwoSiprtRoutesName(xzwoSiprtRoutesName);
      }
      PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));
      if (conditionName.isPresent()) {
        builder.setConditionName(conditionName);
      }
      PbOptional<CsObjectRecordName> telephonyViaSipStackName = CsObjectRecordName.fromString(store.getValue(Values.TELELPHONY_VIA_SIP_STACK_NAME.getAddress()));
      if (telephonyViaSipStackName.isPresent()) {
        builder.setTelephonyViaSipStackName(telephonyViaSipStackName);
      }
      PbOptional<PbStore> authenticationPolicyStore = store.getStore(Stores.AUTHENTICATION_POLICY.getAddress());
      if (authenticationPolicyStore.isPresent()) {
        // Any exception from restoring the policy is not caught here and ends the whole restore.
        SipDialogsClientAuthenticationPolicy authenticationPolicy = SipDialogsClientAuthenticationPolicy.restore(authenticationPolicyStore.get());
        builder.setAuthenticationPolicy(authenticationPolicy);
        PbStore authenticationPolicyUnknownOptionsStore = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(authenticationPolicyStore.get());
        if (!authenticationPolicyUnknownOptionsStore.isEmpty()) {
          // Only the unrecognised part of the policy store is kept. The recognised part lives in
          // the restored policy and is written again by store.
          unknownOptionsBuilder.setStore(Stores.AUTHENTICATION_POLICY.getAddress(),
                                         authenticationPolicyUnknownOptionsStore
          );
        }
      }
      PbOptional<PbStore> assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());
      if (assertedAddressStore.isPresent()) {
        // A failing asserted address is dropped completely: its address was already deleted from
        // unknownOptionsBuilder above and is not put back.
        try {
          builder.setAssertedAddress(SipbnAddress.restore(assertedAddressStore.get()));
        } catch (PbRestorationException e) {
          // an unrestorable asserted address is left unset
        }
      }
      // A missing key leaves the builder default false; the other boolean reads below follow the
      // same rule.
      PbOptional<Boolean> proxy = store.getValueBool(Values.PROXY.getAddress());
      if (proxy.isPresent()) {
        builder.setProxy(proxy.get());
      }
      PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(store.getValue(Values.PROXY_IRI.getAddress()));
      if (proxyIri.isPresent()) {
        builder.setProxyIri(proxyIri);
      }
      PbOptional<Boolean> proxyFlow = store.getValueBool(Values.PROXY_FLOW.getAddress());
      if (proxyFlow.isPresent()) {
        builder.setProxyFlow(proxyFlow.get());
      }
      // store writes this key only when the flag is true, so a missing key here reads back as the
      // default false.
      PbOptional<Boolean> proxyFlowIncoming = store.getValueBool(Values.PROXY_FLOW_INCOMING.getAddress());
      if (proxyFlowIncoming.isPresent()) {
        builder.setProxyFlowIncoming(proxyFlowIncoming.get());
      }
      PbOptional<Boolean> proxyOmitInitialRouteSet = store.getValueBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.getAddress());
      if (proxyOmitInitialRouteSet.isPresent()) {
        builder.setProxyOmitInitialRouteSet(proxyOmitInitialRouteSet.get());
      }
      PbOptional<Boolean> proxyOptions = store.getValueBool(Values.PROXY_OPTIONS.getAddress());
      if (proxyOptions.isPresent()) {
        builder.setProxyOptions(proxyOptions.get());
      }
      PbOptional<Boolean> proxyOptionsFlowAddress = store.getValueBool(Values.PROXY_OPTIONS_FLOW_ADDRESS.getAddress());
      if (proxyOptionsFlowAddress.isPresent()) {
        builder.setProxyOptionsFlowAddress(proxyOptionsFlowAddress.get());
      }
      PbOptional<Boolean> proxyOptionsNextHop = store.getValueBool(Values.PROXY_OPTIONS_NEXT_HOP.getAddress());
      if (proxyOptionsNextHop.isPresent()) {
        builder.setProxyOptionsNextHop(proxyOptionsNextHop.get());
      }
      PbOptional<PbStore> proxyTemplateOptionsStore = store.getStore(Stores.PROXY_TEMPLATE_OPTIONS.getAddress());
      if (proxyTemplateOptionsStore.isPresent()) {
        // As with the policy, an exception from restoring the template is not caught and ends the
        // restore.
        StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.restore(proxyTemplateOptionsStore.get());
        builder.setProxyTemplateOptions(proxyTemplateOptions);
        PbStore proxyTemplateOptionsUnknownOptionsStore = StandardTransportConnectionProxyTemplateOptions.restoreUnknownOptions(proxyTemplateOptionsStore.get());
        if (!proxyTemplateOptionsUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.PROXY_TEMPLATE_OPTIONS.getAddress(),
                                         proxyTemplateOptionsUnknownOptionsStore
          );
        }
      }
      PbOptional<Boolean> registration = store.getValueBool(Values.REGISTRATION.getAddress());
      if (registration.isPresent()) {
        builder.setRegistration(registration.get());
      }
      PbOptional<SipsnIri> registrationDomainIri = SipsnIri.fromString(store.getValue(Values.REGISTRATION_DOMAIN_IRI.getAddress()));
      if (registrationDomainIri.isPresent()) {
        builder.setRegistrationDomainIri(registrationDomainIri);
      }
      PbOptional<SipsnIri> registrationAorIri = SipsnIri.fromString(store.getValue(Values.REGISTRATION_AOR_IRI.getAddress()));
      if (registrationAorIri.isPresent()) {
        builder.setRegistrationAorIri(registrationAorIri);
      }
      PbOptional<PbStore> registrationTemplateOptionsStore = store.getStore(Stores.REGISTRATION_TEMPLATE_OPTIONS.getAddress());
      if (registrationTemplateOptionsStore.isPresent()) {
        // A missing registration template store leaves the default template, matching what store
        // writes for the default.
        StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.restore(registrationTemplateOptionsStore.get());
        builder.setRegistrationTemplateOptions(registrationTemplateOptions);
        PbStore registrationTemplateOptionsUnknownOptionsStore = StandardTransportConnectionRegistrationTemplateOptions.restoreUnknownOptions(registrationTemplateOptionsStore.get());
        if (!registrationTemplateOptionsUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.REGISTRATION_TEMPLATE_OPTIONS.getAddress(),
                                         registrationTemplateOptionsUnknownOptionsStore
          );
        }
      }
      
      // Must come after every nested unknown part has been put back, or those parts would be lost.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      
      return builder;
    }
    //</editor-fold>
    
    //<editor-fold desc="plain old data">
    private PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = PbOptional.empty();
    
    private PbOptional<CsObjectRecordName> conditionName = PbOptional.empty();
    
    private PbOptional<CsObjectRecordName> telephonyViaSipStackName = PbOptional.empty();
    
    private PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy = PbOptional.empty();
    
    private PbOptional<SipbnAddress> assertedAddress = PbOptional.empty();
    
    private boolean proxy;
    
    private PbOptional<SipsnIri> proxyIri = PbOptional.empty();
    
    private boolean proxyFlow;
    private boolean proxyFlowIncoming;
    
    private boolean proxyOmitInitialRouteSet;
    
    private boolean proxyOptions;
    
    private boolean proxyOptionsFlowAddress;
    
    private boolean proxyOptionsNextHop;
    
    /**
     * Templates are never optional: they start as the default instances and their setters reject
     * null.
     */
    private StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.getDefaultInstance();
    
    private boolean registration;
    
    private PbOptional<SipsnIri> registrationDomainIri = PbOptional.empty();
    
    private PbOptional<SipsnIri> registrationAorIri = PbOptional.empty();
    
    private StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.getDefaultInstance();
    
    /**
     * An empty store, so a new builder carries no unknown options.
     */
    private PbStore unknownOptions = PbStore.getEmptyInstance();
    //</editor-fold>
    
    //<editor-fold desc="constructors">
    private Builder() {
    }
    
    /**
     * References are shared with the source. That is harmless because setters replace the
     * references and do not change the objects they point to.
     */
    private Builder(StandardTransportConnectionOptions source) {
      PbArguments.checkNotNull(source, "source");
      
      this.xzwoSiprtRoutesName = source.xzwoSiprtRoutesName;
      this.conditionName = source.conditionName;
      this.telephonyViaSipStackName = source.telephonyViaSipStackName;
      this.authenticationPolicy = source.authenticationPolicy;
      this.assertedAddress = source.assertedAddress;
      this.proxy = source.proxy;
      this.proxyIri = source.proxyIri;
      this.proxyFlow = source.proxyFlow;
      this.proxyFlowIncoming = source.proxyFlowIncoming;
      this.proxyOmitInitialRouteSet = source.proxyOmitInitialRouteSet;
      this.proxyOptions = source.proxyOptions;
      this.proxyOptionsFlowAddress = source.proxyOptionsFlowAddress;
      this.proxyOptionsNextHop = source.proxyOptionsNextHop;
      this.proxyTemplateOptions = source.proxyTemplateOptions;
      this.registration = source.registration;
      this.registrationDomainIri = source.registrationDomainIri;
      this.registrationAorIri = source.registrationAorIri;
      this.registrationTemplateOptions = source.registrationTemplateOptions;
      this.unknownOptions = source.unknownOptions;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="business methods">
    public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
      return xzwoSiprtRoutesName;
    }
    
    /**
     * To clear the name, pass PbOptional.empty(); the other overloads can only set a value.
     */
    public Builder setXzwoSiprtRoutesName(PbOptional<CsObjectRecordName> xzwoSiprtRoutesName) {
      PbArguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");
      
      this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;
      return this;
    }
    
    /**
     * Wraps the name in PbOptional.of and goes through the checked setter above.
     */
    public Builder setXzwoSiprtRoutesName(CsObjectRecordName xzwoSiprtRoutesName) {
      return setXzwoSiprtRoutesName(PbOptional.of(xzwoSiprtRoutesName));
    }
    
    public Builder setXzwoSiprtRoutesName(String xzwoSiprtRoutesName) {
      // Parsing the string is left to CsObjectRecordName.newInstance, and any error it raises
      // reaches the caller.
      return setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
    }
    
    public PbOptional<CsObjectRecordName> getConditionName() {
      return conditionName;
    }
    
    /**
     * Same three-overload pattern as the routes name; only this overload can clear the value.
     */
    public Builder setConditionName(PbOptional<CsObjectRecordName> conditionName) {
      PbArguments.checkNotNull(conditionName, "conditionName");
      
      this.conditionName = conditionName;
      return this;
    }
    
    public Builder setConditionName(CsObjectRecordName conditionName) {
      return setConditionName(PbOptional.of(conditionName));
    }
    
    public Builder setConditionName(String conditionName) {
      return setConditionName(CsObjectRecordName.newInstance(conditionName));
    }
    
    public PbOptional<CsObjectRecordName> getTelephonyViaSipStackName() {
      return telephonyViaSipStackName;
    }
    
    /**
     * Same pattern as the other names: the String overload parses, the object overload wraps, and
     * only this one can clear.
     */
    public Builder setTelephonyViaSipStackName(PbOptional<CsObjectRecordName> telephonyViaSipStackName) {
      PbArguments.checkNotNull(telephonyViaSipStackName, "telephonyViaSipStackName");
      
      this.telephonyViaSipStackName = telephonyViaSipStackName;
      return this;
    }
    
    public Builder setTelephonyViaSipStackName(CsObjectRecordName telephonyViaSipStackName) {
      return setTelephonyViaSipStackName(PbOptional.of(telephonyViaSipStackName));
    }
    
    public Builder setTelephonyViaSipStackName(String telephonyViaSipStackName) {
      return setTelephonyViaSipStackName(CsObjectRecordName.newInstance(telephonyViaSipStackName));
    }
    
    public PbOptional<SipDialogsClientAuthenticationPolicy> getAuthenticationPolicy() {
      return authenticationPolicy;
    }
    
    /**
     * Pass PbOptional.empty() to drop the policy; setupSipRegistrationOptions then leaves the
     * template's policies alone.
     */
    public Builder setAuthenticationPolicy(PbOptional<SipDialogsClientAuthenticationPolicy> authenticationPolicy) {
      PbArguments.checkNotNull(authenticationPolicy, "authenticationPolicy");
      
      this.authenticationPolicy = authenticationPolicy;
      return this;
    }
    
    public Builder setAuthenticationPolicy(SipDialogsClientAuthenticationPolicy authenticationPolicy) {
      return setAuthenticationPolicy(PbOptional.of(authenticationPolicy));
    }
    
    public PbOptional<SipbnAddress> getAssertedAddress() {
      return assertedAddress;
    }
    
    /**
     * Pass PbOptional.empty() to drop the address. The other overload wraps a value in
     * PbOptional.of.
     */
    public Builder setAssertedAddress(PbOptional<SipbnAddress> assertedAddress) {
      PbArguments.checkNotNull(assertedAddress, "assertedAddress");
      
      this.assertedAddress = assertedAddress;
      return this;
    }
    
    public Builder setAssertedAddress(SipbnAddress assertedAddress) {
      return setAssertedAddress(PbOptional.of(assertedAddress));
    }
    
    public boolean isProxy() {
      return proxy;
    }
    
    /**
     * Only switches setupPlainTransportConnectionOptions on or off; the other proxy fields keep
     * their values either way.
     */
    public Builder setProxy(boolean proxy) {
      this.proxy = proxy;
      return this;
    }
    
    public PbOptional<SipsnIri> getProxyIri() {
      return proxyIri;
    }
    
    /**
     * An empty proxy IRI is allowed and makes setupPlainTransportConnectionOptions fall back to
     * remoteIriTemplate.
     */
    public Builder setProxyIri(PbOptional<SipsnIri> proxyIri) {
      PbArguments.checkNotNull(proxyIri, "proxyIri");
      
      this.proxyIri = proxyIri;
      return this;
    }
    
    public Builder setProxyIri(SipsnIri proxyIri) {
      return setProxyIri(PbOptional.of(proxyIri));
    }
    
    public Builder setProxyIri(String proxyIri) {
      // The string is parsed by SipsnIri.newInstance; it is checked as a SIP IRI only later, in
      // setupPlainTransportConnectionOptions.
      return setProxyIri(SipsnIri.newInstance(proxyIri));
    }
    
    public boolean isProxyFlow() {
      return proxyFlow;
    }
    
    public Builder setProxyFlow(boolean proxyFlow) {
      this.proxyFlow = proxyFlow;
      return this;
    }

    public boolean isProxyFlowIncoming() {
      return proxyFlowIncoming;
    }

    /**
     * Setting this without proxyFlow is accepted but adds no flag in
     * setupPlainTransportConnectionOptions.
     */
    public Builder setProxyFlowIncoming(boolean proxyFlowIncoming) {
      this.proxyFlowIncoming = proxyFlowIncoming;
      return this;
    }
    
    public boolean isProxyOmitInitialRouteSet() {
      return proxyOmitInitialRouteSet;
    }
    
    /**
     * When true, the initial route set comes only from the proxy template.
     */
    public Builder setProxyOmitInitialRouteSet(boolean proxyOmitInitialRouteSet) {
      this.proxyOmitInitialRouteSet = proxyOmitInitialRouteSet;
      return this;
    }
    
    public boolean isProxyOptions() {
      return proxyOptions;
    }
    
    /**
     * Turning this on makes setupPlainTransportConnectionOptions require a SIP stack, as proxyFlow
     * does.
     */
    public Builder setProxyOptions(boolean proxyOptions) {
      this.proxyOptions = proxyOptions;
      return this;
    }
    
    public boolean isProxyOptionsFlowAddress() {
      return proxyOptionsFlowAddress;
    }
    
    public Builder setProxyOptionsFlowAddress(boolean proxyOptionsFlowAddress) {
      PbArguments.checkNotNull(proxyOptionsFlowAddress, "proxyOptionsFlowAddress");
      
      this.proxyOptionsFlowAddress = proxyOptionsFlowAddress;
      return this;
    }
    
    public boolean isProxyOptionsNextHop() {
      return proxyOptionsNextHop;
    }
    
    /**
     * Only read while proxyOptions is true.
     */
    public Builder setProxyOptionsNextHop(boolean proxyOptionsNextHop) {
      this.proxyOptionsNextHop = proxyOptionsNextHop;
      return this;
    }
    
    public StandardTransportConnectionProxyTemplateOptions getProxyTemplateOptions() {
      return proxyTemplateOptions;
    }
    
    /**
     * The template is required, so there is no optional overload; pass the default instance to
     * reset it.
     */
    public Builder setProxyTemplateOptions(StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions) {
      PbArguments.checkNotNull(proxyTemplateOptions, "proxyTemplateOptions");
      
      this.proxyTemplateOptions = proxyTemplateOptions;
      return this;
    }
    
    public boolean isRegistration() {
      return registration;
    }
    
    /**
     * Only switches setupSipRegistrationOptions on or off; the other registration fields keep
     * their values.
     */
    public Builder setRegistration(boolean registration) {
      this.registration = registration;
      return this;
    }
    
    public PbOptional<SipsnIri> getRegistrationDomainIri() {
      return registrationDomainIri;
    }
    
    /**
     * Leave this empty to have the domain derived from the AOR IRI at setup time.
     */
    public Builder setRegistrationDomainIri(PbOptional<SipsnIri> registrationDomainIri) {
      PbArguments.checkNotNull(registrationDomainIri, "registrationDomainIri");
      
      this.registrationDomainIri = registrationDomainIri;
      return this;
    }
    
    public Builder setRegistrationDomainIri(SipsnIri registrationDomainIri) {
      return setRegistrationDomainIri(PbOptional.of(registrationDomainIri));
    }
    
    public Builder setRegistrationDomainIri(String registrationDomainIri) {
      return setRegistrationDomainIri(SipsnIri.newInstance(registrationDomainIri));
    }
    
    public PbOptional<SipsnIri> getRegistrationAorIri() {
      return registrationAorIri;
    }
    
    /**
     * Leave this empty to use the caller's remoteIriTemplate as the address of record.
     */
    public Builder setRegistrationAorIri(PbOptional<SipsnIri> registrationAorIri) {
      PbArguments.checkNotNull(registrationAorIri, "registrationAorIri");
      
      this.registrationAorIri = registrationAorIri;
      return this;
    }
    
    public Builder setRegistrationAorIri(SipsnIri registrationAorIri) {
      return setRegistrationAorIri(PbOptional.of(registrationAorIri));
    }
    
    public Builder setRegistrationAorIri(String registrationAorIri) {
      return setRegistrationAorIri(SipsnIri.newInstance(registrationAorIri));
    }
    
    public StandardTransportConnectionRegistrationTemplateOptions getRegistrationTemplateOptions() {
      return registrationTemplateOptions;
    }
    
    /**
     * The same null rule as the proxy template: pass the default instance to reset.
     */
    public Builder setRegistrationTemplateOptions(StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions) {
      PbArguments.checkNotNull(registrationTemplateOptions, "registrationTemplateOptions");
      
      this.registrationTemplateOptions = registrationTemplateOptions;
      return this;
    }
    
    public PbStore getUnknownOptions() {
      return unknownOptions;
    }
    
    /**
     * Replaces the whole unknown store, including nested unknown parts that restore put back, and
     * does not merge with it.
     */
    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      
      this.unknownOptions = unknownOptions;
      return this;
    }
    
    /**
     * Each call creates a new immutable instance, and the builder stays usable for further changes
     * and builds.
     */
    public StandardTransportConnectionOptions build() {
      return new StandardTransportConnectionOptions(this);
    }
    
    public PbStore store(PbStoreOptions storeOptions) {
      // Builds a temporary instance, so the result matches build().store(storeOptions) at the
      // moment of the call.
      return build().store(storeOptions);
    }
    
    //</editor-fold>
    
    
    //<editor-fold desc="standard methods">
    @Override
    public int hashCode() {
      // Builds a new instance on every call, so nothing is cached and the value follows the
      // builder's current fields. A builder changed while it is a hash key can no longer be found.
      return build().hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      // Two builders are equal when the values they would build are equal, which keeps equals
      // consistent with hashCode above.
      return this.build().equals(other.build());
    }
    
    @Override
    public String toString() {
      // Shows what build would produce now, in the same text form as the built value.
      return build().toString();
    }
    
    //</editor-fold>
    
  }
  
  //</editor-fold>
  
}
