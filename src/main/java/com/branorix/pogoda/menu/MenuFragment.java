/*
 * Shows the menu list in a fragment and sends item clicks to a listener that the host supplies.
 * The listener may be given before or after the view exists. It is kept in a field and applied in
 * setContent, which runs from onActivityCreated after the layout has been inflated. It is also
 * applied at once if the list already exists.
 */
package com.branorix.pogoda.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.privozo.pogoda.R;

public class MenuFragment extends Fragment {

    private static final int ANIM_DURATION = 700;
    private ListView list;
    private View mView;
    private AdapterView.OnItemClickListener menuListener;
    private static final String TAG = MenuFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.menu_fragment, null);
        return mView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContent();
    }

    public void setContent() {
        // Needs the view built in onCreateView, because getView() returns null before then.
        list = (ListView) getView().findViewById(R.id.menu_list);
        // The listener may still be null here if the host has not set it yet;
        // setOnItemClickListener applies it later.
        list.setOnItemClickListener(menuListener);
        MenuListAdapter menuAdapter = new MenuListAdapter(getActivity());
        list.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener menuListener) {
        this.menuListener = menuListener;
        // Before setContent has run there is no list, so the listener is only stored.
        if (list != null) {
            list.setOnItemClickListener(menuListener);
        }
    }
}
