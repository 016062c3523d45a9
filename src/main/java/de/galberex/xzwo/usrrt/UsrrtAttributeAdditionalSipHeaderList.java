/*
 * Immutable list of additional SIP header entries, backed by a Guava ImmutableList through
 * PbBaseArrayList. store() writes each element's own PbStore as a nested store at an address
 * derived from its position and the list size. restore goes through the Builder, which restores
 * each nested store and silently drops any that fail. The base class calls the protected
 * copyOfImpl and copyToBuilderImpl hooks, and the mutable Builder is turned back into a list
 * through copyToListImpl. Empty results from copyOf share one static empty instance.
 */
package de.galberex.xzwo.usrrt;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 追加SIPヘッダーのリストを表すイミュータブルオブジェクトです。
 */
public final class UsrrtAttributeAdditionalSipHeaderList
    extends
    PbBaseArrayList<UsrrtAttributeAdditionalSipHeader, UsrrtAttributeAdditionalSipHeaderList.Builder, UsrrtAttributeAdditionalSipHeaderList>
{

    /**
     * サイズが0の空のオブジェクトを取得します。
     *
     * @return 空のオブジェクトを返します。
     */
    public static UsrrtAttributeAdditionalSipHeaderList getEmptyInstance()
    {

        // Every call returns the same shared object, so empty lists obtained here or via copyOf
        // are identical by reference.
        return (EMPTY_INSTANCE);
    }

    /**
     * コレクションと同じ値を持つオブジェクトを生成します。
     *
     * @param collection
     *            オブジェクトに設定する値を含むコレクション
     *
     * @return コレクションと同じ値を持つオブジェクトを返します。
     *
     * @throws NullPointerException
     *             引数にnullが指定された場合
     */
    public static UsrrtAttributeAdditionalSipHeaderList copyOf(Collection<UsrrtAttributeAdditionalSipHeader> collection)
    {

        PbArguments.checkNotNull(collection, "collection");
        // An empty collection returns the shared empty instance instead of allocating a new list.
        if (collection.isEmpty()) {
            return (getEmptyInstance());
        }
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's collection do
        // not affect this list; it rejects null elements with a NullPointerException.
        return (new UsrrtAttributeAdditionalSipHeaderList(ImmutableList
                .copyOf(collection)));
    }

    /**
     * {@link PbStore}からオブジェクトを復元します。
     *
     * @param store
     *            オブジェクトを復元する{@link PbStore}
     *
     * @return 復元したオブジェクトを返します。
     *
     * @throws NullPointerException
     *             引数にnullが指定された場合
     */
    public static UsrrtAttributeAdditionalSipHeaderList restore(PbStore store)
    {

        // Unlike the single-entry restore, this does not declare PbRestorationException, because
        // unreadable elements are skipped rather than reported.
        return (Builder.restore(store).build());
    }

    /**
     * オブジェクトを生成します。
     *
     * @param list
     *            オブジェクトが保持するリスト
     */
    private UsrrtAttributeAdditionalSipHeaderList(ImmutableList<UsrrtAttributeAdditionalSipHeader> list)
    {

        super(list);
    }

    /**
     * オブジェクトを{@link PbStore}に保存します。
     *
     * @return オブジェクトを保存した{@link PbStore}を返します。
     */
    public PbStore store()
    {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The index counts from zero in iteration order, so the first element gets index 0 and a
        // three-element list uses indices 0, 1 and 2, each paired with size 3.
        int index = 0;
        for (UsrrtAttributeAdditionalSipHeader route : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
                    route.store());
        }
        return (storeBuilder.build());
    }

    /**
     * オブジェクトを配列に変換します。
     */
    @Override
    public UsrrtAttributeAdditionalSipHeader[] toArray()
    {

        // Passing an array already sized to size() lets toArray fill it directly and return the
        // element type rather than Object[].
        return (list.toArray(new UsrrtAttributeAdditionalSipHeader[size()]));
    }

    /**
     * オブジェクトの文字列表現を返します。
     */
    @Override
    public String toString()
    {

        // The text is the nested PbStore form produced by store().
        return (store().toString());
    }

    /**
     * オブジェクトをコピーします。
     */
    @Override
    protected UsrrtAttributeAdditionalSipHeaderList copyOfImpl(List<UsrrtAttributeAdditionalSipHeader> list)
    {

        // Unlike the public copyOf, an empty list here produces a new empty object rather than the
        // shared instance.
        return (new UsrrtAttributeAdditionalSipHeaderList(ImmutableList
                .copyOf(list)));
    }

    /**
     * オブジェクトからビルダーにコピーします。
     */
    @Override
    protected UsrrtAttributeAdditionalSipHeaderList.Builder copyToBuilderImpl(ImmutableList<UsrrtAttributeAdditionalSipHeader> list)
    {

        // The ImmutableList matches the builder's Collection constructor, so the builder starts
        // with a mutable copy of these elements.
        return (new UsrrtAttributeAdditionalSipHeaderList.Builder(list));
    }

    /**
     * {@link UsrrtAttributeAdditionalSipHeaderList}のサイズが0のオブジェクトです。
     */
    private static final UsrrtAttributeAdditionalSipHeaderList EMPTY_INSTANCE = new UsrrtAttributeAdditionalSipHeaderList(ImmutableList
            .of());

    /**
     * UsrrtAttributeAdditionalSipHeaderListオブジェクトを生成するビルダークラスです。
     */
    public static final class Builder
        extends
        PbBaseArrayList.Builder<UsrrtAttributeAdditionalSipHeader, UsrrtAttributeAdditionalSipHeaderList, Builder>
    {

        /**
         * ビルダーを生成します。
         *
         * @return 生成したビルダーを返します。
         */
        public static Builder newInstance()
        {

            // Starts an empty builder with the base class's default capacity.
            return (new Builder());
        }

        /**
         * ビルダーを生成します。
         *
         * @param initialCapacity
         *            初期容量
         *
         * @return 生成したビルダーを返します。
         */
        public static Builder newInstance(int initialCapacity)
        {

            // The capacity only pre-sizes storage; the builder still starts empty.
            return (new Builder(initialCapacity));
        }

        /**
         * コレクションと同じ値を持つオブジェクトを生成します。
         *
         * @param collection
         *            オブジェクトに設定する値を含むコレクション
         *
         * @return コレクションと同じ値を持つオブジェクトを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public static Builder copyOf(Collection<UsrrtAttributeAdditionalSipHeader> collection)
        {

            // The builder receives the collection's elements; later changes to the builder do not
            // touch the caller's collection.
            return (new Builder(collection));
        }

        /**
         * コピー元のリストと同じ値を持つビルダーを返します。
         *
         * @param source
         *            コピー元のリスト
         *
         * @return コピー元のリストと同じ値を持つビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public static Builder copyOf(UsrrtAttributeAdditionalSipHeaderList source)
        {

            // Starts from the elements of an existing immutable list so they can be edited and
            // rebuilt.
            return (new Builder(source));
        }

        /**
         * ビルダーに{@link PbStore}からオブジェクトの値を復元します。
         *
         * @param store
         *            オブジェクトを復元する{@link PbStore}
         *
         * @return 復元したオブジェクトの値を設定したビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public static Builder restore(PbStore store)
        {

            PbArguments.checkNotNull(store, "store");
            // The capacity is the number of nested stores, which is an upper bound because failed
            // elements are dropped.
            Builder builder = newInstance(store.stores().size());
            for (PbStore routeStore : store.stores()) {
                try {
                    // Each nested store is restored on its own, so one bad entry does not stop the
                    // rest. For example, three nested stores where the second lacks a name give a
                    // builder of two elements, the first and the third.
                    builder.add(UsrrtAttributeAdditionalSipHeader
                            .restore(routeStore));
                } catch (PbRestorationException e) {
                    // 復元できない要素は読み飛ばす
                }
            }
            return (builder);
        }

        /**
         * オブジェクトを生成するビルダーを生成します。
         */
        private Builder()
        {

            super();
        }

        /**
         * オブジェクトを生成するビルダーを生成します。
         *
         * @param initialCapacity
         *            初期容量
         */
        private Builder(int initialCapacity)
        {

            super(initialCapacity);
        }

        /**
         * オブジェクトを生成するビルダーを生成します。
         *
         * @param collection
         *            オブジェクトに設定する値を含むコレクション
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        private Builder(Collection<UsrrtAttributeAdditionalSipHeader> collection)
        {

            super(collection);
        }

        /**
         * オブジェクトを生成するビルダーを生成します。
         *
         * @param source
         *            ビルダーの初期値を保持するオブジェクト
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        private Builder(UsrrtAttributeAdditionalSipHeaderList source)
        {

            super(source);
        }

        /**
         * オブジェクトを配列に変換します。
         */
        @Override
        public UsrrtAttributeAdditionalSipHeader[] toArray()
        {

            // Same sizing approach as the list's toArray, applied to the builder's current mutable
            // contents.
            return (list
                    .toArray(new UsrrtAttributeAdditionalSipHeader[size()]));
        }

        /**
         * オブジェクトを{@link PbStore}に保存します。
         *
         * @return オブジェクトを保存した{@link PbStore}を返します。
         */
        public PbStore store()
        {

            // Builds a list from the current contents and stores it, so the result matches what
            // build() would produce at this moment.
            return (build().store());
        }

        /**
         * コレクションと同じ値を持つオブジェクトを返します。
         */
        @Override
        protected Builder copyOfImpl(List<UsrrtAttributeAdditionalSipHeader> list)
        {

            // Creates a new builder holding the given elements; the base class uses this hook when
            // it needs a builder copy.
            return (copyOf(list));
        }

        /**
         * ビルダーからオブジェクトにコピーします。
         */
        @Override
        protected UsrrtAttributeAdditionalSipHeaderList copyToListImpl(ArrayList<UsrrtAttributeAdditionalSipHeader> list)
        {

            // Goes through the public copyOf, so building from an empty builder returns the shared
            // empty instance.
            return (UsrrtAttributeAdditionalSipHeaderList.copyOf(list));
        }
    }
}
