/*
 * A raw TreeSet that also holds the AppVisitor given to its constructor.
 */
package com.apptimize;

import java.util.TreeSet;

@SuppressWarnings("serial")
class OrderedBucket extends TreeSet{  final AppVisitor outer;
		OrderedBucket(final AppVisitor outer) {
			this.outer = outer;
		}}
