/*
 * Builds the request URLs for the account service: device init, two-step mobile registration,
 * password setting, token checks, logout, password login, the registration page and ticket-based
 * single sign-on. Most builders join key=value pairs into a plain string and AES-encrypt it
 * through StringUtil. The result becomes the params query value next to the configured id, and
 * URLEncodedUtils escapes the finished query. Four builders return only a path, which HttpEngine
 * later prefixes with the http base domain; the rest start from the https base. The init, ticket
 * and token-exchange URLs also carry an RSA signature made with the client private key, with
 * whitespace removed and URL-encoded.
 */
package com.netease.loginapi.protocol;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.util.AESUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.MD5Util;
import com.netease.loginapi.util.NetEaseSignUtil;
import com.netease.loginapi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static and the class keeps no state. Product, id, token and keys are read from
 * NEConfig, and device details from DeviceUtil, on each call, so a URL reflects the configuration
 * at the moment it is built.
 */
public class NEProtocol {

    /** Base domain with http */
    public static final String BASE_DOMAIN = "http://accounts.example";
    
    /** Base domain with https */
    public static final String BASE_DOMAIN_HTTPS = "https://accounts.example";

    /** URL for init mobile app **/
    private static final String URL_INIT_MOBILE_APP = "/services/initSdk";

    /** URL for fast account register step one **/
    private static final String URL_FAST_ACCOUNT_STEP_ONE = "/interfaces/mob/fastRegMobAccountStep1.do";

    /** URL for fast account register step two **/
    private static final String URL_FAST_ACCOUNT_STEP_TWO = "/interfaces/mob/fastRegMobAccountStep2.do";

    /** URL for set mobile account password */
    private static final String URL_SET_PASSWORD = "/interfaces/mob/setMobPass.do";

    /** URL for check token **/
    private static final String URL_CHECK_TOKEN = "/interfaces/mob/checkToken.do";

    /** URL for check mobile token **/
    private static final String URL_OLD_CHECK_TOKEN = "/services/checkMobToken";

    /** URL for log out **/
    private static final String URL_LOGOUT = "/services/safeRemoveMobToken";

    /** URL for safe user login */
    private static final String URL_SAFE_USER_LOGIN = "/services/safeUserLoginForMob";

    /** URL for register */
    private static final String URL_REGISTER = "/reg/regClient.jsp";

    /** URL for sso get tickets */
    private static final String URL_SSO_GET_TIKETS = "/interfaces/shareLogin/queryLoginInfo.do";

    /** URL for sso get token */
    private static final String URL_SSO_GET_TOKEN = "/interfaces/shareLogin/exchageToken.do";

    /** Request code special for android 201 */
    public static final int REQUEST_CODE_SUCCESS = 201;

    /** Request code logout success 200 */
    public static final int REQUEST_LOGOUT_SUCCESS = 200;

