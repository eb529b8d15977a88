/*
 * Holds the server base URL, the app's local folders, and one public static String per server
 * endpoint. setBaseUrl fills the endpoints when the class loads and again each time it is called.
 * It uses reflection over the declared fields of this class and of Constants, and writes every
 * non-final static String whose name ends in Url or _URL, except the outside-service names. Adding
 * an endpoint therefore needs only a new field with such a name. The outside services are set
 * separately by setServicesUrl. The folder paths are computed once at load from
 * MyApplication.appContext.
 */
package com.quateza.utils;

import android.content.Context;
import android.os.Environment;

import com.quateza.dsmobleps.BuildConfig;
import com.quateza.dsmobleps.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 服务器地址与本地目录。
 * Every endpoint field below is {@code baseUrl + "api.php?map=<fieldName>"}; those the callers
 * follow with the stored session end with {@code &plum_session_api=}. baseUrl is a setting: the
 * system property dsmobleps.baseUrl, else BuildConfig.baseUrl, and setBaseUrl re-points every
 * endpoint (Constants.VERIFY_DEPOSIT_URL too) at run time.
 */
public class AppConfig {

    /**
     * Assigned at the start of setBaseUrl, before any endpoint is rewritten. The nested call that
     * Constants makes while loading reads it from here.
     */
    public static String baseUrl;

    /** Extra query parameters some callers put before the session. */
    public static final String commonParams = "&platform=android&version=" + BuildConfig.versionName;

    // 本地目录，都在应用自己的存储下，以 / 结尾
    public static final String appDir = storageRoot() + "/shuayu/";
    /**
     * All four folders are fixed when this class loads. If MyApplication.appContext is still null
     * at that point, they sit under the shared external storage root instead of the app's own
     * folder.
     */
    public static final String appDirPath = appDir + "photo/";
    public static final String pictureDir = appDir + "picture/";
    public static final String cameraDir = appDir + "camera/";
    public static final String imageDir = appDir + "image/";

    /** URL fields that are not endpoints of the app's server. */
    private static final Set<String> SERVICES = new HashSet<>(Arrays.asList("baseUrl", "weixinApiUrl", "mobilePosUrl", "gatewayUrl"));

    /** Endpoints the callers follow with other parameters, not with the session. */
    private static final Set<String> WITHOUT_SESSION = new HashSet<>(Arrays.asList(
            "forgetPasswordUrl",
            "identityTableUrl",
            "loginCodeUrl",
            "loginSendCodeUrl",
            "loginUrl",
            "registerUrl",
            "sendCodeUrl",
            "upAgentOrderQueryUrl",
            "wchatGetAccountUrl",
            "wchatLoginUrl",
            "wchatSendCodeUrl"));

