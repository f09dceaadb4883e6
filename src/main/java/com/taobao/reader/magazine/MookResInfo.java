/*
 * Holds one cached resource: its name, byte size, stream, MIME type and charset.
 */
package com.taobao.reader.magazine;

import java.io.InputStream;

public class MookResInfo {
		public String filename;
		public long size;
		public InputStream inputStream;
		public String mimeType;
		public String encode = "UTF-8";
}
