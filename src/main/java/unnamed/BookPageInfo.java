/*
 * Holds a book's page layout (total pages, chapter count, pages per chapter and table-of-contents
 * page numbers) and converts it to and from a JSON string. toJson writes the keys totalpagecount,
 * chaptercount, chapterpage and tocpage, and fromJson reads the same keys back into the fields.
 * The setters store the given array references and the getters return the same references, so a
 * caller and this object share one array.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPageInfo {
	

	private int totalPageCount;// 总页数
	private int chapterCount;// 总章节
	private int[]chapterPages;	//每章页数
	/**
	 * Jagged array: each row has its own length, and rows are written and read in index order.
	 */
	private int[][]tocPages;     //目录对应页码

	
	public int[][] getTocPages() {
		return tocPages;
	}
	public void setTocPages(int[][] tocPages) {
		this.tocPages = tocPages;
	}
	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount =totalPageCount ;
	}
	
	public int getTotalPageCount() {
		return totalPageCount;
	}
	
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}
	
	public int getChapterCount() {
		return this.chapterCount;
	}
	
	

	public int[] getChapterPages() {
		return chapterPages;
	}
	
	public void setChapterPages(int[] chapterPageCount) {
		this.chapterPages =chapterPageCount;
	}
    
	
	public String toJson(){
		JSONObject jsObject=new JSONObject();
		try {
			jsObject.put("totalpagecount", totalPageCount);
			jsObject.put("chaptercount", chapterCount);
			// A null array is left out of the JSON rather than written as null, so a later
			// fromJson keeps whatever array it already holds.
			if(chapterPages!=null){
				JSONArray jArray=new JSONArray();
				for (int i = 0; i < chapterPages.length; i++) {
					jArray.put(chapterPages[i]);
				}
				jsObject.put("chapterpage", jArray);
			}
			if(tocPages!=null){
				JSONArray jArray=new JSONArray();
				for (int i = 0; i < tocPages.length; i++) {
					JSONArray jArrayChapter=new JSONArray();
					for (int j = 0; j < tocPages[i].length; j++) {
						// Indices start at 0 and rise by one, so putting at index j has the same
						// effect as appending.
						jArrayChapter.put(j, tocPages[i][j]);
					}
					jArray.put(i, jArrayChapter);
				}
				jsObject.put("tocpage", jArray);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObject.toString();
	}
	
	/**
	 * Returns false for null input or malformed JSON. Missing keys leave their fields unchanged.
	 * If parsing fails partway, fields already assigned keep their new values.
	 */
	public boolean fromJson(String jsonStr){
		if(jsonStr==null)return false;
		try {
			JSONObject jObject=new JSONObject(jsonStr);
			if(jObject.has("totalpagecount")){
				totalPageCount=jObject.getInt("totalpagecount");
			}
			if(jObject.has("chaptercount")){
				chapterCount=jObject.getInt("chaptercount");
			}
			if(jObject.has("chapterpage")){
				JSONArray jArray=jObject.getJSONArray("chapterpage");
				// An empty chapterpage array is skipped, so the old chapterPages stays in place
				// rather than becoming a zero-length array.
				if(jArray!=null && jArray.length()>0){
					chapterPages=new int[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {
						chapterPages[i]=jArray.getInt(i);
					}
				}
			}
			if(jObject.has("tocpage")){
				JSONArray jArray=jObject.getJSONArray("tocpage");
				if(jArray!=null && jArray.length()>0){
					// Each row is sized from its own JSON array. For example, [[1,3],[5]] gives a
					// first row of length 2 and a second row of length 1.
					int[][] toc=new int[jArray.length()][];
					for (int i = 0; i < jArray.length(); i++) {
						JSONArray jArrayChapter=jArray.getJSONArray(i);
						int[]pages=new int[jArrayChapter.length()];
						for (int j = 0; j < jArrayChapter.length(); j++) {
							pages[j]=jArrayChapter.getInt(j);
						}
						toc[i]=pages;
					}
					// Assigned only after every row has parsed, so a bad row anywhere leaves
					// tocPages unchanged.
					tocPages=toc;
				}	
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
