/*
 * Holds one immutable query condition (a combining type, an optional table, a column, an operator,
 * a list of string values and a text flag) and converts it to and from a PbStore. Instances are
 * created only through the nested Builder. Its restore reads each stored field and keeps the
 * builder default when a field is absent. The store and restore methods share store addresses
 * through the two private enums. newBuilder copies every field back into a Builder for changes.
 * The hash is computed once and cached in a mutable field that equals also consults.
 */
package de.galberex.db.query;

import com.google.common.primitives.Booleans;

import de.galberex.db.DbCondition;
import de.galberex.db.DbOperator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;

/**
 * Contains information about one single QueryCondition.
 * Multiple instances of DbQueryCondition can be combined, to build a list of conditions.
 */

public class DbQueryCondition {
    /**
     * Built from a fresh Builder, so it carries the builder defaults: AND, no table name, an empty
     * column name, EQUAL, an empty value list and valueIsText false.
     */
    private final static DbQueryCondition DEFAULT_INSTANCE = new DbQueryCondition(Builder.newInstance());

    private final DbCondition type;
    private final PbOptional<String> tableName;
    private final String columnName;
    private final DbOperator operator;
    private final PbStringList value;
    private final boolean valueIsText;

    public static DbQueryCondition getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so fields missing from the store take the same defaults as a
     * new Builder.
     */
    public static DbQueryCondition restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies each builder field by reference. The builder starts with non-null defaults and its
     * setters reject null, so every field here is non-null.
     */
    private DbQueryCondition(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.type = builder.type;
        this.tableName = builder.tableName;
        this.columnName = builder.columnName;
        this.operator = builder.operator;
        this.value = builder.value;
        this.valueIsText = builder.valueIsText;
    }

    public DbCondition getType() {
        return type;
    }

    public PbOptional<String> getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public DbOperator getOperator() {
        return operator;
    }

    public PbStringList getValue() {
        return value;
    }

    public boolean isValueIsText() {
        return valueIsText;
    }

