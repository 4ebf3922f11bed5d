/*
 * Connects the game's native store layer to Google Play in-app billing through IabHelper.
 * initStoreKit sets up the helper and consumes any owned items listed in avaiableSku, and
 * requestPurchase launches a purchase whose payload is built from the sku, request_order and
 * code_receipt. A finished purchase is checked against that payload and consumed. Its receipt and
 * signature are then posted to a server, and nativeOnPurchaseStateChange is called only if the
 * reply carries a code derived from code_receipt. Outcomes reach native code through Runnables
 * queued on the GLSurfaceView, which read the shared fields _itemId, _quantity, _msg and
 * errorCode1 when they run, not when they are queued.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.billing.util.SkuDetails;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
    static final String TAG = "bzStoreKitManagerAndroid";

    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    /**
     * Placeholder key: initStoreKit throws while the key still contains "CONSTRUCT_YOUR", so
     * setPublicyKey must be called before initStoreKit.
     */
    static String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    private Activity mActivity = null;

    /**
     * Set to true only after setup succeeds, and never set back to false, even by onDestroy.
     */
    private boolean mIsCanUseStorekit = false;

    /**
     * SKUs looked up after the inventory query; fill this before setup finishes, or owned items
     * are not consumed.
     */
    private List<String> avaiableSku = new ArrayList<String>();

    /**
     * FIFO queue handing product details from requestProductData to the GL thread.
     */
    ArrayList<SkuDetails> _skuDetailList = new ArrayList<SkuDetails>();
    /**
     * SKU of the latest requestPurchase; it is the item id when the purchase result is null, and
     * it must match the consumed SKU for validation to run.
     */
    private String _sku;

    /**
     * Seeded to 0..99 after setup, incremented on each purchase and wrapped to 0 above 9999999; it
     * is part of the payload.
     */
    private int request_order = 0;

    public bzStoreKitManagerAndroid(BigeMain p_actMain,
            GLSurfaceView p_glview) {
        super(p_actMain, p_glview);
        mActivity = p_actMain;
    }

    public static void setPublicyKey(String key) {
        base64EncodedPublicKey = key;
    }

    @Override
    public void initStoreKit() {
        Log.i(TAG, "initStoreKit");
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please put your app's public key in MainActivity.java. See README.");
        }
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(false, TAG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // Only reached when setup succeeded and onDestroy has not cleared mHelper.
                mIsCanUseStorekit = true;

                Random _rand=new Random();
                request_order=_rand.nextInt(100);
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    public void addAvaiableSku(String skuId) {
        avaiableSku.add(skuId);
    }

    public void clearAvaiableSku() {
        avaiableSku.clear();
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            // Details are only logged. Each owned purchase is consumed through
            // mConsumeFinishedListener, so it is validated like a new purchase. If no purchase was
            // requested yet, _sku is null, so the SKU comparison there fails and an error is
            // reported.
            for (String sku : avaiableSku) {
                SkuDetails skuDetail = inventory.getSkuDetails(sku);
                if (skuDetail != null) {
                    Log.e(TAG, "skuDetails = " + skuDetail.toString());
                }

                Purchase item = inventory.getPurchase(sku);
                if (item != null) {
                    mHelper.consumeAsync(inventory.getPurchase(sku),
                            mConsumeFinishedListener);
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Quantity is always 1. billingDate stays empty when there is no purchase to read a
            // time from.
            _quantity=1;
            String billingDate="";
            if (purchase == null)
                _itemId=_sku;
            else{
                _itemId = purchase.getSku();
                billingDate=""+purchase.getPurchaseTime();
            }

            // On failure, native code gets the billing response code, and the error is also
            // logged.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {
                }
                complain("Error purchasing: " + result);

                _msg = "r:" + result.getMessage();
                errorCode1 = result.getResponse();
                mGLview.queueEvent(new Runnable(){
                    public void run() {
                        bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                    
                });
                
                addLog( _itemId, _msg, errorCode1, false, billingDate);

                return;
            } else if (!verifyDeveloperPayload(purchase)) {

                _msg = "r:" + result.getMessage();
                errorCode1 = result.getResponse();
                
                mGLview.queueEvent(new Runnable(){
                    public void run() {
                        bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                    
                });

                addLog( _itemId, _msg, errorCode1, false, billingDate);
                return;
            }

            // Consumption comes before server validation; success is decided in
            // mConsumeFinishedListener.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    /**
     * Set by the consume listener and read later by the validation Runnable.
     */
    private String _billingDate = "";

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            _quantity=1;
            _billingDate="";
            // A null purchase is reported as item "error", with code -99 and message "r:null" when
            // the result is also null.
            if (purchase == null){
                _itemId="error";
                if(result==null){
                    errorCode1=-99;
                    _msg="r:null";
                }else{
                    errorCode1 = result.getResponse();
                    _msg = "r:" + result.getMessage();
                }
                mGLview.queueEvent(new Runnable(){
                    public void run() {
                        bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                    
                });
                addLog( _itemId, _msg, errorCode1, false, _billingDate);
            } else {
                _billingDate=""+purchase.getPurchaseTime();
                _itemId = purchase.getSku();
                _msg = "r:" + result.getMessage();
                errorCode1 = result.getResponse();
                _purchase=purchase;

                // An error is reported if consumption failed or the consumed SKU differs from the
                // one last requested.
                if (!result.isSuccess() || !(_itemId.equals(_sku))){
                    mGLview.queueEvent(new Runnable(){
                        public void run() {
                            bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "", errorCode1, 0);
                        }
                        
                    });
                    
                    addLog( _itemId, _msg, errorCode1, false, _billingDate);
                }else{
                    checkValidateReceiptAndPurchase(purchase);
                }
            }
        }
    };

    private void complain(String message) {
        Log.e(TAG, "Error: " + message);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Clearing mHelper makes pending setup and inventory callbacks return early.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public boolean isCanUseStore() {
        return mIsCanUseStorekit;
    }

    /**
     * -1 until the first purchase; requestPurchase then sets it to 0..998. It feeds both the
     * payload and the expected server code.
     */
    int code_receipt=-1;

    private String getPayload(String sku) {
        // Format is "sku;order;code". For sku "gem", order 5 and code_receipt 0, this gives
        // "gem;5;197", since 0^0xc5 is 197.
        String ret=sku+";"+request_order+";"+(code_receipt^0xc5);
        return ret;
    }

    /**
     * Queues one GL event per product found, and each event takes the oldest queued entry. Always
     * returns false; exceptions are only logged.
     */
    @Override
    public boolean requestProductData(String sku) {
        try{
            SkuDetails product = mHelper.getLocalPrice(sku);
            if (product != null) {
                _skuDetailList.add(product);
                
                mGLview.queueEvent(new Runnable() {
                    public void run() {
                        if (_skuDetailList.size() >= 1) {
                            SkuDetails pTemp=_skuDetailList.get(0);
                            bigeJNI.nativeProductsRequest(pTemp.getTitle(), pTemp.getPrice(), -1f, pTemp.getSku());
                            _skuDetailList.remove(0);
                        }
                    }
                });
            }
        }catch (Exception e) {
            Log.e(TAG, "bzStoreKitManager.requestProductData " + e.toString());
        }
        return false;
    }

    @Override
    public boolean requestPurchase(String sku) {
        // A new order number and code are drawn before the payload is built, so they change on
        // every purchase attempt.
        request_order++;
        if(request_order>9999999)request_order=0;
        Random _rand=new Random();
        code_receipt=_rand.nextInt(999);
        _sku=sku;
        String payload=getPayload(sku);
        mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST,
                mPurchaseFinishedListener, payload);
        return true;
    }

    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(Purchase p) {
        // The expected payload is rebuilt from the current request_order and code_receipt. It
        // matches only if no other requestPurchase ran since this purchase was launched.
        boolean ret=false;
        if (p != null) {
            String payload = p.getDeveloperPayload();
            String sku=p.getSku();
            String require_payload=getPayload(sku);

            if (require_payload.equals(payload)) {
                ret = true;
            } else {
                // A mismatch is logged with code -98 together with the payload that was received.
                addLog(sku, "payload fail [" + payload + "]", -98,
                        false, "" + p.getPurchaseTime());
                StringTokenizer st = new StringTokenizer(require_payload, ";");
                if (st.countTokens() == 2
                        && st.hasMoreElements() && st.nextToken() == sku) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when a helper exists and it handled the result, so the Activity must
        // forward its results here.
        return mHelper != null
                && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Encodes the UTF-8 bytes of s to Base64 with the DEFAULT flags, and returns "none" if that
     * throws.
     */
    public String base64DecodeForPhp(String s) {
        String ret = "none";
        try {
            byte bPostData[] = Base64.encode(s.getBytes("UTF-8"),
                    Base64.DEFAULT);
            ret = new String(bPostData, "UTF-8");
        } catch (Exception ex) {

        }
        return ret;
    }
    
    StringBuffer sb_receipt=null;
    private Purchase _purchase;
    private boolean checkValidateReceiptAndPurchase(Purchase purchase) {

        try {
            // Builds a form body with URL-encoded receipt and sig fields and the plain c code. If
            // encoding throws, the body stops at the last field appended.
            sb_receipt = new StringBuffer();
            sb_receipt.append("receipt=");
            sb_receipt.append(URLEncoder.encode(purchase.getOriginalJson(),
                    "UTF-8"));
            sb_receipt.append("&sig=");
            sb_receipt.append(URLEncoder.encode(purchase.getSignature(),
                    "UTF-8"));
            sb_receipt.append("&c=");
            sb_receipt.append(code_receipt);
        } catch (UnsupportedEncodingException e) {

        }

        mGLview.queueEvent(new Runnable(){
            public void run() {
                boolean ret = true;
                // A blocking POST on the GL thread; the reply is expected as "ok:<code>".
                String url = mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(
                            "http://receipts.example/mm/ios_receipt/gp_cd5_check.php",
                            sb_receipt.toString(), true);

                StringTokenizer st = new StringTokenizer(url, ":");

                // Fewer than two colon-separated tokens counts as a failure, so the loop does not
                // run.
                if (st.countTokens() < 2) {
                    ret = false;
                }
                int ii = 0;
                while (ret && st.hasMoreTokens()) {
                    String input = st.nextToken();
                    if (ii == 0) {
                        if (input.equals("ok")) {
                            ret = true;
                        } else {
                            ret = false;
                            break;
                        }
                    } else if (ii == 1) {
                        try {
                            // the server must answer with a code derived from code_receipt
                            int iCode=Integer.valueOf(input);
                            // Expected code is (((code_receipt ^ 0xd5) * 73) ^ 0x4f) + 217. For
                            // code_receipt 0: 213, then 15549, then 15602, then 15819.
                            int iTemp1= code_receipt ^ 0xd5;
                            iTemp1=iTemp1*73;
                            iTemp1=iTemp1^0x4f;
                            iTemp1=iTemp1+217;
                            
                            if (iCode!=iTemp1){
                                ret = false;
                                break;
                            }
                        }catch (Exception e) {
                            ret = false;
                            break;
                        }

                    }
                    ii++;
                }
                
                // Success calls nativeOnPurchaseStateChange with state 0 and logs code 0. Failure
                // sends error -1818 with the raw reply and logs code -1000.
                if (ret) {
                    bigeJNI.nativeOnPurchaseStateChange(0,_itemId, _quantity);
                    addLog(_itemId, _msg, 0, true, _billingDate);
                }else{
                    _msg="fail receipt codefail="+url;
                    bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "", -1818, 0);
                    addLog(_itemId, _msg,
                            -1000, false, _billingDate);
                }
            }
        });

        return true;
    }
    /**
     * Shared by the listeners and read by Runnables queued from them.
     */
    String _itemId;
    int _quantity;
    String _msg;
    int errorCode1;

    /**
     * Pending log bodies, appended on the calling thread and drained on the GL thread.
     */
    private List<String> receipt_msg = new ArrayList<String>();

    private void addLog(final String p_pid, final String msg, final int ecode,
            final boolean isSuccess, final String billingDate) {

        final String countryCode=mAppMain.getOesRoot().getCountryCode();
        StringBuffer sb = new StringBuffer();

        sb.append("sb=");
        sb.append("false");
        sb.append("&lang=");
        sb.append(countryCode);
        sb.append("&receipt=");
        sb.append("");
        sb.append("&uuid=");
        sb.append(mAppMain.getOesRoot().getUUID());
        Random _rand=new Random();
        int code__=_rand.nextInt(999);
        sb.append("&c=");
        sb.append(code__);
        sb.append("&pid=");
        sb.append(p_pid);
        sb.append("&msg=");
        // On success the caller's msg is replaced by "success".
        if (isSuccess) {
            sb.append("success");
        } else {
            sb.append(msg);
        }
        sb.append("&date=");
        sb.append(billingDate);
        sb.append("&ecode=");
        sb.append(ecode);
        receipt_msg.add(sb.toString());

        // Each call queues a drain. A later drain sends whatever is queued by then, which may be
        // nothing.
        mGLview.queueEvent(new Runnable(){
            public void run() {
                for (String _msg : receipt_msg) {
                    mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(
                            "http://receipts.example/mm/ios_receipt/gp_check.php", _msg, false);
                }
                receipt_msg.clear();
            }
        });
        
    }

}
