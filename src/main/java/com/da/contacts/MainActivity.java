/*
 * Loads contacts through a loader once contacts access is granted, shows them in a list that the
 * adapter owns, and turns the adapter's selection into exports. onCreate asks for any permission
 * that is missing. It starts loader 0 at once only when reading contacts is already allowed;
 * otherwise onRequestPermissionsResult starts it after the grant. onSelect shows the button bar
 * only while the reported count is above zero. An export button takes the adapter's selected ids,
 * rebuilds each contact from its data rows through selectedContacts and addRow, and hands the
 * result to the Excel or PDF writer, reporting the outcome in a toast.
 */
package com.da.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.da.contacts.adapter.ContactDownloadAdapter;
import com.da.contacts.loaders.ContactListLoader;
import com.da.contacts.model.Contact;
import com.da.contacts.utils.ExcelHelper;
import com.da.contacts.utils.PdfManager;
import com.da.contacts.view.RecyclerViewFastScroller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SIM's and the phone's contacts; a long press selects some, and the two buttons export
 * the selected ones to Excel or PDF in Downloads.
 */
public class MainActivity extends AppCompatActivity implements OnListActionListener, LoaderManager.LoaderCallbacks<List<Contact>>
{
    /**
     * Both are checked in onCreate and any missing ones are requested together in one call; only
     * the first holds back loading.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ContactDownloadAdapter adapter;
    private View buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        buttons = findViewById(R.id.buttons);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactDownloadAdapter(this, this, this);
        list.setAdapter(adapter);
        ((RecyclerViewFastScroller) findViewById(R.id.fastScroller)).setRecyclerView(list);

        // Collects only the permissions not yet granted, so the request asks for nothing already
        // held and is skipped when none are missing.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        // The loader starts here only when contacts can already be read; if that permission was
        // just requested, the result callback starts it instead, and missing write access alone
        // does not hold loading back.
        if (!missing.contains(Manifest.permission.READ_CONTACTS))
            getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, and only a grant of READ_CONTACTS starts loading;
        // initLoader with id 0 reuses a loader that already exists rather than making a second
        // one.
        for (int i = 0; i < permissions.length; i++)
        {
            if (permissions[i].equals(Manifest.permission.READ_CONTACTS) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                getSupportLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args)
    {
        return new ContactListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> data)
    {
        adapter.setContactList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader)
    {
    }

    @Override
    public void onSelect(View view, int position, int size)
    {
        // A count of zero hides the bar with GONE, so it takes no layout space; any positive count
        // shows it.
        buttons.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    public void exportExcel(View view)
    {
        try
        {
            // Only an IOException from the Excel writer is turned into the failure toast here.
            ExcelHelper.exportToExcel(this, selectedContacts());
            Toast.makeText(this, "Saved Downloads/Da_Contacts.xls", Toast.LENGTH_LONG).show();
        } catch (IOException e)
        {
            Toast.makeText(this, "Excel export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void exportPdf(View view)
    {
        try
        {
            // Unlike the Excel path, any Exception from the PDF writer ends in the failure toast.
            PdfManager.exportToPdf(this, selectedContacts());
            Toast.makeText(this, "Saved Downloads/DA_Contacts.pdf", Toast.LENGTH_LONG).show();
        } catch (Exception e)
        {
            Toast.makeText(this, "PDF export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds each selected contact from its rows in ContactsContract.Data.
     */
    private ArrayList<Contact> selectedContacts()
    {
        // One contact per selected id, in the adapter's order, even when the query finds no rows
        // for it.
        ArrayList<Contact> contacts = new ArrayList<>();
        for (String id : adapter.getSelectedContactList())
        {
            Contact contact = new Contact();
            contact.setContactId(id);
            // A null projection returns every column of each data row; the id is bound as a
            // selection argument, not pasted into the SQL.
            Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, null);
            // A null cursor leaves the contact with only its id and its empty defaults, and it is
            // still added.
            if (cursor != null)
            {
                try
                {
                    while (cursor.moveToNext())
                        addRow(contact, cursor);
                } finally
                {
                    // Closing in finally frees the cursor even when addRow throws.
                    cursor.close();
                }
            }
            contacts.add(contact);
        }
        return contacts;
    }

    private void addRow(Contact contact, Cursor cursor)
    {
        // Each data row carries the contact's display name, so setting it on every row leaves the
        // same name.
        contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
        String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
        // One row holds one kind of detail, named by its MIME type, with DATA1 as its main value;
        // rows of any type not listed here are ignored.
        switch (type)
        {
            case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                // The first phone row also becomes the single phone: rows 101 then 102 give phone
                // 101 and numbers [101, 102]. Emails follow the same rule.
                if (contact.getNumberList().isEmpty())
                    contact.setPhone(data1);
                contact.getNumberList().add(data1);
                break;
            case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                if (contact.getEmailList().isEmpty())
                    contact.setEmail(data1);
                contact.getEmailList().add(data1);
                break;
            case CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                String title = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.TITLE));
                // Stored as company then title, with a missing title kept as an empty string so
                // that the pair holds no null.
                contact.setOrg(new String[]{data1, title == null ? "" : title});
                break;
            // Notes and address are overwritten by each such row, so the last row wins.
            case CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                contact.setNotes(data1);
                break;
            case CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                contact.setAddress(data1);
                break;
            case CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                contact.getWebsiteList().add(data1);
                break;
            case CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                // The im array starts as one empty string, so only the first IM row with a
                // non-empty value is kept and later ones are dropped.
                if (contact.getIm()[0].isEmpty())
                    contact.setIm(new String[]{data1});
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        adapter.onDestroyView();
        super.onDestroy();
    }
}
