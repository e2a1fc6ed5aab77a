/*
 * Sends requests to the open API's token, sub-account and policy endpoints, one request per
 * message type, and reports each parsed result to the registered listener under a paired result
 * type. handleMessage picks a private method by type, casts the args to strings in a fixed order,
 * and passes whatever that method returns, null included, to mListener.onModelChanged. Each
 * private method builds a form-parameter map, posts it through NetworkUtil.doPost1 to an address
 * rewritten by NetworkCons.at, and parses the response text with fastjson into a bean. The methods
 * block on the network, and their doc comments forbid calling them on the UI thread.
 */
package com.ez;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ez.bean.AccessTokenBean;
import com.ez.bean.ChildResult;
import com.ez.bean.ChildUserInfoBean;
import com.ez.bean.GreateUserBean;
import com.ez.bean.NetworkCons;
import com.galmevo.rf.hutlon.ui.BaseController;
import com.galmevo.rf.hutlon.ui.NetworkUtil;
import com.videogo.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EzHttpController extends BaseController {

	public EzHttpController(Context context) {
		super(context);
	}

	@Override
	protected void handleMessage(int type, Object... args) {

		// Each case reads its arguments by position, so a caller must pass strings in the order of
		// the called method's parameters; a type with no case does nothing and notifies no
		// listener.
		switch (type) {
		// 萤石云查询accessToken
		case 517:
			// args are appKey then appSecret; the token bean, which may be null, is reported as
			// type 518.
			AccessTokenBean token = getAccessTokenBean((String) args[0], (String) args[1]);
			mListener.onModelChanged(518, token);
			break;
		// 萤石云创建子账户
		case 516:
			// Starts as null so that an IOException from createUser still reports type 515, with a
			// null payload the listener has to check.
			GreateUserBean createUser = null;
			try {
				createUser = createUser((String) args[0], (String) args[1],
						(String) args[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mListener.onModelChanged(515, createUser);
			break;
		// 萤石云根据子用户AccountId查看子用户AccessToken接口
		case 521:
			// args are the main access token then the sub-account id, and the result goes out as
			// type 528.
			AccessTokenBean childAccessTokenBean = getChildAccessTokenBean((String)args[0],(String)args[1]);
			mListener.onModelChanged(528, childAccessTokenBean);
			break;
		case 519:
			// args are the access token, the account id and the policy JSON string, and the result
			// is reported as 520.
			ChildResult setPolicyResult = setUserAuthorizationStrategy((String)args[0],(String)args[1],(String)args[2]);
			mListener.onModelChanged(520, setPolicyResult);
			break;
		// 萤石云查询子用户基本信息
		case 531:
			ChildUserInfoBean subaccountInformation = getSubaccountInformation((String)args[0],(String)args[1]);
			mListener.onModelChanged(532,subaccountInformation );
			break;
			
		case 533:
			// Takes the same argument order as case 519; the result is reported as 534, the type
			// that EzTestEntity's handler logs.
			ChildResult setAddPolicyResult = addUserAuthorizationStrategy((String)args[0],(String)args[1],(String)args[2]);
			mListener.onModelChanged(534, setAddPolicyResult);
			break;
			
		}
	}
	
	/**
	 * Unlike the other request methods, this one lets IOException propagate, so handleMessage
	 * supplies the null result itself.
	 */
	private GreateUserBean createUser(String accessToken,String accountName,String password) throws IOException {

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("accountName", accountName);
		params.put("password", password);
		String result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.CREATE_USER_URL), params);
		return JSON.parseObject(result, GreateUserBean.class);
	}
	
	private AccessTokenBean getAccessTokenBean(String appKey,String appSecret) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", appKey);
		params.put("appSecret", appSecret);
		// Stays null if the post throws, and in that case the null text is what reaches the parser
		// below.
		String result = null;
		try {
			result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.GET_ACCESSTOKEN_USER_URL), params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AccessTokenBean accessTokenBean = JSON.parseObject(result,
				AccessTokenBean.class);
		return accessTokenBean;
	}
	
	private AccessTokenBean getChildAccessTokenBean(String accessToken,String accountId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("accountId", accountId);
		String result = null;
		try {
			result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.GET_CHILD_USER_ACCESSTOKEN_URL), params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return JSON.parseObject(result,AccessTokenBean.class);
	}
	private ChildUserInfoBean getSubaccountInformation(String accessToken,String accountName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("accountName", accountName);
		String result = null;
		try {
			result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.GET_CHILD_USER_INFORMATION_URL), params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return JSON.parseObject(result,ChildUserInfoBean.class);
	}
	/**
	 * 方法名: setUserAuthorizationStrategy 参数:@param accessToken
	 * 参数:@param accountId 参数:@param policy 参数:@return 返回一个 ChildResult 对象
	 * 同步阻塞方法，不能在UI线程中调用,该接口返回的是{@link ChildResult}对象
	 */
	private ChildResult setUserAuthorizationStrategy(String accessToken,String accountId,String policy) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("accountId", accountId);
		params.put("policy", policy);
		
		LogUtil.infoLog("EzvizAPI", "policy==="+policy);
		LogUtil.infoLog("EzvizAPI", "accountId==="+accountId);
		
		String result = null;
		try {
			result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.SET_USER_AUTHORIZATION_STRATEGY_URL), params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return JSON.parseObject(result,ChildResult.class);
	}
	
	/**
	 * 方法名: addUserAuthorizationStrategy 参数:@param accessToken
	 * 参数:@param accountId 参数:@param policy 参数:@return 返回一个 ChildResult 对象
	 * 同步阻塞方法，不能在UI线程中调用,该接口返回的是{@link ChildResult}对象
	 */
	private ChildResult addUserAuthorizationStrategy(String accessToken,String accountId,String policy) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("accountId", accountId);
		params.put("policy", policy);
		
		LogUtil.infoLog("EzvizAPI", "policy==="+policy);
		LogUtil.infoLog("EzvizAPI", "accountId==="+accountId);
		
		String result = null;
		try {
			result = NetworkUtil.doPost1(NetworkCons.at(NetworkCons.SET_USER_AUTHORIZATION_STRATEGY_URL), params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return JSON.parseObject(result,ChildResult.class);
	}
	

}
