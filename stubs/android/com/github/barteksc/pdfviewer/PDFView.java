package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.InputStream;

/**
 * Stand-in for the PDF viewer, a renderer on native pdfium that can't run on the JVM. It draws no
 * pages: load() reads the document off the main thread and counts its pages with iText, then
 * reports page 0 of that count on the main looper, as the viewer does when loading finishes. A
 * stream that is null or no PDF is logged and shows nothing.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public void fitToWidth() {
    }

    // Nothing turns the page here, so the first page is always the current one.
    public int getCurrentPage() {
        return 0;
    }

    public class Configurator {
        private final InputStream stream;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * This stub ignores the flag, unlike the viewer, which turns swiping on or off by it.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    PdfReader reader = new PdfReader(stream);
                    final int pageCount = reader.getNumberOfPages();
                    reader.close();
                    handler.post(() -> {
                        if (onPageChangeListener != null) {
                            onPageChangeListener.onPageChanged(0, pageCount);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Cannot load the PDF", e);
                }
            }).start();
        }
    }
}
