/*
 * Stand-in for DataDroid's Request (com.foxykeep.datadroid), which no registry serves: a request
 * type with its parameters, Parcelable, equal to another request of the same type and parameters.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Request implements Parcelable {

    private final int mRequestType;
    private final Bundle mParams;

    public Request(int requestType) {
        this(requestType, new Bundle());
    }

    private Request(int requestType, Bundle params) {
        mRequestType = requestType;
        mParams = params;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void put(String name, Parcelable value) {
        mParams.putParcelable(name, value);
    }

    public void put(String name, double value) {
        mParams.putDouble(name, value);
    }

    public void put(String name, int value) {
        mParams.putInt(name, value);
    }

    public void put(String name, long value) {
        mParams.putLong(name, value);
    }

    /**
     * Kept as a long array, so getLongArray reads back what was put.
     */
    public void put(String name, List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        mParams.putLongArray(name, array);
    }

    public long[] getLongArray(String name) {
        return mParams.getLongArray(name);
    }

    public Parcelable getParcelable(String name) {
        return mParams.getParcelable(name);
    }

    public double getDouble(String name) {
        return mParams.getDouble(name);
    }

    public int getInt(String name) {
        return mParams.getInt(name);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Request)) {
            return false;
        }
        Request that = (Request) other;
        if (mRequestType != that.mRequestType || !mParams.keySet().equals(that.mParams.keySet())) {
            return false;
        }
        for (String key : mParams.keySet()) {
            Object a = mParams.get(key);
            Object b = that.mParams.get(key);
            boolean same = (a instanceof long[] && b instanceof long[])
                    ? Arrays.equals((long[]) a, (long[]) b) : Objects.equals(a, b);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.keySet().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mParams);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in.readInt(), in.readBundle(Request.class.getClassLoader()));
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
