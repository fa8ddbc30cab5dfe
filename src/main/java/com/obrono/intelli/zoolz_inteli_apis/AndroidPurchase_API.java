/*
 * Reports a store purchase to the server through an "AndroidPurchase" request whose response is
 * not broadcast. setHeaderParameters builds a Root/Settings XML body from the order, token,
 * product, email, date, item type and store flag, adds two header flags, and passes both to the
 * base class. The success handler returns the response unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.purchase.IabHelper;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class AndroidPurchase_API extends BaseZoolzAPIs {
	Context mContext;
	String xmlBody = "";

	public AndroidPurchase_API(Context context) {
		super(context, "AndroidPurchase", RequestManager.SendResponseBroadcast.FALSE);
		mContext = context;
	}

	public AndroidPurchase_API setHeaderParameters(final IabHelper.itemType itemType, final String orderID,
                                                   final String purchaseToken, final String productID,
                                                   final String email, final String transactionDate,
                                                   final boolean isAmazon) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		addDefaultHeaders();
		// These two flags travel in params and are merged into the headers after the defaults are
		// added.
		params.put("IsLogin", "1");
		params.put("SkipAuthicateUserType", "true");
		// Reset so each call builds a fresh body instead of appending to a previous one.
		xmlBody = "";
		initParentBodyTag("Root");
		initParentBodyTag("Settings");
		// Values are inserted as given, without escaping or CDATA.
		addToBody("OrderID", orderID);
		addToBody("PurchaseToken", purchaseToken);
		addToBody("ProductID", productID);
		addToBody("Email", email);
		addToBody("TransactionDate", transactionDate);
		// The item type is sent as its enum position, e.g. the first declared IabHelper.itemType
		// constant becomes "0".
		addToBody("PurchaseType", String.valueOf(itemType.ordinal()));
		// String.valueOf on a boolean sends "true" or "false".
		addToBody("IsAmazon ", String.valueOf(isAmazon));
		closeBodyTag("Settings");
		closeBodyTag("Root");
		addToHeaders(params);
		setXmlBody(xmlBody);
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse ServerResponse) {
		return ServerResponse;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse ServerResponse) {
		return super.handleFailedResponse(ServerResponse);
	}

	private void addToBody(String tag, String value) {
		xmlBody += "<" + tag + ">" + value + "</" + tag + ">";
	}

	private void initParentBodyTag(String tag) {
		xmlBody += "<" + tag + ">";
	}

	private void closeBodyTag(String tag) {
		xmlBody += "</" + tag + ">";
	}

	private void addToBodyWithDataTag(String tag, String value) {
		xmlBody += "<" + tag + "><![CDATA[" + value + "]]></" + tag + ">";
	}
}
