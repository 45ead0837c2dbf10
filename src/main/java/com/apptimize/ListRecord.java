/*
 * A ConfigRecord holding one ListItem; its JSON form and its item collection both come from that
 * item alone, and its type name is built once at class load.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

 public class ListRecord extends ConfigRecord{
   private final ListItem item;
   static final String typeName;
   
   // Decodes the obfuscated type name
   static
   {
     // Each char is XORed with one of five masks chosen by position modulo 5, and the result is
     // interned.
     char[] chars = "".toCharArray();
     int position = 0;
     while (position < chars.length) {
       int mask;
       switch (position % 5) {
         case 0:
           mask = 5;
           break;
         case 1:
           mask = 44;
           break;
         case 2:
           mask = 88;
           break;
         case 3:
           mask = 42;
           break;
         default:
           mask = 112;
           break;
       }
       chars[position] = (char) (chars[position] ^ mask);
       position++;
     }
     typeName = new String(chars).intern();
   }
   
   public ListRecord(ListItem item, TargetingSpec spec, ActionList list){
     super(spec, list);
     this.item=item;
   }
   
   public ListItem getItem(){
    return this.item;
   }
   
   @Override
   protected void writeJson(JSONObject json) throws JSONException
   {
     // Only the item's fields are written; the superclass writeJson is not called here.
     item.writeTo(json);
   }
   
   @Override
   public String getTypeName()
   {
     return typeName;
   }
   
   @Override
   public void collectItems(List<ListItem> items)
   {
     // Appends the one item to the caller's list, leaving any earlier entries in place.
     items.add(item);
   }
 }
