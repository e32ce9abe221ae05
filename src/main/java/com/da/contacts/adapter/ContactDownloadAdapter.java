/*
 * Shows contacts in a RecyclerView and lets the user pick several of them through a contextual
 * action mode. A long click on a row toggles that contact and starts the mode through mDeleteMode.
 * While the mode runs, plain clicks toggle rows, and each change updates the mode's title and
 * tells the listener. Selection is kept in two places, the isSelected flag on each Contact and
 * selectedContacts, and every path changes both together. setContactList must run before a search
 * can filter, because it builds the ContactFilter whose results refill contactList in place.
 */
package com.da.contacts.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.da.contacts.OnListActionListener;
import com.da.contacts.R;
import com.da.contacts.model.Contact;
import com.da.contacts.utils.CircleTransform;
import com.da.contacts.view.ColorGenerator;
import com.da.contacts.view.RecyclerViewFastScroller;
import com.da.contacts.view.TextDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactDownloadAdapter extends RecyclerView.Adapter<ContactDownloadAdapter.ViewHolder> implements Filterable, RecyclerViewFastScroller.BubbleTextGetter
{
    /**
     * Gives the color of the round letter avatar for contacts without a photo, asked with the
     * contact's name.
     */
    ColorGenerator generator = ColorGenerator.MATERIAL;
    private Context context;
    /**
     * The list the rows show. setContactList and publishResults clear and refill this same object
     * and never replace it, so a list taken from getContactList sees later changes.
     */
    public List<Contact> contactList;
    /**
     * Holds selected contacts by object, using Contact's equals and hashCode, so a selection
     * outlives a filter that moves rows to other positions.
     */
    private Set<Contact> selectedContacts;
    /**
     * Set by a long click. Finished by onDestroyView, by removing the last selected contact, or by
     * a menu item.
     */
    public ActionMode actionMode;
    /**
     * True from onCreateActionMode until the mode ends or the delete item is picked. It decides
     * whether a click toggles a row and whether rows accept long clicks.
     */
    boolean isActionModeStarted;
    private AppCompatActivity activity;
    private OnListActionListener listener;
    /**
     * Null until setContactList first runs. getFilter returns it as it is.
     */
    private ContactFilter filter;

    public ContactDownloadAdapter(Context context, AppCompatActivity activity, OnListActionListener listener)
    {
        isActionModeStarted = false;
        selectedContacts = new HashSet<>();
        this.context = context;
        this.listener = listener;
        contactList = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_contact_download, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Check mark and background follow the Contact's flag, so a recycled view shows the right
        // state after each notifyDataSetChanged.
        holder.checked.setVisibility(contactList.get(position).isSelected() ? View.VISIBLE : View.GONE);
        holder.mView.setBackgroundColor(contactList.get(position).isSelected() ? holder.mView.getResources().getColor(R.color.colorPrimaryTrans) : holder.mView.getResources().getColor(R.color.white));
        // Outside the action mode a click does nothing. Inside it, a click toggles the contact in
        // both the flag and the set.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActionModeStarted) {
                    if (!contactList.get(position).isSelected()) {
                        selectedContacts.add(contactList.get(position));
                        contactList.get(position).setSelected(true);
                    } else {
                        selectedContacts.remove(contactList.get(position));
                        contactList.get(position).setSelected(false);
                    }

                    // The title counts the selected contacts, kept by contact and not by position
                    // so that filtering doesn't mix them up; it stays in step with the isSelected
                    // flags only while both are changed together.
                    actionMode.setTitle(selectedContacts.size() + " Selected");
                    listener.onSelect(holder.mView, position, selectedContacts.size());
                    // Removing the last selected contact ends the mode, and onDestroyActionMode
                    // clears and redraws. Otherwise the list is redrawn here so the check mark and
                    // background change. Example: one contact selected, click it, size becomes 0,
                    // the mode finishes.
                    if (selectedContacts.size() == 0) {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    } else
                        notifyDataSetChanged();

                }
            }
        });
        // While the mode runs, rows are not long clickable, so a second long press can't start
        // another action mode. onCreateActionMode rebinds every row so this takes effect.
        if (isActionModeStarted)
        {
            holder.mView.setLongClickable(false);
        }
        else
        {
            holder.mView.setLongClickable(true);
            holder.mView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    // A long press toggles in the same way as a click, so pressing an unselected
                    // row selects it before the mode starts.
                    if (!contactList.get(position).isSelected())
                    {
                        selectedContacts.add(contactList.get(position));
                        contactList.get(position).setSelected(true);
                    } else
                    {
                        selectedContacts.remove(contactList.get(position));
                        contactList.get(position).setSelected(false);
                    }

                    // startSupportActionMode runs onCreateActionMode, which sets
                    // isActionModeStarted and rebinds rows, before the title is set on the
                    // returned mode.
                    actionMode = activity.startSupportActionMode(mDeleteMode);

                    actionMode.setTitle(selectedContacts.size() + " Selected");
                    listener.onSelect(holder.mView, position, selectedContacts.size());


                    return true;
                }
            });
        }

        holder.name.setText(contactList.get(position).getName());
        holder.number.setText(contactList.get(position).getPhone());
        // A contact with a photo URI gets it cropped to a circle by Picasso. A null or empty URI
        // falls back to a round badge showing the name's first character.
        if (contactList.get(position).getImageUri() != null && contactList.get(position).getImageUri().length() != 0)
        {
            Picasso.with(holder.mView.getContext()).load(contactList.get(position).getImageUri()).transform(new CircleTransform()).into(holder.imageView);
        } else
        {
            String name = String.valueOf(contactList.get(position).getName().charAt(0));
            TextDrawable drawable = TextDrawable.builder().buildRound(name, generator.getColor(contactList.get(position).getName()));
            holder.imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public int getItemCount()
    {
        return contactList.size();
    }

    /**
     * For the host to call when its view goes away. Finishing the mode runs onDestroyActionMode,
     * which clears the selection and shows the action bar again.
     */
    public void onDestroyView()
    {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * The fast scroller's bubble shows the first character of the name at that position, for
     * example "A" for "Anna".
     */
    @Override
    public String getTextToShowInBubble(final int pos)
    {
        return String.valueOf(contactList.get(pos).getName().charAt(0));
    }

    public List<Contact> getContactList()
    {
        return contactList;
    }

    /**
     * Copies into the existing list instead of replacing it. The new filter is built over the list
     * passed in here, so later searches start from this full list even after an earlier search has
     * shrunk contactList.
     */
    public void setContactList(List<Contact> contactList)
    {
        this.contactList.clear();
        this.contactList.addAll(contactList);

        filter = new ContactFilter(contactList) {
            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults results) {

                // Search results replace the shown rows. The Contact objects are shared, so their
                // selection flags carry over into the filtered view.
                ContactDownloadAdapter.this.contactList.clear();
                ContactDownloadAdapter.this.contactList.addAll((ArrayList<Contact>) results.values);
                notifyDataSetChanged();
            }
        };
        notifyDataSetChanged();
    }

    /**
     * Walks the shown list, so selected contacts hidden by a filter are left out; the set's size
     * is only a capacity hint.
     */
    public List<String> getSelectedContactList()
    {
        List<String> selectedIds = new ArrayList<>(selectedContacts.size());
        if (contactList != null)
            for (int i = 0; i < contactList.size(); i++)
            {
                if (contactList.get(i).isSelected())
                    selectedIds.add(contactList.get(i).getContactId());
            }
        return selectedIds;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final ImageView checked, imageView;
        public final View row;
        public final TextView name, number;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            checked = (ImageView) view.findViewById(R.id.checked);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            row = view.findViewById(R.id.row);
            name = (TextView) view.findViewById(R.id.title);
            number = (TextView) view.findViewById(R.id.content);

        }
    }

    /**
     * Drives the contextual bar. It turns the action mode on and off for the adapter, hosts the
     * search box, and clears the selection when the mode ends.
     */
    private ActionMode.Callback mDeleteMode = new ActionMode.Callback()
    {


        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Inflate a menu resource providing context menu items
            isActionModeStarted = true;
            notifyDataSetChanged();
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            // The mode's own bar replaces the support action bar while it runs.
            // onDestroyActionMode shows the action bar again.
            activity.getSupportActionBar().hide();

            SearchManager searchManager =
                    (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setQueryHint("Search");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every change to the search text refilters. If setContactList has not run
                    // yet, getFilter is null and typing does nothing.
                    if (getFilter() != null)
                        getFilter().filter(newText);
                    return false;
                }
            });


            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                // Clears every selection flag and the set, redraws, and ends the mode. mode.finish
                // also runs onDestroyActionMode, which repeats the clearing on the already empty
                // set.
                case R.id.item_delete:
                    for (Contact contact : selectedContacts)
                    {
                        contact.setSelected(false);
                    }
                    selectedContacts.clear();
                    notifyDataSetChanged();
                    mode.finish(); // Action picked, so close the CAB
                    isActionModeStarted = false;
                    break;
                // Any other item only ends the mode, and onDestroyActionMode then drops the
                // selection.
                default:
                    mode.finish(); // Action picked, so close the CAB
                    break;
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Resets the flags and the set together so they stay in step. The listener then gets
            // null, 0, 0 to mark that nothing is selected.
            isActionModeStarted = false;
            for (Contact contact : selectedContacts)
            {
                contact.setSelected(false);
            }
            selectedContacts.clear();
            notifyDataSetChanged();
            activity.getSupportActionBar().show();
            listener.onSelect(null, 0, 0);
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
