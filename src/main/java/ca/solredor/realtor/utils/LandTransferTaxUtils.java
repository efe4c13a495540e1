/*
 * Runs a land transfer tax script held in preferences inside a WebView and hands its answer back
 * to Java. init enables JavaScript, registers a bridge object as Tax, and loads a page whose
 * calculateTax passes the script's LandTransferTax result to Tax.getLandTransferTax.
 * calculateLandTransferTax invokes that function through a javascript: URL, and the answer reaches
 * the registered listener as a string.
 */
package ca.solredor.realtor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class LandTransferTaxUtils extends WebView {

	private static final String TAG = LandTransferTaxUtils.class.getSimpleName();
	private LandTransferTaxListener mLandTransferTaxListener;
	private Context mContext;
	

	public LandTransferTaxUtils(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	@SuppressLint("JavascriptInterface")
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// The name Tax must match the object the page script calls, and the bridge reads this
		// view's listener field when a result comes back.
		addJavascriptInterface(new LandTransferTaxJavaScriptInterface(), "Tax");
		String data = "<!DOCTYPE html><html><head></head><body>" +
					  "<script language=\"javascript\"> "+CREAPreference.getInstance(mContext).getMortgageLandTransferJS()+""+ 
					  " function calculateTax(prov, prop_val){Tax.getLandTransferTax(LandTransferTax(prov, prop_val));}"+
					  " </script></body></html>";
		loadData(data, "text/html", "UTF-8");
	}
	
    /**
     * Set a Listener to handle Land Transfer Tax calculation
     * 
     * @param l
     *            the land transfer tax listener
     */
    public void setLandTransferTaxListener(LandTransferTaxListener l) {
        mLandTransferTaxListener = l;
    }
    
    public void calculateLandTransferTax(String prov, double mortgageAmount) {
    	// escape the province so it stays inside the JavaScript string literal
    	String escapedProv = prov == null ? null : prov.replace("\\", "\\\\").replace("'", "\\'");
    	// The amount is appended with Java's double formatting, for example 250000.0 or 1.0E7, and
    	// JavaScript reads both as numbers.
    	loadUrl("javascript:calculateTax('"+escapedProv+"', "+mortgageAmount+")");
	}
    
    final class LandTransferTaxJavaScriptInterface {
        public LandTransferTaxJavaScriptInterface() {
        }
        
        @JavascriptInterface
		public void getLandTransferTax(String tax){ 
        	// With no listener set, the result is dropped.
        	if(mLandTransferTaxListener!=null)
        		mLandTransferTaxListener.calculatedLandTransferTax(tax);
        }
    }
    
    /**
     * Interface to implement to listen to the calculation
     */
    public static interface LandTransferTaxListener {

        /**
         * Called through the JavaScript bridge, which Android runs on its own bridge thread rather
         * than the UI thread.
         */
        void calculatedLandTransferTax(String tax);
    }

}
