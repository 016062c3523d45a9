/*
 * Holds the settings of one query against a named table as an immutable value: optional column,
 * join, conditions, ordering, grouping, a distinct flag and a row limit. Instances come from the
 * nested Builder, which starts from a table name, from an existing instance via newBuilder, or
 * from a PbStore via restore; build hands the builder's fields to the constructor. store writes
 * the value into a PbStore under the addresses in the Values and Stores enums, and restore reads
 * those same addresses, so the two must stay in step. Equality and hashing cover every field, and
 * toString reuses the stored form.
 */
package de.galberex.db.query;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DbQueryOptions
{
    /**
     * Goes through Builder.restore, so a store without the table name fails with
     * PbRestorationException, and every other missing entry falls back to the Builder default.
     */
    public static DbQueryOptions restore(PbStore store) throws PbRestorationException
    {
        return DbQueryOptions.Builder.restore(store).build();
    }

    /**
     * Takes each field from the builder as it stands now; later setter calls on that builder
     * replace the builder's own references and do not reach this instance.
     */
    public DbQueryOptions(Builder builder)
    {
        checkNotNull(builder, "builder");

        tableName = builder.tableName;
        columnName = builder.columnName;
        joinTableName = builder.joinTableName;
        joinColumnName = builder.joinColumnName;
        conditions = builder.conditions;
        orderByTableName = builder.orderByTableName;
        orderByColumnName = builder.orderByColumnName;
        orderByReverse = builder.orderByReverse;
        groupByTableName = builder.groupByTableName;
        groupByColumnName = builder.groupByColumnName;
        distinct = builder.distinct;
        limit = builder.limit;
    }

    public String getTableName()
    {
        return tableName;
    }

    public PbOptional<String> getColumnName()
    {
        return columnName;
    }

    public PbOptional<String> getJoinTableName()
    {
        return joinTableName;
    }

    public PbOptional<String> getJoinColumnName()
    {
        return joinColumnName;
    }

    public DbQueryConditionList getConditions()
    {
        return conditions;
    }

    public PbOptional<String> getOrderByTableName()
    {
        return orderByTableName;
    }

    public PbOptional<String> getOrderByColumnName()
    {
        return orderByColumnName;
    }

    public Boolean getOrderByReverse()
    {
        return orderByReverse;
    }

    public PbOptional<String> getGroupByTableName()
    {
        return groupByTableName;
    }

    public PbOptional<String> getGroupByColumnName()
    {
        return groupByColumnName;
    }

    public Boolean getDistinct()
    {
        return distinct;
    }

    public PbOptional<Long> getLimit()
    {
        return limit;
    }

    /**
     * Writes tableName, conditions, orderByReverse and distinct unconditionally, and each optional
     * field only when present. An empty optional therefore leaves its address unset, and restore
     * then keeps the builder's empty default, so optional fields come back empty rather than
     * failing.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.TABLE_NAME.getAddress(), tableName);

        if (columnName.isPresent())
            storeBuilder.setValue(Values.COLUMN_NAME.getAddress(), columnName.get());

        if (joinTableName.isPresent())
            storeBuilder.setValue(Values.JOIN_TABLE_NAME.getAddress(), joinTableName.get());

        if (joinColumnName.isPresent())
            storeBuilder.setValue(Values.JOIN_COLUMN_NAME.getAddress(), joinColumnName.get());

        // Conditions go in as a nested store under the Stores address rather than as a plain
        // value; restore reads them back with getStore.
        storeBuilder.setStore(Stores.CONDITIONS.getAddress(), conditions.store());

        if (orderByTableName.isPresent())
            storeBuilder.setValue(Values.ORDER_BY_TABLE_NAME.getAddress(), orderByTableName.get());

        if (orderByColumnName.isPresent())
            storeBuilder.setValue(Values.ORDER_BY_COLUMN_NAME.getAddress(), orderByColumnName.get());

        // Written even when false, so the stored form always carries both flags, this one and
        // distinct.
        storeBuilder.setValueBool(Values.ORDER_BY_REVERSE.getAddress(), orderByReverse);

        if (groupByTableName.isPresent())
            storeBuilder.setValue(Values.GROUP_BY_TABLE_NAME.getAddress(), groupByTableName.get());

        if (groupByColumnName.isPresent())
            storeBuilder.setValue(Values.GROUP_BY_COLUMN_NAME.getAddress(), groupByColumnName.get());

        storeBuilder.setValueBool(Values.DISTINCT.getAddress(), distinct);

        if (limit.isPresent())
            storeBuilder.setValueLong(Values.LIMIT.getAddress(), limit.get());

        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this instance's fields, for deriving a modified copy while
     * this instance stays unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed once and cached in hash. A computed value that happens to be 0
        // cannot be told apart from "not yet computed", so it is recomputed on each call. Because
        // every other field is final, concurrent first calls just compute the same number.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // Each step multiplies the running result by 31 and adds the next field's hash. For
            // tableName "a" (hash 97), this first step gives 31 * 1 + 97 = 128, and the remaining
            // fields follow in declaration order.
            result = prime * result + tableName.hashCode();
            result = prime * result + columnName.hashCode();
            result = prime * result + joinTableName.hashCode();
            result = prime * result + joinColumnName.hashCode();
            result = prime * result + conditions.hashCode();
            result = prime * result + orderByTableName.hashCode();
            result = prime * result + orderByColumnName.hashCode();
            result = prime * result + orderByReverse.hashCode();
            result = prime * result + groupByTableName.hashCode();
            result = prime * result + groupByColumnName.hashCode();
            result = prime * result + distinct.hashCode();
            result = prime * result + limit.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        else if (!(obj instanceof DbQueryOptions))
            return false;

        final DbQueryOptions other = (DbQueryOptions) obj;
        // Rejects early only when both hashes are already cached and differ. A hash of 0 on either
        // side skips the shortcut and falls through to the field comparisons.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        // Compares the same fields that hashCode folds in, so equal instances always get equal
        // hashes, which is what makes the shortcut above valid.
        if (!tableName.equals(other.tableName))
            return false;

        if (!columnName.equals(other.columnName))
            return false;

        if (!joinTableName.equals(other.joinTableName))
            return false;

        if (!joinColumnName.equals(other.joinColumnName))
            return false;

        if (!conditions.equals(other.conditions))
            return false;

        if (!orderByTableName.equals(other.orderByTableName))
            return false;

        if (!orderByColumnName.equals(other.orderByColumnName))
            return false;

        if (!orderByReverse.equals(other.orderByReverse))
            return false;

        if (!groupByTableName.equals(other.groupByTableName))
            return false;

        if (!groupByColumnName.equals(other.groupByColumnName))
            return false;

        if (!distinct.equals(other.distinct))
            return false;

        if (!limit.equals(other.limit))
            return false;

        return true;
    }

    @Override
    public String toString()
    {
        // Shows the options in their stored form, so every call builds a fresh PbStore.
        return store().toString();
    }

    /**
     * Each field is set once, in the constructor; unset optional settings hold an empty PbOptional
     * rather than null.
     */
    private final String tableName;
    private final PbOptional<String> columnName;
    private final PbOptional<String> joinTableName;
    private final PbOptional<String> joinColumnName;
    private final DbQueryConditionList conditions;
    private final PbOptional<String> orderByTableName;
    private final PbOptional<String> orderByColumnName;
    private final Boolean orderByReverse;
    private final PbOptional<String> groupByTableName;
    private final PbOptional<String> groupByColumnName;
    private final Boolean distinct;
    private final PbOptional<Long> limit;
    // cached hash code, 0 until first computed
    private int hash;

    /**
     * Mutable counterpart of DbQueryOptions. Its setters return this for chaining, and the setters
     * taking the stored field type reject null through checkNotNull; the plain-value overloads
     * wrap their argument with PbOptional.of and delegate to those.
     */
    public static final class Builder
    {
        /**
         * Only the table name is required; every other field starts at its default declared below.
         */
        public static Builder newInstance(String tableName)
        {
            return new Builder(tableName);
        }

        /**
         * Same as newBuilder on the source; the source's field references are reused, not
         * deep-copied.
         */
        public static Builder copyOf(DbQueryOptions source)
        {
            return new Builder(source);
        }

        /**
         * The table name is the one mandatory entry: without it, this throws a missing-address
         * PbRestorationException before any other entry is read. Each other entry is applied only
         * if present, so absent ones keep the defaults. For example, a store holding only
         * tableName and distinct=true yields empty optionals, the empty condition list,
         * orderByReverse false and distinct true.
         */
        public static Builder restore(PbStore store) throws PbRestorationException
        {
            checkNotNull(store, "store");

            final PbOptional<String> tableName = store.getValue(Values.TABLE_NAME.getAddress());
            if (!tableName.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.TABLE_NAME.getAddress());

            final Builder builder = Builder.newInstance(tableName.get());

            final PbOptional<String> columnName = store.getValue(Values.COLUMN_NAME.getAddress());
            // Some entries are passed on as the PbOptional and others unwrapped with get; both
            // paths end in the same PbOptional setter.
            if (columnName.isPresent())
                builder.setColumnName(columnName);

            final PbOptional<String> joinTableName = store.getValue(Values.JOIN_TABLE_NAME.getAddress());
            if (joinTableName.isPresent())
                builder.setJoinTableName(joinTableName.get());

            final PbOptional<String> joinColumnName = store.getValue(Values.JOIN_COLUMN_NAME.getAddress());
            if (joinColumnName.isPresent())
                builder.setJoinColumnName(joinColumnName);

            final PbOptional<PbStore> conditionsStore = store.getStore(Stores.CONDITIONS.getAddress());
            // The nested conditions store is rebuilt by DbQueryConditionList.restore; if that
            // throws, restoring stops and no builder is returned.
            if (conditionsStore.isPresent())
                builder.setConditions(DbQueryConditionList.restore(conditionsStore.get()));

            final PbOptional<String> orderByTableName = store.getValue(Values.ORDER_BY_TABLE_NAME.getAddress());
            if (orderByTableName.isPresent())
                builder.setOrderByTableName(orderByTableName.get());

            final PbOptional<String> orderByColumnName = store.getValue(Values.ORDER_BY_COLUMN_NAME.getAddress());
            if (orderByColumnName.isPresent())
                builder.setOrderByColumnName(orderByColumnName.get());

            final PbOptional<Boolean> orderByReverse = store.getValueBool(Values.ORDER_BY_REVERSE.getAddress());
            if (orderByReverse.isPresent())
                builder.setOrderByReverse(orderByReverse.get());

            final PbOptional<String> groupByTableName = store.getValue(Values.GROUP_BY_TABLE_NAME.getAddress());
            if (groupByTableName.isPresent())
                builder.setGroupByTableName(groupByTableName.get());

            final PbOptional<String> groupByColumnName = store.getValue(Values.GROUP_BY_COLUMN_NAME.getAddress());
            if (groupByColumnName.isPresent())
                builder.setGroupByColumnName(groupByColumnName.get());

            final PbOptional<Boolean> distinct = store.getValueBool(Values.DISTINCT.getAddress());
            if (distinct.isPresent())
                builder.setDistinct(distinct.get());

            final PbOptional<Long> limit = store.getValueLong(Values.LIMIT.getAddress());
            if (limit.isPresent())
                builder.setLimit(limit);

            return builder;
        }

        /**
         * Private, so builders come only from newInstance, copyOf or restore.
         */
        private Builder(String tableName)
        {
            this.tableName = tableName;
        }

        /**
         * Copies field references one to one, so the new builder starts equal to the source. Later
         * setters replace this builder's references and never touch the source.
         */
        private Builder(DbQueryOptions source)
        {
            checkNotNull(source, "source");

            tableName = source.tableName;
            columnName = source.columnName;
            joinTableName = source.joinTableName;
            joinColumnName = source.joinColumnName;
            conditions = source.conditions;
            orderByTableName = source.orderByTableName;
            orderByColumnName = source.orderByColumnName;
            orderByReverse = source.orderByReverse;
            groupByTableName = source.groupByTableName;
            groupByColumnName = source.groupByColumnName;
            distinct = source.distinct;
            limit = source.limit;
        }

        public String getTableName()
        {
            return tableName;
        }

        /**
         * Has no optional form because store always writes the table name and restore requires it.
         */
        public Builder setTableName(String tableName)
        {
            checkNotNull(tableName, "tableName");
            this.tableName = tableName;
            return this;
        }

        public PbOptional<String> getColumnName()
        {
            return columnName;
        }

        public Builder setColumnName(PbOptional<String> columnName)
        {
            checkNotNull(columnName, "columnName");
            this.columnName = columnName;
            return this;
        }

        /**
         * Wraps the value in a present PbOptional and goes through the checked setter above; the
         * other single-value overloads work the same way.
         */
        public Builder setColumnName(String columnName)
        {
            return setColumnName(PbOptional.of(columnName));
        }

        public PbOptional<String> getJoinTableName()
        {
            return joinTableName;
        }

        public Builder setJoinTableName(PbOptional<String> joinTableName)
        {
            checkNotNull(joinTableName, "joinTableName");
            this.joinTableName = joinTableName;
            return this;
        }

        public Builder setJoinTableName(String joinTableName)
        {
            return setJoinTableName(PbOptional.of(joinTableName));
        }

        public PbOptional<String> getJoinColumnName()
        {
            return joinColumnName;
        }

        public Builder setJoinColumnName(PbOptional<String> joinColumnName)
        {
            checkNotNull(joinColumnName, "joinColumnName");
            this.joinColumnName = joinColumnName;
            return this;
        }

        public Builder setJoinColumnName(String joinColumnName)
        {
            return setJoinColumnName(PbOptional.of(joinColumnName));
        }

        public DbQueryConditionList getConditions()
        {
            return conditions;
        }

        public Builder setConditions(DbQueryConditionList conditions)
        {
            checkNotNull(conditions, "conditions");
            this.conditions = conditions;
            return this;
        }

        public PbOptional<String> getOrderByTableName()
        {
            return orderByTableName;
        }

        public Builder setOrderByTableName(PbOptional<String> orderByTableName)
        {
            checkNotNull(orderByTableName, "orderByTableName");
            this.orderByTableName = orderByTableName;
            return this;
        }

        public Builder setOrderByTableName(String orderByTableName)
        {
            return setOrderByTableName(PbOptional.of(orderByTableName));
        }

        public PbOptional<String> getOrderByColumnName()
        {
            return orderByColumnName;
        }

        public Builder setOrderByColumnName(PbOptional<String> orderByColumnName)
        {
            checkNotNull(orderByColumnName, "orderByColumnName");
            this.orderByColumnName = orderByColumnName;
            return this;
        }

        public Builder setOrderByColumnName(String orderByColumnName)
        {
            return setOrderByColumnName(PbOptional.of(orderByColumnName));
        }

        public Boolean getOrderByReverse()
        {
            return orderByReverse;
        }

        public Builder setOrderByReverse(Boolean orderByReverse)
        {
            checkNotNull(orderByReverse, "orderByReverse");
            this.orderByReverse = orderByReverse;
            return this;
        }

        public PbOptional<String> getGroupByTableName()
        {
            return groupByTableName;
        }

        public Builder setGroupByTableName(PbOptional<String> groupByTableName)
        {
            checkNotNull(groupByTableName, "groupByTableName");
            this.groupByTableName = groupByTableName;
            return this;
        }

        public Builder setGroupByTableName(String groupByTableName)
        {
            return setGroupByTableName(PbOptional.of(groupByTableName));
        }

        public PbOptional<String> getGroupByColumnName()
        {
            return groupByColumnName;
        }

        public Builder setGroupByColumnName(PbOptional<String> groupByColumnName)
        {
            checkNotNull(groupByColumnName, "groupByColumnName");
            this.groupByColumnName = groupByColumnName;
            return this;
        }

        public Builder setGroupByColumnName(String groupByColumnName)
        {
            return setGroupByColumnName(PbOptional.of(groupByColumnName));
        }

        public Boolean getDistinct()
        {
            return distinct;
        }

        public Builder setDistinct(Boolean distinct)
        {
            checkNotNull(distinct, "distinct");
            this.distinct = distinct;
            return this;
        }

        public PbOptional<Long> getLimit()
        {
            return limit;
        }

        /**
         * Passing PbOptional.empty() clears a limit set earlier; the same holds for every other
         * PbOptional setter.
         */
        public Builder setLimit(PbOptional<Long> limit)
        {
            checkNotNull(limit, "limit");
            this.limit = limit;
            return this;
        }

        public Builder setLimit(Long limit)
        {
            return setLimit(PbOptional.of(limit));
        }

        /**
         * Each call makes a new DbQueryOptions, so builds taken before and after a setter call are
         * separate objects and do not affect each other.
         */
        public DbQueryOptions build()
        {
            return new DbQueryOptions(this);
        }

        /**
         * Equivalent to build().store(); it saves keeping the built instance when only the stored
         * form is needed.
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Hashes the built value, so two builders with equal fields hash alike, but the hash
         * changes whenever a setter runs. A builder kept in a hash-based collection must not be
         * modified while it is there. Each call also builds a fresh instance, so the cached hash
         * in DbQueryOptions gives no saving here.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the options they would build are equal, even if they are
         * different objects.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            else if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Prints the stored form of a freshly built instance, the same text the built
         * DbQueryOptions would give.
         */
        @Override
        public String toString()
        {
            return build().toString();
        }

        private String tableName;
        /**
         * These defaults apply when a field is never set, or is absent from a restored store:
         * empty optionals, the empty condition list, and false for both flags.
         */
        private PbOptional<String> columnName = PbOptional.empty();
        private PbOptional<String> joinTableName = PbOptional.empty();
        private PbOptional<String> joinColumnName = PbOptional.empty();
        private DbQueryConditionList conditions = DbQueryConditionList.getEmptyInstance();
        private PbOptional<String> orderByTableName = PbOptional.empty();
        private PbOptional<String> orderByColumnName = PbOptional.empty();
        private Boolean orderByReverse = false;
        private PbOptional<String> groupByTableName = PbOptional.empty();
        private PbOptional<String> groupByColumnName = PbOptional.empty();
        private Boolean distinct = false;
        private PbOptional<Long> limit = PbOptional.empty();
    }

    /**
     * Store addresses of the scalar entries. store and restore both look up these strings, so
     * renaming one makes stores written earlier lose that entry on restore; for TABLE_NAME,
     * restore then throws.
     */
    private enum Values implements PbStoreField
    {
        TABLE_NAME("tableName"),
        COLUMN_NAME("columnName"),
        JOIN_TABLE_NAME("joinTableName"),
        JOIN_COLUMN_NAME("joinColumnName"),
        ORDER_BY_TABLE_NAME("orderByTableName"),
        ORDER_BY_COLUMN_NAME("orderByColumnName"),
        ORDER_BY_REVERSE("orderByReverse"),
        GROUP_BY_TABLE_NAME("groupByTableName"),
        GROUP_BY_COLUMN_NAME("groupByColumnName"),
        DISTINCT("distinct"),
        LIMIT("limit");

        public PbStoreAddress getAddress()
        {
            return address;
        }

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            // Each address string is turned into a PbStoreAddress once, when the enum constant is
            // initialized, and getAddress hands back that same object.
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Kept apart from Values because these addresses hold nested stores, written with setStore and
     * read with getStore, rather than plain values.
     */
    private enum Stores implements PbStoreField
    {
        CONDITIONS("conditions");

        public PbStoreAddress getAddress()
        {
            return address;
        }

        private Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }
}
