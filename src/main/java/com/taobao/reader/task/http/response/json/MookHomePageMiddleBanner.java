package com.taobao.reader.task.http.response.json;

/**
 * A banner shown between the articles of the magazine home page's list, so it is an item of that
 * list: its name is the item name, and it adds the link it opens.
 */
public class MookHomePageMiddleBanner extends MookManifest {

	private String link;

	public String getName() {
		return itemName;
	}

	public void setName(String name) {
		this.itemName = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
