/*
 * Connects a Unity game to Google Play services: Play Billing purchases, consumption, subscription
 * checks and price lookups, plus in-app update prompts and Play Games leaderboards. doInit starts
 * the billing connection, and most billing entry points answer null until its listener sets
 * isConnectBilling. A purchase runs doPurchases → launchBillingFlow → onPurchasesUpdated or
 * onQueryPurchasesResponse → checkOrder. checkOrder answers the callback id held in mCallback and
 * stores the purchase in mPurchase for a later doConsumable. Purchase, consume and subscription
 * calls only find products already cached in mProductDetails by doUpdatePrice's queries, so prices
 * must be loaded before anything can be bought.
 */
package com.dorrimex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOM extends MOMBase {
    protected final static String TYPE_NAME = "googleplay";
    /**
     * Request code passed to startActivityForResult for both leaderboard screens, so their results
     * can be told apart in onActivityResult.
     */
    protected final static int GOOGLE_SHOW_LEADERBOARD = 9004;
    /**
     * Selects the order path in checkOrder: when empty, a purchase is accepted on the device;
     * otherwise the purchase JSON and signature are posted here and only a response of "1" counts
     * as success.
     */
    private final static String CHECK_IAP_URL = "";

    /**
     * Created in doInit; every billing call assumes doInit has already run.
     */
    private BillingClient mBillingClient;
    /**
     * Product of the latest purchase, consume or subscription request; checkOrder reports its
     * price and onQueryPurchasesResponse matches owned purchases against its id.
     */
    private ProductDetails mCurrentProductDetails;
    /**
     * Filled by onProductDetailsResponse and searched by getProductDetails; each response appends
     * and nothing is removed, so a product queried twice appears twice and the first entry wins
     * lookups.
     */
    private List<ProductDetails> mProductDetails = new ArrayList<ProductDetails>();
    /**
     * Purchase last accepted by checkOrder; doConsumable needs it, and doPurchases clears it when
     * a new flow starts.
     */
    private Purchase mPurchase;
    /**
     * Callback id of the pending purchase or purchase query; a newer request overwrites it, so
     * only the latest waiting caller is answered.
     */
    private int mCallback;
    /**
     * Product kind from the request: 0 consumable, 2 subscription, anything else a one-time
     * non-consumable. It picks consume or acknowledge, the purchase type queried on
     * ITEM_ALREADY_OWNED and the reported event name.
     */
    private int mOrderType;
    private boolean isConnectBilling;
    private IAPListener mIAPListener;
    // AndroidManifest.xml의 leaderboards (개발자 설정)
    private JSONObject leaderboards;
    // leaderboard (실제 식별자. 매개변수 값)
    private String leaderboardID;
    // 가격 업데이트 요청 여부
    private boolean hasUpdatePrice;
    // 구글플레이 계정 인증
    private boolean isAuthenticated;
    /**
     * Last JSON passed to doUpdatePrice, kept so onBillingSetupFinished can replay it once the
     * connection is ready.
     */
    private String productsInfo;
    /**
     * True while doCheckSubscription's subscription query is in flight; further calls in that
     * window only queue their product and get no callback of their own.
     */
    private boolean isVerifying;
    /**
     * Products queued for subscription checks; hasVerifyProduct matches purchases against every
     * entry, including those from earlier calls.
     */
    private List<ProductDetails> mVerifyProductDetails = new ArrayList<ProductDetails>();

    /**
     * One instance serves as connection, purchase-update, product-details, consume, query and
     * acknowledge listener, so all billing results pass through this class unless a call supplies
     * its own listener.
     */
    private class IAPListener implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, ConsumeResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Any non-OK setup result leaves the connection unusable, and every entry point that
            // checks this flag rejects its call.
            isConnectBilling = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            // 재연결 시 업데이트로 설정된 세팅을 적용
            if (isConnectBilling && !hasUpdatePrice && productsInfo != null && !productsInfo.isEmpty()) {
                // hasUpdatePrice becomes true only after queries are actually issued, so this
                // replays a price request that arrived while disconnected.
                doUpdatePrice(productsInfo);
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            // Nothing here reconnects; calls are rejected until onBillingSetupFinished reports OK
            // again.
            isConnectBilling = false;
        }
        // 결제 업데이트
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Only purchased, unacknowledged items reach checkOrder, so pending or already
            // acknowledged items produce no callback; an OK result with an empty or null list
            // falls to the final else and answers null.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        checkOrder(purchase);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // 아이템을 이미 구매한 상황에서 다시만 구매를 시도하면 발생 (Res Code 7)
                if (mOrderType == 2) {
                    // The result arrives in onQueryPurchasesResponse below, which looks for the
                    // owned purchase of mCurrentProductDetails.
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
                } else {
                    // 상품 미소모 시 미소모 결제 정보를 가지고와 구매 처리
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
                }
            } else {
                // Covers user cancellation and every other error code: the pending caller receives
                // null.
                doCallback(mCallback, null);
            }
        }
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
            // Non-OK or empty responses are ignored, so no IAP.Update event is sent and the cache
            // stays as it was.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails.size() > 0) {
                try {
                    JSONObject items = new JSONObject();
                    for(ProductDetails details : productDetails) {
                        mProductDetails.add(details);
                        String formatPrice = "";
                        // 구독 가격
                        if (details.getSubscriptionOfferDetails() != null) {
                            // Subscriptions are priced from the first pricing phase of the first
                            // offer; doPurchases buys that same first offer.
                            ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                            ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                            formatPrice = phase.getFormattedPrice();
                        }
                        // 소모품, 인앱상품 가격
                        else if (details.getOneTimePurchaseOfferDetails() != null) {
                            formatPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        }
                        // Products with no formatted price are left out, e.g. a response with one
                        // priced in-app item gives items = {"coin_pack": "$0.99"}.
                        if (!TextUtils.isEmpty(formatPrice)) {
                            items.put(details.getProductId(), formatPrice);
                        }
                    }
                    // One event per response; a doUpdatePrice call holding both product kinds
                    // sends two separate IAP.Update events.
                    doEvent("IAP.Update", items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
        }
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                for (Purchase purchase : list) {
                    // mCurrentProductDetails is set by doPurchases before the billing flow starts;
                    // the first matching purchase ends the loop.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().contains(mCurrentProductDetails.getProductId())) {
                        // 소모품 상품이거나 확인되지 않은 구매는 주문 처리
                        if (mOrderType == 0 || !purchase.isAcknowledged()) {
                            checkOrder(purchase);
                        } else if (purchase.isAcknowledged()) {
                            doCallback(mCallback, null);
                        }
                        return;
                    }
                }
            }
            // Reached on a non-OK result, an empty list or no purchase for the current product.
            doCallback(mCallback, null);
        }
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    }

    /**
     * Capability flags for the caller; on a JSONException the partly filled object is still
     * returned.
     */
    @Override
    public JSONObject getConfig(){
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("TypeName", TYPE_NAME);
            result.put("IAPEnable", true);
            result.put("IAAEnable", true);
            result.put("FloatAdEnable", false);
            result.put("GoogleLoginEnable", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return 마켓 링크 Url
     */
    @Override
    public String getMarketURL() {
        // Built from the running app's package name, so it always points at this app's store page.
        return "https://play.google.com/store/apps/details?id=" + UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * 결제 모듈, 앱 업데이트 체크 등 초기화
     */
    @Override
    public void doInit(int cb) {
        // 앱 업데이트 체크
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity);
        // Runs asynchronously with no failure listener, so a failed check is ignored and
        // initialisation continues.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Only an update available as IMMEDIATE starts the flow; flexible-only updates
                    // are not offered.
                    appUpdateManager.startUpdateFlow(appUpdateInfo, UnityPlayer.currentActivity, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                }
            }
        });

        // 리더보드
        String metaData = "";
        try {
            // Any exception, such as missing metadata or a missing key, is swallowed and leaves
            // metaData empty, so leaderboards stays null.
            ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData.get("google.play.leaderboards").toString();
        } catch (Exception e) {
        }
        leaderboards = null;
        if (!TextUtils.isEmpty(metaData)) {
            try {
                // Expected to be a JSON object mapping game-side leaderboard names to Play Games
                // leaderboard ids; malformed text leaves leaderboards null, and every name then
                // falls back to the all-leaderboards screen.
                leaderboards = new JSONObject(metaData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 구글 IAP 초기화
        mIAPListener = new IAPListener();
        // The same listener receives purchase updates and connection events, which is how
        // onBillingSetupFinished can replay the stored price request.
        mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .enablePendingPurchases()
                .setListener(mIAPListener)
                .build();
        // Connects asynchronously: isConnectBilling stays false until setup finishes, so billing
        // calls made right after doInit are rejected.
        mBillingClient.startConnection(mIAPListener);
        // Runs after the billing connection has been started, without waiting for it to complete.
        super.doInit(cb);
    }

    /**
     * 결제창 생성
     * @param data {
     *             "storeID": "상품ID",
     *             "type": 상품 종류 (0:소모품, 2:구독, 그 외:일반),
     *         }
     * @param callback Result {
     *              "payType": "googleplay",
     *         } (실패 시 null)
     */
    @Override
    public void doPurchases(String data, int callback) {
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        // Stored before parsing so both error paths and later listener callbacks answer this
        // caller.
        mCallback = callback;
        try {
            String productID;
            JSONObject jsonData = new JSONObject(data);
            mOrderType = jsonData.getInt("type");
            productID = jsonData.getString("storeID");
            // Only products already cached by doUpdatePrice can be bought; an unknown id is
            // answered null without opening the store.
            mCurrentProductDetails = getProductDetails(productID);
            if (mCurrentProductDetails == null) {
                doCallback(mCallback, null);
                return;
            }
            // Cleared so doConsumable cannot act on an older purchase until checkOrder records the
            // new one.
            mPurchase = null;
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
                // A subscription needs an offer token, and the first offer is always used,
                // matching the price shown by onProductDetailsResponse.
                String offerToken = mCurrentProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(mCurrentProductDetails)
                                .setOfferToken(offerToken)
                                .build()
                );
            } else {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(mCurrentProductDetails)
                                .build()
                );
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The returned BillingResult is ignored; the outcome arrives via onPurchasesUpdated.
            mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
            doCallback(mCallback, null);
        }
    }

    /**
     * 상품 소비 또는 구매 확인
     * @param data {
     *             "storeID": "상품ID",
     *             "type": 상품 종류 (0:소모품, 2:구독, 그 외:일반),
     *         }
     * @param callback Result 빈 객체 (실패 시 null)
     */
    @Override
    public void doConsumable(String data, int callback) {
        // Requires a purchase recorded by checkOrder in this session; otherwise the caller gets
        // null.
        if (!isConnectBilling || mPurchase == null) {
            doCallback(callback, null);
            return;
        }
        try {
            String productID;
            JSONObject jsonData = new JSONObject(data);
            mOrderType = jsonData.getInt("type");
            productID = jsonData.getString("storeID");
            mCurrentProductDetails = getProductDetails(productID);
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            // When the recorded purchase does not contain this product, neither consume nor
            // acknowledge runs, yet the callback below still receives an empty object.
            if (mPurchase.getProducts().contains(mCurrentProductDetails.getProductId())) {
                if (mOrderType == 0) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(mPurchase.getPurchaseToken())
                            .build();
                    // Consuming lets a consumable be bought again; the response lands in the empty
                    // onConsumeResponse.
                    mBillingClient.consumeAsync(consumeParams, mIAPListener);
                } else {
                    // 일반형, 구독형은 구매 확인 처리
                    AcknowledgePurchaseParams aparams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(mPurchase.getPurchaseToken())
                            .build();
                    mBillingClient.acknowledgePurchase(aparams, mIAPListener);
                }
            }
            // Sent right after the request is queued, before Play confirms the consume or
            // acknowledge.
            doCallback(callback, new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * 미소모 검색
     * @param data JSON 문자열
     * @param callback Result {
     *      "payType": "googleplay"
     *      "Result": [미소모 상품ID..]
     * }
     */
    @Override
    public void doQueryPurchases(String data, int callback) {
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        mCallback = callback;
        try {
            // The data is only checked to be valid JSON; malformed text is answered null.
            new JSONObject(data);
            // Only one-time products are queried; subscriptions go through doCheckSubscription.
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            JSONObject results = new JSONObject();
                            try {
                                results.put("payType", TYPE_NAME);
                                JSONArray items = new JSONArray();
                                // Every purchased, unacknowledged in-app item is listed in Result
                                // and consumed here, so the game must grant whatever Result names.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                                    for (Purchase purchase : list) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                            for (String product : purchase.getProducts()) {
                                                items.put(product);
                                            }
                                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                            mBillingClient.consumeAsync(consumeParams, mIAPListener);
                                        }
                                    }
                                }
                                results.put("Result", items);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Answers the id in mCallback when the response arrives, so a newer
                            // purchase or query started in between receives this result.
                            doCallback(mCallback, results);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * 구독 확인
     * @param data {
     *              "storeID": "확인할 상품ID",
     *         }
     * @param callback Result {
     *              "payType": "googleplay"
     *              "IsAvailable": 확인할 구독 상품의 구매 내역 존재 여부
     *              "Result": [이번에 구매 확인 처리된 상품ID..]
     *         }
     */
    @Override
    public void doCheckSubscription(String data, int callback) {
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        try {
            String productID;
            JSONObject jsonData = new JSONObject(data);
            productID = jsonData.getString("storeID");
            mCurrentProductDetails = getProductDetails(productID);
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            // Queued before the isVerifying check, so a call made while a query is running gets
            // its product checked by that query but no callback of its own.
            mVerifyProductDetails.add(mCurrentProductDetails);
            if (isVerifying) {
                return;
            }
            isVerifying = true;
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            try {
                                JSONObject results = new JSONObject();
                                results.put("payType", TYPE_NAME);
                                JSONArray items = new JSONArray();
                                boolean isFind = false;
                                // IsAvailable becomes true when any returned subscription, in any
                                // state, contains a queued product.
                                if (list.size() > 0) {
                                    for (Purchase purchase : list) {
                                        if (hasVerifyProduct(purchase.getProducts())) {
                                            isFind = true;
                                            // Only purchased, unacknowledged, auto-renewing
                                            // subscriptions are acknowledged, and only their ids
                                            // go into Result.
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged() && purchase.isAutoRenewing()) {
                                                AcknowledgePurchaseParams aparams = AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                                mBillingClient.acknowledgePurchase(aparams, mIAPListener);
                                                for (String product : purchase.getProducts()) {
                                                    items.put(product);
                                                }
                                            }
                                        }
                                    }
                                }
                                results.put("IsAvailable", isFind);
                                results.put("Result", items);
                                // Reset only on this success path; when it is set again, the next
                                // call starts a new query.
                                isVerifying = false;
                                doCallback(callback, results);
                            } catch (Exception e) {
                                e.printStackTrace();
                                doCallback(callback, null);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * 상품 가격 업데이트
     * @param info {"상품ID": 상품 종류 (2:구독, 그 외:인앱), ...}
     */
    @Override
    public void doUpdatePrice(String info) {
        // Saved before the connection check so onBillingSetupFinished can replay it later.
        productsInfo = info;
        if (!isConnectBilling) {
            return;
        }
        try {
            JSONObject products = new JSONObject(info);
            Iterator<String> keys = products.keys();
            List<QueryProductDetailsParams.Product> iapProducts = new ArrayList<QueryProductDetailsParams.Product>();
            List<QueryProductDetailsParams.Product> subProducts = new ArrayList<QueryProductDetailsParams.Product>();
            while (keys.hasNext()) {
                String key = keys.next();
                // 구독형
                if (products.getInt(key) == 2) {
                    subProducts.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(key)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
                } else {
                    iapProducts.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(key)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
                }
            }
            // Each product type is queried separately, and each result reaches
            // onProductDetailsResponse on its own.
            if (iapProducts.size() > 0) {
                mBillingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(iapProducts).build(), mIAPListener);
            }
            if (subProducts.size() > 0) {
                mBillingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(subProducts).build(), mIAPListener);
            }
            // Set only after the queries are issued, so a failed parse lets a later reconnect
            // retry the stored JSON.
            hasUpdatePrice = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 리더보드 초기화 (인증 상태 확인)
     */
    @Override
    public void doInitLeaderboard() {
        // Caches the sign-in state without prompting; doShowLeaderboard and doReportLeaderboard
        // rely on it.
        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).isAuthenticated()
                .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult result) {
                        isAuthenticated = result.isAuthenticated();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        isAuthenticated = false;
                    }
                });
    }

    /**
     * 리더보드 호출
     * @param leaderboardID 지정한 리더보드ID
     */
    @Override
    public void doShowLeaderboard(String leaderboardID) {
        // Kept so the sign-in success handler can retry with the same name.
        this.leaderboardID = leaderboardID;
        if (isAuthenticated) {
            // A name found in the metadata opens that board using its mapped id; any other name,
            // or no metadata, opens the list of all leaderboards.
            if (leaderboards != null && leaderboards.has(leaderboardID)) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getLeaderboardIntent(leaderboards.optString(leaderboardID))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                            }
                        });
            } else {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                            }
                        });
            }
        } else {
            // When not signed in, starts an interactive sign-in and re-enters this method on
            // success; a failure just leaves isAuthenticated false.
            PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).signIn()
                    .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
                        @Override
                        public void onSuccess(AuthenticationResult result) {
                            isAuthenticated = result.isAuthenticated();
                            if (isAuthenticated) {
                                doShowLeaderboard(MOM.this.leaderboardID);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            isAuthenticated = false;
                        }
                    });
        }
    }

    /**
     * 리더보드 기록 갱신
     * @param leaderboardID 지정한 리더보드ID
     * @param score 기록 점수
     */
    @Override
    public void doReportLeaderboard(String leaderboardID, String score) {
        // The score is dropped without notice when not signed in or the name is not in the
        // metadata; a non-numeric score makes Long.parseLong throw.
        if (isAuthenticated) {
            if (leaderboards != null && leaderboards.has(leaderboardID)) {
                PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
                        .submitScore(leaderboards.optString(leaderboardID), Long.parseLong(score));
            }
        }
    }

    /**
     * Linear search of the cache; returns the first match, or null when the cache is empty or the
     * id is absent.
     */
    private ProductDetails getProductDetails(String productID){
        if (mProductDetails != null && mProductDetails.size() > 0) {
            for (ProductDetails details : mProductDetails) {
                if (details != null && productID.equals(details.getProductId())) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * True when the purchase contains any product queued by doCheckSubscription.
     */
    private boolean hasVerifyProduct(List<String> list) {
        for(ProductDetails details : mVerifyProductDetails) {
            if (details != null && list.contains(details.getProductId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a purchase: records it in mPurchase, answers the pending callback with the payType
     * and reports a success event carrying price and order id.
     */
    private void checkOrder(Purchase purchase) {
        if (purchase == null) {
            doCallback(mCallback, null);
            return;
        }
        mPurchase = purchase;
        // Device-only path: the purchase is accepted without any network check.
        if (TextUtils.isEmpty(CHECK_IAP_URL)) {
            JSONObject result = new JSONObject();
            try {
                result.put("payType", TYPE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The success callback is sent before the analytics event, so a failure while building
            // the event cannot change the result.
            doCallback(mCallback, result);
            try {
                // 결제 이벤트 보고
                JSONObject items = new JSONObject();
                if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
                    ProductDetails.SubscriptionOfferDetails offer = mCurrentProductDetails.getSubscriptionOfferDetails().get(0);
                    ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                    // Prices are in micros, e.g. 990000 micros / 1000000 gives 0.99 in the
                    // product's currency.
                    items.put("amount", phase.getPriceAmountMicros() / 1000000f);
                    items.put("currency", phase.getPriceCurrencyCode());
                } else if (mCurrentProductDetails.getOneTimePurchaseOfferDetails() != null) {
                    items.put("amount", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
                    items.put("currency", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                }
                items.put("item", mCurrentProductDetails.getProductId());
                items.put("orderId", mPurchase.getOrderId());
                HashMap<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("iap", items.toString());
                // Subscriptions (type 2) report sub_success; every other type reports iap_success.
                doReportEvent((mOrderType == 2) ? "sub_success" : "iap_success", valueMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // The server receives the original purchase JSON and its signature for verification.
            params.put("Purchase", mPurchase.getOriginalJson());
            params.put("Sign", mPurchase.getSignature());
            MOMUtil.postRequest(CHECK_IAP_URL, params, "UTF-8", new MOMUtil.OnResponseListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The body must parse to exactly 1; any other number or unparsable text
                        // falls through to the null callback below.
                        if (Integer.parseInt(result) == 1) {
                            // 성공 콜백
                            JSONObject orderResult = new JSONObject();
                            orderResult.put("payType", TYPE_NAME);
                            doCallback(mCallback, orderResult);
                            // 결제 이벤트 보고
                            JSONObject items = new JSONObject();
                            if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
                                ProductDetails.SubscriptionOfferDetails offer = mCurrentProductDetails.getSubscriptionOfferDetails().get(0);
                                ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);
                                items.put("amount", phase.getPriceAmountMicros() / 1000000f);
                                items.put("currency", phase.getPriceCurrencyCode());
                            } else if (mCurrentProductDetails.getOneTimePurchaseOfferDetails() != null) {
                                items.put("amount", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
                                items.put("currency", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            }
                            items.put("item", mCurrentProductDetails.getProductId());
                            items.put("orderId", mPurchase.getOrderId());
                            HashMap<String, Object> valueMap = new HashMap<String, Object>();
                            valueMap.put("iap", items.toString());
                            doReportEvent((mOrderType == 2) ? "sub_success" : "iap_success", valueMap);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    doCallback(mCallback, null);
                }

                @Override
                public void onError(String error) {
                    // Network errors are answered null, and mPurchase keeps the unconfirmed
                    // purchase.
                    doCallback(mCallback, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            doCallback(mCallback, null);
        }
    }
}
