/*
 * Serializable offer record with plain getters and setters; title, description and footer note are
 * stored as set but returned through AppUtil.sDecodeBase64, while the other values come back
 * unchanged.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

public class DynamicOffer implements Serializable {

    private String OfferImage;
    private String OfferDescription;
    private String OfferFooterNote;
    private String OfferTitle;
    private String ButtonText;
    private int ValidityPeriod;
    private String PlanProductID;

    private boolean ShowCountDownTimer;

    public boolean isShowCountDownTimer() {
        return ShowCountDownTimer;
    }

    public void setShowCountDownTimer(boolean showCountDownTimer) {
        ShowCountDownTimer = showCountDownTimer;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    public String getOfferDescription() {
        // Decoded on every call, so setOfferDescription expects encoded text and a round trip
        // returns the decoded form.
        return AppUtil.sDecodeBase64(OfferDescription);
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public String getOfferFooterNote() {
        // Decoded the same way as the description.
        return AppUtil.sDecodeBase64(OfferFooterNote);
    }

    public void setOfferFooterNote(String offerFooterNote) {
        OfferFooterNote = offerFooterNote;
    }

    /**
     * Unlike the title, returned without decoding.
     */
    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    /**
     * Same decoding as the description; the raw OfferTitle field is never exposed.
     */
    public String getOfferTitle() {
        return AppUtil.sDecodeBase64(OfferTitle);
    }

    public void setOfferTitle(String offerTitle) {
        OfferTitle = offerTitle;
    }

    public int getValidityPeriod() {
        return ValidityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        ValidityPeriod = validityPeriod;
    }

    public String getPlanProductID() {
        return PlanProductID;
    }

    public void setPlanProductID(String planProductID) {
        PlanProductID = planProductID;
    }
}
