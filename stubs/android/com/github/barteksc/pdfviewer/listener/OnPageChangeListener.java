package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer's page-change callback; pages count from 0. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
