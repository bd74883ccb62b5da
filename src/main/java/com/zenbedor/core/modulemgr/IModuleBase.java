package com.zenbedor.core.modulemgr;

/** A module that ModMgr creates once, inits, and may release. */
public interface IModuleBase {
	void init();

	void release();
}
