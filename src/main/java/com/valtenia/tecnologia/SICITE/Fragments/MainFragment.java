package com.valtenia.tecnologia.SICITE.Fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.valtenia.tecnologia.SICITE.R;

/**
 * The helpers the screens share. They act on the host activity's title, content_frame and
 * progress_bar, and do nothing once the fragment has left its activity, since Retrofit callbacks
 * may still call them then.
 */
public class MainFragment extends Fragment {

    public void setCustomToolbar(int title) {
        if (getActivity() != null)
            getActivity().setTitle(title);
    }

    public void setCustomToolbar(String title) {
        if (getActivity() != null)
            getActivity().setTitle(title);
    }

    public void setCustomBackground() {
        setContentBackground(R.color.grayc1c1);
    }

    public void setDefaultBackground() {
        setContentBackground(R.color.branco);
    }

    public void ShowProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void HiddenProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    /**
     * True while the fragment is attached, so a late response is not shown in a closed screen.
     */
    public boolean validarIsVisivel() {
        return isAdded();
    }

    private void setContentBackground(int color) {
        View content = getActivity() == null ? null : getActivity().findViewById(R.id.content_frame);
        if (content != null)
            content.setBackgroundResource(color);
    }

    private void setProgressBarVisibility(int visibility) {
        View progressBar = getActivity() == null ? null : getActivity().findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(visibility);
    }
}