    /**
     * Writes type and operator as their toString text, the column name as a plain value, the value
     * list as a nested store under the VALUE address and the flag as a boolean value. The table
     * name is written only when present, so an absent key in the store means no table.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), type.toString());

        if (tableName.isPresent()) {
            storeBuilder.setValue(Values.TABLE_NAME.getAddress(), tableName.get());
        }

        storeBuilder.setValue(Values.COLUMN_NAME.getAddress(), columnName);
        storeBuilder.setValue(Values.OPERATOR.getAddress(), operator.toString());
        storeBuilder.setStore(Stores.VALUE.getAddress(), value.store());
        storeBuilder.setValueBool(Values.VALUE_IS_TEXT.getAddress(), valueIsText);
        return storeBuilder.build();
    }

    /**
     * Returns a Builder preloaded with this condition's fields; changing it leaves this instance
     * untouched because build creates a new object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computes the usual 31-multiplier combination of all six fields and caches it in hash;
     * the cached value stays valid because every field is final.
     */
    @Override
    public int hashCode() {
        int result = hash;

        // A computed result of exactly 0 looks the same as "not yet computed", so such a condition
        // recomputes its hash on every call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + tableName.hashCode();
            result = prime * result + columnName.hashCode();
            result = prime * result + operator.hashCode();
            result = prime * result + value.hashCode();
            result = prime * result + Booleans.hashCode(valueIsText);
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DbQueryCondition)) {
            return false;
        }

        final DbQueryCondition other = (DbQueryCondition) obj;

        // Uses the cached hashes as a quick rejection only when both sides have already computed
        // theirs; otherwise the field-by-field comparison below decides alone.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!type.equals(other.type)) {
            return false;
        }

        if (!tableName.equals(other.tableName)) {
            return false;
        }

        if (!columnName.equals(other.columnName)) {
            return false;
        }

        if (!operator.equals(other.operator)) {
            return false;
        }

        if (!value.equals(other.value)) {
            return false;
        }

        if (this.valueIsText != other.valueIsText) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the PbStore form, so the text shows exactly the fields store writes, with no
        // table entry when none is set.
        return store().toString();
    }

    /**
     * Mutable companion that starts from defaults or from a copy and checks each setter argument
     * against null, returning itself for chaining. build may be called repeatedly; each call
     * yields a new immutable condition from the current fields.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final DbQueryCondition source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and overrides only fields found in the store. Type and operator go
         * through fromString on the stored text; when that yields nothing, the default AND or
         * EQUAL stays. The value list is rebuilt from its nested store with PbStringList.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<DbCondition> type = DbCondition.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            final PbOptional<String> tableName = store.getValue(Values.TABLE_NAME.getAddress());
            if (tableName.isPresent()) {
                // Passes the optional itself, using the PbOptional overload rather than unwrapping
                // it.
                builder.setTableName(tableName);
            }

            final PbOptional<String> columnName = store.getValue(Values.COLUMN_NAME.getAddress());
            if (columnName.isPresent()) {
                builder.setColumnName(columnName.get());
            }

            final PbOptional<DbOperator> operator = DbOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
            if (operator.isPresent()) {
                builder.setOperator(operator.get());
            }

            final PbOptional<PbStore> value = store.getStore(Stores.VALUE.getAddress());
            if (value.isPresent()) {
                builder.setValue(PbStringList.restore(value.get()));
            }

            final PbOptional<Boolean> valueIsText = store.getValueBool(Values.VALUE_IS_TEXT.getAddress());
            if (valueIsText.isPresent()) {
                builder.setValueIsText(valueIsText.get());
            }

            return builder;
        }

        private DbCondition type;
        private PbOptional<String> tableName;
        private String columnName;
        private DbOperator operator;
        private PbStringList value;
        private boolean valueIsText;

        /**
         * These defaults are what restore falls back to for missing fields and what
         * DEFAULT_INSTANCE holds.
         */
        private Builder() {
            this.type = DbCondition.AND;
            this.tableName = PbOptional.empty();
            this.columnName = "";
            this.operator = DbOperator.EQUAL;
            this.value = PbStringList.getEmptyInstance();
            this.valueIsText = false;
        }

        private Builder(final DbQueryCondition source) {
            PbArguments.checkNotNull(source, "source");

            this.type = source.type;
            this.tableName = source.tableName;
            this.columnName = source.columnName;
            this.operator = source.operator;
            this.value = source.value;
            this.valueIsText = source.valueIsText;
        }

        public DbCondition getType() {
            return type;
        }

        public Builder setType(final DbCondition type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public PbOptional<String> getTableName() {
            return tableName;
        }

        public Builder setTableName(final PbOptional<String> tableName) {
            PbArguments.checkNotNull(tableName, "tableName");
            this.tableName = tableName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of. To clear the table name, pass PbOptional.empty() to
         * the other overload.
         */
        public Builder setTableName(final String tableName) {
            return setTableName(PbOptional.of(tableName));
        }

        public String getColumnName() {
            return columnName;
        }

        public Builder setColumnName(final String columnName) {
            PbArguments.checkNotNull(columnName, "columnName");
            this.columnName = columnName;
            return this;
        }

        public DbOperator getOperator() {
            return operator;
        }

        public Builder setOperator(final DbOperator operator) {
            PbArguments.checkNotNull(operator, "operator");
            this.operator = operator;
            return this;
        }

        public PbStringList getValue() {
            return value;
        }

        public Builder setValue(final PbStringList value) {
            PbArguments.checkNotNull(value, "value");
            this.value = value;
            return this;
        }

        /**
         * Replaces the whole list with a one-element list, for example setValue("5") gives a list
         * holding just "5"; use the PbStringList overload to set several values.
         */
        public Builder setValue(final String value) {
            PbArguments.checkNotNull(value, "value");
            this.value = PbStringList.of(value);
            return this;
        }

        public boolean isValueIsText() {
            return valueIsText;
        }

        public Builder setValueIsText(final boolean valueIsText) {
            PbArguments.checkNotNull(valueIsText, "valueIsText");
            this.valueIsText = valueIsText;
            return this;
        }

        public DbQueryCondition build() {
            return new DbQueryCondition(this);
        }

        /**
         * Builds a temporary condition to serialize, so the output equals what build().store()
         * gives for the current fields.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Hash and equality follow the current field contents by building a temporary condition.
         * Any setter call can therefore change a Builder's hash, so a Builder must not be modified
         * while it sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses of the scalar fields, used by both store and restore. Changing a string here
     * changes the stored key, so stores written with the old key no longer yield that field.
     */
    private enum Values implements PbStoreField {
        TYPE("type"),
        TABLE_NAME("tableName"),
        COLUMN_NAME("columnName"),
        OPERATOR("operator"),
        VALUE_IS_TEXT("valueIsText"),
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Address of the nested store holding the value list, kept apart from Values because it is
     * written with setStore rather than setValue.
     */
    private enum Stores implements PbStoreField {
        VALUE("value"),
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Cached hash code, where 0 means not yet computed. It is written without synchronization, so
     * concurrent first calls may each compute it and store the same value.
     */
    private int hash;
}
