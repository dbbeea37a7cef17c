/*
 * Feeds a fixed, ordered list of WeatherDetailItem rows into a list-style view, each row an icon
 * plus an animated text switcher. getView inflates a row for a position and records its ViewHolder
 * in a per-position array. setWeather later walks the same positions and writes formatted values
 * straight into those recorded holders, so rows change in place without a data-set notification.
 * Values come from two periods: one for daily figures and one for more detailed readings.
 */
package com.branorix.pogoda.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.branorix.pogoda.model.Period;
import com.branorix.pogoda.utils.FontLoader;
import com.branorix.pogoda.utils.Format;
import com.branorix.pogoda.utils.ResProvider;
import com.branorix.pogoda.views.PogodaTextSwitcher;
import com.branorix.pogoda.views.WeatherDetailItem;

import pl.privozo.pogoda.R;

public class WeatherDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Typeface mTypeface;
    private Format mFormat;

    /**
     * Row order: position i always shows mItems[i], and mViewHolders has the same length so the
     * indexes line up.
     */
    private final WeatherDetailItem[] mItems;
    private final ViewHolder[] mViewHolders;
    /**
     * Passed to every PogodaTextSwitcher.setText call to choose whether a value change is
     * animated.
     */
    private final boolean mAnimateValuesChanges;

    public WeatherDetailAdapter(Context context, WeatherDetailItem[] detailItems, boolean animateWeatherChanges) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mAnimateValuesChanges = animateWeatherChanges;
        mTypeface = FontLoader.getTypeface(mContext, 2);
        mFormat = new Format(context);
        mItems = detailItems;
        mViewHolders = new ViewHolder[mItems.length];
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item object or id; everything a row needs is looked up by position in
        // mItems.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, with no parent and without reusing the passed view,
        // so the holder stored below always belongs to the most recent view built for that
        // position.
        View v = mInflater.inflate(R.layout.weather_detail_item, null);
        ImageView icon = (ImageView) v.findViewById(R.id.weather_detail_item_icon);

        PogodaTextSwitcher text = (PogodaTextSwitcher) v.findViewById(R.id.weather_detail_item_text);
        // Each switcher needs a factory for the text views it swaps; they all share the adapter's
        // typeface, color, shadow and pixel text size.
        text.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(mContext);
                textView.setShadowLayer(1, 1, 1, mContext.getResources().getColor(R.color.shadow_layer));

                textView.setTypeface(mTypeface);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(mContext.getResources().getColor(R.color.main_font_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.weather_detail_item_text_size));
                return textView;
            }
        });

        ViewHolder vh = new ViewHolder();
        vh.icon = icon;
        vh.text = text;
        v.setTag(vh);

        // Starts with the item's own icon; for WIND_DIR, setWeather later replaces it with one
        // that matches the direction.
        icon.setImageResource(mItems[i].getIcon());
        mViewHolders[i] = vh;
        return v;
    }

    public void setWeather(Period periodWithDailyWeather, Period periodWithDetailedWeather) {

        // Precondition: getView must have run for each position first, or mViewHolders[i] is null
        // and the call throws.
        for (int i = 0; i < mItems.length; i++) {
            ViewHolder vh = mViewHolders[i];
            switch (mItems[i]) {
            // Minimum and maximum temperature, sunrise and sunset come from the daily period;
            // wind, rainfall, snowfall, humidity and pressure come from the detailed one.
            case TEMP_MIN:
                vh.text.setText(mFormat.temperature(periodWithDailyWeather.getTempMin().floatValue()), mAnimateValuesChanges);
                break;
            case TEMP_MAX:
                vh.text.setText(mFormat.temperature(periodWithDailyWeather.getTempMax().floatValue()), mAnimateValuesChanges);
                break;
            case SUNRISE:
                vh.text.setText(periodWithDailyWeather.getSunrise(), mAnimateValuesChanges);
                break;
            case SUNSET:
                vh.text.setText(periodWithDailyWeather.getSunset(), mAnimateValuesChanges);
                break;
            case WIND_DIR:
                vh.text.setText(mFormat.windDirection(periodWithDetailedWeather.getWindDir()), mAnimateValuesChanges);
                vh.icon.setImageResource(ResProvider.windDirectionIcon(periodWithDetailedWeather.getWindDir()));
                break;
            case WIND_SPEED:
                vh.text.setText(mFormat.windSpeed(periodWithDetailedWeather.getWindSpeed().intValue()), mAnimateValuesChanges);
                break;
            case RAIN_FALL:
                vh.text.setText(mFormat.rainAmount(periodWithDetailedWeather.getRainFallAmount()), mAnimateValuesChanges);
                break;
            case SNOW_FALL:
                vh.text.setText(mFormat.snowAmount(periodWithDetailedWeather.getSnowFallAmount()), mAnimateValuesChanges);
                break;
            case HUMIDITY:
                vh.text.setText(mFormat.humidity(periodWithDetailedWeather.getHumidity()), mAnimateValuesChanges);
                break;
            case PRESSURE:
                vh.text.setText(mFormat.pressure(periodWithDetailedWeather.getPressure().intValue()), mAnimateValuesChanges);
                break;
            default:
                // Any item outside the ten handled cases stops the update with a RuntimeException.
                throw new RuntimeException(mItems[i].toString() + "is not supported");
            }
        }
    }

    public void setWeather(Period period) {
        // Uses one period for both the daily and the detailed values.
        setWeather(period, period);
    }

    public static class ViewHolder {
        public ImageView icon;
        public PogodaTextSwitcher text;
    }

}
