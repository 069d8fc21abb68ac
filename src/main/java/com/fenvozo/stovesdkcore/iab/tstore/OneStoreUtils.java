/*
 * Sends cancel-subscription and purchase-history commands to the store's IapPlugin and reports the
 * outcome through single-method listeners. Both flows build a JSON command with the two builders
 * at the end, send it with sendCommandRequest and parse the reply with StoveGson into Response.
 * Cancelling first loads the item's info from the server to get its market item ID. After the
 * plugin confirms, it posts a SubscribeCancelEntity to the Stove subscribe endpoint through
 * Volley. A null plugin is created from the launching zone: "live" gives "release", and any other
 * zone gives "development".
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.SubscribeCancelEntity;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneStoreUtils {

    /**
     * historyRequest calls this with the first product of a successful reply, and with false and
     * null on every failure path.
     */
    public interface OnHistoryListener {
        void onResponse(boolean isSuccess, Response.Product product);
    }

    /**
     * cancelRequest passes true only when the subscribe endpoint answers with return_code 0.
     */
    public interface OnCancelListener {
        void onResponse(boolean isSuccess);
    }

    public static void cancelRequest(IapPlugin plugin, final Context context, final String itemID, final OnCancelListener listener){
        // Only the SKT_T_STORE market goes further. Every other market shows a toast and reports
        // failure.
        if(!"SKT_T_STORE".equals(Stove.getMarketType())) {
            // The toast is posted to the main looper so this works from any thread, but the
            // listener is called at once on the calling thread, before the toast appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Not support market.", Toast.LENGTH_SHORT).show();
                }
            });

            listener.onResponse(false);
            return;
        }

        if (plugin == null) {
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release"
                    : "development");
        }

        // A final copy is needed because plugin may be reassigned above and is used inside the
        // anonymous loader callback.
        final IapPlugin fPlugin = plugin;

        LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {

            @Override
            public void onLoadSuccess(ItemInfoResult result) {
                // A null result or a non-zero return code ends the flow here as a failure.
                if(result == null || result.getReturn_code() != 0) {     listener.onResponse(false); return; }

                // The command uses the market item ID from the loaded item info, not the Stove
                // itemID given by the caller.
                String payload = OneStoreUtils.makeCommandCancelSubscriptionRequest(result.getContext().getMarketItemID());

                // The Bundle is returned synchronously, while the reply arrives later in this
                // callback.
                Bundle bundle = fPlugin.sendCommandRequest(payload, new IapPlugin.RequestCallback() {

                    @Override
                    public void onResponse(IapResponse iapResponse) {
                        // A null reply or empty content is a failure without any parsing.
                        if(iapResponse != null && iapResponse.getContentLength() > 0) {
                            Response response = StoveGson.gson.fromJson(iapResponse.getContentToString(), Response.class);
                            if(response == null) {
                                listener.onResponse(false);
                                return;
                            }

                            // "0000" is the only result code treated as success. Only the first
                            // product is examined; a missing result or product list is a failure.
                            if(response.result != null && response.result.code.equals("0000")
                                    && response.result.product != null && !response.result.product.isEmpty()) {
                                Response.Product product = response.result.product.get(0);
                                if(product != null) {
                                    // The entity carries the game ID, the member number as a
                                    // string, the caller's itemID, the market type and the status
                                    // code the plugin reported for the product.
                                    SubscribeCancelEntity subscribeCancelEntity = new SubscribeCancelEntity(
                                            OnlineSetting.getInstance().getGameId(),
                                            "" + Stove.getAccountInfo().getMember_no(),
                                            itemID,
                                            Stove.getMarketType(),
                                            product.status.code);

                                    JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(context,
                                            Request.Method.POST,
                                            StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE,
                                            subscribeCancelEntity,
                                            new com.android.volley.Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject json_object) {
                                                    try {
                                                        // If return_code is missing or not numeric, getInt
                                                        // throws, the exception is swallowed and the code
                                                        // falls through to the failure call below.
                                                        int return_code = json_object.getInt("return_code");
                                                        if(return_code == 0)    { listener.onResponse(true); return;    }
                                                    } catch ( Exception e ) {   }
                                                    listener.onResponse(false);
                                                }
                                            },
                                            new com.android.volley.Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    StoveLogger.e("",  "", volleyError);
                                                    listener.onResponse(false);
                                                }
                                            }
                                    );

                                    RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);

                                    // Returning here skips the failure call below, so from now on
                                    // only the Volley callbacks report.
                                    return;
                                }

                            }

                            // Reached when the code is not "0000", the product list is null or
                            // empty, or its first entry is null.
                            listener.onResponse(false);

                        } else {
                            listener.onResponse(false);
                        }
                    }

                    @Override
                    public void onError(String s, String s1, String s2) {
                        listener.onResponse(false);
                    }
                });

                // A Bundle without "req.id" is taken to mean the command was not accepted, and
                // failure is reported right after sending.
                if (bundle == null || !bundle.containsKey("req.id")) {
                    listener.onResponse(false);
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                listener.onResponse(false);
            }
        }));
    }

    /**
     * Unlike cancelRequest, this flow does not check the market type.
     */
    public static void historyRequest(IapPlugin plugin, final Context context, final String itemID, final OnHistoryListener listener){

        if(plugin == null) {
            plugin = IapPlugin.getPlugin(context, OnlineSetting.getInstance().getLaunchingZone().equals("live") ? "release"
                    : "development");
        }

        String payload = OneStoreUtils.makeCommandHistoryRequest(itemID);

        Bundle bundle = plugin.sendCommandRequest(payload, new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse iapResponse) {
                if(iapResponse != null && iapResponse.getContentLength() > 0) {
                    // The try also covers the field accesses below, so a reply with no result or
                    // no product list throws NullPointerException and ends in the failure call
                    // after the catch.
                    try {
                        Response response = StoveGson.gson.fromJson(iapResponse.getContentToString(), Response.class);
                        if(response == null) {
                            listener.onResponse(false, null);
                            return;
                        }

                        // Only the first product is passed on, even when the reply lists several.
                        if(response.result.code.equals("0000") && response.result.product.size() > 0) {
                            Response.Product product = response.result.product.get(0);
                            listener.onResponse(true, product);
                            return;
                        }
                    }catch(Exception e) {

                    }
                    listener.onResponse(false, null);
                }else{
                    listener.onResponse(false, null);
                }
            }

            @Override
            public void onError(String s, String s1, String s2) {
                listener.onResponse(false, null);
            }
        });

        if (bundle == null || !bundle.containsKey("req.id")) {
            listener.onResponse(false, null);
        }
    }

    /**
     * For productId "P1" this yields {"method":"request_purchase_history","param":{"appid":<market
     * game id>,"product_id":["P1"]}}. If building the JSON throws, an empty string is returned.
     */
    static public String makeCommandHistoryRequest(String productId){
        String payload = "";

        try{
            JSONObject object = new JSONObject();
            object.put("method", "request_purchase_history");
            JSONObject param = new JSONObject();
            param.put("appid", OnlineSetting.getInstance().getMarketGameId());
            JSONArray array = new JSONArray();
            array.put(productId);
            // product_id is always a one-element array, even though a single ID is passed.
            param.put("product_id", array);
            object.put("param", param);
            payload = object.toString();

        }catch (Exception e){

        }

        return payload;
    }

    /**
     * Same shape as the history command, with method "change_product_properties" and an extra
     * "action":"cancel_subscription" inside param. It also returns an empty string if building
     * fails.
     */
    static public String makeCommandCancelSubscriptionRequest(String productId){
        String payload = "";

        try{
            JSONObject object = new JSONObject();
            object.put("method", "change_product_properties");
            JSONObject param = new JSONObject();
            param.put("appid", OnlineSetting.getInstance().getMarketGameId());
            JSONArray array = new JSONArray();
            array.put(productId);
            param.put("product_id", array);
            param.put("action", "cancel_subscription");
            object.put("param", param);
            payload = object.toString();

        }catch (Exception e){

        }

        return payload;
    }

}
