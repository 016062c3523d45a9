/*
 * Holds an immutable, ordered list of NetworkTcpTransportAddress values backed by a Guava
 * ImmutableList, with a mutable Builder backed by an ArrayList. Every list comes from copyOf,
 * which Builder.build and both restore paths also go through. Because copyOf returns
 * EMPTY_INSTANCE for empty input and is the only other caller of the private constructor, every
 * empty list is that one shared object. store writes each element under an index-based store
 * address, and Builder.restore reads the child stores back in order, dropping any element whose
 * restoration fails. The builder's equals, hashCode and toString build a fresh list on every call
 * and delegate to it.
 */
package de.galberex.network;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class NetworkTcpTransportAddressList
implements Iterable<NetworkTcpTransportAddress> {

    /**
     * Shared by getEmptyInstance and by copyOf for empty input, so an identity comparison against
     * it tells whether a list is empty.
     */
    private final static NetworkTcpTransportAddressList EMPTY_INSTANCE = new NetworkTcpTransportAddressList(ImmutableList.of());

    public static NetworkTcpTransportAddressList getEmptyInstance(){
        return EMPTY_INSTANCE;
    }

    /**
     * Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a list of
     * this type never contains null.
     */
    public static NetworkTcpTransportAddressList copyOf(final List<NetworkTcpTransportAddress> addresses){

        PbArguments.checkNotNull(addresses, "addresses");

        if(addresses.isEmpty()){
            return getEmptyInstance();
        }

        return new NetworkTcpTransportAddressList(ImmutableList.copyOf(addresses));
    }

    /**
     * Elements that fail to restore are skipped: a store with three child stores, one of them
     * unreadable, yields a list of size two and no exception.
     */
    public static NetworkTcpTransportAddressList restore(final PbStore store){
        return Builder.restore(store).build();
    }

    private final ImmutableList<NetworkTcpTransportAddress> addresses;

    /**
     * Lazily cached result of hashCode; 0 means not yet computed, so a list whose real hash is 0
     * recomputes it on each call without changing the answer.
     */
    private int hash;

    private NetworkTcpTransportAddressList(final ImmutableList<NetworkTcpTransportAddress> addresses){

        PbArguments.checkNotNull(addresses, "addresses");

        this.addresses = addresses;
    }

    public boolean isEmpty(){
        return addresses.isEmpty();
    }

    public int size(){
        return addresses.size();
    }

    /**
     * Returns the backing ImmutableList itself, not a copy; its mutating methods throw
     * UnsupportedOperationException, so callers cannot change this list through it.
     */
    public List<NetworkTcpTransportAddress> asList(){
        return addresses;
    }

    public boolean contains(final NetworkTcpTransportAddress address){

        return addresses.contains(address);
    }

    public boolean containsAll(final NetworkTcpTransportAddressList list){

        PbArguments.checkNotNull(list, "list");

        return addresses.containsAll(list.addresses);
    }

    /**
     * Returns -1 when the address is absent, following the List contract.
     */
    public int indexOf(final NetworkTcpTransportAddress address){

        PbArguments.checkNotNull(address, "address");

        return addresses.indexOf(address);
    }

    public int lastIndexOf(final NetworkTcpTransportAddress address){

        PbArguments.checkNotNull(address, "address");

        return addresses.lastIndexOf(address);
    }

    public NetworkTcpTransportAddress get(final int index){
        return addresses.get(index);
    }

    @Override
    public Iterator<NetworkTcpTransportAddress> iterator(){
        return addresses.iterator();
    }

    public ListIterator<NetworkTcpTransportAddress> listIterator(){
        return addresses.listIterator();
    }

    public ListIterator<NetworkTcpTransportAddress> listIterator(final int index){
        return addresses.listIterator(index);
    }

    /**
     * Guava's reverse yields a reversed view, and copyOf turns it into a list of this type;
     * reversing an empty list returns the shared empty instance.
     */
    public NetworkTcpTransportAddressList reverse(){
        return NetworkTcpTransportAddressList.copyOf(addresses.reverse());
    }

    /**
     * Bounds follow List.subList and throw IndexOutOfBoundsException when out of range; equal
     * indices give the shared empty instance.
     */
    public NetworkTcpTransportAddressList subList(final int fromIndex, final int toIndex){
        return NetworkTcpTransportAddressList.copyOf(addresses.subList(fromIndex, toIndex));
    }

    public NetworkTcpTransportAddress[] toArray(){
        return addresses.toArray(new NetworkTcpTransportAddress[size()]);
    }

    /**
     * Each element goes under PbStoreAddress.fromIndex(i, size()) with i counting from 0, so three
     * addresses are stored at indices 0, 1 and 2, each with a total of 3. Builder.restore reads
     * them back through store.stores().
     */
    public PbStore store(){

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        {
            int i = 0;
            for(final NetworkTcpTransportAddress address : addresses){
                storeBuilder.setValue(PbStoreAddress.fromIndex(i++, size()), address);
            }
        }

        return storeBuilder.build();
    }

    public NetworkTcpTransportAddressList.Builder newBuilder(){
        return NetworkTcpTransportAddressList.Builder.copyOf(this);
    }

    /**
     * ImmutableList.hashCode follows the List contract, so two lists with the same addresses in
     * the same order hash alike, matching equals.
     */
    @Override
    public int hashCode(){

        int result = hash;

        if(result == 0){

            result = addresses.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj){

        if(this == obj){
            return true;
        }
        if(!(obj instanceof NetworkTcpTransportAddressList)){
            return false;
        }

        final NetworkTcpTransportAddressList other = (NetworkTcpTransportAddressList)obj;

        // The cached hashes are used as a shortcut only when both have already been computed and
        // differ. Otherwise the comparison falls through to the element-wise check.
        if(hash != 0 && other.hash != 0 && hash != other.hash){
            return false;
        }

        // List equality is order-sensitive, so [a, b] and [b, a] are different lists.
        if(!addresses.equals(other.addresses)){
            return false;
        }

        return true;
    }

    @Override
    public String toString(){
        // Text form is that of the store, so toString costs a full serialisation on each call.
        return store().toString();
    }

    /**
     * Each constructor copies its input into a new ArrayList. Later changes to the source
     * collection, list or builder therefore do not reach this builder, and the reverse holds too.
     */
    public static final class Builder
    implements Iterable<NetworkTcpTransportAddress> {

        public static Builder newInstance(){
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity){
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<? extends NetworkTcpTransportAddress> addresses){
            return new Builder(addresses);
        }

        public static Builder copyOf(final NetworkTcpTransportAddressList source){
            return new Builder(source);
        }

        public static Builder restore(final PbStore store){

            PbArguments.checkNotNull(store, "store");

            // The capacity is taken from the number of child stores, which is the most elements
            // the loop can add.
            final Builder builder = Builder.newInstance(store.stores().size());

            for(final PbStore address : store.stores()){
                try{
                    // Elements are added in the order store.stores() yields them, so that order
                    // becomes the list order.
                    builder.add(NetworkTcpTransportAddress.restore(address));
                } catch(final PbRestorationException e){
                    // nothing to do
                }
            }

            return builder;
        }

        private final List<NetworkTcpTransportAddress> addresses;

        private Builder(){
            addresses = new ArrayList<NetworkTcpTransportAddress>();
        }

        private Builder(final int initialCapacity){
            addresses = new ArrayList<NetworkTcpTransportAddress>(initialCapacity);
        }

        private Builder(final Collection<? extends NetworkTcpTransportAddress> addresses){

            PbArguments.checkNotNull(addresses, "addresses");

            this.addresses = new ArrayList<NetworkTcpTransportAddress>(addresses);
        }

        private Builder(final NetworkTcpTransportAddressList source){

            PbArguments.checkNotNull(source, "source");

            this.addresses = new ArrayList<NetworkTcpTransportAddress>(source.addresses);
        }

        public int size(){
            return addresses.size();
        }

        public boolean isEmpty(){
            return addresses.isEmpty();
        }

        public boolean contains(final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.contains(address);
        }

        public boolean containsAll(final NetworkTcpTransportAddressList list){

            PbArguments.checkNotNull(list, "list");

            return addresses.containsAll(list.addresses);
        }

        public boolean add(final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.add(address);
        }

        public void add(final int index, final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            addresses.add(index, address);
        }

        public boolean addAll(final NetworkTcpTransportAddressList list){

            PbArguments.checkNotNull(list, "list");

            return addresses.addAll(list.addresses);
        }

        public boolean addAll(final Builder builder){

            PbArguments.checkNotNull(builder, "builder");

            return addresses.addAll(builder.addresses);
        }

        /**
         * Elements of the collection are not checked one by one. A null element is accepted here
         * but makes build throw NullPointerException inside ImmutableList.copyOf.
         */
        public boolean addAll(final Collection<NetworkTcpTransportAddress> addresses){

            PbArguments.checkNotNull(addresses, "addresses");

            return this.addresses.addAll(addresses);
        }

        public boolean addAll(final int index, final NetworkTcpTransportAddressList list){

            PbArguments.checkNotNull(list, "list");

            return addresses.addAll(index, list.addresses);
        }

        public boolean addAll(final int index, final Builder builder){

            PbArguments.checkNotNull(builder, "builder");

            return addresses.addAll(index, builder.addresses);
        }

        public boolean addAll(final int index, final Collection<NetworkTcpTransportAddress> addresses){

            PbArguments.checkNotNull(addresses, "addresses");

            return this.addresses.addAll(index, addresses);
        }

        public boolean remove(final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.remove(address);
        }

        /**
         * An index out of range throws IndexOutOfBoundsException from ArrayList.remove instead of
         * returning an empty optional.
         */
        public PbOptional<NetworkTcpTransportAddress> remove(final int index){

            return PbOptional.ofNullable(addresses.remove(index));
        }

        public boolean removeAll(final NetworkTcpTransportAddressList list){

            PbArguments.checkNotNull(list, "list");

            return addresses.removeAll(list.addresses);
        }

        public boolean removeAll(final Builder builder){

            PbArguments.checkNotNull(builder, "builder");

            return addresses.removeAll(builder.addresses);
        }

        public boolean removeAll(final Collection<NetworkTcpTransportAddress> addresses){

            PbArguments.checkNotNull(addresses, "addresses");

            return this.addresses.removeAll(addresses);
        }

        public boolean retainAll(final NetworkTcpTransportAddressList list){

            PbArguments.checkNotNull(list, "list");

            return addresses.retainAll(list.addresses);
        }

        public boolean retainAll(final Builder builder){

            PbArguments.checkNotNull(builder, "builder");

            return addresses.retainAll(builder.addresses);
        }

        public boolean retainAll(final Collection<NetworkTcpTransportAddress> addresses){

            PbArguments.checkNotNull(addresses, "addresses");

            return this.addresses.retainAll(addresses);
        }

        public void clear(){

            addresses.clear();
        }

        public NetworkTcpTransportAddress get(final int index){
            return addresses.get(index);
        }

        public NetworkTcpTransportAddress set(final int index, final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.set(index, address);
        }

        public int indexOf(final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.indexOf(address);
        }

        public int lastIndexOf(final NetworkTcpTransportAddress address){

            PbArguments.checkNotNull(address, "address");

            return addresses.lastIndexOf(address);
        }

        @Override
        public Iterator<NetworkTcpTransportAddress> iterator(){
            return addresses.iterator();
        }

        public ListIterator<NetworkTcpTransportAddress> listIterator(){
            return addresses.listIterator();
        }

        public ListIterator<NetworkTcpTransportAddress> listIterator(final int index){
            return addresses.listIterator(index);
        }

        /**
         * The ArrayList view from subList is copied into a new builder, so editing the result does
         * not write back into this builder.
         */
        public Builder subList(final int fromIndex, final int toIndex){
            return new Builder(addresses.subList(fromIndex, toIndex));
        }

        public NetworkTcpTransportAddress[] toArray(){
            return addresses.toArray(new NetworkTcpTransportAddress[size()]);
        }

        /**
         * Each call makes a new immutable list from the current contents; later changes to the
         * builder do not affect lists already built, and an empty builder yields the shared empty
         * instance.
         */
        public NetworkTcpTransportAddressList build(){
            return NetworkTcpTransportAddressList.copyOf(addresses);
        }

        public PbStore store(){
            return build().store();
        }

        /**
         * The hash follows the current contents, so it changes whenever the builder is modified; a
         * builder used as a hash key must not be changed while stored.
         */
        @Override
        public int hashCode(){
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj){

            if(this == obj){
                return true;
            }
            if(!(obj instanceof Builder)){
                return false;
            }

            final Builder other = (Builder)obj;

            // Two builders are equal when their built lists hold the same addresses in the same
            // order, regardless of identity.
            return build().equals(other.build());
        }

        @Override
        public String toString(){
            return build().toString();
        }

    }

}
