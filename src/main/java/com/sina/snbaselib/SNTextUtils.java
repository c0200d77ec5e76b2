/*
 * Static string helpers with no shared mutable state besides two stateless comparators used by the
 * sort overloads. Several methods measure width by weighting any char above 127 as 2 and the rest
 * as 1: getSubStr, splitEqual and, through GBK bytes, subStr with trimGBK. match drives
 * indexOf_KMP, which builds its skip table with next_KMP on every call. The remaining helpers work
 * independently: they serialize objects, build image spans, strip tags, join lists and normalize
 * whitespace or full-width chars.
 */
package com.sina.snbaselib;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本处理相关的工具类
 */
public class SNTextUtils {

    /**
     * Shared comparator for both sortIgnoreCase overloads; String.compareToIgnoreCase puts "apple"
     * before "Banana".
     */
    private static StringComparatorIgnoreCase stringComparatorIgnoreCase = new StringComparatorIgnoreCase();
    /**
     * Shared comparator for both sort overloads; String.compareTo orders by UTF-16 code unit, so
     * any uppercase ASCII letter precedes every lowercase one ("B" before "a").
     */
    private static StringComparator stringComparator=new StringComparator();



    /**
     * 字符串数组trim操作
     *
     * @param strs
     * @return
     */
    public static String[] trim(String[] strs) {
        // Trims the caller's array in place and returns that same array; every element must be
        // non-null or trim() throws NullPointerException.
        int len = strs.length;
        for (int i = 0; i < len; i++) {
            strs[i] = strs[i].trim();
        }
        return strs;
    }



