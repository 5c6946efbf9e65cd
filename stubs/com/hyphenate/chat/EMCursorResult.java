// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMCursorResult (one page and the cursor
// of the next; an empty cursor means there is no next page).
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {
    private final List<T> data;
    private final String cursor;

    public EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() {
        return data;
    }

    public String getCursor() {
        return cursor;
    }
}
