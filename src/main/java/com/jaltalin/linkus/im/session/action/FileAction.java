/*
 * Lets the user pick any openable file and sends it as a NIM file message to the current session.
 * onClick starts the picker directly on Android Q and later, and otherwise only after
 * WRITE_EXTERNAL_STORAGE is granted. The picker's result returns through onActivityResult, which
 * works out a local path and a display name, checks the file size against a limit from the login
 * result, and either sends the message or shows a toast.
 */
package com.jaltalin.linkus.im.session.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.daren.ring.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.jaltalin.linkus.im.business.session.actions.BaseAction;
import com.jaltalin.linkus.im.common.util.file.FileUtil;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.UriUtils;

import app.blur.UriCopier;
import app.login.LoginManager;
import app.login.PermissionManager;

import permission.PermissionRequester;

import log.Logger;

import java.io.File;
import java.util.List;

public class FileAction extends BaseAction {

///////////////////////////////////////////////////////////////////////////
// Override Method
///////////////////////////////////////////////////////////////////////////

	public FileAction() {
		super(R.mipmap.icon_im_file, R.string.im_file_send);
	}

	@Override
	public void onClick() {
		// From Q onward the picker is opened without asking for storage permission; earlier
		// versions go through the permission dialog first.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			chooseFile();
		}else {
			externalFilePermission(getActivity());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3 is the value chooseFile passes to makeRequestCode, so only the file picker's result is
		// handled here.
		if (requestCode == 3) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			// The name comes from the DocumentFile when one can be built, and is otherwise cut
			// from the resolved path.
			DocumentFile file = DocumentFile.fromSingleUri(getActivity(),uri);
			String path = UriUtils.getPathFromUri(getActivity(), uri);
			String fileName = null;
			if (file!=null){
				fileName = file.getName();
			}else {
				fileName = FileUtil.getFileNameFromPath(path);
			}
			// On Q and later, path is replaced by whatever UriCopier.copyUriToPath returns for
			// this uri and name, and that value is what gets sized and sent.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				path = UriCopier.copyUriToPath(getActivity(), uri, fileName);
			}

			Logger.printFormat("FileAction onActivityResult path = %s fileName = %s",path , fileName);
			long size = FileUtils2.getFileSize(path);
			// A zero size or a null path falls through to the generic cannot-send tip.
			if (size!=0 && path != null){
				String limitStr=LoginManager.getInstance().getLoginResultModel().getImFileSize();
				// The default of 209715200 bytes is 200 MiB; a non-empty server value from the
				// login result replaces it and must parse as a long.
				long limit = 209715200; //bytes
				if(!TextUtils.isEmpty(limitStr)){
					limit = Long.parseLong(limitStr);
				}
				if (size > limit) {
					// The limit is shown in whole MB by integer division, for example 209715200 /
					// 1024 / 1024 = 200.
					String tip=getActivity().getString(R.string.im_size_exceed, ""+(limit/1024/1024));
					ToastUtils.showBottomToastText(tip);
					return;
				}
				File localFile = new File(path);
				sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), localFile, localFile.getName()));
			}else {
				ToastUtils.showBottomToastText(getActivity().getString(R.string.im_tip_file_send));
			}
		}
	}

	/**
	 * 选择文件授权
	 */
	private void externalFilePermission(Activity activity) {
		PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
			@Override
			public void onSuccessful(List<String> permissionsGranted) {
				chooseFile();
			}

			// A denied permission ends the flow silently and no picker is opened.
			@Override
			public void onFailure(List<String> permissionsDenied) {
			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void chooseFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The category limits the picker to content that can be opened as a stream.
		getActivity().startActivityForResult(intent, makeRequestCode(3));
	}

}
