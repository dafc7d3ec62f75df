/*
 * Passes the stored string to the progress view's loadFromFile and then invalidates the view so
 * that it redraws.
 */
package com.draratro.motionshot.record;

final class SetProgressTextTask implements Runnable {
    private AnalyzeProgressView view;
    private final String text;

    SetProgressTextTask(AnalyzeProgressView analyzeProgressView, String text) {
        this.view = analyzeProgressView;
        this.text = text;
    }

    @Override
    public final void run() {
        this.view.loadFromFile(this.text);
        this.view.invalidate();
    }
}
