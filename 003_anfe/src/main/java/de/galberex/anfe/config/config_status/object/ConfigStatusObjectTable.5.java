package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import de.galberex.base.Arguments;
import de.galberex.base.ImmutableIterator;
import de.galberex.base.Optional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import java.util.Iterator;
import java.util.TreeMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {

  public enum CloneCommentFallbackUsage {
    USE_AS_PREFIX,
    USE_AS_SUFFIX,
    USE_ENTIRE_STRING
  }

  /* package private */ final ImmutableSortedMap<CsObjectRecordName  , ConfigStatusObjectRecord<?, ?>> objects;

  public static final class Builder implements Iterable<ConfigStatusObjectRecord<?, ?>> {

    /* package private */ final TreeMap<CsObjectRecordName  , ConfigStatusObjectRecord<?, ?>> objects;

    /* Lookup */

    /** @return true if there is a object with the same {@code CsObjectRecordName} in this table, false otherwise. */
    public boolean contains(final CsObjectRecordName name) {
      Arguments.checkNotNull(name, "name");
      return objects.containsKey(name);
    }

    /** @return true if the exact object exists in this table, false otherwise. */
    public boolean contains(final ConfigStatusObjectRecord<?, ?> object) {
      Arguments.checkNotNull(object, "object");
      final ConfigStatusObjectRecord<?, ?> internalObject = objects.get(object.getName());
      if (internalObject == null) {
        return false;
      }
      return internalObject.equals(object);
    }

    /** Returns false if the {@link Optional} is absent. Otherwise returns {@link #contains(CsObjectRecordName)}. */
    public boolean contains (final Optional<CsObjectRecordName   > name) {
      Arguments.checkNotNull(name, "name");
      if (name.isPresent()) {
         return contains(name.get());
      } else {
         return false;
      }
    }

    /** @return true if a object with the same comment exists in this table, false otherwise. */
    public boolean containsComment(final String comment) {
      return ConfigStatusObjectTable.containsComment(objects, comment);
    }

    public boolean containsAll(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      Arguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        if (! contains(object)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Returns {@code true} if this table contains an object for each of the {@link CsObjectRecordName CsObjectRecordNames}.
     */
    public boolean containsAllNames(final Iterable<CsObjectRecordName   > names) {
      Arguments.checkNotNull(names, "names");
      for (final CsObjectRecordName    name: names) {
        if (! contains(name)) {
          return false;
        }
      }
      return true;
    }

    public boolean containsAllByName(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      Arguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        if (! contains(object.getName())) {
          return false;
        }
      }
      return true;
    }

    /**
     * @return true if there is a object matching the comment {@code comment} (ignoring case) in this table, false otherwise.
     */
    public boolean containsCommentIgnoreCase(final String comment) {
      return ConfigStatusObjectTable.containsCommentIgnoreCase(objects, comment);
    }

    /* Get*/

    public Optional<ConfigStatusObjectRecord<?, ?>> get (final CsObjectRecordName   name) {
      Arguments.checkNotNull(name, "name");
      return Optional.ofNullable(objects.get(name));
    }

    /**
     * Returns {@link Optional#empty() empty} if {@code name} is absent.
     * Otherwise returns {@link #get(CsObjectRecordName)}.
     */
    public final Optional<ConfigStatusObjectRecord<?, ?>> get(final Optional<CsObjectRecordName    > name) {
      Arguments.checkNotNull(name, "name");
      if (name.isPresent()) {
        return get(name.get());
      }
      return Optional.empty();
    }

    public Iterable<CsObjectRecordName   > names() {
      return new Iterable<CsObjectRecordName   >() {
        @Override
        public Iterator<CsObjectRecordName   > iterator() {
          return ImmutableIterator.newInstance(objects.keySet().iterator());
        }
      };
    }

    public CsObjectRecordNameSet namesSet() {
      return CsObjectRecordNameSet.copyOf(objects.keySet());
    }

    public CsObjectRecordNameSet.Builder namesSetBuilder() {
      return CsObjectRecordNameSet.Builder.copyOf(objects.keySet());
    }

    /* Add */

    public void add (final ConfigStatusObjectRecord<?, ?> object) {
      Arguments.checkNotNull(object, "object");
      object.addTo(this);
    }

    public void addAll(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      Arguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        add(object);
      }
    }

    public void addAll(final ConfigStatusObjectTable objectTable) {
      Arguments.checkNotNull(objectTable, "objectTable");

      aggregateDirectorys().addAll(objectTable.aggregateDirectorys());
      azureActiveDirectories().addAll(objectTable.azureActiveDirectories());
      capiClients().addAll(objectTable.capiClients());
      capiClientNodes().addAll(objectTable.capiClientNodes());
      conditions().addAll(objectTable.conditions());
      configStatusStubs().addAll(objectTable.configStatusStubs());
      configStatusWrappeds().addAll(objectTable.configStatusWrappeds());
      dbDirectories().addAll(objectTable.dbDirectories());
      digitalIdentityAndTrusts().addAll(objectTable.digitalIdentityAndTrusts());
      directoryRouteSupervisions().addAll(objectTable.directoryRouteSupervisions());
      hotStandbys().addAll(objectTable.hotStandbys());
      httpClients().addAll(objectTable.httpClients());
      httpServers().addAll(objectTable.httpServers());
      interprocessCommunicationClients().addAll(objectTable.interprocessCommunicationClients());
      interprocessCommunicationServers().addAll(objectTable.interprocessCommunicationServers());
      ldapClientConnections().addAll(objectTable.ldapClientConnections());
      ldapDirectories().addAll(objectTable.ldapDirectories());
      loadBalancers().addAll(objectTable.loadBalancers());
      mediaFileRecorders().addAll(objectTable.mediaFileRecorders());
      mediaNegotiationForwarderDomains().addAll(objectTable.mediaNegotiationForwarderDomains());
      mediaNegotiationMsTeamsExts().addAll(objectTable.mediaNegotiationMsTeamsExts());
      mediaNegotiationViaSdpStacks().addAll(objectTable.mediaNegotiationViaSdpStacks());
      mediaRecorders().addAll(objectTable.mediaRecorders());
      mediaRecordingMultiplexers().addAll(objectTable.mediaRecordingMultiplexers());
      mediaSourcesAudioProviders().addAll(objectTable.mediaSourcesAudioProviders());
      mediaSourcesFileBasedProviders().addAll(objectTable.mediaSourcesFileBasedProviders());
      mediaTelephonyRecorders().addAll(objectTable.mediaTelephonyRecorders());
      mediaTranscodingOptionss().addAll(objectTable.mediaTranscodingOptionss());
      msGraphClients().addAll(objectTable.msGraphClients());
      msTeamsConnectivitys().addAll(objectTable.msTeamsConnectivitys());
      msTeamsTenants().addAll(objectTable.msTeamsTenants());
      networkControllers().addAll(objectTable.networkControllers());
      networkMappings().addAll(objectTable.networkMappings());
      networkPeerWhitelists().addAll(objectTable.networkPeerWhitelists());
      networkSecurityProfiles().addAll(objectTable.networkSecurityProfiles());
      networkStaticMappings().addAll(objectTable.networkStaticMappings());
      numberValidationRouteSupervisions().addAll(objectTable.numberValidationRouteSupervisions());
      oauthClients().addAll(objectTable.oauthClients());
      provisioningServers().addAll(objectTable.provisioningServers());
      qosProfiles().addAll(objectTable.qosProfiles());
      rateLimiters().addAll(objectTable.rateLimiters());
      restClientRouteSupervisions().addAll(objectTable.restClientRouteSupervisions());
      sipAuthenticationStacks().addAll(objectTable.sipAuthenticationStacks());
      sipLoadBalancingStacks().addAll(objectTable.sipLoadBalancingStacks());
      siprecMediaRecorders().addAll(objectTable.siprecMediaRecorders());
      sipRegistrars().addAll(objectTable.sipRegistrars());
      sipRoutesPlainRoutes().addAll(objectTable.sipRoutesPlainRoutes());
      sipStacks().addAll(objectTable.sipStacks());
      sipUserAgentRegistrations().addAll(objectTable.sipUserAgentRegistrations());
      sipUserAgentStacks().addAll(objectTable.sipUserAgentStacks());
      srvLoadBalancers().addAll(objectTable.srvLoadBalancers());
      standardTransportConnections().addAll(objectTable.standardTransportConnections());
      staticDialStringDirectories().addAll(objectTable.staticDialStringDirectories());
      staticUserDirectories().addAll(objectTable.staticUserDirectories());
      telephonyBasedMediaSourcesProviders().addAll(objectTable.telephonyBasedMediaSourcesProviders());
      telephonyElinDomains().addAll(objectTable.telephonyElinDomains());
      telephonyForwardingStacks().addAll(objectTable.telephonyForwardingStacks());
      telephonyRewriteDomains().addAll(objectTable.telephonyRewriteDomains());
      telephonyRouterForwarderDomains().addAll(objectTable.telephonyRouterForwarderDomains());
      telephonyRouterStacks().addAll(objectTable.telephonyRouterStacks());
      telephonyStacks().addAll(objectTable.telephonyStacks());
      telephonyViaSipStacks().addAll(objectTable.telephonyViaSipStacks());
      telephonyViaUcmaStacks().addAll(objectTable.telephonyViaUcmaStacks());
      telephonyViaWebrtcStacks().addAll(objectTable.telephonyViaWebrtcStacks());
      timeRanges().addAll(objectTable.timeRanges());
      webrtcServerStacks().addAll(objectTable.webrtcServerStacks());
      websocketStacks().addAll(objectTable.websocketStacks());
      xcapiControllers().addAll(objectTable.xcapiControllers());
      xcapiControllerDomains().addAll(objectTable.xcapiControllerDomains());
      xcapiControllerNodes().addAll(objectTable.xcapiControllerNodes());
      for (final ConfigStatusUnknownObjectTable unknownObjectsTable: objectTable.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTable.getSort()).addAll(unknownObjectsTable);
      }
    }

    public void addAll(final ConfigStatusObjectTable.Builder objectTableBuilder) {
      Arguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      aggregateDirectorys().addAll(objectTableBuilder.aggregateDirectorys());
      azureActiveDirectories().addAll(objectTableBuilder.azureActiveDirectories());
      capiClients().addAll(objectTableBuilder.capiClients());
      capiClientNodes().addAll(objectTableBuilder.capiClientNodes());
      conditions().addAll(objectTableBuilder.conditions());
      configStatusStubs().addAll(objectTableBuilder.configStatusStubs());
      configStatusWrappeds().addAll(objectTableBuilder.configStatusWrappeds());
      dbDirectories().addAll(objectTableBuilder.dbDirectories());
      digitalIdentityAndTrusts().addAll(objectTableBuilder.digitalIdentityAndTrusts());
      directoryRouteSupervisions().addAll(objectTableBuilder.directoryRouteSupervisions());
      hotStandbys().addAll(objectTableBuilder.hotStandbys());
      httpClients().addAll(objectTableBuilder.httpClients());
      httpServers().addAll(objectTableBuilder.httpServers());
      interprocessCommunicationClients().addAll(objectTableBuilder.interprocessCommunicationClients());
      interprocessCommunicationServers().addAll(objectTableBuilder.interprocessCommunicationServers());
      ldapClientConnections().addAll(objectTableBuilder.ldapClientConnections());
      ldapDirectories().addAll(objectTableBuilder.ldapDirectories());
      loadBalancers().addAll(objectTableBuilder.loadBalancers());
      mediaFileRecorders().addAll(objectTableBuilder.mediaFileRecorders());
      mediaNegotiationForwarderDomains().addAll(objectTableBuilder.mediaNegotiationForwarderDomains());
      mediaNegotiationMsTeamsExts().addAll(objectTableBuilder.mediaNegotiationMsTeamsExts());
      mediaNegotiationViaSdpStacks().addAll(objectTableBuilder.mediaNegotiationViaSdpStacks());
      mediaRecorders().addAll(objectTableBuilder.mediaRecorders());
      mediaRecordingMultiplexers().addAll(objectTableBuilder.mediaRecordingMultiplexers());
      mediaSourcesAudioProviders().addAll(objectTableBuilder.mediaSourcesAudioProviders());
      mediaSourcesFileBasedProviders().addAll(objectTableBuilder.mediaSourcesFileBasedProviders());
      mediaTelephonyRecorders().addAll(objectTableBuilder.mediaTelephonyRecorders());
      mediaTranscodingOptionss().addAll(objectTableBuilder.mediaTranscodingOptionss());
      msGraphClients().addAll(objectTableBuilder.msGraphClients());
      msTeamsConnectivitys().addAll(objectTableBuilder.msTeamsConnectivitys());
      msTeamsTenants().addAll(objectTableBuilder.msTeamsTenants());
      networkControllers().addAll(objectTableBuilder.networkControllers());
      networkMappings().addAll(objectTableBuilder.networkMappings());
      networkPeerWhitelists().addAll(objectTableBuilder.networkPeerWhitelists());
      networkSecurityProfiles().addAll(objectTableBuilder.networkSecurityProfiles());
      networkStaticMappings().addAll(objectTableBuilder.networkStaticMappings());
      numberValidationRouteSupervisions().addAll(objectTableBuilder.numberValidationRouteSupervisions());
      oauthClients().addAll(objectTableBuilder.oauthClients());
      provisioningServers().addAll(objectTableBuilder.provisioningServers());
      qosProfiles().addAll(objectTableBuilder.qosProfiles());
      rateLimiters().addAll(objectTableBuilder.rateLimiters());
      restClientRouteSupervisions().addAll(objectTableBuilder.restClientRouteSupervisions());
      sipAuthenticationStacks().addAll(objectTableBuilder.sipAuthenticationStacks());
      sipLoadBalancingStacks().addAll(objectTableBuilder.sipLoadBalancingStacks());
      siprecMediaRecorders().addAll(objectTableBuilder.siprecMediaRecorders());
      sipRegistrars().addAll(objectTableBuilder.sipRegistrars());
      sipRoutesPlainRoutes().addAll(objectTableBuilder.sipRoutesPlainRoutes());
      sipStacks().addAll(objectTableBuilder.sipStacks());
      sipUserAgentRegistrations().addAll(objectTableBuilder.sipUserAgentRegistrations());
      sipUserAgentStacks().addAll(objectTableBuilder.sipUserAgentStacks());
      srvLoadBalancers().addAll(objectTableBuilder.srvLoadBalancers());
      standardTransportConnections().addAll(objectTableBuilder.standardTransportConnections());
      staticDialStringDirectories().addAll(objectTableBuilder.staticDialStringDirectories());
      staticUserDirectories().addAll(objectTableBuilder.staticUserDirectories());
      telephonyBasedMediaSourcesProviders().addAll(objectTableBuilder.telephonyBasedMediaSourcesProviders());
      telephonyElinDomains().addAll(objectTableBuilder.telephonyElinDomains());
      telephonyForwardingStacks().addAll(objectTableBuilder.telephonyForwardingStacks());
      telephonyRewriteDomains().addAll(objectTableBuilder.telephonyRewriteDomains());
      telephonyRouterForwarderDomains().addAll(objectTableBuilder.telephonyRouterForwarderDomains());
      telephonyRouterStacks().addAll(objectTableBuilder.telephonyRouterStacks());
      telephonyStacks().addAll(objectTableBuilder.telephonyStacks());
      telephonyViaSipStacks().addAll(objectTableBuilder.telephonyViaSipStacks());
      telephonyViaUcmaStacks().addAll(objectTableBuilder.telephonyViaUcmaStacks());
      telephonyViaWebrtcStacks().addAll(objectTableBuilder.telephonyViaWebrtcStacks());
      timeRanges().addAll(objectTableBuilder.timeRanges());
      webrtcServerStacks().addAll(objectTableBuilder.webrtcServerStacks());
      websocketStacks().addAll(objectTableBuilder.websocketStacks());
      xcapiControllers().addAll(objectTableBuilder.xcapiControllers());
      xcapiControllerDomains().addAll(objectTableBuilder.xcapiControllerDomains());
      xcapiControllerNodes().addAll(objectTableBuilder.xcapiControllerNodes());
      for (final ConfigStatusUnknownObjectTable.Builder unknownObjectsTableBuilder: objectTableBuilder.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTableBuilder.getSort()).addAll(unknownObjectsTableBuilder);
      }
    }

    /** Replace all objects contained in {@code newObjects}. See {@link #replaceAll(Iterable, boolean)}. */
    public final boolean replaceAll(final Iterable<? extends ConfigStatusObjectRecord<?, ?>> newObjects) {
      return replaceAll(newObjects, true);
    }

    /**
     * Replace all objects contained in {@code newObjects}.
     *
     * @param newObjects objects to replace.
     * @param replaceReferences passed on to {@link #replace(ConfigStatusObjectRecord, boolean)} for each object in {@code newObjects}.
     * @return {@code true} if one of the objects was present and replaced, {@code false} otherwise.
     * @see #replace(ConfigStatusObjectRecord, boolean)
     */
    public final boolean replaceAll(final Iterable<? extends ConfigStatusObjectRecord<?, ?>> newObjects, final boolean replaceReferences) {
      Arguments.checkNotNull(newObjects, "newObjects");
      boolean anyObjectReplaced = false;
      for (final ConfigStatusObjectRecord<?, ?> newObject: newObjects) {
        if (replace(newObject, replaceReferences).isPresent()) {
          anyObjectReplaced = true;
        }
      }
      return anyObjectReplaced;
    }

    /**
     * Clones all of the {@code objectsToClone} and adds them to this {@link Builder}.
     * The clones receive a new UUID as name, unless {@code leaveUniqueObjectsUnchanged} is set
     * and the name is not yet used in this {@link Builder}. References between the cloned
     * objects are renamed accordingly. {@code commentMapping} and {@code commentFallback} are used to
     * determine the comment value of the cloned objects.
     *
     * If an object is renamed, but no mapping was found for its comment, {@code commentFallback} is used.
     * {@code commentFallbackUsage} determines how {@code commentFallback} is used in that case.
     *
     * @param objectsToClone the objects to clone.
     * @param commentMapping maps trimmed original comments to the comments of the clones.
     * @param commentFallback a comment fallback to use if {@code commentMapping} has no entry.
     * @param commentFallbackUsage how to use the comment fallback.
     * @param leaveUniqueObjectsUnchanged if true, clones of objects whose names don't exist in this {@link Builder} don't change their name.
     * @return a mapping from the original names to the names of the clones.
     */
    public ImmutableMap<CsObjectRecordName, CsObjectRecordName> cloneAll(
        final ConfigStatusObjectTable objectsToClone,
        final ImmutableMap<String, String> commentMapping,
        final String commentFallback,
        final CloneCommentFallbackUsage commentFallbackUsage,
        final boolean leaveUniqueObjectsUnchanged
    ) {
      // Two builders are used: the objects are first renamed in a copy of objectsToClone,
      // then cloned and added to this builder.
      Arguments.checkNotNull(objectsToClone, "objectsToClone");
      Arguments.checkNotNull(commentMapping, "commentMapping");
      Arguments.checkNotNull(commentFallback, "commentFallback");

      final ImmutableMap.Builder<CsObjectRecordName   , CsObjectRecordName   > mappingBuilder = ImmutableMap.builder();

      final ConfigStatusObjectTable.Builder objectsToCloneBuilder = objectsToClone.newBuilder();
      for (final ConfigStatusObjectRecord<?, ?> objectToClone: objectsToClone) {
        final CsObjectRecordName    clonedObjectName;
        if (leaveUniqueObjectsUnchanged && ! objects.containsKey(objectToClone.getName())) {
          // "clone" is unique for this Builder
          clonedObjectName = objectToClone.getName();
        } else {
          clonedObjectName = CsObjectRecordName.newUuidInstance();
          objectsToCloneBuilder.rename(objectToClone.getName(), clonedObjectName);
        }
        mappingBuilder.put(objectToClone.getName(), clonedObjectName);
      }
      // objectsToCloneBuilder now contains the renamed objects

      for (final ConfigStatusObjectRecord<?, ?> objectToClone: objectsToCloneBuilder) {
        // Determine comment
        final String comment;
        if (objectsToClone.contains(objectToClone.getName())) {
          // Keep the comment of objects that were not renamed
          comment = objectToClone.getComment();
        } else {
          final String newComment = commentMapping.get(objectToClone.getComment().trim());
          if (newComment != null) {
            comment = newComment;
          } else {
            switch (commentFallbackUsage) {
              case USE_AS_PREFIX:
                comment = commentFallback + objectToClone.getComment();
                break;
              case USE_AS_SUFFIX:
                comment = objectToClone.getComment() + commentFallback;
                break;
              case USE_ENTIRE_STRING:
                comment = commentFallback;
                break;
              default:
                throw new UnimplementedEnumError(commentFallbackUsage);
            }
          }
        }
        final ConfigStatusObjectRecord<?, ?> clonedObject = objectToClone.cloneObjectRecord(comment);
        add(clonedObject);
      }
      return mappingBuilder.build();
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> Optional<? extends ConfigStatusObjectRecord<?, ?>> replace(
        final CsObjectRecordName oldName,
        final O newObject
    ) {
      return replace(oldName, newObject, true);
    }

    /**
     * Replaces the object named {@code oldName} with {@code newObject}.
     *
     * @param oldName the name of the object to replace.
     * @param newObject the replacement object.
     * @param replaceReferences whether references to the replaced object are replaced as well.
     * @return the replaced object, if there was any.
     */
    public final <O extends ConfigStatusObjectRecord<?, ?>> Optional<? extends ConfigStatusObjectRecord<?, ?>> replace (
        final CsObjectRecordName oldName, final O newObject, final boolean replaceReferences
    ) {
      Arguments.checkNotNull(newObject, "newObject");
      return newObject.replaceIn(oldName, this, replaceReferences);
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> Optional<? extends ConfigStatusObjectRecord<?, ?>> replace (final O newObject) {
      return replace(newObject, true);
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> Optional<? extends ConfigStatusObjectRecord<?, ?>> replace (
        final O newObject, final boolean replaceReferences
    ) {
      Arguments.checkNotNull(newObject, "newObject");
      return replace(newObject.getName(), newObject, replaceReferences);
    }

    /**
     * Replaces the objects of {@code objectTable} in this {@link Builder}, including references.
     */
    public void replaceAll(final ConfigStatusObjectTable objectTable) {
      replaceAll(objectTable, true);
    }
  }
}
