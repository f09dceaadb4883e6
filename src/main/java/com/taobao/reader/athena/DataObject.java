/*
 * Declares plain holders for data exchanged with native layout code: style parameters going in,
 * and page objects, annotation lines, table-of-contents entries, bookmarks and images coming back.
 * It also declares integer codes for their type and option fields. Most classes only store
 * constructor arguments or public fields. The logic sits in a few bit tests and in
 * AthObject.isClickable, which combines objectType with the href and image holders. isClickable
 * relies on the numeric order of the OBJECT_TYPE codes.
 */
package com.taobao.reader.athena;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * JNI传递的数据结构定义
 */
public class DataObject {

    /**
     * Style settings handed to layout; the fields are package-private, so outside this package
     * they are set only through the constructor. margin is kept by reference.
     */
    public static class AthInitStyleParam {

    	public AthInitStyleParam(AthMargin margin, String strFontFamilyCJK,
    			String strFontFamilyWesten, float rscale, 
    			float rFontScale, float rlineheight, float indent, float paragap,
    			int fontClr, int bkClr, int direction, int convTYpe)
    	{
    		this.margin = margin;
    		fontFamilyCJK = strFontFamilyCJK;
    		fontFamilyWesten = strFontFamilyWesten;
    		zoom = rscale;
    		fontZoom = rFontScale;
    		lineHeight = rlineheight;
    		this.indent = indent;
    		paraGap = paragap;
    		this.fontColor = fontClr;
    		this.bgColor = bkClr;
    		this.direction = direction;
    		this.convType = convTYpe;
    	}
    	
        AthMargin margin;
        String fontFamilyCJK;
        String fontFamilyWesten;
        float zoom;
        float fontZoom;
        float lineHeight;
        float indent;
        float paraGap;
        int fontColor;
        int bgColor;
        int direction; 
        int convType;
    }

    // 相应jni的RectArea
    public static class AthRectAreaStruct {

        /**
         * The end coordinates are inclusive, which is why the size getters add one.
         */
        public AthRectAreaStruct(int startX, int startY, int endX, int endY) {
            super();
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
        
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        
        /**
         * 区域的宽度
         * 
         * @return 宽度
         */
        public int getWidth() {
            // For startX = 10 and endX = 19 the width is 10; a single-pixel area with start equal
            // to end gives 1.
            return this.endX - this.startX + 1;
        }
        
        public int getHeight() {
            // Same inclusive rule: startY = 0 and endY = 0 give a height of 1.
            return this.endY - this.startY + 1;
        }
    }

    // 请参考JNI里athena_objimgstruct定义。
    public static class AthObjImageStruct {
        public static final int IMG_TYPE_UNKNONW = 0;
        public static final int IMG_TYPE_PNG = 1;
        public static final int IMG_TYPE_JPG = 2;
        public static final int IMG_TYPE_GIF = 3;

        /**
         * Holds one of the IMG_TYPE_* codes above.
         */
        public int format;
        public String path;
        public String alt;
        /**
         * Read as a bit set: 1 marks clickable and 4 marks full screen, so a value of 5 means
         * both; bit 2 is not read here.
         */
        public int optionBits;
        /**
         * Not set by the constructor; stays null until a caller assigns a decoded image.
         */
        public Bitmap bitmap;

        public AthObjImageStruct(int format, String path, String alt, int option) {
            super();
            this.format = format;
            this.path = path;
            this.alt = alt;
            this.optionBits = option;
        }
        
        public boolean isClickable()
        {
            return (optionBits & 1) != 0;
        }
        
        public boolean isFullScreen()
        {
            return (optionBits & 4) != 0;
        }
    }

    // 请参考JNI里athena_objhrefstruct定义。
    public static class AthObjHrefStruct {
        /**
         * urlExternal decides AthObject.isHyperLink and urlBookBased decides isAnchor; either one
         * non-empty makes the object an href.
         */
        public String urlExternal;
        public String urlBookBased;
        
