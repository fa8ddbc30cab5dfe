/*
 * Downloads the reseller's app logo into the app folder as universal_logo_png, reporting start,
 * success and failure to an optional listener. downloadAppLogo announces the start, then
 * downloadFile wraps the URL and destination in a restore object and hands it to a DownloadJob on
 * a new thread, whose finish and failure callbacks are forwarded to the listener.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.myapp.base.server_requests.ServerResponse;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class responsible for downloading App resources like AppLogo...
 *
 */
public class ResourcesDownloadManager 
{
	/**
	 * The listener may be null; each use checks it first.
	 */
	Context mContext;
	ResourcesDownloadListener mListener;
	
	public ResourcesDownloadManager(Context ctx, ResourcesDownloadListener l){
		this.mContext = ctx;
		this.mListener = l;	
	}
	
	public void downloadAppLogo(){
		if(mListener != null){
			mListener.onDownloadStarted();
		}
		
		File appLogo = new File(DataStorage.getZoolzIntelliFolder(mContext),"universal_logo_png");
		downloadFile(new ResellerInfoUtil(mContext).getAppLogoURL(), appLogo);
	}
	
	/**
	 * Returns right after starting the download thread, giving the flag's value at that moment;
	 * completion is reported through the listener.
	 */
	private boolean downloadFile(String downlodURL, File destination){

        // Atomic because the worker thread sets it while the calling thread reads it.
        final AtomicBoolean downloadFinished = new AtomicBoolean();
		downloadFinished.set(false);
		// Describes the download as a restore item: name and path from the destination, a relative
		// path prefixed with 1/50/, the URL as download link, and the current time as timestamp
		// and string ID.
		final G9RestoreObject mNewRestoreObject = AppUtil.generateRestoreObject(
				mContext,
				Enumeration.FileType.NotSet, 
				destination.getName(), 
				100,
				destination.getPath(), 
				"1/50/" + destination.getName(), 
				downlodURL, 
				System.currentTimeMillis(),
				String.valueOf(System.currentTimeMillis()),
				"", 
				"", 
				Integer.parseInt("0"), 
				0, false);
		
		// The download link also serves as the large thumbnail URL.
		mNewRestoreObject.setLargeThumbURL(mNewRestoreObject.getDownloadLink());
	
		new Thread(new Runnable() {			
			@Override
			public void run() {
								
				DownloadJob downInstance = 	new DownloadJob(mContext,-1, false,false,null) ; 
				downInstance.startForFile(mNewRestoreObject,new RestoreHandlerListener()
				{
					@Override
					public void onFinish(G9RestoreObject object) 
					{				
						downloadFinished.set(true);
						
						if(mListener != null){
							mListener.onDownloadSuccess();
						}
					}

					// Progress updates are ignored; only finish and failure reach the listener.
					@Override
					public void onUpdateProgress(G9RestoreObject object, long statusCode, long progress, boolean cancelable,
							Enumeration.FileType type, int pos, int milestone) 
					{
						
					}

					@Override
					public void onFailed(ServerResponse errorResponse) 
					{
						if(mListener != null){
							mListener.onDownloadFailed();
						}
					}
				});
			}
		}).start();
	
		return downloadFinished.get();
	}

}
