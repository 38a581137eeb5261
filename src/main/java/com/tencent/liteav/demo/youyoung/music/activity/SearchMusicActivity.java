/*
 * Lets the user search an online music list by keyword and page through the results. A search
 * starts from the enter key or the search button. It cancels any running requests, resets paging
 * and fills the adapter with the first page, keeping the response's next link in mLoadUrl when
 * there is one. Scrolling down near the end of the list requests that link and appends the page,
 * while mIsLoading blocks overlapping requests. Back finishes with RESULT_CANCELED, and onDestroy
 * unsubscribes both requests and calls setDestoryTheMusicTest on the adapter.
 */
package com.tencent.liteav.demo.youyoung.music.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.liteav.demo.R;
import com.tencent.liteav.demo.youyoung.music.adapter.MusicloaderAdapter;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicListPOJO;
import com.tencent.liteav.demo.youyoung.music.pojo.MusicPOJO;
import com.tencent.liteav.demo.youyoung.music.view.RecyclerViewItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * 搜索在线音乐界面
 */
public class SearchMusicActivity extends AppCompatActivity implements View.OnClickListener {
	private Context mContext;
	
	private TextView mTvTitle;
	private ImageView mIvBack;
	private EditText mEdtSearch;
	private TextView mTvSearch;

	private ProgressDialog mLoadingDialog;
	
