// Stand-in for the maker's monitor event: a parcel that carries the time the event was built.
package com.ixtavio.cmn.biz.monitor;

import android.os.Parcel;
import android.os.Parcelable;

public class MonitorEvent implements Parcelable {
    private final long time;

    private MonitorEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    public static final Creator<MonitorEvent> CREATOR = new Creator<MonitorEvent>() {
        @Override
        public MonitorEvent createFromParcel(Parcel source) {
            return new MonitorEvent(source.readLong());
        }

        @Override
        public MonitorEvent[] newArray(int size) {
            return new MonitorEvent[size];
        }
    };

    public static class Builder {
        public MonitorEvent build() {
            return new MonitorEvent(System.currentTimeMillis());
        }
    }
}
