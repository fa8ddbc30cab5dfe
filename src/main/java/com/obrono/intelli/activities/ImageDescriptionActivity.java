/*
 * Shows the item's thumbnail, then fills the description pager either from descriptions already on
 * the item or from one request made on a worker thread. The request's result comes back to the
 * main thread through mHandler and ends in showDescriptions or showError. Those two methods and
 * showGenerating switch the same views, so the screen is in one of three states: generating, error
 * text, or descriptions with their buttons. Share and download both act on the page the pager is
 * on, which getCurrentDescription reads.
 */
package com.obrono.intelli.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.DescriptionsPagerAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.zoolz_inteli_apis.ImageDescriptions_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rd.PageIndicatorView;
import com.rey.material.widget.Button;

import pl.droidsonroids.gif.GifImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The A.I. descriptions (captions) of one backed-up photo, passed as the G9DiscoverObject extra
 * "mediaObject". The photo shows with a scanning animation while GetAIDescription
 * (ImageDescriptions_API) runs; the descriptions then page over it (DescriptionsPagerAdapter)
 * with a page indicator. Share sends the shown description as text; download saves the card
 * (photo, description and the service's address) as a picture.
 */
public class ImageDescriptionActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Key shared by startActivity and onCreate; the value must be a G9DiscoverObject, because
     * onCreate casts it.
     */
    public static final String EXTRA_MEDIA_OBJECT = "mediaObject";

    @BindView(R.id.descriptions_view_pager)
    ViewPager viewPagerDescriptions;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView mPageIndicatorView;
    @BindView(R.id.img_descriptions)
    ImageView currentImage;
    @BindView(R.id.btn_share_description)
    Button btnShareDescription;
    @BindView(R.id.btn_download_description)
    Button btnDownloadDescription;
    /**
     * Only shown and hidden: the layout gives it no GIF, so its decoder is never asked for one.
     */
    @BindView(R.id.scanning_view)
    GifImageView scanningView;
    /**
     * Shown, with the scanning view and the transparent overlay, only while a request is running.
     */
    @BindView(R.id.layout_generating_descriptions)
    LinearLayout layoutGeneratingDescriptions;
    @BindView(R.id.transparent_view)
    View viewTransparent;
    /**
     * The error view: it holds the message passed to showError.
     */
    @BindView(R.id.generate_descriptions_error)
    TextView emptyView;
    @BindView(R.id.layout_buttons)
    LinearLayout buttonsView;
    @BindView(R.id.tv_zoolz_url)
    TextView tvZoolzUrl;
    @BindView(R.id.img_base_image_bellow_blur)
    ImageView iVBlured;
    /**
     * The card: the view that downloadDescription draws into a bitmap. It is hidden whenever there
     * are no descriptions to show.
     */
    @BindView(R.id.layout_text)
    RelativeLayout layoutText;

    /**
     * Set once in onCreate from the intent. Descriptions fetched later are stored on it.
     */
    private G9DiscoverObject mMediaObject;
    private DescriptionsPagerAdapter mDescriptionsAdapter;
    /**
     * Bound to the main looper, so the worker thread in requestDescriptions can post its results
     * to where views may be changed.
     */
    private Handler mHandler;

    /**
     * The only builder of the intent that onCreate reads. The object is put in as a Serializable
     * extra.
     */
    public static void startActivity(Context context, G9DiscoverObject mediaObject) {
        Intent intent = new Intent(context, ImageDescriptionActivity.class);
        intent.putExtra(EXTRA_MEDIA_OBJECT, mediaObject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_description);
        ButterKnife.bind(this);
        addToolbar(R.id.toolbar, getString(R.string.ai_descriptions_title), true);

        // With no extra there is nothing to describe, so the screen closes before the handler or
        // adapter is created.
        mMediaObject = (G9DiscoverObject) getIntent().getSerializableExtra(EXTRA_MEDIA_OBJECT);
        if (mMediaObject == null) {
            finish();
            return;
        }
        mHandler = new Handler(Looper.getMainLooper());

        // The adapter starts empty. showDescriptions fills it later, and the indicator follows the
        // pager's page count.
        mDescriptionsAdapter = new DescriptionsPagerAdapter(mContext);
        viewPagerDescriptions.setAdapter(mDescriptionsAdapter);
        mPageIndicatorView.setViewPager(viewPagerDescriptions);

        btnShareDescription.setOnClickListener(this);
        btnDownloadDescription.setOnClickListener(this);
        String serviceUrl = AppUtil.getServerDomainforWebURLs(mContext);
        // The card names the service by its web address, or by the app's name when none is known.
        tvZoolzUrl.setText(serviceUrl != null && serviceUrl.startsWith("http") ? serviceUrl : getString(R.string.app_name));

        // The large thumbnail is preferred. If it is null or empty, the medium one is used.
        String imageUrl = !AppUtil.isNullOrEmpty(mMediaObject.getLargeThumbURL()) ? mMediaObject.getLargeThumbURL() : mMediaObject.getMeduimThumbURL();
        // The same URL goes into both image views. The second one sits under the card.
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(imageUrl, currentImage);
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(imageUrl, iVBlured);

        // Descriptions already fetched for this file are shown without asking again.
        if (mMediaObject.getAIDescription() != null && !mMediaObject.getAIDescription().isEmpty()) {
            // The cached list must be non-null and non-empty. An empty list is treated as never
            // fetched and triggers a request.
            showDescriptions(mMediaObject.getAIDescription());
        } else {
            requestDescriptions();
        }
        mTracker.registerScreen("Image Descriptions Screen");
    }

    /**
     * Toggles the three progress views together, so every path that ends a request only needs to
     * call this with false.
     */
    private void showGenerating(boolean generating) {
        layoutGeneratingDescriptions.setVisibility(generating ? View.VISIBLE : View.GONE);
        scanningView.setVisibility(generating ? View.VISIBLE : View.GONE);
        viewTransparent.setVisibility(generating ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the error, the card and the buttons first, so a stale result never shows alongside the
     * new state.
     */
    private void requestDescriptions() {
        emptyView.setVisibility(View.GONE);
        layoutText.setVisibility(View.GONE);
        buttonsView.setVisibility(View.GONE);
        // With no connection the request is never sent: the no-connection message shows and the
        // progress views stay hidden.
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            showError(getString(R.string.connection_NoInternetConnection));
            return;
        }
        showGenerating(true);
        // The item is captured as a final local, so the worker thread and the callbacks all use
        // the object that was current when the request began.
        final G9DiscoverObject item = mMediaObject;
        // The API uses the synchronous client, so it is sent from a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ImageDescriptions_API descriptionsApi = new ImageDescriptions_API(mContext);
                descriptionsApi.setHeaderParameters();
                descriptionsApi.setIndexName(item.getFileIndex());
                descriptionsApi.setBucketPath(item.getParentPath());
                // The machine is identified by its machine ID when one exists. Otherwise its
                // machine GUID is used.
                if (!AppUtil.isNullOrEmpty(item.getMachineID())) {
                    descriptionsApi.setMachineID(item.getMachineID());
                } else {
                    descriptionsApi.setMachineGuid(item.getMachineGUID());
                }
                // Null user and file IDs are sent as empty strings rather than the text "null",
                // which String.valueOf would give.
                descriptionsApi.setUserID(item.getUserID() == null ? "" : String.valueOf(item.getUserID()));
                descriptionsApi.setFileID(item.getFileID() == null ? "" : String.valueOf(item.getFileID()));
                descriptionsApi.setGUID(item.getGUID());
                // A null file flag counts as not cold storage.
                descriptionsApi.isColdStorageFile(item.getFileFlag() != null && item.getFileFlag().isColdStorage());
                descriptionsApi.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        // The list is copied on the worker thread, so the posted runnable holds
                        // its own list rather than the API object's.
                        final ArrayList<String> descriptions = new ArrayList<>(descriptionsApi.getListDescriptions());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Once the activity is finishing, the result is dropped and no
                                // views are changed.
                                if (isFinishing()) return;
                                showGenerating(false);
                                // A successful response with no descriptions is shown as an error
                                // message. Nothing is stored on the item in that case.
                                if (descriptions.isEmpty()) {
                                    showError(getString(R.string.ai_descriptions_empty));
                                } else {
                                    // Only a non-empty result is kept on the item.
                                    item.setAIDescription(descriptions);
                                    showDescriptions(descriptions);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                showGenerating(false);
                                // Message precedence: a network-error state gives the
                                // no-connection text; otherwise the server's own message, if it
                                // has one; otherwise the generic failure text. A null response
                                // falls through to the generic text.
                                if (response != null && response.getState() == ServerResponse.ResponseState.NetworkError) {
                                    showError(getString(R.string.connection_NoInternetConnection));
                                } else if (response != null && !AppUtil.isNullOrEmpty(response.getErrorMsg())) {
                                    showError(response.getErrorMsg());
                                } else {
                                    showError(getString(R.string.ai_descriptions_failed));
                                }
                            }
                        });
                    }
                });
                descriptionsApi.sendRequest();
            }
        }).start();
    }

    /**
     * Clears the progress views too, so it can be called from any state.
     */
    private void showError(String message) {
        showGenerating(false);
        layoutText.setVisibility(View.GONE);
        buttonsView.setVisibility(View.GONE);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter's data and jumps to the first page without animation, so an earlier
     * page index can't point past the new list.
     */
    private void showDescriptions(ArrayList<String> descriptions) {
        showGenerating(false);
        emptyView.setVisibility(View.GONE);
        mDescriptionsAdapter.setDescriptions(descriptions);
        viewPagerDescriptions.setCurrentItem(0, false);
        // The indicator shows only with two or more descriptions. With one, a single dot would
        // carry no information.
        mPageIndicatorView.setVisibility(descriptions.size() > 1 ? View.VISIBLE : View.GONE);
        layoutText.setVisibility(View.VISIBLE);
        buttonsView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the adapter has no data or the pager's index is outside the list, for
     * example before any descriptions arrive. Both share and download stop on null.
     */
    private String getCurrentDescription() {
        ArrayList<String> descriptions = mDescriptionsAdapter.getDataSet();
        int position = viewPagerDescriptions.getCurrentItem();
        if (descriptions == null || position < 0 || position >= descriptions.size()) return null;
        return descriptions.get(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_description:
                shareDescription();
                break;
            case R.id.btn_download_description:
                downloadDescription();
                break;
        }
    }

    private void shareDescription() {
        String description = getCurrentDescription();
        if (description == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // The chooser opens only if some app handles plain-text ACTION_SEND. Otherwise a general
        // error toast shows.
        if (AppUtil.checkIfAppAvailable(mContext, intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.ai_descriptions_share)));
        } else {
            showToast(getString(R.string.general_GeneralError_msg));
        }
        // The share is tracked even when no app could take it.
        mTracker.registerActionPerformed("Image Descriptions", "Share");
    }

    /**
     * Saves the card as it shows (photo, description, address) to Pictures/&lt;app name&gt;.
     */
    private void downloadDescription() {
        // Bitmap.createBitmap rejects a zero width or height, so a card that has no size yet is
        // not saved.
        if (getCurrentDescription() == null || layoutText.getWidth() == 0 || layoutText.getHeight() == 0) return;
        Bitmap card = Bitmap.createBitmap(layoutText.getWidth(), layoutText.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        // White is painted first because JPEG keeps no alpha; transparent parts of the card would
        // otherwise come out dark.
        canvas.drawColor(Color.WHITE);
        layoutText.draw(canvas);

        // On the primary storage, which writeBitmapToDisk writes to directly.
        File folder = new File(new File(DataStorage.getStoragePaths(mContext).get(0), Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // A millisecond timestamp in the name keeps repeated saves from overwriting each other.
        File file = new File(folder, "description_" + System.currentTimeMillis() + ".jpg");
        if (AppUtil.writeBitmapToDisk(mContext, file.getPath(), card)) {
            // The media scanner is told about the new JPEG, so gallery apps can list it.
            MediaScannerConnection.scanFile(mContext, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            showToast(getString(R.string.ai_descriptions_saved, file.getParent()));
        } else {
            showToast(getString(R.string.general_GeneralError_msg));
        }
        // The bitmap is freed whether or not the write succeeded.
        card.recycle();
        mTracker.registerActionPerformed("Image Descriptions", "Download");
    }
}