	private RecyclerView mListContainer;
	private com.tencent.liteav.demo.youyoung.music.adapter.MusicloaderAdapter mAdapter;
	/**
	 * Holds the first page from the latest search.
	 */
	private List <MusicPOJO> mData;
	private LinearLayoutManager mLayoutManager;
	/**
	 * URL of the next page; null means there is no further page, and each new search clears it.
	 */
	private String mLoadUrl;
	/**
	 * Kept so that a new search or onDestroy can cancel requests still in flight.
	 */
	private Subscription mLoadMoreSubscription;
	private Subscription mSearchSubscription;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yy_search_music);
		mContext = this;
		initView();
		initData();
		
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			// When the optional "desc" extra is non-empty, it becomes the search field's hint.
			Object desc = intent.getExtras().get("desc");
			String str = desc.toString();
			if (!TextUtils.isEmpty(str)) {
				mEdtSearch.setHint(str);
			}
		}

		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setTitle("加载中...");
		// Cancelable, so the user can dismiss the spinner; the request keeps running, and onNext
		// or onError dismisses the dialog again.
		mLoadingDialog.setCancelable(true);
	}

	private void initView() {
		//搜索
		mEdtSearch = findViewById(R.id.edt_search);
		mTvSearch = findViewById(R.id.tv_search);
		
		//加载列表
		mListContainer = findViewById(R.id.listContainer);
		mTvTitle = this.findViewById(R.id.title);
		mIvBack = this.findViewById(R.id.back);


		mTvTitle.setText(this.getResources().getString(R.string.px_music_onlineorlocal));

		mTvTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		
		mIvBack.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);
		
		mLayoutManager = new LinearLayoutManager(mContext);
		mAdapter = new MusicloaderAdapter(mContext);
		mListContainer.setAdapter(mAdapter);

		mAdapter.setMusicFromTag("online");
		mAdapter.setFromSearch(true);

		mListContainer.setLayoutManager(mLayoutManager);
		mListContainer.addItemDecoration(new RecyclerViewItemDecoration(this.getResources()
				.getDrawable(R.drawable.px_recycler_viewline)));
		mListContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Skips when there is no next page, a page is already loading, or the list is
				// moving upward.
				if(mLoadUrl == null || mIsLoading || dy < 0) return;
				// Loads early, three items before the end: with 20 items, showing position 17 or
				// later triggers onLoadMore.
				if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount()-3) {
					onLoadMore();
				}
			}
		});

		mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles each enter press once instead of on both key
				// down and key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					String keyword = mEdtSearch.getText().toString();
					if(TextUtils.isEmpty(keyword)) {
						Toast.makeText(mContext, "关键词不能为空哦", Toast.LENGTH_SHORT).show();
						return false;
					}
					//handle the enter event
					InputMethodManager inputMethodManager = (InputMethodManager) SearchMusicActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
					inputMethodManager.hideSoftInputFromWindow(
							SearchMusicActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					mLoadingDialog.show();
					searchMusic(keyword);
				}
				// Returning false leaves the key event unconsumed, so the EditText still receives
				// it.
				return false;
			}

		});
	}

	private boolean mIsLoading;
	private void onLoadMore() {
		// Set before the request, so further scroll callbacks return early until onCompleted or
		// onError clears the flag.
		mIsLoading = true;
		if (TextUtils.isEmpty(mLoadUrl)) {
			Toast.makeText(mContext, "木有更多了", Toast.LENGTH_SHORT).show();
		} else {
			//baseon url 加载其他页
			mLoadMoreSubscription = com.jalmelio.netlib.request.RequestHelper.request(mLoadUrl, MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
				@Override
				public void onCompleted() {
					mIsLoading = false;
				}

				@Override
				public void onError(Throwable e) {
					mIsLoading = false;
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onNext(MusicListPOJO musicListPOJO) {
					// Appends rather than replaces, then advances mLoadUrl; an empty next link
					// ends paging.
					mAdapter.addListData(musicListPOJO.list);
					if (!TextUtils.isEmpty(musicListPOJO.meta.next)) {
						mLoadUrl = musicListPOJO.meta.next;
					} else {
						mLoadUrl = null;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mIvBack){
			back();
		}
		if(v == mTvSearch){
			String keyword = mEdtSearch.getText().toString();
			if(TextUtils.isEmpty(keyword)) {
				Toast.makeText(mContext, "搜索内容不能为空哦", Toast.LENGTH_SHORT).show();
				return;
			}
			mLoadingDialog.show();
			searchMusic(keyword);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes through back(), so the caller gets RESULT_CANCELED instead of the default
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void back() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.setDestoryTheMusicTest();
		if (mLoadMoreSubscription != null) mLoadMoreSubscription.unsubscribe();
		if (mSearchSubscription != null) mSearchSubscription.unsubscribe();
	}
	
	private void searchMusic(String keyword) {
		// Cancelling both subscriptions keeps a late page from an earlier keyword out of the new
		// list, and resetting mIsLoading lets scrolling load again.
		if (mLoadMoreSubscription != null) mLoadMoreSubscription.unsubscribe();
		if (mSearchSubscription != null) mSearchSubscription.unsubscribe();
		mIsLoading = false;
		mLoadUrl = null;
		Map <String, String> headerMap = new HashMap <>();
		// The keyword travels in this map, which requestWithParams receives alongside the list
		// URL.
		headerMap.put("keyword", keyword);
		mSearchSubscription = com.jalmelio.netlib.request.RequestHelper.requestWithParams("https://yy.app.example/app/v1/music/list", headerMap,
										MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
			@Override
			public void onCompleted() {
				// Only completion clears the loading flag here; onNext or onError dismisses the
				// dialog.
				mIsLoading = false;
			}

			@Override
			public void onError(Throwable e) {
				Log.i("double","search=========mData=======size=========onError========");

				if (mLoadingDialog != null) mLoadingDialog.dismiss();
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onNext(MusicListPOJO musicListPOJO) {
				if (mLoadingDialog != null) mLoadingDialog.dismiss();

				//刷新列表
				mData = musicListPOJO.list;
				if(mData != null){
					Log.i("double","search=========mData=======size====="+mData.size());

				}

				// setMusicinfos replaces the adapter's list, unlike addListData, which is used for
				// later pages.
				mAdapter.setMusicinfos(musicListPOJO.list);
				if (!TextUtils.isEmpty(musicListPOJO.meta.next)) {
					mLoadUrl = musicListPOJO.meta.next;
				} else {
					mLoadUrl = null;
				}


			}
		});
	}
}