        public String alt;

        public AthObjHrefStruct(String urlExternal, String urlBookBased, String alt) {
            super();
            this.urlExternal = urlExternal;
            this.urlBookBased = urlBookBased;
            this.alt = alt;
        }
    }

    // 请参考JNI里athena_objmediastruct定义。
    public static class AthObjMediaStruct {
        /**
         * optionBits takes MEDIA_OPTBITS_* flags and range takes a MEDIA_RANGE_* code.
         */
        public int optionBits;
        public int range;
        public int pageFrom;
        public int pageTo;
        /**
         * Stored as given and not checked against the sizes of the two lists.
         */
        public int pathAndTypeCount;
        public ArrayList<String> pathArray;
        public ArrayList<String> typeArray;

        public int identify;

        public AthObjMediaStruct(int option, int range, int pageFrom, int pageTo, int count,
                ArrayList<String> pathArray, ArrayList<String> typeArray, int identify) {

            optionBits = option;
            this.range = range;
            this.pageFrom = pageFrom;
            this.pageTo = pageTo;
            pathAndTypeCount = count;
            // The lists are kept by reference, so later changes to the caller's lists show through
            // here.
            this.pathArray = pathArray;
            this.typeArray = typeArray;
            this.identify = identify;
        }

    }

    /**
     * 页面上的对象（文本、图片、链接、媒体等）
     */
    public static class AthObject {
        /**
         * Not set by the constructor; stays 0 until assigned.
         */
        public int chapterIndex;
        public int objectType;
        public AthRectAreaStruct areaRect;
        public String strData;
        public AthObjImageStruct image;
        public AthObjHrefStruct href;
        public AthObjMediaStruct media;

        public AthObject(int objectType, AthRectAreaStruct areaRect, String strData, AthObjImageStruct image,
                AthObjHrefStruct href, AthObjMediaStruct media) {
            this.objectType = objectType;
            this.areaRect = areaRect;
            this.strData = strData;
            this.image = image;
            this.href = href;
            this.media = media;
        }

        // 文本和空对象只有带链接时可点；图片需有图片数据且带链接；其余类型总是可点
        public boolean isClickable() {
            // NONE (0), TEXT (1) and any negative code fall below ANCHOR (2) and are clickable
            // only with an href. For example, a TEXT object whose urlExternal is empty but whose
            // urlBookBased is set passes through isAnchor and is clickable.
            if (objectType < OBJECT_TYPE_ANCHOR) {
                return isHref();
            }
            if (objectType == OBJECT_TYPE_IMAGE) {
                // An image object without image data is never clickable, even if it carries a
                // link.
                if (image == null) {
                    return false;
                }
                return isHref();
            }
            // ANCHOR, HTML, NOTE, AUDIO, VIDEO and any other code above 3 land here.
            return true;
        }

        public boolean isHyperLink() {
            // TextUtils.isEmpty treats both null and "" as empty, so a missing URL and a blank URL
            // count the same.
            return href != null && !TextUtils.isEmpty(href.urlExternal);
        }

        public boolean isAnchor() {
            return href != null && !TextUtils.isEmpty(href.urlBookBased);
        }

        public boolean isHref() {
            return isHyperLink() || isAnchor();
        }
    }

    public static class AthLineInfo {
          public int color;
          public int lineStyle;

          public long id;

          public String description;
          public int chapterIndex;
          
          public int startPosition;
          /**
           * 此标注的结束地址
           */
          public int endPosition;
          public String content;
          
          public int chapterPageIndex;

          /**
           * Sets lineStyle to 0, which is also its default value.
           */
          public AthLineInfo() {
              lineStyle = 0;
          }
          
          /**
           * Null until a caller assigns a list; nothing here creates it.
           */
          public ArrayList<AthLine> athLineList;
      }

    // 相应jni的Annolineinfostruct。
    public static class AthLine {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        
        public int pIndex;

