/*
 * Input filter that blocks any inserted text containing non-ASCII characters in one EditText. The
 * constructor appends it to the field's existing filters. filter then empties each chunk whose
 * UTF-8 byte count differs from its character count.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public class NoCNInputFilter implements InputFilter {
    final EditText editText;

    public NoCNInputFilter(EditText editText) {
        this.editText = editText;
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[filters.length] = this;
            this.editText.setFilters(newFilters);
        } else {
            this.editText.setFilters(new InputFilter[]{this});
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole inserted chunk is dropped if any character in it is non-ASCII, and the cursor
        // goes back to the insertion point.
        if (isCN(source.toString())) {
            editText.setSelection(dstart);
            source = "";
        }
        return source;
    }

    public boolean isCN(String src) {
        boolean isCN = false;
        try {
            // For "ab" there are 2 bytes and 2 chars, so it passes; "aé" has 3 bytes and 2 chars,
            // so it is rejected.
            byte[] b = src.getBytes("UTF-8");
            //用字节长度对比
            //非ASCII字符在UTF-8中占多个字节，长度不等即含有此类字符
            if (b.length != src.length()) {
                isCN = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return isCN;
    }
}
