package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pager adapter that keeps one fragment per page and saves the state of pages that leave the
 * pager, like FragmentStatePagerAdapter, but keys fragments and states by getItemId(int) instead
 * of the position. After notifyDataSetChanged a page whose id is still present keeps its fragment
 * and saved state and only moves; a page whose id is gone is dropped together with its state.
 */
public abstract class NotRecreatingFragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private final Map<Object, Fragment> mFragments = new HashMap<Object, Fragment>();
    private final Map<Object, Fragment.SavedState> mSavedStates = new HashMap<Object, Fragment.SavedState>();

    private Fragment mCurrentPrimaryItem = null;

    public NotRecreatingFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Builds a new fragment for the page at the position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Key of the page at the position. Ids must be unique among the pages and implement equals and
     * hashCode. The default, the position itself, behaves like FragmentStatePagerAdapter.
     */
    public Object getItemId(int position) {
        return position;
    }

    /**
     * Returns the live fragment of the page at the position, or null when the pager holds none.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(getItemId(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // Saved states of pages whose id is gone are dropped before the pager rearranges its pages.
        mSavedStates.keySet().retainAll(getItemIds());
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object id = getItemId(position);
        Fragment fragment = mFragments.get(id);
        if (fragment != null) {
            return fragment;
        }

        fragment = getItem(position);
        final Fragment.SavedState savedState = mSavedStates.remove(id);
        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(id, fragment);
        getTransaction().add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After a data change the pager passes the page's old position, so the id is found from
        // the fragment itself.
        final Fragment fragment = (Fragment) object;
        final Object id = findItemId(fragment);
        if (id != null) {
            mFragments.remove(id);
            // Only a page that still exists keeps its state; a dropped page loses it.
            if (fragment.isAdded() && getItemIds().contains(id)) {
                mSavedStates.put(id, mFragmentManager.saveFragmentInstanceState(fragment));
            }
        }
        getTransaction().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Ids need not be parcelable, so states and fragments are saved under the positions their ids
     * have now; restoreState gives them the ids of those positions.
     */
    @Override
    public Parcelable saveState() {
        final Bundle state = new Bundle();
        final Fragment.SavedState[] savedStates = new Fragment.SavedState[getCount()];
        for (int i = 0; i < getCount(); i++) {
            final Object id = getItemId(i);
            savedStates[i] = mSavedStates.get(id);
            final Fragment fragment = mFragments.get(id);
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }
        state.putParcelableArray(KEY_STATES, savedStates);
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        final Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mFragments.clear();
        mSavedStates.clear();

        final Parcelable[] savedStates = bundle.getParcelableArray(KEY_STATES);
        for (int i = 0; savedStates != null && i < savedStates.length && i < getCount(); i++) {
            if (savedStates[i] != null) {
                mSavedStates.put(getItemId(i), (Fragment.SavedState) savedStates[i]);
            }
        }

        // The fragment manager has already recreated the saved pages' fragments; they are taken
        // back instead of being built again.
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
                final int position = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
                final Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null && position < getCount()) {
                    fragment.setMenuVisibility(false);
                    mFragments.put(getItemId(position), fragment);
                }
            }
        }
    }

    private FragmentTransaction getTransaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }

    private Set<Object> getItemIds() {
        final Set<Object> ids = new HashSet<Object>();
        for (int i = 0; i < getCount(); i++) {
            ids.add(getItemId(i));
        }
        return ids;
    }

    private Object findItemId(Fragment fragment) {
        for (Map.Entry<Object, Fragment> entry : mFragments.entrySet()) {
            if (entry.getValue() == fragment) {
                return entry.getKey();
            }
        }
        return null;
    }
}
