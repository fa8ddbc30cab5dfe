/*
 * Fetches pages of possible matching faces for one face from a server API and hands each page to a
 * listener through a Handler bound to the thread that built the manager. Each request runs on a
 * new background thread that, under lockRequest, resets or keeps the paging offset, rounds the
 * page size to the grid span, configures the shared API object and sends a synchronous request. A
 * timestamp tag stored per request is compared with the response tag, so only the newest request's
 * result reaches the listener. The paging offset and stillHasMore carry over between calls until a
 * full refresh resets the offset.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.PossibleMachManager_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the possible matching faces of a face and reports the results to a
 * {@link PossibleMachFacesManager.PossibleMachFacesManagerListener PossibleMachFacesManagerListener}
 */
public class PossibleMachFacesManager {

	/**
	 * Every callback receives its request's fullRefresh flag as cleanData.
	 */
	public interface PossibleMachFacesManagerListener
	{
		void onRequestPossibleMachFacesSuccess(List<AiFace> list, boolean cleanData);
		void onRequestPossibleMachFacesStarted(boolean cleanData);
		void onRequestPossibleMachFacesFailed(ServerResponse response, boolean cleanData);
	}
	
	private Context mContext;
	private List<FaceEntitiy> AllowedFacesDBIDs;

	private final int DEFAULT_PAGE_LIMIT = 25;
	private int GRID_SPAN_COUNT = 3;
	
	/**
	 * Set from the last handled page: true when that page came back full, with its size equal to
	 * the page limit.
	 */
	private boolean stillHasMore;

	private PossibleMachManager_API possibleMachFacesManager_api;
	/**
	 * Offset of the next page, advanced by each handled page's size and reset to 0 on a full
	 * refresh; changed under lockRequest.
	 */
	private int mPageFrom = 0;
	private int mPageLimit = DEFAULT_PAGE_LIMIT;
	/**
	 * Tag of the newest request; volatile because the worker and handler threads read it to
	 * discard stale responses.
	 */
	private volatile String requestTag = "";
	private Object lockRequest;
	private boolean showHiddenFaces = false;

	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread, which must
	 * have one.
	 */
	private final Handler mhHandler;
	private PossibleMachFacesManagerListener machFacesListener;

	public PossibleMachFacesManager(Context context,PossibleMachFacesManagerListener listener) {
		this.mContext = context;
		this.possibleMachFacesManager_api = new PossibleMachManager_API(context);
		this.mhHandler = new Handler();
		machFacesListener = listener;
		lockRequest = new Object();
	}

	/**
	 * Requests the next page of possible matching faces for the given face.
	 * 
	 * A full refresh restarts paging from the first page; the flag is passed on as cleanData
	 * to {@code PossibleMachFacesManagerListener}
	 * 
	 */
	public void requestPossibleMachFaces(final boolean fullRefresh, AiFace faceEntitiy) {
		
		// When offline, a NetworkError response is broadcast and failure is reported on the
		// caller's thread, leaving paging state and the tag untouched.
		if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
			ServerResponse noInternetResponse = new ServerResponse();
			noInternetResponse.setState(ServerResponse.ResponseState.NetworkError);
			sendMessage(noInternetResponse);
			
			machFacesListener.onRequestPossibleMachFacesFailed(noInternetResponse,fullRefresh);
			return;
		}

