/*
 * Finds the load balancers that can be reached from one config status object by following
 * reference tables, one hop per object kind. getLoadBalancersFromObject picks a per-sort method by
 * the object's sort. Network mappings, network security profiles, network controllers, QoS
 * profiles and conditions each take the SIP stacks in the table that getReferencedObjects returns
 * for them. Each SIP stack then takes its SIP load balancing stacks, and each of those yields the
 * load balancers in its own table. No state is kept between calls: the same full objectTable is
 * handed down every hop, and each level's results merge into an ImmutableSet, so a load balancer
 * reached along several paths appears once.
 */
package de.galberex.anfe.config.load_balancer;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbArguments;

/**
 * Holds only static methods; the private constructor at the end blocks instances.
 */
public class LoadBalancersUtils {

    /**
     * Return all LoadBalancer objects in the objectTable, which have a direct or indirect relationship with the given config status object.
     *
     * @param object      The config status object used as starting point for catching arrows
     * @param objectTable The table containing all config status objects
     * @return All LoadBalancer objects in the objectTable, which have a direct or indirect relationship with the given config status object
     */
    public static ImmutableSet<LoadBalancer> getLoadBalancersFromObject(ConfigStatusObjectRecord<?, ?> object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Dispatch is by sort, and the cast relies on each sort matching its record class. Any
        // other sort gives an empty set here.
        if (SipLoadBalancingStack.SORT.equals(object.getSort())) {
            return getLoadBalancersFromSipLoadBalancingStack((SipLoadBalancingStack) object, objectTable);
        } else if (object.getSort().equals(SipStack.SORT)) {
            return getLoadBalancersFromSipStack((SipStack) object, objectTable);
        } else if (object.getSort().equals(NetworkMapping.SORT)) {
            return getLoadBalancersFromNetworkMapping((NetworkMapping) object, objectTable);
        } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
            return getLoadBalancersFromNetworkSecurityProfile((NetworkSecurityProfile) object, objectTable);
        } else if (object.getSort().equals(NetworkController.SORT)) {
            return getLoadBalancersFromNetworkController((NetworkController) object, objectTable);
        } else if (object.getSort().equals(QosProfile.SORT)) {
            return getLoadBalancersFromQosProfile((QosProfile) object, objectTable);
        } else if (object.getSort().equals(Condition.SORT)) {
            return getLoadBalancersFromCondition((Condition) object, objectTable);
        }
        // Any sort not tested above ends here, so callers get an empty set rather than an
        // exception for unrelated object kinds.
        return ImmutableSet.of();
    }

    public static ImmutableSet<LoadBalancer> getLoadBalancersFromSipLoadBalancingStack(SipLoadBalancingStack object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Last hop of every chain: only load balancers found in this stack's table count, and
        // other kinds of object in it are ignored.
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        // Copying into an ImmutableSet drops duplicates and gives callers a result they cannot
        // change.
        return ImmutableSet.copyOf(referencingObjects.loadBalancers());
    }


    public static ImmutableSet<LoadBalancer> getLoadBalancersFromSipStack(SipStack object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        // The builder drops duplicates while keeping first-insertion order, so stacks A and B that
        // both yield LB1, with A also yielding LB2, give {LB1, LB2}.
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        for (SipLoadBalancingStack referencingObject : referencingObjects.sipLoadBalancingStacks()) {
            // The full objectTable is passed on, not the narrowed table, so the next lookup is
            // made against all config status objects.
            objectsBuilder.addAll(getLoadBalancersFromSipLoadBalancingStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }


    public static ImmutableSet<LoadBalancer> getLoadBalancersFromNetworkMapping(NetworkMapping object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        // A network mapping reaches load balancers in three hops: SIP stack, SIP load balancing
        // stack, load balancer; with no SIP stacks in its table the result is empty.
        for (SipStack referencingObject : referencingObjects.sipStacks()) {
            objectsBuilder.addAll(getLoadBalancersFromSipStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }


    public static ImmutableSet<LoadBalancer> getLoadBalancersFromNetworkSecurityProfile(NetworkSecurityProfile object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        // Like a network mapping, a security profile is linked to load balancers only through SIP
        // stacks; any other kind of object in its table adds nothing.
        for (SipStack referencingObject : referencingObjects.sipStacks()) {
            objectsBuilder.addAll(getLoadBalancersFromSipStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }

    public static ImmutableSet<LoadBalancer> getLoadBalancersFromNetworkController(NetworkController object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        // A network controller is linked only through SIP stacks, so the walk goes through
        // getLoadBalancersFromSipStack, which handles the remaining two hops.
        for (SipStack referencingObject : referencingObjects.sipStacks()) {
            objectsBuilder.addAll(getLoadBalancersFromSipStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }

    public static ImmutableSet<LoadBalancer> getLoadBalancersFromQosProfile(QosProfile object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        // A QoS profile is linked only through SIP stacks; each stack's results are merged, so a
        // load balancer shared by two stacks is kept once.
        for (SipStack referencingObject : referencingObjects.sipStacks()) {
            objectsBuilder.addAll(getLoadBalancersFromSipStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }

    /**
     * Also reached from getLoadBalancersFromObject when the object is a Condition.
     */
    public static ImmutableSet<LoadBalancer> getLoadBalancersFromCondition(Condition object, ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");
        ConfigStatusObjectTable referencingObjects = object.getReferencedObjects(objectTable);
        ImmutableSet.Builder<LoadBalancer> objectsBuilder = ImmutableSet.builder();
        // Conditions follow the same SIP stack path as the profile and network kinds; the same
        // objectTable goes into every nested call.
        for (SipStack referencingObject : referencingObjects.sipStacks()) {
            objectsBuilder.addAll(getLoadBalancersFromSipStack(referencingObject, objectTable));
        }
        return objectsBuilder.build();
    }

    /**
     * Private so that the static helpers are reached only through the class name.
     */
    private LoadBalancersUtils() {
        // Do nothing
    }
}
