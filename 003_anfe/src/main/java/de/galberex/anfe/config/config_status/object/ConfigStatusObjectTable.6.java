package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableSortedMap;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import java.util.TreeMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?,?>> {
  
  final ImmutableSortedMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>> objects;
  
  public static final class Builder implements Iterable<ConfigStatusObjectRecord<?,?>> {
    
    final TreeMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>> objects;
    
    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable}.
     * 
     * @param objectTable The {@link ConfigStatusObjectTable}
     *          to get the objects from (which replace the objects of this table).
     * @param replaceReferences Flag, which controls the replacement of reference properties of objects with the same {@link CsObjectRecordName} name.
     */
    public void replaceAll(final ConfigStatusObjectTable objectTable, final boolean replaceReferences) {
      Arguments.checkNotNull(objectTable, "objectTable");
      
      aggregateDirectorys().replaceAll(objectTable.aggregateDirectorys(), replaceReferences);
      azureActiveDirectories().replaceAll(objectTable.azureActiveDirectories(), replaceReferences);
      capiClients().replaceAll(objectTable.capiClients(), replaceReferences);
      capiClientNodes().replaceAll(objectTable.capiClientNodes(), replaceReferences);
      conditions().replaceAll(objectTable.conditions(), replaceReferences);
      configStatusStubs().replaceAll(objectTable.configStatusStubs(), replaceReferences);
      configStatusWrappeds().replaceAll(objectTable.configStatusWrappeds(), replaceReferences);
      dbDirectories().replaceAll(objectTable.dbDirectories(), replaceReferences);
      digitalIdentityAndTrusts().replaceAll(objectTable.digitalIdentityAndTrusts(), replaceReferences);
      directoryRouteSupervisions().replaceAll(objectTable.directoryRouteSupervisions(), replaceReferences);
      hotStandbys().replaceAll(objectTable.hotStandbys(), replaceReferences);
      httpClients().replaceAll(objectTable.httpClients(), replaceReferences);
      httpServers().replaceAll(objectTable.httpServers(), replaceReferences);
      interprocessCommunicationClients().replaceAll(objectTable.interprocessCommunicationClients(), replaceReferences);
      interprocessCommunicationServers().replaceAll(objectTable.interprocessCommunicationServers(), replaceReferences);
      ldapClientConnections().replaceAll(objectTable.ldapClientConnections(), replaceReferences);
      ldapDirectories().replaceAll(objectTable.ldapDirectories(), replaceReferences);
      loadBalancers().replaceAll(objectTable.loadBalancers(), replaceReferences);
      mediaFileRecorders().replaceAll(objectTable.mediaFileRecorders(), replaceReferences);
      mediaNegotiationForwarderDomains().replaceAll(objectTable.mediaNegotiationForwarderDomains(), replaceReferences);
      mediaNegotiationMsTeamsExts().replaceAll(objectTable.mediaNegotiationMsTeamsExts(), replaceReferences);
      mediaNegotiationViaSdpStacks().replaceAll(objectTable.mediaNegotiationViaSdpStacks(), replaceReferences);
      mediaRecorders().replaceAll(objectTable.mediaRecorders(), replaceReferences);
      mediaRecordingMultiplexers().replaceAll(objectTable.mediaRecordingMultiplexers(), replaceReferences);
      mediaSourcesAudioProviders().replaceAll(objectTable.mediaSourcesAudioProviders(), replaceReferences);
      mediaSourcesFileBasedProviders().replaceAll(objectTable.mediaSourcesFileBasedProviders(), replaceReferences);
      mediaTelephonyRecorders().replaceAll(objectTable.mediaTelephonyRecorders(), replaceReferences);
      mediaTranscodingOptionss().replaceAll(objectTable.mediaTranscodingOptionss(), replaceReferences);
      msGraphClients().replaceAll(objectTable.msGraphClients(), replaceReferences);
      msTeamsConnectivitys().replaceAll(objectTable.msTeamsConnectivitys(), replaceReferences);
      msTeamsTenants().replaceAll(objectTable.msTeamsTenants(), replaceReferences);
      networkControllers().replaceAll(objectTable.networkControllers(), replaceReferences);
      networkMappings().replaceAll(objectTable.networkMappings(), replaceReferences);
      networkPeerWhitelists().replaceAll(objectTable.networkPeerWhitelists(), replaceReferences);
      networkSecurityProfiles().replaceAll(objectTable.networkSecurityProfiles(), replaceReferences);
      networkStaticMappings().replaceAll(objectTable.networkStaticMappings(), replaceReferences);
      numberValidationRouteSupervisions().replaceAll(objectTable.numberValidationRouteSupervisions(), replaceReferences);
      oauthClients().replaceAll(objectTable.oauthClients(), replaceReferences);
      provisioningServers().replaceAll(objectTable.provisioningServers(), replaceReferences);
      qosProfiles().replaceAll(objectTable.qosProfiles(), replaceReferences);
      rateLimiters().replaceAll(objectTable.rateLimiters(), replaceReferences);
      restClientRouteSupervisions().replaceAll(objectTable.restClientRouteSupervisions(), replaceReferences);
      sipAuthenticationStacks().replaceAll(objectTable.sipAuthenticationStacks(), replaceReferences);
      sipLoadBalancingStacks().replaceAll(objectTable.sipLoadBalancingStacks(), replaceReferences);
      siprecMediaRecorders().replaceAll(objectTable.siprecMediaRecorders(), replaceReferences);
      sipRegistrars().replaceAll(objectTable.sipRegistrars(), replaceReferences);
      sipRoutesPlainRoutes().replaceAll(objectTable.sipRoutesPlainRoutes(), replaceReferences);
      sipStacks().replaceAll(objectTable.sipStacks(), replaceReferences);
      sipUserAgentRegistrations().replaceAll(objectTable.sipUserAgentRegistrations(), replaceReferences);
      sipUserAgentStacks().replaceAll(objectTable.sipUserAgentStacks(), replaceReferences);
      srvLoadBalancers().replaceAll(objectTable.srvLoadBalancers(), replaceReferences);
      standardTransportConnections().replaceAll(objectTable.standardTransportConnections(), replaceReferences);
      staticDialStringDirectories().replaceAll(objectTable.staticDialStringDirectories(), replaceReferences);
      staticUserDirectories().replaceAll(objectTable.staticUserDirectories(), replaceReferences);
      telephonyBasedMediaSourcesProviders().replaceAll(objectTable.telephonyBasedMediaSourcesProviders(), replaceReferences);
      telephonyElinDomains().replaceAll(objectTable.telephonyElinDomains(), replaceReferences);
      telephonyForwardingStacks().replaceAll(objectTable.telephonyForwardingStacks(), replaceReferences);
      telephonyRewriteDomains().replaceAll(objectTable.telephonyRewriteDomains(), replaceReferences);
      telephonyRouterForwarderDomains().replaceAll(objectTable.telephonyRouterForwarderDomains(), replaceReferences);
      telephonyRouterStacks().replaceAll(objectTable.telephonyRouterStacks(), replaceReferences);
      telephonyStacks().replaceAll(objectTable.telephonyStacks(), replaceReferences);
      telephonyViaSipStacks().replaceAll(objectTable.telephonyViaSipStacks(), replaceReferences);
      telephonyViaUcmaStacks().replaceAll(objectTable.telephonyViaUcmaStacks(), replaceReferences);
      telephonyViaWebrtcStacks().replaceAll(objectTable.telephonyViaWebrtcStacks(), replaceReferences);
      timeRanges().replaceAll(objectTable.timeRanges(), replaceReferences);
      webrtcServerStacks().replaceAll(objectTable.webrtcServerStacks(), replaceReferences);
      websocketStacks().replaceAll(objectTable.websocketStacks(), replaceReferences);
      xcapiControllers().replaceAll(objectTable.xcapiControllers(), replaceReferences);
      xcapiControllerDomains().replaceAll(objectTable.xcapiControllerDomains(), replaceReferences);
      xcapiControllerNodes().replaceAll(objectTable.xcapiControllerNodes(), replaceReferences);
      for (final ConfigStatusUnknownObjectTable unknownObjectsTable : objectTable.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTable.getSort()).replaceAll(unknownObjectsTable, replaceReferences);
      }
    }
    
    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable.Builder}.
     * All reference properties of objects with the same {@link CsObjectRecordName} name are also replaced.
     * 
     * @param objectTableBuilder The {@link ConfigStatusObjectTable.Builder}
     *          to get the objects from (which replace the objects of this table).
     */
    public void replaceAll(final Builder objectTableBuilder) {
      replaceAll(objectTableBuilder, true);
    }
    
    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable.Builder}.
     * 
     * @param objectTableBuilder The {@link ConfigStatusObjectTable.Builder}
     *          to get the objects from (which replace the objects of this table).
     * @param replaceReferences Flag, which controls the replacement of reference properties of objects with the same {@link CsObjectRecordName} name.
     */
    public void replaceAll(final Builder objectTableBuilder, final boolean replaceReferences) {
      Arguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      
      aggregateDirectorys().replaceAll(objectTableBuilder.aggregateDirectorys(), replaceReferences);
      azureActiveDirectories().replaceAll(objectTableBuilder.azureActiveDirectories(), replaceReferences);
      capiClients().replaceAll(objectTableBuilder.capiClients(), replaceReferences);
      capiClientNodes().replaceAll(objectTableBuilder.capiClientNodes(), replaceReferences);
      conditions().replaceAll(objectTableBuilder.conditions(), replaceReferences);
      configStatusStubs().replaceAll(objectTableBuilder.configStatusStubs(), replaceReferences);
      configStatusWrappeds().replaceAll(objectTableBuilder.configStatusWrappeds(), replaceReferences);
      dbDirectories().replaceAll(objectTableBuilder.dbDirectories(), replaceReferences);
      digitalIdentityAndTrusts().replaceAll(objectTableBuilder.digitalIdentityAndTrusts(), replaceReferences);
      directoryRouteSupervisions().replaceAll(objectTableBuilder.directoryRouteSupervisions(), replaceReferences);
      hotStandbys().replaceAll(objectTableBuilder.hotStandbys(), replaceReferences);
      httpClients().replaceAll(objectTableBuilder.httpClients(), replaceReferences);
      httpServers().replaceAll(objectTableBuilder.httpServers(), replaceReferences);
      interprocessCommunicationClients().replaceAll(objectTableBuilder.interprocessCommunicationClients(), replaceReferences);
      interprocessCommunicationServers().replaceAll(objectTableBuilder.interprocessCommunicationServers(), replaceReferences);
      ldapClientConnections().replaceAll(objectTableBuilder.ldapClientConnections(), replaceReferences);
      ldapDirectories().replaceAll(objectTableBuilder.ldapDirectories(), replaceReferences);
      loadBalancers().replaceAll(objectTableBuilder.loadBalancers(), replaceReferences);
      mediaFileRecorders().replaceAll(objectTableBuilder.mediaFileRecorders(), replaceReferences);
      mediaNegotiationForwarderDomains().replaceAll(objectTableBuilder.mediaNegotiationForwarderDomains(), replaceReferences);
      mediaNegotiationMsTeamsExts().replaceAll(objectTableBuilder.mediaNegotiationMsTeamsExts(), replaceReferences);
      mediaNegotiationViaSdpStacks().replaceAll(objectTableBuilder.mediaNegotiationViaSdpStacks(), replaceReferences);
      mediaRecorders().replaceAll(objectTableBuilder.mediaRecorders(), replaceReferences);
      mediaRecordingMultiplexers().replaceAll(objectTableBuilder.mediaRecordingMultiplexers(), replaceReferences);
      mediaSourcesAudioProviders().replaceAll(objectTableBuilder.mediaSourcesAudioProviders(), replaceReferences);
      mediaSourcesFileBasedProviders().replaceAll(objectTableBuilder.mediaSourcesFileBasedProviders(), replaceReferences);
      mediaTelephonyRecorders().replaceAll(objectTableBuilder.mediaTelephonyRecorders(), replaceReferences);
      mediaTranscodingOptionss().replaceAll(objectTableBuilder.mediaTranscodingOptionss(), replaceReferences);
      msGraphClients().replaceAll(objectTableBuilder.msGraphClients(), replaceReferences);
      msTeamsConnectivitys().replaceAll(objectTableBuilder.msTeamsConnectivitys(), replaceReferences);
      msTeamsTenants().replaceAll(objectTableBuilder.msTeamsTenants(), replaceReferences);
      networkControllers().replaceAll(objectTableBuilder.networkControllers(), replaceReferences);
      networkMappings().replaceAll(objectTableBuilder.networkMappings(), replaceReferences);
      networkPeerWhitelists().replaceAll(objectTableBuilder.networkPeerWhitelists(), replaceReferences);
      networkSecurityProfiles().replaceAll(objectTableBuilder.networkSecurityProfiles(), replaceReferences);
      networkStaticMappings().replaceAll(objectTableBuilder.networkStaticMappings(), replaceReferences);
      numberValidationRouteSupervisions().replaceAll(objectTableBuilder.numberValidationRouteSupervisions(), replaceReferences);
      oauthClients().replaceAll(objectTableBuilder.oauthClients(), replaceReferences);
      provisioningServers().replaceAll(objectTableBuilder.provisioningServers(), replaceReferences);
      qosProfiles().replaceAll(objectTableBuilder.qosProfiles(), replaceReferences);
      rateLimiters().replaceAll(objectTableBuilder.rateLimiters(), replaceReferences);
      restClientRouteSupervisions().replaceAll(objectTableBuilder.restClientRouteSupervisions(), replaceReferences);
      sipAuthenticationStacks().replaceAll(objectTableBuilder.sipAuthenticationStacks(), replaceReferences);
      sipLoadBalancingStacks().replaceAll(objectTableBuilder.sipLoadBalancingStacks(), replaceReferences);
      siprecMediaRecorders().replaceAll(objectTableBuilder.siprecMediaRecorders(), replaceReferences);
      sipRegistrars().replaceAll(objectTableBuilder.sipRegistrars(), replaceReferences);
      sipRoutesPlainRoutes().replaceAll(objectTableBuilder.sipRoutesPlainRoutes(), replaceReferences);
      sipStacks().replaceAll(objectTableBuilder.sipStacks(), replaceReferences);
      sipUserAgentRegistrations().replaceAll(objectTableBuilder.sipUserAgentRegistrations(), replaceReferences);
      sipUserAgentStacks().replaceAll(objectTableBuilder.sipUserAgentStacks(), replaceReferences);
      srvLoadBalancers().replaceAll(objectTableBuilder.srvLoadBalancers(), replaceReferences);
      standardTransportConnections().replaceAll(objectTableBuilder.standardTransportConnections(), replaceReferences);
      staticDialStringDirectories().replaceAll(objectTableBuilder.staticDialStringDirectories(), replaceReferences);
      staticUserDirectories().replaceAll(objectTableBuilder.staticUserDirectories(), replaceReferences);
      telephonyBasedMediaSourcesProviders().replaceAll(objectTableBuilder.telephonyBasedMediaSourcesProviders(), replaceReferences);
      telephonyElinDomains().replaceAll(objectTableBuilder.telephonyElinDomains(), replaceReferences);
      telephonyForwardingStacks().replaceAll(objectTableBuilder.telephonyForwardingStacks(), replaceReferences);
      telephonyRewriteDomains().replaceAll(objectTableBuilder.telephonyRewriteDomains(), replaceReferences);
      telephonyRouterForwarderDomains().replaceAll(objectTableBuilder.telephonyRouterForwarderDomains(), replaceReferences);
      telephonyRouterStacks().replaceAll(objectTableBuilder.telephonyRouterStacks(), replaceReferences);
      telephonyStacks().replaceAll(objectTableBuilder.telephonyStacks(), replaceReferences);
      telephonyViaSipStacks().replaceAll(objectTableBuilder.telephonyViaSipStacks(), replaceReferences);
      telephonyViaUcmaStacks().replaceAll(objectTableBuilder.telephonyViaUcmaStacks(), replaceReferences);
      telephonyViaWebrtcStacks().replaceAll(objectTableBuilder.telephonyViaWebrtcStacks(), replaceReferences);
      timeRanges().replaceAll(objectTableBuilder.timeRanges(), replaceReferences);
      webrtcServerStacks().replaceAll(objectTableBuilder.webrtcServerStacks(), replaceReferences);
      websocketStacks().replaceAll(objectTableBuilder.websocketStacks(), replaceReferences);
      xcapiControllers().replaceAll(objectTableBuilder.xcapiControllers(), replaceReferences);
      xcapiControllerDomains().replaceAll(objectTableBuilder.xcapiControllerDomains(), replaceReferences);
      xcapiControllerNodes().replaceAll(objectTableBuilder.xcapiControllerNodes(), replaceReferences);
      for (final ConfigStatusUnknownObjectTable.Builder unknownObjectsTableBuilder : objectTableBuilder.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTableBuilder.getSort()).replaceAll(unknownObjectsTableBuilder, replaceReferences);
      }
    }
    
    /**
     * Renames the object with the given old {@link CsObjectRecordName} name to the given new one (updates also references).
     * 
     * @param oldName This name specifies the object to be renamed.
     * @param newName This name will be used as the new name for the renamed object.
     * @return The object, which has been renamed, as an {@link Optional},
     *          if rename was successful, or as an empty {@link Optional}, if old object is not present.
     */
    public Optional<? extends ConfigStatusObjectRecord<?,?>> rename(
        final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      return rename(oldName, newName, true);
    }
    
    /**
     * Renames the object with the given old {@link CsObjectRecordName} name to the given new one.
     * 
     * @param oldName This name specifies the object to be renamed.
     * @param newName This name will be used as the new name for the renamed object.
     * @param renameReferences Flag, which controls whether change the old name of the renamed object to the new one,
     *          by the references of all other objects,
     *          which (might) reference the old name of the renamed object.
     * @return The object, which has been renamed, as an {@link Optional},
     *          if rename was successful, or as an empty {@link Optional}, if old object is not present.
     */
    public Optional<? extends ConfigStatusObjectRecord<?,?>> rename(
        final CsObjectRecordName oldName, final CsObjectRecordName newName,
        final boolean renameReferences) {
      Arguments.checkNotNull(oldName, "oldName");
      Arguments.checkNotNull(newName, "newName");
      
      if (oldName.equals(newName)) {
        // Easy case
        // Rename object from old to new name does not change object record, if old and new name are equal
        // Returns object with old and new name, if it is present, otherwise returns an empty optional
        return Optional.ofNullable(objects.get(oldName));
      }
      
      // Get possible object with old name    
      final ConfigStatusObjectRecord<?,?> oldObject = objects.get(oldName);
      if (oldObject == null) {
        // Old object to rename is not present
        // Return empty optional
        return Optional.empty();
      }
      
      // Get internal sort-specific object table builder by sort of old object and rename old name object to given new one
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(oldObject.getSort());
      return sortObjectTableBuilder.rename(oldName, newName, renameReferences);
    }
    
    /**
     * Removes the object with the given {@link CsObjectRecordName} name (including references).
     * 
     * @param name The {@link CsObjectRecordName} of the object which should be removed.
     * @return The removed object as an {@link Optional} or an empty {@link Optional}, if such an object does not exist.
     */
    public Optional<? extends ConfigStatusObjectRecord<?,?>> remove(
        final CsObjectRecordName name) {
      return remove(name, true);
    }
    
    /**
     * Removes the object with the given {@link CsObjectRecordName} name.
     * 
     * @param name The {@link CsObjectRecordName} of the object which should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference the given name.
     * @return The removed object as an {@link Optional} or an empty {@link Optional}, if such an object does not exist.
     */
    public Optional<? extends ConfigStatusObjectRecord<?,?>> remove(
        final CsObjectRecordName name, final boolean removeReferences) {
      Arguments.checkNotNull(name, "name");
      
      // Check, if object with given name is present
      final ConfigStatusObjectRecord<?,?> object = objects.get(name);
      if (object == null) {
        // Object with name, which should be removed, is not present
        // Return empty optional
        return Optional.empty();
      }
      
      // Get identified builder table by sort of object to remove given object
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
      return sortObjectTableBuilder.remove(name, removeReferences);
    }
    
    /**
     * Removes a given object (including references).
     * 
     * @param object The object which should be removed.
     * @return True, if a given object was successfully removed, false, otherwise.
     */
    public boolean remove(final ConfigStatusObjectRecord<?,?> object) {
      return remove(object, true);
    }
    
    /**
     * Removes a given object.
     * 
     * @param object The object which should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference the given object.
     * @return True, if a given object was successfully removed, false, otherwise.
     */
    public boolean remove(final ConfigStatusObjectRecord<?,?> object, final boolean removeReferences) {
      Arguments.checkNotNull(object, "object");
      
      // Check, if any object is known for given object name
      final ConfigStatusObjectRecord<?,?> internalObject = objects.get(object.getName());
      if (object.equals(internalObject) == false) {
        // Internal object with name of given object is absent or does not equal to given object
        // Return false to visualize this
        return false;
      }
      
      // Get identified builder table by sort of object to remove given object
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
      
      // Remove given object from identified sort-specific object builder table
      final Optional<? extends ConfigStatusObjectRecord<?,?>> removeObject = sortObjectTableBuilder.remove(object.getName(), removeReferences);
      Asserts.assertPresent(removeObject, "removeObject");
      
      return true;
    }
    
    /**
     * Removes objects with the given {@link CsObjectRecordName} names.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be removed.
     * @return True, if objects with one of the given {@link CsObjectRecordName names} was successfully removed, false, otherwise.
     */
    public boolean removeAll(final Iterable<CsObjectRecordName> names) {
      return removeAll(names, true);
    }
    
    /**
     * Removes objects with the given {@link CsObjectRecordName} names.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given names.
     * @return True, if objects with one of the given {@link CsObjectRecordName names} was successfully removed, false, otherwise.
     */
    public boolean removeAll(final Iterable<CsObjectRecordName> names, final boolean removeReferences) {
      Arguments.checkNotNull(names, "names");
      
      boolean modified = false;
      for (final CsObjectRecordName name : names) {
        if (remove(name, removeReferences).isPresent()) {
          modified = true;
        }
      }
      
      return modified;
    }
    
    /**
     * Removes all objects with such a {@link CsObjectRecordName name},
     * which is <b>not</b> in the given collection of {@link CsObjectRecordName names} (including references).
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be retained.
     * @return True, if all objects with such a {@link CsObjectRecordName name},
     *          which is not in the given collection of {@link CsObjectRecordName names},
     *          was successfully removed, false, otherwise.
     */
    public boolean retainAll(final CsObjectRecordNameSet names) {
      return retainAll(names, true);
    }
    
    /**
     * Removes all objects with such a {@link CsObjectRecordName name},
     * which is <b>not</b> in the given collection of {@link CsObjectRecordName names}.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be retained.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given names.
     * @return True, if all objects with such a {@link CsObjectRecordName name},
     *          which is not in the given collection of {@link CsObjectRecordName names},
     *          was successfully removed, false, otherwise.
     */
    public boolean retainAll(final CsObjectRecordNameSet names, final boolean removeReferences) {
      Arguments.checkNotNull(names, "names");
      
      final TreeMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>> objectsCopy = new TreeMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>>(objects);
      
      boolean modified = false;
      for (final CsObjectRecordName name : objectsCopy.keySet()) {
        if (names.contains(name) == false) {
          // Name is not contained in collection
          // Remove object with this name
          Asserts.assertTrue(remove(name, removeReferences).isPresent(), "remove(name).isPresent()");
          modified = true;
        }
      }
      
      return modified;
    }
    
    /**
     * Removes object (and references), which is referenced directly or indirectly by a given base object.
     * 
     * @param baseObjectName The {@link CsObjectRecordName} of the base object,
     *          from where to start the removal of it and all referenced objects,
     *          which are at least referenced by exactly one of the other objects, which should be removed,
     *          with except of the given base object.
     * @return True, if object referenced by given base object could be removed, false, otherwise (if object is absent, then nothing can be removed).
     */
    public boolean removeGraph(final CsObjectRecordName baseObjectName) {
      return removeGraph(baseObjectName, true);
    }
    
    /**
     * Removes object (with or without references), which is referenced directly or indirectly by a given base object.
     * 
     * @param baseObjectName The {@link CsObjectRecordName} of the base object,
     *          from where to start the removal of it and all referenced objects,
     *          which are at least referenced by exactly one of the other objects, which should be removed,
     *          with except of the given base object.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given base object.
     * @return True, if object referenced by given base object could be removed, false, otherwise (if object is absent, then nothing can be removed).
     */
    public boolean removeGraph(final CsObjectRecordName baseObjectName, final boolean removeReferences) {
      return removeGraph(baseObjectName, CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance(), removeReferences);
    }
  }
  
}
