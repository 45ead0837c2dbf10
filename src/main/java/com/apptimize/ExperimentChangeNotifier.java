/*
 * Tells every observer held by the dispatch's owner about one transition, passing the dispatch's
 * from, to and onOtherProcess values to each in iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ExperimentChangeNotifier extends Flags
{
	final TransitionDispatch outer;

	ExperimentChangeNotifier(TransitionDispatch outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		for (Iterator<StateListener> iterator = outer.owner.observers.iterator(); iterator.hasNext();) {
			final StateListener observer = iterator.next();
			observer.onTransition(outer.from, outer.to, outer.onOtherProcess);
		}
	}
}
