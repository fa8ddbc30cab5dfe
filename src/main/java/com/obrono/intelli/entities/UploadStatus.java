/*
 * Upload lifecycle callbacks at three levels: the whole upload, each file-type category, and each
 * single file, whose progress call carries a current length and the file's total length.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface UploadStatus {
	public void onUploadStarted();
	public void onUploadFinished();
	public void onCategoryUploadStarted(Enumeration.FileType fType);
	public void onCategoryUploadFinished(Enumeration.FileType fType);
	public void onSingleFileUploadStarted(String fileName, Enumeration.FileType fType, long fileLength); 
	public void onSingleFileUploadProgress(String fileName, Enumeration.FileType fType, long length, long fileLength); 
	public void onSingleFileUploadFinished(String fileName, Enumeration.FileType fType, long fileLength);
}
