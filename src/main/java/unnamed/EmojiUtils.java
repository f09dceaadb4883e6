/*
 * Rewrites comment text for display. Roll-call mentions such as @nick(x,12) are shortened to
 * @nick, and then each emoticon code starting with /: becomes its label in square brackets. The
 * item and message helpers apply this in place to the content and recContent fields of comments
 * and return the same objects.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    public static Pattern ROLL_CALL_PATTERN = Pattern.compile("@([^\\(\\)\\[\\]@]+)([\\(\\[])([^\\(\\)\\[\\]@]*)\\,(\\d+)[\\)\\]]");

    enum Face {
        FACE1("/:!", "嘘"),
        FACE2("/:\"", "好累"),
        FACE3("/:$", "钱"),
        FACE4("/:%", "购物"),
        FACE5("/:'\"\"", "无奈"),
        FACE6("/:(&)", "礼物"),
        FACE7("/:(OK)", "成交"),
        FACE8("/:(Zz...)", "困了"),
        FACE9("/:)-(", "握手"),
        FACE10("/:*&*", "晕"),
        FACE11("/:-F", "玫瑰"),
        FACE12("/:-W", "残花"),
        FACE13("/:007", "傻笑"),
        FACE14("/:008", "学习雷锋"),
        FACE15("/:012", "加油"),
        FACE16("/:015", "色情狂"),
        FACE17("/:018", "悲泣"),
        FACE18("/:020", "痛哭"),
        FACE19("/:026", "尴尬"),
        FACE20("/:027", "凄凉"),
        FACE21("/:028", "感冒"),
        FACE22("/:036", "邪恶"),
        FACE23("/:039", "单挑"),
        FACE24("/:043", "欠扁"),
        FACE25("/:044", "I服了U"),
        FACE26("/:045", "CS"),
        FACE27("/:046", "隐形人"),
        FACE28("/:047", "惊声尖叫"),
        FACE29("/:048", "炸弹"),
        FACE30("/:052", "招财猫"),
        FACE31("/:065", "天使"),
        FACE32("/:066", "呼叫"),
        FACE33("/:067", "闭嘴"),
        FACE34("/:068", "小样"),
        FACE35("/:069", "惊讶"),
        FACE36("/:071", "好主意"),
        FACE37("/:072", "鬼脸"),
        FACE38("/:073", "财神"),
        FACE39("/:074", "小二"),
        FACE40("/:075", "支付宝"),
        FACE41("/:076", "背"),
        FACE42("/:077", "没钱了"),
        FACE43("/:079", "摇头"),
        FACE44("/:080", "查找"),
        FACE45("/:081", "跳舞"),
        FACE46("/:083", "无聊"),
        FACE47("/:084", "呆若木鸡"),
        FACE48("/:085", "再见"),
        FACE49("/:086", "安慰"),
        FACE50("/:087", "飞吻"),
        FACE51("/:8*8", "鼓掌"),
        FACE52("/:801", "思考"),
        FACE53("/:802", "流汗"),
        FACE54("/:803", "恭喜发财"),
        FACE55("/:804", "再见"),
        FACE56("/:805", "财迷"),
        FACE57("/:806", "胜利"),
        FACE58("/:807", "算帐"),
        FACE59("/:808", "大怒"),
        FACE60("/:809", "爱慕"),
        FACE61("/:810", "忧伤"),
        FACE62("/:811", "迷惑"),
        FACE63("/:812", "皱眉"),
        FACE64("/:813", "流口水"),
        FACE65("/:814", "花痴"),
        FACE66("/:815", "偷笑"),
        FACE67("/:816", "不会吧"),
        FACE68("/:817", "怀疑"),
        FACE69("/:818", "享受"),
        FACE70("/:819", "对不起"),
        FACE71("/:>@<", "吐"),
        FACE72("/:>M<", "生病"),
        FACE73("/:>O<", "大哭"),
        FACE74("/:>W<", "生气"),
        FACE75("/:>_<", "委屈"),
        FACE76("/:?", "疑问"),
        FACE77("/:@", "收邮件"),
        FACE78("/:C", "很晚了"),
        FACE79("/:H", "抱抱"),
        /**
         * Faces are replaced in declaration order, so this one precedes FACE80: /:O=O then becomes
         * [老大] rather than [惊愕]=O.
         */
        FACE81("/:O=O", "老大"),
        FACE80("/:O", "惊愕"),
        /**
         * "/:Plane" and "/:Qp" must stay before "/:P" and "/:Q" for the same reason.
         */
        FACE97("/:Plane", "飞机"),
        FACE98("/:Qp", "心碎"),
        FACE82("/:P", "鄙视你"),
        FACE83("/:Q", "吐舌头"),
        FACE84("/:R", "等待"),
        FACE85("/:U*U", "举杯庆祝"),
        FACE86("/:Y", "爱心"),
        FACE87("/:^$^", "害羞"),
        FACE88("/:^O^", "大笑"),
        FACE89("/:^W^", "露齿笑"),
        FACE90("/:^_^", "微笑"),
        FACE91("/:^x^", "亲亲"),
        FACE92("/:b", "强"),
        FACE93("/:clock", "时钟"),
        FACE94("/:girl", "漂亮MM"),
        FACE95("/:lip", "红唇"),
        FACE96("/:man", "帅哥"),
        FACE99("/:~B", "电话"),
        ;

        public final String code;
        public final String label;
        
        Face(String st, String n) {
            this.code = st;
            this.label = n;
        }
    }

    /**
     * 把一个字符串拆分
     * @param source
     * @param str
     * @return
     */
    private static String[] splitBy(String source, String str) {
        List<String> rst = new ArrayList<String>();
        int start = 0;
        int end = 0;
        
        // Each separator found closes one piece and moves end past it, and the tail is added once
        // none is left, so n separators give n+1 pieces. For example, "a,b," split on "," gives a,
        // b and an empty string. Callers pass matches longer than 8 characters, so end always
        // advances.
        while (end >= 0) {
            // 上次结束的位置为此次开始的地方
            end = source.indexOf(str, end);
            if (end >= 0) {
                rst.add(source.substring(start, end));
                end += str.length();
                start = end;
            } else {
                rst.add(source.substring(start));
            }
        }
        return rst.toArray(new String[rst.size()]);
    }

    /**
     * 按 target 拆分后重新拼接, 非空片段前用 replacement, 空片段前保留 target
     * @param rst
     * @param target
     * @param replacement
     * @return
     */
    private static String replaceAll(String rst, String target, String replacement) {
        // For example, splitting "a@bob(x,1) b " on @bob(x,1) gives a and " b ", which is rebuilt
        // as "a@bob b ".
        String[] s = splitBy(rst, target.substring(0, target.length())); //至少应该返回一个值
        StringBuilder sb = new StringBuilder(s[0]);

        for (int i=1; i<s.length; i++) {
            String ss = s[i];
            if (ss != null) {
                // An empty piece means this occurrence was directly followed by another one or by
                // the end of the text, so it keeps the original target; of two adjacent matches
                // followed by text, only the second is replaced.
                if (ss.equals("")) sb.append(target);
                else sb.append(replacement);
                sb.append(s[i]);
            }
        }

        return sb.toString();
    }

    public static String normalizeRollCalls(String content) {
        // The appended space gives a roll call at the very end a non-empty following piece in
        // replaceAll, so it gets replaced; the returned text keeps this extra space.
        String rst = content + " ";

        Matcher matcher = ROLL_CALL_PATTERN.matcher(content + " ");

        while (matcher.find()) {
            // Matches of 8 characters or fewer are left as they are, and every occurrence of a
            // longer match is rewritten in one pass.
            String rollCallStr = matcher.group();
            // 替换而不是删除
            if (rollCallStr.length() > 8) {
                String nick = matcher.group(1);
                String replacement = "@" + nick;
                rst = replaceAll(rst, rollCallStr, replacement);
            }
        }
        return rst;
    }

    public static String replaceFaceCodes(String content) {
        String rst = content;

        // Skips the scan over all faces when no code can occur.
        if (content.contains("/:")) {
            for (Face face : Face.values()) {
                if (rst.contains(face.code)) {
                    // Pattern.quote is needed because codes contain regex metacharacters such as
                    // $, * and (. The labels contain no $ or backslash, so the replacement is
                    // taken literally.
                    rst = rst.replaceAll(Pattern.quote(face.code), "[" + face.label + "]");
                }
            }
        }
        return rst;
    }

    public static String convertContent(String content) {
        // Roll calls go first, so face replacement receives text that already has the trailing
        // space.
        return replaceFaceCodes(normalizeRollCalls(content));
    }

    public static CommentListData.CommentItem2 normalizeItem(CommentListData.CommentItem2 i) {
        // A null item is returned unchanged; otherwise fields are rewritten in place, and empty or
        // null fields are skipped.
        if(i!=null){
	        if (!TextUtils.isEmpty(i.content)) {
	            i.content = convertContent(i.content);
	        }
	        if (!TextUtils.isEmpty(i.recContent)) {
	            i.recContent = convertContent(i.recContent);
	        }
        }

        return i;
    }

    public static CommentListData.CommentItem2[] normalizeItems(CommentListData.CommentItem2[] data) {
        // data must not be null, because the for-each loop would throw; null elements are ignored
        // by normalizeItem.
        for (CommentListData.CommentItem2 i : data) {
            normalizeItem(i);
        }
        return data;
    }

    public static CommentListData normalizeMessage(CommentListData msg) {
        if (msg != null && msg.comments != null) {
            normalizeItems(msg.comments);
        }
        return msg;
    }
}
