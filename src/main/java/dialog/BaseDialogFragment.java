/*
 * Base for dialog fragments that inflate a subclass layout, bind it with ButterKnife and show it
 * as the custom view of a MaterialDialog. onCreateDialog runs the steps in a fixed order: inflate
 * getLayoutRes(), bind, initData, then initViews, so both hooks see bound views and initViews runs
 * after the data step. The binding is released in onDestroy, and onStart makes the dialog window
 * resize for the soft keyboard.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseDialogFragment extends DialogFragment {
    private Unbinder unbinder;
    protected Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(getLayoutRes(), null);
        unbinder = ButterKnife.bind(this, view);
        initData(savedInstanceState);
        initViews(view);
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinder.EMPTY is skipped, and the field is cleared afterwards so a repeated onDestroy
        // does nothing.
        if (unbinder != null && unbinder != Unbinder.EMPTY)
            unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dlg = getDialog();
        if (dlg != null) {
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    protected abstract void initViews(View view);

    protected abstract int getLayoutRes();

    protected abstract void initData(Bundle savedInstanceState);
}
