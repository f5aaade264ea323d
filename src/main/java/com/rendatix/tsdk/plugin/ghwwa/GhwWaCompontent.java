/*
 * Connects the WA SDK to the tsdk2 Component contract for setup, login, logout, product purchase,
 * tracking and activity lifecycle. onTSDKSetup comes first: it rewrites product price text,
 * initializes the core and pay proxies, and reports setup success only when pay initialization
 * calls back. Login results go from the WA callbacks either into exchangeSession or, for
 * insedLogin, into an InsideLoginTask that posts to the bindghw service. _platformUserId keeps the
 * platform user id from the latest loginUI until logout. Every WA cancel becomes error code -100
 * with message "cancel", and every WA error passes the request code and request URL on as code and
 * message.
 */
package com.rendatix.tsdk.plugin.ghwwa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.rendatix.tsdk2.AppInfo;
import com.rendatix.tsdk2.Component;
import com.rendatix.tsdk2.ILogin;
import com.rendatix.tsdk2.ILogout;
import com.rendatix.tsdk2.IPayment;
import com.rendatix.tsdk2.ITrack;
import com.rendatix.tsdk2.Platform;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk2.UserInfo;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GhwWaCompontent extends Component implements ILogin,ILogout,IPayment,ITrack{

	/**
	 * Set from a successful loginUI result and cleared by logout; insedLogin leaves it unchanged.
	 */
	private String _platformUserId;
	
	public GhwWaCompontent(){
		// Registers the component as "ghw", the same name InsideLoginTask uses to look up the
		// bindghw service path.
		super("ghw");
	}
	
	public String getPlatformUserId(){
		return _platformUserId;
	}	
	
	@Override
	public void onTSDKSetup(AppInfo appInfo, final Component.SetupCallback setupCallback) {
		//更新产品信息display text
		updateProducts(appInfo.getProducts(), appInfo.getRechargeRate());
		
		WACoreProxy.initialize(activity);
		WACoreProxy.setDebugMode(Platform.getInstance().isDebugMode());
		
		WAUserProxy.setLoginFlowType(1);
		
		// Setup finishes asynchronously: SetupCallback is called only from this pay initialization
		// result, and a pay error reports the request URL as the message.
		WAPayProxy.initialize(activity, new WACallback<WAResult>() {
			@Override
			public void onSuccess(int requestCode, String requestUrl,
					WAResult data) {
				setupCallback.onSuccess();
			}

			@Override
			public void onCancel() {
				setupCallback.onError(-100, "cancel");
			}

			@Override
			public void onError(int requestCode, String requestUrl,
					WAResult data, Throwable error) {
				setupCallback.onError(requestCode, requestUrl);
			}
		});		
	}
	
	private void updateProducts(List<ProductInfo> products, int rate){		
		for(int i=0;i<products.size();++i){
			ProductInfo product = products.get(i);			
			// Float division, so 500 coins at rate 100 gives "$5.0" and 150 coins gives "$1.5"; a
			// rate of 0 gives Infinity or NaN text instead of throwing.
			float price = ((float)product.getCoins()) / rate;
			product.setPriceText("$"+price);
		}
	}
	
	/**
	 * Result type for insedLogin and InsideLoginTask; unlike ILogin.Callback it hands back a
	 * filled UserInfo.
	 */
	public interface Callback{
		public void onSuccess(UserInfo userInfo);		
		public void onError(int errorCode, String message);
	}

	@Override
	public void login(final ILogin.Callback callback) {		
		
		WAUserProxy.loginUI(activity, false, new WACallback<WALoginResult>() {
			@Override
			public void onSuccess(int requestCode, String requestUrl, WALoginResult data) {
				
				// Maps the WA user id, token, platform and platform user id to uid, token,
				// loginType and thirdAccount; exchangeSession then reports to the caller's
				// ILogin.Callback.
				JSONObject params = new JSONObject();
				try {
					params.put("uid", data.getUserId());
					params.put("token", data.getToken());
					params.put("loginType", data.getPlatform());
					params.put("thirdAccount", data.getPlatformUserId());
					// Stored before exchangeSession runs, so getPlatformUserId returns it whatever
					// the exchange outcome.
					_platformUserId = data.getPlatformUserId();

					exchangeSession(callback, params);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				callback.onError(-100, "cancel");
			}

			@Override
			public void onError(int requestCode, String requestUrl, WALoginResult data, Throwable error) {
				callback.onError(requestCode, requestUrl);
			}
		});		

	}
	
	
	@Override
	public void logout(ILogout.Callback callback) {
		// Success is reported synchronously, right after the WA logout call, without waiting for
		// any WA callback.
		WAUserProxy.logout();
		_platformUserId = null;
		callback.onSuccess();
	}
	
	@Override
	public void recharge(final long orderId,int coins, int rechargeRate, String serverId,
			String gameUid, String userdata, final IPayment.Callback callback) {
	}	

	@Override
	public void buyProduct(final long orderId,final String productId, String serverId,
			String gameUid,String userdata, final IPayment.Callback callback) {

		// Purchase starts only after the inventory query succeeds; the returned SKU data is not
		// inspected, so any successful query leads to doBuy for the requested product.
		WAPayProxy.queryInventory(new WACallback<WASkuResult>() {
			@Override
			public void onSuccess(int requestCode, String requestUrl, WASkuResult data) {
				Platform.debug("WAPayProxy.queryInventory: success!");
				doBuy(productId, orderId, callback);				
			}

			@Override
			public void onCancel() {
				callback.onError(-100, "cancel");
			}

			@Override
			public void onError(int requestCode, String requestUrl, WASkuResult data, Throwable error) {
				Platform.debug("WAPayProxy.queryInventory: onError!");
				callback.onError(requestCode, requestUrl);				
			}
		});			
	}	
	
	private void doBuy(String productId, long orderId, final IPayment.Callback callback) {
		// The game order id goes to the pay UI as a decimal string, so order 12345 becomes
		// "12345"; success is reported without any purchase data.
		WAPayProxy.payUI(activity, productId, "" + orderId, new WACallback<WAPurchaseResult>(){

			@Override
			public void onSuccess(int requestCode, String requestUrl,
					WAPurchaseResult data) {
				callback.onSuccess();
			}

			@Override
			public void onCancel() {
				callback.onError(-100, "cancel");
			}

			@Override
			public void onError(int requestCode, String requestUrl,
					WAPurchaseResult data, Throwable error) {
				callback.onError(requestCode, requestUrl);				
			}
			
		});
				
	}
	
	
	@Override
	public void reportGameData(String serverId, String serverName,
			String gameUid, String gameNickname, int gameLevel) {
		// Only server id, level and game user id reach the WA core; serverName and gameNickname
		// are not used.
		WACoreProxy.setServerId(serverId);
		WACoreProxy.setLevel(gameLevel);
		WACoreProxy.setGameUserId(gameUid);
	}	
	
	@Override
	public void trackEvent(String eventName, Map eventParams) {
		// The event name and the raw parameter map are sent as channel event values and tracked
		// against the current activity.
		WAEvent event = new WAEvent.Builder()
			.setChannelEventValues(eventName, eventParams)
			.build();
		event.track(activity);
	}	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is offered to the pay, user and social proxies in that order; the first that
		// returns true consumes it, and only unclaimed results reach the base Component.
		if (WAPayProxy.onActivityResult(requestCode, resultCode, data))
			return;
		if (WAUserProxy.onActivityResult(requestCode, resultCode, data))
			return;
		if (WASocialProxy.onActivityResult(requestCode, resultCode, data))
			return;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy(){
		WAPayProxy.onDestroy();
	}

	@Override
	public void onResume() {
		// The track heartbeat runs only while the activity is in the foreground: it starts here
		// and stops in onPause.
		WATrackProxy.startHeartBeat(activity);
	}

	@Override
	public void onPause() {
		WATrackProxy.stopHeartBeat(activity);		
	}

	@Override
	public boolean onBeforeExit(final Platform.ExitCallback callback) {
		// setCancelable(false) stops the back key from dismissing the dialog, so the user must
		// pick the positive button (callback.onSuccess) or the negative one (callback.onCancel).
		new AlertDialog.Builder(activity)
		.setMessage("确认退出游戏")
        .setCancelable(false)
           .setPositiveButton("退出", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {	
            	   callback.onSuccess();
               }
           })
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   callback.onCancel();
               }
           })
           .show();
        
        // Returns true right away, before the user answers; the answer comes later through the
        // callback.
        return true;
	}	
	
	/**
	 * 特殊登录
	 */
	
	public void insedLogin(final UserInfo userInfo, final Callback callback) {
		// Logs in on the "WINGA" channel and passes an extra JSON-style string built from the
		// caller's userInfo: openId as appUserId and extInfo, and the quoted session as appToken.
		// On success the WA uid and token are joined with the caller's own loginType, thirdAccount
		// and openId, not WA's values.
		Platform.debug("GHW InsedLogin start");
		
		WAUserProxy.login(activity, "WINGA",new WACallback<WALoginResult>() {
			@Override
			public void onSuccess(int requestCode, String requestUrl, WALoginResult data) {
				
				JSONObject params = new JSONObject();
				try {
					params.put("uid", data.getUserId());
					params.put("token", data.getToken());
					params.put("loginType",userInfo.loginType);
					params.put("thirdAccount", userInfo.thirdAccount);
					params.put("openId", userInfo.openId);
					Platform.debug("GHW InsedLogin success!");
					// The task runs asynchronously; the Callback fires from its onPostExecute on
					// the UI thread.
					InsideLoginTask insideLogin = new InsideLoginTask(params, callback);					
					insideLogin.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			@Override
			public void onCancel() {
				callback.onError(-100, "cancel");
				Platform.debug("GHW InsedLogin onCancel!");
			}

			@Override
			public void onError(int requestCode, String requestUrl, WALoginResult data, Throwable error) {
				callback.onError(requestCode, requestUrl);
				Platform.debug("GHW InsedLogin onError!");
			}
		},"{'appSelfLogin': true, 'appUserId': "+userInfo.openId+", 'appToken':"+JSONObject.quote(userInfo.session)+", 'extInfo': " + userInfo.openId + " }");
	}
	
}
