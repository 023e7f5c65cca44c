/*
 * Presents a string list and filters it by case-insensitive substring match. The filter is created
 * on the first getFilter call and snapshots the list then; each filtering pass searches that
 * snapshot, and publishResults refills the adapter's list with the matches, so filtering never
 * narrows an earlier result further.
 */
package de.miritec.wws1;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilteredArrayAdapter extends ArrayAdapter<String> {
    private Filter filter;

    private List<String> objects;
    private Context context;

    public FilteredArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        // objects is the same list handed to ArrayAdapter, so clear and add in publishResults
        // change it, and getCount and getItem follow.
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int i) {
        return objects.get(i);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created lazily once; items added after this call are missing from its snapshot.
            filter = new AppFilter<String>(objects);
        }
        return filter;
    }

    private class AppFilter<T> extends Filter {

        private ArrayList<T> sourceObjects = new ArrayList<T>();

        public AppFilter(List<T> objects) {
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @SuppressWarnings("unchecked")
		@Override
        protected FilterResults performFiltering(CharSequence chars) {
            String filterSeq = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // "Ber" becomes "ber" and keeps "Berlin" and "Oberhausen"; an empty query returns the
            // whole snapshot.
            if (!filterSeq.isEmpty()) {
                ArrayList<T> filter = new ArrayList<T>();

                for (T object : sourceObjects) {
                    // the filtering itself:
                    if (object.toString().toLowerCase().contains(filterSeq))
                        filter.add(object);
                }
                result.count = filter.size();
                result.values = filter;
            } else {
                // add all objects
                synchronized (this) {
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence chars, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.

            ArrayList<T> filtered = (ArrayList<T>) results.values;
            notifyDataSetChanged();
            // Clearing leaves the snapshot intact because it is a separate list, even when
            // results.values is that snapshot.
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                add((String) filtered.get(i));
            notifyDataSetChanged();
        }
    }
}
