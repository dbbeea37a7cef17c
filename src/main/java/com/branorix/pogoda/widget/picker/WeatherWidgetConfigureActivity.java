/*
 * Base activity for the screen the launcher opens when a weather widget is placed; subclasses only
 * choose the widget size. It hosts CityPickerFragment and uses the toolbar as the
 * ActionBarIconsManager, passing every interface call straight to it. Tapping the right OK icon
 * saves the chosen place, or the live-location choice, for the widget id. It then asks
 * BackendService to fetch weather data, redraws the widgets and schedules periodic updates.
 * Finally it returns RESULT_OK with the widget id.
 */
package com.branorix.pogoda.widget.picker;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.branorix.pogoda.ActionBarIconsManager;
import com.branorix.pogoda.BaseActivity;
import com.branorix.pogoda.PogodaPreferences;
import com.branorix.pogoda.model.Place;
import com.branorix.pogoda.server.BackendService;
import com.branorix.pogoda.widget.PogodaToolbar;
import com.branorix.pogoda.widget.WeatherWidgetAlarmReceiver;
import com.branorix.pogoda.widget.WeatherWidgetType;
import com.branorix.pogoda.widget.views.WidgetHelper;

import pl.privozo.pogoda.R;

public abstract class WeatherWidgetConfigureActivity extends BaseActivity implements ActionBarIconsManager {

    private static final String TAG = WeatherWidgetConfigureActivity.class.getSimpleName();
    private static final String CITY_PICKER_FRAGMENT_TAG = "city_picker_fragment_tag";

    /**
     * The toolbar; it is set in onCreate before the fragment is added, so the fragment's icon
     * calls always have a target.
     */
    private ActionBarIconsManager mActionBarIconsManager;
    private CityPickerFragment mCityPickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_widget_configure_activity);
        setupActionBar();
        setupFragment();
    }

    private void setupActionBar() {
        PogodaToolbar toolbar = (PogodaToolbar) findViewById(R.id.toolbar);
        mActionBarIconsManager = toolbar;
        toolbar.setListener(new PogodaToolbar.Listener() {
            @Override
            public void onRightBtnClick() {
                WeatherWidgetConfigureActivity.this.onRightActionClick();
            }

            @Override
            public void onLeftBtnClick() {
                WeatherWidgetConfigureActivity.this.onLeftActionClick();
            }

            @Override
            public void onRefreshBtnClick() {
                // nothing to do
            }
        });
        // Initial state: refresh hidden and OK shown as disabled; the back arrow is set last for
        // the left icon.
        setRefreshIconVisibility(false);
        setActionBarLeftIconDrawable(null);
        setActionBarRightIcon(R.drawable.ok_off);
        setActionBarLeftIcon(R.drawable.navi_back);
    }

    /**
     * After recreation the existing fragment is found again by its tag instead of a second one
     * being added.
     */
    private void setupFragment() {
        mCityPickerFragment = (CityPickerFragment) getSupportFragmentManager().findFragmentByTag(CITY_PICKER_FRAGMENT_TAG);
        if (mCityPickerFragment == null) {
            mCityPickerFragment = new CityPickerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mCityPickerFragment, CITY_PICKER_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Only passes the press to the fragment; the activity stays open even if the fragment does not
     * handle it.
     */
    public void onLeftActionClick() {
        mCityPickerFragment.onBackPressed();
    }

    /**
     * Closes the activity only when the fragment is missing or did not handle the press.
     */
    @Override
    public void onBackPressed() {
        if (mCityPickerFragment == null ||
                !mCityPickerFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * OK does nothing until a place is selected.
     */
    public void onRightActionClick() {
        Place place = mCityPickerFragment.getSelectedPlace();
        if (place != null) {
            updateWidget(place, mCityPickerFragment.isLiveLocationSelected());
        }
    }

    /**
     * The refresh interval and the widget's location are written to preferences before the fetch,
     * the redraw and the scheduling start.
     */
    private void updateWidget(Place place, boolean liveLocation) {
        mCityPickerFragment.onPlaceSelected();
        Intent intent = getIntent();
        // Assumes the launching intent has extras; without the widget id extra,
        // INVALID_APPWIDGET_ID is used.
        int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        PogodaPreferences prefs = new PogodaPreferences(this);
        if (!liveLocation) {
            prefs.setWidgetLocationId(getWidgetType(), appWidgetId, place.getId());
        } else {
            prefs.setWidgetLiveLocation(getWidgetType(), appWidgetId);
        }

        final Intent updateWidgetIntent = new Intent(this, BackendService.class);
        updateWidgetIntent.setAction(BackendService.ACTION_FETCH_WEATHER_DATA_AND_UPDATE_WIDGETS);
        startService(updateWidgetIntent);
        WidgetHelper.updateWidgets(this);
        WeatherWidgetAlarmReceiver.scheduleUpdates(this);

        // A widget configuration activity must return RESULT_OK with EXTRA_APPWIDGET_ID, or the
        // launcher does not keep the new widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void setActionBarLeftIcon(int resId) {
        mActionBarIconsManager.setActionBarLeftIcon(resId);
    }

    @Override
    public void setActionBarRightIcon(int resId) {
        mActionBarIconsManager.setActionBarRightIcon(resId);
    }

    @Override
    public void setActionBarLeftIconDrawable(Drawable drawable) {
        mActionBarIconsManager.setActionBarLeftIconDrawable(drawable);
    }

    @Override
    public void setActionBarRightIconDrawable(Drawable drawable) {
        mActionBarIconsManager.setActionBarRightIconDrawable(drawable);
    }

    @Override
    public void setActionBarRightIconClickable(boolean clickable) {
        mActionBarIconsManager.setActionBarRightIconClickable(clickable);
    }

    @Override
    public void setRefreshProgressBarVisibility(boolean visible) {
        mActionBarIconsManager.setRefreshProgressBarVisibility(visible);
    }

    @Override
    public void setRefreshIconVisibility(boolean visible) {
        mActionBarIconsManager.setRefreshIconVisibility(visible);
    }

    @Override
    public void setNameLabelVisibility(boolean visible) {
        mActionBarIconsManager.setNameLabelVisibility(visible);
    }

    @Override
    public void setNameLabelText(String text) {
        mActionBarIconsManager.setNameLabelText(text);
    }

    @Override
    public void setLogoVisibility(boolean visible) {
        mActionBarIconsManager.setLogoVisibility(visible);
    }

    @Override
    public View getRightIcon() {
        return mActionBarIconsManager.getRightIcon();
    }

    @Override
    public boolean isRefreshProgressBarShown() {
        return mActionBarIconsManager.isRefreshProgressBarShown();
    }

    /**
     * The size chosen here is part of the preference key under which the widget's location is
     * stored.
     */
    protected abstract WeatherWidgetType getWidgetType();
}
