package com.obrono.intelligentgallery.entities;

/**
 * Marker row of a paged list: while it is the last item, the list shows an error footer (the
 * next page failed to load).
 */
public class ErrorViewObject {
}
