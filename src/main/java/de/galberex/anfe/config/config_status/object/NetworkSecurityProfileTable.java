/*
 * Indexes the config-status NetworkSecurityProfile records and answers which other records point
 * at a given profile by name: HTTP clients and servers, SIP stacks, SDP and Teams-extension media
 * negotiation stacks, interprocess communication clients and servers, and websocket stacks. Each
 * reverse lookup scans one table of the enclosing ConfigStatusObjectTable and compares an optional
 * name field of each record with the profile's name. Traversal visits a profile once and then
 * follows it into the digital identity and trust record it names, if any. The nested Builder
 * creates profiles, rewrites their identity-and-trust references, and passes a profile's removal
 * or rename on to every table and condition that can refer to it.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.http.server.HttpServerOptions;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * <p>
 * AN.NODE CONFIG STATUS Tables
 * </p>
 * <p>
 * Class for table of AN.NODE CONFIG STATUS {@code NetworkSecurityProfile} objects
 * </p>
 */
public final class NetworkSecurityProfileTable extends ConfigStatusSortObjectTable<NetworkSecurityProfile> {
   /**
    * The table and its builder report the same sort as the record type, so callers can tell which
    * kind of record this table holds.
    */
   public static final PbSort SORT = NetworkSecurityProfile.SORT;

   // construction controlled by table

   private NetworkSecurityProfileTable(ConfigStatusObjectTable table, NetworkSecurityProfileTable.Builder builder) {
      // The constructor is private, so instances come only from Builder.build, which passes the
      // finished enclosing table; the inherited table field is what all the reverse lookups below
      // scan.
      super(table, builder);
   }

   @Override
   public PbSort getSort() {
      return SORT;
   }

   // consistency checks

