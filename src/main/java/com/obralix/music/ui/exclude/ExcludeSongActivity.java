/*
 * Runs the screen where the user picks folders to exclude or include: it puts
 * ExcludeFoldersFragment into fr_exclude_folder and keeps the toolbar title and one save menu item
 * matched to whichever folder fragment is current. Title and menu are recomputed when the options
 * menu is built and on every back-stack change. The save action goes to the include fragment in
 * fr_normal_folder when one is there, otherwise to the exclude fragment. After back navigation the
 * exclude fragment is asked to refresh its empty-state ads.
 */
package com.obralix.music.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity2;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.utils.FragmentUtils;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends BaseActivity2 {

	@BindView(R.id.toolbar)
	Toolbar toolbarExcludeSongs;
	@BindView(R.id.ll_banner_bottom)
	LinearLayout llBannerBottom;
	@BindView(com.utility.R.id.container)
	View container;
	private Context activity;
	private MenuItem saveMenuItem;

	/**
	 * Must run after ButterKnife.bind in onCreate, because it uses the bound toolbar and container
	 * fields.
	 */
	private void setupViews() {
		setSupportActionBar(toolbarExcludeSongs);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Make the toolbar title scroll as a marquee
		try {
			// Reads the toolbar's private title view by reflection; if the field is missing or
			// inaccessible the exception is swallowed and the title keeps its default single-size
			// look.
			Field titleField = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
			titleField.setAccessible(true);
			TextView titleTextView = (TextView) titleField.get(toolbarExcludeSongs);
			titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			titleTextView.setFocusable(true);
			titleTextView.setFocusableInTouchMode(true);
			titleTextView.requestFocus();
			titleTextView.setSingleLine(true);
			titleTextView.setSelected(true);
			// A repeat limit of -1 makes the marquee scroll forever.
			titleTextView.setMarqueeRepeatLimit(-1);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}

		getSupportActionBar().setTitle(R.string.act_title_exclude_song);

		setupContainer(container);
		FragmentUtils.replaceFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE",
		                              getSupportFragmentManager(), R.id.fr_exclude_folder);

		// Pushing or popping a fragment changes which container holds the current screen, so the
		// title and save item are recomputed each time.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			updateTitleAndMenu();
		});
	}

	/**
	 * The include fragment in fr_normal_folder takes precedence over the exclude fragment; the
	 * save item is shown only when that fragment's list is non-empty. Before the menu exists
	 * saveMenuItem is null and only the title changes; if neither fragment is found nothing
	 * changes.
	 */
	private void updateTitleAndMenu() {
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
		if (fr != null && fr instanceof IncludeFoldersFragment) {
			getSupportActionBar().setTitle(R.string.act_title_include_song);
			if (saveMenuItem != null) {
				saveMenuItem.setIcon(R.drawable.ic_hide);
				saveMenuItem.setVisible(!((IncludeFoldersFragment) fr).isListEmpty());
			}
		} else {
			Fragment frExclude = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
			if (frExclude != null && frExclude instanceof ExcludeFoldersFragment) {
				getSupportActionBar().setTitle(R.string.act_title_exclude_song);
				if (saveMenuItem != null) {
					saveMenuItem.setIcon(R.drawable.ic_show);
					saveMenuItem.setVisible(!((ExcludeFoldersFragment) frExclude).isListEmpty());
				}
			}
		}
	}

	@Override
	protected ViewGroup getBannerContainer() {
		return llBannerBottom;
	}

	/**
	 * Called after back and up navigation so that a now-visible exclude fragment can refresh its
	 * empty-state ads.
	 */
	public void notifyExcludeFolders() {
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
		if (fr != null && fr instanceof ExcludeFoldersFragment) {
			((ExcludeFoldersFragment) fr).showEmptyAdsIfNeeded();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exclude_songs);
		ButterKnife.bind(this);
		activity = this;

		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_include_exclude, menu);
		// Cached for updateTitleAndMenu and setMenuItemVisible, which both skip the item until
		// this has run.
		saveMenuItem = menu.findItem(R.id.action_save);
		updateTitleAndMenu();

		return true;
	}

	/**
	 * Shows the save item when passed false and hides it when passed true; does nothing before the
	 * menu is created.
	 */
	public void setMenuItemVisible(boolean visible) {
		if (saveMenuItem != null) {
			saveMenuItem.setVisible(!visible);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Uses the same precedence as updateTitleAndMenu; if neither fragment is present the event
		// goes to the superclass.
		if (id == R.id.action_save) {
			Fragment frIncludeFolders = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
			if (frIncludeFolders != null && frIncludeFolders instanceof IncludeFoldersFragment) {
				((IncludeFoldersFragment) frIncludeFolders).submitSelection();
				return true;
			} else {
				Fragment fr = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
				if (fr != null && fr instanceof ExcludeFoldersFragment) {
					((ExcludeFoldersFragment) fr).submitSelection();
					return true;
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		notifyExcludeFolders();
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		// The superclass pops the back stack first, so the lookup afterwards sees the fragment
		// that is now shown.
		super.onBackPressed();
		notifyExcludeFolders();
	}
}
