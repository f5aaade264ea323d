/*
 * Runs the bindghw service request off the UI thread and turns its JSON reply into a UserInfo for
 * GhwWaCompontent.Callback. doInBackground posts the parameters and records ok. When ok is true it
 * fills the profile fields, bound accounts, latest servers and thirdProfile map. The outcome
 * reaches onPostExecute through _ok, _message and userInfo, and as an AsyncTask each instance can
 * be executed once.
 */
package com.rendatix.tsdk.plugin.ghwwa;

import android.os.AsyncTask;

import com.rendatix.tsdk2.Platform;
import com.rendatix.tsdk2.RequestHelper;
import com.rendatix.tsdk2.UserInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsideLoginTask extends AsyncTask<Void,Integer,Void> {
	private JSONObject _params;
	private GhwWaCompontent.Callback _callback;
	
	private boolean _ok;
	private JSONObject _result;
	private String _message;
	
	private UserInfo userInfo = new UserInfo();
	
	public InsideLoginTask(JSONObject params,GhwWaCompontent.Callback callback ){		
		_params = params;
		_callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			// The post itself and every required-key read (getInt, getString, getJSONArray,
			// getJSONObject throw when a key is missing) fall into the catch below, so any missing
			// field fails the whole login.
			_result = RequestHelper.doPost(Platform.getServicePath("ghw", "bindghw"), _params);
				_ok = _result.getBoolean("ok");	
						
				if(!_ok){
					_message = _result.optString("message");
				}else{

					userInfo.openId = _result.getInt("openId");
					userInfo.session = _result.getString("session");
					userInfo.sign = _result.getString("sign");	
					userInfo.timestamp = _result.getLong("timestamp");
					userInfo.loginType = _result.getString("loginType");
					userInfo.thirdAccount = _result.getString("thirdAccount");
					
					JSONArray bindAccounts = _result.getJSONArray("bindAccounts");
					Platform.debug("insideLogin openId:" + userInfo.openId);
					// Every bound account entry needs type, accountId and nickname; they are
					// passed to ThirdAccount in the order accountId, nickname, type.
					for(int i=0; i<bindAccounts.length(); ++i){
						JSONObject item = bindAccounts.getJSONObject(i);
						String type = item.getString("type");
						String accountId = item.getString("accountId");
						String nickname = item.getString("nickname");					
						userInfo.bindAccounts.add(new UserInfo.ThirdAccount(accountId, nickname, type));
					}									

					JSONArray latestServers = _result.getJSONArray("latestServers");
					for(int i=0;i<latestServers.length(); ++i){
						userInfo.latestServers.add(latestServers.getString(i));
					}
					
					JSONObject thirdProfile = _result.getJSONObject("thirdProfile");
					Iterator<String> keys = thirdProfile.keys();
					while(keys.hasNext()){
						String key = keys.next();
						// getString turns non-string values into text, so a numeric profile value
						// 3 is stored as "3".
						String value = thirdProfile.getString(key);
						userInfo.thirdProfile.put(key, value);	
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// This covers replies where ok was true but a later field was missing: the partly
				// filled userInfo is then not delivered.
				_ok = false;
				_message = ex.getMessage();
			}
	return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// _ok starts false and a thrown exception resets it. Failure is reported as -400, with the
		// server "message" ("" when that key is absent) or the exception's message.
		if(_ok){
			_callback.onSuccess(userInfo);
		}
		else{
			_callback.onError(-400, _message);
		}
	}	
}
