/*
 * Stores values of any type under Integer keys and reads them back through typed getters. On a
 * missing key or a wrong type, the getters log and fall back to 0, false, "" or null instead of
 * throwing. The same HashMap is what gets parceled: writeToParcel writes it with writeMap, and
 * CREATOR rebuilds a new instance from readHashMap, so nested MapEntity values travel inside the
 * map. Java serialization also covers the map, so every stored value must itself be serializable
 * for it to succeed.
 */
package com.renleria.dev.framework.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.renleria.dev.framework.util.Loger;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The SparseArray lint hint is suppressed because the map is passed to Parcel.writeMap and read
 * back by readHashMap, both of which work with Map types.
 */
@SuppressLint("UseSparseArrays")
public class MapEntity implements Parcelable, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static final Parcelable.Creator<MapEntity> CREATOR = new Parcelable.Creator<MapEntity>()
    {
        public MapEntity createFromParcel(Parcel source)
        {
            MapEntity mapEntity = new MapEntity();
            // Passing the MapEntity class loader lets readHashMap recreate nested MapEntity values
            // written by writeToParcel.
            mapEntity.map = source.readHashMap(MapEntity.class.getClassLoader());
            return mapEntity;
        }
        
        public MapEntity[] newArray(int size)
        {
            return new MapEntity[size];
        }
    };
    
    private HashMap<Integer, Object> map = new HashMap<Integer, Object>();
    
    public void setValue(Integer key, Object value)
    {
        // setValue never stores null, and passing null also does not remove an earlier value under
        // the same key.
        if (value != null)
        {
            map.put(key, value);
        }
    }
    
    public Object getValue(Integer key)
    {
        return map.get(key);
    }
    
    public boolean isEmpty()
    {
        return map.isEmpty();
    }
    
    public void clear()
    {
        map.clear();
    }
    
    public boolean containsKey(Integer key)
    {
        return map.containsKey(key);
    }
    
    public String getString(Integer key)
    {
        String value = "";
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key." + key);
        }
        else
        {
            // The value's toString is trimmed, so the number 5 becomes "5" and "  a " becomes "a".
            // A missing key only logs and returns "".
            value = map.get(key).toString().trim();
        }
        
        return value;
    }
    
    /**
     * A missing key is logged and returns 0, as does an unparseable value. getDouble and getFloat
     * behave the same way.
     */
    public int getInt(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
            return 0;
        }
        
        int result = 0;
        try
        {
            // Unlike getString, the text is not trimmed here. " 42" and "3.5" both fail to parse
            // and give 0, while "42" gives 42.
            result = Integer.valueOf(map.get(key).toString());
        }
        catch (NumberFormatException nfex)
        {
            Loger.e("NumberFormatException key = " + key + " value = " + map.get(key).toString());
        }
        
        return result;
    }
    
    public double getDouble(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
            return 0;
        }
        
        double result = 0;
        try
        {
            // Accepts any text Double.valueOf parses, so "3", "3.5" and "1e3" all work here, where
            // getInt would return 0 for the last two.
            result = Double.valueOf(map.get(key).toString());
        }
        catch (NumberFormatException nfex)
        {
            Loger.e("NumberFormatException key = " + key + " value = " + map.get(key).toString());
        }
        return result;
    }
    
    public float getFloat(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
            return 0;
        }
        
        float result = 0;
        try
        {
            result = Float.valueOf(map.get(key).toString());
        }
        catch (NumberFormatException nfex)
        {
            Loger.e("NumberFormatException key = " + key + " value = " + map.get(key).toString());
        }
        return result;
    }
    
    public boolean getBool(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
            return false;
        }
        
        boolean result = false;
        try
        {
            // A value of another type returns false.
            result = (Boolean) map.get(key);
        }
        catch (ClassCastException ccex)
        {
            Loger.e("MapEntity: ClassCastException.");
        }
        return result;
    }
    
    public Date getDate(Integer key)
    {
        // Unlike the numeric getters, a missing key does not return early: map.get yields null,
        // casting null succeeds, and null is returned. getList, getMapList and getMapEntity do the
        // same.
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
        }
        
        Date date = null;
        try
        {
            date = (Date) map.get(key);
        }
        catch (ClassCastException ccex)
        {
            Loger.e("MapEntity: ClassCastException.");
        }
        
        return date;
    }
    
    public List<String> getList(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
        }
        
        List<String> list = null;
        try
        {
            // The cast checks only that the value is a List. Element types are not checked, so a
            // list of other objects is returned and fails only when an element is used as a
            // String.
            list = (List<String>) map.get(key);
        }
        catch (ClassCastException ccex)
        {
            Loger.e("MapEntity: ClassCastException.");
        }
        
        return list;
    }
    
    public List<MapEntity> getMapList(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
        }
        
        List<MapEntity> list = null;
        try
        {
            // As in getList, only the List type is checked here, not whether its elements are
            // MapEntity instances.
            list = (List<MapEntity>) map.get(key);
        }
        catch (ClassCastException ccex)
        {
            Loger.e("MapEntity: ClassCastException.");
        }
        
        return list;
    }
    
    public MapEntity getMapEntity(Integer key)
    {
        if (!map.containsKey(key))
        {
            Loger.e("MapEntity: No such key.");
        }
        
        MapEntity entity = null;
        try
        {
            entity = (MapEntity) map.get(key);
        }
        catch (ClassCastException ccex)
        {
            Loger.e("MapEntity: ClassCastException.");
        }
        
        return entity;
    }
    
    public int describeContents()
    {
        // Zero signals that the parceled contents hold no file descriptors.
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the map is written; CREATOR reads it back with readHashMap in the same form, so any
        // field added later would need both sides changed.
        dest.writeMap(map);
    }
}
