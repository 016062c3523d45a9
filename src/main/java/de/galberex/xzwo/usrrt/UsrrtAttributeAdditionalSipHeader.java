/*
 * Immutable value holding one additional SIP header entry: a required header name and an optional
 * line value. Objects are made only through the nested Builder, either from a name via
 * newInstance, from an existing object via copyOf or newBuilder, or from a PbStore via restore.
 * store() writes the fields under the fixed addresses in Values, and Builder.restore reads them
 * back from the same addresses. This makes store and restore a round trip. The builder's equals,
 * hashCode, toString and store all build a temporary object and delegate to it, so a builder and
 * its built object compare and print alike.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * 追加SIPヘッダーを表すイミュータブルオブジェクトです。
 */
public class UsrrtAttributeAdditionalSipHeader
{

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
     * @throws PbRestorationException
     *             {@link PbStore}からオブジェクトの復元に失敗した場合
     */
    public static UsrrtAttributeAdditionalSipHeader restore(PbStore store)
            throws PbRestorationException
    {

        // Any PbRestorationException comes from Builder.restore, which throws when the name
        // address is absent; a missing line simply leaves the line empty.
        return (Builder.restore(store).build());
    }

    /**
     * USRRTオブジェクトを初期化します。
     *
     * @param builder
     *            USRRTを初期化するビルダー
     */
    private UsrrtAttributeAdditionalSipHeader(Builder builder)
    {

        super();
        // Only Builder.build calls this, passing itself, so the check guards direct misuse; the
        // builder's current field values are captured here and later builder changes do not reach
        // this object.
        PbArguments.checkNotNull(builder, "builder");
        line = builder.line;
        name = builder.name;
    }

    /**
     * USRRTの行番号を取得します。
     *
     * @return USRRTの行番号を返します。
     */
    public PbOptional<String> getLine()
    {

        // Returns the held PbOptional itself, which is empty when no line was set or restored.
        return line;
    }

    /**
     * SIPヘッダー名を取得します。
     *
     * @return SIPヘッダー名を返します。
     */
    public String getName()
    {

        return name;
    }

    /**
     * オブジェクトを{@link PbStore}に保存します。
     *
     * @return オブジェクトを保存した{@link PbStore}を返します。
     */
    public PbStore store()
    {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The line is written only when present, so an absent line leaves no address in the store
        // and restore reads it back as empty.
        if (line.isPresent()) {
            storeBuilder.setValue(Values.LINE.getAddress(), line.get());
        }
        // The name is written on every call because Builder.restore rejects a store that lacks it.
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        return (storeBuilder.build());
    }

    /**
     * オブジェクトと同じ状態を持つビルダーを生成します。
     *
     * @return オブジェクトと同じ状態を持つビルダーを返します。
     */
    public Builder newBuilder()
    {

        // The builder starts with this object's field references; setting values on it creates new
        // objects on build and leaves this one unchanged.
        return (Builder.copyOf(this));
    }

