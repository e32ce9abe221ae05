/*
 * Matches contacts against search text for a Filter, always starting from its own copy of the list
 * it was built with, so each search begins from the full set. Subclasses supply publishResults to
 * show the matches.
 */
package com.da.contacts.adapter;

import android.widget.Filter;

import com.da.contacts.model.Contact;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ContactFilter extends Filter {
    private final List<Contact> originalList;

    public ContactFilter(final List<Contact> originalList) {
        // The copy keeps the search base fixed even if the caller later changes the list it passed
        // in.
        this.originalList = new LinkedList<>(originalList);
    }

    @Override
    protected FilterResults performFiltering(final CharSequence constraint) {
        final List<Contact> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();
        // Empty text returns every contact.
        if (constraint.length() == 0) {
            filteredList.addAll(originalList);
        } else {
            // Names are compared lower-cased and phones as they are, so "AN " matches "Anna" and
            // "555" matches any number containing those digits.
            final String filterPattern = constraint.toString().toLowerCase().trim();
            for (final Contact contact : originalList) {
                if (contact.getName().toLowerCase().contains(filterPattern)
                        || contact.getPhone().contains(filterPattern)) {
                    filteredList.add(contact);
                }
            }
        }
        // Each pass fills a list of its own, so a later pass can't change results still waiting
        // to be published.
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }
}
