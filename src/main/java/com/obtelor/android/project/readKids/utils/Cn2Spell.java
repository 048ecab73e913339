package com.obtelor.android.project.readKids.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese to lower-case pinyin without tones, for sorting and searching names. */
public class Cn2Spell {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public Cn2Spell() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** "张三a" gives "zhangsana"; other characters stay as they are. */
	public String converterToSpell(String text) {
		StringBuilder spell = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			spell.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return spell.toString();
	}

	/** Search key: the text, its pinyin and its initials, e.g. "张三zhangsanzs". */
	public String cn2spellWithCN(String text) {
		StringBuilder initials = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				initials.append(pinyin[0].charAt(0));
			}
		}
		return text + converterToSpell(text) + initials;
	}
}
