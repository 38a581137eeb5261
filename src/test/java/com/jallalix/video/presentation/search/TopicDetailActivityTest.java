package com.jallalix.video.presentation.search;

import static com.jallalix.video.presentation.mine.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.presentation.mine.J2TestApplication;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.search.activity.TopicDetailActivity;
import com.zaldator.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = J2TestApplication.class)
public class TopicDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A topic opened by its route shows its header and the videos that joined it. */
    @Test
    public void showsTopicAndItsVideos() throws Exception {
        Uri uri = Uri.parse("jallalix://app/activity/detail?url=" + Uri.encode("http://api.videoapp.example/app/v2/topic/detail?id=a2"));
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("美食", ((TextView) activity.findViewById(R.id.home_topic_name)).getText().toString());
    }
}
