/*
 * Shows the user's saved seeds, each a title and a link, in a list with pull-to-refresh and
 * paging, and lets the user play, share, rename, delete or add them. Loading goes through a
 * SeedsLoader, which reports back through showData, showError and hideLoading. The list reloads
 * from the start on each resume and on each refresh, and more items are added at the end when the
 * scroll helper asks for them. Adds, renames and deletes write to SQLite on a new thread, then
 * return to the UI thread to change the adapter and show a toast. The add dialog opens on an
 * AddSeedEvent, which is received only while the fragment's view exists.
 */
package com.dallavel.gplayer.online;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dallavel.gplayer.BaseFragment;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.AdManager;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.LoadMoreScrollHelper;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.database.OnlineSeedDao;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.model.AddSeedEvent;
import com.dallavel.gplayer.online.seeds.SeedRegistry;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.jaylin.mvparch.Logger;

/**
 * A fragment representing a list of Items.
 */
public class OnlineSeedsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                               SeedListener, SeedsView {

	private static final String TAG = "OnlineSeedsFragment";
	Unbinder unbinder;
	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.llContainer)
	LinearLayout mAdmobBannerContainer;

	@BindView(R.id.list)
	RecyclerView recyclerView;
	private SeedsAdapter seedsAdapter;
	private SeedsLoader presenter;
	/**
	 * A value of 1 or less gives a vertical list; a larger value gives a grid with that many
	 * columns.
	 */
	private int columnCount = 1;

	public OnlineSeedsFragment() {
	}

	public static OnlineSeedsFragment newInstance(int columnCount) {
		OnlineSeedsFragment fragment = new OnlineSeedsFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", columnCount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built with the plain constructor rather than
		// newInstance; columnCount then keeps its default of 1.
		if (getArguments() != null) {
			columnCount = getArguments().getInt("column-count");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onlineseeds_list, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Subscribes to AddSeedEvent, so the add button in OnlineActivity can open the seed dialog
		// here. Paired with onDestroyView, so a rebuilt view subscribes again.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (columnCount <= 1) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		} else {
			recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
		}

		// The adapter starts with SeedRegistry.seeds and shows them until the first reset load
		// replaces its items.
		seedsAdapter = new SeedsAdapter(SeedRegistry.seeds, this);
		recyclerView.setAdapter(seedsAdapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Item animation runs only while the list is moving.
				seedsAdapter.setAnimate(newState != RecyclerView.SCROLL_STATE_IDLE);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// true only while the list scrolls toward the top (negative dy).
				seedsAdapter.setFromTop(dy < 0);
			}
		});

		final LoadMoreScrollHelper loadMoreScrollHelper = LoadMoreScrollHelper
				.create(10, new LoadMoreScrollHelper.LoadMoreListener() {
					@Override
					public void onLoadMore() {
						Logger.log("onLoadMore");
						// loadMore uses the adapter's current size to choose between loading the
						// next page and doing a full reload.
						loadMore();
					}

					@Override
					public void onNoMoreData() {
						Logger.log("scrollToBottom");
						Toast.makeText(getContext(), R.string.no_more_data,
								Toast.LENGTH_SHORT).show();
					}
				});
		recyclerView.addOnScrollListener(loadMoreScrollHelper);

		swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		swipeRefreshLayout.setOnRefreshListener(this);

		showBannerAd();

		presenter = new SeedsLoader(this);
	}

	/**
	 * The banner is added only when both remote config flags are true. It goes in at index 0 of
	 * the container, so above its other children, with a 5dp bottom margin. Its id is set before
	 * the banner is loaded.
	 */
	private void showBannerAd() {
		final boolean adOpen = FirebaseRemoteConfig.getInstance().getBoolean("ad_open");
		final boolean fileBanner = FirebaseRemoteConfig.getInstance().getBoolean("file_banner");
		if(adOpen && fileBanner) {
			AdView adView = new AdView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()));
			mAdmobBannerContainer.addView(adView, 0, params);
			adView.setId(R.id.itemAdView);
			AdManager.loadBanner(adView, "ca-app-pub-0000000000000000/0000000000");
		}
	}

	private boolean paused;

	@Override
	public void onResume() {
		super.onResume();
		if(paused && presenter != null) {
			paused = false;
		}
		// presenter is null until onViewCreated has run. After that, every resume reloads from the
		// start, so the list is current again after returning from the player or the browser.
		if(presenter != null) {
			presenter.loadData(true, "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * The offset is the current item count: with 20 items, the next page is asked for from offset
	 * 20 without a reset. An empty list does a full reload instead and shows the refresh spinner,
	 * which hideLoading later clears.
	 */
	private void loadMore() {
		final int offset = seedsAdapter.getItemCount();
		if (presenter != null) {
			if(offset > 0) {
				presenter.loadData(false, offset);
			}
			else {
				if(swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
				presenter.loadData(true, "");
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(SeedRegistry.Seed seed) {
		// content holds the link; it is parsed as a Uri and played under the seed's title.
		Uri uri=Uri.parse(seed.content);
		VideoLauncher.playUri(getContext(), 0, uri, seed.title);
	}

	@Override
	public void onMenuClick(View view, SeedRegistry.Seed seed) {
		PopupMenu popup = new PopupMenu(getContext(), view);
		popup.inflate(R.menu.seed);

		// The handler returns true for share, rename and delete, and false for any other item.
		popup.setOnMenuItemClickListener(item -> onSeedMenuItemSelected(seed, item));
		popup.show();
	}

	private boolean onSeedMenuItemSelected(SeedRegistry.Seed seed, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.share:
				AdAnalytics.logEvent(getContext(), "SHARE_SEED", TAG);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TITLE, seed.title);
				sendIntent.putExtra(Intent.EXTRA_TEXT, seed.content);
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.share)));
				return true;
			case R.id.rename:
				showSeedDialog(true, seed);
				return true;
			case R.id.delete:
				deleteSeed(seed);
				return true;

		}
		return false;
	}

	private void deleteSeed(final SeedRegistry.Seed seed) {
		// The analytics label is the Base64 form of title, "_" and content; for title "a" and
		// content "b" it encodes "a_b".
		final byte[] encode = Base64.encode((seed.title + "_" + seed.content).getBytes(), Base64.DEFAULT);
		// The database work runs off the main thread; results come back through runOnUiThread. The
		// context is taken here, as the fragment may have detached when the thread runs.
		final Context context = getContext();
		new Thread(() -> deleteSeedFromDb(context, seed, encode)).start();
	}

	/**
	 * Runs on the worker thread. It deletes every row whose data column equals the seed's link, so
	 * rows that share that link are all removed; any count above 0 counts as success. If
	 * getActivity returns null, the fragment has detached, and neither the list update nor the
	 * toast happens.
	 */
	private void deleteSeedFromDb(Context context, SeedRegistry.Seed seed, final byte[] encode) {
		final DatabaseHelper databaseHelper = openSeedDatabase(context);
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		final int delete = db.delete(OnlineSeedDao.tableName, "data=?", new String[]{seed.content});
		if (delete > 0) {
			AdAnalytics.logEvent(context, "DELETE_SEED_SUCCESS", new String(encode));
			if(getActivity() != null) getActivity().runOnUiThread(() -> onSeedDeleted(seed));
		} else {
			AdAnalytics.logEvent(context, "DELETE_SEED_FAILED", new String(encode));
			if(getActivity() != null) getActivity().runOnUiThread(this::showDeleteFailed);
		}
		db.close();
	}

	private void onSeedDeleted(SeedRegistry.Seed seed) {
		// Runs on the UI thread, so it may change the adapter.
		seedsAdapter.removeItem(seed);
		Toast.makeText(getContext(),R.string.delete_success,Toast.LENGTH_SHORT).show();
	}

	private void showDeleteFailed() {
		Toast.makeText(getContext(),R.string.delete_failed,Toast.LENGTH_SHORT).show();
	}

	private DatabaseHelper openSeedDatabase(Context context) {
		return new DatabaseHelper(context,
				"data.db", null, 2);
	}

	/**
	 * ThreadMode.MAIN delivers the event on the main thread, so the dialog can be built here. The
	 * null seed is never read, because isUpdate is false.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AddSeedEvent event) {
		showSeedDialog(false, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding sets the bound views to null, which is why hideLoading and loadMore check
		// swipeRefreshLayout for null.
		unbinder.unbind();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDataEmpty() {

	}

	/**
	 * With isUpdate true, seed must not be null; its link and title fill the fields. The title
	 * reads add_seed in both modes.
	 */
	protected void showSeedDialog(boolean isUpdate, SeedRegistry.Seed seed) {
		View dialogView=View.inflate(getContext(), R.layout.input_new_online_seeds_dlg, null);
		TextInputEditText linkEdt = dialogView.findViewById(R.id.editTextLink);
		TextInputEditText nameEdt = dialogView.findViewById(R.id.seedNameEdt);
		if(isUpdate) {
			linkEdt.setText(seed.content);
			nameEdt.setText(seed.title);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(dialogView)
				.setTitle(R.string.add_seed)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, null);

		final AlertDialog dialog = builder.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Set on the shown button, so a rejected input keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> validateSeedInput(linkEdt, nameEdt, isUpdate, seed, dialog, DialogInterface.BUTTON_POSITIVE));
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Both inputs are trimmed, so text made only of spaces counts as empty. The name is checked
	 * before the link: with both empty, only the name field shows an error.
	 */
	private void validateSeedInput(TextInputEditText linkEdt, TextInputEditText nameEdt, boolean isUpdate, SeedRegistry.Seed seed, DialogInterface dialog, int which) {
		final String link = linkEdt.getText().toString().trim();
		final String name = nameEdt.getText().toString().trim();
		if(TextUtils.isEmpty(name)) {
			nameEdt.requestFocus();
			nameEdt.setError(getString(R.string.input_new_seed_name_hint));
			Toast.makeText(nameEdt.getContext(), R.string.input_new_seed_name_hint, Toast.LENGTH_SHORT).show();
			return;
		}

		if(TextUtils.isEmpty(link)) {
			linkEdt.requestFocus();
			linkEdt.setError(getString(R.string.input_new_seed_link_hint));
			Toast.makeText(nameEdt.getContext(), "Wrong empty link !", Toast.LENGTH_SHORT).show();
			return;
		}

		saveSeed(isUpdate, name, link, seed);
		dialog.dismiss();
	}

	/**
	 * The DatabaseHelper is created here on the UI thread, but it is used and closed on the worker
	 * thread.
	 */
	private void saveSeed(boolean isUpdate, String name, String link, SeedRegistry.Seed seed) {
		final byte[] encode = Base64.encode((name + "_" + link).getBytes(), Base64.DEFAULT);
		AdAnalytics.logEvent(getContext(), "ADD_SEED", new String(encode));

		DatabaseHelper databaseHelper=new DatabaseHelper(getContext(),
				"data.db", null, 2);
		// The context is taken here too, as the fragment may have detached when the thread runs.
		final Context context = getContext();
		new Thread(()->writeSeedToDb(context, name, link, isUpdate, databaseHelper, seed, encode)).start();
	}

	/**
	 * Runs on the worker thread. The date column is set only on insert, so a rename keeps the
	 * seed's original time. An update matches rows by the old link, so every row with that link is
	 * changed. insert returns -1 on failure, so the check for a value above 0 separates success
	 * from failure.
	 */
	private void writeSeedToDb(Context context, String name, String link, boolean isUpdate, DatabaseHelper databaseHelper, SeedRegistry.Seed seed, byte[] encode) {
		final ContentValues values=new ContentValues();
		values.put("NAME",name);
		values.put("data",link);
		if(!isUpdate) {
			values.put(OnlineSeedDao.dateColumn, System.currentTimeMillis());
		}
		final SQLiteDatabase db=databaseHelper.getWritableDatabase();
		if(isUpdate) {
			final int update = db.update(OnlineSeedDao.tableName, values, "data=?", new String[]{seed.content});
			Logger.log("update db:" + update);
			if (update > 0) {
				AdAnalytics.logEvent(context, "UPDATE_SEED_SUCCESS", new String(encode));
				if(getActivity() != null) getActivity().runOnUiThread(() -> updateSeedInList(seed, name, link));
			} else {
				AdAnalytics.logEvent(context, "UPDATE_SEED_FAILED", new String(encode));
				if(getActivity() != null) getActivity().runOnUiThread(this::showEditFailed);
			}
		}
		else {
			final long insert = db.insert(OnlineSeedDao.tableName, null, values);
			Logger.log("insert db:" + insert);
			if (insert > 0) {
				AdAnalytics.logEvent(context, "ADD_SEED_SUCCESS", new String(encode));
				if(getActivity() != null) getActivity().runOnUiThread(() -> addSeedToList(name, link));
			} else {
				AdAnalytics.logEvent(context, "ADD_SEED_FAILED", new String(encode));
				if(getActivity() != null) getActivity().runOnUiThread(this::showAddFailed);
			}
		}
		databaseHelper.close();
	}

	private void updateSeedInList(SeedRegistry.Seed seed, String name, String link) {
		// The old seed is replaced with a new Seed built from the edited name and link; the count
		// the adapter returns is only logged.
		final int updated = seedsAdapter.updateItem(seed, new SeedRegistry.Seed(name, link));
		Logger.log("update rcv:" + updated);
	}

	private void showEditFailed() {
		Toast.makeText(getContext(), R.string.edit_failed, Toast.LENGTH_SHORT).show();
	}

	private void addSeedToList(String name, String link) {
		seedsAdapter.addItem(new SeedRegistry.Seed(name, link));
		Toast.makeText(getContext(), R.string.add_success, Toast.LENGTH_SHORT).show();
	}

	private void showAddFailed() {
		Toast.makeText(getContext(), R.string.edit_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A reset replaces the items even when data is empty, which clears the list. A page that is
	 * null or empty shows no_more_data and leaves the list as it is.
	 */
	@Override
	public void showData(List<SeedRegistry.Seed> data, boolean isReset) {
		if(isReset) {
			seedsAdapter.replaceItems(data);
		} else {
			//no more data
			if(data == null || data.size() == 0) {
				Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
				return;
			}
			seedsAdapter.appendItems(data);
		}
	}

	@Override
	public void showError(Throwable error, boolean isReset) {
		// Errors are only logged: page errors as a short line, reset errors with the full
		// throwable.
		if(!isReset) {
			Logger.log("more:" + error);
		} else {
			Logger.logThrowable(error);
		}
	}

	@Override
	public void hideLoading() {
		if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// Reloads from the start; the spinner that the swipe started is cleared later in
		// hideLoading.
		presenter.loadData(true, "");
	}


	@Override
	protected String getPageName() {
		return "p_seed";
	}
}
