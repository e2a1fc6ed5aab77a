/*
 * Blocks the typing of a few single characters in a text field, and counts string length with each
 * character above 127 weighted as three.
 */
package com.ixnezo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class EditTextEnterFilter implements InputFilter {

    private Context context;
    private static final EditTextEnterFilter StringUtils = null;

    /**
     * EditText连接回车键过滤器的构造方法
     */
    public EditTextEnterFilter(Context context, String select_index) {
        this.context = context;
    }

    /**
     * 过滤回车、反斜杠、引号、百分号和空格；遇到这些输入时保留被替换的原有内容。
     */
    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {

        // Only a source equal to one of these single characters is blocked. A longer insert
        // containing them passes unchanged.
        boolean isInput = source.toString().equals("\n")
                || source.toString().equals("\\")
                || source.toString().equals("'")
                || source.toString().equals("\"")
                || source.toString().equals("%")
                || source.toString().equals(" ")//加入空格
                ;

        // Returning the replaced span leaves the field as it was.
        return isInput ? dest.subSequence(dstart, dend) : source;
    }

    // 获取字符个数(一个非ASCII字符算3个字符)
    public static int getCharacterNum(final String content) {
        if (null == content || "".equals(content)) {
            return 0;
        }
        // For example, "a中" gives 2 plus 2 = 4.
        return (content.length() + getChineseNum(content));
    }

    // 获取非ASCII字符(中文)个数的两倍
    public static int getChineseNum(final String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // The byte cast keeps the low 8 bits and sign-extends them back, so only chars 0 to
            // 127 come through unchanged. Every other char adds 2.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num += 2;
            }
        }
        return num;
    }
}
