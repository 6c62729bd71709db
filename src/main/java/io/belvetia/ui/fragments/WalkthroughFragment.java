/*
 * Plays one looping walkthrough video from a raw resource id. newInstance stores the id in the
 * arguments, onCreate reads it back, and onCreateView points the VideoView at it. Playback starts
 * in onResume and pauses in onPause, so only a resumed page plays.
 */
package io.belvetia.ui.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.belvetia.R;

/**
 * One walkthrough page: plays its raw video in a loop while the page is shown.
 */
public class WalkthroughFragment extends Fragment {

    private static final String ARG_VIDEO = "videoId";

    @BindView(R.id.video)
    VideoView videoView;

    private Unbinder unbinder;
    private int videoId;

    /**
     * @param videoId an R.raw video.
     */
    public static WalkthroughFragment newInstance(int videoId) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets it survive when the system recreates the fragment.
        args.putInt(ARG_VIDEO, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment built without newInstance, so this line then throws.
        videoId = getArguments().getInt(ARG_VIDEO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        unbinder = ButterKnife.bind(this, view);

        // An android.resource URI of the form package/id opens the raw resource by its number.
        videoView.setVideoURI(Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + videoId));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set once the MediaPlayer exists, which is when this callback
                // runs.
                mp.setLooping(true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start is also called on each later resume, so returning to the page resumes the video.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding drops the view references, since the fragment can outlive its view.
        unbinder.unbind();
    }
}
