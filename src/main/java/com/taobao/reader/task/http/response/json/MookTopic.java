/*
 * Describes a topic: id, total, name, picture URL, description and its list of MookManifest
 * entries.
 */
package com.taobao.reader.task.http.response.json;

import java.util.List;

public class MookTopic {
	
	public long id;
	
	public long total;
	
	public String name;
	
	public String picUrl;
	
	public String description;
	

	public List<MookManifest> mooks;
}
