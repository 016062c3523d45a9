package de.galberex.anfe.config.hot_standby;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;

/**
 * Utility methods related to hot standbys.
 */
public class HotStandbysUtils
{
  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the object to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  public static ImmutableSet<HotStandby>
          getHotStandbysFromObject(ConfigStatusObjectRecord<?, ?> object,
                  ConfigStatusObjectTable objectTable)
  {
    // Both arguments are required, even when the object's sort matches no branch.
    checkNotNull(object, "object");
    checkNotNull(objectTable, "objectTable");

    // Dispatch is by sort, and the cast relies on each SORT belonging to exactly that type. Any
    // other sort has no known path to a hot standby and yields an empty set.
    if (object.getSort().equals(InterprocessCommunicationClient.SORT)) {
      return getHotStandbysFromInterprocessCommunicationClient(
              (InterprocessCommunicationClient) object, objectTable);
    } else if (object.getSort().equals(NetworkController.SORT)) {
      return getHotStandbyFromNetworkController(
              (NetworkController) object, objectTable);
    } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
      return getHotStandbyFromNetworkSecurityProfile(
              (NetworkSecurityProfile) object, objectTable);
    } else if (object.getSort().equals(NetworkPeerWhitelist.SORT)) {
      return getHotStandbyFromNetworkPeerWhitelist(
              (NetworkPeerWhitelist) object, objectTable);
    } else if (object.getSort().equals(QosProfile.SORT)) {
      return getHotStandbyFromQosProfile((QosProfile) object, objectTable);
    } else {
      return ImmutableSet.of();
    }
  }

  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the qos profile to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  private static ImmutableSet<HotStandby>
          getHotStandbyFromQosProfile(QosProfile object,
                  ConfigStatusObjectTable objectTable)
  {
    // A QoS profile reaches hot standbys only through the interprocess communication clients that
    // reference it. Clients referencing the profile are collected and resolved against the full
    // table.
    ConfigStatusObjectTable referencingObjects =
            object.getReferencingObjects(objectTable);
    ImmutableSet.Builder<HotStandby> hotStandbysBuilder =
            ImmutableSet.builder();
    for (InterprocessCommunicationClient interprocessCommunicationClient :
            referencingObjects.interprocessCommunicationClients()) {
      hotStandbysBuilder.addAll(getHotStandbysFromInterprocessCommunicationClient(
              interprocessCommunicationClient, objectTable));
    }
    return hotStandbysBuilder.build();
  }

  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the network peer whitelist to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  private static ImmutableSet<HotStandby>
          getHotStandbyFromNetworkPeerWhitelist(
                  NetworkPeerWhitelist object,
                  ConfigStatusObjectTable objectTable)
  {
    // Same path as for QoS profiles: whitelist, then referencing clients, then their hot standbys.
    ConfigStatusObjectTable referencingObjects =
            object.getReferencingObjects(objectTable);
    ImmutableSet.Builder<HotStandby> hotStandbysBuilder =
            ImmutableSet.builder();
    for (InterprocessCommunicationClient interprocessCommunicationClient :
            referencingObjects.interprocessCommunicationClients()) {
      hotStandbysBuilder.addAll(getHotStandbysFromInterprocessCommunicationClient(
              interprocessCommunicationClient, objectTable));
    }
    return hotStandbysBuilder.build();
  }

  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the network security profile to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  private static ImmutableSet<HotStandby>
          getHotStandbyFromNetworkSecurityProfile(
                  NetworkSecurityProfile object,
                  ConfigStatusObjectTable objectTable)
  {
    // Same path as for QoS profiles: security profile, then referencing clients, then their hot
    // standbys.
    ConfigStatusObjectTable referencingObjects =
            object.getReferencingObjects(objectTable);
    ImmutableSet.Builder<HotStandby> hotStandbysBuilder =
            ImmutableSet.builder();
    for (InterprocessCommunicationClient interprocessCommunicationClient :
            referencingObjects.interprocessCommunicationClients()) {
      hotStandbysBuilder.addAll(getHotStandbysFromInterprocessCommunicationClient(
              interprocessCommunicationClient, objectTable));
    }
    return hotStandbysBuilder.build();
  }

  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the network controller to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  private static ImmutableSet<HotStandby>
          getHotStandbyFromNetworkController(NetworkController object,
                  ConfigStatusObjectTable objectTable)
  {
    // Same path as for QoS profiles: controller, then referencing clients, then their hot
    // standbys.
    ConfigStatusObjectTable referencingObjects =
            object.getReferencingObjects(objectTable);
    // A set builder, so a hot standby reached through several clients appears once.
    ImmutableSet.Builder<HotStandby> hotStandbysBuilder =
            ImmutableSet.builder();
    for (InterprocessCommunicationClient interprocessCommunicationClient :
            referencingObjects.interprocessCommunicationClients()) {
      hotStandbysBuilder.addAll(getHotStandbysFromInterprocessCommunicationClient(
              interprocessCommunicationClient, objectTable));
    }
    return hotStandbysBuilder.build();
  }

  /**
   * Returns hot standbys using the given {@code object}.
   *
   * @param object the interprocess communication client to check
   * @param objectTable the table of all objects
   * @return hot standbys using the given {@code object}
   */
  private static ImmutableSet<HotStandby>
          getHotStandbysFromInterprocessCommunicationClient(
                  InterprocessCommunicationClient object,
                  ConfigStatusObjectTable objectTable)
  {
    // Only direct referrers count here; the result is an immutable copy.
    ConfigStatusObjectTable referencingObjects =
            object.getReferencingObjects(objectTable);
    return ImmutableSet.copyOf(referencingObjects.hotStandbys());
  }

  /**
   * Static utility; not meant to be instantiated.
   */
  private HotStandbysUtils()
  {
  }
}
