/*
 * Fetches the account's Android purchases from the "ListAndroidPurchases" call and merges them
 * into the purchases kept by DataStorage. Headers are set in the constructor, so an instance is
 * ready to send once built. On success, the XML body is parsed, each Purchase element becomes a
 * PurchasedItem keyed by purchase token, and the merged map is written back; the response itself
 * is returned unchanged.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.PurchasedItem;
import com.obrono.intelli.utility.DataStorage;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetAndroidPurchases_API extends BaseZoolzAPIs {

    public GetAndroidPurchases_API(Context context) {
        super(context, "ListAndroidPurchases", RequestManager.SendResponseBroadcast.FALSE);

        addDefaultHeaders();
        // Default headers go first, then the three fixed flags from setHeaderParameters.
        setHeaderParameters();
    }

    public GetAndroidPurchases_API setHeaderParameters() {
        LinkedHashMap<String, String> nameValuePair = new LinkedHashMap<String, String>();
        nameValuePair.put("IsAmazon", String.valueOf(false));
        nameValuePair.put("IsLogin", "1");
        nameValuePair.put("SkipAuthicateUserType", "true");

        addToHeaders(nameValuePair);

        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        String data = response.getData().toString();
        parseData(data);
        return response;
    }

    private void parseData(String data) {
        Document xmlDoc = parserManager.parseXML(data);
        if (xmlDoc != null) {
            Element root = xmlDoc.getDocumentElement();
            DataStorage dataStorage = new DataStorage(mcContext);
            HashMap<String, PurchasedItem> allPurchasedItems = dataStorage.readPurchasedItems();

            NodeList purchases = root.getElementsByTagName("Purchase");

            for (int i = 0; i < purchases.getLength(); i++) {
                Element purchaseElement = (Element) purchases.item(i);

                PurchasedItem item = parsePurchaseNode(purchaseElement);
                if (item != null) {
                    // Tokens that are already stored keep their existing item, so fetching the
                    // same purchase again never overwrites local data; only new tokens are added.
                    if (!allPurchasedItems.containsKey(item.sGetPurchaseToken())) {
                        allPurchasedItems.put(item.sGetPurchaseToken(), item);
                    }
                }
            }

            // The whole map, old entries included, is written back even when no new purchase was
            // found.
            dataStorage.writePurchasedItems(allPurchasedItems);
        }
    }

    private PurchasedItem parsePurchaseNode(Element purchaseElement) {
        try {
            // PurchaseType is read as an index into itemType.values(), so "0" selects the first
            // constant. A non-numeric or out-of-range value throws, the catch returns null, and
            // that purchase is skipped.
            IabHelper.itemType purchaseType = IabHelper.itemType.values()[Integer.parseInt(parserManager.getValue(purchaseElement, "PurchaseType"))];
            String orderId = parserManager.getValue(purchaseElement, "OrderID");
            String productId = parserManager.getValue(purchaseElement, "ProductID");
            long transactionDate = Long.parseLong(parserManager.getValue(purchaseElement, "TransactionDate"));
            // State, signature and isAmazon are fixed values, not read from the XML.
            PurchasedItem.State state = PurchasedItem.State.Purchased;
            String email = parserManager.getValue(purchaseElement, "Email");
            String purchaseToken = parserManager.getValue(purchaseElement, "PurchaseToken");
            String signature = "";
            boolean isAmazon = false;

            return new PurchasedItem(purchaseType, orderId, productId, transactionDate, state, email, purchaseToken, signature, isAmazon);
        } catch (Exception e) {
            return null;
        }
    }
}
