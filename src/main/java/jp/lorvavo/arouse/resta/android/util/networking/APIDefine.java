/*
 * Collects the server's endpoint paths as constants, and APIClient puts BASE_URL in front of each
 * one. A path containing %s is a template that needs an identifier put in its place, for example
 * with String.format: MEMBERSCARD_DETAIL with 12 gives /member/detail/12. The WEB_ entries are
 * complete URLs built from BASE_URL when the interface is initialised, not paths. REGISTER_EMAIL
 * and UPDATE_EMAIL hold the same path.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

public interface APIDefine {
    /**
     * Read once from the resta.baseUrl system property, with a built-in default when it is unset.
     * The default has no trailing slash, so every path starts with one.
     */
    String BASE_URL             = System.getProperty("resta.baseUrl", "https://api.loyalty-service.example");

    /** アプリ起動 */
    String LAUNCH               = "/appli/launch";
    /** アプリ再開 */
    String RESUME               = "/appli/resume";
    /** マイページ */
    String MY_PAGE              = "/user/mypage";
    /** 会員証追加 */
    String MEMBERSCARD_ADD      = "/member/add";
    /** 会員証詳細 */
    String MEMBERSCARD_DETAIL   = "/member/detail/%s";
    /** 会員証変更 */
    String MEMBERSCARD_UPDATE   = "/member/update";
    /** 会員証利用規約 */
    String MEMBERSCARD_TERMS    = "/member/term/%s";
    /** ユーザ登録 */
    String REGIST               = "/user/regist";
    /** ログイン */
    String LOGIN                = "/user/login";
    /** ユーザ設定 */
    String SETTINGS             = "/user/setting";
    /** ユーザ設定更新 */
    String USER_UPDATE          = "/user/update";
    /** パスワード更新 */
    String UPDATE_PASSWORD      = "/user/password";
    /** 登録用仮メールアドレス送信 */
    String REGISTER_EMAIL       = "/user/email/send";
    /** メールアドレス変更 */
    String UPDATE_EMAIL         = "/user/email/send";
    /** リワード広告一覧 */
    String REWARD_LIST          = "/reward/ads";

    /** お知らせ一覧 */
    String INFORMATION_LIST         = "/info/lists";
    /** 店舗お知らせ詳細 */
    String INFORMATION_SHOP_DETAIL  = "/info/detail/shop/%s";
    /** アプリお知らせ詳細 */
    String INFORMATION_APP_DETAIL   = "/info/detail/app/%s";

    /** ポイント交換 */
    String POINT_EXCHANGE       = "/point/exchange";
    /** ポイント活動履歴 */
    String POINT_HISTORY        = "/point/history";

    /**
     * Stamp and coupon endpoints. Those ending in %s take one identifier in the path.
     */
    String STAMP_GET            = "/stamp/get";
    String STAMP_GET_HISTORY    = "/stamp/history/%s";
    String COUPON_OWNED         = "/coupon/owned";
    String COUPON_GET           = "/coupon/get";
    String COUPON_USE           = "/coupon/uses/%s";
    String COUPON_HISTORY       = "/coupon/history/%s";

    /** 店舗一覧 */
    String SHOP_LIST            = "/shop/lists";
    /** 店舗詳細 */
    String SHOP_DETAIL          = "/shop/detail/%s";
    /** 店舗検索 */
    String SHOP_SEARCH          = "/shop/search";

    /** 会員証お知らせ詳細 */
    String CARD_NOTIFICATION    = "/card/notice/%s";
    /** 会員証詳細 */
    String CARD_DETAIL          = "/card/detail/%s";
    /** 会員証利用規約 */
    String CARD_TERMS           = "/card/term/%s";
    /** 会員証一覧 */
    String CARD_LIST            = "/card/lists";

    /** WEBお問い合わせページ */
    String WEB_INQUIRY          = BASE_URL.concat("/page/contact");
    /** WEB利用規約ページ */
    String WEB_TERMS            = BASE_URL.concat("/page/terms");
    /** WEBプライバシーポリシーページ */
    String WEB_PRIVACY          = BASE_URL.concat("/page/privacy");
}
