/*
 * Shows a paged list of background-music templates, lets the user pick one and passes it with the
 * incoming template extras to ModeComposeActivity. onCreate seeds nextPageUrl with the first list
 * address and calls loadTemplates, which builds a new adapter and layout manager from the first
 * page. After that, the scroll listener calls loadMoreTemplates near the end of the list, which
 * appends pages while nextPageUrl is not empty. The picked entity lives in selectedTemplate, and
 * the next-step view's selected state tracks it.
 */
package com.tools.videobuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.widget.LoadingView;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.R;
import com.tools.videobuild.adapter.BgmAdapter;
import com.tools.videobuild.event.ClickThrottle;

import netlib.AppPaths;
import netlib.model.POJO.BGMTempalateListPOJO;
import netlib.model.entity.BGMTemplateEntity;

import rx.Subscriber;

/**
 * 选择模板音乐
 */
public class ModeMusicActivity  extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set while a load-more request is in flight so that scroll events fired meanwhile do not
     * start a second request; both onCompleted and onError clear it.
     */
    private boolean loadingMore;

    private RecyclerView recyclerView;
    private BgmAdapter adapter;
    private LoadingView loadingView;
    /**
     * 下一页
     */
    public String nextPageUrl = null;
    private TextView nextStepView;
    /**
     * Created only in loadTemplates' success path, together with the adapter, and read by the
     * scroll listener to find the last visible row.
     */
    LinearLayoutManager layoutManager;

    /**
     * Null when nothing is chosen; tapping the chosen entity again (same reference) sets it back
     * to null.
     */
    BGMTemplateEntity selectedTemplate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_music_activity);
        recyclerView = findViewById(R.id.music_select_recycler);
        loadingView = findViewById(com.cyranor.video.R.id.loading_dialog_progress);
        nextStepView = findViewById(R.id.title_next_step);
        nextStepView.setOnClickListener(this);
        findViewById(R.id.title_back_img).setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: with 20 items, a last visible position of 17 leaves 3, so a page loads;
                // at 16 it leaves 4 and nothing happens.
                int targetPos = layoutManager.findLastVisibleItemPosition();
                // Loads more only when scrolling has stopped, a next page exists, layout is not
                // being computed, and the item count is at most 3 past the last visible position.
                if(TextUtils.isEmpty(nextPageUrl) || recyclerView.isComputingLayout() || newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager.getItemCount() - targetPos > 3) return;
                loadMoreTemplates();
            }
        });
        nextPageUrl = AppPaths.UTOOLS_LIST_TYPE4_URL;
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                // Retries with whatever nextPageUrl holds, which is still the first-page address
                // unless a first page has already loaded.
                loadTemplates(nextPageUrl);
            }
        });
        loadTemplates(nextPageUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // finish() does not return, so the id is still checked against the next-step button below.
        if(id == R.id.title_back_img){
            finish();
        }

        if(id == R.id.title_next_step){
            if(selectedTemplate == null){
                Toast.makeText(this,"请选择一个模板",Toast.LENGTH_SHORT).show();
                return;
            }
            // The throttle is checked only after a template is chosen, so the empty-selection
            // toast is never suppressed.
            if(!ClickThrottle.isClickAllowed()) {
                return;
            }

            Intent intent = new Intent(this, ModeComposeActivity.class);
            intent.putExtra("lottie_music_url",selectedTemplate.url);
            intent.putExtra("lottie_music_id",selectedTemplate.id);
            // The template extras this screen received are copied unchanged, so the compose screen
            // gets both the music choice and the template it belongs to.
            intent.putExtra("lottie_entity_path", getIntent().getStringExtra("lottie_entity_path"));
            intent.putExtra("lottie_entity_id", getIntent().getStringExtra("lottie_entity_id"));
            intent.putExtra("lottie_entity_ori", getIntent().getBooleanExtra("lottie_entity_ori",false));
            startActivity(intent);
        }
    }


    private void loadTemplates(String url){
        loadingView.showLoading();
        // A successful first page replaces the adapter, layout manager and nextPageUrl; an empty
        // list leaves them as they were and shows the empty tip instead.
        ResourceApi.getBgmTemplateList(url).subscribe(new Subscriber<BGMTempalateListPOJO>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                loadingView.setText(R.string.loading_view_neterror_tip);
                loadingView.showNetErrorTip();
                loadingView.hideLoading();
            }

            @Override
            public void onNext(BGMTempalateListPOJO bgmTemplateEntities) {
                if (bgmTemplateEntities.list != null && bgmTemplateEntities.list.size() > 0) {
                    adapter = new BgmAdapter(ModeMusicActivity.this);
                    adapter.addItems(bgmTemplateEntities.list);
                    adapter.setListener(new BgmAdapter.OnBgmClickListener() {
                        @Override
                        public void onBgmSelected(BGMTemplateEntity bgmTemplate, int position) {
                            if(selectedTemplate == bgmTemplate){
                                nextStepView.setSelected(false);
                                selectedTemplate = null;
                            }else {
                                selectedTemplate = bgmTemplate;
                                nextStepView.setSelected(true);
                            }
                        }
                    });
                    layoutManager = new LinearLayoutManager(ModeMusicActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    // From here on nextPageUrl names the following page; an empty value turns off
                    // loading more in the scroll listener.
                    nextPageUrl = bgmTemplateEntities.meta.next;
                }else {
                    loadingView.hideLoading();
                    loadingView.setText(R.string.loading_view_nodata_tip);
                    loadingView.showModeEmptyTip();
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    private void loadMoreTemplates() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;

        ResourceApi.getBgmTemplateList(nextPageUrl).subscribe(new Subscriber<BGMTempalateListPOJO>() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onNext(BGMTempalateListPOJO bgmTemplateEntities) {
                // Appends to the adapter built by loadTemplates, so earlier rows and the current
                // selection stay.
                adapter.addItems(bgmTemplateEntities.list);
                nextPageUrl = bgmTemplateEntities.meta.next;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            // The adapter exists only after a first page loaded, hence the null check.
            adapter.release();
        }
    }
}
