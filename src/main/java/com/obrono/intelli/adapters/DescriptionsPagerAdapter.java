/*
 * Pager adapter that shows one description string per page in a TextView, framing each with open
 * and close quote icons. setDescriptions supplies the strings and refreshes the pager,
 * onBindViewHolder renders one of them through setText, and getCurrentTextView hands callers the
 * TextView of a page's holder.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alexvasilkov.android.commons.ui.Views;
import com.obrono.intelli.R;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DescriptionsPagerAdapter extends RecyclePagerAdapter<RecyclePagerAdapter.ViewHolder> {

    /**
     * Backing strings, one per page; setDescriptions stores the caller's list itself rather than a
     * copy.
     */
    private ArrayList<String> listDescriptions;
    private List<Integer> animatedViewsList;
    private Context mContext;

    public DescriptionsPagerAdapter(Context context) {
        mContext = context;
        listDescriptions = new ArrayList<>();
        animatedViewsList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public RecyclePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DefaultViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclePagerAdapter.ViewHolder holder, int position) {
        DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
        setText(viewHolder.tvDescription, listDescriptions.get(position));
        // Builds the drawing cache right after the text is set, so a bitmap of the framed text is
        // ready for this page.
        viewHolder.tvDescription.setDrawingCacheEnabled(true);
        viewHolder.tvDescription.buildDrawingCache();
    }

    @Override
    public int getCount() {
        return listDescriptions.size();
    }

    /**
     * Pads the text with two spaces in front and three behind, then places an image span over the
     * first and last characters so that those spaces render as quote icons. For example, "Hi"
     * becomes a 7-character string with the open icon at index 0 and the close icon at index 6.
     */
    private void setText(TextView tv, String text) {
        String desc = "  " + text + "   ";
        SpannableString spannableString = new SpannableString(desc);

        Drawable d1 = ContextCompat.getDrawable(mContext, R.drawable.card_quotes_open_icon);
        Drawable d2 = ContextCompat.getDrawable(mContext, R.drawable.card_quotes_close_icon);
        // ImageSpan draws a drawable within its bounds, so these are set to the intrinsic size;
        // with the default empty bounds the icons would have no size.
        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
        d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());

        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
        ImageSpan span2 = new ImageSpan(d2, ImageSpan.ALIGN_BASELINE);

        spannableString.setSpan(span1, 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span2, spannableString.length() - 1,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
    }

    /**
     * The holder must come from this adapter, otherwise the cast to DefaultViewHolder throws.
     */
    public TextView getCurrentTextView(RecyclePagerAdapter.ViewHolder viewHolder) {
        return ((DefaultViewHolder) viewHolder).tvDescription;
    }

    public void setDescriptions(ArrayList<String> aDescriptions) {
        ArrayList<String> list = new ArrayList<String>();
        listDescriptions = aDescriptions;
        notifyDataSetChanged();
    }

    public ArrayList<String> getDataSet() {
        return listDescriptions;
    }

    /**
     * Inflates the description layout into the pager and finds the animText view once per holder.
     */
    static class DefaultViewHolder extends ViewHolder {
        public TextView tvDescription;

        DefaultViewHolder(ViewGroup parent) {
            super(Views.inflate(parent, R.layout.descriptions_text_layout));
            tvDescription = Views.find(itemView, R.id.animText);
        }


    }
}
