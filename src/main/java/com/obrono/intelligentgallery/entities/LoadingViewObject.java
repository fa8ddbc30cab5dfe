package com.obrono.intelligentgallery.entities;

/**
 * Marker row of a paged list: while it is the last item, the list shows a loading footer.
 */
public class LoadingViewObject {
}
