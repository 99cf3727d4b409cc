/*
 * Keeps the app's server addresses in one place. Recognition and page addresses are public static
 * strings. The getters build account, token, upload and video endpoints by appending a fixed path
 * to baseUrl. Each getter reads baseUrl at call time, and the field is public and not final, so
 * reassigning it redirects every built endpoint.
 */
package elvitec.com.noteandmotion.http;

/**
 * @see 服务器地址统一管理类
 */

public class UrlManage {

    //知道识别地址之一
    public static String knowWords = "http://cloud.myscript.com/api/v3.0/recognition/rest/text/doSimpleRecognition.json";
    //知道识别地址之一
    public static String pendoknowWords = "http://203.0.113.20:8894/api/v3.0/recognition/rest/text/doSimpleRecognition.json";

    //服务器基地址
    public static String baseUrl = "https://notes-server.example/";

    public static String getBaseUrl() {
        return baseUrl;
    }

    //注册用户
    public static String getRegisterUrl(){
        // baseUrl ends with a slash, so each appended path starts without one; this returns the
        // base followed by "register/register".
        return getBaseUrl()+"register/register";
    }

    //邮箱用户名检测唯一性
    public static String getUniqueNameUrl(){
        return getBaseUrl()+"register/unique";
    }

    //登录
    public static String getLoginUrl(){
        return getBaseUrl()+"auth/login";
    }

    //刷新token
    public static String getRefreshTokenUrl(){
        return getBaseUrl()+"token/refresh";
    }

    //修改用户信息
    public static String getChangeUserInfoUrl(){
        return getBaseUrl()+"person/update";
    }

    //获取用户信息
    public static String getUserInfoUrl() {
        return getBaseUrl()+"person/userinfo";
    }

    //注销登录
    public static String getLoginOutUrl(){
        return getBaseUrl()+"person/logout";
    }

    //查找密码
    public static String getFindBackPwdUrl(){
        return getBaseUrl()+"securitycode/findpassword";
    }

    //重置密码
    public static String getResetPwdUrl(){
        return getBaseUrl()+"securitycode/resetpassword";
    }

    //图片上传
    public static String getUploadImgUrl(){
        return getBaseUrl()+"upload/image";
    }

    //视频信息写入数据库
    public static String getVideoInfoWriteUrl(){
        return getBaseUrl()+"video/store";
    }


    //使用条款页面地址
    public static String agreementUrl = "http://203.0.113.10/static/agreement.html";

    //请求背景标答地址
    public static String getPageBgUrl = "http://203.0.113.10:31015/api/jsyl/demo/index";

    //请求背景答案地址
    public static String getPageAnswerUrl = "http://203.0.113.10:31015/api/jsyl/demo/math";
}
