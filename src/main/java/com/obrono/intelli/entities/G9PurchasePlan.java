/*
 * Describes one purchasable plan: storage capacities, name, feature lines, plan type, server id,
 * prices, OCR size and the store SKUs for monthly, yearly and lifetime billing. The constructor
 * fixes the plan type at creation, and the chained setters fill in the rest. Prices and SKUs are
 * kept as strings. The feature list is the only value that comes from Android resources, not from
 * a plain argument.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;

import java.io.Serializable;

public class G9PurchasePlan implements Serializable {
    /**
     * Both capacities start at 0 until a setter gives them a value.
     */
    private long planCapacity = 0, planColdCapacity = 0;
    private String planName = "";
    /**
     * Defaults to a single empty string, so `getPlanFeatures` returns an array of length 1, not
     * null, before features are loaded.
     */
    private String[] planFeatures = new String[]{""};
    private Enumeration.PlanType planType = Enumeration.PlanType.NOT_SET;
    /**
     * The server id defaults to an empty string. Prices are text and default to "0".
     */
    private String planIDOnServer = "", monthlyPrice = "0", yearlyPrice = "0";
    private long planOCRSize = 0;
    /**
     * These fields have package-private access, unlike the rest, so other classes in this package
     * can read them without the getters.
     */
    String monthlySKU = "", yearlySKU = "", lifetimeSKU = "";
    private Enumeration.VideoStreamingQuality mVideoStreamingQuality = Enumeration.VideoStreamingQuality.NOT_SET;

    public G9PurchasePlan(Enumeration.PlanType planType) {
        this.setPlanType(planType);
    }

    public String getMonthlySKU() {
        return monthlySKU;
    }

    public G9PurchasePlan setMonthlySKU(String monthlySKU) {
        this.monthlySKU = monthlySKU;
        return this;
    }

    public String getYearlySKU() {
        return yearlySKU;
    }

    public G9PurchasePlan setYearlySKU(String yearlySKU) {
        this.yearlySKU = yearlySKU;
        return this;
    }

    public String getLifetimeSKU() {
        return lifetimeSKU;
    }

    public G9PurchasePlan setLifetimeSKU(String lifetimeSKU) {
        this.lifetimeSKU = lifetimeSKU;
        return this;
    }

    public Enumeration.PlanType getPlanType() {
        return planType;
    }

    public G9PurchasePlan setPlanType(Enumeration.PlanType planType) {
        this.planType = planType;
        return this;
    }

    public String getPlanName() {
        return planName;
    }

    public G9PurchasePlan setPlanName(String planName) {
        this.planName = planName;
        return this;
    }

    public String[] getPlanFeatures() {
        return planFeatures;
    }

    /**
     * Loads the features from a string-array resource. The Context is used only for this lookup
     * and is not kept. An id that does not match an existing string-array makes the resource
     * lookup throw.
     */
    public G9PurchasePlan setPlanFeatures(Context context, int resourceId) {
        this.planFeatures = context.getResources().getStringArray(resourceId);
        return this;
    }

    public long getPlanCapacity() {
        return planCapacity;
    }

    public G9PurchasePlan setPlanCapacity(long planCapacity) {
        this.planCapacity = planCapacity;
        return this;
    }

    public String getPlanIDOnServer() {
        return planIDOnServer;
    }

    public G9PurchasePlan setPlanIDOnServer(String planIDOnServer) {
        this.planIDOnServer = planIDOnServer;
        return this;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public G9PurchasePlan setMonthlyPrice(String monthlyPrice) {
        this.monthlyPrice = monthlyPrice;
        return this;
    }

    public String getYearlyPrice() {
        return yearlyPrice;
    }

    public G9PurchasePlan setYearlyPrice(String yearlyPrice) {
        this.yearlyPrice = yearlyPrice;
        return this;
    }

    public long getPlanOCRSize() {
        return planOCRSize;
    }

    public G9PurchasePlan setPlanOCRSize(long OCRSize) {
        this.planOCRSize = OCRSize;
        return this;
    }

    public long getPlanColdCapacity() {
        return planColdCapacity;
    }

    public G9PurchasePlan setPlanColdCapacity(long planColdCapacity) {
        this.planColdCapacity = planColdCapacity;
        return this;
    }
}