        public AthLine(int startx, int starty, int endx, int endy, int index) {
            super();
            this.startX = startx;
            this.startY = starty;
            this.endX = endx;
            this.endY = endy;
            
            this.pIndex = index;
        }
        
        /**
         * Not set by the constructor; both start false until a caller marks the segment.
         */
        public boolean isLast = false;
        public boolean isFirst = false;
    }

    public static class AthKeyPoint {
        public int cIndex;
        public int offset;
        public int len;
        public String data;
    }

    public static class AthImage {
        public String chapterName;
        public int data;
        public int dataLen;
        public int format;
        int optBits;
        public int width;
        public int height;
        public int stride;
    }

    /**
     * TOC对象（目录）
     */
    public static class AthTOC {
        /**
         * 构造函数
         * 
         * @param chapterPath
         * @param displayName
         * @param level
         * @param encryptOptBits
         */
        public AthTOC(String chapterPath, String displayName, int level, short encryptOptBits) {
            // The only constructor that sets encryptOptBits; with the others it stays 0, so
            // needKey and hasKey return false. A call whose fourth argument is a plain int
            // resolves to the seqId overload, so reaching this one needs a short.
            this.chapterPath = chapterPath;
            this.displayName = displayName;
            this.level = level;
            this.encryptOptBits = encryptOptBits;
        }

        /**
         * Leaves chapterPath null and seqId 0; the flag given here is the only way a constructor
         * clears isClickable.
         */
        public AthTOC(String displayName, int level, boolean bisClickable) {
            this.displayName = displayName;
            this.level = level;
            this.isClickable = bisClickable;
        }

        public AthTOC(String chapterPath, String displayName, int level, int aSeqId) {
            this.chapterPath = chapterPath;
            this.displayName = displayName;
            this.level = level;
            this.seqId = aSeqId;
        }

        public AthTOC(String chapterPath, String displayName, int level, int aSeqId, boolean _isAuthorized) {
            this.chapterPath = chapterPath;
            this.displayName = displayName;
            this.level = level;
            this.seqId = aSeqId;
            this.isAuthorized = _isAuthorized;
        }

        public AthTOC(String chapterPath, String displayName, int level, int aSeqId, boolean _isAuthorized,
                int type) {
            this.chapterPath = chapterPath;
            this.displayName = displayName;
            this.level = level;
            this.seqId = aSeqId;
            this.isAuthorized = _isAuthorized;
            this.type = type;
        }

        /**
         * TOC对应的路径
         */
        public String chapterPath;

        /**
         * TOC的显示名称
         */
        public String displayName;

        /**
         * TOC对应的页码
         */
        public int pageNumber;

        /**
         * TOC的层级
         */
        public int level;

        /**
         * TOC对应的chapter索引
         */
        public int chapterIndex = -1;

        public boolean isAuthorized = false;

        // / <summary>
        // / 该TOC所对应chapter的ID，由插入序列标识
        // / </summary>
        public int seqId;

        /**
         * 是否可点
         */
        public boolean isClickable = true;

        /**
         * Only the six-argument constructor sets type; the others leave it 0.
         */
        public int type = 0;

        public short encryptOptBits;

        public boolean needKey() {
            // Uses the same bits as TOC_OPTBITS_IS_ENCRYPTED and TOC_OPTBITS_HAS_DECRYPT_KEY. With
            // encryptOptBits = 3 both tests are true; with 1 the entry needs a key but has none.
            return (encryptOptBits & 1) == 1;
        }

        public boolean hasKey() {
            // With encryptOptBits = 2 this is true while needKey is false.
            return (encryptOptBits & 2) == 2;
        }
    }

    public static class AthMargin {
        public int left;
        public int right;
        public int top;
        public int bottom;
    }

    public static class AthVersionInfo {
        int majorVersion;
        int minorVersion;
        int buildVersion;
        int revisionVersion;
        int size;
    }

