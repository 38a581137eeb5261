/*
 * Runs the comment screen for product "101" against one stub backend shared by the class. Phone
 * qualifiers and native graphics let the Phone helpers measure view bounds and text contrast. The
 * first test lists comments while signed out and expands a reply thread, costing one more list
 * request. It checks the reply's layout and contrast, then sends a comment, which opens the
 * account screen instead of posting. Signing in and broadcasting the new state lets that comment
 * go out, bumps the total and publishes a CommentEvent on EventHub. The second test uses an
 * expired token, so a comment and a reply show at once and are then removed with a toast each.
 */
package com.jallalix.video.presentation.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jallalix.video.presentation.comment.pojo.CommentEvent;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.mine.TestBackend;
import com.jallalix.video.presentation.play.TestApp;
import com.zaldator.video.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import start.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = Phone.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest {
    /**
     * Shared by every test in the class, so its log holds requests from all tests run so far;
     * counts are compared before and after each action.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Counts log lines containing the given text anywhere.
     */
    private static long count(String line) {
        return server.log().stream().filter(l -> l.contains(line)).count();
    }

    @Test
    public void listsCommentsOpensRepliesAndPostsAfterSignIn() throws Exception {
        // Signed out, so sending a comment must go through sign-in.
        TestBackend.signOut(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("pro_id", "101");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainView);
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
        TextView total = activity.findViewById(R.id.comment_num);
        assertEquals("3条评论", total.getText().toString());
        // c3, c1 and the "more replies" row of c1
        assertEquals(3, list.getAdapter().getItemCount());

        // Taken before the click so the check below demands exactly one extra list request.
        long before = count("/product/comment/list");
        // Runs pending main-looper work so row holders are bound before lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the "more replies" row of c1.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.comment_item_more).performClick();
        // Expansion adds one row: 3 becomes 4.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(before + 1, count("/product/comment/list"));
        // On a phone the reply's thread line is a thin line at its side, and a long name ends before the time.
        shadowOf(Looper.getMainLooper()).idle();
        View reply = list.findViewHolderForAdapterPosition(2).itemView;
        ((TextView) reply.findViewById(R.id.comment_sub_list_user_from)).setText("@一个很长很长很长很长的名字");
        ((TextView) reply.findViewById(R.id.comment_sub_list_user_reply)).setText("@另一个很长很长很长的名字");
        // Lets the new text take effect in layout before bounds are measured.
        shadowOf(Looper.getMainLooper()).idle();
        Rect line = Phone.bounds(reply.findViewById(R.id.comment_more_divider_port)), avatar = Phone.bounds(reply.findViewById(R.id.comment_sub_list_img));
        Rect time = Phone.bounds(reply.findViewById(R.id.comment_sub_list_ctime)), names = Phone.bounds(reply.findViewById(R.id.comment_sub_list_user_reply));
        // The line must be at most 4 px wide, at least as tall as the avatar, and end at or before
        // the avatar's left edge.
        assertTrue(line + " beside " + avatar, line.width() <= 4 && line.height() >= avatar.height() && line.right <= avatar.left);
        // The names must be non-empty and end before a non-empty time, with a contrast ratio of at
        // least 3.
        assertTrue(names + " before " + time, names.width() > 0 && names.right <= time.left && time.width() > 0
                && Phone.contrast(reply.findViewById(R.id.comment_sub_list_user_reply)) >= 3);
        for (TextView minor : new TextView[]{reply.findViewById(R.id.comment_sub_list_ctime), reply.findViewById(R.id.comment_sub_list_reply),
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_topic_list_ctime)}) {
            assertTrue(minor.getText() + " readable", Phone.contrast(minor) >= 3);
        }

        List<Object> events = new ArrayList<>();
        // Records each argument EventHub passes to observers.
        Observer observer = (o, arg) -> events.add(arg);
        EventHub.getInstance().addObserver(observer);
        EditText input = activity.findViewById(R.id.comment_edit);
        input.setText("真漂亮");
        activity.findViewById(R.id.comment_send).performClick();
        // Taking the for-result intent also removes it from the shadow's queue.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(login.getComponent().getClassName().endsWith("AccountMainActivity"));
        // The trailing space after the path matches a comment POST with any status, so none was
        // sent at all.
        assertEquals(0, count("POST api.video-app.example /app/v2/product/comment "));

        UserAuthInfo info = TestBackend.signIn(activity, 1);
        // The state broadcast is what the screen reacts to; signing in alone does not send the
        // broadcast.
        MxAuthStateReceiver.sendStateBroadcast(activity, true, info);
        TestBackend.await(() -> !events.isEmpty());
        // Removed so the shared EventHub stops feeding this test's list.
        EventHub.getInstance().deleteObserver(observer);
        assertEquals(1, count("POST api.video-app.example /app/v2/product/comment 200"));
        assertEquals("4条评论", total.getText().toString());
        // The event carries the new total, matching the "4" now shown.
        assertEquals(4, ((CommentEvent) events.get(0)).totalComment);
    }
    /** A comment and a reply that the server refuses, here as the session has run out, are taken back with a notice. */
    @Test
    public void aRefusedCommentOrReplyIsTakenBack() throws Exception {
        UserAuthInfo info = TestBackend.signIn(RuntimeEnvironment.getApplication(), 1);
        // The changed token is saved so later requests carry it and the server refuses them.
        info.token = "ut-expired";
        AuthManager.getInstance(RuntimeEnvironment.getApplication()).saveAuthInfo(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("pro_id", "101");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainView);
        TestBackend.await(() -> list.getAdapter().getItemCount() > 0);
        int rows = list.getAdapter().getItemCount();
        TextView total = activity.findViewById(R.id.comment_num);
        String shown = total.getText().toString();
        EditText input = activity.findViewById(R.id.comment_edit);

        input.setText("真漂亮");
        activity.findViewById(R.id.comment_send).performClick();
        // The comment is added to the list before the server answers: rows becomes rows + 1.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        TestBackend.await(() -> ShadowToast.showedToast("评论发送失败"));
        // After the refusal the row is gone and the shown total is unchanged.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(shown, total.getText().toString());

        // a reply to c1, the last comment, whose "more replies" row counts its one reply
        shadowOf(Looper.getMainLooper()).idle();
        // rows - 2 is c1, the last comment; tapping it makes the next send a reply to c1.
        list.findViewHolderForAdapterPosition(rows - 2).itemView.performClick();
        input.setText("同意");
        activity.findViewById(R.id.comment_send).performClick();
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // Waits for the second toast, the one for the refused reply.
        TestBackend.await(() -> ShadowToast.shownToastCount() == 2);
        // Runs the removal posted to the main looper before counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(shown, total.getText().toString());
        TextView more = list.findViewHolderForAdapterPosition(rows - 1).itemView.findViewById(R.id.comment_item_more);
        // The refused reply leaves c1's "more replies" row counting one reply.
        assertEquals("展开1条回复", more.getText().toString());
    }
}
