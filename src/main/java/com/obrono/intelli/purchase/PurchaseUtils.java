/*
 * Classifies a purchase by its SKU's text before the first dot.
 */
package com.obrono.intelli.purchase;

import com.obrono.intelli.enumerations.Enumeration;

/**
 *
 * This Class Work As a Util Class To Any Data Normalize
 */
public class PurchaseUtils {
    public static Enumeration.PurchaseType iPlanType(String sku){
        Enumeration.PurchaseType oPlanType = Enumeration.PurchaseType.Plan_sub;

        // The SKU must be non-null. For example, "s.x" splits so that Parts[0] is "s". Plan_sub is
        // both the default and the only case, so every SKU yields Plan_sub.
        String Parts[] = sku.split("\\.");
        if(Parts.length > 0){
            switch (Parts[0]){

                case "s":
                    oPlanType = Enumeration.PurchaseType.Plan_sub;
                    break;
            }
        }
        return oPlanType;
    }
}
