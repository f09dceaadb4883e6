/*
 * Singleton that resolves magazine resources by trying three sources in turn: the in-memory LRU
 * cache keyed by filename, the mook directory on disk, and then the network. On disk a resource is
 * either a plain file or an entry unpacked from the mook.mook archive, and HTML is rewritten by
 * replaceHtml before it is served. From the network, HTML pages are downloaded on the calling
 * thread and read back from memory after the callback stores them. Other resources return at once
 * as a CacheWrapperStream, while a MookResDownloadTask on the TaskExecutor fills the cache and
 * opens the shared gate. init must set the directory before disk lookups, and destroy empties
 * memory and drops the singleton.
 */
package com.taobao.reader.magazine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import unnamed.BitmapUtils;
import unnamed.Gate;
import unnamed.HttpHeaderUtils;
import unnamed.LogUtils;
import unnamed.MimeTypeUtils;
import unnamed.TaskExecutor;
import unnamed.ZipUtil;

public class MookCacheManager implements MookResDownloadTask.MookResDownloadListener{
	private MookMemoryCache mMemoryCache;
	
	private static MookCacheManager mInstance = null;
	
	private String mMookDir;
	
	public static MookCacheManager getInstance(){
		if(mInstance == null){
			// Created lazily on the first call; after destroy the next call builds a new instance
			// whose directory stays null until init runs again.
			mInstance = new MookCacheManager();
		}
		return mInstance;
	}
	
	private MookCacheManager(){
		mMemoryCache = new MookMemoryCache();
	}
	
	public void init(String mookDir) {
		mMookDir = mookDir;
	}
	
	/**
	 * 获取资源文件,缓存策略：
	 * 1.先读内存，内存没有，读取本地，没有再读远程
	 * 2.读取远程资源的同时，会写入内存
	 * 
	 * @param url	URL地址
	 * @param filename 缓存使用的文件名
	 * @param pageUrl html
	 * @return 资源信息，获取失败时为null
	 */
	public MookResInfo getMookResource(String url, String filename, String pageUrl){
		MookResInfo resInfo = null;
		/*1.先读内存*/
		resInfo = mMemoryCache.get(filename);
		if(resInfo == null){
			/*内存没有，读取本地*/
			resInfo = getResInfoFromSdcard(url);
			if(resInfo !=null){
				/*读取完本地文件后，需要写入内存*/
				mMemoryCache.put(filename, resInfo);
			}else{
				/*本地没有，读取远程*/
				resInfo = getResInfoFromServer(filename, url, pageUrl);
				if(resInfo == null){
					resInfo = null;
				}
			}
		}
		return resInfo;
	}
	
