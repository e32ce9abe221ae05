package com.da.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.da.contacts.adapter.ContactDownloadAdapter;
import com.da.contacts.host.DeviceContactsProvider;
import com.da.contacts.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The app's start on this machine, where Robolectric is Android's host: registers the contacts
 * stand-in, fills it from a contacts file, grants the permissions, starts MainActivity and prints
 * the rows that its list shows. Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsStart
{
    @Test
    public void start() throws Exception
    {
        // The "contacts" system property can point at another contacts file.
        installContactsProvider(System.getProperty("contacts", "stubs/contacts.txt"));
        MainActivity activity = startMainActivity();
        for (Contact contact : adapter(activity).getContactList())
            System.out.println(contact.getName() + "  " + contact.getPhone());
    }

    /** Registers the stand-in for the SIM's and the contacts' authorities and fills it from the file. */
    public static DeviceContactsProvider installContactsProvider(String contactsFile) throws IOException
    {
        // The two authorities are joined with ';', so one provider answers both the SIM queries
        // and the contacts queries.
        DeviceContactsProvider provider = Robolectric.buildContentProvider(DeviceContactsProvider.class)
                .create("icc;" + ContactsContract.AUTHORITY).get();
        provider.load(new File(contactsFile));
        return provider;
    }

    /** Grants the two permissions, as the user would, and waits until the list is loaded. */
    public static MainActivity startMainActivity() throws InterruptedException
    {
        // The permissions are granted before the activity is created, so onCreate starts the
        // loader without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactDownloadAdapter adapter = adapter(activity);
        // The list fills only after the loader's thread delivers its result.
        idleUntil(() -> adapter.getItemCount() > 0);
        return activity;
    }

    public static ContactDownloadAdapter adapter(MainActivity activity)
    {
        return (ContactDownloadAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
    }

    /** Runs the main looper until done holds or five seconds pass: loaders and filters use their own threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 5000;
        do
        {
            // The sleep gives the worker threads time, and idle() runs whatever they posted to the
            // main thread. After five seconds the loop returns anyway, so a failing wait ends in
            // the caller's assertion, not a hang.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }
}
