package com.brimerex.safetyx.service;

import b.a.a.a.c;
import b.a.a.a.d;
import b.a.a.e;

import java.util.ArrayList;
import java.util.List;

public class PinyinConverter 
{
    public static List<String> convertAll(List<String> strings)
    {
        List<String> pinyin = new ArrayList<String>();
        for (String string : strings) 
        {
            try {
                pinyin.add(toPinyin(string));
            } catch (b.a.a.a.a.a_2 e) {
                e.printStackTrace();
            }
        }
        return pinyin;
    }
    
    public static String toPinyin(String key) throws b.a.a.a.a.a_2
    {
        String py;
        py = "";
        char[] chars = key.toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            String[] pinyins = e.a(chars[j], buildFormat());
            if (pinyins != null) 
            {
                py += pinyins[0];
            } else 
            {
                py += chars[j];
            }   
        }
        return py;
    }
    
    private static b.a.a.a.b_2 buildFormat()
    {
        b.a.a.a.b_2 format = new b.a.a.a.b_2();
        format.a(b.a.a.a.a_2.a);
        format.a(c.b);
        format.a(d.a);
        return format;
    }
}
