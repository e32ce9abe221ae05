package com.da.contacts.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.AsyncTaskLoader;

import com.da.contacts.model.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A custom Loader that loads a list of {@link Contact}s from the SIM card
 * and from the phone's contacts.
 */
public class ContactListLoader extends AsyncTaskLoader<List<Contact>> {
    // We hold a reference to the Loader's data here.
    private List<Contact> mData;

    /**
     * The isSdcard flag is ignored; it behaves just like the one-argument constructor.
     */
    public ContactListLoader(Context ctx, boolean isSdcard) {
        // Loaders may be used across multiple Activitys (assuming they aren't
        // bound to the LoaderManager), so NEVER hold a reference to the context
        // directly. Doing so will cause you to leak an entire Activity's context.
        // The superclass constructor will store a reference to the Application
        // Context instead, and can be retrieved with a call to getContext().
        super(ctx);
    }

    public ContactListLoader(Context context) {
        super(context);
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public List<Contact> loadInBackground() {

        // SIM contacts come first and skip the duplicate checks below, so a contact stored on both
        // the SIM and the phone shows twice.
        Uri simUri = Uri.parse("content://icc/adn");
       List<Contact> contacts = new ArrayList<>();

        // The query may return null when no SIM provider exists; that case just skips SIM loading.
        Cursor cursorSim = getContext().getContentResolver().query(simUri, null, null, null, null);
        if (cursorSim != null) {
            // pick up the cursor contents into an array
            while (cursorSim.moveToNext()) {
                Contact contact = new Contact();
                contact.setName(cursorSim.getString(cursorSim.getColumnIndex("name")));
                contact.setPhone(cursorSim.getString(cursorSim.getColumnIndex("number")));
                contact.setContactId(cursorSim.getString(cursorSim.getColumnIndex("_id")));
                contacts.add(contact);
            }
            // all done with the SIM card
            cursorSim.close();
        }
        final Cursor cursor = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        );

        if ( null != cursor ) {
            try {
                // Two checks in a row: the first keeps one row per contact id, the second drops
                // rows whose name, number and account match one already kept.
                final HashSet<String> namesNumbersAndAccountsFound = new HashSet<>();
                final HashSet<String> idsAlreadyFound = new HashSet<>();

                while (cursor.moveToNext()) {

                    // The phone table has one row per number, so a contact with several numbers
                    // keeps only the first row seen in display_name order.
                    final String id = cursor.getString(
                            cursor.getColumnIndex(Phone.CONTACT_ID)
                    );

                    // Prevent duplicates by keeping track of the contact ids
                    if (idsAlreadyFound.add( id )) {
                        String name = cursor.getString(
                                cursor.getColumnIndex(Phone.DISPLAY_NAME)
                        );
                        String phone =  cursor.getString(
                                cursor.getColumnIndex(Phone.NUMBER)
                        );
                        String accountType =  cursor.getString(
                                cursor.getColumnIndex(Phone.ACCOUNT_TYPE_AND_DATA_SET)
                        );
                        // String concatenation turns null fields into "null", so missing values
                        // still give a stable key.
                        final String nameNumberAndAccount = name+phone+accountType;
                        // Prevent duplicates by keeping track of the name, number and account
                        if (namesNumbersAndAccountsFound.add( nameNumberAndAccount ) )  {
                            String imageUri = cursor.getString(cursor.getColumnIndex( Phone.PHOTO_URI ) );


                            // Create a new bean object
                            Contact contactBean = new Contact();

                            // Set the data fields for the bean
                            contactBean.setPhone( phone );
                            contactBean.setContactId( id );
                            contactBean.setImageUri( imageUri );
                            contactBean.setName( name );
                            contactBean.setAccountType(accountType);

                            // Add to the list of contacts
                            contacts.add( contactBean );
                        }
                    }
                }
            } finally {
                // Closed in finally so an exception from a column lookup does not leak the cursor.
                cursor.close();
            }

        }


        // Done!
        return contacts;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<Contact> data) {
        // Results that arrive after a reset are dropped rather than cached.
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            releaseResources(data);
            return;
        }

        // Hold a reference to the old data so it doesn't get garbage collected.
        // We must protect it until the new data has been delivered.
        List<Contact> oldData = mData;
        // Cached even while stopped, so onStartLoading can hand it over at once later.
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mData);
        }

        // A cached result is delivered first, then a fresh load starts only if content changed or
        // nothing is cached.
        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }


    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<Contact> data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<Contact> data) {
        // For a simple List<> there is nothing to do.
    }
}
