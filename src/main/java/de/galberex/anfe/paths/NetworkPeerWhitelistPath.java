/*
 * Declares the path to a network peer whitelist object, plus a nested path that follows the
 * whitelist's stack name to a network controller. StackPathImpl resolves in two steps on each
 * call. getName reads the whitelist through the parent path and takes its configured stack name.
 * getElement looks that name up among the object table's network controllers. Relocating moves the
 * parent first and wraps the result, so the sub-path follows the parent's base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkPeerWhitelistPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, NetworkPeerWhitelist>
{

   @Override
   NetworkPeerWhitelistPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   SubNetworkControllerPath<RE, BOE, NetworkPeerWhitelist> stackPath();

   final class StackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubNetworkControllerPathImpl<RE, BOE, NetworkPeerWhitelist>
   {

      /**
       * Built from the address of the stack name option and returned by getQualification, so this
       * sub-path is labelled by the option it follows.
       */
      public static final String QUALIFIER = NetworkPeerWhitelistOptions.Values.STACK_NAME.getAddress().toString();

      StackPathImpl(NetworkPeerWhitelistPath<RE, BOE, ?> parentPath)
      {
         super(parentPath);
      }

      @Override
      public NetworkPeerWhitelistPath<RE, BOE, ?> getParentPath()
      {
         // The constructor accepts only a NetworkPeerWhitelistPath, and this cast relies on that.
         return (NetworkPeerWhitelistPath<RE, BOE, ?>) super.getParentPath();
      }

      @Override
      public PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration)
      {
         // The name is looked up again on every call, so a different configuration can lead to a
         // different controller without rebuilding the path.
         return getObjectTable(configuration).networkControllers().get(getName(configuration));
      }

      @Override
      public String getQualification()
      {
         return QUALIFIER;
      }

      @Override
      public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration)
      {
         PbOptional<NetworkPeerWhitelist> parentObject = getParentPath().getElement(configuration);
         // If the whitelist is missing from this configuration, there is no stack reference to
         // follow.
         if(parentObject.isPresent())
         {
            // The configured optional is passed on as is, so it may still be empty when the
            // whitelist names no stack.
            return parentObject.get().getConfig().getStackName();
         }
         return PbOptional.empty();
      }

      @Override
      public StackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
      {
         // The sub-path holds no state besides its parent, so relocating the parent is all it
         // takes to point at another whitelist's controller.
         NetworkPeerWhitelistPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
         return new StackPathImpl<>(newParentPath);
      }

   }

}
