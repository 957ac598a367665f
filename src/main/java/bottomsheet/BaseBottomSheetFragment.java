/*
 * Base for bottom-sheet dialogs that subclasses fill with a layout resource and two setup hooks.
 * onCreate applies the shared style; onCreateDialog makes the sheet non-hideable and expanded and
 * sets its peek height; onCreateView then inflates, binds views with ButterKnife and runs initData
 * before initViews. show() and dismiss() print failures instead of throwing. When the view is
 * destroyed, a BaseActivity host is put back into full screen.
 */
package bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * -1 equals BottomSheetBehavior.PEEK_HEIGHT_AUTO; a subclass returning 0 leaves the behavior's
     * peek height unchanged.
     */
    protected int getPeekHeight() {
        return -1;
    }

    /**
     * Set only when the created dialog is a BottomSheetDialog, and null again after onDestroyView.
     */
    protected BottomSheetDialog bottomSheetDialog = null;

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews(View rootView);

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets dismissal happen after the host saved its state.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog instanceof BottomSheetDialog) {
            bottomSheetDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = bottomSheetDialog.getBehavior();
            // The sheet cannot be swiped away; the true passed to setPeekHeight animates the
            // change.
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            int peekHeight = getPeekHeight();
            if (peekHeight != 0) {
                bottomSheetBehavior.setPeekHeight(peekHeight, true);
            }
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
        setStyle(0, R.style.BaseBottomDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), container);
        // Binding first means subclass view fields are set before initData and initViews use them.
        ButterKnife.bind(this, rootView);
        initData(savedInstanceState);
        initViews(rootView);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fullscreenActivity();
        }
        bottomSheetDialog = null;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // A fragment already under this tag makes the call a no-op, so repeated calls add at
            // most one sheet per tag; commit() throwing after state is saved lands in the catch.
            if (manager.findFragmentByTag(tag) != null) {
                Log.i("BaseBottomSheetFragment", "Fragment " + tag + " is added !");
                return;
            }
            manager.beginTransaction().add(this, tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
