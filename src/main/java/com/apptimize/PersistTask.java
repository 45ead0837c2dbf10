package com.apptimize;

final class PersistTask extends Flags
{
	final SdkContext env;
	final Persister persister;

	PersistTask(SdkContext env, Persister persister) {
		this.env = env;
		this.persister = persister;
	}

	@Override
	public void run() {
		if (env.getConfig().isEnabled()) {
			persister.persist();
		}
	}
}