		// Each call replaces the tag, so a still-pending response from an earlier call no longer
		// passes shouldHandleResponse and is dropped.
		requestTag = String.valueOf(System.currentTimeMillis());
		final String tag = requestTag;
		final AiFace ai_Face = faceEntitiy;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The lock serialises request setup on the shared API object and paging fields;
				// the success callback takes the same lock, which Java allows again if it runs on
				// this thread.
				synchronized (lockRequest) {
					if (fullRefresh) {
						mPageFrom = 0;
						mPageLimit = DEFAULT_PAGE_LIMIT;
					}
				
				// The limit is rounded to fill whole grid rows. With span 3, 25 becomes 27, and a
				// limit already a multiple stays as it is.
				mPageLimit = getPageItemsLimit();

				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						machFacesListener.onRequestPossibleMachFacesStarted(fullRefresh);
					}
				});

				possibleMachFacesManager_api.setHeaderParameters("");
				possibleMachFacesManager_api.setPageFrom(mPageFrom);
				possibleMachFacesManager_api.setPageLimit(mPageLimit);
				// Only the face's first DB index is sent, so getFaceDBIndex() must not be empty.
				possibleMachFacesManager_api.setUniqueDBIndex(ai_Face.getFaceDBIndex().get(0), ai_Face.getCombinedFacesIDs());
				possibleMachFacesManager_api.useSyncHTTPClient();
				
				// A follow-up page sends the allowed IDs the API returned for the earlier page; a
				// full refresh starts from an empty list.
				if(!fullRefresh){
					possibleMachFacesManager_api.setAllowedFacesDBIDs(getAllowedFacesDBIDs());
				}else{
					possibleMachFacesManager_api.setAllowedFacesDBIDs(new ArrayList<>());
				}
				
				possibleMachFacesManager_api.setTag(tag);
				possibleMachFacesManager_api.setListener(new ResponseListener() 
				{
					@Override
					public void onSuccessResponse(final ServerResponse otherResponse) {
						synchronized (lockRequest) {
							if (!shouldHandleResponse(otherResponse)) {
								return;
							}
							final List<AiFace> faces = possibleMachFacesManager_api.getAiFacesList();
							final List<FaceEntitiy> allowedIDs = possibleMachFacesManager_api.getAllowedFacesSciDBIDs();
							// A short page ends paging: with limit 27, receiving 27 faces means
							// more may follow, while 12 means none; the offset then moves by the
							// count received, for example from 27 to 54.
							final boolean hasMore = faces.size() == mPageLimit;
							mPageFrom += faces.size();
							mhHandler.post(new Runnable() {
								@Override
								public void run() {
									// Applied on the handler thread, together with the allowed
									// IDs, just before the listener sees the page.
									stillHasMore = hasMore;
									setAllowedFacesDBIDs(allowedIDs);
									machFacesListener.onRequestPossibleMachFacesSuccess(faces,fullRefresh);
								}
							});
						}
					}
					
					@Override
					public void onFailedResponse(final ServerResponse errorResponse) {
						super.onFailedResponse(errorResponse);
						mhHandler.post(new Runnable() {
							@Override
							public void run() {
								// The tag is checked at delivery time on the handler thread, so a
								// newer request started in the meantime suppresses this failure.
								if (!shouldHandleResponse(errorResponse)) {
									return;
								}
								machFacesListener.onRequestPossibleMachFacesFailed(errorResponse,fullRefresh);
							}
						});
					}
				}).sendRequest();
				}
			}
		}).start();
	}
	
	private boolean shouldHandleResponse(ServerResponse response) {
		return requestTag.equals(response.getTag());
	}

	public List<FaceEntitiy> getAllowedFacesDBIDs() {
		return possibleMachFacesManager_api.getAllowedFacesSciDBIDs();
	}  
    
	public List<FaceEntitiy> getRelatedFacesDBIDs() {
		return possibleMachFacesManager_api.getRelatedFacesDBIDs();
	}
	
	public void setAllowedFacesDBIDs(List<FaceEntitiy> allowedFacesDBIDs) {
		AllowedFacesDBIDs = allowedFacesDBIDs;
	}

	public boolean stillHasMore(){
		return stillHasMore;
	}
	
	private int getPageItemsLimit(){
		// Rounds up to the next multiple of the span: with span 5, 25 stays 25 because the outer
		// modulo turns 5 - 0 into 0, and 26 becomes 30.
		return mPageLimit + (GRID_SPAN_COUNT- (mPageLimit % GRID_SPAN_COUNT)) % GRID_SPAN_COUNT;
	}
	
	/**
	 * On tablets the span is recomputed from orientation before it is returned, so later page
	 * rounding uses it; elsewhere the current value is returned.
	 */
	public int getGridSpanCount() {
		
		if (AppUtil.bIsTablet(mContext)) {
			setTabletGridSpanCount();
		}
		
		return GRID_SPAN_COUNT;
	}
	
	/**
	 * Span 5 in tablet portrait, 6 in tablet landscape, 3 otherwise.
	 */
	public void setTabletGridSpanCount() {	
		
		if (AppUtil.bIsTablet(mContext)) {

			if (AppUtil.isTabletProttait(mContext)) {
				GRID_SPAN_COUNT = 5;
			} else {
				GRID_SPAN_COUNT = 6;
			}	
		}
		else {
			GRID_SPAN_COUNT = 3;
		}	
	}
	
	public void setShowHiddenFaces(boolean showHiddenFaces) {
		this.showHiddenFaces = showHiddenFaces;
	}

	/**
	 * Broadcasts the response as the extra "response" under the action serverErrorIntent.
	 */
	private void sendMessage(ServerResponse errorResponse) {
		Intent intent = new Intent("serverErrorIntent");
		intent.putExtra("response", errorResponse);

		//restrict delivery to this app's package.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}