    // 需要 session 的接口
    public static String APPLY_POS_URL;
    /**
     * The field name itself becomes the map value of the request, so renaming a field changes
     * which endpoint it reaches. For example, with base "B/" this field becomes
     * B/api.php?map=POS_INFO_URL followed by the session parameter.
     */
    public static String POS_INFO_URL;
    public static String addCardMsgUrl;
    public static String addInvoiceUrl;
    public static String authBankInfoUrl;
    public static String authBankListUrl;
    public static String authCardBranchUrl;
    public static String authCardProvincesUrl;
    public static String authCompanyAuthUrl;
    public static String authNameUrl;
    public static String authorizationLoginUrl;
    public static String beforeLoginUrl;
    public static String bindDianDeviceUrl;
    public static String bindListPlainUrl;
    public static String businessArticleDetailUrl;
    public static String businessArticleListUrl;
    public static String cardApplyUrl;
    public static String checkBindStatusUrl;
    public static String companyAuthStepOneUrl;
    public static String companyAuthStepTwoUrl;
    public static String companyBankListUrl;
    public static String completeSharePosterUrl;
    public static String confirmPayUrl;
    public static String confirmPaymentUrl;
    public static String createPayOrderUrl;
    public static String creditCardSendCodeUrl;
    public static String depositManagementUrl;
    public static String depositPageUrl;
    public static String depositStatusUrl;
    public static String deviceBuyOnlineUrl;
    public static String deviceChooseBuyWayUrl;
    public static String deviceConfirmPaymentUrl;
    public static String deviceConfirmReceiptUrl;
    public static String deviceOrderListUrl;
    public static String devicePaymentMethodUrl;
    public static String devicePaymentOrderListUrl;
    public static String deviceRequestListNewUrl;
    public static String evaluationArticleUrl;
    public static String evaluationHistoryUrl;
    public static String evaluationIndexUrl;
    public static String evaluationLateUrl;
    public static String evaluationPayUrl;
    public static String evaluationSeeResultUrl;
    public static String evaluationShareUrl;
    public static String evaluationSubmitUrl;
    public static String facePaySetUrl;
    public static String flashBindMobileUrl;
    public static String flashCreateOrderUrl;
    public static String flashCreateRegisterInfoUrl;
    public static String flashGetAreaUrl;
    public static String flashGetShopCodeUrl;
    public static String flashRegisterNoticeUrl;
    public static String historyEvaluationUrl;
    public static String imgUploadNewUrl;
    public static String imgUploadUrl;
    public static String indexBootImageNewUrl;
    public static String indexContactUrl;
    public static String indexIconUrl;
    public static String indexPopupUrl;
    public static String indexPopupWindowUrl;
    public static String indexSendCodeSmsUrl;
    public static String indexSetVoiceControlUrl;
    public static String indexTabShowUrl;
    public static String judgeAppUrl;
    public static String loginPasswordUrl;
    public static String m2MposListUrl;
    public static String memberChangeAccountSendCodeUrl;
    public static String memberDoChangeAccountUrl;
    public static String merCityListUrl;
    public static String nfc2CreateOrderUrl;
    public static String nfc2DoPayUrl;
    public static String nfc2RegisterAreaUrl;
    public static String obtainIndexUrl;
    public static String obtainVerifyUrl;
    public static String orderErrorMessageLogUrl;
    public static String paySuccessImgUrl;
    public static String personalInfoUrl;
    public static String personalUrl;
    public static String pospActivateTagUrl;
    public static String pospAllowPayAreaScanUrl;
    public static String pospCardListUrl;
    public static String pospCheckChannelRegisterUrl;
    public static String pospCheckLabelCardUrl;
    public static String pospCreateOrderScanUrl;
    public static String pospDelCardUrl;
    public static String pospGetMsgUrl;
    public static String pospGetShopScanUrl;
    public static String pospLabelCardListUrl;
    public static String pospPayOrderQuickUrl;
    public static String pospQueryAreaUrl;
    public static String pospQueryMccUrl;
    public static String pospQueryShopListUrl;
    public static String pospQueryTagUrl;
    public static String pospRegisterChannelUrl;
    public static String pospShopCategoryScanUrl;
    public static String pospUpQuotaUrl;
    public static String profitDrawUrl;
    public static String profitShareMoneyLayoutUrl;
    public static String promotionAddShareNumUrl;
    public static String promotionDisplayUrl;
    public static String promotionListUrl;
    public static String querySubmitUrl;
    public static String realAuthSubmitAltUrl;
    public static String receiveDepositReturnUrl;
    public static String receiveSuccessUrl;
    public static String receiveUpExplainUrl;
    public static String receiveUpNewUrl;
    public static String receiveUpSeeUrl;
    public static String receiveUpSuccessUrl;
    public static String receiveUpUrl;
    public static String recordBindBankUrl;
    public static String recordBindListAltUrl;
    public static String recordDeleteCardUrl;
    public static String recordMessageUrl;
    public static String recordNoticeUrl;
    public static String recordSavingsCardUrl;
    public static String recordSetNoticeUrl;
    public static String recordTransactionUrl;
    public static String reportResultUrl;
    public static String scPlanRemindConfirmUrl;
    public static String scanCompanyEwmUrl;
    public static String scanCreateEwmUrl;
    public static String scanFaceTypeUrl;
    public static String scanUserUrl;
    public static String shopCategoryUrl;
    public static String synchronizeWechatUrl;
    public static String typeTransactionUrl;
    public static String userAuthInfoUrl;
    public static String userBuyDeviceUrl;
    public static String userChangePasswordUrl;
    public static String userChangeSavingsCardUrl;
    public static String userCustomerManagerUrl;
    public static String userFeedbackUrl;
    public static String userLoginOutUrl;
    public static String userMultyShareUrl;
    public static String userNetworkListUrl;
    public static String userNetworkStatisticsUrl;
    public static String userOnlineServiceUrl;
    public static String userPerfectPasswordUrl;
    public static String userPersonIconUrl;
    public static String userProfitLogUrl;
    public static String userProfitPageUrl;
    public static String userScoresUrl;
    public static String userShareListUrl;
    public static String userShareNumberUrl;
    public static String userShareUrl;
    public static String userUpgradeImgUrl;
    public static String userUpgradeOrderUrl;
    public static String userUpgradeQueryUrl;
    public static String userUpgradeUrl;
    public static String userVipCenterUrl;
    public static String userWchatGetNickUrl;
    public static String userWchatSetNickUrl;
    public static String vipUserShareUrl;
    public static String wchatAccountIsBindUrl;
    public static String wchatBindUrl;
    public static String wchatUnbindUrl;
    public static String wechatPublicUrl;

