/*
 * Holds one purchase record as a serializable value. The constructor fills every field and the
 * getters read them back. After construction only the purchase state can change, through
 * SetPurchaseState. Encrypted is set to true for every instance and has no setter.
 */
package com.obrono.intelli.purchase;

import java.io.Serializable;

public class PurchasedItem implements Serializable {

    /**
     * A fixed serialization version keeps serialized copies readable across compatible field
     * changes; changing this number makes earlier copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public enum State {
        Purchased, Pending, DuplicatePurchase
    }

    /**
     * Final, unlike the other fields, so an item's type can never change after construction.
     */
    private final IabHelper.itemType itemType;
    private String OrderID; // order id
    private String ProductID; // sku
    private long PurchaseDateTime; // purchaseTime
    private State state; // PurchaseState
    private String AccountEmail; // accountEmail
    private String PurchaseToken; // token
    private boolean Encrypted;
    private boolean isAmazon;
    private String devPayload;

    /**
     * Purchased item constructor.
     */
    public PurchasedItem(IabHelper.itemType itemType, String OrderId, String ProductId, long PurchaseDateTime,
                         State state, String sAccEmail, String sPurToken, String dPayload, boolean isAmazon) {
        this.itemType = itemType;
        this.OrderID = OrderId;
        this.ProductID = ProductId;
        this.PurchaseDateTime = PurchaseDateTime;
        this.state = state;
        this.AccountEmail = sAccEmail;
        this.PurchaseToken = sPurToken;
        this.Encrypted = true;
        this.isAmazon = isAmazon;
        this.devPayload = dPayload;
    }

    public String sGetOrderID() {
        return OrderID;
    }

    public String sGetProductID() {
        return ProductID;
    }

    public long lGetPurchaseTime() {
        return PurchaseDateTime;
    }

    public State GetPurchaseState() {
        return state;
    }

    public String sGetAccountEmail() {
        return AccountEmail;
    }

    public String sGetPurchaseToken() {
        return PurchaseToken;
    }

    public boolean GetEncrypted() {
        return Encrypted;
    }

    public boolean GetIsAmazon() {
        return isAmazon;
    }

    public IabHelper.itemType getItemType() {
        return itemType;
    }

    /**
     * The only mutator, so a caller can move an already built item between states, for example
     * from Pending to Purchased, without rebuilding it.
     */
    public void SetPurchaseState(State state) {
        this.state = state;
    }

    public String getDevPayload() {
        return devPayload;
    }
}
