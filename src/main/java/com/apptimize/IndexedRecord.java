/*
 * A VariableState that also carries an optional integer index, read from and written to JSON under
 * keys from a string table built once at class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexedRecord extends VariableState{

private final Integer index;
static final String[] keys;

// Decodes the obfuscated key table
static
  {
	String[] encoded = { "", "", "", "", "", "", "" };
	String[] decoded = new String[encoded.length];
	// Each entry is rebuilt char by char, XORing with one of five masks picked by position modulo
	// 5, then interned.
	for (int entry = 0; entry < encoded.length; entry++) {
		char[] chars = encoded[entry].toCharArray();
		int position = 0;
		while (position < chars.length) {
			int mask;
			switch (position % 5) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 63;
					break;
				default:
					mask = 101;
					break;
			}
			chars[position] = (char) (chars[position] ^ mask);
			position++;
		}
		decoded[entry] = new String(chars).intern();
	}
	keys = decoded;
  }


public IndexedRecord(String name, Integer index, boolean persist,
		TargetingSpec spec, ActionList actionList) {
	
	  super(name, persist, spec, actionList);
	   this.index=index;
	  
}
static IndexedRecord fromJson(JSONObject json, TargetingSpec spec, ActionList actionList) throws JSONException {
	  
	  Integer index=json.isNull(keys[3])? null : json.getInt(keys[6]);
	  
	  // The persist flag comes from optBoolean, so a missing value reads as false; a missing name
	  // makes getString throw JSONException.
	  return new IndexedRecord(json.getString(keys[4]), index, json.optBoolean(keys[5]), spec, actionList);
	
}
@Override
public Integer getIndex() {
	
	return this.index;
}
@Override
protected void writeJson(JSONObject json) throws JSONException {
	super.writeJson(json);
	// A set index is written and, while ConfigRecord.guard is 0, the method returns; a null index
	// is written as an explicit JSON null rather than left out.
	if (this.index != null){
		json.put(keys[1], this.index);
		if (ConfigRecord.guard == 0) {
			return;
		}
	}
	json.put(keys[0], JSONObject.NULL);
	
}
@Override
public String getTypeName() {
	
	return keys[2];
}
	

}
