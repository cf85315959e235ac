/*
 * Converts strings to lowercase, toneless pinyin with pinyin4j, one character at a time, for
 * contact names and search keys.
 */
package com.brimerex.safetyx.service;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.*;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public class PinyinConverter 
{
    /**
     * A string whose conversion throws is skipped, so the result can be shorter than the input and
     * its positions may not line up.
     */
    public static List<String> convertAll(List<String> strings)
    {
        List<String> pinyin = new ArrayList<String>();
        for (String string : strings) 
        {
            try {
                pinyin.add(toPinyin(string));
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return pinyin;
    }
    
    /**
     * Each Chinese character becomes the first reading pinyin4j returns, with no tone and ü
     * written as v. Any other character is copied unchanged, so "Ab1" stays "Ab1". key must not be
     * null.
     */
    public static String toPinyin(String key) throws BadHanyuPinyinOutputFormatCombination
    {
        String py;
        py = "";
        char[] chars = key.toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[j], buildFormat());
            if (pinyins != null && pinyins.length > 0) 
            {
                py += pinyins[0];
            } else 
            {
                py += chars[j];
            }   
        }
        return py;
    }
    
    private static HanyuPinyinOutputFormat buildFormat()
    {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }
}
