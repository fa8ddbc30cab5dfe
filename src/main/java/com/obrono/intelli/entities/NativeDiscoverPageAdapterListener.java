/*
 * Callback that passes a clicked item and its position on to whoever handles the click.
 */
package com.obrono.intelli.entities;

public interface NativeDiscoverPageAdapterListener {
   void handleItemClick(BaseIntelligentItem g9Object, int position);
}
