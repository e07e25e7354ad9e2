/*
 * Spells Chinese text out as pinyin through a static, stateless helper. The helper rebuilds its
 * output format on every call and walks the input one char at a time.
 */
package com.lorrovik.car.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinMannageUtil {

    /**
     * Spells Chinese characters as lowercase pinyin without tones (ü as v), first reading of each
     * character, with no separator: "南京" gives "nanjing". Other characters are kept as they are.
     */
    public static String converterToSpell(String chines) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] spells = null;
            try {
                // Returns null for non-Chinese characters such as digits or Latin letters. The
                // else branch then copies those unchanged, so "A4" stays "A4".
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 上面的格式组合是合法的，不会到这里
            }
            if (spells != null && spells.length > 0) {
                // A character with several readings contributes only its first listed one, so the
                // result may not match how the word is actually read.
                sb.append(spells[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
