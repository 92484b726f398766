/*
 * Sends the account requests: login, password reset and sending an SMS code. Each method builds a
 * parameter map and wraps it in an InfoResultRequest with a URL constant, a parser and a resource
 * id. It then hands the request to BaseLogic.sendRequest. None of these methods sends a token;
 * login and reset send the account credentials instead.
 */
package com.garrenex.erobot.logic.myprofile.logic;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.myprofile.parser.SendMessParser;
import com.garrenex.erobot.logic.myprofile.parser.UserParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class UserLogic extends BaseLogic {

    public UserLogic(Object origin) {
        super(origin);
    }

    /**
     * 登录
     */
    public void userLogin(String account,String password,String tel){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("account", account);
        params.put("password", password);
        params.put("tel", tel);
        // fromType is read from string resources rather than written in code. Login also fixes
        // clientType to "Android", a key the reset request does not send.
        params.put("fromType", AppDroid.getInstance().getString(R.string.fromType));

        params.put("clientType", "Android");

        // UserParser handles the login reply.
        InfoResultRequest request = new InfoResultRequest(R.id.userlogin, Constants.USER_LOGIN, params, new UserParser(),this);
        sendRequest(request, R.id.userlogin);
    }


    /**
     * 找回密碼
     */
    public void findBackPassWord(String account,String tel,String password,String code){
        // The arguments come in the order (account, tel, password), unlike userLogin's (account,
        // password, tel). The keys sent are the same, plus the SMS code the server checks.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("account", account);
        params.put("password", password);
        params.put("tel", tel);
        params.put("code", code);
        params.put("fromType", AppDroid.getInstance().getString(R.string.fromType));
        InfoResultRequest request = new InfoResultRequest(R.id.resetpassword, Constants.RESET_PASSWORD, params, new SimpleJsonParser(), this);
        sendRequest(request, R.id.resetpassword);
    }

    /**
     * 发送短信
     *
     * @param mobile
     * @param smsType
     */
    public void sendMessageFunction(String mobile, String smsType) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the mobile number and smsType are sent; SendMessParser handles the reply.
        params.put("mobile", mobile);
        params.put("smsType", smsType);
        InfoResultRequest request = new InfoResultRequest(R.id.sendmess, Constants.SEND_MESSAGE, params, new SendMessParser(), this);
        sendRequest(request, R.id.userlogin);
    }

}
