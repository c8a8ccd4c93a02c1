/*
 * Wraps a single int identifier that can travel in a Parcel. nextId hands out sequential values
 * from a process-wide counter, while the public and Parcel constructors accept any value. Equality
 * and hashCode depend only on that int, so two instances with equal values are interchangeable as
 * map keys.
 */
package com.lanvalor.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

public class UniqueId implements Parcelable {

    public static final Creator<UniqueId> CREATOR = new Creator<UniqueId>() {
        @Override
        public UniqueId createFromParcel(Parcel source) {
            return new UniqueId(source);
        }

        @Override
        public UniqueId[] newArray(int size) {
            return new UniqueId[size];
        }
    };
    /**
     * Shared across threads. After Integer.MAX_VALUE, getAndIncrement wraps to Integer.MIN_VALUE,
     * so ids repeat after 2^32 calls.
     */
    private static AtomicInteger counter = new AtomicInteger();
    private int value;

    public UniqueId(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UniqueId uniqueId = (UniqueId) o;

        return value == uniqueId.value;

    }

    @Override
    public int hashCode() {
        return Integer.valueOf(this.value).hashCode();
    }

    /**
     * Reads exactly the one int that writeToParcel writes, so the two must stay in step.
     */
    protected UniqueId(Parcel in) {
        this.value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    public static UniqueId nextId() {
        return new UniqueId(counter.getAndIncrement());
    }

}
