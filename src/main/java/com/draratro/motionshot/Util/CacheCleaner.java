/*
 * Deletes the contents of the app's external cache directory on a background thread, keeping a
 * top-level file named splash.jpg. startCleaning stores the context and then starts the thread;
 * the plain start() throws, so run always has a context.
 */
package com.draratro.motionshot.Util;

import android.content.Context;

import java.io.File;

public final class CacheCleaner extends Thread {

	private Context context;

	private boolean stopped = false;

	public final void startCleaning(final Context context) {
		this.context = context;
		super.start();
	}

	@Override
	public final void run() {
		final File dir = StorageUtils.getExternalCacheDir(context);
		if (dir != null && dir.isDirectory()) {
			final String[] children = dir.list();
			if (children != null) {
				// Each top-level entry is deleted depth-first; a failed deletion only abandons
				// that entry's own subtree.
				for (int i = 0; i < children.length && !stopped; i++) {
					final File target = new File(dir, children[i]);
					if (target.getName().equals("splash.jpg")) {
						continue;
					}
					deleteRecursively(target);
				}
			}
		}
	}

	/**
	 * Deletes children before their directory, because File.delete fails on a non-empty directory;
	 * returns false at the first failure or once stopped.
	 */
	private boolean deleteRecursively(final File target) {
		if (stopped) return false;
		if (target != null && target.isDirectory()) {
			final String[] children = target.list();
			if (children != null) {
				for (int i = 0; i < children.length && !stopped; i++) {
					if (!deleteRecursively(new File(target, children[i]))) {
						return false;
					}
				}
			}
		}
		if (target != null) {
			return target.delete();
		}
		return false;
	}

	@Override
	public final void start() {
		throw new IllegalArgumentException(
				"use Thread.start(Context) method.");
	}
}
