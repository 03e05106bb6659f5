/*
 * Derives a one-character uppercase index key for a string, returning "~" when no letter can be
 * found. Only the first character after trimming is examined. A Han character in U+4E00–U+9FA5 is
 * turned by pinyin4j into toneless uppercase pinyin, and the first letter of its first reading is
 * kept. Any other character is kept as is, and a non-letter result becomes "~".
 */
package com.miraro.music.mymusic.gjson;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PingYinUtil {

	/**
	 * 获取汉字字符串的第一个字母
	 * @param inputString
	 * @return	大写首字母,非字母或空或者Null 为 ~
	 */
	public static String getPingYin(String inputString) {
		if (TextUtils.isEmpty(inputString)) {
			return "~";
		}else{
			inputString = inputString.trim();
			if(TextUtils.isEmpty(inputString)){
				return "~";
			}else{
				// Only the first character is kept, so the loop below looks at one char.
				inputString = inputString.substring(0, 1);
			}
		}
		
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带声调
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		if (input == null) {
			return "~";
		} else {
			String output = "";

			try {
				for (int i = 0; i < input.length; i++) {

					// Example: "张三" gives "张", whose first reading is "ZHANG", so output is
					// "ZHANG". A Han character with no reading gives null, leaving output empty.
					if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
						String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
						if (temp != null) {
							output += temp[0];
						}

					} else {
							output += Character.toString(input[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			if (TextUtils.isEmpty(output)) {
				return "~";
			} else {
				// 只要首字母
				output = output.substring(0, 1).toUpperCase().replaceAll("[^A-Za-z]", "~");
				if(TextUtils.isEmpty(output)){
					return "~";
				}
			}

			return output;
		}
	}
}
