/*
 * Enum of what routing does when no matching record is found: abort, ignore or continue. Each
 * constant carries a fixed external string, which toString returns and fromString matches exactly
 * and case-sensitively by scanning all constants. Unknown input gives an empty result, and the
 * PbOptional overload passes present values on and maps absent ones to empty.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * ルーティングで該当するレコードが無い場合の動作を表す列挙型です。
 */
public enum UsrrtNoUserRouteResult
{
    /** 呼処理を切断する */
    ABORT("USRRT_NO_USER_ROUTE_RESULT_ABORT"),

    /** ルーティング処理を続行しない */
    IGNORE("USRRT_NO_USER_ROUTE_RESULT_IGNORE"),

    /** ルーティング処理を続行する */
    CONTINUE("USRRT_NO_USER_ROUTE_RESULT_CONTINUE");

    /**
     * 列挙値を生成します。
     */
    private UsrrtNoUserRouteResult(String name)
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
     * @return UsrrtNoUserRouteResultオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtNoUserRouteResult> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // The search is linear over the three constants. For example,
        // "USRRT_NO_USER_ROUTE_RESULT_ABORT" gives ABORT, whereas "abort" or "ABORT" gives empty,
        // since the match is exact on the external string.
        for (UsrrtNoUserRouteResult e : UsrrtNoUserRouteResult.values()) {
            if (e.toString().equals(value)) {
                return PbOptional.of(e);
            }
        }
        return PbOptional.empty();
    }

    /**
     * 文字列から{@link UsrrtNoUserRouteResult}を生成します。<br>
     * optionalがnullの場合はNullPointerExceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使うoptionalとしての文字列。
     *
     * @return UsrrtNoUserRouteResultオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtNoUserRouteResult> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        // An absent value gives empty without raising an error; only a null optional is rejected.
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();
    }

    /** 文字列表現 */
    private final String name;

}
