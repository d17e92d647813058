/*
 * Maps a Chinese character code to a single letter byte looked up in a table read from the raw
 * pinyin resource. getInstance builds the one shared instance and loads the table on its first
 * call. pingYinFirstLetter then indexes that static table by the character's offset from 0x4e00,
 * so the table is filled only after getInstance has run.
 */
package com.brivanix.coolmmsuv.control;

import android.content.Context;

import com.brivanix.coolmmsuv.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PinYin {
    private static PinYin instance = null;

    private static byte[] firstLetterArray = null;

    private static final int HANZI_START = 0x4e00;

    private static final int HANZI_COUNT = 20902;

    public PinYin(Context context) {
        m_Context = context;
    }

    private Context m_Context = null;

    public static PinYin getInstance(Context context) {
        if (instance == null) {
            instance = new PinYin(context);
            instance.getLetterArray();
        }
        return instance;
    }

    /**
     * 取得大写英文字母数组
     */
    @SuppressWarnings("synthetic-access")
    private void getLetterArray() {
        InputStreamReader inputReader = null;
        ArrayList<Byte> list = new ArrayList<Byte>();

        try {
            inputReader = new InputStreamReader(m_Context.getResources()
                    .openRawResource(R.raw.pinyin));
            BufferedReader bufReader = new BufferedReader(inputReader);
            byte c;
            // Each char read is narrowed to one byte and appended, so the table holds one byte per
            // character of the resource.
            while ((c = (byte) bufReader.read()) != -1) {
                list.add(c);
            }
            firstLetterArray = new byte[list.size()];
            for (int i = 0; i < firstLetterArray.length; i++) {
                firstLetterArray[i] = list.get(i);
            }
            list.clear();
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取汉字首字母大写英文字母
     * 
     * @return
     */
    public char pingYinFirstLetter(int c) {
        // For code 0x4e01 the index is 1 and the result is firstLetterArray[1]; any code below
        // 0x4e00, or more than 20902 past it, gives '#'.
        c -= HANZI_START;
        byte id = '#';
        if (c >= 0 && c <= HANZI_COUNT) {
            id = firstLetterArray[c];
        }
        return (char) id;
    }

    protected void finalize() {
        firstLetterArray = null;
    }
}
