package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Jobs 16 and 17: shop prices and owned items, buy. */
public class BillingTest extends JobTest {
    private PlayStoreBillingService store;

    @Before
    public void openStore() throws Exception {
        store = Start.installBilling();
        // Prices are in micros: 990_000 is reported as 0.99 and 150_000_000 as 150.0.
        store.addProduct("gold", "Gold", "0,99 €", 990_000, "EUR");
        store.addProduct("gems", "Gems", "150 JPY", 150_000_000, "JPY");
    }

    @Test
    public void getSkuReportsOwnedItemsAndListedPrices() throws Exception {
        store.purchase("gold");
        Start.launch(Start.launcherIntent());

        GameApplication.getSku(new String[] {"gold", "gems", "unlisted"});
        // getSku does its work on a thread named "Market init", so joining it makes its native
        // calls land before the assertion.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Market init")) {
                thread.join();
            }
        }
        // Owned items are reported before prices, and prices come in the order the ids were asked;
        // "unlisted" yields nothing.
        assertEquals(List.of("onConnectedOK(null)", "nativeOnPurchaseReady(gold)",
                "nativeOnSkuInfo(gold, 0,99 €, 0.99, EUR, 2)",
                "nativeOnSkuInfo(gems, 150 JPY, 150.0, JPY, 0)"), nativeCalls());
    }

    @Test
    public void buySkuStartsThePurchaseWhoseResultReportsTheItem() throws Exception {
        MainActivity activity = Start.launch(Start.launcherIntent());

        GameApplication.buySku("unlisted");
        // An unlisted id gets RESULT_ITEM_UNAVAILABLE from getBuyIntent, so no purchase screen is
        // started.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        GameApplication.buySku("gold");
        assertEquals(MainActivity.BLLNG, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // store.purchase both records gold as owned and returns the purchase screen's RESULT_OK
        // data.
        activity.onActivityResult(MainActivity.BLLNG, Activity.RESULT_OK, store.purchase("gold"));
        assertEquals("nativeOnPurchaseReady(gold)", lastNativeCall());
    }
}
