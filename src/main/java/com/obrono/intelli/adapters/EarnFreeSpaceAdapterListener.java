/*
 * Declares a callback that receives the bonus-space type of a chosen item.
 */
package com.obrono.intelli.adapters;

import com.obrono.intelli.enumerations.Enumeration;

public interface EarnFreeSpaceAdapterListener
{
    public void onItemClicked(Enumeration.BonusSpaceType bonusSpaceType);
}
