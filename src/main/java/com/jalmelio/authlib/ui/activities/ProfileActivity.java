/*
 * Profile editing screen. On creation it loads the user profile from AuthRepository behind a
 * loading view with retry, fills two editor views, and copies a changed avatar or nickname into
 * the stored login info. Edits from child views arrive through saveEdit, are merged into a pending
 * edit object, and are sent to the server. Images come from the photo picker, and slogan or
 * nickname come from other screens, all returning through onActivityResult. Successful image
 * uploads reload the whole profile, which syncs the stored login info again and broadcasts it when
 * anything changed.
 */
package com.jalmelio.authlib.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.library.auth.util.SharedPrefUtil;
import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.AuthResource;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.authlib.srv.AuthRepository;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.authlib.ui.view.ProfileEditPart1View;
import com.jalmelio.authlib.ui.view.ProfileEditPart2View;
import com.jalmelio.authlib.view.CommonLoadingView;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.util.ArrayList;

import rx.Subscriber;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener{
	private final static String TAG = ProfileActivity.class.getName();
	private View mainView;
	private UserProfile userProfile;
	private ProfileEditPart1View editPart1View;
	private ProfileEditPart2View editPart2View;
	private Toolbar toolbar;
	private UserProfile.EditUserProfile pendingEdit;
	private ProfileActivity activity;
	private CommonLoadingView loadingView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
        setContentView(AuthResource.layout.mxauth_profile_activity);
		// A blank profile is held until loading finishes, so pendingEdit and the slogan and
		// nickname results have an object to work on.
		userProfile = new UserProfile();
		// pendingEdit starts from the blank profile's edit form and is rebuilt from the current
		// profile after each successful save.
		pendingEdit = userProfile.getEditUserProfile();
		bindViews();
		loadProfile();
	}


	private void bindViews() {
		mainView = findViewById(AuthResource.id.mainView);
		editPart1View = findViewById(AuthResource.id.editorPart1);
		editPart2View = findViewById(AuthResource.id.editorPart2);

		toolbar = findViewById(AuthResource.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadingView = findViewById(AuthResource.id.common_netErrAndLoad);
		loadingView.setOnLoadingListener(new CommonLoadingView.OnLoadingListener() {
			@Override
			public void onRetry() {
				loadProfile();
			}
		});
	}
	/**
	 * Shows the loading view and, on success, replaces userProfile, syncs the stored login info
	 * and refreshes both editors. The loading view is hidden only in onCompleted. On error it
	 * switches to a network-error state whose retry calls this method again.
	 */
	private void loadProfile(){
			loadingView.showLoading();
		AuthRepository.getInstance(this).getUserProfile().subscribe(new Subscriber<UserProfile>() {
			@Override
			public void onCompleted() {
				Log.i("double","========onCompleted==========");
					loadingView.hideLoading();
					loadingView.setVisibility(View.GONE);

			}

			@Override
			public void onError(Throwable throwable) {
                Log.i("double","========onError=====mm====="+throwable.getLocalizedMessage());
				loadingView.setText(AuthResource.string.common_loading_view_neterror_tip);
				loadingView.showNetError();
					loadingView.hideLoading();
			}

			@Override
			public void onNext(UserProfile userProfile) {
				Log.i("double","========onNext==========");
				ProfileActivity.this.userProfile = userProfile;
				ProfileActivity.this.syncUserInfo(ProfileActivity.this.userProfile);
				editPart1View.setData(userProfile);
				editPart2View.setData(userProfile);

			}

		});
	}

	public void saveEdit(UserProfile.EditUserProfile profile){
		// Only non-empty fields overwrite pendingEdit, so callers can send a partial edit; fields
		// left empty keep their previous pending value.
		if(!TextUtils.isEmpty(profile.gender)){
			pendingEdit.gender = profile.gender;
		}

		if(!TextUtils.isEmpty(profile.birthday)){
			pendingEdit.birthday = profile.birthday;
		}
        Log.i("double","savePendingModify=======profile.provinc==22===");
		// Province gates the address update: city is copied and address joins province and city
		// with one space. For example, province A with city B gives address "A B".
		if(!TextUtils.isEmpty(profile.province)){
            Log.i("double","savePendingModify=======profile.provinc====="+profile.province+"===profile.city===="+profile.city);
			pendingEdit.city = profile.city;
			pendingEdit.address = profile.province+" "+profile.city;
		}
		// Every call sends the whole pending edit, not just the fields changed in this call.
		savePendingModify();
	}
	public void openPhotoPicker(int requestCode){
		PickerPhotoPOJO pojo = new PickerPhotoPOJO();
		pojo.enableCrop=true;
		// The request code goes to the picker and comes back in onActivityResult, where it selects
		// avatar or cover handling.
		pojo.requestCode = requestCode;
		pojo.enablePreview = true;
		pojo.isMultiMode = false;
		pojo.isShowCamera = true;
		pojo.compressRatio = 50;

		// cover image
		if(requestCode == 1004){
			// Crops to a 16:10 ratio; other request codes leave aspectX and aspectY unset.
			pojo.aspectX = 16;
			pojo.aspectY =10;
		}


		PhotoPicker.start(this,pojo);
	}
	public void modifyAvatar(String src){
		Log.i("double","=====modifyAvatar======onCompleted==src=="+src);
		// On success, onNext shows a toast and sets a preference flag. onCompleted then reloads
		// the profile, so the editors and the stored login info pick up the server's avatar.
		AuthRepository.getInstance(activity).uploadAvatar(src).subscribe(new Subscriber<Boolean>() {
			@Override
			public void onCompleted() {
				Log.i("double","=====modifyAvatar======onCompleted====");
				loadProfile();
			}

			@Override
			public void onError(Throwable throwable) {
				Log.i("double","=====modifyAvatar======onError====");
				showToast("头像设置失败");
			}

			@Override
			public void onNext(Boolean aBoolean) {
				Log.i("double","=====modifyAvatar======onNext====");
				showToast("头像设置成功");
                SharedPrefUtil.savePrefBoolean(ProfileActivity.this, "tm_jalmelio", "task_refresh_img", true);
			}

		});
	}
	public void modifyCover(String src){
		// Same flow as modifyAvatar, applied to the cover image and without the preference flag.
		AuthRepository.getInstance(activity).uploadThumb(src).subscribe(new Subscriber<Boolean>() {
			@Override
			public void onCompleted() {
				loadProfile();
			}

			@Override
			public void onError(Throwable throwable) {
				showToast("封面设置失败");
			}

			@Override
			public void onNext(Boolean aBoolean) {
				showToast("封面设置成功");
			}

		});
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1003: avatar, 1004: cover, 1005: slogan, 1006: nickname
		if((requestCode == 1003 || requestCode == 1004) && data !=null ){
			ArrayList<String> results = data.getStringArrayListExtra("outputList");
            Log.i("double","===modifyAvatar======onActivityResult========mm=======");
			// The picker must return exactly one path; zero or several results show a retry toast.
			if(results!=null && results.size()==1){
                Log.i("double","===modifyAvatar======onActivityResult=======nn======size=="+results.size());
				String src = results.get(0);
				if(requestCode == 1003 ){
					modifyAvatar(src);
				}else {
					modifyCover(src);
				}
			}else{
				showToast("获取图片异常，请重试");
				return ;
			}
		}else if(requestCode == 1005  && data!=null && resultCode==Activity.RESULT_OK){
			// The slogan is applied only locally, and only the second editor view is refreshed;
			// nothing is sent to the server here.
			userProfile.slogan = data.getStringExtra("slogan");
			editPart2View.setData(userProfile);
		}else if(requestCode == 1006 && data !=null && resultCode==Activity.RESULT_OK){
			// A new nickname refreshes the first editor and is copied into the stored login info
			// by syncUserInfo.
			userProfile.nickname = data.getStringExtra("nickname");
			editPart1View.setData(userProfile);
			syncUserInfo(userProfile);
		}
	}

	/**
	 * Copies a non-empty avatar or nickname into the cached UserAuthInfo when it differs, and
	 * saves and broadcasts only if at least one changed. A logged-in user with non-null avatar and
	 * nickname is required, since equals is called on them.
	 */
	private void syncUserInfo(UserProfile profile){
		UserAuthInfo userAuthInfo = AuthFacade.getUserAuthInfo(activity);
		boolean refresh = false;
		if(!TextUtils.isEmpty(profile.avatar)){
			if(!userAuthInfo.getUser().getAvatar().equals(profile.avatar)){
				userAuthInfo.getUser().avatar = profile.avatar;
				refresh = true;
			}
		}

		if(!TextUtils.isEmpty(profile.nickname)){
			if(!userAuthInfo.getUser().nickname.equals(profile.nickname)){
				userAuthInfo.getUser().nickname = profile.nickname;
				refresh = true;
			}
		}


		if(refresh){
			AuthManager.getInstance(activity).saveAuthInfo(AuthFacade.getUserAuthInfo(activity));
			MxAuthStateReceiver.sendStateBroadcast(activity,true,userAuthInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the screen directly; repeats from holding the key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	private void savePendingModify(){
		if(pendingEdit == null) return ;

		AuthRepository.getInstance(activity).updateProfile(pendingEdit).subscribe(new Subscriber<Boolean>() {
			@Override
			public void onCompleted() {
				// After a successful save, the pending edit is rebuilt from the current
				// userProfile, so the next saveEdit starts fresh.
				pendingEdit = userProfile.getEditUserProfile();
				showToast("修改成功");
				Log.i("double","=========savePendingModify========onCompleted=======");
			}

			@Override
			public void onError(Throwable throwable) {
				showToast("修改失败");
				Log.i("double","=========savePendingModify========onError=======");
			}

			@Override
			public void onNext(Boolean aBoolean) {
				Log.i("double","=========savePendingModify========onNext=======");
			}

		});
	}
	public void showToast(String text){
		Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
	}
}
