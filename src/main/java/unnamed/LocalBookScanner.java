/*
 * Lets the user pick local book files in two lists: a folder browser that shows one directory at a
 * time, and a file list filled by a breadth-first scan run as a BaseTask. Both lists mark books
 * whose local id is already in the signed-in user's free-book set, which is loaded once at
 * construction, as not selectable. ScanTask reports partial and final results through scanHandler.
 * The handler swaps each result list into FileListAdapter, scrolls to its end and passes counts to
 * the ScanListener. Build the scanner on a thread with a Looper, since the Handler binds to it,
 * and call release when done; results that arrive after that are dropped.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.user.activity.LocalBookScanActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalBookScanner
{
	/**
	 * Gets per-batch counts from scanHandler; it may be null, in which case results only update
	 * the list.
	 */
	private ScanListener			scanListener;
	/**
	 * The one scan whose results are wanted; startScan replaces it, and sortFiles and release set
	 * it to null.
	 */
	private ScanTask				scanTask;
	private LocalBookScanActivity	activity;

	private ListView				folderListView;
	private FolderListAdapter		folderAdapter;
	private ListView				fileListView;
	private FileListAdapter			fileAdapter;
	/**
	 * Local ids of books the user already has; rows whose id is in this set get a disabled
	 * checkbox and ignore taps.
	 */
	private Set<String>				addedBookIds	= null;
	/**
	 * Message what 1 is progress and 2 is the final result; arg1 is the epub count, arg2 the txt
	 * count and obj the list of found files.
	 */
	private final Handler			scanHandler		= new Handler()
													{
														@Override
														public void handleMessage(
																Message msg)
														{
															// release nulls activity, so messages still queued
															// from a cancelled scan are ignored instead of
															// touching released views.
															if (activity == null
																	|| activity
																			.isFinishing())
															{
																return;
															}
															switch (msg.what)
															{
																case 1:
																	// fall through
																case 2:
																	@SuppressWarnings("unchecked")
																	List<File> scanResult = (List<File>) msg.obj;
																	if (scanResult != null)
																	{
																		fileAdapter
																				.setFiles(scanResult);
																		fileAdapter
																				.notifyDataSetChanged();
																	}
																	// Selecting the position equal to the count scrolls
																	// the list to its last row, so the newest finds stay
																	// in view.
																	fileListView
																			.setSelection(fileAdapter
																					.getCount());
																	if (scanListener != null)
																	{
																		if (msg.what == 1)
																		{
																			scanListener
																					.onScanProgress(
																							fileAdapter
																									.getCount(),
																							msg.arg1,
																							msg.arg2);
																		}
																		else
																		{
																			scanListener
																					.onScanFinished(
																							fileAdapter
																									.getCount(),
																							msg.arg1,
																							msg.arg2);
																		}
																	}
															}
														}
													};

	/**
	 * The ids are loaded before the views so the adapters built in initViews can mark added books
	 * from their first draw.
	 */
	public LocalBookScanner(LocalBookScanActivity activity)
	{
		this.activity = activity;
		loadAddedBookIds();
		initViews();
	}

	public void setScanListener(ScanListener scanListener)
	{
		this.scanListener = scanListener;
	}

	/**
	 * When no external storage path is available, only a toast is shown: both adapters and list
	 * views stay null, and the getters return null.
	 */
	public void initViews()
	{
		// 检查sdcard的状态
		String storageState = AndroidUtil.getExternalStoragePath();
		if (storageState == null)
		{
			AndroidUtil.showToast(activity, R.string.sdcard_unmounted, 0);
		}
		else
		{
			folderAdapter = new FolderListAdapter();
			// Building FolderListAdapter already navigates to the storage root, which needs the
			// path bar views in the activity layout.
			folderListView = (ListView) activity
					.findViewById(R.id.listview_folder_list);
			folderListView.setAdapter(folderAdapter);
			folderListView.setOnItemClickListener(folderAdapter);

			fileAdapter = new FileListAdapter();
			fileListView = (ListView) activity
					.findViewById(R.id.listview_file_list);
			fileListView.setAdapter(fileAdapter);
			fileListView.setOnItemClickListener(fileAdapter);
		}
	}

	public FileListAdapter getFileAdapter()
	{
		return fileAdapter;
	}

	public FolderListAdapter getFolderAdapter()
	{
		return folderAdapter;
	}

	/**
	 * Books come from BookDao.queryFreeBooks for the current user. With no user, or no books, the
	 * set stays empty, so every file is selectable.
	 */
	private void loadAddedBookIds()
	{
		if (addedBookIds != null) addedBookIds.clear();
		addedBookIds = new HashSet<String>();
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null)
		{
			List<BookInfo> books = BookDao
					.queryFreeBooks(activity, user.getUserId());
			if (books != null && !books.isEmpty())
			{
				for (BookInfo book : books)
				{
					addedBookIds.add(book.getItemId());
				}
			}
		}
	}

	private void updatePathBar(String filepath)
	{
		TextView viewFilPath = (TextView) activity
				.findViewById(R.id.textview_path_url);
		viewFilPath.setText(filepath);
		View ViewPathBack = activity
				.findViewById(R.id.relativelayout_path_bar);

		// The path bar goes back up a level. It is disabled at the top of navigation: "/" before
		// API 8, and the storage root from API 8 on, which is also the fallback navigateTo uses.
		if (Build.VERSION.SDK_INT < 8)
		{
			ViewPathBack.setEnabled(!"/".equals(filepath));
		}
		else
		{
			ViewPathBack.setEnabled(!getStorageRoot().getAbsolutePath().equals(filepath));
		}
	}

	/**
	 * The top of the folder browser: the folder that holds the external storage. That is /mnt on
	 * devices whose storage is /mnt/sdcard; where the storage lies elsewhere, /mnt holds nothing
	 * the app can list.
	 */
	private static File getStorageRoot()
	{
		return new File(AndroidUtil.getExternalStoragePath()).getParentFile();
	}

	/**
	 * Caches the row's subviews and is stored as the row's tag; onItemClick reads it back to
	 * change the checkbox without redrawing the list.
	 */
	static class ViewHolder
	{
		private TextView	nameView;
		private TextView	extView;
		private TextView	sizeView;
		private ImageView	checkView;
		private ImageView	iconView;

		private ViewHolder()
		{
		}
	}

	/**
	 * Shows the children of currentDir, folders first. Tapping a folder opens it, and tapping a
	 * book file toggles it in selectedFiles, keyed by local id. This selection is separate from
	 * FileListAdapter's.
	 */
	public class FolderListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener
	{
		/**
		 * Collator implements Comparator<Object>, so names sort by Chinese-locale collation rules
		 * and not by raw char codes.
		 */
		private final Comparator<Object>	collator	= Collator
															.getInstance(Locale.CHINA);
		private final List<File>			folders		= new ArrayList<File>();
		private File						currentDir	= null;
		private final Map<String, File>		selectedFiles;

		public FolderListAdapter()
		{
			selectedFiles = new HashMap<String, File>();
			currentDir = null;
			navigateTo(currentDir);
		}

		public Map<String, File> getSelectedFiles()
		{
			return selectedFiles;
		}

		@Override
		public int getCount()
		{
			return folders.size();
		}

		public File getFile(int position)
		{
			// A position past the end gives null; getView then leaves the row blank and
			// onItemClick does nothing.
			return (folders.size() <= position) ? null : folders.get(position);
		}

		@Override
		public Object getItem(int position)
		{
			return getFile(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.user_localbook_scan_listitem,
								parent, false);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.textview_file_name);
				holder.extView = (TextView) convertView
						.findViewById(R.id.textview_file_ext);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.textview_file_size);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.imageview_selected);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imageview_icon);
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row still shows its previous file, so every field is cleared before
				// the new one is filled in.
				holder = (ViewHolder) convertView.getTag();
				//reset data and view
				holder.nameView.setText(null);
				holder.extView.setText(null);
				holder.sizeView.setText(null);
				holder.checkView.setVisibility(View.INVISIBLE);
				holder.checkView.setImageDrawable(null);
				holder.iconView.setImageDrawable(null);
			}
			File file = this.getFile(position);
			if (file != null)
			{
				holder.nameView.setText(FileUtils3
						.getFileNameWithoutExt(file));
				holder.extView.setText(FileUtils3.getFileExtension(file));
				holder.sizeView
						.setText(file.isDirectory() ? null : SizeFormatter
								.formatSize(file.length()));
				holder.checkView.setVisibility(View.VISIBLE);
				String itemId = BookInfo.buildLocalId(file);
				// Already-added books take priority over the selection: their checkbox shows the
				// disabled image whatever selectedFiles holds.
				boolean isOrginSelected = addedBookIds != null
						&& addedBookIds.contains(itemId);
				boolean isSelected = selectedFiles != null
						&& selectedFiles.containsKey(itemId);
				// 设置当前列表项显示为文件夹或者文件
				if (file.isDirectory())
				{
					holder.checkView
							.setImageResource(R.drawable.uc_fu_fe_iv_selected0);
					holder.iconView
							.setImageResource(R.drawable.uc_fu_list_item_folder_icon);
				}
				else
				{
					holder.iconView
							.setImageResource(R.drawable.uc_fu_list_item_file_icon);
					if (isOrginSelected)
					{
						holder.checkView
								.setImageResource(R.drawable.checkbox_disable);
						holder.checkView.setEnabled(false);
					}
					else
					{
						if (isSelected)
							holder.checkView
									.setImageResource(R.drawable.checkbox_selected);
						else
							holder.checkView
									.setImageResource(R.drawable.checkbox_not_selected);
					}
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			File file = getFile(position);
			if (file != null)
			{
				if (file.isDirectory())
				{
					this.navigateTo(file);
				}
				else
				{
					// The tapped row's checkbox is updated directly. The map is what getView reads
					// on later redraws, so both stay in step.
					ViewHolder holder = (ViewHolder) view.getTag();
					String itemId = BookInfo.buildLocalId(file);
					// Books already added are neither selected nor reported to the activity.
					if (addedBookIds.contains(itemId))
					{ // 已经放到用户中心的书
						return;
					}
					// Toggle: tapping a file twice puts its id in the map and then removes it
					// again, ending unselected.
					if (selectedFiles.containsKey(itemId))
					{ // 从已经选择的里面移除
						selectedFiles.remove(itemId);
						holder.checkView
								.setImageResource(R.drawable.checkbox_not_selected);
					}
					else
					{
						selectedFiles.put(itemId, file);
						holder.checkView
								.setImageResource(R.drawable.checkbox_selected);
					}
					// Lets the activity update its bottom button after each change to the
					// selection.
					activity.changeBottomButton();
				}
			}
		}

		/**
		 * A null or missing directory falls back to the storage root. The constructor relies on
		 * this by passing null.
		 */
		public void navigateTo(File dir)
		{
			// currentDir is set before the fallback check, so a missing directory is replaced by
			// the storage root and never stays current.
			currentDir = dir;
			if (currentDir == null || !currentDir.exists())
			{
				currentDir = getStorageRoot();
			}
			updatePathBar(currentDir.getAbsolutePath());
			reloadFolders();
		}

		public void navigateUp()
		{
			// At "/" getParentFile returns null, which lands back on the storage root.
			navigateTo(currentDir == null ? null : currentDir.getParentFile());
		}

		public void reloadFolders()
		{
			folders.clear();
			if (currentDir == null) currentDir = getStorageRoot();
			// Inside a directory whose path ends in /tbReader only the share entry passes. For
			// example, in .../tbReader the entry share is kept and any other entry is dropped.
			// Hidden entries are dropped everywhere, and so are files that ReaderUtils.isBookFile
			// rejects.
			File[] listedFiles = currentDir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String filename)
				{
					File file = new File(dir, filename);
					return
							(!dir.getAbsolutePath().endsWith("/tbReader")
									|| file.getAbsolutePath().endsWith(
											"/tbReader/share")) &&
									// 不显示隐藏文件
									(!file.isHidden()) &&
									// 只显示文件夹或者书籍文件

									(file.isDirectory() || ReaderUtils.isBookFile(filename));
				}
			});
			if (listedFiles != null && listedFiles.length >= 0)
			{
				folders.addAll(Arrays.asList(listedFiles));
			}
			// Anything that is not a regular file sorts before files. Two entries of the same kind
			// are ordered by collator on their names; for example, a file against a folder returns
			// 1, so the file goes after the folder.
			Collections.sort(folders, new Comparator<Object>()
			{
				public int compare(Object obj1, Object obj2)
				{
					return compareFiles((File) obj1, (File) obj2);
				}

				public int compareFiles(File file1, File file2)
				{
					boolean isfile1 = file1.isFile();
					boolean isfile2 = file2.isFile();
					return (isfile1 && isfile2) || (!isfile1 && !isfile2) ? collator
							.compare(file1.getName(), file2.getName())
							: (isfile1 ? 1 : -1);
				}
			});
			// 通知列表里的数据发生了变化
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the flat result list of a scan of currentDir. files is null until the first result
	 * arrives, and getCount reports 0 meanwhile. Taps on folders do nothing here.
	 */
	public class FileListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener
	{
		private final Comparator<Object>	collator		= Collator
																.getInstance(Locale.CHINA);
		private List<File>					files;
		private final Map<String, File>		selectedFiles	= new HashMap<String, File>();
		private File						currentDir;

		public Map<String, File> getSelectedFiles()
		{
			return selectedFiles;
		}

		public void clearSelection()
		{
			if (selectedFiles != null) selectedFiles.clear();
		}

		public FileListAdapter()
		{
			// Starts at the external storage directory itself, so a startScan with no prior
			// navigateTo scans all of storage.
			currentDir = new File(AndroidUtil.getExternalStoragePath());
		}

		@Override
		public int getCount()
		{
			return files == null ? 0 : files.size();
		}

		public File getFile(int position)
		{
			return (files.size() <= position) ? null : files.get(position);
		}

		@Override
		public Object getItem(int position)
		{
			return getFile(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.user_localbook_scan_listitem,
								parent, false);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.textview_file_name);
				holder.extView = (TextView) convertView
						.findViewById(R.id.textview_file_ext);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.textview_file_size);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.imageview_selected);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imageview_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				//reset data and view
				holder.nameView.setText(null);
				holder.extView.setText(null);
				holder.sizeView.setText(null);
				holder.checkView.setVisibility(View.INVISIBLE);
				holder.iconView.setImageDrawable(null);
			}
			File file = this.getFile(position);
			if (file != null)
			{
				holder.nameView.setText(FileUtils3
						.getFileNameWithoutExt(file));
				holder.extView.setText(FileUtils3.getFileExtension(file));
				holder.sizeView
						.setText(file.isDirectory() ? null : SizeFormatter
								.formatSize(file.length()));
				holder.checkView.setVisibility(View.VISIBLE);
				String itemId = BookInfo.buildLocalId(file);
				boolean isOrginSelected = addedBookIds != null
						&& addedBookIds.contains(itemId);
				boolean isSelected = selectedFiles != null
						&& selectedFiles.containsKey(itemId);
				// 设置当前列表项显示为文件夹或者文件
				if (file.isDirectory())
				{
					holder.checkView
							.setImageResource(R.drawable.uc_fu_fe_iv_selected0);
					holder.iconView
							.setImageResource(R.drawable.uc_fu_list_item_folder_icon);
				}
				else
				{
					holder.iconView
							.setImageResource(R.drawable.uc_fu_list_item_file_icon);
					if (isOrginSelected)
					{
						holder.checkView
								.setImageResource(R.drawable.checkbox_disable);
						holder.checkView.setEnabled(false);
					}
					else
					{
						if (isSelected)
							holder.checkView
									.setImageResource(R.drawable.checkbox_selected);
						else
							holder.checkView
									.setImageResource(R.drawable.checkbox_not_selected);
					}
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			File file = getFile(position);
			if (file != null)
			{
				if (!file.isDirectory())
				{
					ViewHolder holder = (ViewHolder) view.getTag();
					String itemId = BookInfo.buildLocalId(file);
					// As in the folder list, books already added ignore taps. This adapter toggles
					// its own selectedFiles and does not call changeBottomButton.
					if (addedBookIds.contains(itemId))
					{ // 已经放到用户中心的书
						return;
					}
					if (selectedFiles.containsKey(itemId))
					{ // 从已经选择的里面移除
						selectedFiles.remove(itemId);
						holder.checkView
								.setImageResource(R.drawable.checkbox_not_selected);
					}
					else
					{
						selectedFiles.put(itemId, file);
						holder.checkView
								.setImageResource(R.drawable.checkbox_selected);
					}
				}
			}
		}

		/**
		 * Empties the visible list at once, so rows from the old directory do not show while the
		 * new scan runs.
		 */
		public void navigateTo(File dir)
		{
			if (files != null)
			{
				files.clear();
				files = null;
				this.notifyDataSetChanged();
			}
			currentDir = dir;
			this.startScan();
		}

		/**
		 * The old list is emptied before the swap. The caller must call notifyDataSetChanged, as
		 * scanHandler does.
		 */
		public void setFiles(List<File> files)
		{
			if (this.files != null)
			{
				this.files.clear();
				this.files = null;
			}
			this.files = files;
		}

		/**
		 * scanTask always points to the newest task; the previous one gets cancelTask first.
		 */
		public void startScan()
		{
			if (scanTask != null) scanTask.cancelTask();
			scanTask = new ScanTask(currentDir);
			scanTask.startTask();
		}

		/**
		 * Stops the running scan first and clears scanTask, then sorts in place with the folder
		 * list's ordering. It does not call notifyDataSetChanged itself.
		 */
		public void sortFiles()
		{
			if (scanTask != null)
			{
				scanTask.cancelTask();
				scanTask = null;
			}
			if (files != null)
			{
				Collections.sort(files, new Comparator<Object>()
				{
					@Override
					public int compare(Object obj1, Object obj2)
					{
						return compareFiles((File) obj1, (File) obj2);
					}

					public int compareFiles(File file1, File file2)
					{
						boolean isfile1 = file1.isFile();
						boolean isfile2 = file2.isFile();
						return (isfile1 && isfile2) || (!isfile1 && !isfile2) ? collator
								.compare(file1.getName(), file2.getName())
								: (isfile1 ? 1 : -1);
					}
				});
			}
		}
	}

	/**
	 * Walks rootDir level by level: each pass of the do loop lists every directory queued by the
	 * previous pass and queues the subdirectories it finds. Each loop checks cancelled, so
	 * cancelTask stops the walk at the next directory or entry.
	 */
	class ScanTask extends BaseTask
	{
		private final File	rootDir;
		private int			epubCount	= 0;
		private int			txtCount	= 0;

		public ScanTask(File currentDir)
		{
			rootDir = currentDir;
		}

		@Override
		protected void doWork()
		{
			new ArrayList<File>();
			ArrayList<File> waitingToScanDirs = new ArrayList<File>();
			// A missing root leaves the queue empty. The loop then runs once with nothing to list,
			// and the final message carries an empty list.
			if (rootDir.exists() && rootDir.isDirectory())
			{
				waitingToScanDirs.add(rootDir);
			}
			List<File> currentScanResultList = new ArrayList<File>();
			int lastCount = 0;
			// 广度优先遍历对文件及其子文件进行扫描
			do
			{
				// The two-second timer restarts at each level, so a level that finishes quickly
				// sends no progress message.
				long time1 = System.currentTimeMillis();
				// 每次扫描的时候扫描队列中的所有的文件夹
				ArrayList<File> currentScanDirs = waitingToScanDirs;
				waitingToScanDirs = new ArrayList<File>();
				int dirSize = currentScanDirs.size();
				for (int i = 0; !cancelled && i < dirSize; i++)
				{
					// 列出当前扫描的文件夹下的所有的子文件和文件夹
					File[] fileArray = currentScanDirs.get(i).listFiles(
							new FilenameFilter()
							{
								// 过滤文件
								public boolean accept(File dir, String filename)
								{
									File file = new File(dir, filename);
									// The system-directory checks test the parent path. A
									// directory such as /system is still queued, but none of its
									// entries pass, so nothing below it is scanned.
									return
									// 不扫描tbReader目录(除了tbReader目录下的share目录的`子目录和文件)
									(!dir.getAbsolutePath().endsWith("/tbReader") || file
											.getAbsolutePath().endsWith(
													"/tbReader/share")) &&
											// 不扫描系统文件
											(!dir.getAbsolutePath().endsWith(
													"/sys")) &&
											(!dir.getAbsolutePath().endsWith(
													"/proc")) &&
											(!dir.getAbsolutePath().endsWith(
													"/system")) &&
											(!dir.getAbsolutePath().endsWith(
													"/etc")) &&
											// 不扫描隐藏文件
											(!file.isHidden()) &&
											// 只扫描目录和书籍文件
											(file.isDirectory() ? true
													: ReaderUtils
															.isBookFile(filename));
								}
							});
					if (fileArray != null)
					{
						for (File file : fileArray)
						{
							if (cancelled) break;
							// The filter lets through only directories and book files, so anything
							// that is not a file here is a directory to queue.
							if (file.isFile())
							{
								currentScanResultList.add(file);
								// The extension is compared ignoring case, so both EPUB and epub
								// count; book files of other types are listed but add to neither
								// counter.
								if ("epub".equalsIgnoreCase(FileUtils3
										.getFileExtension(file))) epubCount++;
								else if ("txt"
										.equalsIgnoreCase(FileUtils3
												.getFileExtension(file)))
									txtCount++;
							} // 文件夹插入待扫描的目录列表末尾
							else
							{
								waitingToScanDirs.add(file);
							}
						}
					}

					// 每隔2秒进行一次结果的显示，并判断是否有内容变化
					long time2 = System.currentTimeMillis();
					// Progress goes out only when over 2000 ms have passed and the count has
					// changed. For example, 40 finds after 2.5 s with lastCount 0 send a copy of
					// 40 files and set lastCount to 40.
					if (!cancelled && time2 - time1 > 2000
							&& lastCount != currentScanResultList.size())
					{
						time1 = time2;
						List<File> tempScanResultList = new ArrayList<File>(
								currentScanResultList);
						lastCount = tempScanResultList.size();
						scanHandler.sendMessage(scanHandler.obtainMessage(1,
								epubCount, txtCount, tempScanResultList));
					}
				}// for( int i = 0; !cancelled && i < dirSize; ++i )
			} while (!cancelled && waitingToScanDirs.size() > 0);// 直到目录为空

			// After cancellation it is sent only when no newer scan has replaced this one, so a
			// stopped scan still hands over what it found. This message hands over the task's own
			// list.
			if (!cancelled || scanTask == null)
			{
				scanHandler.sendMessage(scanHandler.obtainMessage(2, epubCount,
						txtCount, currentScanResultList));
			}
		}
	}// class ScanTask

	/**
	 * Cancels the scan and detaches both adapters from their lists. Nulling activity makes
	 * scanHandler drop any results still queued, so the scanner must not be used after this.
	 */
	public void release()
	{
		activity = null;
		if (addedBookIds != null)
		{
			addedBookIds.clear();
			addedBookIds = null;
		}
		if (scanTask != null)
		{
			scanTask.cancelTask();
			scanTask = null;
		}
		if (folderListView != null)
		{
			folderListView.setAdapter(null);
			folderListView = null;
		}
		folderAdapter = null;
		if (fileListView != null)
		{
			fileListView.setAdapter(null);
			fileListView = null;
		}
		fileAdapter = null;
		scanListener = null;
	}

	/**
	 * count is the number of files now in the file list; epubCount and txtCount are the scan's
	 * running totals by extension.
	 */
	public static interface ScanListener
	{
		void onScanProgress(int count, int epubCount, int txtCount);

		void onScanFinished(int count, int epubCount, int txtCount);
	}
}
