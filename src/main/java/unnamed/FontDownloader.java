/*
 * Manages a font-download screen: it builds the font list from a name list cached in preferences
 * (or fetches it over the network), from font files found on disk, and from a default entry, and
 * it runs per-font downloads on a shared task executor. The task listener turns download progress
 * and completion into handler messages 2 and 1, and the font-list HTTP task posts message 3. The
 * handler finds the progress bar and text view that addDownload registered under each font's file
 * name, then updates them and saves font state to preferences. cancelAll undoes the listener
 * registration made in the constructor and cancels pending work.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.FontDownloadActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontDownloader {
	private final FontDownloadActivity activity;
	private final BookDownloadManager taskExecutor;
	/**
	 * File names passed to addDownload; an entry is removed when the handler processes message 1
	 * for that font.
	 */
	private final List<String> pendingFontNames = new ArrayList<String>();
	/**
	 * This map and the next two are keyed by font file name, filled by addDownload and emptied per
	 * font in handler case 1.
	 */
	private final HashMap<String, TextView> textViewsByName = new HashMap<String, TextView>();
	private final HashMap<String, ProgressBar> progressBarsByName = new HashMap<String, ProgressBar>();
	private final HashMap<String, FontInfo> fontsByName = new HashMap<String, FontInfo>();
	/**
	 * Stays null when there is no current user; isCurrentFont reads the selected-font preference
	 * under this key.
	 */
	private String userKey;
	/**
	 * Reset to null in handler case 3, so the next loadFontList builds a fresh request.
	 */
	private FontListTask fontListTask;
	/**
	 * Scratch references set by the handler for the font it is currently updating.
	 */
	private ProgressBar currentProgressBar;
	private TextView currentTextView;
	private FontInfo currentFont = null;
	private boolean downloading = false;
	
	/**
	 * Turns executor callbacks into handler messages, so widgets are updated on the thread of the
	 * handler's Looper rather than in the callback.
	 */
	private final TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {
		@Override
		public void onTaskStarted(BaseTask task) {
		}

		@Override
		public void onPostProgress(BaseTask task) {
			// 103: font file download task
			if (task.getType() == 103 && (fontsByName.get(task.getIdentifier()) != null)) {
				DownloadTask downloadTask = (DownloadTask) task;
				final Message msg = handler.obtainMessage(2);
				msg.arg1 = downloadTask.getProgressPercent();
				msg.obj = fontsByName.get(downloadTask.getIdentifier());
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onTaskExited(BaseTask task) {
			if (task.getType() == 103) {
				DownloadTask downloadTask = (DownloadTask) task;
				final Message msg = handler.obtainMessage(1);
				// The FontInfo is read from the task tag, marked "1" on success or "3" on failure,
				// and saved before the message is posted; on failure arg2 carries the error code.
				FontInfo fontDO = (FontInfo) downloadTask.getTag();
				if (fontDO != null) {
					msg.obj = fontDO;
				}
				if (downloadTask.isSuccessful()) {
					if (fontDO != null)
						fontDO.setStatus("1");
				} else {
					if (fontDO != null)
						fontDO.setStatus("3");
					msg.arg2 = downloadTask.getErrorCode();
				}
				saveFont(fontDO);
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void onErrorOccurred(BaseTask task, Exception e) {
		}
		
		@Override
		public void onTaskCancelled(BaseTask task) {
		}
	};

	protected final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final Message message = msg;
			switch (msg.what) {
			case 1:
				// onTaskExited never sets arg1, so it stays 0, but arg2 holds the error code; a
				// failure with error code 1 therefore takes the cancelled branch and resets the
				// text to the download label.
				boolean isCanceled = msg.arg1 == 1 || msg.arg2 == 1;
				FontInfo fontDO = null;
				if (message.obj != null) {
					fontDO = (FontInfo) message.obj;
				}

				if (fontDO != null && progressBarsByName != null) {
					currentProgressBar = progressBarsByName.get(fontDO.getFileName());
				}
				if (fontDO != null && textViewsByName != null) {
					currentTextView = textViewsByName.get(fontDO.getFileName());
				}

				Athena athena = ReaderPlugApplication.getAthena();
				// A completed font is registered with the Athena engine at the font directory plus
				// its file name.
				if (athena != null && !isCanceled && fontDO != null && "1".equals(fontDO.getStatus())) {
					String fontPath = StoragePaths.getInstance().getFontDir() + fontDO.getFileName();
					athena.addFont(fontPath);
				}
				
				if (!isCanceled) {
					if (currentProgressBar != null && fontDO != null && fontDO.getStatus() == "1") {
						currentProgressBar.setVisibility(View.INVISIBLE);
						currentProgressBar = null;
					}

					// The progress text is cleared whenever the download was not cancelled, even
					// if the bar stays visible.
					if (currentTextView != null) {
						currentTextView.setText("");
						currentTextView = null;
					}
				} else {
					if (currentTextView != null) {
						currentTextView.setText(activity.getString(R.string.uc_font_status_download_go));
						currentTextView = null;
					}
				}
				downloading = false;
				currentFont = null;
				if (fontDO != null) {
					// Dropping the font from all four collections lets a later addDownload for the
					// same file name start clean.
					pendingFontNames.remove(fontDO.getFileName());
					progressBarsByName.remove(fontDO.getFileName());
					textViewsByName.remove(fontDO.getFileName());
					fontsByName.remove(fontDO.getFileName());
				}
				break;
			case 2:
				FontInfo fontDO2 = (FontInfo) message.obj;
				if (fontDO2 != null) {
					// Widgets are looked up on every message because several downloads can report
					// at once; for example, 42 percent sets the bar to 42 and the text to "42%".
					currentProgressBar = progressBarsByName.get(fontDO2.getFileName());
					currentTextView = textViewsByName.get(fontDO2.getFileName());
				}
				if (currentProgressBar != null) {
					currentProgressBar.setVisibility(View.VISIBLE);
					currentProgressBar.setProgress(message.arg1);
				}
				if (currentTextView != null) {
					currentTextView.setText(message.arg1 + "%");
				}
				break;
			case 3:
				fontListTask = null;
				// obj is null when the request failed or the response was empty; a null or empty
				// result posts nothing to the activity.
				List<FontInfo> fonts = parseFontList((String) message.obj);
				if (fonts != null && fonts.size() > 0) {
					// Joins the names with underscores, for example a.ttf and b.ttf give
					// "a.ttf_b.ttf" once substring drops the trailing "_"; loadFontList splits
					// this string on "_" to read it back.
					StringBuffer sb = new StringBuffer();
					for (FontInfo listedFont : fonts) {
						sb.append(listedFont.getFileName()).append("_");
						// Fonts already on disk are marked "1" before the whole list is saved.
						if (ReaderUtils.isFontDownloaded(listedFont)) {
							listedFont.setStatus("1");
						}
					}
					String retFontList = sb.toString();
					retFontList = retFontList.substring(0, retFontList.length() - 1);
					PreferenceUtils.saveFontList(activity, retFontList);
					saveFonts(fonts);
					activity.onFontListGotted(fonts);
				}
				break;
			default:
				break;
			}
		}

	};

	public FontDownloader(FontDownloadActivity activity) {
		this.activity = activity;
		this.taskExecutor = ReaderRuntime.getInstance().getPrimaryCache();
		// Registers on the shared primary executor; cancelAll removes this listener.
		this.taskExecutor.addListener(taskListener);
		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		if (userDO != null) {
			userKey = userDO.getUserId();
		}
	}

	/**
	 * cancel all tasks.
	 */
	public void cancelAll() {

		// First pass: marks every pending font "3" and saves it, using currentFont only as a
		// temporary.
		if (pendingFontNames != null) {
			for (int i = 0; i < pendingFontNames.size(); i++) {
				currentFont = fontsByName.get(pendingFontNames.get(i));
				if (currentFont != null) {
					currentFont.setStatus("3");
					saveFont(currentFont);
					currentFont = null;
				}
			}
		}

		if (handler != null) {
			// Queued progress, finish and list messages are discarded so they cannot touch widgets
			// after cancellation.
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
		}

		for (int i = 0; i < pendingFontNames.size(); i++) {
			removeTask(pendingFontNames.get(i));
		}
		if (taskExecutor != null) {
			taskExecutor.removeListener(taskListener);
		}
		if (fontListTask != null) {
			fontListTask.cancelTask();
			fontListTask = null;
		}
	}

	private void removeTask(String fileName) {
		if (fileName != null && taskExecutor != null) {
			// Tasks are cancelled by file name, the same key the listener uses to look up
			// fontsByName from a task identifier.
			this.taskExecutor.cancelTask(fileName);
		}
	}

	/**
	 * With no cached list, a network fetch starts only when a network is available; its result
	 * arrives later through message 3, so this call then returns just local fonts and the default.
	 */
	public List<FontInfo> loadFontList() {
		String fontList = PreferenceUtils.getFontList(activity, "");
		List<FontInfo> fonts = new ArrayList<FontInfo>();
		if (StringUtils2.isEmpty(fontList)) {
			if (AndroidUtil.isNetworkAvailable(activity)) {
				if (fontListTask == null) {
					fontListTask = new FontListTask(activity,
							UrlBuilder.getFontListUrl(), null);
				}
				fontListTask.startTask();
			}
		} else {
			String[] ns = fontList.split("_");
			for (String n : ns) {
				FontInfo fontDO = loadFont(n);
				File fontDownloaded = new File(
						(StoragePaths.getInstance().getFontDir())
								+ n);
				// A cached font whose file is missing and whose status is not "3" is reset to "0"
				// and saved.
				if (fontDO != null && !fontDownloaded.exists()
						&& !fontDO.getStatus().equals("3")) {
					fontDO.setStatus("0");
					saveFont(fontDO);
				}
				if (fontDO != null) {
					fonts.add(fontDO);
				}
			}
		}

		// local fonts
		List<FontInfo> l = scanLocalFonts();
		for (FontInfo fontDO : l) {
			// Local fonts already in the list are skipped, using FontInfo equality.
			if (!fonts.contains(fontDO)) {
				fonts.add(fontDO);
			}
		}

		// The default entry is added last, unless the list already contains it.
		FontInfo defaultFontDO = createDefaultFont();
		if (!fonts.contains(defaultFontDO)) {
			fonts.add(defaultFontDO);
		}

		return fonts;
	}

	public FontInfo loadFont(String fileName) {
		// Each font is stored as a string under its file name; a missing or empty value yields
		// null.
		String fontStream = PreferenceUtils.getString(activity, fileName, "");
		return StringUtils2.isEmpty(fontStream) ? null : FontInfo
				.parse(fontStream);
	}

	public void saveFont(FontInfo fontDO) {
		if (fontDO != null)
			PreferenceUtils.putString(activity, fontDO.getFileName(),
					fontDO.toString());
	}

	public void saveFonts(List<FontInfo> fonts) {
		if (fonts != null) {
			for (FontInfo fontDO : fonts) {
				PreferenceUtils.putString(activity, fontDO.getFileName(),
						fontDO.toString());
			}
		}
	}

	public List<FontInfo> scanLocalFonts() {
		File fontDir = new File(StoragePaths.getInstance().getFontDir());
		// Accepts only non-hidden regular files that ReaderUtils.isTtfFile accepts; listFiles
		// returns null for a missing or unreadable directory, which gives an empty list.
		File[] fileArray = fontDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File file = new File(dir, filename);
				return (!file.isHidden() && !file.isDirectory()) ? ReaderUtils
						.isTtfFile(filename) : false;
			}
		});

		List<FontInfo> fonts = new ArrayList<FontInfo>();
		if (fileArray != null && fileArray.length > 0) {
			for (File file : fileArray) {
				FontInfo font = parseFontFile(file);
				if (font != null) {
					fonts.add(font);
				}
			}
		}
		return fonts;
	}

	public List<FontInfo> parseFontList(String jsonString) {
		FontInfo fontDO = new FontInfo();

		return fontDO.parseList(jsonString) ? fontDO.getFontList() : null;
	}

	/**
	 * The display name is chosen in order: file name, then the value returned by Athena.addFont,
	 * then the parser's name. Exceptions and Errors are both caught, so an unparsable file keeps
	 * the earlier name, and an empty final name falls back to the file name without its extension.
	 */
	public FontInfo parseFontFile(File f) {
		FontInfo fontDO = null;
		if (f == null || !f.exists()) {
			return fontDO;
		}
		fontDO = new FontInfo();
		fontDO.setFlag("0");
		fontDO.setFileName(f.getName());

		String fontname = fontDO.getFileName();
		Athena athena = ReaderPlugApplication.getAthena();
		if (athena != null) {
			fontname = athena.addFont(f.getAbsolutePath());
		}
		
		// parser font name
		FontParser parser = new FontParser();
		
		// try to get font name.
		try {
			parser.parseFile(f.getAbsolutePath());
			fontname = parser.getFontName();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		if (TextUtils.isEmpty(fontname)) {
			fontDO.setChinaName(FileUtils3.getFileNameWithoutExt(f));
		} else {
			fontDO.setChinaName(fontname);
		}
		fontDO.setFileSize(String.valueOf(FileUtils3.getSizeOfPath(f
				.getAbsolutePath())));
		fontDO.setStatus("1");
		// A file named like the default font gets the same display name as createDefaultFont.
		if(fontDO.getFileName().equals(activity.getString(Counter.value))){
			fontDO.setChinaName(activity.getString(R.string.uc_font_system_default_name));
		}
		return fontDO;
	}

	/**
	 * Create a default font.
	 * 
	 * @return the default font.
	 */
	public FontInfo createDefaultFont() {
		// The default entry has flag "0", size "0" and status "1", like a font already on disk.
		FontInfo fontDO = new FontInfo();
		fontDO.setFlag("0");
		fontDO.setFileName(activity.getString(Counter.value));
		fontDO.setChinaName(activity.getString(R.string.uc_font_system_default_name));
		fontDO.setFileSize("0");
		fontDO.setStatus("1");
		return fontDO;
	}

	public boolean isCurrentFont(String fileName) {
		if (StringUtils2.isEmpty(fileName)) {
			return false;
		}

		// True only when fileName equals the font file stored for userKey.
		String font = PreferenceUtils.getFontFile(activity, userKey, "");
		if (fileName.equals(font)) {
			return true;
		} else {
			return false;
		}
	}

	
	public void addDownload(FontInfo fontDO, ProgressBar progressBar, TextView textView) {
		// Widgets and the FontInfo are registered before the download starts, so early listener
		// callbacks can find them; a second call for the same file name replaces the earlier
		// widgets.
		textViewsByName.put(fontDO.getFileName(), textView);
		progressBarsByName.put(fontDO.getFileName(), progressBar);
		fontsByName.put(fontDO.getFileName(), fontDO);
		taskExecutor.downloadFont(fontDO);
		pendingFontNames.add(fontDO.getFileName());
	}

	/**
	 * Requests the font list with no post parameters.
	 */
	class FontListTask extends HttpTask {

		public FontListTask(Context context, String urlResource,
				Map<String, String> postParams) {
			super(context, urlResource, postParams);
		}

		@Override
		protected void onFinish() {
			super.onFinish();

			// Unless the task was cancelled, message 3 is always posted, carrying the response
			// only when the request succeeded and the response is non-empty.
			if (!cancelled) {

				final Message msg = handler.obtainMessage(3);

				if (isSuccessful()) {
					String response = getResponse();
					if (!TextUtils.isEmpty(response)) {
						msg.obj = response;
					}
				}

				handler.sendMessage(msg);
			}
		}
	}
}