    /**
     * 获取初始化mobile app的url
     */
    public static String getInitMobileAppUrl(Context context) {
        // A fresh AES key is made on each call and RSA-encrypted with the server public key into
        // pinfo. The same key encrypts the signed device parameters into params, so the receiver
        // can recover the key from pinfo to read params. Any failure returns null instead of
        // throwing.
        String product = NEConfig.getProduct();
        String uniqueId = DeviceUtil.getUniqueId(context);
        // This millisecond timestamp goes into both the signed string and the ctt parameter, so
        // the two values always agree.
        Long ctt = System.currentTimeMillis();
        String disturb = "abcd";
        // This key must be the one used later to encrypt params; a second createKey call would
        // break decryption on the other side.
        String aesKey = AESUtil.createKey();
        String s = new StringBuilder(disturb).append(aesKey).toString();
        String pinfo;
        try {
            pinfo = NetEaseSignUtil.encryptByPublicKey(s.getBytes(), NEConfig.getURSServerPublicKey());
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        // Any whitespace or line breaks are removed from the encrypted text so it forms a single
        // query value.
        pinfo = delHiddenStr(pinfo);

        // 1 参数字符串拼接
        StringBuilder paramsOri = new StringBuilder();
        // 2 签名 sign=encUrl(urs_rsa(n+v+i+ctt ,私钥 clientkey ))
        StringBuilder signOri = new StringBuilder();
        // The signed text is product, "1.1", uniqueId and ctt joined with no separators. For
        // example, product "p", uniqueId "u1" and ctt 1000 give "p1.1u11000".
        signOri.append(product).append("1.1")
                .append(uniqueId).append(ctt);
        String signRSA = NetEaseSignUtil.generateSHA1withRSASigature(
                NEConfig.getURSClientPrivateKey(), signOri.toString());
        String signDel = delHiddenStr(signRSA);
        String sign;
        try {
            // The signature is URL-encoded here. Once inside params it is AES-encrypted and
            // escaped again by URLEncodedUtils.
            sign = URLEncoder.encode(signDel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        paramsOri.append("product=").append(product);
        paramsOri.append("&pdtVersion=").append(
                DeviceUtil.getApplicationVersion(context));
        paramsOri.append("&mac=").append(DeviceUtil.getMacAddress(context));
        paramsOri.append("&deviceType=").append(DeviceUtil.getDeviceType());
        paramsOri.append("&systemName=").append(DeviceUtil.getSystemName());
        paramsOri.append("&systemVersion=").append(
                DeviceUtil.getSystemVersion());
        paramsOri.append("&resolution=").append(
                DeviceUtil.getResolution(context));
        paramsOri.append("&uniqueID=").append(uniqueId);
        // uniqueID and uniqueID_cf carry the same device id.
        paramsOri.append("&uniqueID_cf=").append(uniqueId);
        paramsOri.append("&sign=").append(sign);
        paramsOri.append("&ctt=").append(ctt);

        String params;
        try {
            // The per-call key that pinfo carries encrypts the params here, rather than the
            // StringUtil helper the other builders use.
            params = AESUtil.encrypt(paramsOri.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        // The product is also sent in the clear, next to the encrypted parts.
        qParams.add(new BasicNameValuePair("product", NEConfig.getProduct()));
        qParams.add(new BasicNameValuePair("pinfo", pinfo));
        qParams.add(new BasicNameValuePair("params", params));
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_INIT_MOBILE_APP).append("?");
        // format escapes each name and value as UTF-8 form encoding and joins the pairs with "&".
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 除去字符串中的多余的空格、tab、换行符、回车
     * @param str 需要除去多余空格的字符串
     * @return 处理后的字符串
     */
    static String delHiddenStr(String str) {
        // \s already covers tab, CR and LF. For example, "ab\r\n cd" becomes "abcd".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);
        String outStr = m.replaceAll("");

        return outStr;
    }

    /**
     * 获取快速注册手机号，第一步url
     * @param phoneNum 手机号码
     */
    public static String getFastRegMobAccountStepOneUrl(Context context, String phoneNum) {
        // Values are appended as they are, so the plaintext is a raw key=value string before
        // encryption.
        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(phoneNum);
        params.append("&product=").append(NEConfig.getProduct());
        params.append("&userip=").append(DeviceUtil.getIpAddress(context));
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));
        String encryptParams = StringUtil.getAESEncryptString(context, params.toString());
        // When the AES helper gives null, this builder returns null before any URL is made.
        if (encryptParams == null)
            return null;
        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params", encryptParams));
        // No domain is added, so HttpEngine puts the http base in front of this path.
        StringBuilder url = new StringBuilder();
        url.append(URL_FAST_ACCOUNT_STEP_ONE).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取快速注册手机号，第二步url
     * @param smsCode 短信验证码
     */
    public static String getFastRegMobAccountStepTwoUrl(Context context,
            String phoneNum, String smsCode) {
        StringBuilder params = new StringBuilder();
        // Step two repeats the step-one fields and adds appsid and the SMS code.
        params.append("appsid=").append(NEConfig.getAppsid());
        params.append("&smscode=").append(smsCode);
        params.append("&mobile=").append(phoneNum);
        params.append("&product=").append(NEConfig.getProduct());
        params.append("&userip=").append(DeviceUtil.getIpAddress(context));
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        StringBuilder url = new StringBuilder();
        url.append(URL_FAST_ACCOUNT_STEP_TWO).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取设置手机用户密码的url
     * @param passwd 新密码
     */
    public static String getFastSetMobileAccountPassword(Context context, String passwd) {
        StringBuilder params = new StringBuilder();
        params.append("token=").append(NEConfig.getToken());
        params.append("&product=").append(NEConfig.getProduct());
        params.append("&userip=").append(DeviceUtil.getIpAddress(context));
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));
        // Only the MD5Util digest of the new password goes into the encrypted parameters.
        String newPasswd = MD5Util.convertToMd5(passwd);
        params.append("&pass=").append(newPasswd);

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        StringBuilder url = new StringBuilder();
        url.append(URL_SET_PASSWORD).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取checkToken的url（失效之后）
     */
    public static String getCheckMobToken(Context context) {
        // For example, token "t1" gives the plaintext "token=t1"; a null token gives "token=null".
        final String TOKEN_F = "token=%s";
        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params", StringUtil
                .getAESEncryptString(context, String.format(TOKEN_F, NEConfig
                        .getToken()))));
        StringBuilder url = new StringBuilder();
        // This is another path-only URL, completed by HttpEngine with the http base.
        url.append(URL_CHECK_TOKEN).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取 checkToken的url（未失效）
     */
    public static String getCheckToken(Context context) {
        // This builder sends token, id and user IP as ordinary query parameters, with no AES
        // layer, to the https endpoint.
        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("token", NEConfig.getToken()));
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("userip", DeviceUtil.getIpAddress(context)));

        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_OLD_CHECK_TOKEN).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取注销的url
     */
    public static String getLogoutUrl(Context context) {
        StringBuilder params = new StringBuilder();
        params.append("token=").append(NEConfig.getToken());
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));
        // The device id fills both uniqueID and uniqueID_cf.
        params.append("&uniqueID_cf=").append(DeviceUtil.getUniqueId(context));

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_LOGOUT).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取安全登陆的url
     * @param context 上下文
     * @param account 账号
     * @param passwd 密码
     */
    public static String getSafeUserLoginUrl(Context context, String account, String passwd) {
        StringBuilder params = new StringBuilder();
        params.append("username=").append(account);
        // The account name goes in as typed; the password is replaced by its MD5Util digest.
        params.append("&password=").append(MD5Util.convertToMd5(passwd));
        params.append("&uniqueID=").append(DeviceUtil.getUniqueId(context));
        params.append("&uniqueID_cf=").append(DeviceUtil.getUniqueId(context));

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_SAFE_USER_LOGIN).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取注册的url
     */
    public static String getRegisterUrl() {
        // The registration page URL is the https base plus a fixed path, with no query.
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_REGISTER);

        return url.toString();
    }

    /**
     * 获取单点登录的url
     */
    public static String getSSOTiketsUrl(Context context) {
        // 1 参数字符串拼接
        // 2 签名 sign=encUrl(urs_rsa(encUrl(前缀+i+ctt), 私钥 clientkey))
        String uniqueId = DeviceUtil.getUniqueId(context);
        // The millisecond timestamp is signed and also sent as ctt, so the server can rebuild the
        // signed text.
        Long ctt = System.currentTimeMillis();
        // The signed text is a fixed prefix, then the device id, then the timestamp, with no
        // separators.
        StringBuilder signOri = new StringBuilder("SIGN_SALT_PLACEHOLDER");
        signOri.append(uniqueId).append(ctt);
        String signEnc;
        try {
            // Unlike the init URL, the text is URL-encoded before signing, so the verifier must
            // sign the same encoded form.
            signEnc = URLEncoder.encode(signOri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        String signRSA = NetEaseSignUtil.generateSHA1withRSASigature(
                NEConfig.getURSClientPrivateKey(), signEnc);
        String signDel = delHiddenStr(signRSA);
        String sign;
        try {
            // After whitespace is stripped, the signature is URL-encoded again before it goes into
            // the plaintext params.
            sign = URLEncoder.encode(signDel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder params = new StringBuilder();
        params.append("uniqueID").append("=").append(uniqueId);
        params.append("&uniqueID_cf").append("=").append(uniqueId);
        params.append("&sign").append("=").append(sign);
        params.append("&ctt").append("=").append(ctt);

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_SSO_GET_TIKETS).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }

    /**
     * 获取用票据换取token的url
     */
    public static String getSSOTokenUrl(Context context, String ticket) {
        // 1 参数字符串拼接
        // 2 签名 sign=urs_rsa(encUrl(ticket +i), 私钥 clientkey)
        String uniqueId = DeviceUtil.getUniqueId(context);
        StringBuilder signOri = new StringBuilder();
        // The signed text is the ticket followed by the device id, with no timestamp, so no ctt
        // parameter is sent.
        signOri.append(ticket).append(uniqueId);
        String signEnc;
        try {
            signEnc = URLEncoder.encode(signOri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        String signRSA = NetEaseSignUtil.generateSHA1withRSASigature(
                NEConfig.getURSClientPrivateKey(), signEnc);
        // The same strip-then-encode steps as the ticket URL keep the signature a single query
        // value.
        String signDel = delHiddenStr(signRSA);
        String sign;
        try {
            sign = URLEncoder.encode(signDel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder params = new StringBuilder();
        params.append("ticket").append("=").append(ticket);
        params.append("&uniqueID").append("=").append(uniqueId);
        params.append("&uniqueID_cf").append("=").append(uniqueId);
        params.append("&sign").append("=").append(sign);

        List<BasicNameValuePair> qParams = new LinkedList<BasicNameValuePair>();
        qParams.add(new BasicNameValuePair("id", NEConfig.getId()));
        qParams.add(new BasicNameValuePair("params",
                StringUtil.getAESEncryptString(context, params.toString())));
        // The ticket is sent only inside the encrypted params, never as a plain query value.
        StringBuilder url = new StringBuilder(BASE_DOMAIN_HTTPS);
        url.append(URL_SSO_GET_TOKEN).append("?");
        url.append(URLEncodedUtils.format(qParams, "UTF-8"));

        return url.toString();
    }
}
