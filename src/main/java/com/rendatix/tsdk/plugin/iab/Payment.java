/*
 * Connects this payment component to Google Play in-app billing. After login it checks Play
 * services, loads the product list from the platform's app info and posts a message that sets up
 * an IabHelper. Setup queries the inventory, copies store prices into the products and queues
 * owned purchases for verification. A completed purchase joins a verify inventory, which one
 * background thread sends one item at a time to VerifyTask; verified purchases move to a consume
 * inventory that a second thread drains through consumeAsync. A static mIsBilling flag under
 * mBillingLock lets one helper query, purchase or consume run at a time, and the listener of each
 * one clears it through BillingEnd.
 */
package com.rendatix.tsdk.plugin.iab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.inappbilling.util.Base64;
import com.google.android.inappbilling.util.IabHelper;
import com.google.android.inappbilling.util.IabResult;
import com.google.android.inappbilling.util.Inventory;
import com.google.android.inappbilling.util.Purchase;
import com.google.android.inappbilling.util.SkuDetails;
import com.rendatix.tsdk2.AppInfo;
import com.rendatix.tsdk.ErrorCode;
import com.rendatix.tsdk.Event;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk2.ProductInfo;
import com.rendatix.tsdk.payment.PaymentComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends PaymentComponent{
    private final static String TAG = "plugin-payment-iab-tsdk";
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs
     * Payment; only SDK_MSG_INIT is handled, and other message codes are ignored.
     */
    Handler iabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Payment.SDK_MSG_INIT:
                googleBillingSetup();
                break;
            }
        }
    };

    /**
     * Null before setup and after onDestroy; every helper listener checks it first so a disposed
     * helper is never used again.
     */
    private IabHelper mHelper;
    /**
     * Holds the callback of the latest buyProductImpl call, so a new purchase replaces it for all
     * later failure and verification reports.
     */
    private PayCallback mPayCallback;
    private List<ProductInfo> mProducts = null;
    private List<String> mProductIDList = null;
    /**
     * Cleared at the start of googleBillingSetup and set only by the inventory listener once SKU
     * details arrive; it gates both buyProductImpl and onActivityResult.
     */
    private Boolean mIsSetUp = false;
    static final int RC_REQUEST = 10001;

    /**
     * True while a helper async operation is in flight. It is set under mBillingLock before the
     * call starts and cleared by that operation's listener. Being static, it is shared by every
     * instance.
     */
    static private Boolean mIsBilling = false;
    /**
     * Latest successful query result; the two inventories below form a queue, and a purchase moves
     * from the verify inventory to the consume inventory only when the server confirms it.
     */
    private Inventory mInventory = null;
    private Inventory mNeedVerifyInventory = new Inventory();
    private Inventory mNeedConsumeInventory = new Inventory();

    /**
     * Order of the purchase in flight; makePayload embeds it, and the purchase listener cancels it
     * on failure.
     */
    private long mOrderID = 0;
    /**
     * Counts finished setup attempts so the failure branch can tell the first attempt from later
     * ones.
     */
    private long mSetUpCount = 0;

    /**
     * Holds the Play services availability status from the last check; it is reset to 0 before
     * each init.
     */
    private int mErrorCode=0;
    /**
     * These two flags make sure each background thread is started once per instance, even when the
     * inventory query succeeds several times.
     */
    private boolean mIsVerifyThreadCreate = false;
    private boolean mIsConsumeThreadCreate = false;
    /**
     * A queued purchase with this many failed verifications is skipped by the verify thread until
     * checkCanPurchase resets its count; the same limit is passed to VerifyTask.
     */
    private static final int mVerifyMaxCount = 6;
    private static final int GOOGLEPLAYSERVICE_SHOWERROR_REQUEST_CODE = 1604;

    private String mBase64EncodedPublicKey;

    public static final int SDK_MSG_INIT = 1;
    private static Lock mVerifyLock = new ReentrantLock();
    private static Lock mConsumeLock = new ReentrantLock();
    private static Lock mBillingLock = new ReentrantLock();
    /**
     * Set to 1 when a verify task starts and back to 0 by VerifyChargeCallback; the verify thread
     * polls it each second to wait for the answer.
     */
    private static int mReportBack = 0;
    
    public Payment(String base64EncodedPublicKey){
        super("gps");
        // The key is handed to IabHelper when googleBillingSetup first creates it.
        mBase64EncodedPublicKey = base64EncodedPublicKey;
    }
    
    @Override
    public void onTSDKUserLoggedIn() {
        super.onTSDKUserLoggedIn();
        // Billing is initialised only once a user has logged in.
        initPaymentIab();
    }
    
    /**
     * Runs only when Play services are available and setup has not completed. The product list is
     * loaded before the setup message is posted because the setup listener queries the inventory
     * with mProductIDList.
     */
    public void initPaymentIab(){
        mErrorCode = 0;
        if (checkGooglePlayService() && !mIsSetUp) {
            getProductList();
            iabHandler.sendEmptyMessage(Payment.SDK_MSG_INIT);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "init");
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS and keeps the status in mErrorCode.
     */
    private boolean checkGooglePlayService() {
        mErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (mErrorCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
    @Override
    protected void chargeImpl(long aOrderId, int aNumCoins,
            PayCallback callback) {
        // not support method
        callback.onError(ErrorCode.NOT_SUPPORT);
    }
    @Override
    protected void showChargeImpl(String id) {
        return;
    }
    @Override
    protected void showChargeOtherImpl(String aProduct) {
        return;
    }
    /**
     * When setup is incomplete, the order is cancelled with the reason "iab setup false" and init
     * is started again, so a later call can succeed once setup finishes.
     */
    @Override
    protected void buyProductImpl(long aOrderId, ProductInfo aProduct,
            PayCallback callback) {
        mPayCallback = callback;
        // Loads mProducts if needed, because checkCanPurchase iterates it.
        getProductList();
        if (mIsSetUp) {
            if (checkCanPurchase(aProduct,aOrderId)) {
                final long orderID = aOrderId;
                final ProductInfo productInfo = aProduct;
                // The purchase flow is launched from the activity's UI thread.
                activity.runOnUiThread(
                        new Runnable(){
                            public void run() {
                                googleBillingPurchase(orderID,productInfo);
                            }
                        });
            }
        }else{
            cancelOrder( aOrderId, "iab setup false", new CancelOrderCallback() {    
                public void onSuccess() {
                }
                public void onError(String string) {
                }
            });
            initPaymentIab();
        }
    }

    /**
     * Fills the cached lists only on the first call that finds app info; later calls keep them
     * even if the app info changes. If app info is null, both lists stay null. Product IDs are
     * copied in product order.
     */
    protected void getProductList(){
        AppInfo appInfo = Platform.getInstance().getAppInfo();
        if(appInfo == null){
            Log.d(TAG, "appinfo null");
        }else if(null == mProducts){
            mProducts = appInfo.getProducts();
            if(null == mProductIDList){
                mProductIDList = new ArrayList<String>();
                for (ProductInfo pro : mProducts) {
                    mProductIDList.add(pro.getProductId());
                }
            }
        }
    }
    /**
     * Does nothing when the helper is null. If another billing operation is in flight, it reports
     * ERROR_WAIT and cancels the order. The lock is held from setting the flag through launching
     * the flow, so no other operation can claim the flag in between.
     */
    protected void googleBillingPurchase(long orderID,ProductInfo productInfo) {
        if (mHelper != null) {
            mBillingLock.lock();
            if (mIsBilling) {
                mBillingLock.unlock();
                mPayCallback.onError(ErrorCode.ERROR_WAIT);
                cancelOrder( orderID, "At billing", new CancelOrderCallback() {    
                    public void onSuccess() {
                    }
                    public void onError(String string) {
                    }
                });
            } else {
                // mOrderID must be set before makePayload, which reads it into the payload.
                mOrderID = orderID;
                String payload = makePayload(productInfo);
                mIsBilling = true;
                Log.d(TAG, "Start purchase id="+productInfo.getProductId()+",orderid="+orderID);
                mHelper.launchPurchaseFlow(activity, productInfo.getProductId(), RC_REQUEST, mPurchaseFinishedListener, payload);
                mBillingLock.unlock();
            }
        }
    }

    /**
     * Builds JSON with productid, coins, name and orderId and returns it Base64-encoded from the
     * string's default-charset bytes, e.g.
     * {"productid":"gem_10","coins":10,"name":"Gems","orderId":42}; it returns null if a
     * JSONException is thrown.
     */
    private String makePayload(ProductInfo productInfo){
        String payload = null;
        try{
            JSONObject jobj = new JSONObject();
            jobj.put("productid", productInfo.getProductId());
            jobj.put("coins", productInfo.getCoins());
            jobj.put("name", productInfo.getName());
            jobj.put("orderId", mOrderID);
            String json_str = jobj.toString();
            if (json_str.length()>0) {
                Log.d(TAG, "payload info : "+json_str);
                payload = Base64.encode(json_str.getBytes());
                Log.d(TAG, "payload info encode: "+payload);
            }
        }
        catch(JSONException e){
            if (e.getMessage()!=null) {
                Log.e(TAG,"catch:"+e.getMessage());
                e.printStackTrace();
            }
        }
        return payload;
    }

    /**
     * An existing helper is reused, so a repeated setup after a tolerated first failure runs
     * startSetup again on the same object.
     */
    protected void googleBillingSetup() {
        Log.d(TAG, "googleBillingSetup--start");
        mIsSetUp = false;
        if(mHelper==null){
            mHelper = new IabHelper(this.activity, mBase64EncodedPublicKey);
        }
        if (mHelper==null) {
            complain("Google in-app-billing setup error");
        } else {
            mHelper.enableDebugLogging(false);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished count="+mSetUpCount+", result="+result);
                    // The first setup failure is tolerated; only later failures are reported.
                    mSetUpCount++;
                    // On success it claims the billing flag and queries the inventory with false
                    // as the first argument; if that result has no SKU details, the inventory
                    // listener queries again with true.
                    if (!result.isFailure()) {
                        if (mHelper != null) {
                            mBillingLock.lock();
                            if (mIsBilling) {
                                mBillingLock.unlock();
                            }else{
                                mIsBilling = true;
                                for (String pid : mProductIDList) {
                                    Log.d(TAG, "mProductIDList id="+pid);
                                }
                                mHelper.queryInventoryAsync(false, mProductIDList, mGotInventoryListener);
                                mBillingLock.unlock();
                            }

                        }
                    }
                    else
                    {
                        // The first failure leaves the helper alive and mIsSetUp false, so the
                        // next initPaymentIab, for example from buyProductImpl, posts setup again.
                        if (mSetUpCount==1) {
                            return;
                        }
                        if(result.getResponse()==3){
                            complain("Problem setting up in-app billing maybe is no google account in this phone!");
                        }else{
                            complain("Problem setting up in-app billing: " + result);
                        }
                        // Later failures dispose the helper and set it to null, so the next setup
                        // builds a new IabHelper.
                        onDestroy();
                    }
                }
            });
        }
    }

    protected void googleUpdateProductsList() {
        if (mProducts!=null && mInventory!=null) {
            // The store's micros are turned into units, and the ready event fires only when at least
            // one SKU detail was returned.
            if(mInventory.getSkuDetailsItemCount()>0){
                // Products with no matching SKU details keep whatever price and text they already
                // had.
                for (ProductInfo p : mProducts) {
                    SkuDetails mySkuDetails = mInventory.getSkuDetails(p.getProductId());
                    if (mySkuDetails != null) {
                        p.setCurrencyCode(mySkuDetails.getCurrencyCode());
                        // For example, 1990000 micros becomes a price of 1.99.
                        p.setPrice(mySkuDetails.getPriceAmountMicros() / 1000000.0);
                        Log.d("IAB_DEBUG","Currency Code:"+mySkuDetails.getCurrencyCode()+", Price:"+mySkuDetails.getPriceAmountMicros());
                        p.setPriceText(mySkuDetails.getPrice());
                        p.setDescription(mySkuDetails.getDescription());
                    }
                }
                Platform.getInstance().dispatchEvent(Event.STORE_PRODUCTS_READY, null);
            }
        }
    }
    /**
     * Parses from the first digit to the end of the text: "$1.99" finds index 1 and yields 1.99.
     * Empty text or text with no digit yields 0, and trailing non-numeric text such as "1.99 USD"
     * makes Float.parseFloat throw NumberFormatException.
     */
    private float getValueOfString(String text){
        float f=0;
        if (text.length()>0) {
            int index=-1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i)>='0' && text.charAt(i)<='9') {
                    index = i;
                    break;
                }
            }
            if (index!=-1) {
                String strNum = text.substring(index);
                f=Float.parseFloat(strNum);
            }
        }
        return f;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished,result="+result.toString());
            // The flag is cleared first so the retries below can claim it again.
            BillingEnd();
            if (mHelper==null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // Each failure retries the same query after blocking the calling thread for 200
                // ms, unless another operation already holds the flag, so retries go on until a
                // query succeeds or the helper is disposed.
                mBillingLock.lock();
                    if (mIsBilling) {
                        mBillingLock.unlock();
                    } else {
                        mIsBilling = true;
                        final IabHelper helper = mHelper;
                        SystemClock.sleep(200);
                        helper.queryInventoryAsync(false,mProductIDList,mGotInventoryListener);
                        mBillingLock.unlock();
                    }
            }
            else
            {
                // Prices are updated and owned purchases are queued for verification before the
                // SKU-detail check, so both happen on every successful query.
                mInventory = inventory;
                googleUpdateProductsList();
                addVerifyInventory();
                // A result with no SKU details is queried again with true as the first argument,
                // and setup is not marked complete.
                if (inventory.getSkuDetailsItemCount()<=0) {
                    mBillingLock.lock();
                    if (mIsBilling) {
                        mBillingLock.unlock();
                    } else {
                        mIsBilling = true;
                        mHelper.queryInventoryAsync(true,mProductIDList,mGotInventoryListener);
                        mBillingLock.unlock();
                    }
                }
                else
                {
                    // Billing setup counts as complete only here, once SKU details are available;
                    // the verify and consume threads are started at the same time.
                    mIsSetUp = true;
                    if (!mIsVerifyThreadCreate) {
                        ReportToServerThread();
                        mIsVerifyThreadCreate = true;
                    }
                    if (!mIsConsumeThreadCreate) {
                        ConsumePurchaseThread();
                        mIsConsumeThreadCreate = true;
                    }
                }
            }
        }
    };

    /**
     * Queues every owned purchase whose SKU matches a known product. The verify lock is held
     * because the verify thread reads the same inventory.
     */
    protected void addVerifyInventory() {
        if (mProducts!=null && mInventory!=null) {
            mVerifyLock.lock();
            for (ProductInfo p : mProducts) {
                Purchase myPurchase = mInventory.getPurchase(p.getProductId());
                if (myPurchase != null) {
                    Log.d(TAG, "add Verify invtory id="+myPurchase.getSku());
                    mNeedVerifyInventory.addPurchase(myPurchase);
                }
            }
            mVerifyLock.unlock();
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, or on the item-not-owned response, the purchase leaves the consume queue;
        // any other failure leaves it there so the consume thread tries again on a later pass.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            BillingEnd();
            if (mHelper==null) return;
            if (result.isSuccess()) {
                mConsumeLock.lock();
                mNeedConsumeInventory.erasePurchase(purchase.getSku());
                mConsumeLock.unlock();
            }
            else
            {
                // 8: item not owned
                if(result.getResponse()==8)
                {
                    mConsumeLock.lock();
                    mNeedConsumeInventory.erasePurchase(purchase.getSku());
                    mConsumeLock.unlock();
                }
            }
        }
    };

    /**
     * Returns false and cancels the order when the product is unknown, still awaits verification,
     * or still awaits consumption. The last two checks are independent, so one call can report
     * both errors and cancel the order twice. The cancel results are ignored.
     */
    protected Boolean checkCanPurchase(ProductInfo productInfo,long orderID){
        Boolean ret = true;
        Boolean isHave = false;
        CancelOrderCallback cancelCallback = new CancelOrderCallback() {    
            public void onSuccess() {
            }
            public void onError(String string) {
            }
        };
        for (ProductInfo p : mProducts) {
            if (p.getProductId().equals(productInfo.getProductId())) {
                isHave=true;
                break;
            }
        }
        if(!isHave){
            Log.d(TAG, productInfo.getProductId()+" not exist");
            mPayCallback.onError(ErrorCode.PRODUCT_ID_NOT_EXIST);
            cancelOrder( orderID, productInfo.getProductId()+" not exist", cancelCallback);
            ret = false;
        }
        else
        {
            mVerifyLock.lock();
            Purchase myPurchase = mNeedVerifyInventory.getPurchase(productInfo.getProductId());
            if (myPurchase != null) {
                ret = false;
                mPayCallback.onError(ErrorCode.ERROR_NEED_VERIFY);
                cancelOrder( orderID, productInfo.getProductId()+" need verify.", cancelCallback);
                // Resetting the failure count lets the verify thread pick up a purchase that had
                // reached the retry limit.
                myPurchase.setmVerifyCount(0);
            }
            mVerifyLock.unlock();

            mConsumeLock.lock();
            if (mNeedConsumeInventory.getPurchase(productInfo.getProductId()) != null) {
                ret = false;
                mPayCallback.onError(ErrorCode.ERROR_NEED_CONSUME);
                cancelOrder( orderID, productInfo.getProductId()+" need consume.", cancelCallback);
            }
            mConsumeLock.unlock();
        }
        return ret;
    }
    /**
     * Every 2 s it takes the first queued purchase, in mProducts order, whose verify count is
     * under the limit. It releases the lock before verifying and then polls once a second until
     * the callback clears mReportBack. The loop has no exit condition.
     */
    protected void ReportToServerThread(){
        Thread t = new Thread(new Runnable(){
            public void run(){
                while(true){
                    try {
                        Thread.sleep(1000 * 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Purchase myPurchase=null;
                    mVerifyLock.lock();
                    if (mNeedVerifyInventory.getPurchaseItemCount()<=0) {
                        mVerifyLock.unlock();
                        continue;
                    }
                    for (ProductInfo p : mProducts) {
                        myPurchase = mNeedVerifyInventory.getPurchase(p.getProductId());
                        if (myPurchase != null) {
                            if (myPurchase.getmVerifyCount()<mVerifyMaxCount) {
                                break;
                            }
                        }
                        // Clearing the variable here means it is null when no product qualifies.
                        // For example, with A at 6 failures and B at 2, A is skipped and B is
                        // chosen.
                        myPurchase =null;
                    }
                    mVerifyLock.unlock();
                    if (myPurchase != null) {
                        // Set before the task starts, so a fast callback's 0 cannot be overwritten
                        // by this 1.
                        mReportBack = 1;
                        startVerifyTask(myPurchase);
                        while(true){
                            try {
                                Thread.sleep(1000 * 1);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            if (0==mReportBack) {
                                break;
                            }
                        }
                    }
                }
            }
        });
        t.start();
    }
    /**
     * Every 2 s it takes the first queued purchase in mProducts order. It consumes the purchase
     * only when no billing operation is running, then polls once a second until the flag clears.
     */
    protected void ConsumePurchaseThread(){
        Thread t = new Thread(new Runnable(){
            public void run(){
                while(true){
                    try {
                        Thread.sleep(1000 * 2);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Purchase myPurchase=null;
                    mConsumeLock.lock();
                    if (mNeedConsumeInventory.getPurchaseItemCount()<=0) {
                        mConsumeLock.unlock();
                        continue;
                    }
                    for (ProductInfo productInfo : mProducts) {
                        myPurchase = mNeedConsumeInventory.getPurchase(productInfo.getProductId());
                        if (myPurchase!=null) {
                            break;
                        }
                    }
                    mConsumeLock.unlock();
                    if (myPurchase != null) {
                        if (!IsBilling()) {
                            // consumePruchase posts to the UI thread, so the first poll may still
                            // see the flag clear; in that case the purchase stays queued and is
                            // seen again on the next pass.
                            consumePruchase(myPurchase);
                            while(true){
                                try {
                                    Thread.sleep(1000 * 1);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                if (!IsBilling()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
        t.start();
    }

    /**
     * If another operation holds the flag, the runnable skips the consume, and the purchase stays
     * in the consume queue for a later pass.
     */
    protected void consumePruchase(final Purchase purchase){
        activity.runOnUiThread(
                new Runnable(){
                    public void run() {
                        if (mHelper!=null) {
                            mBillingLock.lock();
                            if (mIsBilling) {
                                mBillingLock.unlock();
                            }
                            else
                            {
                                mIsBilling = true;
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                mBillingLock.unlock();
                            }
                        }
                    }
                });
    }

    protected void BillingStart(){
        mBillingLock.lock();
        mIsBilling = true;
        mBillingLock.unlock();
    }

    /**
     * Each query, purchase and consume listener calls this first, which releases the
     * single-operation slot.
     */
    protected void BillingEnd(){
        mBillingLock.lock();
        mIsBilling = false;
        mBillingLock.unlock();
    }

    /**
     * Reads the flag under the lock so the consume thread sees the value written by listener
     * threads.
     */
    protected Boolean IsBilling(){
        Boolean isBilling = false;
        mBillingLock.lock();
        isBilling = mIsBilling;
        mBillingLock.unlock();
        return isBilling;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After disposal, mHelper is null, so pending listeners return early instead of touching
        // the helper.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Before setup completes or after disposal, the result is dropped here without reaching
        // the superclass.
        if (mIsSetUp && mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)){
                // not handled by the helper, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure it cancels mOrderID, with "User Cancel" or the result text as the reason. The
        // callback gets onCancel if the cancel succeeds, or ERROR_UNKNOWN if it fails. On success
        // no callback runs here; the purchase waits in the verify queue, and mPayCallback is later
        // handed to VerifyTask.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: result=" + result + ", purchase=" + purchase);
            BillingEnd();
            // if we were disposed of in the meantime, quit.
            if (mHelper==null) return;
            if (result.isFailure()) {
                // -1005: user cancelled
                if(result.getResponse()==-1005)
                {
                    String strError = "User Cancel";
                    cancelOrder( mOrderID, strError, new CancelOrderCallback() {    
                        public void onSuccess() {
                            mPayCallback.onCancel();
                        }
                        public void onError(String string) {
                            mPayCallback.onError(ErrorCode.ERROR_UNKNOWN);
                        }
                    });
                }
                else
                {
                    String strError = result.toString();
                    cancelOrder( mOrderID, strError, new CancelOrderCallback() {    
                        public void onSuccess() {
                            mPayCallback.onCancel();
                        }
                        public void onError(String string) {
                            mPayCallback.onError(ErrorCode.ERROR_UNKNOWN);
                        }
                    });
                }
            }
            else
            {
                Log.d(TAG, purchase.getSku() +"Purchase successful.");
                mVerifyLock.lock();
                mNeedVerifyInventory.addPurchase(purchase);
                mVerifyLock.unlock();
            }
        }
    };
    /**
     * Logs the message and shows a modal dialog on the UI thread, so listeners and other threads
     * may call it.
     */
    protected void complain(final String message) {
        Log.e(TAG, "Error: "+message);
        activity.runOnUiThread(
                new Runnable(){
                    public void run() {
                        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                        bld.setMessage(message);
                        bld.setNeutralButton("OK", null);
                        bld.create().show();
                    }
                });
    }
    /**
     * Unlike complain, it does not switch to the UI thread, so callers must already run on a
     * thread with a Looper.
     */
    protected void showMessage(final String message, final int duration) {
        Toast t = Toast.makeText(activity, message, duration);
        t.show();
    }

    /**
     * Each call builds a new task with the current callback and retry limit; its answer arrives in
     * VerifyChargeCallback.
     */
    protected void startVerifyTask(Purchase purchase) {
        VerifyTask task = new VerifyTask(activity, this, mPayCallback, purchase, mVerifyMaxCount,new VerifyChargeCallback());
        task.execute();
    }

    /**
     * A verified purchase moves from the verify queue to the consume queue. The verify lock is
     * released before the consume lock is taken, so the two are never held together. A rejection
     * adds one to the purchase's count; for example, a fifth failure raises it to 6, and the
     * verify thread then skips that purchase.
     */
    class VerifyChargeCallback implements IVerifyChargeCallback{    
        public void onResponse(String purchaseID, Boolean isVerify) {
            if (isVerify) {
                mVerifyLock.lock();
                Purchase erasePurchase = mNeedVerifyInventory.getPurchase(purchaseID);
                if (erasePurchase!=null) {
                    mNeedVerifyInventory.erasePurchase(purchaseID);
                    mVerifyLock.unlock();
                    mConsumeLock.lock();
                    mNeedConsumeInventory.addPurchase(erasePurchase);
                    mConsumeLock.unlock();
                }else{
                    mVerifyLock.unlock();
                }
            }
            else
            {
                mVerifyLock.lock();
                Purchase myPurchase = mNeedVerifyInventory.getPurchase(purchaseID);
                if (myPurchase!=null) {
                    myPurchase.setmVerifyCount(myPurchase.getmVerifyCount()+1);
                }
                mVerifyLock.unlock();
            }
            // Cleared last so the waiting verify thread resumes only after the queues have been
            // updated.
            mReportBack = 0;
        }
    }

}
