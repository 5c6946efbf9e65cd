/*
 * Walks the study-notes screens end to end. Notes are added on a news item, listed, opened and
 * edited, and the tests check that the list shows the result. Add and edit screens count as saved
 * once they are finishing. Screens started by a click are read from the next started intent and
 * opened by hand, with results handed back explicitly where one screen waits on another.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

public class NotesListActivityTest extends PartyTestBase {

    @Test
    public void aNoteWrittenOnANewsItemJoinsTheNotesList() throws Exception {
        login();
        // An empty bundle plus a "newsId" extra opens the add screen for that news item.
        AddNotesActivity add = open(AddNotesActivity.class, intent(AddNotesActivity.class)
                .putExtras(new Bundle()).putExtra("newsId", "1002"));
        ((EditText) add.findViewById(R.id.et_content)).setText("第二篇的学习体会");
        click(add, "提交");
        // The screen finishing is the signal that the server accepted the note.
        waitFor("the note to be saved", add::isFinishing);
        NotesListActivity list = open(NotesListActivity.class, intent(NotesListActivity.class));
        // The note that already existed must still be listed beside the new one.
        waitText(list, "学习笔记：坚持理论学习。");
        waitText(list, "第二篇的学习体会");
    }

    /** A note shows the news item it was written on, which opens from there. */
    @Test
    public void aNoteShowsItsNewsItemWhichOpens() throws Exception {
        login();
        NotesListActivity list = open(NotesListActivity.class, intent(NotesListActivity.class));
        waitText(list, "园区召开年度工作会议");
        click(list, "园区召开年度工作会议");
        // The news item's screen is started with its id in the "newsId" extra. This checks the row
        // links to the right item.
        org.junit.Assert.assertEquals("1001", next(list).getStringExtra("newsId"));
    }

    @Test
    public void aNoteEditedFromItsPageIsSavedInTheList() throws Exception {
        login();
        NotesListActivity list = open(NotesListActivity.class, intent(NotesListActivity.class));
        waitText(list, "学习笔记：坚持理论学习。");
        // findViewById returns the first notes container in the tree, so this opens the first
        // listed note.
        list.findViewById(R.id.container_notes).performClick();
        android.content.Intent i = next(list);
        EditNotesActivity e = open(EditNotesActivity.class, i);
        click(e, "编辑");
        android.content.Intent edit = next(e);
        AddNotesActivity add = open(AddNotesActivity.class, edit);
        ((EditText) add.findViewById(R.id.et_content)).setText("学习笔记：坚持理论学习，学以致用。");
        click(add, "提交");
        waitFor("the note to be saved", add::isFinishing);
        // The add screen's result is passed back to the note page by hand, as the system would
        // deliver it. The page can then refresh its text.
        org.robolectric.Shadows.shadowOf(e).receiveResult(edit, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(add).getResultIntent());
        waitText(e, "学习笔记：坚持理论学习，学以致用。");
        // A freshly opened list proves the edit was saved, not just shown on the note page.
        waitText(open(NotesListActivity.class, intent(NotesListActivity.class)), "学习笔记：坚持理论学习，学以致用。");
    }
}