   public void addByNetworkSecurityProfileNameReferencingHttpClients(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Fails fast on null before scanning. Only HTTP clients whose profile name is present and
      // equal to this profile's name are added. The builder is never cleared, so several add calls
      // can fill one builder, which is how addReferencingObjects gathers every kind of referrer.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (HttpClient referencingObject : table.httpClients()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.httpClients().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code networkSecurityProfileName}
    * containing an instance of {@code HttpClient}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkSecurityProfileNameReferencingHttpClients(NetworkSecurityProfile object) {
      // A fresh builder makes the result hold only this lookup's matches; when no HTTP client
      // names the profile, the built table is empty.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkSecurityProfileNameReferencingHttpClients(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByNetworkSecurityProfileNameReferencingHttpServers(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Same scan as for HTTP clients but over HTTP servers; servers with no profile name set are
      // skipped rather than treated as a match.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (HttpServer referencingObject : table.httpServers()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.httpServers().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code networkSecurityProfileName}
    * containing an instance of {@code HttpServer}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkSecurityProfileNameReferencingHttpServers(NetworkSecurityProfile object) {
      // Wraps the add variant in a new builder so the returned table holds only the matching HTTP
      // servers.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkSecurityProfileNameReferencingHttpServers(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByNetworkSecurityProfileNameReferencingSipStacks(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // SIP stacks keep the profile name inside their transport options rather than directly in
      // the config, so the lookup reads it one level deeper.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (SipStack referencingObject : table.sipStacks()) {
         // An absent name inside the transport options never matches, even if the profile's own
         // name were somehow empty.
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
            .getTransportOptions().getNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.sipStacks().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code transportOptions.networkSecurityProfileName}
    * containing an instance of {@code SipStack}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkSecurityProfileNameReferencingSipStacks(NetworkSecurityProfile object) {
      // Returns a table holding only the SIP stacks whose transport options name this profile.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkSecurityProfileNameReferencingSipStacks(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationViaSdpStacks(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // For SDP media negotiation stacks, the reference is the DTLS profile name inside their
      // network options, so a profile used only for DTLS is still found as referenced.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (MediaNegotiationViaSdpStack referencingObject : table.mediaNegotiationViaSdpStacks()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
            .getNetworkOptions().getDtlsNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.mediaNegotiationViaSdpStacks().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code networkOptions.dtlsNetworkSecurityProfileName}
    * containing an instance of {@code MediaNegotiationViaSdpStack}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationViaSdpStacks(
      NetworkSecurityProfile object) {
      // Returns a table holding only the SDP media negotiation stacks whose network options name
      // this profile for DTLS.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationViaSdpStacks(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByInternalNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationMsTeamsExts(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Teams-extension stacks hold their network options as an optional, so two levels can be
      // absent: the options themselves and the DTLS profile name inside them.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (MediaNegotiationMsTeamsExt referencingObject : table.mediaNegotiationMsTeamsExts()) {
         PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();
         if (!internalNetworkOptions.isPresent()) {
            continue; // no internal network options, nothing referenced
         }
         // Reached only when internal network options exist; the name comparison then works as in
         // the other lookups.
         PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getDtlsNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.mediaNegotiationMsTeamsExts().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code internalNetworkOptions.dtlsNetworkSecurityProfileName}
    * containing an instance of {@code MediaNegotiationMsTeamsExt}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByInternalNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationMsTeamsExts(
      NetworkSecurityProfile object) {
      // Returns a table holding only the Teams-extension stacks whose internal network options
      // name this profile for DTLS.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByInternalNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationMsTeamsExts(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByNetworkSecurityProfileNameReferencingInterprocessCommunicationClients(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Interprocess communication clients refer to a profile through their plain network security
      // profile name field.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (InterprocessCommunicationClient referencingObject : table.interprocessCommunicationClients()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.interprocessCommunicationClients().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code networkSecurityProfileName}
    * containing an instance of {@code InterprocessCommunicationClient}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkSecurityProfileNameReferencingInterprocessCommunicationClients(NetworkSecurityProfile object) {
      // Returns a table holding only the interprocess communication clients that name this
      // profile.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkSecurityProfileNameReferencingInterprocessCommunicationClients(object, builder);
      return builder.build();
   }

   // consistency checks

   public void addByInternetworkingTlsStackNameReferencingInterprocessCommunicationServers(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Interprocess communication servers refer to a profile through their internetworking TLS
      // stack name, so that field, not a profile-name field, is compared with the profile's name
      // here.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (InterprocessCommunicationServer referencingObject : table.interprocessCommunicationServers()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInternetworkingTlsStackName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.interprocessCommunicationServers().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code internetworkingTlsStackName}
    * containing an instance of {@code InterprocessCommunicationServer}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByInternetworkingTlsStackNameReferencingInterprocessCommunicationServers(NetworkSecurityProfile object) {
      // Returns a table holding only the interprocess communication servers whose internetworking
      // TLS stack name equals this profile's name.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByInternetworkingTlsStackNameReferencingInterprocessCommunicationServers(object, builder);
      return builder.build();
   }

   // consistency checks


   public void addByNetworkSecurityProfileNameReferencingWebsocketStack(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // Websocket stacks refer to a profile through their network security profile name; the
      // builder's websocketStacks table collects the matches.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(builder, "builder");
      for (WebsocketStack referencingObject : table.websocketStacks()) {
         PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkSecurityProfileName();
         if (name.isPresent() && object.getName().equals(name.get())) {
            builder.websocketStacks().add(referencingObject);
         }
      }
   }

   /**
    * Gets objects referencing specified object in property {@code networkSecurityProfileName}
    * containing an instance of {@code WebsocketStack}.
    * @param object referenced object
    * @return table containing referencing objects
    */
   public ConfigStatusObjectTable getByNetworkSecurityProfileNameReferencingWebsocketStack(NetworkSecurityProfile object) {
      // Returns a table holding only the websocket stacks that name this profile.
      ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
      addByNetworkSecurityProfileNameReferencingWebsocketStack(object, builder);
      return builder.build();
   }

   // traversal

   @Override
   public void addReferencingObjects(
      NetworkSecurityProfile object, ConfigStatusObjectTable.Builder builder) {
      // The inherited referrers are gathered first, then each of the eight record kinds above, all
      // into the same builder; the order only decides the order in which records are added.
      super.addReferencingObjects(object, builder);
      addByNetworkSecurityProfileNameReferencingHttpClients(object, builder);
      addByNetworkSecurityProfileNameReferencingHttpServers(object, builder);
      addByNetworkSecurityProfileNameReferencingSipStacks(object, builder);
      addByNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationViaSdpStacks(object, builder);
      addByInternalNetworkOptionsDtlsNetworkSecurityProfileNameReferencingMediaNegotiationMsTeamsExts(object, builder);
      addByNetworkSecurityProfileNameReferencingInterprocessCommunicationClients(object, builder);
      addByInternetworkingTlsStackNameReferencingInterprocessCommunicationServers(object, builder);
      addByNetworkSecurityProfileNameReferencingWebsocketStack(object, builder);
   }

   /**
    * True when at least one interprocess communication server names this profile as its
    * internetworking TLS stack. Each call builds a whole table just to test it for emptiness.
    */
   public boolean isIpcAccessRelatedObject(NetworkSecurityProfile object) {
      return !getByInternetworkingTlsStackNameReferencingInterprocessCommunicationServers(object).isEmpty();
   }

   @Override
   public void traverse(
         NetworkSecurityProfile object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
         HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
      // All four arguments are checked before any state changes, so a null argument leaves
      // visitedObjects untouched.
      PbArguments.checkNotNull(object, "object");
      PbArguments.checkNotNull(parent, "parent");
      PbArguments.checkNotNull(visitedObjects, "visitedObjects");
      PbArguments.checkNotNull(visitor, "visitor");
      // Visited records are tracked by name, so a profile reached again through another path or a
      // cycle is skipped at once.
      if (visitedObjects.contains(object.getName())) {
         return;
      }
      // The name is recorded before the visitor runs, so a re-entry triggered during the visit
      // also stops at the check above.
      visitedObjects.add(object.getName());
      // The visitor's return value decides whether traversal goes deeper; false visits this
      // profile but not the records it refers to.
      if (visitor.visit(parent, object)) {
         OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName =
            object.getConfig().getDigitalIdentityAndTrustSetUpOrName();
         // Only a setting holding a record name leads further; a set-up value such as SET_UP_BELOW
         // or NOT_SET_UP has no separate record to follow.
         if (setUpOrName.isValueV1()) {
            // A name with no matching record yields an empty optional, and traversal then ends
            // here without error.
            PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
               table.digitalIdentityAndTrusts().get(setUpOrName.getValue1());
            if (digitalIdentityAndTrust.isPresent()) {
               // This profile is passed as the parent, and the same visited set is shared so the
               // identity-and-trust record is also visited at most once.
               table.digitalIdentityAndTrusts().traverse(
                  digitalIdentityAndTrust.get(), PbOptional.of(object), visitedObjects, visitor);
            }
         }
      }
   }

   // builder

   @Override
   NetworkSecurityProfileTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
      // Starts a builder from this table's current records, tied to the given table builder so
      // cross-table reference updates reach the sibling tables.
      return NetworkSecurityProfileTable.Builder.copyOf(tableBuilder, this);
   }

   /**
    * Collects profile records for one table build and, through the shared tableBuilder, keeps
    * references in other tables consistent when profiles are removed or renamed.
    */
   public static final class Builder extends ConfigStatusSortObjectTable.Builder<NetworkSecurityProfile> {

      static NetworkSecurityProfileTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
         // Starts an empty builder bound to the given table builder.
         return new NetworkSecurityProfileTable.Builder(tableBuilder);
      }

      static NetworkSecurityProfileTable.Builder copyOf(
            ConfigStatusObjectTable.Builder tableBuilder, NetworkSecurityProfileTable source) {
         // Starts a builder preloaded with the records of an existing table.
         return new NetworkSecurityProfileTable.Builder(tableBuilder, source);
      }

      private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
         super(tableBuilder);
      }

      private Builder(ConfigStatusObjectTable.Builder tableBuilder, NetworkSecurityProfileTable source) {
         super(tableBuilder, source);
      }

      @Override
      public PbSort getSort() {
         // Matches the table's sort so builder and table describe the same record kind.
         return SORT;
      }

      @Override
      public NetworkSecurityProfile createGraph(ObjectGraphOptions options) {
         // Delegates with no certificate overwrite, which the overload turns into an empty trusted
         // certificate list.
         return createGraph(options, Overwrite.nothing());
      }

      public NetworkSecurityProfile createGraph(ObjectGraphOptions options,
            Overwrite<CryX509CertificateList> trustedCertificates) {
         // Builds a profile whose identity and trust is set up below, carrying its own private
         // options, and adds it to this builder under a new UUID name. Example:
         // Overwrite.nothing() leaves orElse to pick the empty certificate list, while an
         // overwrite holding a list of two certificates makes those two the trusted certificates.
         PbArguments.checkNotNull(options, "options");
         PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

         NetworkSecurityProfileOptions.Builder configBuilder = NetworkSecurityProfileOptions.Builder.newInstance();
         configBuilder
            .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
            .setPrivateDigitalIdentityAndTrustOptions(
               DigitalIdentityAndTrustOptions.Builder.newInstance()
                  .setTrustedCertificates(trustedCertificates.orElse(CryX509CertificateList.getEmptyInstance()))
                  .build());

         // Comment, visibility, enabled state and the generated-by metadata are taken from the
         // options; the config is the one assembled just above.
         NetworkSecurityProfile
            object = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(options.getComment())
            .setVisible(options.isVisible())
            .setEnabled(options.isEnabled())
            .setAnynodefeMetaData(
               NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance()
                  .setGeneratedBy(options.getGeneratedBy())
                  .build())
            .setConfig(configBuilder.build())
            .build();
         // The record is added before it is returned, so the caller's reference already belongs to
         // this builder.
         add(object);
         return object;
      }

      @Override
      public NetworkSecurityProfile createDetached(String comment, boolean visible, boolean enabled) {
         // Creates a profile with only comment, visibility and enabled state set, leaving config
         // and metadata at the record builder's defaults; it is still added to this builder under
         // a new UUID name.
         PbArguments.checkNotNull(comment, "comment");
         NetworkSecurityProfile
            object = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
               .setComment(comment).setVisible(visible).setEnabled(enabled).build();
         add(object);
         return object;
      }

      // referenced objects

      public void replaceDigitalIdentityAndTrustName(
            de.galberex.pb.PbOptional<CsObjectRecordName> oldName, de.galberex.pb.PbOptional<CsObjectRecordName> newName) {
         // Equal old and new names mean nothing would change, so the method returns without
         // touching any record.
         PbArguments.checkNotNull(oldName, "oldName");
         PbArguments.checkNotNull(newName, "newName");
         if (newName.equals(oldName)) {
            return;
         }
         // Only profiles whose setting holds a record name equal to oldName are changed; when
         // oldName is empty no profile matches, and profiles holding a set-up value are left
         // alone.
         for (NetworkSecurityProfile object : this) {
            OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName =
               object.getConfig().getDigitalIdentityAndTrustSetUpOrName();
            if (!(setUpOrName.isValueV1() && oldName.isPresent() && setUpOrName.getValue1().equals(oldName.get()))) {
               continue;
            }

            NetworkSecurityProfileOptions options;
            // With a new name the reference is redirected, for example from A to B. Without one
            // the profile falls back to NOT_SET_UP, so it is not left naming a record that no
            // longer exists.
            if (newName.isPresent()) {
               options = object.getConfig().newBuilder()
                  .setDigitalIdentityAndTrustName(newName.get())
                  .build();
            } else {
               options = object.getConfig().newBuilder()
                  .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.NOT_SET_UP)
                  .build();
            }

            // Records are rebuilt rather than changed in place, and replace swaps in the new
            // version under the same name.
            object = object.newBuilder().setConfig(options).build();
            replace(object);
         }
      }

      public void removeDigitalIdentityAndTrustName(CsObjectRecordName name) {
         // Removal is expressed as a replacement with an empty new name, so affected profiles
         // become NOT_SET_UP.
         replaceDigitalIdentityAndTrustName(de.galberex.pb.PbOptional.of(name), de.galberex.pb.PbOptional.empty());
      }

      // removal of x references from other records objects

      @Override
      public void removeReferences(CsObjectRecordName name) {
         // Clears this profile's name from both condition operands, in plain and hysteresis
         // rulesets, and then from each table that can name a profile, so no record is left
         // pointing at a removed profile.
         tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
         tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
         tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
         tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
         // These eight table updates cover the same record kinds as the reverse lookups; a new
         // kind of referrer must be added both here and in replaceReferences.
         tableBuilder.httpClients().removeNetworkSecurityProfileName(name);
         tableBuilder.httpServers().removeNetworkSecurityProfileName(name);
         tableBuilder.sipStacks().removeTransportOptionsNetworkSecurityProfileName(name);
         tableBuilder.mediaNegotiationViaSdpStacks().removeNetworkOptionsDtlsNetworkSecurityProfileName(name);
         tableBuilder.mediaNegotiationMsTeamsExts().removeInternalNetworkOptionsDtlsNetworkSecurityProfileName(name);
         tableBuilder.interprocessCommunicationClients().removeNetworkSecurityProfileName(name);
         tableBuilder.interprocessCommunicationServers().removeNetworkSecurityProfileName(name);
         tableBuilder.websocketStacks().removeNetworkSecurityProfileName(name);
      }

      // replacement of x references from other records objects

      @Override
      public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
         // The sibling tables' replace methods take optionals, so both names are wrapped as
         // present values; an empty new name is used only by the removal path.
         de.galberex.pb.PbOptional<CsObjectRecordName> optOldName = de.galberex.pb.PbOptional.of(oldName);
         de.galberex.pb.PbOptional<CsObjectRecordName> optNewName = de.galberex.pb.PbOptional.of(newName);
         // Condition operands are renamed first, then each referencing table, mirroring the order
         // of removeReferences.
         tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
         tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
         tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
         tableBuilder.httpClients().replaceNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.httpServers().replaceNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.sipStacks().replaceTransportOptionsNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.mediaNegotiationViaSdpStacks().replaceNetworkOptionsDtlsNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.mediaNegotiationMsTeamsExts().replaceInternalNetworkOptionsDtlsNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.interprocessCommunicationClients().replaceNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.interprocessCommunicationServers().replaceNetworkSecurityProfileName(optOldName, optNewName);
         tableBuilder.websocketStacks().replaceNetworkSecurityProfileName(optOldName, optNewName);
      }

      @Override
      NetworkSecurityProfileTable build(ConfigStatusObjectTable table) {
         // Hands this builder and the finished enclosing table to the private constructor; the
         // enclosing table is what later reverse lookups and traversal scan.
         return new NetworkSecurityProfileTable(table, this);
      }
   };
}