    public static class AthScreen {
        public int width;
        public int height;
        public int dpiX;
        public int dpiY;
    }

    public static class AthBookmark {
        public int cIndex;// 参见chapterIndex, 如果该型bmtype为BOOKMARK_TYPE_PAGE
                          // 该值与chapterIndex相同，为偏移地址
        public int offset;// 书签的偏移量
        public int datalen;
        public String data;
        public int bmType;
    }

    /**
     * object的类型
     */
    public static final int OBJECT_TYPE_NONE = 0; // 不是可点对象，比如纯空格，或不支持的对象
    public static final int OBJECT_TYPE_TEXT = 1; // 文本，包括中英文、图片链接锚点
    /**
     * AthObject.isClickable compares objectType with this value using less-than, so renumbering
     * the codes changes which objects need an href.
     */
    public static final int OBJECT_TYPE_ANCHOR = 2; // 点入口
    public static final int OBJECT_TYPE_IMAGE = 3; // 图片，不包括图片链接锚点
    public static final int OBJECT_TYPE_HTML = 4; // 链接html、网页
    public static final int OBJECT_TYPE_NOTE = 5; // 注释
    public static final int OBJECT_TYPE_AUDIO = 6; // 音频
    public static final int OBJECT_TYPE_VIDEO = 7; // 视频

    /**
     * Media/audio/video对象的optionBits字段。
     */
    public static final int MEDIA_OPTBITS_AUTOPLAY = 1;
    /**
     * Each flag is a distinct power of two and they combine with OR; AUTOPLAY | LOOP gives 5.
     */
    public static final int MEDIA_OPTBITS_CONTROLS = 2;
    public static final int MEDIA_OPTBITS_LOOP = 4;
    public static final int MEDIA_OPTBITS_PRELOAD = 8;

    /**
     * Media/audio/video对象的range字段。
     */
    public static final int MEDIA_RANGE_PAGE = 0;
    public static final int MEDIA_RANGE_CHAPTER = 1;
    public static final int MEDIA_RANGE_BOOK = 2;

    /**
     * 位图的格式
     */
    public static final int RDIMG_FORMAT_ARGB32 = 0; // 相应Rdentity.H中定义的RDIMG_FORMAT及INTUPDATE位图格式值
    public static final int RDIMG_FORMAT_ARGB16_444 = 1;
    public static final int RDIMG_FORMAT_RGB24 = 2;
    public static final int RDIMG_FORMAT_RGB16_656 = 3;
    public static final int RDIMG_FORMAT_A8 = 4;
    public static final int RDIMG_FORMAT_A1 = 5;
    /**
     * Lies outside the 0 to 5 range of the known formats.
     */
    public static final int RDIMG_FORMAT_UNKNOWN = -1;

    /**
     * toc的optionBits字段。
     */
    public static final int TOC_OPTBITS_IS_ENCRYPTED = 1;
    /**
     * AthTOC.needKey and hasKey test these same two bits with literal values.
     */
    public static final int TOC_OPTBITS_HAS_DECRYPT_KEY = 2;

    /**
     * bookmark的类型
     */
    public static final int BOOKMARK_TEXT = 0;// type text
    public static final int BOOKMARK_IMAGE = 1;// type image
    public static final int BOOKMARK_PAGE = 2;// type page
    public static final int BOOKMARK_UNKNOWN = -1;// UNKNOWN

    /**
     * 繁体简体switch的值
     */
    public static final int CHINESE_CODE_TYPE_NONE = 0;
    public static final int CHINESE_CODE_TYPE_TW = 1;
    public static final int CHINESE_CODE_TYPE_SIMPLIFIED = 2;
    
    public static final int LAYOUTDIRECTION_HT2BL2R = 0;//水平的文字从上到下，从左到右
    public static final int LAYOUTDIRECTION_VR2LT2B = 1;//垂直方向的文字，从右到左，从上到下
}
