package com.br.daldatia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.br.daldatia.ferramentas.DaldatiaUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class SearchableListAdapter.
 */
public class SearchableListAdapter extends ArrayAdapter {
    /**
     * The items shown by the adapter.
     */
    private List<String> items;
    
    /**
     * The texts matched against the query, one per item.
     */
    private List<String> searchTexts;

    /**
     * The one filter, made on the first request over all the items.
     */
    private SearchFilter filter;

    /**
     * Constructor with the searchable texts of the data.
     *
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     * @param searchTexts the texts matched against the query
     */
    public SearchableListAdapter(Context context, int textViewResourceId,
                                 List<String> items, List<String> searchTexts) {
        // The same list is given to ArrayAdapter and kept here. publishResults edits it in place,
        // so the caller's list changes with every filter run.
        super(context, textViewResourceId, items);
        this.items = items;
        // searchTexts must stay index-aligned with items: entry i is the text searched for item i.
        // It needs at least as many entries as the items the filter snapshots.
        this.searchTexts = searchTexts;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever filtering drops items.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        // The filter is made once, over a snapshot of all the items, so its indices stay aligned
        // with searchTexts and a later search can widen again.
        if (filter == null)
            filter = new SearchFilter(this, items, searchTexts);
        return filter;
    }

    /**
     * The Class SearchFilter.
     */
    class SearchFilter extends Filter {

        /**
         * The adapter.
         */
        SearchableListAdapter adapter;
        
        /**
         * A copy of the items.
         */
        List<String> items;
        
        /**
         * The items matching the last query.
         */
        List<String> filtered;

        /**
         * The texts matched against the query, one per item.
         */
        List<String> texts;

        /**
         * Instantiates a new search filter.
         *
         * @param adapter the adapter
         * @param items the items
         * @param texts the texts matched against the query
         */
        public SearchFilter(SearchableListAdapter adapter, List<String> items, List<String> texts) {
            this.adapter = adapter;
            // This copy keeps the searched set intact when publishResults clears the adapter's
            // list.
            this.items = new LinkedList<String>(items);
            this.filtered = new ArrayList<String>();
            this.texts = texts;
        }

        /* (non-Javadoc)
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // filtered is reused across runs, so it is emptied first to stop results piling up.
            filtered.clear();
            
            FilterResults results = new FilterResults();
            
			// A null or empty query shows every snapshot item.
			if (constraint == null || constraint.length() == 0) {
	           	 filtered.addAll(items);
	        }
            else {
	            // The query is lowercased before trimming, so one of only spaces trims to "" and
	            // matches every text. For example, "  Maria " becomes "maria" before accent
	            // removal and matches "Ana Maria".
	            String filterPattern = constraint.toString().toLowerCase().trim();
	    		filterPattern = DaldatiaUtils.removeAccents(filterPattern);
	            for (int i = 0; i < items.size(); i++) {
	
					String item = texts.get(i);
	                if (item.toLowerCase().contains(filterPattern))
	                	filtered.add(items.get(i));
	            }
            }
            
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        /* (non-Javadoc)
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread after performFiltering ran on a worker thread. The shown
            // list is replaced in place, then the view is told to redraw.
            this.adapter.items.clear();
            this.adapter.items.addAll((List<String>) results.values);
            
            this.adapter.notifyDataSetChanged();
        }
    }
}
