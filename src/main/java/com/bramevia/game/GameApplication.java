/*
 * Bridges the game's native code to Google Play in-app billing, Google Analytics, image download
 * and the store page. onCreate keeps a weak reference to the application in a static field and
 * binds the billing service, whose connection callback fills the static billing handle that the
 * static helpers read. getSku runs on a background thread: it first reports every owned item
 * through nativeOnPurchaseReady, then queries prices and reports each one through nativeOnSkuInfo.
 * buySku starts the store purchase flow on MainActivity, whose result comes back there under the
 * BLLNG request code.
 */
package com.bramevia.game;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bramevia.engine.MultiDexApplication;
import com.bramevia.game.castlewars2.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApplication extends MultiDexApplication {
	public static native void nativeOnPurchaseReady(String sku);
	/**
	 * Static entry points reach the application through this reference, so they do nothing, or
	 * fail, when it is unset or cleared.
	 */
	private static WeakReference<GameApplication> app;

	/**
	 * Set by the billing service connection and cleared on disconnect, so it stays null until the
	 * bind finishes.
	 */
	static IInAppBillingService billing;

	// In-app billing response code for success
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final String ITEM_TYPE_INAPP = "inapp";

	@Override
	public void onCreate() {
		super.onCreate();
		app = new WeakReference<GameApplication>(this);
		
		// The explicit package restricts the bind to the Play Store's billing service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
	}
	  private Tracker mTracker;

	  /**
	   * Gets the default {@link Tracker} for this {@link Application}.
	   * @return tracker
	   */
	  synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      mTracker = analytics.newTracker(R.xml.global_tracker);
	    }
	    return mTracker;
	  }
	  static public void trackScreen(String msg) {
		  GameApplication app0 = app.get();
		  if (app0 != null) {
		   Tracker t = app0.getDefaultTracker();
		   t.setScreenName(msg);		    
		   t.send(new HitBuilders.ScreenViewBuilder().build());
		  }
	  }
	  static public void testJNI(String msg) {
		  Log.i("test", msg);
	  }
	  static public void trackEvent(String category, String action, String label, long value) {
		  GameApplication app0 = app.get();
		  if (app0 != null) {
		   Tracker t = app0.getDefaultTracker();
		   t.send(new HitBuilders.EventBuilder()
				    .setCategory(category)
				    .setAction(action)
				    .setLabel(label)
				    .setValue(value)
				    .build());		    
		  }
	  }

	
	/**
	 * Owns the lifecycle of the static billing handle shared by every billing method in this
	 * class.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	      billing = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	      billing = IInAppBillingService.Stub.asInterface(service);
	   }
	};

	/**
	 * Every failure, including billing not yet bound, a bad response code or malformed JSON, is
	 * swallowed, so native code just gets no purchase callbacks.
	 */
	private static void getInAppPurchases() {
		GameApplication app0 = app.get();
		if (app0 != null) {
			try {
				app0.implGetInAppPurchases();
			}
			catch(Exception e) { }
		}
		
	}
	
	/**
	 * Pages through owned items with the continuation token; the loop ends when a page carries no
	 * token or no purchase list.
	 */
	void implGetInAppPurchases() throws Exception {
		String continuationToken = null;
		String type = ITEM_TYPE_INAPP;
		do {
			Bundle ownedItems;
			// API version 3; a response code other than OK aborts the whole walk with an
			// exception.
			ownedItems = billing.getPurchases(3, getPackageName(), type, continuationToken); 		
			int response = ownedItems.getInt("RESPONSE_CODE", -1);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new Exception("Invalid response code");
			}
		
            List<String> responseList
                    = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (responseList == null) break;
        
	          for (String purchaseData : responseList) {
	              JSONObject o = new JSONObject(purchaseData);
	              String sku = o.getString("productId");
	              nativeOnPurchaseReady(sku);	            	  
            }
            continuationToken =
                  ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continuationToken != null);
 		
	}
	
	/**
	 * Owned purchases are reported before prices, both on one new thread so the binder calls stay
	 * off the caller's thread.
	 */
	static void getSku(final String[] sku) {
	      Thread t = new Thread(new Runnable() {
	          @Override
	          public void run() {
		          getInAppPurchases();
		          implGetSku(sku);
	          }
	       }, "Market init");
	       t.start();                	
	}
	
	static void buySku(String sku) {
		try {						
			GameApplication app0 = app.get();
			// Assumes billing is bound and the application reference is set; only RemoteException
			// and SendIntentException are caught here.
			Bundle buyIntentBundle = billing.getBuyIntent(3, app0.getPackageName(),
			   sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				MainActivity act = MainActivity.self;
				// Launching from the activity routes the result to MainActivity.onActivityResult,
				// which sends BLLNG results to handleBuyResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), MainActivity.BLLNG, new Intent(), 0,0,0);			
			}
		} catch (RemoteException  | IntentSender.SendIntentException e) {
			e.printStackTrace();
		}

	}

	public static native void nativeOnBitmap(String resource, Bitmap bmp);
	public static void loadImage(final String resource) {
		// The download runs on an AsyncTask worker and the result goes straight to native code
		// from there.
		new DownloadImageTask().execute(resource);
	}
	
	private static native void nativeOnSkuInfo(String sku, String price, double priceValue, String cur, int digits);
	
	/**
	 * Does nothing when billing is not bound yet; a RemoteException returns silently and a
	 * malformed detail entry is logged and skipped.
	 */
	static void implGetSku(final String[] sku) {	
		if (billing != null) {
			GameApplication app0 = app.get();		
		    ArrayList<String> skuList = new ArrayList<String> ();
		    for (int i=0; i<sku.length;i++)
		    	skuList.add(sku[i]);
		    Bundle querySkus = new Bundle();
		    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		    Bundle skuDetails = null;
			try {
				skuDetails = billing.getSkuDetails(3, 
					    app0.getPackageName(), "inapp", querySkus);
			} catch (RemoteException e) {
				return;
			}
	    
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				ArrayList<String> responseList
			   = skuDetails.getStringArrayList("DETAILS_LIST");
			    if (responseList.size() != 0) {
			        for (String thisResponse : responseList) {
			            try {
									JSONObject object = new JSONObject(thisResponse);
			            String skuId = object.getString("productId");
			            object.getString("title");
			            String price = object.getString("price");
			            String priceMic = object.getString("price_amount_micros");
			            String priceCur = object.getString("price_currency_code");
			            // Price string, numeric value from micros, currency code and the count of
			            // fraction digits found in the price string.
			            nativeOnSkuInfo(skuId, price, priceDbl(priceMic), priceCur, digits(price));
								
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
			
			        }
			    }
	 		}
		}
	}

	/**
	 * Converts micros to units, e.g. "990000" gives 0.99; an unparsable value gives 0.
	 */
	private static double priceDbl(String s) {
		double d = 0;
		try {
			d = Double.valueOf(s) / 1000000.0;
		}
		catch(Throwable t) { }
		return d;
	}

	/**
	 * Counts characters after the first non-digit in the part before the first space, e.g. "12,50
	 * €": the space is at 5, ',' at 2, giving 5-2-1 = 2; "100 ₽" is all digits before the space
	 * and gives 0; "$0.99" has no space, so the end is 5 and '$' at 0 gives 4.
	 */
	private static int digits(String price) {
		int digits = -1;
		for (int i=0;i<price.length();i++) {
			if (Character.isSpaceChar(price.charAt(i))) {
				digits = i;
				break;
			}
		}
		if (digits == -1) digits = price.length();
		for (int i=0;i<digits;i++) {
			if (!Character.isDigit(price.charAt(i)))
				return digits - i - 1 > 0 ? digits - i - 1 : 0;
		}
		return 0;		
	}
	private static void rateApp() {
		GameApplication app0 = app.get();
		if (app0 != null) {
			try {
				final String APP_PNAME = app0.getPackageName();
				String url = "market://details?id=" + APP_PNAME;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed because the activity is started from the application context, not from an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app0.startActivity(intent); 	        
			} catch (Throwable ignored) {
			}
		}
	}
	private static class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {

	    @Override
	    protected Bitmap doInBackground(String... strings) {
	    	// Only the first URL is used; it also serves as the key passed back to native code.
	    	String url = strings[0];
	        try {
	            InputStream in = new URL(url).openStream();
	            // decodeStream returns null for data it cannot decode, and that null is still
	            // passed on.
	            Bitmap bmp = BitmapFactory.decodeStream(in);
	            in.close();
	            nativeOnBitmap(url, bmp);
	        } catch (Exception e) {
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }
	        // No onPostExecute, so the return value is unused; all delivery happens in the
	        // background.
	        return null;
	    }
	}

}
