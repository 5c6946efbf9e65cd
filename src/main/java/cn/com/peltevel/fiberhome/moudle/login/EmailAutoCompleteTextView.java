/*
 * Rebuilds the suggestions after every text change. The text is split at its first '@' into a name
 * and a domain part. Each suffix that starts with that part, but is not equal to it, gives name
 * plus suffix. The list goes into a fresh adapter, and its dropdown opens when there is something
 * to offer.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail address field that offers the full address as it is typed: the name typed with each
 * company mail domain (R.array.email_suffixes) whose start matches what follows the "@".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private final String[] suffixes;

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        suffixes = context.getResources().getStringArray(R.array.email_suffixes);
        // A threshold of 1 lets suggestions show from the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                offer(s.toString());
            }
        });
    }

    private void offer(String text) {
        List<String> list = new ArrayList<String>();
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String domain = at < 0 ? "@" : text.substring(at);
        // An empty name, such as text that starts with '@', gives an empty list and no dropdown.
        if (name.length() > 0) {
            for (String suffix : suffixes) {
                // Skipping an equal suffix stops the list from offering exactly what is already
                // typed once the domain is complete.
                if (suffix.startsWith(domain) && !suffix.equals(domain)) {
                    list.add(name + suffix);
                }
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
        // Shown only when the field is focused, enabled and attached to a window (it has a window
        // token), where a popup can be placed.
        if (!list.isEmpty() && hasFocus() && isEnabled() && getWindowToken() != null) {
            showDropDown();
        }
    }
}
