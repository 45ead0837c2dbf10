/*
 * Holds a list of Assignment entries and converts it to and from a JSON array whose elements are
 * inner arrays parsed and written by Assignment.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PropertyList {
    private List<Assignment> items;

    private PropertyList(List<Assignment> items)
    {
        this.items = items;
    }

    public static PropertyList empty()
    {
        return new PropertyList(new ArrayList<Assignment>());
    }

    public static PropertyList fromJson(JSONArray json) throws JSONException
    {
        // ConfigRecord.controlFlag is read once; when it is zero every element is converted,
        // otherwise the loop stops after the first one.
        int flag = ConfigRecord.controlFlag;
        List<Assignment> items = new ArrayList<>();

        // An empty JSON array gives an empty list, the same as empty().
        for (int i = 0; i != json.length(); i++)
        {
            items.add(Assignment.fromJson(json.getJSONArray(i)));
            if (flag != 0)
            {
                break;
            }
        }

        return new PropertyList(items);
    }

    public JSONArray toJson()
    {
        int flag = ConfigRecord.controlFlag;
        JSONArray json = new JSONArray();

        for (Assignment item : items)
        {
            json.put(item.toJson());
            if (flag != 0)
            {
                break;
            }
        }

        return json;
    }

    public List<Assignment> getItems()
    {
        // The list itself is returned, so changes a caller makes to it change what toJson later
        // writes.
        return items;
    }
}
