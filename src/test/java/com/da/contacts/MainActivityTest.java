/*
 * Runs MainActivity under Robolectric on the contacts file and checks its list and its selection
 * mode. The tests cover the order of the loaded list, loading before and after the contacts
 * permission, selecting and clearing in action mode, searching by name or number while a selection
 * stands, and dragging the fast scroller to the last item. Most tests register the provider with
 * installContactsProvider and then start the activity with the permissions granted. The row and
 * names helpers read the live list, and one test runs the search filter on its own, without the
 * activity.
 */
package com.da.contacts;

import static com.da.contacts.ContactsStart.adapter;
import static com.da.contacts.ContactsStart.idleUntil;
import static com.da.contacts.ContactsStart.installContactsProvider;
import static com.da.contacts.ContactsStart.startMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.da.contacts.adapter.ContactDownloadAdapter;
import com.da.contacts.adapter.ContactFilter;
import com.da.contacts.host.DeviceContactsProvider;
import com.da.contacts.model.Contact;
import com.da.contacts.view.RecyclerViewFastScroller;
import com.da.contacts.view.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static final String CONTACTS = "src/test/resources/contacts.txt";

    private MainActivity activity;
    private ContactDownloadAdapter adapter;

    private void start() throws Exception
    {
        activity = startMainActivity();
        adapter = adapter(activity);
    }

    private List<String> names()
    {
        List<String> names = new ArrayList<>();
        for (Contact contact : adapter.getContactList())
            names.add(contact.getName());
        return names;
    }

    private View row(int position)
    {
        // Idling first lets pending layout bind the rows; a position that has not been laid out
        // has no view holder, and the call then fails.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean buttonsShown()
    {
        return activity.findViewById(R.id.buttons).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsSimThenPhoneContactsByName() throws Exception
    {
        installContactsProvider(CONTACTS);
        start();
        // The SIM contact comes first, then phone contacts by name with case ignored; plain
        // ordering would put Bea before al, because capitals sort before lower case.
        assertEquals(Arrays.asList("Zed Sim", "al Avery", "Bea Bell", "Cleo Cole"), names());
        // Position 3 is Cleo Cole, whose content line shows the number 301; the avatar check
        // expects a drawn-letter image rather than a loaded photo.
        assertEquals("301", ((TextView) row(3).findViewById(R.id.content)).getText().toString());
        assertTrue(((ImageView) row(3).findViewById(R.id.imageView)).getDrawable() instanceof TextDrawable);
    }

    @Test
    public void listsPhoneContactsWithoutSimProvider() throws Exception
    {
        // Registered only under the contacts authority, so nothing answers the SIM query and Zed
        // Sim is absent from the list.
        Robolectric.buildContentProvider(DeviceContactsProvider.class).create(ContactsContract.AUTHORITY).get()
                .load(new File(CONTACTS));
        start();
        assertEquals(Arrays.asList("al Avery", "Bea Bell", "Cleo Cole"), names());
    }

    @Test
    public void loadsOnceContactsPermissionIsGranted() throws Exception
    {
        installContactsProvider(CONTACTS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        adapter = adapter(activity);
        // With nothing granted, both permissions are asked for in one request, in the order of
        // MainActivity's array.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        shadowOf(Looper.getMainLooper()).idle();
        // No loader has started, so the list stays empty even after idling.
        assertEquals(0, adapter.getItemCount());

        shadowOf(activity.getApplication()).grantPermissions(asked);
        // After granting, the result callback is called directly, as the system would after the
        // user's answer; the loader then starts and fills four rows.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> adapter.getItemCount() > 0);
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void selectsInActionMode() throws Exception
    {
        installContactsProvider(CONTACTS);
        start();
        // A long press on al Avery opens action mode with one contact selected, hides the action
        // bar and shows the export buttons.
        row(1).performLongClick();
        assertEquals("1 Selected", adapter.actionMode.getTitle());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(buttonsShown());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.checked).getVisibility());

        row(2).performClick();
        assertEquals("2 Selected", adapter.actionMode.getTitle());
        // Selected ids follow list order: al and Bea have contact ids 2 and 3 in the file.
        assertEquals(Arrays.asList("2", "3"), adapter.getSelectedContactList());

        row(1).performClick();
        assertEquals("1 Selected", adapter.actionMode.getTitle());
        // Deselecting the last selected contact ends action mode, which brings back the action bar
        // and hides the buttons.
        row(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(buttonsShown());
        // Outside action mode a plain click selects nothing.
        row(3).performClick();
        assertTrue(adapter.getSelectedContactList().isEmpty());
    }

    @Test
    public void searchFiltersByNameOrNumber() throws Exception
    {
        installContactsProvider(CONTACTS);
        start();
        Contact zed = adapter.getContactList().get(0);
        // Zed, at position 0, is selected first so the test can check that a search keeps a
        // selection that is hidden from view.
        row(0).performLongClick();
        SearchView search = (SearchView) adapter.actionMode.getMenu().findItem(R.id.action_search).getActionView();

        // Matching ignores case, so BE finds only Bea Bell; filtering runs off the main thread,
        // hence the wait.
        search.setQuery("BE", false);
        idleUntil(() -> adapter.getItemCount() == 1);
        assertEquals(Arrays.asList("Bea Bell"), names());
        row(0).performClick();
        // The count includes Zed, who is filtered out of view but still selected.
        assertEquals("2 Selected", adapter.actionMode.getTitle());
        row(0).performClick();
        assertEquals("1 Selected", adapter.actionMode.getTitle());
        assertTrue(zed.isSelected());
        // Digits match the number, so 30 finds Cleo Cole through 301.
        search.setQuery("30", false);
        idleUntil(() -> names().contains("Cleo Cole"));
        assertEquals(Arrays.asList("Cleo Cole"), names());
        search.setQuery("", false);
        idleUntil(() -> adapter.getItemCount() == 4);
        assertEquals(4, adapter.getItemCount());

        search.setQuery("BE", false);
        idleUntil(() -> adapter.getItemCount() == 1);
        // Clearing while the list is filtered also unselects Zed, who is not among the shown rows.
        adapter.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        assertFalse(zed.isSelected());
    }

    /** Runs the list's search passes directly, one after another, as its worker thread does. */
    static class Searches extends ContactFilter
    {
        Searches(List<Contact> contacts)
        {
            super(contacts);
        }

        /**
         * performFiltering is protected; this returns the list that one pass produces, without any
         * worker thread.
         */
        List<?> search(String query)
        {
            return (List<?>) performFiltering(query).values;
        }

        /**
         * Empty, so no pass touches any list or view.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        }
    }

    @Test
    public void aLaterSearchLeavesEarlierResultsAlone()
    {
        Contact ann = new Contact();
        ann.setName("Ann");
        Contact bo = new Contact();
        bo.setName("Bo");
        Searches searches = new Searches(Arrays.asList(ann, bo));
        // Keeps the list that the empty query returned; the assertion checks that the following Bo
        // search, which matches one contact, does not shrink it.
        List<?> all = searches.search("");
        searches.search("Bo");
        assertEquals(2, all.size());
    }

    @Test
    public void clearEndsTheMode() throws Exception
    {
        installContactsProvider(CONTACTS);
        start();
        row(1).performLongClick();
        row(2).performClick();
        // The delete item clears every selection at once and ends the mode.
        adapter.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getSelectedContactList().isEmpty());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(buttonsShown());
        // The check mark of a row that was selected is hidden again, not only the count reset.
        assertEquals(View.GONE, row(1).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void fastScrollDragsTheListToItsEnd() throws Exception
    {
        DeviceContactsProvider provider = installContactsProvider(CONTACTS);
        // Thirty extra contacts, ids 10 to 39, each named Xena with the number 7 followed by the
        // id, give 34 rows in all.
        for (int i = 10; i < 40; i++)
        {
            ContentValues values = new ContentValues();
            values.put("contact_id", String.valueOf(i));
            values.put("display_name", "Xena " + i);
            values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put("data1", "7" + i);
            provider.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        start();
        RecyclerViewFastScroller scroller = (RecyclerViewFastScroller) activity.findViewById(R.id.fastScroller);
        TextView bubble = (TextView) scroller.getChildAt(0);
        // The handle is the right-hand child, so the scroller's last column lies on it; an x in
        // the bubble's column would be refused on ACTION_DOWN.
        float x = scroller.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        // Down at the top, then a move to the full height: proportion 1 gives item 33, the last
        // one, a Xena entry because those sort after Cleo Cole, and the bubble shows X for it.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, scroller.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) activity.findViewById(R.id.list)).getLayoutManager();
        assertEquals(adapter.getItemCount() - 1, layout.findLastVisibleItemPosition());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("X", bubble.getText().toString());

        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, scroller.getHeight(), 0));
        // Lifting the finger hides the bubble again.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }
}
