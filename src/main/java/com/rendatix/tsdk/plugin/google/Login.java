/*
 * Signs a user in with a Google account on the device. It checks Google Play services, lets the
 * user pick an account and fetches an OAuth2 token for the plus.login scope through
 * AccountManager. It then exchanges the account name and token for a session through
 * exchangeSession. The chosen name and token live in the "auth" shared preferences and are read
 * back at each step. loginCallback, mIsCancel and mGetCount carry one attempt's state across the
 * asynchronous picker and token callbacks. onCreate must run before login, because it creates the
 * preferences, account manager and progress dialog.
 */
package com.rendatix.tsdk.plugin.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rendatix.tsdk2.UserInfo;
import com.rendatix.tsdk.login.LoginComponent;
import com.rendatix.tsdk.login.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends LoginComponent {

	private static final String TAG = "plugin-google-login";

	/**
	 * The request codes work out to 1601 for the picker when accounts exist, 1602 when none exist
	 * and 1603 for the Play services error; onActivityResult dispatches on them.
	 */
	private static final int ACCOUNT_CODE_GETCOUNT = 1601;
	private static final int ACCOUNT_CODE_NONEACCOUNT = ACCOUNT_CODE_GETCOUNT + 1;
	private static final int GOOGLEPLAYSERVICE_SHOWERROR_REQUEST_CODE = ACCOUNT_CODE_NONEACCOUNT + 1;
	
	private AccountManager accountManager;
	private static final String SCOPE = "https://www.googleapis.com/auth/plus.login";

	/**
	 * commit writes synchronously; getters return null when nothing is stored, and putString with
	 * null removes the key, so setToken(null) clears the token.
	 */
	public class AuthPreferences {

	    private static final String KEY_USER = "user";
	    private static final String KEY_TOKEN = "token";

	    private SharedPreferences preferences;

	    public AuthPreferences(Context context) {
	        preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
	    }

	    public void setUser(String user) {
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString(KEY_USER, user);
	        editor.commit();
	    }
	    
	    public void setToken(String token) {
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString(KEY_TOKEN, token);
	        editor.commit();
	    }
	    
	    public String getUser() {
	        return preferences.getString(KEY_USER, null);
	    }
	    
	    public String getToken() {
	        return preferences.getString(KEY_TOKEN, null);
	    }

	}

	private AuthPreferences authPreferences;
	private LoginCallback loginCallback = null;
	private LogoutCallback logoutCallback = null;
	
	/**
	 * Counts token fetches within one attempt: it starts at 1, and the token is used only on the
	 * second fetch.
	 */
	private long mGetCount = 1;
	/**
	 * Set by the back key on the progress dialog; once true, later token results and session
	 * success are ignored for this attempt.
	 */
	private Boolean mIsCancel = false;
	private ProgressDialog dialog = null;
	/**
	 * Last Play services status, kept so that the error-dialog request code can report its error
	 * text.
	 */
	private int mErrorCode = 0;
	
	public Login () {
		super("google");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "init");
		
		authPreferences = new AuthPreferences(activity);
		accountManager = AccountManager.get(activity);
		
		dialog = new ProgressDialog(activity);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				
				// Back cancels the attempt and reports onCancel at once; returning true consumes
				// the key.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					Log.d(TAG,"back key");
					mIsCancel = true;
					loginCallback.onCancel();
					dialogInterface.dismiss();
					
					return true;
				}
				
				return false;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void loginImpl(LoginCallback callback) {
		
		Log.d(TAG, "login");
		
		loginCallback = callback;
		mErrorCode = 0;
		
		//check google_play_service
		if (checkGooglePlayService()) {

			mIsCancel = false;
			mGetCount = 1;
			// true makes the picker prompt even when the device has just one Google account.
			chooseAccount(true);
		}
	}

	@Override
	protected void logoutImpl(LogoutCallback callback) {
		
		Log.d(TAG, "logout");
		
		logoutCallback = callback;

		// Only the token is discarded; the stored account name stays in preferences.
		invalidateToken();
		
		if(logoutCallback != null) {
			logoutCallback.onLogout();
		}
	}
	

	@Override
	protected void bindByUsernameImpl(String username) {}

	@Override
	protected boolean isGuestImpl() {
		return false;
	}

	@Override
	protected void customerServiceImpl(String role) {}
	
	private boolean checkGooglePlayService() {
		mErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (mErrorCode != ConnectionResult.SUCCESS) {
			
			if (loginCallback != null) {
				loginCallback.onError("no google play services.");
			}
		    
		   return false; 
		}
		
		return true;
	}
	
	private void doAuthenticatedStuff() {

		final UserProfile userProfile = new UserProfile();
		// The nickname and googleId are both the picked account name, which is the email that came
		// back from the picker.
		userProfile.nickname = authPreferences.getUser();
		
		final JSONObject thirdParams = new JSONObject();
		
		try {
			thirdParams.put("googleId", authPreferences.getUser());
			thirdParams.put("token", authPreferences.getToken());
		} catch (JSONException e) {
			loginCallback.onError(e.getMessage());
		}

		if (mIsCancel) {
			Log.d(TAG, "User Cancel");
		} else {

			if (loginCallback == null) {
				Log.e(TAG, "logincallback null");
			}

			// The wrapper dismisses the progress dialog on every outcome and forwards only when
			// loginCallback is set; success is also dropped if the user cancelled during the
			// exchange.
			exchangeSession(new LoginCallback() {

				@Override
				public void onSuccess(UserInfo userInfo) {
					dialog.dismiss();
					if (loginCallback != null && mIsCancel == false) {
						loginCallback.onSuccess(userInfo);
					}
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
					if (loginCallback != null) {
						loginCallback.onCancel();
					}
				}

				@Override
				public void onError(String message) {
					dialog.dismiss();
					if (loginCallback != null) {
						loginCallback.onError(message);
					}
				}

			}, userProfile, thirdParams);
		}
	}

	private void chooseAccount(boolean alwaysPromptForAccount) {

		String accountType = "com.google";
		String[] accounts = new String[1];
        accounts[0] = accountType;
		Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, accounts, alwaysPromptForAccount, 
				null, null, null, null);
		
		accountManager = AccountManager.get(activity);
		Account[] accts = accountManager.getAccountsByType(accountType);

		// With no Google account the picker is used to add one; a RESULT_OK return re-runs
		// chooseAccount without forced prompting.
		if (accts.length <= 0) {
			// 向系统添加账户
			activity.startActivityForResult(accountPickerIntent, ACCOUNT_CODE_NONEACCOUNT);
		} else {
			activity.startActivityForResult(accountPickerIntent, ACCOUNT_CODE_GETCOUNT);
		}
	}
	
	private void requestToken() {
		
		Account userAccount = null;
		String user = authPreferences.getUser();
		// Finds the device account whose name matches the stored one; if nothing matches,
		// userAccount stays null.
		for (Account account : accountManager.getAccountsByType("com.google")) {
			if (account.name.equals(user)) {
				userAccount = account;
				break;
			}
		}
		
		// Passing the activity lets AccountManager show its own permission screen if one is
		// needed; the result arrives asynchronously in OnTokenAcquired.
		accountManager.getAuthToken(userAccount, "oauth2:" + SCOPE, null, activity, new OnTokenAcquired(), null);
	}
	
	private void invalidateToken() {
		AccountManager accountManager = AccountManager.get(activity);
		Log.d(TAG, "invalidateToken");
		// Dropping the token from the AccountManager cache makes the next getAuthToken return a
		// fresh token instead of the cached one.
		accountManager.invalidateAuthToken("com.google", authPreferences.getToken());
		authPreferences.setToken(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return for this request code reports the error text for the saved status, whatever
		// resultCode is.
		if (requestCode == GOOGLEPLAYSERVICE_SHOWERROR_REQUEST_CODE) {
			
			if (loginCallback != null) {
				loginCallback.onError(GooglePlayServicesUtil.getErrorString(mErrorCode));
			}
			
		} else if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == ACCOUNT_CODE_GETCOUNT) {
				showLoadingDialog();
				String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Log.d(TAG, email + " start login...");
				if (email == null) {
					dialog.dismiss();
					loginCallback.onError("none account");
				} else {
					authPreferences.setUser(email);
					requestToken();
				}
			} else if (requestCode == ACCOUNT_CODE_NONEACCOUNT) {
				chooseAccount(false);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancel is reported only for the two picker request codes.
			if (loginCallback != null && (requestCode == ACCOUNT_CODE_GETCOUNT || requestCode == ACCOUNT_CODE_NONEACCOUNT)) {
				loginCallback.onCancel();
			}
		}
	}
	
	protected void showLoadingDialog() {

		dialog.setMessage("waiting...");
		
		dialog.show();
	}

	/**
	 * Implements the two-pass token fetch. Example: login sets mGetCount to 1; the first run
	 * stores token A, invalidates it, requests again and raises the count to 2. The second run
	 * stores token B and proceeds to doAuthenticatedStuff, or reports "token null", then resets
	 * the count to 1.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {

				// After a back-key cancel the result is skipped; the key handler has already
				// dismissed the dialog.
				if (mIsCancel == false) {
					
					Bundle bundle = result.getResult();
					Log.d(TAG, "Get result " + mGetCount);
					
					String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					authPreferences.setToken(token);
					
					//get twice then login user
					if (mGetCount >= 2) {
						
						if (token != null) {
							doAuthenticatedStuff();
						} else {
							dialog.dismiss();
							loginCallback.onError("token null");
						}
						
						mGetCount = 1;
					} else {
						
						invalidateToken();
				        requestToken();
				        
				        mGetCount++;
					}
				}

			} catch (OperationCanceledException ex) {
				// When the user declines or the request is aborted, the attempt is reported as a
				// cancel; any other failure below is reported with its exception message.
				Log.d(TAG, "OperationCanceledException=" + ex.toString());
				dialog.dismiss();
				loginCallback.onCancel();
			} catch (Exception ex) {
				Log.d(TAG, "Exception=" + ex.toString());
				dialog.dismiss();
				loginCallback.onError(ex.getMessage());
			}
		}
	}
	
}
