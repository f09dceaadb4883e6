/*
 * Holds a list of MookManifest entries under the name otherMooks.
 */
package com.taobao.reader.task.http.response.json;

import java.util.List;

public class MookSelection {
	
	public List<MookManifest> otherMooks;
}