    // 不带 session 的接口
    public static String forgetPasswordUrl;
    /**
     * These fields get no session suffix only because their names are listed in WITHOUT_SESSION. A
     * field added here without adding its name there gets the suffix like any other.
     */
    public static String identityTableUrl;
    public static String loginCodeUrl;
    public static String loginSendCodeUrl;
    public static String loginUrl;
    public static String registerUrl;
    public static String sendCodeUrl;
    public static String upAgentOrderQueryUrl;
    public static String wchatGetAccountUrl;
    public static String wchatLoginUrl;
    public static String wchatSendCodeUrl;

    // Outside services the screens call by their own hosts (WeChat sign-in, the mobile-POS
    // service, the home gateway). setServicesUrl points them elsewhere (the server replacement).
    public static String weixinApiUrl;
    /**
     * SERVICES excludes these three from setBaseUrl, so changing the base URL never moves them;
     * only setServicesUrl writes them.
     */
    public static String mobilePosUrl;
    public static String gatewayUrl;

    static {
        // Static initializers run in textual order. This block must stay below SERVICES,
        // WITHOUT_SESSION and the folder fields, because setBaseUrl reads the two sets and would
        // find them null if it ran earlier.
        setBaseUrl(System.getProperty("dsmobleps.baseUrl", BuildConfig.baseUrl));
        // When the property is unset, getProperty returns null and the three services keep their
        // own hosts.
        setServicesUrl(System.getProperty("dsmobleps.servicesUrl"));
    }

    /** Points the outside services at url (ending with '/'), or back at their own hosts for null. */
    public static void setServicesUrl(String url) {
        // One url replaces all three hosts at once. For example, setServicesUrl("S/") makes each
        // of them "S/", and a later setServicesUrl(null) restores each default.
        weixinApiUrl = url != null ? url : "https://api.weixin.qq.com/";
        mobilePosUrl = url != null ? url : "https://mobilepos.95516.com/";
        gatewayUrl = url != null ? url : "https://gateway.example/";
    }

    /**
     * Points every endpoint at the server under url, which ends with '/'.
     */
    public static void setBaseUrl(String url) {
        // Field.set on a static field initializes that field's class. So the first pass loads
        // Constants, whose static block calls setBaseUrl again with baseUrl. Assigning baseUrl
        // before the loop is what gives that nested call the same url.
        baseUrl = url;
        try {
            // Only these two classes are scanned. An endpoint field declared in any other class is
            // never filled.
            for (Class<?> holder : new Class<?>[]{AppConfig.class, Constants.class}) {
                for (Field field : holder.getDeclaredFields()) {
                    String name = field.getName();
                    int modifiers = field.getModifiers();
                    // Each condition removes a group of fields. Static and non-final excludes the
                    // folder paths, commonParams and the two name sets. The String type excludes
                    // other fields. The name suffix, together with SERVICES, leaves only
                    // endpoints.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class
                            && (name.endsWith("Url") || name.endsWith("_URL")) && !SERVICES.contains(name)) {
                        // Example: base "B/" and name loginUrl give B/api.php?map=loginUrl with
                        // nothing after it, because loginUrl is in WITHOUT_SESSION.
                        String session = WITHOUT_SESSION.contains(name) ? "" : "&plum_session_api=";
                        // Fields are overwritten in place, so each call moves every endpoint to
                        // the new url. A null url yields strings that start with "null", because
                        // of Java string concatenation.
                        field.set(null, url + "api.php?map=" + name + session);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Turns the checked reflection error into an unchecked one, so callers of setBaseUrl
            // need no try block. When this happens during class loading, it aborts initialization.
            throw new IllegalStateException(e);
        }
    }

    private static String storageRoot() {
        // Uses the shared external storage root when there is no context yet, or when
        // getExternalFilesDir returns null because the app-specific folder is unavailable.
        Context context = MyApplication.appContext;
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return (dir != null ? dir : Environment.getExternalStorageDirectory()).getPath();
    }
}
