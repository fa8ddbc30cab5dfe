/*
 * Gson model for a special offer: a title, a duration text, a notification title and message, and
 * three nested groups for products, banner links and product links. Each field's @SerializedName
 * gives the exact JSON key it maps to, and @Expose only takes effect when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. Products wraps a list of Product entries, while
 * StoreBannerURLs and StoreProductsURLs each wrap a list of the shared Url type. Every value is
 * kept as a string or list exactly as parsed, with no checks or conversion.
 */
package com.obrono.intelli.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecialOffer {

    @SerializedName("OfferTitle")
    @Expose
    private String offerTitle;
    /**
     * The key must stay spelled OfferDutation to match the JSON; renaming the Java field is
     * harmless, but changing the annotation stops the value from being read.
     */
    @SerializedName("OfferDutation")
    @Expose
    private String offerDutation;
    /**
     * These two keys use underscores, unlike the other top-level keys, so each must be copied
     * exactly.
     */
    @SerializedName("Notification_Title")
    @Expose
    private String notificationTitle;
    @SerializedName("Notification_Msg")
    @Expose
    private String notificationMsg;
    /**
     * Nested objects stay null until the JSON supplies them, so getProducts and the two URL
     * getters can return null.
     */
    @SerializedName("Products")
    @Expose
    private Products products;
    @SerializedName("StoreBannerURLs")
    @Expose
    private StoreBannerURLs storeBannerURLs;
    @SerializedName("StoreProductsURLs")
    @Expose
    private StoreProductsURLs storeProductsURLs;

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getOfferDutation() {
        return offerDutation;
    }

    public void setOfferDutation(String offerDutation) {
        this.offerDutation = offerDutation;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMsg() {
        return notificationMsg;
    }

    public void setNotificationMsg(String notificationMsg) {
        this.notificationMsg = notificationMsg;
    }

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }

    public StoreBannerURLs getStoreBannerURLs() {
        return storeBannerURLs;
    }

    public void setStoreBannerURLs(StoreBannerURLs storeBannerURLs) {
        this.storeBannerURLs = storeBannerURLs;
    }

    public StoreProductsURLs getStoreProductsURLs() {
        return storeProductsURLs;
    }

    public void setStoreProductsURLs(StoreProductsURLs storeProductsURLs) {
        this.storeProductsURLs = storeProductsURLs;
    }

   /**
    * Declared without static, so each instance is tied to an enclosing SpecialOffer; its list
    * stays null when the Product key is absent.
    */
   public class Products {

        @SerializedName("Product")
        @Expose
        private List<Product> product = null;

        public List<Product> getProduct() {
            return product;
        }

        public void setProduct(List<Product> product) {
            this.product = product;
        }

        public class Product {

            @SerializedName("Plan")
            @Expose
            private String plan;
            @SerializedName("Store_ID")
            @Expose
            private String storeID;
            /**
             * Monthly and yearly product ids are kept as separate strings, and either is null if
             * its key is missing.
             */
            @SerializedName("ProductID_Monthly")
            @Expose
            private String productIDMonthly;
            @SerializedName("ProductID_Yearly")
            @Expose
            private String productIDYearly;
            @SerializedName("ExtendedTime")
            @Expose
            private String extendedTime;

            public String getPlan() {
                return plan;
            }

            public void setPlan(String plan) {
                this.plan = plan;
            }

            public String getStoreID() {
                return storeID;
            }

            public void setStoreID(String storeID) {
                this.storeID = storeID;
            }

            public String getProductIDMonthly() {
                return productIDMonthly;
            }

            public void setProductIDMonthly(String productIDMonthly) {
                this.productIDMonthly = productIDMonthly;
            }

            public String getProductIDYearly() {
                return productIDYearly;
            }

            public void setProductIDYearly(String productIDYearly) {
                this.productIDYearly = productIDYearly;
            }

            public String getExtendedTime() {
                return extendedTime;
            }

            public void setExtendedTime(String extendedTime) {
                this.extendedTime = extendedTime;
            }

        }

    }

   /**
    * Has the same shape as StoreProductsURLs; both read a Url key into a list that stays null when
    * the key is absent, so callers must check it before iterating.
    */
   public class StoreBannerURLs {

        @SerializedName("Url")
        @Expose
        private List<Url> url = null;

        public List<Url> getUrl() {
            return url;
        }

        public void setUrl(List<Url> url) {
            this.url = url;
        }

    }

   public class StoreProductsURLs {

        @SerializedName("Url")
        @Expose
        private List<Url> url = null;

        public List<Url> getUrl() {
            return url;
        }

        public void setUrl(List<Url> url) {
            this.url = url;
        }

    }

   public class Url {

        /**
         * Uses the lowercase keys type and url, unlike the capitalised keys elsewhere in this
         * model; the key match is case-sensitive.
         */
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("url")
        @Expose
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
