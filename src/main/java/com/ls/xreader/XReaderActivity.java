/*
 * Opens a zipped story passed as the intent's data URI. On first open the archive is extracted on
 * an UnzipThread into a temporary folder, which is then renamed to a cache folder named after the
 * archive. Later opens find that folder and show it at once. While extraction runs, a centered
 * progress bar and label are shown. Once a finished extraction is reported, showStoryWithPath
 * builds a Story, a full-screen StoryView and a hidden ThumbnailBar wired through a
 * ThumbnailNavigator. Lifecycle callbacks broadcast the story ids and pass pause, resume and
 * release on to the story view.
 */
package com.ls.xreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ls.xreader.b.StoryControl;
import com.ls.xreader.views.StoryView;
import com.ls.xreader.views.ThumbnailBar;
import com.ls.xreader.views.ThumbnailNavigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XReaderActivity extends Activity {

	public StoryView xStoryView;

	private RelativeLayout root;

	ProgressBar pb;
	TextView tv;

	/**
	 * Relative to the external storage root; used only when the intent has no usable
	 * unzip_file_path extra.
	 */
	private static String UNZIP_MID_PAHT = "Download/.xstories";
	String cachePath;

	private String mStoryItemId = "";
	private String mStoryId;
	
	public Story story;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Window features must be requested before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		root = new RelativeLayout(this);
		ViewGroup.LayoutParams layoutLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		root.setLayoutParams(layoutLp);
		setContentView(root);
		
		String unZipFile = getIntent().getStringExtra("unzip_file_path");
		// The extra is used as given and file names are appended to it directly, so it needs its
		// own trailing separator. A blank or whitespace-only value falls back to the default
		// folder.
		if (unZipFile != null && !"".equals(unZipFile.trim())) {
			cachePath = unZipFile;
		} else {
			cachePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + UNZIP_MID_PAHT + File.separator;
		}

		Uri uri = getIntent().getData();
		// Without a data URI there is nothing to open, so the activity closes at once.
		if (uri == null) {
			finish();
		} else {
			String zipPath = uri.getPath();
			File zipFile = new File(zipPath);
			
			mStoryItemId = getIntent().getStringExtra("story_item_id");
			mStoryId = getIntent().getStringExtra("story_id");
			
			// A dot, the URI's last segment and the archive's modification time are joined, so a
			// replaced archive gets a new folder. For example, segment a.zip modified at 1000
			// gives .a.zip1000 under cachePath. File.lastModified gives 0 for a missing file.
			String fileName = "." + uri.getLastPathSegment() + zipFile.lastModified();
			
			String bookPath = cachePath + fileName;
			File bookFile = new File(bookPath);
			
			// The folder only appears after a complete extraction is renamed into place, so
			// finding it means the story can be shown without unzipping.
			if (bookFile.exists()) {
				showStoryWithPath(bookPath);
			} else {
				LayoutParams pbLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				pbLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				pb = new ProgressBar(XReaderActivity.this);
				pb.setLayoutParams(pbLp);
				// The fixed id lets the label below be placed with a BELOW rule relative to the
				// bar.
				pb.setId(200);
				root.addView(pb);

				tv = new TextView(XReaderActivity.this);
				LayoutParams tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tvLp.addRule(RelativeLayout.BELOW, 200);
				tvLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				tv.setTextColor(Color.BLACK);
				tv.setText("  加载中..");
				tv.setLayoutParams(tvLp);
				tv.setVisibility(View.VISIBLE);
				root.addView(tv);
				
				unzipAndOpen(zipPath, bookPath);
			}
		}
	}
	
	/**
	 * Adds views, so it must run on the main thread. Any earlier story is released first. Views
	 * added later draw above earlier ones, so the thumbnail bar overlays the bottom of the story
	 * view. The cast on the navigator line requires StoryView to implement StoryControl.
	 */
	private void showStoryWithPath(String path) {
		if (story != null) {
			story.release();
		}
		
		story = new Story(path);
		xStoryView = new StoryView(this, story,-1, -1);
		LayoutParams xstoryviewLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		xstoryviewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		xStoryView.setLayoutParams(xstoryviewLp);
		xStoryView.setBackgroundColor(Color.BLACK);
		root.addView(xStoryView);

		LayoutParams cfLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cfLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		cfLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ThumbnailBar cf = new ThumbnailBar(XReaderActivity.this);
		cf.setLayoutParams(cfLp);
		root.addView(cf);
  
		ArrayList<String> thumbImageUrls = story.getThumbImageUrls();
		Log.i("thumbImageUrls.size is", String.valueOf(thumbImageUrls.size()));
		ThumbnailNavigator ncf = new ThumbnailNavigator(XReaderActivity.this, cf,
				thumbImageUrls);
		ncf.setStoryControl((StoryControl) xStoryView);
		xStoryView.setNavigator(ncf);
		cf.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    // Both ids come from intent extras and are null when those extras are absent; receivers
	    // get whatever was stored in onCreate.
	    Intent i = new Intent();
		i.setAction("Broadcast_save_story_read_time");
		i.putExtra("story_item_id", mStoryItemId);
		i.putExtra("story_id", mStoryId);
		sendBroadcast(i);
		if (xStoryView != null) {
			xStoryView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Intent i = new Intent();
		i.setAction("Broadcast_start_read_story");
		i.putExtra("story_item_id", mStoryItemId);
		i.putExtra("story_id", mStoryId);
		sendBroadcast(i);
		if (xStoryView != null) {
			xStoryView.resume();
		}
	}
	
	@Override
	protected void onDestroy() {
		Intent i = new Intent();
		i.setAction("Broadcast_save_story_read_time");
		i.putExtra("story_item_id", mStoryItemId);
		i.putExtra("story_id", mStoryId);
		sendBroadcast(i);
		// Cancelling only sets a flag the worker checks between zip entries. An extraction already
		// past its entry loop still renames its folder and reports completion.
		clearUnzipTask();
		if (xStoryView != null) {
			xStoryView.release();
			xStoryView = null;
		}
		
		if (story != null) {
			story.release();
		}
		
		super.onDestroy();
	}

	/**
	 * Clears the thread reference before showing the story, so a later onDestroy has nothing left
	 * to cancel.
	 */
	public void unzipSuccessfully(String destPath) {
		unzipThread = null;
		showStoryWithPath(destPath);
	}
	
	private void clearUnzipTask() {
		if (unzipThread != null) {
			unzipThread.cancel();
			unzipThread = null;
		}
	}

	UnzipThread unzipThread;

	/**
	 * Extracts zipPath into a timestamped subfolder of tmpPath, then renames that subfolder to
	 * destPath. The activity is reported to only on success; on failure or cancel the subfolder is
	 * deleted.
	 */
	class UnzipThread extends Thread {
		private String zipPath;
		private String destPath;
		private String tempFolder;
		private boolean cancelled = false;
		private XReaderActivity activity;

		public UnzipThread(String zipPath, String destPath,
				String tmpPath, XReaderActivity activity) {
			this.zipPath = zipPath;
			this.destPath = destPath;

			// The whole temp parent is wiped first, removing leftovers of earlier runs. The
			// working folder is then tmpPath/<current millis>, for example tmpPath/12345.
			XReaderActivity.this.deleteRecursively(new File(tmpPath));
			tempFolder = tmpPath + File.separator + new Date().getTime();
			this.activity = activity;
		}

		public void cancel() {
			cancelled = true;
		}

		private void notifyFinished() {
			UnzipHandler myHandler = new UnzipHandler(Looper.getMainLooper(), activity, destPath);
			myHandler.sendUnzipFinished();
		}

		@Override
		public void run() {
	        File destFile = new File(destPath);
	        // Another run may already have produced the destination; in that case it is reported
	        // as done without reading the archive.
	        if (destFile.exists()) {
	        	notifyFinished();
	        } else {
		        String zipFile = zipPath;
		        String folderPath = tempFolder;
		        File tempFile = new File(folderPath);
		        if(!tempFile.exists()) {
		            tempFile.mkdirs();
		        }
		        
		        InputStream fin = null;
		        ZipInputStream zin = null;
		        try{
		        	// Paths such as /android_asset/books/a.zip are opened through the AssetManager
		        	// using the text after the marker, books/a.zip. Any other path is opened as a
		        	// plain file.
		        	if (zipFile.contains("android_asset/")) {
		        		zipFile = zipFile.split("android_asset/")[1];
		        		fin = activity.getAssets().open(zipFile);
		        	} else {
		        		File file = new File(zipFile);
		        		fin = new FileInputStream(file);
		        	}
		        	
		            zin = new ZipInputStream(fin);
		            String baseCanonicalPath = tempFile.getCanonicalPath();
		            ZipEntry ze = null;
		                // The cancel flag is checked only here, so a cancel takes effect before
		                // the next entry, not in the middle of one.
		                while ((ze = zin.getNextEntry()) != null  && !cancelled) {
		                    Log.v("Decompress", "Unzipping " + ze.getName());
		                    String entryPath = folderPath + "/" + ze.getName();
		                    File desFile = new File(entryPath);
		                    String desCanonicalPath = desFile.getCanonicalPath();
		                    // Entries whose canonical path leaves the working folder are skipped.
		                    // For example, with base /c/temp/1, an entry named ../x resolves to
		                    // /c/temp/x and is not written. An entry resolving to the base itself
		                    // passes.
		                    if (!desCanonicalPath.equals(baseCanonicalPath)
		                    		&& !desCanonicalPath.startsWith(baseCanonicalPath + File.separator)) {
		                    	Log.w("Decompress", "Skipping entry outside target folder: " + ze.getName());
		                    	continue;
		                    }
		                    // Entries can arrive before any directory entry for their parent, so
		                    // missing parent folders are created here.
		                    if (!desFile.exists()) {
		                    	File fileParentDir = desFile.getParentFile();
		                    	Log.i("myLog fileParentDir", fileParentDir.getPath());
		                    	if (!fileParentDir.exists()){
		                    		fileParentDir.mkdirs();
		                    		Log.i("myLog", "mkdirs");
		                    	}
		                    }
		                   
		                    if(ze.isDirectory()) {
		                        desFile.mkdirs();
		                    } else {
		                        FileOutputStream fout = new FileOutputStream(desFile);
		                        try {
		                        // A fresh 1 MiB buffer is allocated for each file entry.
		                        final int default_buffer_size = 1048576;
		                        byte[] buffer = new byte[default_buffer_size];
		                        int realLength;
		                        // ZipInputStream.read returns -1 at the end of the current entry,
		                        // which ends the copy for that entry only.
		                        while ((realLength = zin.read(buffer)) > 0) {
		                            fout.write(buffer, 0, realLength);
		                        }
		    
		                        zin.closeEntry();
		                        } finally {
		                        fout.close();
		                        }
		                    }
		                }
		             
		            zin.close();
		            fin.close();
		        } catch(Exception e) {
		            Log.e("Decompress", "unzip", e);
		            // Any failure is treated like a cancel, so the partial folder is deleted below
		            // and no completion is reported.
		            cancelled = true;
		        } finally {
		            try {
		                if (zin != null) zin.close();
		                if (fin != null) fin.close();
		            } catch (Exception ignored) {
		            }
		        }

		        // Only a run that finished its loop uncancelled renames the working folder to the
		        // destination and reports it.
		        if (!cancelled) {
		        	tempFile.renameTo(destFile);
		        	notifyFinished();
		        } else {
		        	deleteRecursively(tempFile);
		        }
	        }
		}
	}

	private void unzipAndOpen(String zipPath, String bookPath) {

		// The temp parent is cachePath plus "temp", for example .../.xstories/temp, beside the
		// story folders.
		unzipThread = new UnzipThread(zipPath, bookPath, cachePath
				+ "temp", this);
		unzipThread.start();
	}

	/**
	 * Children are deleted depth-first, so each directory is already empty when its own delete
	 * runs.
	 */
	private void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursively(child);
		fileOrDirectory.delete();
	}
}
