/*
 * Connects the views of AddAudioBookActivity to the activity's fields and routes taps on five of
 * them to its onClickedView method. unbind later reverses this. The constructor finds every view
 * in the source layout, and any missing id throws at that point. The View fields kept here exist
 * only so that unbind can remove the listeners they were given. The base class binds its own
 * fields first and releases them last.
 */
package com.obralix.music.ui.playlist.addsong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class AddAudioBookActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AddAudioBookActivity target;

    /**
     * One field for each clickable view. They are kept apart from the activity's fields so unbind
     * can still reach them after it has cleared those.
     */
    private View viewType;

    private View viewCheckAll;

    private View viewSort;

    private View viewSave;

    private View viewClear;

    public AddAudioBookActivity_ViewBinding(final AddAudioBookActivity target, View source) {
        // The base binding runs first, so fields it fills are set before this class fills its own.
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // This id and the one for container come from resource classes in other packages. The
        // layout must use those exact ids, or the lookup throws.
        target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", ViewGroup.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        View view;
        // The type row is stored as a plain View in anchorView, so no cast is needed. It is also
        // kept in viewType for unbinding.
        view = Utils.findRequiredView(source, R.id.ll_type, "field 'anchorView' and method 'onClickedView'");
        target.anchorView = view;
        viewType = view;
        // The debouncing listener drops a tap that arrives too soon after another, so one quick
        // double tap reaches onClickedView only once. All five click views share this handler, and
        // onClickedView tells them apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.rvAddAudio = Utils.findRequiredViewAsType(source, R.id.rv_add_audio, "field 'rvAddAudio'", RecyclerView.class);
        target.checkAll = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkAll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.ll_check_all, "field 'llCheckAll' and method 'onClickedView'");
        // The view that was already found is cast here. It throws if the check-all row is not a
        // ViewGroup.
        target.llCheckAll = Utils.castView(view, R.id.ll_check_all, "field 'llCheckAll'", ViewGroup.class);
        viewCheckAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'onClickedView'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        viewSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onClickedView'");
        target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
        viewSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'edtSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'ivClear' and method 'onClickedView'");
        target.ivClear = Utils.castView(view, R.id.btnClear, "field 'ivClear'", ImageView.class);
        viewClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", ViewGroup.class);
        target.containerAction = Utils.findRequiredViewAsType(source, R.id.rl_actions, "field 'containerAction'", ViewGroup.class);
        target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'llInfo'", ViewGroup.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvName'", TextView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_group_path, "field 'tvPath'", TextView.class);
    }

    @Override
    public void unbind() {
        AddAudioBookActivity target = this.target;
        // This check comes before anything is cleared, so a second call throws and leaves the base
        // bindings alone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.llBannerBottom = null;
        target.frAdTopContainer = null;
        target.container = null;
        target.anchorView = null;
        target.tvType = null;
        target.rvAddAudio = null;
        target.checkAll = null;
        target.llCheckAll = null;
        target.emptyAdView = null;
        target.swipeRefreshLayout = null;
        target.ivSort = null;
        target.ivSave = null;
        target.edtSearch = null;
        target.ivClear = null;
        target.layoutSearch = null;
        target.containerAction = null;
        target.llInfo = null;
        target.tvName = null;
        target.tvPath = null;

        // Removing the listeners stops views that are still alive from calling back into an
        // activity whose fields are now null.
        viewType.setOnClickListener(null);
        viewType = null;
        viewCheckAll.setOnClickListener(null);
        viewCheckAll = null;
        viewSort.setOnClickListener(null);
        viewSort = null;
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewClear.setOnClickListener(null);
        viewClear = null;

        // The base fields are cleared last, which reverses the order the constructor used.
        super.unbind();
    }
}
