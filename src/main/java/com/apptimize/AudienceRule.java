/*
 * Represents one named audience rule. fromJson builds it from a JSON object, toJson writes it
 * back, and evaluate decides whether a targeting environment matches. Evaluation first looks up a
 * flag value under the rule's name, which evaluateFlag maps through three stored booleans;
 * otherwise every Condition child must evaluate true. As a Node, it hands itself to a Visitor but
 * reports no children, so its Conditions are reached only through getRules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudienceRule implements Node {

	  private String name;
	    private List<Condition> children;
	    private boolean matchOnTrue;
	    private boolean matchOnFalse;
	    private boolean defaultValue;
	    /**
	     * The list is copied before being wrapped, so later changes to the caller's list do not
	     * reach the rule.
	     */
	    private AudienceRule(String name, List<Condition> children, boolean matchOnTrue, boolean matchOnFalse, boolean defaultValue) {
	        super();
	        this.name = name;
	        this.children = Collections.unmodifiableList(new ArrayList<Condition>(children));
	        this.matchOnTrue = matchOnTrue;
	        this.matchOnFalse = matchOnFalse;
	        this.defaultValue = defaultValue;
	    }
	    /**
	     * Builds a rule from its JSON form.
	     */
	    public static AudienceRule fromJson(JSONObject jsonRuleBase, SdkContext context) throws JSONException {

	        // When this flag is nonzero, the loop below stops after parsing the first child.
	        final int breakFlag = LoopControl.breakFlag;

	        String name = jsonRuleBase.optString(strings[1]);

	        // A missing or empty name falls back to a fixed name from the table.
	        if (name == null || name.equals("")) {

	            name = strings[5];

	        }

	        List<Condition> children = new ArrayList<Condition>();

	        final JSONArray childrenJson = jsonRuleBase.optJSONArray(strings[3]);

	        // A missing key, or a value that is not an array, gives zero children.
	        final int numChildren = childrenJson != null?childrenJson.length():0;

	        for (int i = 0; i < numChildren; i++) {

	            // A child that is not a JSON object throws JSONException and fails the whole
	            // parse.
	            children.add(Condition.fromJson(childrenJson.getJSONObject(i), context));

	            if (breakFlag != 0) {
	                break;
	            }
	        }

	        boolean matchOnTrue = jsonRuleBase.optBoolean(strings[4], false);

	        boolean matchOnFalse = jsonRuleBase.optBoolean(strings[0], false);

	        boolean defaultValue = jsonRuleBase.optBoolean(strings[2], false);

	        return new AudienceRule(name, children, matchOnTrue, matchOnFalse, defaultValue);
	    }
	    public JSONObject toJson() throws JSONException {

	        final JSONObject jsonRuleBase = new JSONObject();

	        jsonRuleBase.put(strings[6], this.name);

	        jsonRuleBase.put(strings[9], Condition.toJsonArray(this.children));

	        jsonRuleBase.put(strings[8], this.matchOnTrue);

	        jsonRuleBase.put(strings[7], this.matchOnFalse);

	        jsonRuleBase.put(strings[10], this.defaultValue);

	        return jsonRuleBase;
	    }
	    /**
	     * Null gives defaultValue, true gives matchOnTrue and false gives matchOnFalse; for
	     * example, with matchOnFalse set, a false flag yields true.
	     */
	    public boolean evaluateFlag(Boolean onOff) {
	        if (onOff == null) {
	            return defaultValue;
	        } else {
	            return onOff ? matchOnTrue : this.matchOnFalse;
	        }
	    }
	    public Boolean evaluate(TargetingEnvironment environment, Map<String, Boolean> flagValues) {

	        final int breakFlag = LoopControl.breakFlag;

	        // containsKey separates an absent name, which skips this step, from a name mapped to
	        // null, which is judged by defaultValue.
	        if (flagValues.containsKey(this.getName())) {

	            final Boolean onOff = flagValues.get(this.getName());

	            if (this.evaluateFlag(onOff)) {

	                // Returns the flag value itself, not true: a false flag accepted through
	                // matchOnFalse returns false, and a null flag accepted through defaultValue
	                // returns null.
	                return onOff;
	            }

	        }

	        for (final Condition node : this.children) {

	            final Boolean matchedNode = node.evaluate(environment);

	            // The first false or null child result is returned as it is; only when all
	            // children are true, or there are none, does the method return true.
	            if (matchedNode == null || !matchedNode) {

	                return matchedNode;
	            }

	            if (breakFlag != 0) {
	                break;
	            }
	        }

	        return true;
	    }
	    public String getName() {
	        return  this.name;
	    }

	    public List<Condition> getRules() {
	        return Collections.unmodifiableList(children);
	    }

		@Override
		public boolean accept(Visitor v) {
			return v.visit(this);
		}

		@Override
		public List<Node> getChildren() {
			// No children are reported, so a visitor walking Nodes stops at this rule.
			return Collections.emptyList();
		}

		private static final String[] strings;

		static {
			final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
			strings = new String[encoded.length];
			for (int i = 0; i < encoded.length; i++) {
				strings[i] = decode(encoded[i]);
			}
		}

		// XOR-decodes an embedded string with a repeating five-value key
		private static String decode(final String encoded) {
			final char[] chars = encoded.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 111;
						break;
					case 1:
						key = 8;
						break;
					case 2:
						key = 25;
						break;
					case 3:
						key = 26;
						break;
					default:
						key = 54;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}

	}
