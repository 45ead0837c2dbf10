/*
 * Calls onReset on every observer of the dispatch's owner in iteration order; an observer that
 * throws stops the rest from being called.
 */
package com.apptimize;

import java.util.Iterator;

class StateChangeNotifier extends Flags
{
	final ResetDispatch outer;

	StateChangeNotifier(ResetDispatch outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		for (Iterator iterator = outer.owner.observers.iterator(); iterator.hasNext();) {
			final StateListener observer = (StateListener) iterator.next();
			observer.onReset();
		}
	}
}
