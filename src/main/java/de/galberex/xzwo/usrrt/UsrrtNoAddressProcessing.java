/*
 * Enum of what routing does when no forwarding address exists: keep using the existing Request-URI
 * or remove it. Each constant carries a fixed external string, which toString returns and
 * fromString matches exactly and case-sensitively against all constants. An unknown string gives
 * an empty result, and the PbOptional overload maps an absent input to empty.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * ルーティングでコール転送先のアドレスが存在しない場合の動作を表す列挙型です。
 */
public enum UsrrtNoAddressProcessing
{
    /** 引き続きRequest-URIを使用する */
    USE_EXISTING("USRRT_NO_ADDRESS_PROCESSING_USE_EXISTING"),

    /** 発呼設定を無視してRequest-URIを削除する */
    REMOVE_EXISTING("USRRT_NO_ADDRESS_PROCESSING_REMOVE_EXISTING");

    /**
     * 列挙値を生成します。
     */
    private UsrrtNoAddressProcessing(String name)
    {
        this.name = name;
    }

    /**
     * 文字列表現を返します。
     */
    @Override
    public String toString()
    {
        // Returns the external string, not the constant name, and fromString compares only against
        // this.
        return (name);
    }

    /**
     * 文字列からオブジェクトを生成します。<br>
     * nullの場合はNullpointerexceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使う文字列。
     *
     * @return UsrrtNoAddressProcessingオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtNoAddressProcessing> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // The search is linear over both constants. For example,
        // "USRRT_NO_ADDRESS_PROCESSING_USE_EXISTING" gives USE_EXISTING, while "USE_EXISTING"
        // gives empty because the comparison uses the external string.
        for (UsrrtNoAddressProcessing e : UsrrtNoAddressProcessing.values()) {
            if (e.toString().equals(value)) {
                return PbOptional.of(e);
            }
        }

        return PbOptional.empty();
    }

    /**
     * 文字列から{@link UsrrtNoAddressProcessing}を生成します。<br>
     * optionalがnullの場合はNullPointerExceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使うoptionalとしての文字列。
     *
     * @return UsrrtNoAddressProcessingオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtNoAddressProcessing> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        // An absent value gives empty without raising an error; a null optional is rejected by the
        // check above.
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();

    }

    /** 文字列表現 */
    private final String name;

}
