// Stand-in for React Native's JavaOnlyArray: a WritableArray kept in Java, which holds its values.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> mBackingList = new ArrayList<>();

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mBackingList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mBackingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mBackingList.get(index);
    }

    /** Nested maps and arrays come back as HashMaps and ArrayLists. */
    @Override
    public ArrayList<Object> toArrayList() {
        // Nested values are converted here, unlike React Native's JavaOnlyArray, whose toArrayList
        // copies only the top-level list and leaves nested maps and arrays as they are.
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mBackingList) {
            result.add(toJava(value));
        }
        return result;
    }

    @Override
    public void pushString(String value) {
        mBackingList.add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mBackingList.add(map);
    }

    @Override
    public String toString() {
        return mBackingList.toString();
    }
}
