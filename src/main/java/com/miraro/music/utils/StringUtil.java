package com.miraro.music.utils;

import android.text.TextUtils;

import com.miraro.music.mymusic.gjson.PingYinUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin sort keys of names.
 */
public class StringUtil {

    /** cn2py mode: the first letter only, one of Utils.CHAR_TABLE ("A".."Z", "#"). */
    public static final int MODE_FIRST_LETTER = 1;

    /**
     * The pinyin key of a string. Mode 1 gives the first letter key, "A".."Z" or "#" for anything
     * else; any other mode gives the whole string in upper-case pinyin (other characters kept).
     */
    public static String cn2py(String str, int mode) {
        if (mode == MODE_FIRST_LETTER) {
            String letter = PingYinUtil.getPingYin(str);
            return "~".equals(letter) ? "#" : letter;
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder out = new StringBuilder();
        for (char c : str.trim().toCharArray()) {
            String[] py = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            out.append(py != null && py.length > 0 ? py[0] : Character.toString(c).toUpperCase());
        }
        return out.toString();
    }
}