    /**
     * ハッシュ値を生成します。
     */
    @Override
    public int hashCode()
    {

        // Zero means the hash is not yet cached. With line hash L and name hash N the result is 31
        // * (31 * 1 + L) + N. A result that really is zero is recomputed on each call, which gives
        // the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + line.hashCode();
            result = prime * result + name.hashCode();
            hash = result;
        }
        return (result);
    }

    /**
     * オブジェクトが等しいかを判定します。
     */
    @Override
    public boolean equals(Object obj)
    {

        if (this == obj) {
            return (true);
        }
        if (!(obj instanceof UsrrtAttributeAdditionalSipHeader)) {
            return (false);
        }
        UsrrtAttributeAdditionalSipHeader other = (UsrrtAttributeAdditionalSipHeader) obj;
        // Only hashes that are already cached on both sides are compared, and unequal values prove
        // unequal fields because both come from the same fields; otherwise the field checks below
        // decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return (false);
        }
        // PbOptional equality decides the line, so an empty line and a present line are never
        // equal.
        if (!line.equals(other.line)) {
            return (false);
        }
        if (!name.equals(other.name)) {
            return (false);
        }
        return (true);
    }

    /**
     * オブジェクトの文字列表現を返します。
     */
    @Override
    public String toString()
    {

        // The text is the PbStore form, so it shows the same addresses and values that store()
        // writes.
        return (store().toString());
    }

    /** USRRTの行番号 */
    private final PbOptional<String> line;

    /** SIPヘッダー名 */
    private final String name;

    /** キャッシュするハッシュ値 */
    private int hash;

    /**
     * USRRTオブジェクトを生成するビルダークラスです。
     */
    public static final class Builder
    {

        /**
         * USRRTオブジェクトを生成するビルダーを生成します。
         *
         * @param name
         *            SIPヘッダー名
         *
         * @return 生成したビルダーを返します。
         */
        public static Builder newInstance(String name)
        {

            // The line starts as the empty optional from the field initializer; setLine fills it
            // in.
            return (new Builder(name));
        }

        /**
         * USRRTオブジェクトを生成するビルダーを生成します。
         *
         * @param source
         *            ビルダーの初期値を保持するUSRRT
         *
         * @return 生成したビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public static Builder copyOf(UsrrtAttributeAdditionalSipHeader source)
        {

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
         * @throws PbRestorationException
         *             {@link PbStore}からオブジェクトの復元に失敗した場合
         */
        public static Builder restore(PbStore store)
                throws PbRestorationException
        {

            // The name is read first because a builder cannot be created without one; a store
            // lacking it raises a PbRestorationException that reports the name address.
            PbArguments.checkNotNull(store, "store");
            PbOptional<String> name = store.getValue(Values.NAME
                    .getAddress());
            if (!name.isPresent()) {
                throw (PbRestorationException
                        .newMissingAddressInstance(Values.NAME
                                .getAddress()));
            }
            Builder builder = newInstance(name.get());
            PbOptional<String> line = store.getValue(Values.LINE
                    .getAddress());
            // A store without a line address leaves the builder's empty default in place.
            if (line.isPresent()) {
                builder.setLine(line);
            }
            return (builder);
        }

        /**
         * メッセージビルダーを生成します。
         *
         * @param name
         *            SIPヘッダー名
         */
        private Builder(String name)
        {

            super();
            // Only the name is assigned, so line keeps its initializer value of empty.
            this.name = name;
        }

        /**
         * USRRTオブジェクトを生成するビルダーを生成します。
         *
         * @param source
         *            ビルダーの初期値を保持するUSRRT
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        private Builder(UsrrtAttributeAdditionalSipHeader source)
        {

            super();
            PbArguments.checkNotNull(source, "source");
            // The references are copied as they stand, so the builder begins equal to the source
            // object.
            line = source.line;
            name = source.name;
        }

        /**
         * USRRTの行番号を取得します。
         *
         * @return 行番号を返します。
         */
        public PbOptional<String> getLine()
        {

            return (line);
        }

        /**
         * USRRTの行番号を設定します。
         *
         * @param line
         *            USRRTの行番号
         *
         * @return 自身のビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public Builder setLine(PbOptional<String> line)
        {

            PbArguments.checkNotNull(line, "line");
            this.line = line;
            return (this);
        }

        /**
         * USRRTの行番号を設定します。
         *
         * @param line
         *            USRRTの行番号
         *
         * @return 自身のビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public Builder setLine(String line)
        {

            // Wraps the text in a present optional. To clear the line, pass an empty PbOptional to
            // the other overload.
            return (setLine(PbOptional.of(line)));
        }

        /**
         * SIPヘッダー名を取得します。
         *
         * @return SIPヘッダー名を返します。
         */
        public String getName()
        {

            return (name);
        }

        /**
         * SIPヘッダー名を設定します。
         *
         * @param name
         *            SIPヘッダー名
         *
         * @return 自身のビルダーを返します。
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        public Builder setName(String name)
        {

            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return (this);
        }

        /**
         * USRRTオブジェクトを生成します。
         *
         * @return 生成したUSRRTオブジェクトを返します。
         */
        public UsrrtAttributeAdditionalSipHeader build()
        {

            // Each call creates a new object from the current values, so the builder stays usable
            // after build and later builds reflect later changes.
            return (new UsrrtAttributeAdditionalSipHeader(this));
        }

        /**
         * ビルダーを{@link PbStore}に保存します。
         *
         * @return オブジェクトを保存した{@link PbStore}を返します。
         */
        public PbStore store()
        {

            // Builds a temporary object on each call, so the stored form matches what build()
            // would produce now.
            return (build().store());
        }

        /**
         * ハッシュ値を生成します。
         */
        @Override
        public int hashCode()
        {

            // Goes through build so that builders with equal values hash alike, consistent with
            // equals below.
            return (build().hashCode());
        }

        /**
         * ビルダーが等しいかを判定します。
         */
        @Override
        public boolean equals(Object obj)
        {

            if (this == obj) {
                return (true);
            }
            if (!(obj instanceof Builder)) {
                return (false);
            }
            Builder other = (Builder) obj;
            // Two builders are equal when the objects they would build are equal, that is, when
            // both name and line match.
            return (build().equals(other.build()));
        }

        /**
         * ビルダーの文字列表現を返します。
         */
        @Override
        public String toString()
        {

            // Uses the built object's text, which is the PbStore form.
            return (build().toString());
        }

        /** USRRTの行番号 */
        private PbOptional<String> line = PbOptional.empty();

        /** SIPヘッダー名 */
        private String name;
    }

    /**
     * {@link PbStore}の値を設定するアドレスを定義する列挙クラスです。
     */
    private enum Values
        implements PbStoreField
    {

        /**
         * USRRTの行番号
         */
        LINE("line"),

        /**
         * SIPヘッダー名
         */
        NAME("name");

        /**
         * 列挙値を生成します。
         *
         * @param address
         *            {@link PbStore}の値を設定するアドレス
         *
         * @throws NullPointerException
         *             引数にnullが指定された場合
         */
        private Values(String address)
        {

            // The address strings are the keys inside the PbStore; renaming one would stop restore
            // from reading stores written before the change.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * アドレスを取得します。
         */
        @Override
        public PbStoreAddress getAddress()
        {

            return (address);
        }

        /** {@link PbStore}の値を設定するアドレス */
        private final PbStoreAddress address;
    }
}
