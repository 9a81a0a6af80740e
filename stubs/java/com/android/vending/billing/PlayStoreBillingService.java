package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service. It answers unpaid: its catalogue and the
 * owned purchases stay empty until a test's call sets them.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    private final List<String> owned = new ArrayList<>();

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    /** Lists a product in the store: a test's call. */
    public void addProduct(String sku, String title, String price, long priceMicros, String currency) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
    }

    /** The purchase screen's RESULT_OK data for a product, which is owned from then on: a test's call. */
    public Intent purchase(String sku) throws JSONException {
        String purchaseData = new JSONObject().put("productId", sku).toString();
        owned.add(purchaseData);
        // The signature is empty, unlike the Play Store, which signs the purchase data.
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        // Only the data list is returned, and type and continuationToken are ignored; the Play
        // Store also returns item and signature lists.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
        return result;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!catalogue.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
