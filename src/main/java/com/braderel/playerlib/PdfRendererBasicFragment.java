package com.braderel.playerlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF named by the "filename" argument, its pages one under the other, rendered with
 * android.graphics.pdf.PdfRenderer. The touches on the pages go to the TouchListener.
 */
public class PdfRendererBasicFragment extends Fragment {

    private static final String LOG_TAG = PdfRendererBasicFragment.class.getSimpleName();

    public interface TouchListener {
        void onTouchEvent(MotionEvent ev);
    }

    private TouchListener mTouchListener;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private LinearLayout mPagesLayout;

    public void setZoomTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Color.BLACK);
        mPagesLayout = new LinearLayout(inflater.getContext());
        mPagesLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mPagesLayout);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchListener != null)
                    mTouchListener.onTouchEvent(event);
                // The scroll view still scrolls the pages
                return false;
            }
        });
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            openRenderer();
            showPages();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot open the PDF: " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        closeRenderer();
        super.onStop();
    }

    private void openRenderer() throws IOException {
        File file = new File(getArguments().getString("filename"));
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    private void showPages() {
        mPagesLayout.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < mPdfRenderer.getPageCount(); i++) {
            PdfRenderer.Page page = mPdfRenderer.openPage(i);
            // The page keeps its aspect over the width of the screen
            int height = width * page.getHeight() / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();

            ImageView pageView = new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            pageView.setImageBitmap(bitmap);
            mPagesLayout.addView(pageView);
        }
    }

    private void closeRenderer() {
        try {
            if (mPdfRenderer != null)
                mPdfRenderer.close();
            if (mFileDescriptor != null)
                mFileDescriptor.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot close the PDF: " + e.getMessage());
        }
        mPdfRenderer = null;
        mFileDescriptor = null;
    }
}
