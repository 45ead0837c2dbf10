package com.apptimize;

import java.util.TreeSet;

@SuppressWarnings("serial")
class OrderedBucket extends TreeSet{  final BucketHolder outer;
		OrderedBucket(final BucketHolder outer) {
			this.outer = outer;
		}}