	/**
	 * 从SDCARD中获取资源
	 * @param url
	 * @return 资源信息，本地没有时为null
	 */
	private MookResInfo getResInfoFromSdcard(String url){
		String filename = MookUri.getFileName(url);
		// Plain concatenation, so the directory string must already end with a separator for the
		// path to land inside it.
		String filepath = mMookDir + filename;
		if(TextUtils.isEmpty(filepath)){
			return null;
		}
		File file = new File(filepath);
		MookResInfo resInfo = new MookResInfo();
		resInfo.filename = filename;
		resInfo.mimeType = MookUri.getMimeType(url);
		/**
		 * 1. 文件存在：直接从文件中读取
		 * 2. 文件不存在：从mook包中解压后读取
		 */
		if(file.exists()){
			try {
				InputStream inputStream = new FileInputStream(file);
				byte[] buffer;
				try {
					// The whole file is read into memory and wrapped in a ByteArrayInputStream,
					// which supports the mark and reset that MookMemoryCache uses to replay cached
					// entries.
					buffer = IOUtils.toByteArray(inputStream);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
				resInfo.size = (buffer.length);
				resInfo.inputStream = new ByteArrayInputStream(buffer);
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}else{
			// When no loose file exists, the resource is looked for inside the mook.mook archive
			// in the same directory.
			File mookOldFile = new File(mMookDir + "mook.mook");
			if(!mookOldFile.exists()){
				return null;
			}
			try {
				String fileInZipName = MookUri.getFileName(url);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mookOldFile)));
				// Unpacks the single entry whose name equals the URL-derived filename into the
				// mook directory; a null or missing result means the archive lacks it.
				File newFile = ZipUtil.extractEntry(zis, mMookDir, fileInZipName);
				if (newFile != null && newFile.exists()) {

					// Only entries ending in .html, .xhtml or .htm are rewritten; they are written
					// to file (mMookDir plus filename) and the extracted copy is deleted.
					if (fileInZipName.endsWith(".html")
							|| fileInZipName.endsWith(".xhtml")
							|| fileInZipName.endsWith(".htm")) {
						InputStream htmlIn = new FileInputStream(newFile);
						String content;
						try {
							content = IOUtils.toString(htmlIn);
						} finally {
							IOUtils.closeQuietly(htmlIn);
						}
						content = replaceHtml(content, filename, mMookDir + "manifest.json");
						newFile.delete();	//只有在完成了html改变的时候才进行
						FileOutputStream fos = new FileOutputStream(file);
						try {
							IOUtils.write(content, fos);
						} finally {
							fos.close();
						}
					}
					
					// 读取文件内容
					InputStream inputStream = new FileInputStream(file);
					byte[] buffer;
					try {
						buffer = IOUtils.toByteArray(inputStream);
					} finally {
						IOUtils.closeQuietly(inputStream);
					}
					// An empty file counts as a miss, so the caller moves on to the network.
					if (buffer == null || buffer.length <= 0) {
						return null;
					}
					
					resInfo.size = (buffer.length);
					resInfo.inputStream = new ByteArrayInputStream(buffer);
				} else {
					return null;
				}
			} catch (FileNotFoundException e) {
				return null;
			} catch (Exception e) {
				return null;
			}	
		}
		return resInfo;
	}
	
	/**
	 * 从服务器获取
	 */
	private MookResInfo getResInfoFromServer(String filename,String url,String pageUrl){
		MookResInfo resInfo = null;
		boolean isPage = MimeTypeUtils.isHtmlUrl(url);
		HashMap<String, String> headers = new HashMap<String, String>();
		if(isPage){
			MookResDownloadTask resDownloadTask = new MookResDownloadTask(url,headers,this,null,pageUrl);
			// Runs synchronously on this thread; the callback stores the page in memory under the
			// URL-derived name, and the lookup below finds it only if that name equals filename.
			resDownloadTask.run();
			resInfo = mMemoryCache.get(filename);
		}else{
			String extraImgInfo = MookUri.getExtraInfoForImage(url);
			if(MookUri.isImg(url)){
				// The extra image info is appended to the request URL; the callback removes it
				// from the derived filename, so the cache key still matches filename.
				url+=extraImgInfo;
			}
			Gate gate = new Gate();
			resInfo = new MookResInfo();
			resInfo.filename = filename;
			// Returned to the caller at once; its first read waits on this same gate until the
			// callback opens it.
			resInfo.inputStream = new CacheWrapperStream(filename,url, gate,pageUrl);
			// For non-page resources the extra image info is passed where the page URL would go,
			// so the callback can strip it.
			MookResDownloadTask resDownloadTask = new MookResDownloadTask(url,headers,this,gate,extraImgInfo);
			TaskExecutor.getInstance().execute(resDownloadTask);
		}
		return resInfo;
	}
	
	public void destroy() {
		if (LogUtils.isEnabled()) {
			LogUtils.verbose("MookCacheManager", "Mook cache destroy !!!!!!!!!!");
		}
		if(mMemoryCache!=null){
			mMemoryCache.evictAll();
		}
		MookCacheManager.mInstance = null;
	}

	@Override
	public void callback(byte[] data, Map<String,String> headers, Gate lock, String extraImgInfo) {
		// With no headers there is nothing to cache, but the gate is still opened so any waiting
		// stream wakes up.
		if(headers == null){
			if(lock != null){
				lock.open();
			}
			return;
		}
		String url = headers.get("url");
		// Only set by the download task for 200 and 304; for any other status neither branch below
		// runs and only the gate is opened.
		String resposeCode = headers.get("response-code");
		String filename = MookUri.getFileName(url);
		if(!TextUtils.isEmpty(extraImgInfo) && filename.contains(extraImgInfo)){
			filename = filename.replace(extraImgInfo, "");
		}
		boolean isPage = MimeTypeUtils.isHtmlUrl(url);
		if("304".equals(resposeCode)){
			if(mMemoryCache != null){
				// A 304 removes the memory entry, so the next lookup falls back to the copy on
				// disk.
				mMemoryCache.remove(filename);
			}
		}else if("200".equals(resposeCode) && data != null && data.length > 0){
			String contentType = headers.get("content-type");
			String mime = HttpHeaderUtils.getMimeType(contentType);
			String encode = "UTF-8";
			if(TextUtils.isEmpty(encode)){
				encode = "utf-8";
			}
			//缓存文件内存
			MookResInfo fileInfo = new MookResInfo();
			fileInfo.filename = filename;
			fileInfo.mimeType = mime;
			fileInfo.encode = encode;
			// With an unsupported charset the original bytes are cached unrewritten.
			if(isPage){
				try {
					// Pages are decoded, get the style and lazy-load rewrite, and are turned back
					// into bytes before caching.
					String html = IOUtils.toString(data, encode);
					html = replaceHtml(html, MookUri.getFileName(url), mMookDir + "manifest.json");
					data = IOUtils.toByteArray(html);
				} catch (UnsupportedCharsetException e) {}
			}
			// Size is taken after any rewrite, so the LRU charges what is actually held in memory.
			fileInfo.size = (data.length);
			fileInfo.inputStream = new ByteArrayInputStream(data);
			
			if(mMemoryCache != null){
				mMemoryCache.put(filename, fileInfo);
			}
			String mimeUrl = MookUri.getMimeType(url);
			// The disk copy is written only when MookUri.isMimeTypeMainEqual accepts the
			// Content-Type MIME against the type derived from the URL; the memory entry is stored
			// either way.
			if(MookUri.isMimeTypeMainEqual(mime, mimeUrl)){
				//缓存文件到SD卡中
				File cacheFile = new File(mMookDir, filename);
				try {
					cacheFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(cacheFile);
					try {
						IOUtils.write(data, fos);
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e1) {
				} catch (IOException e) {
					// A failed write deletes the partial file so a later disk lookup cannot serve
					// truncated data.
					cacheFile.delete();
				}
			}
		}
		// Opened only after the cache is updated, so the stream waiting on this gate finds the
		// entry when it reads.
		if(lock != null){
			lock.open();
		}
	}
	
	
	private static Bitmap getBitmapFromByte(int width, int height, byte[] data) {
		if ((data == null)) {
			return null;
		}
		Bitmap bitmap = null;
		// Only data that BitmapUtils recognises as JPEG or PNG is decoded; anything else yields
		// null.
		if (BitmapUtils.isJpeg(data) || BitmapUtils.isPng(data)) {
			bitmap = BitmapUtils.decodeSampledBitmap(data, width, height);
		}
		if (bitmap != null) {
			// 根据控制大小设置bitmap的宽高.
			bitmap = applaySizeAndMask(ImageView.ScaleType.MATRIX, bitmap, width, height);
			return bitmap;
		}
		return null;
	}
	
	private static Bitmap applaySizeAndMask(ImageView.ScaleType scaleType, Bitmap bitmap, int width, int height) {
		bitmap = BitmapUtils.scaleBitmapByType(scaleType, bitmap, width, height);
		return bitmap;
	}
	
	/**
	 * 提取：
	 * 1. 加入懒加载
	 * 2.添加css
	 */
	public static String replaceHtml(String html,String filename,String manifest){
		// Returns the input unchanged if any argument is empty; the manifest path is only checked,
		// never read here.
		if(TextUtils.isEmpty(html) || TextUtils.isEmpty(filename) || TextUtils.isEmpty(manifest)){
			return html;
		}
		// 说明：</head>标签之前插入css样式，使用正则表达式.“\s+” 匹配任何空格(包括空格、制表符、换页符等)
		String headRegex = "</head>";
		// Matches the literal lowercase "</head>" and is searched only once, so only the first
		// occurrence gets the style block in front of it.
		Pattern headPattern = Pattern.compile(headRegex);
		Matcher headMatcher = headPattern.matcher(html);
		StringBuffer headSb = new StringBuffer();
		if(headMatcher.find()){
			String css = "<style type=\"text/css\">s{text-decoration:inherit;}s:after{content:\' \';font-size:0;visibility:hidden;}p{word-spacing:normal;}" +
					".top-cover{position:absolute;width:100%;left:0;top:0;}.cover-detail .detail{padding-top:59px;padding-bottom:25px;}" +
					".has-top-cover .detail{padding-top:14px;}.cover-detail .m-tit{font-size:22px;color:#222222;padding-bottom:15px;}" +
					".cover-detail .card{display:-webkit-box;display:box;display:-webkit-flex;display:flex;font-size:15px;}.cover-detail .avatar{margin-right:10px;}" +
					".cover-detail .card img{width:3em;height:3em;}.cover-detail .info{-webkit-box-flex:1;box-flex:1;-webkit-flex:1;flex:1;}" +
					".cover-detail .topic-name{overflow:hidden;white-space:nowrap;text-overflow:ellipsis;max-width:100%;width:15em;line-height:1.5em;color:#1b1b1b;}" +
					".cover-detail .author{overflow:hidden;white-space:nowrap;text-overflow:ellipsis;max-width:100%;width:15em;line-height:1.5em;color:#656565;}</style>";
			headMatcher.appendReplacement(headSb, css+headMatcher.group());
		}
		// Copies the rest of the page, or the whole page when no "</head>" was found.
		headMatcher.appendTail(headSb);
		html = headSb.toString();
		//img 标签的src改为data-original，用于懒加载
		String imgRegex = "<img[^>]+\\s+src\\s*=\\s*['\"][^'\"]+['\"][^>]*>";
		Pattern imgPattern = Pattern.compile(imgRegex);
		Matcher imgMatcher = imgPattern.matcher(html);
		StringBuffer imgSb = new StringBuffer();
		while(imgMatcher.find()){
			String imgGroup=imgMatcher.group();
			// Only the first src attribute inside each matched tag is renamed.
			String imgSplit = imgGroup.replaceFirst("\\s+src\\s*=", " data-original=");
			
			// Quoting keeps any $ or \ in the tag literal instead of treating them as group
			// references.
			imgMatcher.appendReplacement(imgSb, Matcher.quoteReplacement(imgSplit));
		}
		imgMatcher.appendTail(imgSb);
		html = imgSb.toString();
		return html;
	}
}