    /**
     * 是否包含中文
     * @param str
     * @return
     */
    public static boolean hasChinese(String  str){
        // Only chars in U+4E00..U+9FBB, both ends included, count, so a char such as U+3400
        // returns false; a null str throws.
        char[] cc=str.toCharArray();
        for(int i=0;i<cc.length;i++){
            if(cc[i]>='\u4e00' && cc[i]<='\u9fbb' ){
                return true;
            }

        }
        return false;
        
    }

    
    public static String getSubStr(String str, int maxCharLength)
    {
    	// Returns a prefix whose weighted width fits maxCharLength, where a char above 127 weighs
    	// 2 and any other weighs 1; null comes back as null.
    	if (str == null)
    	{
    		return str;
    	}
    	int len = str.length();
		char[] cc=new char[len];
		str.getChars(0, len, cc, 0);
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (cc[i] > 127) {
				count++;
				count++;
			} else {
				count++;
			}
			
			// The cut falls before the overflowing char: "ab中文" with 4 counts 1, 2, 4, 6 and
			// returns "ab中"; a string that never overflows is returned as is.
			if (count > maxCharLength)
			{
				return new String(cc, 0, i);
			}
		}
		return str;
    }
    
    
    /**
     * String[] 忽略大小写排序
     *
     * @param strs
     * @return
     */
    public static String[] sortIgnoreCase(String[] strs) {
        // Sorts the passed array in place and returns it, not a copy.
        Arrays.sort(strs, stringComparatorIgnoreCase);
        return strs;
    }

    /**
     * List<String> 忽略大小写排序
     *
     * @param strList
     * @return
     */
    public static List<String> sortIgnoreCase(List<String> strList) {
        // Sorts the given list in place and returns it, so the list must be modifiable.
        Collections.sort(strList, stringComparatorIgnoreCase);
        return strList;
    }

    /**
     * String[] 排序
     *
     * @param strs
     * @return
     */
    public static String[] sort(String[] strs) {
        // In-place case-sensitive sort; the returned array is the argument itself.
        Arrays.sort(strs, stringComparator);
        return strs;
    }

    /**
     * List<String> 排序
     *
     * @param strList
     * @return
     */
    public static List<String> sort(List<String> strList) {
        // In-place case-sensitive list sort; returns the same list.
        Collections.sort(strList, stringComparator);
        return strList;
    }



    /**
     * 处理换位符、回车符、NULL等<br />
     * 转换控制字符为十进制格式<br />
     * <br />
     * 一般用于获取字符串真实内容
     *
     * @param str
     * @return
     */
    public static String showControlCharacters(String str) {
        char[] chars = str.toCharArray();
        StringBuilder buffer = new StringBuilder(str.length());
        for (char c : chars) {
            if (c == 127 || (0 <= c && c <= 32)) {
                buffer.append("[\\u").append((int) c).append("]");
            } else {
                buffer.append("[").append(c).append("]");
            }
        }
        return buffer.toString();
    }

    /**
     * 计算字符串中包含的字符个数
     *
     * @param str
     * @param ch
     * @return
     */
    public static int showCharNum(String str, char ch) {
        // Both null and "" give 0.
        if (isEmpty(str)) {
            return 0;
        }
        char[] chars = str.toCharArray();
        int result = 0;
        for (char c : chars) {
            if (ch == c) {
                result++;
            }
        }
        return result;
    }

    /**
     * 字符串是否为Null或者空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(CharSequence str) {
        // Goes through toString(), so any CharSequence, a SpannableString included, is judged by
        // its text length.
        return (str == null) || (str.toString().length() == 0);
    }

    /**
     * 检查CharSequence对象是否为null, 为""或仅由空白符(whitespace)组成, 如果是, 则返回true.
     *
     * @param str
     * @return
     */
    public static boolean isEmptyOrBlank(CharSequence str) {
        // trim() drops chars up to U+0020, so "\t \n" counts as blank while a lone non-breaking
        // space U+00A0 does not.
        return isEmpty(str) || (str.toString().trim().length() == 0);
    }

    /**
     * 检查CharSequence对象是否拥有相同非法, 非空对象，如果是，则返回true.
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean equalsNotBlank(CharSequence a, CharSequence b) {
        // Two blank values never count as equal here, even when identical; otherwise
        // TextUtils.equals compares the content.
        if (isEmptyOrBlank(a) || isEmptyOrBlank(b)) return false;
        return TextUtils.equals(a, b);
    }

    /**
     * 等分字符串，支持中文2个byte
     *
     * @param str
     * @param maxCharLength 最大byte数量
     * @return
     */
    public static List<String> splitEqual(String str, int maxCharLength) {
        List<String> result = new ArrayList<String>();

        // Null or empty input or a non-positive limit yields an empty list, not null.
        if (isEmpty(str) || maxCharLength <= 0) {
            return result;
        }

        int len = str.length();
        char[] cc = new char[len];
        str.getChars(0, len, cc, 0);
        int count = 0;
        int j = 0;
        for (int i = 0; i < len; i++) {

            // Same weighting as getSubStr: a char above 127 adds 2, any other adds 1.
            if (cc[i] > 127) {
                count += 2;
            } else {
                count++;
            }

            // The overflowing char starts the next piece and its weight seeds the new count;
            // "ab中文" with limit 3 reaches 4 at 中 and again at 文, giving "ab", "中", "文".
            if (count > maxCharLength) {
                String str2 = new String(cc, j, i - j);
                j = i;
                count = 0;
                if (cc[i] > 127) {
                    count += 2;
                } else {
                    count++;
                }
                result.add(str2);
            }
        }
        // The rest after the last cut is always added, and since j never reaches len it is
        // non-empty.
        String str2 = new String(cc, j, len - j);
        result.add(str2);
        return result;
    }

    /**
     * 计算字符个数,1汉字计算1个， 2个英文计算1个
     *
     * @param str
     * @return
     */
    public static float getCharNum(String str) {
        // "ab中" gives 0.5 + 0.5 + 1 = 2.0; null gives 0.
        float charNum = 0;
        if (str != null) {
            final int len = str.length();
            char[] cc = new char[len];
            str.getChars(0, len, cc, 0);
            for (int i = 0; i < len; i++) {
                if (cc[i] > 127) {
                    charNum += 1;
                } else {
                    charNum += 0.5;
                }
            }
        }
        return charNum;
    }

    /**
     * object to byte
     *
     * @param obj
     * @return
     */
    public static byte[] objectToByte(Object obj) {
        // Null input returns null, and any failure, such as a non-Serializable obj, is printed and
        // also returns null, so null means either case.
        if (obj == null) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            // bytes is set only after writeObject returns, so a failed write leaves it null.
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally with close errors ignored; closing a byte-array
            // stream has no effect on outside resources.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    /**
     * byte to object
     *
     * @param bytes
     * @return
     */
    public static Object byteToObject(byte[] bytes) {
        // Null input returns null; a malformed stream or a class that cannot be found is printed
        // and also gives null.
        if (bytes == null) {
            return null;
        }
        Object obj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            inputStream = new ObjectInputStream(byteArrayInputStream);
            obj = inputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return obj;
    }

    /**
     * len is a GBK byte budget: trimGBK turns it into a char count, then the string is cut to that
     * many chars and "..." is appended.
     */
    public static String subStr(String str, int len) {
        if (str != null) {
            try {
                // If GBK is not supported, len stays as given and is then used as a plain char
                // count.
                len = trimGBK(str.getBytes("GBK"), len);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Example: "中文abc" with len 4 has GBK byte widths 2,2,1,1,1, so trimGBK gives 2 chars and,
        // since 5 > 2, the result is "中文...". Strings that fit come back unchanged and null
        // becomes "".
        if (str != null && str.length() > len) {
            StringBuilder sb = new StringBuilder(len);
            int i = 0, charNum = 0;
            while (i < str.length()) {
                char ch = str.charAt(i);
                charNum++;
                // Stops after exactly len chars; the loop cannot reach the string's end because
                // length > len was checked.
                if (charNum > len) {
                    break;
                }
                sb.append((char) ch);
                i++;
            }
            sb.append("...");
            return sb.toString();
        }
        return str==null?"":str;
    }

    /**
     * gbk 编码方式中文2个字符 把str超过len个字符的地方截断
     *
     * @param b
     * @param len
     * @return
     */
    public static int trimGBK(byte[] b, int len) {
        // Fewer bytes than len returns the byte count; subStr then keeps the whole string, since
        // its char count cannot exceed its byte count.
        if (b.length < len) {
            return b.length;
        }
        // A negative byte with no pending lead opens a two-byte char; the next byte closes it and
        // counts 1, as does any lone non-negative byte. A lead byte at len-1 is not counted: "a中"
        // with len 2 counts only "a".
        int counterOfDoubleByte = 0;
        boolean b1 = false;
        for (int i = 0; i < len; i++) {
            if (b[i] < 0 && !b1) {
                b1 = true;
            } else {
                counterOfDoubleByte++;
                b1 = false;
            }
        }
        return counterOfDoubleByte;
    }

    public static String encodeStr(String str,String encodStr) {
        // Null or empty gives ""; encodStr names the charset, e.g. "UTF-8", and URLEncoder turns
        // spaces into '+'. An unknown charset returns the string unencoded.
        if (isEmpty(str)) {
            return "";
        }
        try {
            str = URLEncoder.encode(str, encodStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 文字中关键字显示image
     *
     * @param content
     * @param key
     *            关键字
     * @param drawable
     * @return
     */
    public static SpannableString getImgSpannableStr(String content, String key,
                                                     Drawable drawable) {
        // Any null argument yields null instead of a span.
        if (content == null || key == null || drawable == null) {
            return null;
        }
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size
        // first; this changes the caller's drawable object.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        SpannableString spannedStr = new SpannableString(content);
        ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Only the first occurrence of key gets the image; without one the text stays plain.
        int keyIdx = content.indexOf(key);
        if (keyIdx >= 0) {
            spannedStr.setSpan(imgSpan, keyIdx, keyIdx + key.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannedStr;
    }

    public static SpannableString addDrawableAfterStr(String str,Drawable drawable,int alignStyle){
        // Null text or drawable yields null.
        if (str == null || drawable == null) {
            return null;
        }
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        // Two spaces are appended and the image covers only the first, at index str.length(),
        // leaving one space after it; alignStyle goes to ImageSpan, e.g. ImageSpan.ALIGN_BASELINE.
        SpannableString spanStr = new SpannableString(str+"  ");
        ImageSpan imgSpan = new ImageSpan(drawable, alignStyle);
        spanStr.setSpan(imgSpan, str.length(), str.length()+1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * 去除标签
     *
     * @param str
     * @param tagName
     * @return
     */
    public static String filterHtmlTag(String str, String tagName) {
        // 定义HTML标签的正则表达式
        String regxpForTag = "<\\s*" + tagName + "\\s+([^>]*)\\s*>";
        // tagName becomes part of the regex as is, so regex syntax in it is interpreted. The
        // pattern requires whitespace after the name, so "<img src=a>" is removed while "<img>"
        // and "</img>" remain.
        Pattern patternForTag = Pattern.compile(regxpForTag);
        Matcher matcherForTag = patternForTag.matcher(str);
        boolean result = matcherForTag.find();
        if (result) {
            StringBuffer sb = new StringBuffer();
            do {
                // Each match is replaced by nothing; appendReplacement copies the text between
                // matches and appendTail adds whatever follows the last one.
                matcherForTag.appendReplacement(sb, "");
            } while (matcherForTag.find());
            matcherForTag.appendTail(sb);
            return sb.toString();
        }
        return str;
    }

    /**
     * @Title match
     * @Description 从content中过滤匹配的pattern
     * @param content
     * @param pattern
     * @return
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> match(String content, String pattern) {

        // Blank content or pattern returns null, not an empty list; this also keeps an empty
        // pattern away from next_KMP, which needs at least one char.
        if (isEmptyOrBlank(content) || isEmptyOrBlank(pattern))
            return null;

        ArrayList<Integer> indexArr = new ArrayList<Integer>();
        final char[] content_c = content.toCharArray();
        final char[] keyword_c = pattern.toCharArray();
        int lenth = pattern.length();
        int start = 0;
        int i = 0;
        while (i >= 0) {
            i = indexOf_KMP(content_c, keyword_c, start);
            if (i >= 0) {
                indexArr.add(i);
                // The next search starts after the whole match, so hits never overlap: "aaaa" with
                // "aa" gives [0, 2]. The loop ends once indexOf_KMP returns -1.
                start = i + lenth;
            }
        }
        return indexArr;
    }

    /**
     * @Title indexOf_KMP
     * @Description kmp算法寻找匹配字符串的位置
     * @param S
     *            源字符串
     * @param T
     *            要查询的目标字符
     * @param pos
     *            起始位置
     * @return int 匹配到的位置，-1为不存在 返回匹配的索引 【文本串0index,模式串0index】
     */
    public static int indexOf_KMP(char S[], char[] T, int pos) {
        // The next table is rebuilt on each call, so match recomputes it for every hit.
        int[] next = next_KMP(T);
        int s = pos;
        int t = 0;
        // t == -1 means no prefix can be reused, so both indexes advance and the pattern restarts
        // at the next text char; on a mismatch only t falls back to next[t].
        while (s <= S.length - 1 && t <= T.length - 1) {
            if (t == -1 || S[s] == T[t]) {
                s++;
                t++;
            } else {
                t = next[t];
            }
        }
        // t below the pattern length means the text ran out first; a full match leaves t ==
        // T.length, so s - T.length is its start. A pos at or past S.length gives -1.
        if (t < T.length) {
            return -1;
        }
        return s - T.length;
    }

    /**
     * @Title next_KMP
     * @Description KMP算法，获取模式串的next数组
     * @param T
     * @return int[]
     */
    private static int[] next_KMP(char T[]) {
        // Builds the improved next table: when T[j] equals T[k] the entry copies next[k], skipping
        // a comparison that would fail again. For "abab" it yields [-1, 0, -1, 0].
        int j = 0;
        int k = -1;
        int[] next = new int[T.length];
        next[0] = -1;
        while (j < T.length - 1)
            if (k == -1 || T[j] == T[k]) {
                j++;
                k++;
                if (T[j] != T[k]) {
                    next[j] = k;
                } else {
                    next[j] = next[k];
                }
            } else {
                k = next[k];
            }
        return next;
    }

    /**
     * 工具方法 将数组成员合成字符串，分隔符为separator，返回字符串
     *
     * @Title join
     * @Description
     * @param arr
     * @param separator
     * @return String
     */
    public static String join(List<String> arr, String separator) {
        StringBuilder builder = new StringBuilder(128);
        // Null or empty list or null separator gives "". The separator is added only once the
        // builder holds text, so ["", "a"] with "," gives "a"; a null element is appended as
        // "null".
        if (arr != null && arr.size() != 0 && separator != null) {
            for (String s : arr) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(s);
            }
            return builder.toString();
        }
        return builder.toString();

    }

    /**
     * 工具方法 将字符数组合成字符串，分隔符为separator，返回字符串
     *
     * @Title join
     * @Description
     * @param arr
     * @param separator
     * @return String
     */
    public static String join(char[] arr, String separator) {
        StringBuilder builder = new StringBuilder(128);
        // A char is never empty, so every char after the first is preceded by separator: {'a','b'}
        // with "-" gives "a-b". Null or empty array or null separator gives "".
        if (arr != null && arr.length != 0 && separator != null) {
            for (char s : arr) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(s);
            }
            return builder.toString();
        }
        return builder.toString();

    }

    /**
     * 全角转换为半角 *
     * @param input
     * @return
     */
    public static String toDBC(String input) {
        // U+3000 becomes an ASCII space and U+FF01..U+FF5E shift down by 65248 to U+0021..U+007E,
        // e.g. 'Ａ' U+FF21 becomes 'A'; null input throws.
        char c[]= input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00'&& c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static  String addSpacingForText(String word,int spacing){
        // Null or empty gives ""; a non-positive spacing returns word unchanged.
        if(isEmpty(word)){
            return "";
        }
        if(spacing<=0){
            return word;
        }
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<word.length();i++){
            sb.append(String.valueOf(word.charAt(i)));
            // The non-breaking spaces go between chars but not after the last one: "ab" with 2
            // gives "a", two U+00A0, "b".
            if(i+1<word.length()){
                for(int j=0;j<spacing;j++){
                    sb.append("\u00A0");
                }
            }
        }
        return String.valueOf(sb);
    }

    public static String strFilter(String str){
		// Null or empty is returned as is. Each tab, CR or LF becomes one space before the ends
		// are trimmed, so "a\r\nb" gives "a  b".
		if (!TextUtils.isEmpty(str)) {
			String dest = null;
			try {
				dest = str.replaceAll("[\\t\\r\\n]", " ").trim();
			} catch (Exception e) {
				e.printStackTrace();
				return str;
			}
			return dest;
		}
		return str;    	
    }
    
    public static String replace(String str,int start,int end,String replaceStr){
    	// StringBuilder.replace swaps chars start..end-1 for replaceStr; an end past the length is
    	// clamped, while a bad start throws StringIndexOutOfBoundsException.
    	StringBuilder sb=new StringBuilder(str);
    	sb.replace(start, end, replaceStr);
    	return sb.toString();
    }

    public static String dealEmptyAndEnter(String text){
        if(text == null)
        {
            return text;
        }
        try {
            // Runs of '\n' collapse to one and runs of ASCII spaces to one; tabs and '\r' are
            // kept. Null returns null.
            return text.replaceAll("\\n+", "\n").replaceAll("[ ]+", " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    private static class StringComparatorIgnoreCase implements Comparator<String>, Serializable {

        private static final long serialVersionUID = -7885288744567606076L;

        @Override
        public int compare(String s1, String s2) {
            // Both strings must be non-null.
            return s1.compareToIgnoreCase(s2);
        }
    }

    private static class StringComparator implements Comparator<String>, Serializable {

        private static final long serialVersionUID = 4900701236481733031L;

        @Override
        public int compare(String o1, String o2) {
            // Lexicographic comparison by UTF-16 code unit; null arguments throw.
            return o1.compareTo(o2);
        }
        
    }
}
