package io.belvetia.ui.custom;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A fragment that gets the first chance at back presses. Once started it registers itself with its
 * host, which must implement BackHandlerInterface and ask onBackPressed before handling back
 * itself.
 */
public abstract class BackHandlerFragment extends Fragment {

    protected BackHandlerInterface backHandlerInterface;

    /**
     * @return true when the back press was handled here.
     */
    public abstract boolean onBackPressed();

    public abstract String getTagText();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException(getActivity() + " must implement BackHandlerInterface");
        }
        backHandlerInterface = (BackHandlerInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandlerFragment backHandlerFragment);
    }
}
