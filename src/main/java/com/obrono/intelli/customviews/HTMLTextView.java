/*
 * Renders a small tag markup in a TextView by parsing the incoming text with Jsoup, flattening it
 * to plain text and laying style spans over the range each element's text covers. A size or color
 * attribute on any element becomes a relative-size or foreground-color span, and the tags b, i, u
 * and s add bold, italic, underline and strikethrough. If any step throws, for example on an
 * unparsable number or colour, the raw text goes to the platform HTML parser instead.
 */
package com.obrono.intelli.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HTMLTextView extends AppCompatTextView {

    private final String TAG_FONT_SIZE = "size";

    private final String TAG_FONT_COLOR = "color";

    private final String TAG_FONT_BOLD = "b";

    private final String TAG_FONT_ITALIC = "i";

    private final String TAG_FONT_UNDERLINED = "u";

    private final String TAG_FONT_STRIKE = "s";

    public HTMLTextView(Context context) {

        super(context);

    }

    public HTMLTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Spannable spannable;
        try {
            Document document = Jsoup.parse(text.toString());
            // Selecting "*" under body yields the body and every element beneath it in document
            // order, so nested elements each get their own span and outer spans enclose inner
            // ones.
            Elements elements = document.select("body").select("*");
            // Every span offset below indexes into document.text(), the whitespace-normalised
            // plain text, and not into the raw input string.
            spannable = Spannable.Factory.getInstance().newSpannable(document.text());
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                // element.text() includes the text of child elements, so the span covers the
                // element's whole content.
                String format = element.text();
                int start = startOf(document, element, format);
                if (element.hasAttr(TAG_FONT_SIZE)) {
                    // Spans are placed at the element's own position in the text; text not found
                    // gives index -1 and setSpan throws.
                    spannable.setSpan(new RelativeSizeSpan(Float.parseFloat(element.attr(TAG_FONT_SIZE))), start, start + format.length(), 33);
                }
                if (element.hasAttr(TAG_FONT_COLOR)) {
                    // Color.parseColor accepts forms such as "#RRGGBB" or a colour name; any other
                    // value throws and sends the whole text to the fallback below.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor(element.attr(TAG_FONT_COLOR))), start, start + format.length(), 33);
                }
                if (element.tagName().equals(TAG_FONT_BOLD)) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + format.length(), 33);
                }
                if (element.tagName().equals(TAG_FONT_ITALIC)) {
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, start + format.length(), 33);
                }
                if (element.tagName().equals(TAG_FONT_UNDERLINED)) {
                    spannable.setSpan(new UnderlineSpan(), start, start + format.length(), 33);
                }
                if (element.tagName().equals(TAG_FONT_STRIKE)) {
                    spannable.setSpan(new StrikethroughSpan(), start, start + format.length(), 33);
                }
            }
            super.setText(spannable, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
            // The fallback keeps the caller's buffer type.
            super.setText(Html.fromHtml(text.toString()), type);
        }
        return;
    }

    /**
     * Finds where an element's text starts in the flattened text, so a repeated word maps to the
     * right occurrence: a marker node is inserted before the element, its index is read, and the
     * search for the text begins there. For "<b>hi</b> and <u>hi</u>" the marker before u sits at
     * 7, so the u span starts at 7 and not 0.
     */
    private int startOf(Document document, Element element, String format) {
        TextNode marker = new TextNode("\uFFFF");
        element.before(marker);
        int from = document.text().indexOf("\uFFFF");
        // The marker is removed before the second text() call so the result matches the text the
        // spannable was built from.
        marker.remove();
        return document.text().indexOf(format, from);
    }
}
