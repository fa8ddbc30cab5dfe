/*
 * Builds a word-cloud grid in which each tag name from AiTags becomes a single-line TextView,
 * sized by the tag's weight and given a random color. The constructor keeps the tag names in
 * shuffled order. getView looks each name back up in the tag map to get its weight and to pass the
 * matching SmartTag to the listener set through setOnTagClickListner.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrono.intelli.R;
import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StaggeredTextViewAdapter extends BaseAdapter {

	public interface TagClickListener {
		void onTagClick(View view, SmartTag tag, int itemIndex);
	}

	private Context mContext;
	private AiTags mData;
	private List<String> tagsList;
	private int minTextSize = 18;
	private int maxTextSize = 45;
	private int maxTagWeight = 0;
	private int halfTagsWeight = 0;
	private int minTagWeightToAdjust = 30;
	private TagClickListener tagClickListener;

	public StaggeredTextViewAdapter(Context context, AiTags data) {
		mContext = context;
		mData = data;
		maxTagWeight = data.getAiTagsMaxWeight();
		halfTagsWeight = maxTagWeight / 2;
		if (data.getTags() != null) {
			// Shuffled once here, so positions follow this random order for the adapter's whole
			// lifetime.
			tagsList = new ArrayList<>(data.getTags().keySet());
			// Shuffle Cloud
			Collections.shuffle(tagsList, new Random());
		} else {
			tagsList = new ArrayList<>();
		}


	}


	public int getCount() {
		return tagsList.size();
	}


	public String getItem(int position) {
		return tagsList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View _view = LayoutInflater.from(mContext).inflate(R.layout.row_ai_grid_item, null);
		final TextView txt_view = (TextView) _view.findViewById(R.id.txtWord);
		txt_view.setSingleLine();
		txt_view.setHorizontallyScrolling(false);
		txt_view.setPadding(5, 10, 5, 10);
		try {
			// Set Text View Contents
			txt_view.setText(getItem(position));
			int locWeight = mData.getTags().get(tagsList.get(position)).getTagWeight();

			// Weights from 30 up to half the maximum are lifted to that half. The size then runs
			// from 18 to 45 using integer arithmetic. With a maximum of 100, weight 40 becomes 50,
			// giving 18 + 1350/100 = 31, while weight 20 stays 20 and gives 23.
			if (locWeight >= minTagWeightToAdjust && locWeight <= halfTagsWeight)
				locWeight = halfTagsWeight;

			// Adjust Text size according to its weight
			txt_view.setTextSize(minTextSize + (locWeight * (maxTextSize - minTextSize)) / (maxTagWeight));

			// Setting Different Random Color for every word.
			Random rnd = new Random();
			// Each component is 0 to 249, and a new color is drawn on every getView call, so a
			// word's color changes whenever its view is rebuilt.
			int clr = Color.argb(255, rnd.nextInt(250), rnd.nextInt(250), rnd.nextInt(250));
			txt_view.setTextColor(clr);

			txt_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tagClickListener == null)
						throw new NullPointerException("Tag click listener null , Don't forget to set the listener in your activity/ftagment");

					tagClickListener.onTagClick(txt_view, mData.getTags().get(getItem(position)), position);

				}
			});
			return _view;
		} catch (Exception e) {
			// If a tag is missing from the map, or a maximum weight of 0 makes the size division
			// throw, the view is returned with only its text set.
			e.printStackTrace();
			return _view;
		}

	}

	public void setOnTagClickListner(TagClickListener listener) {
		tagClickListener = listener;
	}
}
