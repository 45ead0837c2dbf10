/*
 * Saves all persisted state through the PersistentStore, but only if the environment's storage
 * reports itself enabled when run() executes.
 */
package com.apptimize;

final class PersistTask extends Flags
{
	final SdkContext env;
	final PersistentStore persister;

	PersistTask(SdkContext env, PersistentStore persister) {
		this.env = env;
		this.persister = persister;
	}

	@Override
	public void run() {
		if (env.getStorage().isEnabled()) {
			persister.saveAll();
		}
	}
}
