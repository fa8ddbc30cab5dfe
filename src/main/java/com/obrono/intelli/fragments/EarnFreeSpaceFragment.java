/*
 * Shows a list of bonus-space offers that a user can earn storage from, and handles taps on them.
 * onCreate builds the adapter from the bonus types plus the earned-bonus map read from
 * DataStorage, and onResume re-reads that map so the rows reflect anything recorded while the
 * screen was away. A tap on an offer not yet in the map records it as PendingApproval, raises the
 * redirect flag in SharedPrefUtil, credits temporary space, opens a sharing or rating screen and
 * sends a BonusSpace_Api request. onResume always clears that redirect flag again.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.EarnFreeSpaceAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.BonusSpace_Api;

import java.util.ArrayList;
import java.util.EnumSet;

public class EarnFreeSpaceFragment extends BaseFragment implements RecyclerViewClickListener {

	@BindView(R.id.rv_earn_free_space_recycler)
	RecyclerView mRecyclerView;

	EarnFreeSpaceAdapter mAdapter;
	BonusSpace_Api mApi;
	/**
	 * Shared by onCreate, onResume and onItemClicked; every check reads the earned map from
	 * storage again instead of caching it, so each one sees the latest writes.
	 */
	DataStorage dataStorage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataStorage = new DataStorage(mContext);

		// EnumSet iterates in declaration order, so the rows follow the order of BonusSpaceType,
		// minus the two types removed below, which are never offered here.
		ArrayList<Enumeration.BonusSpaceType> bonusSpaces = new ArrayList<>(EnumSet.allOf(Enumeration.BonusSpaceType.class));
		bonusSpaces.remove(Enumeration.BonusSpaceType.DailyBonusSpace);
		bonusSpaces.remove(Enumeration.BonusSpaceType.EasterEgg);

		mAdapter = new EarnFreeSpaceAdapter(mContext, this, bonusSpaces, dataStorage.readEarnedBonusSpace());
		mApi = new BonusSpace_Api(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_earn_free_space, null);
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPrefUtil.setShouldRedirectToFreeSpace(mContext, false);

		// Re-reading here picks up statuses that changed while another screen, such as the share
		// or rating screen, was in front.
		mAdapter.refreshItem(dataStorage.readEarnedBonusSpace());
	}

	@Override
	public void onItemCliked(View view, RecyclerView.Adapter adapter, int position, int what) {

	}

	@Override
	public void onItemLongClicked(View view, RecyclerView.Adapter adapter, int position) {

	}

	@Override
	public boolean onItemLongClicked(View view) {
		return false;
	}
	@Override
	public void onItemClicked(View view) {
		// The tapped view must be a direct child of mRecyclerView for its adapter position to map
		// to an item.
		int itemClickedPosition = mRecyclerView.getChildAdapterPosition(view);
		final Enumeration.BonusSpaceType bonusSpaceType = mAdapter.getItem(itemClickedPosition);

		// Types already in the earned map are ignored whatever their status, so repeated taps
		// never credit the same bonus twice.
		if(!dataStorage.readEarnedBonusSpace().containsKey(bonusSpaceType.name())){
			// The pending status is written before any external screen starts, so the onResume
			// refresh on return already shows it.
			dataStorage.addEarnedBonusSpace(mContext, bonusSpaceType.name(), Enumeration.EarnFreeSpaceUsageStatuses.PendingApproval);
			SharedPrefUtil.setShouldRedirectToFreeSpace(mContext, true);
			// The type's reward size is credited as temporary space at once, before any server
			// reply.
			mUserInfoUtil.addUserTempBonusSpace(bonusSpaceType.getRewardSize());

			String name = null;

			switch (bonusSpaceType){

				case InstagramFollow:
					try
					{
						// setPackage limits the share to the Twitter app; if no activity matches,
						// startActivity throws and the catch opens the web URL with the tweet text
						// appended instead.
						Intent facebookIntent = new Intent(Intent.ACTION_SEND);
						facebookIntent.setType("text/plain");
						facebookIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_zoolz_tweet_text));
						facebookIntent.setPackage("com.twitter.android");
						startActivity(facebookIntent);
					}
					catch(Exception e)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url) + getString(R.string.twitter_zoolz_tweet_text))));
					}

					name = "Twitter Follow";
					break;

				case FacebookLike:
					try
					{
						// Same pattern as above: send to the Facebook app if it can take the
						// intent, otherwise open the web sharer with the page URL as its u
						// parameter.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.facebook_zoolz_page_text));
						intent.setPackage("com.facebook.katana");
						startActivity(intent);
					}
					catch (Exception e)
					{
						String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + getString(R.string.facebook_zoolz_page_url_text);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl)));
					}

					name = "Facebook Like";
					break;

				case WriteAReview:
					WebViewUtil.rate(this.requireActivity());

					name = "Rate Us";
					break;
			}


			// Types with no case above leave name null, so they log no analytics event but still
			// get the result and the API request below.
			if(name != null) {
				mTracker.registerActionPerformed("Earn Free Space", name);
			}

			// Tells the launching activity, through its result, that a bonus was claimed.
			getActivity().setResult(Activity.RESULT_OK);

			// The header must be set before sendRequest; this request always carries the Hot
			// storage type.
			mApi.setHeaderParameters(bonusSpaceType, Enumeration.BonusSpaceStorageType.Hot);
			mApi.sendRequest();
		}
	}
}
