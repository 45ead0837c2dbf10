package com.apptimize;

class RunnableDelegate extends Flags
{
	final RunnableWrapper outer;

	RunnableDelegate(RunnableWrapper outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.runnable.run();
	}
}
