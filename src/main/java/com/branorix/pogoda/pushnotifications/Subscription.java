/*
 * Holds a subscription point and a region name, and serializes with Java serialization even though
 * Location is not Serializable. writeObject stores the default fields followed by latitude and
 * longitude, and readObject reads them back in the same order into a new Location with the network
 * provider. Only the two coordinates survive a round trip; other Location data such as accuracy or
 * time is dropped.
 */
package com.branorix.pogoda.pushnotifications;

import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Subscription implements Serializable {
    private static final long serialVersionUID = 1L;

    // Location is not Serializable; its coordinates are written in its place.
    private transient Location mLocation;
    private String mRegion;

    public Subscription(double latitude, double longitude, String region) {
        mLocation = new Location(LocationManager.NETWORK_PROVIDER);
        mLocation.setLatitude(latitude);
        mLocation.setLongitude(longitude);

        mRegion = region;
    }

    /**
     * The two doubles follow the default fields, latitude first; readObject must read them in this
     * same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeDouble(mLocation.getLatitude());
        out.writeDouble(mLocation.getLongitude());
    }

    /**
     * A rebuilt Location always uses the network provider, whatever provider the original had.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLocation = new Location(LocationManager.NETWORK_PROVIDER);
        mLocation.setLatitude(in.readDouble());
        mLocation.setLongitude(in.readDouble());
    }

    public Location getLocation() {
        return mLocation;
    }

    public String getRegion() {
        return mRegion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Subscription [");
        sb.append("location=");
        sb.append(getLocation());
        sb.append(", ");
        sb.append("region=");
        sb.append(getRegion());
        sb.append("]");
        return sb.toString();
    }
}
