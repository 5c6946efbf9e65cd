/*
 * Tests three ways of adding contacts, using the open, click, touch, waitText, next and login
 * helpers from PeopleTestBase. The first test invites a number from a stubbed phone address book,
 * then logs in as that number and checks the request arrived. The second picks two contacts for a
 * life circle and checks the stored group. The third opens the file helper's chat from the
 * contacts tab. The row helper maps a matched text to its list row, and PhoneBook serves the fake
 * address book.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.ContactSearchFamilyActivity;
import cn.com.peltevel.fiberhome.moudle.me.PeopleTestBase;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziDbHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddContactsActivityTest extends PeopleTestBase {
    /** Phone contacts: a user found by the search is asked to be family by the row's 邀请 button and sees the request. */
    @Test
    public void phoneContactIsAskedToBeFamily() throws Exception {
        login();
        // Registering PhoneBook under ContactsContract.AUTHORITY routes the address-book screen's
        // contact queries to the two rows it returns.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        AddContactsActivity add = open(AddContactsActivity.class, intent(AddContactsActivity.class));
        click(add, "手机通讯录");
        AddPhoneContactActivity book = open(AddPhoneContactActivity.class, next(add));
        // "陈阿姨" is PhoneBook's first row, so its appearance shows the address book was read.
        waitText(book, "陈阿姨");
        book.findViewById(R.id.edit_search_layout).performClick();
        ContactSearchFamilyActivity search = open(ContactSearchFamilyActivity.class, next(book));
        ((EditText) search.findViewById(R.id.search_edit)).setText("王");
        // PhoneBook stores this number as "+86 138-0000-0013"; the search result is expected to
        // show it as bare digits.
        waitText(search, "13800000013");
        touch(search, "邀请");
        waitFor("the request", () -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
        waitText(search, "已邀请");
        // Switching to the invited account checks the receiving side; the request list must name
        // the default user "张伟" as the sender.
        loginAs("13800000013");
        NewContactsActivity requests = open(NewContactsActivity.class, intent(NewContactsActivity.class));
        waitText(requests, "张伟");
    }

    /** Two contacts tapped on the menu's "create a life circle" show marked checks and make one circle of three with both; its chat opens. */
    @Test
    public void lifeCircleIsCreatedWithThePickedContacts() throws Exception {
        login();
        AddLifeQuanziActivity a = open(AddLifeQuanziActivity.class, intent(AddLifeQuanziActivity.class));
        waitText(a, "王秀英");
        ListView list = a.findViewById(R.id.contact_list);
        for (String name : new String[]{"王秀英", "李娜"}) {
            touch(a, name);
        }
        // The confirm label counts the picked contacts, so "确定(2)" also shows both taps were
        // registered.
        waitText(a, "确定(2)");
        for (String name : new String[]{"王秀英", "李娜"}) {
            assertTrue(name + "'s check is marked", row(list, name).findViewById(R.id.contact_check).isSelected());
        }
        click(a, "确定(2)");
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The circle is read back by the group id carried in the chat intent, with 0 as the first
        // argument as passed.
        QuanZiGroup group = QuanziDbHelper.getQuanziGroup(0, chat.getLongExtra(ChatActivity.EXTRA_GROUP_ID, 0));
        // Three members are the logged-in creator plus the two picked; the name joins them with
        // "、" in creator-then-pick order.
        assertEquals(3, group.getGroupCount());
        assertEquals("张伟、王秀英、李娜", group.getCreateName());
    }

    /** The contacts page's helpers row lists the assistants; the file helper opens its chat. */
    @Test
    public void fileHelperOpensItsChat() throws Exception {
        login();
        // tabIndex 1 opens MainActivity on its contacts tab.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, "小助手");
        ListView contacts = main.findViewById(R.id.contact_list);
        View helpers = row(contacts, "小助手");
        // performItemClick needs the row's adapter position, which getPositionForView finds from
        // the row view.
        contacts.performItemClick(helpers, contacts.getPositionForView(helpers), 0);
        MyAssistantActivity a = open(MyAssistantActivity.class, next(main));
        click(a, "文件小助手");
        Intent chat = next(a);
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        // The file helper's chat is expected to open for user id "10001".
        assertEquals("10001", chat.getStringExtra("userId"));
    }

    /**
     * Climbs from the view showing text up to the list's direct child. The text must lie inside
     * list, or the climb runs past it.
     */
    private static View row(View list, String text) {
        View v = find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The phone's address book: a user of the app and a number that is not. */
    public static class PhoneBook extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection, arguments and sort order are ignored; the cursor's columns are
            // whatever projection asks for. Each row's five values are placed by position, so the
            // query must request five columns in matching order.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"陈阿姨", "139 1234 5678", 0L, 2, "C"});
            c.addRow(new Object[]{"王强", "+86 138-0000-0013", 0L, 1, "W"});
            return c;
        }
    }
}
